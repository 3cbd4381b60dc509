package core.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fieldless type whose equals holds for any two Dialog$Custom$OnActionArgs instances, because its
 * checks compare only constant nulls; toString returns fixed text.
 */
public final class Dialog$Custom$OnActionArgs {

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Dialog$Custom$OnActionArgs)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        return Intrinsics.areEqual((Object) null, null);
    }

    public final int hashCode() {
        // Always throws a NullPointerException
        throw null;
    }

    public String toString() {
        return "OnActionArgs(dialog=null, with=null)";
    }

}
