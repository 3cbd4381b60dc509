/*
 * Immutable menu entry with an integer label, an integer image and an action callback, compared
 * and hashed by all three.
 */
package core.ui;

import callbacks.Callback;

import kotlin.jvm.internal.Intrinsics;

public final class Menu$View$Item {

    public final int label;

    public final int image;

    public final Callback action;

    /**
     * Nothing is checked here, but hashCode calls action.hashCode, so an item needs a non-null
     * action to be hashed.
     */
    public Menu$View$Item(int label, int image, Callback action) {
        this.label = label;
        this.image = image;
        this.action = action;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Menu$View$Item)) {
            return false;
        }
        Menu$View$Item other = (Menu$View$Item) obj;
        if (this.label != other.label) {
            return false;
        }
        if (this.image != other.image) {
            return false;
        }
        return Intrinsics.areEqual(this.action, other.action);
    }

    public final int hashCode() {
        // Label 1, image 2 and an action hash of 3 give (31+2)*31+3 = 1026.
        return this.action.hashCode() + (((this.label * 31) + this.image) * 31);
    }

    public String toString() {
        return "Item(label=" + this.label + ", image=" + this.image + ", action=" + this.action + ")";
    }

}
