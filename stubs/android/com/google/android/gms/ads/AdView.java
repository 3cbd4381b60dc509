package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Play services ads banner view, which cannot be had here. It is a plain, empty
 * View so it can sit in a layout; no ad is ever requested or shown.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/** Holds no ad, so it takes no room in its container. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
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
