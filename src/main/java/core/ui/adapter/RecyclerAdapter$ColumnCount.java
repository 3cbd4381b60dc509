/*
 * Treats every column count as equal to every other, since it holds no fields.
 */
package core.ui.adapter;

public final class RecyclerAdapter$ColumnCount {
    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if(object instanceof RecyclerAdapter$ColumnCount == false) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant hash keeps the rule that equal objects share a hash, since all instances are
        // equal.
        return 0;
    }

    @Override
    public String toString() {
        return "ColumnCount(count=0)";
    }
}
