/*
 * Fills a Spinner either from plain string labels or from ItemRow values that ViewProviders
 * render. Callers add rows, may configure the item and dropdown layouts and providers, then call
 * build, which takes one of two paths. If any labels exist, they go through SpinnerFiller into a
 * standard text ArrayAdapter; otherwise rows go through SpinnerArrayAdapter, whose views come from
 * the providers. Each path ends by setting its adapter on the spinner.
 */
package core.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.loader.AppConfig;
import app.loader.AppException;

import core.ui.Activity;

import java.util.ArrayList;

public class SpinnerBuilder {

	private Spinner spinner;

	private ArrayList<String> labels;
	
	private ArrayList<ItemRow> rows;

	/**
	 * These default to the platform simple_spinner_item and simple_spinner_dropdown_item layouts
	 * until configureItems or configureDropdown replace them.
	 */
	private int itemLayoutResId, dropdownLayoutResId;
	
	/**
	 * Providers for the closed selection and for the open dropdown rows; the dropdown provider may
	 * stay null, and then dropdown rows use the item provider.
	 */
	private ViewProvider itemListener, dropdownListener;

	/**
	 * Builds a text ArrayAdapter from the collected labels; apply must come after addLabels
	 * because the adapter is built from the list as it is at that moment.
	 */
	private static class SpinnerFiller {
		
		private Spinner spinner;
		
		private ArrayAdapter<CharSequence> adapter;
		
		private ArrayList<String> labels;
		
		private int itemLayoutResId, dropdownLayoutResId;
		
		public SpinnerFiller(Spinner spinner) {
			this.setSpinner(spinner);
			this.setLabels(new ArrayList<String>());
			this.initLayouts();
		}
		
		private void initLayouts() {
			this.setItemLayoutResId(android.R.layout.simple_spinner_item);
			this.setDropdownLayoutResId(android.R.layout.simple_spinner_dropdown_item);
		}
		
		/**
		 * Each call creates a new adapter, so calling apply again replaces the spinner's adapter
		 * instead of adding to it.
		 */
		private void buildAdapter() {
			this.setAdapter(new ArrayAdapter<CharSequence>(AppConfig.context, this.getItemLayoutResId()));
			this.getAdapter().setDropDownViewResource(this.getDropdownLayoutResId());
			for(String label : this.getLabels()) {
				this.getAdapter().add(label);
			}
		}
		
		private ArrayAdapter<CharSequence> getAdapter() {
			return this.adapter;
		}
		
		private int getDropdownLayoutResId() {
			return this.dropdownLayoutResId;
		}
		
		private int getItemLayoutResId() {
			return this.itemLayoutResId;
		}
		
		private ArrayList<String> getLabels() {
			return this.labels;
		}
		
		private Spinner getSpinner() {
			return this.spinner;
		}
		
		private void setAdapter(ArrayAdapter<CharSequence> adapter) {
			this.adapter = adapter;
		}
		
		private void setLabels(ArrayList<String> labels) {
			this.labels = labels;
		}
		
		private void setSpinner(Spinner spinner) {
			this.spinner = spinner;
		}
		
		public SpinnerFiller addLabels(String... labels) {
			for(String item : labels) {
				this.getLabels().add(item);
			}
			return this;
		}
		
		public SpinnerFiller apply() {
			this.buildAdapter();
			this.getSpinner().setAdapter(this.adapter);
			return this;
		}
		
		public SpinnerFiller setDropdownLayoutResId(int layoutResId) {
			this.dropdownLayoutResId = layoutResId;
			return this;
		}
		
		public SpinnerFiller setItemLayoutResId(int layoutResId) {
			this.itemLayoutResId = layoutResId;
			return this;
		}
	}
	
	/**
	 * An ArrayAdapter over ItemRow whose getView and getDropDownView pass each row to
	 * ViewProviders through a ListItemContext.
	 */
	private static class SpinnerArrayAdapter extends ArrayAdapter<ItemRow> {

		private Spinner spinner;
		
		private int itemLayoutResId, dropdownLayoutResId;
		
		private ViewProvider itemListener, dropdownListener;
		
