/*
 * Keeps list scroll states in memory under string keys. save stores an AbsListView's instance
 * state and first visible position in a row, replacing any earlier entry for that key. restore
 * reapplies that state and, 250 ms later, jumps to the saved position if the list still shows its
 * first item. Entries live only as long as this store; nothing is written to disk.
 */
package app.errors;

import android.os.Handler;
import android.os.Parcelable;
import android.widget.AbsListView;

import data.delegate.Record;
import core.ui.adapter.ItemRow;

import java.util.HashMap;
import java.util.Map;

/**
 * Obtem e restaura o estado de scroll de listas identificadas por nomes
 * Exemplo salvando:
 * store.save("events", list);
 * Restaurando:
 * store.restore("events", list)
 */
public class ScrollStateStore {
	private Map<String, ItemRow> states;
	
	public ScrollStateStore() {
		super();
		setStates(new HashMap<String, ItemRow>());
	}

	private Map<String, ItemRow> getStates() {
		return states;
	}

	private void setStates(Map<String, ItemRow> values) {
		states = values;
	}
	
	public ScrollStateStore clear() {
		getStates().clear();
		return this;
	}

	public ScrollStateStore remove(String key) {
		getStates().remove(key);
		return this;
	}
    
    public ScrollStateStore restore(String key, final AbsListView list) {

		final Record state = getStates().get(key);
		
		// An unknown key or a null list is skipped, so restore before any save does nothing.
		if (list == null || state == null) return this;
		list.onRestoreInstanceState((Parcelable) state.getField("state").asObject());
		
		// apos 250ms, se a lista voltou para a primeira posição, restaura a posição salva
		final ItemRow record = new ItemRow(state.getFields());
        record.putValue("view", list);
        // new Handler() binds to the calling thread's Looper, so restore must run on a thread that
        // has one, such as the UI thread.
        new Handler().postDelayed(new Runnable(){
        	public void run() {
        		AbsListView listView = (AbsListView) record.getField("view").asObject();
        		if (listView.getFirstVisiblePosition() == 0) 
        			listView.setSelection(record.getField("position").asInt());
        	}
        }, 250);
        return this;
    }
	
	public ScrollStateStore save(String key, AbsListView list) {
		if (list == null) return this;

		final ItemRow state = new ItemRow(); 
		state.putValue("state", list.onSaveInstanceState());
		state.putValue("position", list.getFirstVisiblePosition());
		getStates().put(key, state);
        return this;
	}
	
}
