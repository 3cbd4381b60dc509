/*
 * Immutable snackbar action whose only constructor fixes the label to one Integer constant and
 * stores the given Initializer as its Callback; equality and hashing use the label and the action.
 */
package core.ui;

import callbacks.Callback;

import lambdas.Initializer;

import kotlin.jvm.internal.Intrinsics;

public final class Snackbar$Action {

    public final Object label;

    public final Callback action;

    public Snackbar$Action(Initializer action) {
        // The label is a resource id
        Integer label = 2131951990;
        this.label = label;
        this.action = action;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Snackbar$Action)) {
            return false;
        }
        Snackbar$Action other = (Snackbar$Action) obj;
        if (!Intrinsics.areEqual(this.label, other.label)) {
            return false;
        }
        return Intrinsics.areEqual(this.action, other.action);
    }

    public final int hashCode() {
        // The label is never null, but the action is not checked, so hashing needs a non-null
        // Initializer.
        return this.action.hashCode() + (this.label.hashCode() * 31);
    }

    public String toString() {
        return "Action(label=" + this.label + ", action=" + this.action + ")";
    }

}
