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
        // Equal instances hash alike: all of them are equal, so all hash as 0.
        return 0;
    }

    public String toString() {
        return "Args(text=null)";
    }

}
