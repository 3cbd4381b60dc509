package core.ui.adapter;

import internal.Checks;

public final class SpinnerAdapter$OnSelectArgs {
    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        // Any non-OnSelectArgs object, including null, is unequal here before Checks.equal runs.
        if(object instanceof SpinnerAdapter$OnSelectArgs == false) {
            return false;
        }
        return Checks.equal(null, null)
            && Checks.equal(null, null)
            && Checks.equal(null, null);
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
