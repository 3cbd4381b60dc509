/*
 * Bundles the arguments passed when a recycler row is drawn: the adapter, the row view, a jh
 * value, the row position and the row data. Equality and hash both cover all five fields.
 */
package core.ui.adapter;

import android.view.View;

import com.google.android.gms.internal.ads.jh;

import core.mvc.ValueObject;

import recycler.ItemAdapter;

import internal.Checks;

public final class RecyclerAdapter$OnDrawArgs {
    public final ItemAdapter adapter;
    public final View view;
    /**
     * This is the only reference the constructor leaves unchecked, so it may be null.
     */
    public final jh with;
    public final int position;
    public final ValueObject data;

    public RecyclerAdapter$OnDrawArgs(ItemAdapter adapter, View view, jh with, int position, ValueObject data) {
        Checks.notNullParam(adapter, "adapter");
        Checks.notNullParam(view, "view");
        Checks.notNullParam(data, "data");
        this.adapter = adapter;
        this.view = view;
        this.with = with;
        this.position = position;
        this.data = data;
    }

    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if(object instanceof RecyclerAdapter$OnDrawArgs == false) {
            return false;
        }
        RecyclerAdapter$OnDrawArgs model = (RecyclerAdapter$OnDrawArgs)object;
        return Checks.equal(adapter, model.adapter)
            && Checks.equal(view, model.view)
            && Checks.equal(with, model.with)
            && position == model.position
            && Checks.equal(data, model.data);
    }

    @Override
    public final int hashCode() {
        int n = adapter.hashCode() * 31;
        int n2 = (view.hashCode() + n) * 31;
        // The hash is a 31-based fold over adapter, view, with, position and data, and a null with
        // counts as 0. For hashes 1 and 2, a null with, position 3 and data hash 4, the steps give
        // 31, 1023 and 983196, then 983200.
        int n3 = (((with == null ? 0 : with.hashCode()) + n2) * 31 + position) * 31;
        return data.hashCode() + n3;
    }

    @Override
    public String toString() {
        return "OnDrawArgs(adapter=" + adapter + ", view=" + view + ", with=" + with + ", position=" + position + ", data=" + data + ')';
    }
}
