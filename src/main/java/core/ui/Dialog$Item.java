/*
 * Immutable dialog entry holding a label and an optional action callback. getLabel turns the label
 * into display text: a String is used as is, an Integer is resolved through Strings.getString, and
 * any other type becomes an empty string. Equality and hashing use both fields.
 */
package core.ui;

import text.Strings;

import callbacks.Callback;

import kotlin.jvm.internal.Intrinsics;

public final class Dialog$Item {

    public final Object label;

    public final Callback action;

    public Dialog$Item(Object label, Callback action) {
        // The label must be non-null; the action may be null, and equals and hashCode both allow
        // for that.
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.action = action;
    }

    /**
     * The String test runs first, so a String label is returned with no lookup; the Integer test
     * runs only when the label is not a String.
     */
    public final String getLabel() {
        Object obj = this.label;
        Integer num = null;
        String str = null;

        if (obj instanceof String) {
            str = (String) obj;
        }
        if (str != null) {
            return str;
        }
        if (obj instanceof Integer) {
            num = (Integer) obj;
        }
        // An integer label is a resource id
        if (num != null) {
            return Strings.getString(num.intValue());
        }
        // Reached for labels of any other type, such as a Long, which the Integer test does not
        // match.
        return "";
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Dialog$Item)) {
            return false;
        }
        Dialog$Item other = (Dialog$Item) obj;
        if (!Intrinsics.areEqual(this.label, other.label)) {
            return false;
        }
        return Intrinsics.areEqual(this.action, other.action);
    }

    public final int hashCode() {
        // A null action hashes as 0.
        return (this.action == null ? 0 : this.action.hashCode()) + (this.label.hashCode() * 31);
    }

    public String toString() {
        return "Item(label=" + this.label + ", action=" + this.action + ")";
    }

}
