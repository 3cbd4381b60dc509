package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Play services ads banner view, which cannot be had here. It is a plain,
 * empty View so it can sit in a layout; it keeps its size and unit id, and loadAd shows no ad.
 */
public class AdView extends View {

	private AdSize adSize;

	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	/** With no ad shown it takes no height, whatever layout parameters its container gives it. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return this.adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return this.adUnitId;
	}

	/** Shows no ad: the view stays empty. */
	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
