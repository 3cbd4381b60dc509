package core.ui.adapter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every instance formats to the same fixed text, so toString does not tell instances apart.
 */
public final class AutoCompleteAdapter$OnSelectArgs {
    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        // Any other type, including null, is unequal here before Intrinsics.areEqual is reached.
        if(object instanceof AutoCompleteAdapter$OnSelectArgs == false) {
            return false;
        }
        return Intrinsics.areEqual((Object) null, null);
    }

    @Override
    public final int hashCode() {
        // All instances are equal, so all hash as 0.
        return 0;
    }

    @Override
    public String toString() {
        return "OnSelectArgs(view=null, position=0, id=0)";
    }
}
