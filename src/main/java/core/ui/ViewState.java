/*
 * Holds a level, a view and an array of ViewRef handlers; reset puts all three back to 0, null and
 * an empty array.
 */
package core.ui;

import android.view.View;

public class ViewState
{
	/**
	 * Changed only through setLevel; reset sets it back to 0.
	 */
	private int level = 0;
	private View view = null;
	private ViewRef[] handlers = null;

	public class ViewRef
	{
		public View getView() {throw null;}
	}

	public ViewState()
	{
		setHandlers(new ViewRef[]{});
	}

	private void applyMode(int mode) {}
	private void applyListener(ViewRef listener) {}

	private void setView(View view)
	{
		this.view = view;
	}

	private void setHandlers(ViewRef[] handlers)
	{
		this.handlers = handlers;
	}

	protected ViewRef[] getHandlers()
	{
		return handlers;
	}

	protected ViewState setLevel(int level)
	{
		this.level = level;

		return this;
	}

	/**
	 * Nothing in the app blocks navigation, so the home button always may navigate.
	 */
	public boolean canNavigate()
	{
		return true;
	}

	public ViewState reset()
	{
		applyMode(0);
		applyListener(null);

		setView(null);
		setHandlers(new ViewRef[]{});
		setLevel(0);

		return this;
	}
}
