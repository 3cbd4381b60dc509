/*
 * Hides the soft keyboard for the view that currently has focus in the activity held by
 * AppConfig.context, passing that view's window token to InputMethodManager. If nothing has focus
 * or the token is null, it returns without hiding anything.
 */
package core.ui;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.loader.AppConfig;

public class KeyboardHelper
{
	private boolean debug;
	
	public KeyboardHelper()
	{
		setDebug(false);
	}
	
	private void setDebug(boolean value)
	{
		this.debug = value;
	}
	
	private boolean isDebug()
	{
		return debug;
	}
	
	private View getFocusedView()
	{
		return ((android.app.Activity) AppConfig.context).getCurrentFocus();
	}
	
	private IBinder getWindowToken()
	{
		return ((android.app.Activity) AppConfig.context).getCurrentFocus().getWindowToken();
	}
	
	public void hideKeyboard()
	{
		if (getFocusedView() == null)
		{
			if (isDebug())
				Log.d("core.layout.Keyboard", "Método hide invocado, mas não há um view com foco");
			
			return;
		}
		
		// getWindowToken asks the activity for its focused view again on each call.
		if (getWindowToken() == null)
			return;
		
		InputMethodManager imm = (InputMethodManager) AppConfig.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
