/*
 * Callback that returns the view for one row, given its ListItemContext.
 */
package core.ui.adapter;

import android.view.View;

public interface ViewProvider {

	View createView(Object sender, ListItemContext context);
	
}
