/*
 * Gives spinner selection arguments that hold no fields value-style equality and fixed text.
 * equals is true for the same instance and false for null or other types. For any other instance
 * it is true, because every Intrinsics.areEqual call compares null with null.
 */
package core.ui.adapter;

import kotlin.jvm.internal.Intrinsics;

public final class SpinnerAdapter$OnSelectArgs {
    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        // Any non-OnSelectArgs object, including null, is unequal here before Intrinsics.areEqual runs.
        if(object instanceof SpinnerAdapter$OnSelectArgs == false) {
            return false;
        }
        return Intrinsics.areEqual((Object) null, null)
            && Intrinsics.areEqual((Object) null, null)
            && Intrinsics.areEqual((Object) null, null);
    }

    @Override
    public final int hashCode() {
        throw null;
    }

    @Override
    public String toString() {
        return "OnSelectArgs(adapter=null, view=null, position=0, data=null)";
    }
}
