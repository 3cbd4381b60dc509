/*
 * Adapts a database Cursor to an AbsListView and leaves item layout and binding to listener
 * interfaces the caller supplies. The caller builds the adapter, calls configure with a layout id
 * and a BindViewListener, then calls attach to install it on the list. CursorAdapter calls
 * newView, which inflates the configured layout or asks a NewViewListener when no layout is set.
 * It then calls bindView, which wraps the view in a BindViewContext whose getRow takes a snapshot
 * of the current cursor row as an ItemRow. In debug mode, listener failures are printed instead of
 * rethrown as AppException.
 */
package core.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.loader.AppConfig;
import app.loader.AppException;

import core.ui.Activity;
import core.ui.ViewFinder;

public class CursorListAdapter extends CursorAdapter {


	/**
	 * The list that attach installs this adapter on; when the adapter is built from a resource id,
	 * it is looked up in the activity.
	 */
	private AbsListView listView;

	/**
	 * Zero means unset, and newView then falls back to newViewListener.
	 */
	private int layoutResId;
	
	private BindViewListener bindListener;

	/**
	 * When true, exceptions from listeners are printed and suppressed rather than rethrown as
	 * AppException.
	 */
	private boolean debugMode;

	/**
	 * Read by finalize, which closes the cursor only while this is false.
	 */
	private boolean cursorOwned;

	private ItemChangeListener changeListener;

	private ItemClickListener clickListener;
	
	private NewViewListener newViewListener;
	
	private ItemTypeListener typeListener;
	
	/**
	 * Returned by getViewTypeCount and set to 1 only in the constructors. ListView requires every
	 * type from typeListener to lie between 0 and this value minus one.
	 */
	private int viewTypeCount;

	public CursorListAdapter(AbsListView listView, Cursor c) {
		// Flags 0 turns off CursorAdapter's automatic requery and does not register a content
		// observer, so cursor changes need a new cursor to show.
		super(AppConfig.context, c, 0);
		this.setListView(listView);
		this.setCursorOwned(false);
		this.setViewTypeCount(1);
	}
	
	/**
	 * Finds the list in the activity held by AppConfig.context, so that context must be a
	 * core.ui.Activity; c must be non-null because its count is read.
	 */
	public CursorListAdapter(int listResId, Cursor c) {
		this((AbsListView) ((Activity) AppConfig.context).findViewById(listResId), c);
		this.setViewTypeCount(1);
		this.setCursorCount(c.getCount());
		this.setDebugMode(false);
	}

	private void setViewTypeCount(int count) {
		this.viewTypeCount = count;
	}
	
	private void setCursorCount(int count) {
		
	}
	
	private AbsListView getListView() {
		return this.listView;
	}

	private int getLayoutResId() {
		return this.layoutResId;
	}
	
	private ItemClickListener getClickListener() {
		return this.clickListener;
	}

	private ItemChangeListener getChangeListener() {
		return this.changeListener;
	}

	private BindViewListener getBindListener() {
		return this.bindListener;
	}
	
	private NewViewListener getNewViewListener() {
		return this.newViewListener;
	}
	
	private ItemTypeListener getTypeListener() {
		return this.typeListener;
	}
	
	private boolean isDebugMode() {
		return this.debugMode;
	}
	
	private boolean isCursorOwned() {
		return this.cursorOwned;
	}

	private void setListView(AbsListView listView) {
		this.listView = listView;
	}

