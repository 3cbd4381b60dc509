/*
 * Immutable tab-change event holding a resource id and a tab index; two events are equal only when
 * both values match.
 */
package core.ui;

public final class Navigation$OnTabChangeArgs {

    public final int resourceId;

    public final int index;

    public Navigation$OnTabChangeArgs(int resourceId, int index) {
        this.resourceId = resourceId;
        this.index = index;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Navigation$OnTabChangeArgs)) {
            return false;
        }
        Navigation$OnTabChangeArgs other = (Navigation$OnTabChangeArgs) obj;
        if (this.resourceId != other.resourceId) {
            return false;
        }
        return this.index == other.index;
    }

    public final int hashCode() {
        // Resource id 2 at index 3 hashes to 2*31+3 = 65, and swapping the values gives 3*31+2 =
        // 95, so the order of the fields matters.
        return (this.resourceId * 31) + this.index;
    }

    public String toString() {
        return "OnTabChangeArgs(resourceId=" + this.resourceId + ", index=" + this.index + ")";
    }

}
