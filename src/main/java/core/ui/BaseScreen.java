package core.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;

import app.loader.AppConfig;
import app.loader.AppException;
import app.loader.AsyncLoader;
import app.preferences.PreferencesManager;
import core.ui.ads.AdBanner;
import core.ui.dialog.ConfirmDialog;
import core.ui.dialog.DialogBuilder;
import core.ui.dialog.NeutralDialog;
import core.ui.dialog.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for screens. Each subclass is paired with a BaseFragment found by class name (see
 * createFragment), and most helpers are created lazily on first use.
 */
public abstract class BaseScreen
{
	private Activity activity;
	private BaseFragment fragment;
	private ProgressDialogHelper progressDialog = null;
	private ViewState viewState = null;
	private SearchMenu searchMenu = null;
	private ActionBarHelper actionBar = null;
	private AttachListener listener = null;
	private AttachListener backListener = null;
	private Callback callback = null;
	private List<AsyncLoader> loaders = null;

	public abstract void buildMain();
	
	/**
	 * Failures in the first block are swallowed, so loaders can stay null. A failed fragment lookup
	 * is only printed, which leaves getFragment() returning null.
	 */
	protected BaseScreen()
	{
		try
		{
			setActivity((Activity) AppConfig.context);
			
			new ViewFinder();
			
			setLoaders(new ArrayList());
		}
		catch (Exception e) {}
		
		try
		{
			createFragment();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public interface AttachListener
	{
		public void onAttach(Object target);
	}
	
	public interface Callback
	{
		public void onResult(Object data);
	}
	
	protected void onResume() {}
	protected void onPause() {}
	
	public BaseScreen openTelegram()
	{
		openTelegramChannel(AppConfig.versionName);
		
		return this;
	}
	
	/**
	 * The version is appended directly to the channel URL. If no activity handles it, the bare URL
	 * is tried once, and a second ActivityNotFoundException propagates to the caller.
	 */
	public BaseScreen openTelegramChannel(String version)
	{
		try
		{
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/examplechannel" + version)));
		}
		catch (ActivityNotFoundException e)
		{
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/examplechannel" + "")));
		}
		
		return this;
	}
	
	/**
	 * Spaces become "+" so the name fits in the query string, e.g. "Some Dev" becomes
	 * "id=Some+Dev". The market: scheme is tried first, then the web store URL when nothing
	 * handles it.
	 */
	public BaseScreen openDeveloperPage(String devName)
	{
		String appDeveloperName = devName.replaceAll(" ", "+");
		
		try
		{
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + appDeveloperName)));
		}
		catch (android.content.ActivityNotFoundException e)
		{
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + appDeveloperName)));
		}
		
		return this;
	}
	
	protected void setLoaders(List<AsyncLoader> loaders)
	{
		this.loaders = loaders;
	}
	
	public BaseScreen setListener(AttachListener listener)
	{
		this.listener = listener;
		
		return this;
	}
	
	public BaseScreen setCallback(Callback callback)
	{
		this.callback = callback;
		
		return this;
	}
	
	protected void setBackListener(AttachListener listener)
	{
		this.backListener = listener;
	}
	
	public BaseScreen finishActivity()
	{
		try
		{
			((Activity) AppConfig.context).finish();
		}
		catch (Exception e) {}
		
		return this;
	}
	
	/**
	 * The current page is detached before the content view is replaced and started after it, so it
	 * binds to the new layout. getAdBanner() throws AppException if no ad banner can be obtained.
	 */
	public BaseScreen setLayout(int layoutId)
	{
		if (getAdBanner() != null)
			getAdBanner().detach();
		
		getActivity().setContentView(layoutId);
		
		if (getAdBanner() != null)
			getAdBanner().start();
		
		return this;
	}
	
	public void buildAbout()
	{
		getFragment().getAboutScreen().show();
	}
	
	/**
	 * Runs the route Profile navigates to: "main" and "about" here; a subclass adds its own routes
	 * and hands the rest to this one. The id is the route's argument (0 when none).
	 */
	public void build(String route, int id)
	{
		if (route.equals("main"))
			buildMain();
		else if (route.equals("about"))
			buildAbout();
		else
			throw new AppException("Rota desconhecida: " + route);
	}
	
	/**
	 * Brings the app's activity back to the front, as a tap on its launcher icon does.
	 */
	public BaseScreen bringToFront()
	{
		AppConfig.context.startActivity(new Intent(AppConfig.context, Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		
		return this;
	}
	
	/**
	 * Opens the store page of this package, with the web store URL when nothing handles market:.
	 */
	public BaseScreen rateApp()
	{
		String packageName = AppConfig.context.getPackageName();
		
		try
		{
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		}
		catch (ActivityNotFoundException e)
		{
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
		
		return this;
	}
	
	private void setFragment(BaseFragment fragment)
	{
		this.fragment = fragment;
	}
	
	private void setProgressDialog(ProgressDialogHelper progressDialog)
	{
		this.progressDialog = progressDialog;
	}
	
	private void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
		Instancia o fragment de mesmo pacote cujo nome troca os 7 últimos caracteres do nome desta classe por "Fragment"
	*/
	private void createFragment()
	{
		String fragmentPackage;
		
		String fragmentClassName;
		
		String className = getClass().getName();
		
		Integer pos = className.lastIndexOf(".");
		
		if (pos == -1)
			throw new AppException();
		
		// The pre-increment keeps the trailing dot in the package prefix and starts the simple
		// name after it.
		fragmentPackage = className.substring(0, ++pos);
		
		fragmentClassName = className.substring(pos);
		
		// The last 7 characters are dropped, e.g. "app.HomeContent" gives "app.HomeFragment". A
		// simple name shorter than 7 characters throws StringIndexOutOfBoundsException, and the
		// target class needs a public no-arg constructor for newInstance().
		fragmentClassName = fragmentClassName.substring(0, (fragmentClassName.length() - 7)) + "Fragment";
		
		try
		{
			setFragment((BaseFragment) Class.forName(fragmentPackage + fragmentClassName).newInstance());
		}
		catch (Exception e)
		{
			throw new AppException(e.getMessage());
		}
	}
	
	protected Activity getActivity()
	{
		if (activity == null)
			setActivity((Activity) AppConfig.context);
		
		return activity;
	}
	
	/**
	 * If there is no ad banner yet, ensureAdBanner() is called once and the lookup retried. If it is
	 * still null, AppException is thrown, so the result is never null.
	 */
	protected AdBanner getAdBanner()
	{
		AdBanner banner = getApp().getAdBanner();
		
		if (banner != null)
			return banner;
		
		getApp().ensureAdBanner();
		
		AdBanner createdBanner = getApp().getAdBanner();
		
		if (createdBanner == null)
			throw new AppException();
		
		return createdBanner;
	}
	
	protected List<AsyncLoader> getLoaders()
	{
		return loaders;
	}
	
	public ConfirmDialog createConfirmDialog()
	{
		return new ConfirmDialog();
	}
	
	public ViewState getViewState()
	{
		if (viewState == null)
			viewState = new ViewState();
		
		return viewState;
	}
	
	public DialogBuilder createDialog()
	{
		return new DialogBuilder();
	}
	
	public BaseFragment getFragment()
	{
		return fragment;
	}
	
	public NeutralDialog createNeutralDialog()
	{
		return new NeutralDialog();
	}
	
	public KeyboardHelper createKeyboard()
	{
		return new KeyboardHelper();
	}
	
	public SearchMenu getSearchMenu()
	{
		if (searchMenu == null)
			searchMenu = new SearchMenu();
		
		return searchMenu;
	}
	
	public Notification getNotification()
	{
		return Notification.getInstance();
	}
	
	protected AttachListener getListener()
	{
		return listener;
	}
	
	protected Callback getCallback()
	{
		return callback;
	}
	
	protected AttachListener getBackListener()
	{
		return backListener;
	}
	
	public PreferencesManager getPreferences()
	{
		return PreferencesManager.getInstance();
	}
	
	public Profile getApp()
	{
		return Profile.getInstance();
	}
	
	public ActionBarHelper getActionBar()
	{
		if (actionBar == null)
			actionBar = new ActionBarHelper();
		
		return actionBar;
	}
	
	public ProgressDialogHelper getProgressDialog()
	{
		if (progressDialog == null)
			setProgressDialog(new ProgressDialogHelper());
		
		return progressDialog;
	}
	
	public Resources getResources()
	{
		return AppConfig.context.getResources();
	}
	
	public Toaster createToaster()
	{
		return new Toaster();
	}
	
	/**
	 * Falls back to "1.0" when the package info lookup throws.
	 */
	protected String getVersionName()
	{
		String version = "1.0";
		
		try
		{
			PackageInfo i = AppConfig.context.getPackageManager().getPackageInfo(AppConfig.context.getPackageName(), 0);
			version = i.versionName;
		}
		catch (Exception e)
		{
			return version;
		}
		
		return version;
	}
	
	/**
	 * Returns false when no listener is set; otherwise the listener receives this screen as its
	 * target.
	 */
	protected boolean dispatchToListener()
	{
		if (getListener() == null)
			return false;
		
		getListener().onAttach(this);
		
		return true;
	}
}