		private LayoutInflater inflater;
		
		public SpinnerArrayAdapter(ItemRow... rows) {
			// The layout passed here only serves ArrayAdapter's own view creation, which both
			// overridden view methods bypass.
			super(AppConfig.context, android.R.layout.simple_spinner_item, 0, rows);
			this.setInflater(((Activity) AppConfig.context).getLayoutInflater());
		}
		
		/**
		 * Renders the open dropdown rows with the dropdownListener field. There is no exception
		 * handling here, so provider failures propagate.
		 */
		private View createDropdownView(int position, View convertView, ViewGroup parent) {
			if(this.getDropdownListener() == null) {
				return null;
			}
			View view = convertView;
			// A recycled view is reused as it is; only a missing view with a positive layout id is
			// inflated.
			if(this.getDropdownLayoutResId() > 0 && view == null) {
				view = this.getInflater().inflate(this.getDropdownLayoutResId(), parent, false);
			}
			return this.getDropdownListener().createView(this, new ListItemContext(this.getItem(position), position, view, parent, this.getInflater()));
		}
		
		/**
		 * Renders the closed selection with the itemListener field. A failure is printed and
		 * replaced by an empty View.
		 */
		private View createItemView(int position, View convertView, ViewGroup parent) {
			if(this.getItemListener() == null) {
				return null;
			}
			View view = convertView;
			if(this.getItemLayoutResId() > 0 && view == null) {
				view = this.getInflater().inflate(this.getItemLayoutResId(), parent, false);
			}
			try {
				view = this.getItemListener().createView(this, new ListItemContext(this.getItem(position), position, view, parent, this.getInflater()));
			} catch(Exception e) {
				e.printStackTrace();
				view = new View(AppConfig.context);
			}
			return view;
		}
		
		private LayoutInflater getInflater() {
			return this.inflater;
		}
		
		private int getDropdownLayoutResId() {
			return this.dropdownLayoutResId;
		}
		
		private int getItemLayoutResId() {
			return this.itemLayoutResId;
		}
		
		private ViewProvider getDropdownListener() {
			return this.dropdownListener;
		}
		
		private ViewProvider getItemListener() {
			return this.itemListener;
		}
		
		private Spinner getSpinner() {
			return this.spinner;
		}
		
		private void setInflater(LayoutInflater inflater) {
			this.inflater = inflater;
		}
		
		private void setDropdownLayoutResId(int layoutResId) {
			this.dropdownLayoutResId = layoutResId;
		}
		
		public SpinnerArrayAdapter setItemLayoutResId(int layoutResId) {
			this.itemLayoutResId = layoutResId;
			return this;
		}
		
		private void setDropdownListener(ViewProvider listener) {
			this.dropdownListener = listener;
		}
		
		public SpinnerArrayAdapter setItemListener(ViewProvider listener) {
			this.itemListener = listener;
			return this;
		}
		
		public SpinnerArrayAdapter setSpinner(Spinner spinner) {
			this.spinner = spinner;
			return this;
		}
		
		public SpinnerArrayAdapter attach() {
			this.getSpinner().setAdapter(this);
			return this;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return this.createItemView(position, convertView, parent);
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Falls back to the closed-view provider when no dropdown provider is set, so the
			// dropdown rows then look like the selection and use the item layout.
			return this.getDropdownListener() == null ? this.createItemView(position, convertView, parent) : this.createDropdownView(position, convertView, parent);
		}
		
	}

	public SpinnerBuilder(int spinnerResId) {
		// Finds the spinner in the activity held by AppConfig.context, which must be a
		// core.ui.Activity.
		this((Spinner) ((Activity) AppConfig.context).findViewById(spinnerResId));
	}

	public SpinnerBuilder(Spinner spinner) {
		this.setSpinner(spinner);
		this.setLabels(new ArrayList<String>());
		this.setRows(new ArrayList<ItemRow>());
		this.useDefaultLayouts();
	}

	private void useDefaultLayouts() {
		this.setItemLayoutResId(android.R.layout.simple_spinner_item);
		this.setDropdownLayoutResId(android.R.layout.simple_spinner_dropdown_item);
	}

