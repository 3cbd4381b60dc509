/*
 * Carries one row's data, position, view and parent to a ViewProvider, with a ViewFinder rooted at
 * the view. setView keeps the view, the finder's root and the row's "view" value in step.
 */
package core.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.loader.AppConfig;

import core.ui.Activity;
import core.ui.ViewFinder;

public class ListItemContext {

	private ItemRow row;

	private View view;

	private ViewGroup parent;

	private int position;

	public ViewFinder holder;

	private Activity activity;

	public ListItemContext(ItemRow row, int position, View view, ViewGroup parent, LayoutInflater inflater) {
		this.setRow(row);
		this.setPosition(position);
		this.setParent(parent);
		this.setInflater(inflater);
		this.setActivity((Activity)AppConfig.context);
		ViewFinder finder = new ViewFinder();
		finder.setKeepRoot(true);
		finder.withRoot(view);
		this.holder = finder;
		this.setView(view);
	}

	private void setActivity(Activity activity) {
		this.activity = activity;
	}

	private void setRow(ItemRow row) {
		this.row = row;
	}

	private void setParent(ViewGroup parent) {
		this.parent = parent;
	}

	private void setPosition(int position) {
		this.position = position;
	}

	public ItemRow getRow() {
		return this.row;
	}

	public int getPosition() {
		return this.position;
	}

	public View getView() {
		return this.view;
	}
	
	private void setInflater(LayoutInflater inflater) {
	}

	public void setView(View view) {
		this.view = view;
		this.holder.withRoot(view);
		// Also stores the view in the row under "view", so the row passed in is changed. The
		// constructor calls this, so each row rendered through a context gains that value.
		this.getRow().setValue("view", view);
	}

}
