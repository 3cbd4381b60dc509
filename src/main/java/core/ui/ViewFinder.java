package core.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.loader.AppConfig;

/**
 * Looks views up by id. Without a root, lookups go to the content of the current activity
 * (AppConfig.context), so a finder made before setLayout still sees the layout set later. With
 * withRoot, lookups stay under that view. A missing view gives null.
 */
public class ViewFinder
{
	private View root = null;
	private boolean keepRoot = false;
	private boolean requireVisible = false;
	
	public ViewFinder() {}
	
	/**
	 * A null root means the current activity's content, unless setKeepRoot(true) was set: then the
	 * null root is kept and nothing is found (a dialog without a layout).
	 */
	public ViewFinder withRoot(View root)
	{
		this.root = root;
		
		return this;
	}
	
	public ViewFinder setKeepRoot(boolean keepRoot)
	{
		this.keepRoot = keepRoot;
		
		return this;
	}
	
	/**
	 * With this set, nothing is found while the root is not shown on screen. The views found may
	 * themselves be hidden, so hidden views can be shown again.
	 */
	public ViewFinder setRequireVisible(boolean requireVisible)
	{
		this.requireVisible = requireVisible;
		
		return this;
	}
	
	public View findView(int id)
	{
		if (root != null)
		{
			if (requireVisible && !root.isShown())
				return null;
			
			return root.findViewById(id);
		}
		
		if (keepRoot || !(AppConfig.context instanceof android.app.Activity))
			return null;
		
		return ((android.app.Activity) AppConfig.context).findViewById(id);
	}
	
	public boolean hasView(int id)
	{
		return findView(id) != null;
	}
	
	public TextView findTextView(int id)
	{
		return (TextView) findView(id);
	}
	
	public Button findButton(int id)
	{
		return (Button) findView(id);
	}
	
	public ImageView findImageView(int id)
	{
		return (ImageView) findView(id);
	}
	
	public ViewGroup findViewGroup(int id)
	{
		return (ViewGroup) findView(id);
	}
	
	public ListView findListView(int id)
	{
		return (ListView) findView(id);
	}
	
	public Spinner findSpinner(int id)
	{
		return (Spinner) findView(id);
	}
	
	public ProgressBar findProgressBar(int id)
	{
		return (ProgressBar) findView(id);
	}
	
	public CheckBox findCheckBox(int id)
	{
		return (CheckBox) findView(id);
	}
	
	public EditText findEditText(int id)
	{
		return (EditText) findView(id);
	}
}
