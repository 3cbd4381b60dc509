package core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.loader.AppConfig;
import core.ui.BaseScreen;
import core.ui.Profile;
import core.ui.adapter.ItemRow;

/**
 * Target of a tapped notification: core.ui.Notification sends it the notification's bundle as
 * string extras. It brings the app forward and hands the bundle, as an ItemRow, to the current
 * screen.
 */
public class Receiver extends BroadcastReceiver
{
	/**
	 * Implemented by the screen that opens what a tapped notification points at.
	 */
	public interface NotificationTarget
	{
		boolean openFromNotification(ItemRow bundle);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// As in FcmHandler, the first context seen stays in use and the Profile is resumed.
		if (AppConfig.context == null)
			AppConfig.context = context;
		
		Profile.getInstance().resume();
		
		ItemRow bundle = new ItemRow();
		
		Bundle extras = intent.getExtras();
		
		if (extras != null)
		{
			for (String key : extras.keySet())
				bundle.setValue(key, extras.getString(key));
		}
		
		BaseScreen content = Profile.getInstance().getContent();
		
		content.bringToFront();
		
		((NotificationTarget) content).openFromNotification(bundle);
	}
}
