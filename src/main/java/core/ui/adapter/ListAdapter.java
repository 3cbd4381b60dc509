/*
 * Backs an AbsListView with a fixed array of ItemRow values and hands each row's view to a
 * ViewProvider. setItems copies its input into an array, used for count, lookup and ids, and into
 * a matching ArrayList used for iteration. configure sets the layout and provider, then
 * attachAdapter installs the adapter. getView inflates the layout for new rows and passes it to
 * the provider in a ListItemContext, together with the row and its position; the provider's return
 * value becomes the row view.
 */
package core.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import app.loader.AppConfig;
import app.loader.AppException;

import core.ui.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListAdapter extends BaseAdapter implements Iterable<ItemRow> {

	private AbsListView listView;

	/**
	 * Holds the same rows as items and serves iterator; setItemsArray replaces both together.
	 */
	private ArrayList<ItemRow> itemList;

	/**
	 * Null until setItems is called, so getCount, getItem and getItemId need the items set first.
	 */
	private ItemRow[] items;

	private LayoutInflater inflater;

	private int layoutResId;
	
	/**
	 * When true, provider failures are printed and a blank View is returned instead of an
	 * AppException.
	 */
	private boolean ignoreErrors;

	private ViewProvider viewProvider;

	public ListAdapter(int listResId) {
		this((AbsListView) ((Activity) AppConfig.context).findViewById(listResId));
	}

	private AbsListView getListView() {
		return this.listView;
	}

	private ArrayList<ItemRow> getItemList() {
		return this.itemList;
	}

	private ItemRow[] getItems() {
		return this.items;
	}

	private LayoutInflater getInflater() {
		return this.inflater;
	}

	private int getLayoutResId() {
		return this.layoutResId;
	}

	private ViewProvider getViewProvider() {
		return this.viewProvider;
	}

	private boolean isIgnoreErrors() {
		return this.ignoreErrors;
	}

	private void setListView(AbsListView mListView) {
		this.listView = mListView;
	}

	private void setItemList(ArrayList<ItemRow> list) {
		this.itemList = list;
	}

	private void setItemsArray(ItemRow[] items) {
		this.items = items;
		// A new ArrayList holding the same rows in the same order, separate from the array itself.
		ArrayList<ItemRow> lista = new ArrayList<ItemRow>();
		for (ItemRow row : items) {
			lista.add(row);
		}
		this.setItemList(lista);
	}

	private void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * Define os itens do adapter
	 * 
	 * @param lista
	 *            Iterable de itens
	 * @return
	 */
	public ListAdapter setItems(Iterable<ItemRow> lista) {
		// Copies any Iterable into an array so that the varargs overload does the storing; an
		// empty iterable gives a zero-length array and a count of 0.
		List<ItemRow> anexo = new ArrayList<ItemRow>();
		for (ItemRow row : lista) {
			anexo.add(row);
		}
		this.setItems(anexo.toArray(new ItemRow[anexo.size()]));
		return this;
	}

	/**
	 * Cria uma instancia do listAdapter
	 * 
	 * @param list
	 *            AbsListView, GridView vindo de activity
	 */
	public ListAdapter(AbsListView list) {
		this.setListView(list);
		this.setInflater(((Activity) AppConfig.context).getLayoutInflater());
	}

	/**
	 * Define os itens do list
	 * 
	 * @param itens
	 *            Vetor de itens
	 * @return
	 */
	public ListAdapter setItems(ItemRow... itens) {
		this.setItemsArray(itens);
		return this;
	}

	/**
	 * Anexa este adaptador ao list
	 * 
	 * @return
	 */
	public ListAdapter attachAdapter() {
		// Tries ListView first, then GridView; for any other AbsListView subclass both casts fail
		// and the adapter is not installed, with no error raised.
		try {
			((ListView) this.getListView()).setAdapter(this);
		} catch (ClassCastException e) {
			try {
				((GridView) this.getListView()).setAdapter(this);
			} catch (ClassCastException e1) {
			}
		}
		return this;
	}

	@Override
	public int getCount() {
		return this.getItems().length;
	}

	@Override
	public long getItemId(int position) {
		// Uses the row's "id" field as an int when it has a value, otherwise the position: a row
		// with id 42 at position 3 gives 42, and a row without an id at position 3 gives 3.
		return this.getItems()[position].hasValues("id") ? this.getItems()[position].getField("id").asInt() : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (this.getViewProvider() == null) {
			return null;
		}
		View view = convertView;
		// Inflates only when there is no recycled view and a layout is set; recycled views go to
		// the provider unchanged so it can bind them again.
		if (this.getLayoutResId() > 0 && view == null) {
			view = this.getInflater().inflate(this.getLayoutResId(), parent, false);
		}
		try {
			// The provider's return value replaces the view, so it may return the context's view
			// or build a new one.
			view = this.getViewProvider().createView(this, new ListItemContext(this.getItems()[position], position, view, parent, this.getInflater()));
		} catch (Exception e) {
			if(!this.isIgnoreErrors()) throw new AppException(e.getMessage(), e.getStackTrace());
			e.printStackTrace();
			view = new View(AppConfig.context);
		}
		return view;
	}

	@Override
	public ItemRow getItem(int position) {
		return this.getItems()[position];
	}

	@Override
	public Iterator<ItemRow> iterator() {
		return this.getItemList().iterator();
	}

	/**
	 * Define o resource de layout e o provider do view
	 * 
	 * @param layoutId
	 *            Resource de layout do item da lista
	 * @param provider
	 *            Provedor do view
	 * @return
	 */
	public ListAdapter configure(int layoutId, ViewProvider provider) {
		this.setLayoutResId(layoutId);
		this.setViewProvider(provider);
		return this;
	}

	public ListAdapter setLayoutResId(int layoutId) {
		this.layoutResId = layoutId;
		return this;
	}

	public ListAdapter setViewProvider(ViewProvider provider) {
		this.viewProvider = provider;
		return this;
	}

}
