package core.ui;

import kotlin.jvm.internal.Intrinsics;

public final class TypingMask$Args {

    /**
     * The class has no fields, so any two instances of it are equal.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypingMask$Args)) {
            return false;
        }
        return Intrinsics.areEqual((Object) null, null);
    }

    public final int hashCode() {
        // Always throws a NullPointerException
        throw null;
    }

    public String toString() {
        return "Args(text=null)";
    }

}