	private int getDropdownLayoutResId() {
		return this.dropdownLayoutResId;
	}

	private int getItemLayoutResId() {
		return this.itemLayoutResId;
	}

	private ArrayList<ItemRow> getRows() {
		return this.rows;
	}

	private ArrayList<String> getLabels() {
		return this.labels;
	}

	private ViewProvider getDropdownListener() {
		return this.dropdownListener;
	}
	
	private ViewProvider getItemListener() {
		return this.itemListener;
	}

	private Spinner getSpinner() {
		return this.spinner;
	}

	private void setDropdownLayoutResId(int dropdownLayoutResId) {
		this.dropdownLayoutResId = dropdownLayoutResId;
	}

	/**
	 * Define o layout para os itens do dropdown
	 * 
	 * @param layoutResId
	 *            Resource do layout
	 * @param listener
	 *            Observador para evento de bind do view e preenchimento
	 * @return
	 */
	public SpinnerBuilder configureDropdown(int layoutResId, ViewProvider listener) {
		this.setDropdownLayoutResId(layoutResId);
		this.setDropdownListener(listener);
		return this;
	}

	private void setItemLayoutResId(int itemLayoutResId) {
		this.itemLayoutResId = itemLayoutResId;
	}
	
	/**
	 * Define o layout para os itens exibidos
	 * @param layoutResId Layout
	 * @param listener Provedor do view
	 * @return
	 */
	public SpinnerBuilder configureItems(int layoutResId, ViewProvider listener) {
		this.setItemLayoutResId(layoutResId);
		this.setItemListener(listener);
		return this;
	}

	private void setRows(ArrayList<ItemRow> rows) {
		this.rows = rows;
	}

	private void setLabels(ArrayList<String> labels) {
		this.labels = labels;
	}
	
	private void setDropdownListener(ViewProvider listener) {
		this.dropdownListener = listener;
	}

	private void setItemListener(ViewProvider listener) {
		this.itemListener = listener;
	}

	private void setSpinner(Spinner spinner) {
		this.spinner = spinner;
	}

	/**
	 * Rows are appended, so repeated calls add up and duplicates are kept; addRowsArray does the
	 * same for an array.
	 */
	public SpinnerBuilder addRows(Iterable<ItemRow> rows) {
		for (ItemRow row : rows) {
			this.getRows().add(row);
		}
		return this;
	}

	public SpinnerBuilder addRowsArray(ItemRow... row) {
		for (ItemRow item : row) {
			this.getRows().add(item);
		}
		return this;
	}
	
	/**
	 * Constroi e exibe o spinner
	 * 
	 * @return
	 */
	public SpinnerBuilder build() {
		if(this.toRowArray() == null) throw new AppException("Datamodels not setted");
		// Labels take precedence over rows; when both are empty nothing is attached and the
		// spinner keeps its current adapter.
		if(this.getLabels().size() > 0) {
			SpinnerFiller filler = new SpinnerFiller(this.getSpinner());
			filler.addLabels(this.getLabels().toArray(new String[this.getLabels().size()]));
			filler.apply();
		} else if(this.getRows().size() > 0) {
			SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(this.getRows().toArray(new ItemRow[this.getRows().size()]));
			adapter.setSpinner(this.getSpinner());
			// The item layout is always copied: simple_spinner_item unless configureItems set
			// another.
			adapter.setItemLayoutResId(this.getItemLayoutResId());
			// The item provider renders the closed view and the dropdown provider the open rows.
			adapter.setItemListener(this.getItemListener());
			// The dropdown layout is copied only together with a dropdown provider, because
			// without one the dropdown rows go through createItemView and use the item layout.
			if(this.getDropdownListener() != null) {
				adapter.setDropdownListener(this.getDropdownListener());
				adapter.setDropdownLayoutResId(this.getDropdownLayoutResId());
			}
			adapter.attach();
		}
		return this;
	}
	
	/**
	 * Returns a new array of the rows in the order they were added; later addRows calls do not
	 * change it.
	 */
	public ItemRow[] toRowArray() {
		return this.getRows().toArray(new ItemRow[this.getRows().size()]);
	}

}
