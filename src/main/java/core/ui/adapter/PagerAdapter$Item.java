/*
 * Gives a pager item value-style equality and text without holding any fields. equals accepts the
 * same instance and rejects other types, null included; for any other Item it compares two null
 * pairs, which Kotlin's Intrinsics.areEqual treats as equal.
 */
package core.ui.adapter;

import kotlin.jvm.internal.Intrinsics;

public final class PagerAdapter$Item {
    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        // Any non-Item, including null, is unequal here before the Intrinsics.areEqual calls run.
        if(object instanceof PagerAdapter$Item == false) {
            return false;
        }
        return Intrinsics.areEqual((Object) null, null)
            && Intrinsics.areEqual((Object) null, null);
    }

    @Override
    public final int hashCode() {
        throw null;
    }

    @Override
    public String toString() {
        return "Item(layoutResourceId=0, label=null, onDraw=null)";
    }
}
