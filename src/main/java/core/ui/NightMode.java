package core.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import app.loader.AppConfig;
import app.preferences.PreferencesManager;
import core.ui.dialog.ListDialog;

import com.fenmevik.tvguide.R;

/**
 * Night mode setting: the mode chosen in the dialog is stored in the preference "nightMode" and
 * applied through AppCompatDelegate.
 */
public class NightMode
{
	public static final String PREFERENCE = "nightMode";
	
	// Modes offered, in dialog order, with their labels at the same positions.
	private static final int[] MODES = { AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES };
	private static final int[] LABELS = { R.string.coreNightModeSystem, R.string.coreNightModeOff, R.string.coreNightModeOn };
	
	/**
	 * Applies the stored mode to the activities created from now on and returns the string id of
	 * its label.
	 */
	public int restoreNightMode()
	{
		int mode = PreferencesManager.getInstance().getPreference(PREFERENCE).getInt();
		
		AppCompatDelegate.setDefaultNightMode(mode);
		
		for (int i = 0; i < MODES.length; i++)
		{
			if (MODES[i] == mode)
				return LABELS[i];
		}
		
		return LABELS[0];
	}
	
	/**
	 * The picked mode is stored, applied to the current activity and the screen redisplayed.
	 */
	public NightMode showNightModeDialog()
	{
		ListDialog dialog = new ListDialog();
		dialog.setTitle(R.string.coreNightMode);
		
		for (int i = 0; i < MODES.length; i++)
		{
			final int mode = MODES[i];
			
			dialog.addItem(LABELS[i], new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						PreferencesManager.getInstance().put(PREFERENCE, mode);
						
						AppCompatDelegate.setDefaultNightMode(mode);
						
						((AppCompatActivity) AppConfig.context).getDelegate().applyDayNight();
						
						Profile.getInstance().redisplay();
					}
				});
		}
		
		dialog.show();
		
		return this;
	}
}
