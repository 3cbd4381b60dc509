package core.ui.adapter;

import internal.Checks;

public final class PagerAdapter$OnDrawArgs {
    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        // Any non-OnDrawArgs object, including null, returns false here before Checks.equal is
        // reached.
        if(object instanceof PagerAdapter$OnDrawArgs == false) {
            return false;
        }
        if(Checks.equal(null, null)) {
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        throw null;
    }

    @Override
    public String toString() {
        throw null;
    }
}
