/*
 * Sets equality for pager draw arguments that store no fields. Identity gives true at once, and
 * any other type, null included, gives false before the null-to-null Intrinsics.areEqual check is
 * reached.
 */
package core.ui.adapter;

import kotlin.jvm.internal.Intrinsics;

public final class PagerAdapter$OnDrawArgs {
    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        // Any non-OnDrawArgs object, including null, returns false here before Intrinsics.areEqual is
        // reached.
        if(object instanceof PagerAdapter$OnDrawArgs == false) {
            return false;
        }
        if(Intrinsics.areEqual((Object) null, null)) {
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
