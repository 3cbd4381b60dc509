/*
 * Describes one swipe action for a recycler row. The caller chooses the color, while the
 * constructor fixes the icon, direction 1 and the default swipe action. Equality compares the
 * three ints and then the callback, and toString spells out the direction.
 */
package core.ui.adapter;

import swipe.DefaultSwipeAction;

import com.google.android.gms.internal.ads.Ky;

import enums.EnumInts;

import functions.Callback;

import internal.Checks;

public final class RecyclerAdapter$Swipe$Item {
    public final int color;
    public final int icon;
    public final int direction;
    public final Callback onSwipe;

    public RecyclerAdapter$Swipe$Item(int color) {
        DefaultSwipeAction action = DefaultSwipeAction.INSTANCE;
        Ky.p("direction", 1);
        this.color = color;
        // The icon is a fixed value, so only color varies between items made by this constructor.
        icon = 2131230897;
        direction = 1;
        onSwipe = action;
    }

    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if(object instanceof RecyclerAdapter$Swipe$Item == false) {
            return false;
        }
        RecyclerAdapter$Swipe$Item item = (RecyclerAdapter$Swipe$Item)object;
        if(color != item.color) {
            return false;
        }
        if(icon != item.icon) {
            return false;
        }
        if(direction != item.direction) {
            return false;
        }
        return Checks.equal(onSwipe, item.onSwipe);
    }

    @Override
    public final int hashCode() {
        int n = (color * 31 + icon) * 31;
        // The hash passes direction through EnumInts.ordinal before mixing it in, while equals
        // compares the raw int.
        int n2 = (EnumInts.ordinal(direction) + n) * 31;
        return onSwipe.hashCode() + n2;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Item(color=").append(color).append(", icon=").append(icon)
                .append(", direction=");
        int direction = this.direction;
        // Direction 1 prints LEFT, 2 prints RIGHT, and any other value prints null.
        return builder.append(direction != 1 ? direction != 2 ? "null" : "RIGHT" : "LEFT").append(", onSwipe=").append(onSwipe).append(')')
                .toString();
    }
}