	private CursorListAdapter setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
		return this;
	}
	
	private CursorListAdapter setBindListener(BindViewListener bindListener) {
		this.bindListener = bindListener;
		return this;
	}
	
	/**
	 * A new BindViewContext is made on each call, so its cached row matches the cursor position at
	 * bind time. A missing bind listener throws even in debug mode.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if(this.getBindListener() == null) {
			throw new AppException("Listener não definido");
		}
		try {
			this.getBindListener().onBindView(this, new BindViewContext(this, view));
		} catch(Exception e) {
			// In normal mode the failure is wrapped again with its message and stack trace; in
			// debug mode it is only printed and the view stays as the listener left it.
			if(!this.isDebugMode()) throw new AppException(e.getMessage(), e.getStackTrace());
			e.printStackTrace();
		}
	}
	
	/**
	 * The change listener runs before the adapter is installed and the click listener runs right
	 * after. Each is called once here, with a context that holds only this adapter.
	 */
	public CursorListAdapter attach() {
		if(this.getChangeListener() != null) {
			this.getChangeListener().onItemChange(this, new ItemChangeContext(this));
		}
		this.getListView().setAdapter(this);
		if(this.getClickListener() != null) {
			this.getClickListener().onItemClick(this, new ItemClickContext(this));
		}
		return this;
	}

	@Override
	protected void finalize() {
		// Close failures, including a null cursor, are swallowed so that finalization still
		// reaches the superclass.
		try {
			if(!this.isCursorOwned())
				this.getCursor().close();
		} catch(Exception e) {}
		try {
			super.finalize();
		} catch (Throwable e) {}
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// With no typeListener every row is type 0, which matches the single view type set in the
		// constructors.
		if(this.getTypeListener() == null) {
			return 0;
		}
		return this.getTypeListener().getItemType(this, new ItemTypeContext(this, position));
	}
	
	@Override
	public int getViewTypeCount() {
		return this.viewTypeCount;
	}

	/**
	 * Define o resource de layout e o provider do view
	 * 
	 * @param layoutId
	 *            Resource de layout do item da lista
	 * @param listener
	 *            Provedor do view
	 * @return
	 */
	public CursorListAdapter configure(int layoutId, BindViewListener listener) {
		this.setLayoutResId(layoutId);
		this.setBindListener(listener);
		return this;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// A non-zero layout id always wins over newViewListener. Inflating with parent and
		// attachToRoot false takes layout params from the parent without adding the view to it.
		if(this.getLayoutResId() != 0) {
			return LayoutInflater.from(context).inflate(this.getLayoutResId(), parent, false);
		}
		if(this.getNewViewListener() == null) {
			throw new AppException("Utilize setLayoutResourceId ou setOnListDatabaseNewViewListener");
		}
		View view;
		try {
			view = this.getNewViewListener().onNewView(this, new NewViewContext(this, context, parent));
		} catch(Exception e) {
			// In debug mode a blank View is returned so the list can still draw the row.
			if(!this.isDebugMode()) throw new AppException(e.getMessage(), e.getStackTrace());
			e.printStackTrace();
			view = new View(AppConfig.context);
		}
		return view;
	}
	
	public CursorListAdapter setDebugMode(boolean mode) {
		this.debugMode = mode;
		return this;
	}
	
	public CursorListAdapter setCursorOwned(boolean value) {
		this.cursorOwned = value;
		return this;
	}
	
	
	public interface ItemClickListener {
			
		public void onItemClick(Object sender, ItemClickContext context);
		
	}
	
	public interface ItemChangeListener {
		
		public void onItemChange(Object sender, ItemChangeContext context);
		
	}

	public interface NewViewListener {
		
		public View onNewView(Object sender, NewViewContext context);
		
	}

	public interface BindViewListener {
		
		public void onBindView(Object sender, BindViewContext context);

	}
	
	public interface ItemTypeListener {
		
		public int getItemType(Object sender, ItemTypeContext context);
		
	}

	/**
	 * Passed to BindViewListener for each bind; holder is a ViewFinder rooted at the item view,
	 * for looking up its child views.
	 */
	public class BindViewContext {
		
		private CursorListAdapter adapter;
		
		private ItemRow row;
		
		private View view;
		
		public ViewFinder holder;
		
		public BindViewContext(CursorListAdapter adapter, View view) {
			this.setAdapter(adapter);
			ViewFinder finder = new ViewFinder();
			finder.setKeepRoot(true);
			finder.withRoot(view);
			this.holder = finder;
			this.setView(view);
		}
		
		private void setRow(ItemRow row) {
			this.row = row;
		}
		
		private void setAdapter(CursorListAdapter adapter) {
			this.adapter = adapter;
		}
		
		private void setView(View view) {
			this.view = view;
		}
		
		public Cursor getCursor() {
			return this.getAdapter().getCursor();
		}
		
		/**
		 * Builds the row on the first call and caches it, so the same context does not see later
		 * cursor moves. Every column is read with getString, so numbers arrive as text: columns
		 * id=5 and name=x give row values "5" and "x".
		 */
		public ItemRow getRow() {
			if(this.row != null) return this.row;
			ItemRow row = new ItemRow();
			for(String field : this.getCursor().getColumnNames()) {
				row.setValue(field, this.getCursor().getString(this.getCursor().getColumnIndexOrThrow(field)));
			}
			this.setRow(row);
			return row;
		}
		
		public CursorListAdapter getAdapter() {
			return this.adapter;
		}
		
		public View getView() {
			return this.view;
		}
	}

	/**
	 * Passed to NewViewListener; it holds the adapter, the parent group and the activity from
	 * AppConfig.context.
	 */
	public class NewViewContext {
		
		private Activity activity;
		
		private CursorListAdapter adapter;
		
		private ViewGroup parent;
		
		public NewViewContext(CursorListAdapter adapter, Context context, ViewGroup parent) {
			this.setAdapter(adapter);
			this.setContext(context);
			this.setParent(parent);
			this.setActivity((Activity) AppConfig.context);
		}
		
		private void setActivity(Activity activity) {
			this.activity = activity;
		}
		
		private void setAdapter(CursorListAdapter adapter) {
			this.adapter = adapter;
		}
		
		private void setParent(ViewGroup parent) {
			this.parent = parent;
		}
		
		private void setContext(Context context) {
			
		}
		
	}
	
	public class ItemChangeContext {
		
		private CursorListAdapter adapter;
		
		public ItemChangeContext(CursorListAdapter adapter) {
			this.setAdapter(adapter);
		}
		
		private void setAdapter(CursorListAdapter adapter) {
			this.adapter = adapter;
		}
		
	}
	
	public class ItemClickContext {
		
		private CursorListAdapter adapter;
		
		public ItemClickContext(CursorListAdapter adapter) {
			this.setAdapter(adapter);
		}
		
		private void setAdapter(CursorListAdapter adapter) {
			this.adapter = adapter;
		}
		
	}
	
	public class ItemTypeContext {
		
		private CursorListAdapter adapter;
		
		public ItemTypeContext(CursorListAdapter adapter, int position) {
			this.setAdapter(adapter);
			this.setPosition(position);
		}
		
		private void setAdapter(CursorListAdapter adapter) {
			this.adapter = adapter;
		}
		
		private void setPosition(int position) {
			
		}
		
	}
	
}
