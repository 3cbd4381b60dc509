/*
 * Hosts the whole app in one activity: onCreate sets AppConfig.context, runs configure, restores
 * the night mode, then gives Profile a new AppContent and navigates to "main". configure and
 * createScreen are package-level statics because Profile.resume calls them to rebuild the same
 * state when a notification tap reaches the process with no screen. Menu, back, result and
 * lifecycle calls are forwarded to Profile's current screen, its SearchMenu and the ad banner.
 */
package core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Menu;
import android.view.MenuItem;

import app.loader.AppConfig;
import app.preferences.FieldType;
import app.preferences.PreferenceField;
import app.preferences.PreferencesConfig;

import com.fenmevik.tvguide.AppContent;
import com.fenmevik.tvguide.R;
import com.fenmevik.tvguide.mvc.GuideDatabase;

/**
 * The app's one Activity. On create it sets the process state (AppConfig), makes the app's screen
 * current and shows its "main" route. The options menu, back, activity results and pause/resume
 * are handed to the current screen, its SearchMenu, Profile and the ad banner.
 */
public class Activity extends AppCompatActivity
{
	/**
	 * Sets the context's package as the version name (the preferences and database file name, and
	 * the FileProvider authority), the declared preferences and the guide database.
	 */
	static void configure(Context context)
	{
		// Set first because GuideDatabase.newConfig, called at the end of this method, names the
		// database file after it.
		AppConfig.versionName = context.getPackageName();
		
		// These are the defaults: firstRun starts true, so AppContent.buildMain shows firstRunView
		// until it is stored false; the night mode starts as MODE_NIGHT_FOLLOW_SYSTEM, which
		// NightMode.restoreNightMode reads.
		AppConfig.dataStore = new PreferencesConfig().addField(
				new PreferenceField("firstRun", true, FieldType.BOOLEAN),
				new PreferenceField("databasePartialDay", 0, FieldType.INTEGER),
				new PreferenceField("databaseMonth", 0, FieldType.INTEGER),
				new PreferenceField("lastTimeDatabaseDownload", 0, FieldType.INTEGER),
				new PreferenceField("settingsOperator", 0, FieldType.INTEGER),
				new PreferenceField("settingsListMode", 0, FieldType.INTEGER),
				new PreferenceField("settingsTotalNextProgram", 2, FieldType.INTEGER),
				new PreferenceField("settingsReminderFutureMinutes", 10, FieldType.INTEGER),
				new PreferenceField("settingsReminderPast", true, FieldType.BOOLEAN),
				new PreferenceField("settingsReminderToneUri", Notification.DEFAULT_TONE_URI.toString(), FieldType.STRING),
				new PreferenceField("settingsReminderVibrateCode", 0, FieldType.INTEGER),
				new PreferenceField("settingsReminderLightCode", 0, FieldType.INTEGER),
				new PreferenceField("channelGenderIndex", 0, FieldType.INTEGER),
				new PreferenceField("gridOrderIndex", 0, FieldType.INTEGER),
				new PreferenceField("gridChannelHourLimit", 6, FieldType.INTEGER),
				new PreferenceField("operatorInfoDisable", false, FieldType.BOOLEAN),
				new PreferenceField("operatorInfoLastDay", 0, FieldType.INTEGER),
				new PreferenceField("timeZoneInfoLastDay", 0, FieldType.INTEGER),
				new PreferenceField("timeOffset", 0L, FieldType.LONG),
				new PreferenceField("timeOffsetUnitCustom", 0, FieldType.INTEGER),
				new PreferenceField("totalReminder", 0, FieldType.INTEGER),
				new PreferenceField(NightMode.PREFERENCE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, FieldType.INTEGER));
		
		AppConfig.cacheStore = GuideDatabase.newConfig();
	}
	
	static BaseScreen createScreen()
	{
		// Each call returns a new screen; Profile.setContent then starts it with no route and an
		// empty history.
		return new AppContent();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppConfig.context = this;
		
		configure(this);
		
		// The stored night mode is set before AppCompat applies it in onCreate.
		new NightMode().restoreNightMode();
		
		super.onCreate(savedInstanceState);
		
		// This replaces any screen that Profile.resume built for a notification and clears its
		// history.
		Profile.getInstance().setContent(createScreen());
		
		// "main" runs AppContent.buildMain, which navigates again while still building. That
		// nested navigation replaces "main", so "main" is never added to the history.
		Profile.getInstance().navigate("main");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// This runs each time the menu is prepared, so the current screen's SearchMenu can adjust
		// the items inflated from R.menu.main.
		Profile.getInstance().getContent().getSearchMenu().onPrepareMenu(menu);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		SearchMenu menu = Profile.getInstance().getContent().getSearchMenu();
		
		// The first action whose item id matches and that has a listener handles the tap, and
		// returning true stops the default handling; later actions with the same id are not
		// reached.
		for (SearchMenu.MenuItemAction action : menu.getActions())
		{
			if (action.getItemId() == item.getItemId() && action.getListener() != null)
			{
				action.getListener().onMenuItem(menu, item);
				
				return true;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed()
	{
		// dispatchToListener returns true when the screen used the back press; otherwise the
		// default handling applies.
		if (!Profile.getInstance().getContent().dispatchToListener())
			super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the callback last passed to setResultCallback receives the result; with none set,
		// it is dropped.
		Profile.getInstance().dispatchResult(new Profile.ActivityResult(requestCode, resultCode, data));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Reset after super.onResume so later AppConfig.context users, such as NightMode's cast to
		// AppCompatActivity, get this activity.
		AppConfig.context = this;
		
		Profile.getInstance().getContent().onResume();
		
		// The banner is null until ensureAdBanner has run.
		if (Profile.getInstance().getAdBanner() != null)
			Profile.getInstance().getAdBanner().resume();
	}
	
	@Override
	protected void onPause()
	{
		// The screen and banner pause before super.onPause, the reverse of the order in onResume.
		Profile.getInstance().getContent().onPause();
		
		if (Profile.getInstance().getAdBanner() != null)
			Profile.getInstance().getAdBanner().pause();
		
		super.onPause();
	}
}
