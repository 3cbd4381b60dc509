/*
 * Manages a Google Mobile Ads banner: creates one AdView, places it in a container view, loads a
 * request, and passes pause, resume and destroy on to that view. start runs load, which finds the
 * container from an id and, on the first load with no id or container given, uses a default id.
 * The first load that finds its container creates the view, builds the request and loads it; later
 * starts only move the existing view into the current container. Failures inside start are
 * printed, not thrown.
 */
package core.ui.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.errors.ErrorMessages;
import app.loader.AppConfig;
import shared.resources.strings.Strings;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class AdBanner {

	private boolean enabled;

	private boolean loaded;

	private String adUnitId;

	private AdSize adSize;

	/**
	 * container receives the ad; adParent records where the view was last added, so detach can
	 * remove it from there.
	 */
	private ViewGroup container, adParent;

	private int defaultContainerId = Strings.coreViewGroupAd;

	private AdView adView;

	/**
	 * True until the first load passes the enabled check; the default container id can only be
	 * applied during that first pass.
	 */
	private boolean loadPending;

	private AdRequest adRequest;

	private boolean testMode;

	private String[] testDeviceIds;

	private boolean debugLogging;

	/**
	 * When positive, each load looks the container up again with findViewById, which overrides any
	 * container set directly.
	 */
	private int containerId;

	public AdBanner() {
		this.setEnabled(true);
		this.setTestMode(false);
		this.setLoaded(false);
		this.setTestDeviceArray(new String[] {});
		// SMART_BANNER sizes the ad to the screen width. The size is read only when the AdView is
		// created on the first load, so setAdSize after that has no effect.
		this.setAdSize(AdSize.SMART_BANNER);
		this.setLoadPending(true);
	}

	private void setAdView(AdView adView) {
		this.adView = adView;
	}

	private void setLoadPending(boolean loadPending) {
		this.loadPending = loadPending;
	}

	private void setAdParent(ViewGroup adParent) {
		this.adParent = adParent;
	}

	private void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	private void setTestDeviceArray(String[] testDeviceIds) {
		this.testDeviceIds = testDeviceIds;
	}

	private void setContainerId(int value) {
		this.containerId = value;
	}

	private AdBanner load() {

		if (!this.isEnabled())
			return this;

		if (this.isLoadPending()) {
			// The default id is used only when neither an id nor a container was supplied, and
			// only on the first load.
			if (this.getContainerId() == 0 && this.getContainer() == null) {
				this.setContainerId(this.defaultContainerId);
			}

			this.setLoadPending(false);
		}

		if (this.getContainerId() > 0) {
			Activity activity = (Activity) AppConfig.context;
			View view = activity.findViewById(containerId);
			// A missing view leaves the banner unloaded, so a later start tries again.
			if (view == null) {
				this.log("View não encontrada, carregamento ignorado");
				return this;
			}
			this.setContainer((ViewGroup) view);
		}

		// On this reuse path the existing AdView is attached again and no new request is made.
		if (this.isLoaded()) {
			this.attach();
			return this;
		} else {
			this.createAdView();
			// The view is added before the request is built and loaded, and setLoaded(true) makes
			// later loads take the reuse path.
			this.getContainer().addView(this.getAdView());
			this.buildRequest();
			this.setAdParent(this.getContainer());
			this.setLoaded(true);
		}

		this.getAdView().loadAd(this.getAdRequest());

		return this;

	}

	private void buildRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		// Test devices are added only in test mode, and the ids from addTestDevices come after a
		// fixed id.
		if (this.isTestMode()) {
			builder.addTestDevice("YOUR_TEST_DEVICE_ID");
			String[] devices = this.getTestDeviceIds();
			for (String test : devices) {
				builder.addTestDevice(test);
			}
		}

		this.setAdRequest(builder.build());
	}

	private void createAdView() {
		AdView adView = new AdView(AppConfig.context);
		adView.setAdSize(this.getAdSize());
		adView.setAdUnitId(this.getAdUnitId());
		this.setAdView(adView);
	}

	private AdRequest getAdRequest() {
		return this.adRequest;
	}

	private AdSize getAdSize() {
		return this.adSize;
	}

	private String getAdUnitId() {
		return this.adUnitId;
	}

	private AdView getAdView() {
		return this.adView;
	}

	private ViewGroup getAdParent() {
		return this.adParent;
	}

	private String[] getTestDeviceIds() {
		return this.testDeviceIds;
	}

	private ViewGroup getContainer() {
		return this.container;
	}

	private int getContainerId() {
		return this.containerId;
	}

	private boolean isDebugLogging() {
		return this.debugLogging;
	}

	private boolean isEnabled() {
		return this.enabled;
	}

	private boolean isLoadPending() {
		return this.loadPending;
	}

	private boolean isLoaded() {
		return this.loaded;
	}

	private boolean isTestMode() {
		return this.testMode;
	}

	private void log(String msg) {
		if (!isDebugLogging()) {
			return;
		}
		// Messages go to logcat under a fixed tag only while debugLogging is true.
		Log.d("core.ui.ad.AdMob", msg);
	}

	private AdBanner attach() {
		// Detaching first keeps addView from failing, since a View can have only one parent.
		this.detach();
		this.getContainer().addView(this.getAdView());
		this.setAdParent(this.getContainer());
		return this;
	}

	private void setAdRequest(AdRequest adRequest) {
		this.adRequest = adRequest;
	}

	public AdBanner setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
		return this;
	}

	// Define o id da unidade de anúncio a partir de sua forma codificada
	public AdBanner setEncodedAdUnitId(int[] encodedId) {
		return this.setAdUnitId(ErrorMessages.decode(encodedId));
	}

	public AdBanner setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public AdBanner setTestMode(boolean testMode) {
		this.testMode = testMode;
		return this;
	}

	public AdBanner setContainer(ViewGroup container) {
		this.container = container;
		return this;
	}

	public AdBanner addTestDevices(String... devices) {
		// Builds a new array of the old ids followed by the new ones; duplicates are kept.
		ArrayList<String> lista = new ArrayList<String>();
		for (String element : this.getTestDeviceIds()) {
			lista.add(element);
		}
		for (String element : devices) {
			lista.add(element);
		}
		this.setTestDeviceArray(lista.toArray(new String[] {}));
		return this;
	}

	/**
	 * Exceptions are swallowed, so calling this before the first load, when there is no AdView
	 * yet, does nothing. The same holds for pause and resume.
	 */
	public void destroy() {
		try {
			this.getAdView().destroy();
		} catch (Exception e) {
		}
	}

	public AdBanner start() {
		try {
			this.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public void pause() {
		try {
			this.getAdView().pause();
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the view from the recorded parent, then from whatever parent it actually has, so the
	 * view ends up detached even if it was moved elsewhere.
	 */
	public AdBanner detach() {
		try {
			if (this.getAdParent() != null) {
				this.getAdParent().removeView(this.getAdView());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.getAdView() == null || this.getAdView().getParent() == null) {
			return this;
		}
		((ViewGroup) this.getAdView().getParent()).removeView(this.getAdView());
		return this;
	}

	public void resume() {
		try {
			this.getAdView().resume();
		} catch (Exception e) {
		}
	}

	public AdBanner setAdSize(AdSize adSize) {
		this.adSize = adSize;
		return this;
	}

}
