package core.ui;

import android.widget.Toast;

import app.loader.AppConfig;

/**
 * Short messages over the current screen as toasts: a confirmation from a string resource, or an
 * error text (an exception's message).
 */
public class Toaster
{
	public Toaster showMessage(int resId)
	{
		Toast.makeText(AppConfig.context, resId, Toast.LENGTH_SHORT).show();
		
		return this;
	}
	
	public Toaster showError(String message)
	{
		Toast.makeText(AppConfig.context, message, Toast.LENGTH_LONG).show();
		
		return this;
	}
}
