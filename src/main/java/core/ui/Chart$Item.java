package core.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fieldless type whose equals treats every Chart$Item as equal to every other, because each check
 * compares only fixed nulls and zeros; toString returns one constant text.
 */
public final class Chart$Item {

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Chart$Item)) {
            return false;
        }
        // Each of these checks compares constants only, so none of them can return false.
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        if (Double.compare(0.0, 0.0) != 0) {
            return false;
        }
        return Intrinsics.areEqual((Object) null, null);
    }

    public final int hashCode() {
        // Always throws a NullPointerException
        throw null;
    }

    public String toString() {
        return "Item(label=null, value=0.0, color=null)";
    }

}
