/*
 * Sets equality for a pager tab that holds no fields: the same instance is equal, and null or any
 * non-Tab object is unequal.
 */
package core.ui.adapter;

public final class PagerAdapter$Tab {
    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if(object instanceof PagerAdapter$Tab == false) {
            return false;
        }
        throw null;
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
