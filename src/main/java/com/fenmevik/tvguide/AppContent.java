package com.fenmevik.tvguide;

import app.loader.AsyncLoader;

import core.service.Receiver;
import core.ui.BaseScreen;
import core.ui.FcmHandler;
import core.ui.Profile;
import core.ui.adapter.ItemRow;

/**
 * The app's screen, paired with AppFragment by its name (BaseScreen.createFragment). Each route
 * that Profile navigates to runs the AppFragment view that shows it.
 */
public class AppContent extends BaseScreen implements FcmHandler.JobCallback, Receiver.NotificationTarget
{
	/**
	 * Messages that reach FcmHandler are handed to this screen.
	 */
	public AppContent()
	{
		FcmHandler.getInstance().setCallback(this);
	}
	
	private AppFragment getAppFragment()
	{
		return (AppFragment) getFragment();
	}
	
	/**
	 * A received message: a reminder push is shown as the reminder notification.
	 */
	@Override
	public void onJobStart(Object target, FcmHandler.JobMessage data)
	{
		getAppFragment().getNotificationHandler().handleRemoteMessage(data.getMessage());
	}
	
	@Override
	public void onRefreshToken(Object target, FcmHandler.TokenHelper data)
	{
	}
	
	/**
	 * A tapped reminder notification opens its airing.
	 */
	@Override
	public boolean openFromNotification(ItemRow bundle)
	{
		return getAppFragment().getNotificationHandler().openFromNotification(bundle);
	}
	
	/**
	 * The first route: the shared menu actions are set, the daily database update is checked, and
	 * the first-run download is shown until it has succeeded, the grid after that.
	 */
	@Override
	public void buildMain()
	{
		getAppFragment().getDatabaseUpdate().setupMenu();
		
		// The daily update downloads on a worker; the screen then shows the new guide.
		final AppFragment.DatabaseUpdate update = getAppFragment().getDatabaseUpdate();
		final boolean due = !update.isDatabaseFresh();
		new AsyncLoader().setCatchExceptions(true).setProgressListener(new AsyncLoader.ProgressListener()
		{
			@Override
			public void onProgress(Object sender, AsyncLoader.ProgressEvent event)
			{
				update.checkForUpdate(true);
			}
		}).setResultListener(new AsyncLoader.ResultListener()
		{
			@Override
			public void onResult(Object sender, AsyncLoader.LoaderResult result)
			{
				if (due && !result.hasException() && update.isDatabaseFresh())
					Profile.getInstance().redisplay();
			}
		}).execute();
		
		if (getPreferences().getPreference("firstRun").getBoolean())
			Profile.getInstance().navigate("firstRunView");
		else
			Profile.getInstance().navigate("gridView");
	}
	
	@Override
	public void build(String route, int id)
	{
		AppFragment fragment = getAppFragment();
		
		if (route.equals("firstRunView"))
			fragment.getFirstRunView().show();
		else if (route.equals("gridView"))
			fragment.getGenderSpinnerView().show();
		else if (route.equals("gridProgramView"))
			fragment.getGridGenderView().show();
		else if (route.equals("channelView"))
			fragment.getChannelView().loadChannel(id).show();
		else if (route.equals("programView"))
			fragment.getProgramView().loadGrid(id).loadDetail();
		else if (route.equals("reminderView"))
			fragment.getReminderView().show();
		else if (route.equals("settings"))
			fragment.getSettingsView().show();
		else if (route.equals("operatorCustomView"))
			fragment.getOperatorCustomView().show();
		else
			super.build(route, id);
	}
}
