/*
 * Immutable selection event from a list dialog: the chosen position and its ValueObject, compared
 * and hashed by both.
 */
package core.ui;

import core.mvc.ValueObject;

import kotlin.jvm.internal.Intrinsics;

public final class Dialog$List$OnSelectArgs {

    public final int position;

    public final ValueObject data;

    public Dialog$List$OnSelectArgs(int position, ValueObject data) {
        // The data must be non-null, and hashCode relies on this; the position is not
        // range-checked.
        Intrinsics.checkNotNullParameter(data, "data");
        this.position = position;
        this.data = data;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Dialog$List$OnSelectArgs)) {
            return false;
        }
        Dialog$List$OnSelectArgs other = (Dialog$List$OnSelectArgs) obj;
        if (this.position != other.position) {
            return false;
        }
        return Intrinsics.areEqual(this.data, other.data);
    }

    public final int hashCode() {
        // Position 2 with a data hash of 7 gives 2*31+7 = 69.
        return this.data.hashCode() + (this.position * 31);
    }

    public String toString() {
        return "OnSelectArgs(position=" + this.position + ", data=" + this.data + ")";
    }

}
