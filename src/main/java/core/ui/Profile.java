package core.ui;

import android.content.Context;
import android.content.Intent;

import app.loader.AppConfig;
import core.ui.ads.AdBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide hub: it holds the current screen (getContent), the ad banner moved between layouts
 * (getAdBanner) and the navigation by route name. A route is run by the screen's build(name, id);
 * the routes left behind are kept, so goBack returns to the previous one. Going to a route that is
 * already in that history drops it and the routes after it, so the history does not grow in
 * circles. A navigation made while a route is being built replaces that route (e.g. "main"
 * becomes "gridView").
 */
public class Profile
{
	private static Profile instance = null;
	
	private BaseScreen content = null;
	private AdBanner adBanner = null;
	private ResultCallback resultCallback = null;
	private Route current = null;
	private List<Route> history = new ArrayList<Route>();
	private boolean building = false;
	
	public interface ResultCallback
	{
		public void onResult(Object source, ActivityResult result);
	}
	
	/**
	 * One onActivityResult call, as the Activity receives it.
	 */
	public static class ActivityResult
	{
		private int requestCode;
		private int resultCode;
		private Intent data;
		
		public ActivityResult(int requestCode, int resultCode, Intent data)
		{
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
		
		public int getRequestCode()
		{
			return requestCode;
		}
		
		public int getResultCode()
		{
			return resultCode;
		}
		
		public Intent getData()
		{
			return data;
		}
	}
	
	/**
	 * A route: its name, its id argument (0 when none) and the callback of the screen when it was
	 * left, kept so a cancelled navigation can give it back.
	 */
	public static class Route
	{
		private String name;
		private int id;
		private BaseScreen.Callback callback = null;
		
		public Route(String name, int id)
		{
			this.name = name;
			this.id = id;
		}
		
		public String getName()
		{
			return name;
		}
		
		public int getId()
		{
			return id;
		}
		
		public Context getContext()
		{
			return AppConfig.context;
		}
	}
	
	public static Profile getInstance()
	{
		if (instance == null)
			instance = new Profile();
		
		return instance;
	}
	
	public BaseScreen getContent()
	{
		return content;
	}
	
	/**
	 * Makes the screen current, with no route shown yet and an empty history.
	 */
	public Profile setContent(BaseScreen content)
	{
		this.content = content;
		this.current = null;
		this.history.clear();
		
		return this;
	}
	
	public BaseScreen getEnvironment()
	{
		return getContent();
	}
	
	public Route getCurrent()
	{
		return current;
	}
	
	public Route getCurrentScreen()
	{
		return getCurrent();
	}
	
	public void navigate(String name)
	{
		navigateTo(name, 0);
	}
	
	/**
	 * The current screen's callback is fired as it is left, then the route is built.
	 */
	public void navigateTo(String name, int id)
	{
		if (current != null && !building)
		{
			leave(current);
			
			history.add(current);
		}
		
		for (int i = 0; i < history.size(); i++)
		{
			if (history.get(i).getName().equals(name))
			{
				history.subList(i, history.size()).clear();
				
				break;
			}
		}
		
		current = new Route(name, id);
		
		build();
	}
	
	/**
	 * Builds the current route again (a retry, or new settings shown).
	 */
	public void redisplay()
	{
		if (current != null)
			build();
	}
	
	/**
	 * Returns to the previous route; with none left, the app is closed.
	 */
	public void goBack()
	{
		if (history.isEmpty())
		{
			exit();
			
			return;
		}
		
		leave(current);
		
		current = history.remove(history.size() - 1);
		
		build();
	}
	
	/**
	 * Gives up a navigation whose screen has not been shown yet (its data failed to load): the
	 * previous route becomes current again, with its layout and callback still in place.
	 */
	public void cancelNavigation()
	{
		if (history.isEmpty())
			return;
		
		current = history.remove(history.size() - 1);
		
		getContent().setCallback(current.callback);
	}
	
	public void exit()
	{
		getContent().finishActivity();
	}
	
	/**
	 * Called on every entry into the app (the Activity, a push message): with no screen yet, the
	 * process state and the app's screen are set up, with no route shown.
	 */
	public void resume()
	{
		if (getContent() != null)
			return;
		
		Activity.configure(AppConfig.context);
		
		setContent(Activity.createScreen());
	}
	
	public AdBanner getAdBanner()
	{
		return adBanner;
	}
	
	public void ensureAdBanner()
	{
		if (adBanner == null)
			adBanner = new AdBanner();
	}
	
	public Profile setResultCallback(ResultCallback callback)
	{
		this.resultCallback = callback;
		
		return this;
	}
	
	/**
	 * Hands an activity result to the callback last set.
	 */
	public void dispatchResult(ActivityResult result)
	{
		if (resultCallback != null)
			resultCallback.onResult(this, result);
	}
	
	private void leave(Route route)
	{
		BaseScreen.Callback callback = getContent().getCallback();
		
		route.callback = callback;
		
		getContent().setCallback(null);
		
		if (callback != null)
			callback.onResult(route);
	}
	
	private void build()
	{
		boolean nested = building;
		
		building = true;
		
		try
		{
			getContent().build(current.getName(), current.getId());
		}
		finally
		{
			building = nested;
		}
	}
}
