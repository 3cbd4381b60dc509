package com.google.android.gms.ads;

/**
 * Stand-in for the Play services ad size, which cannot be had here. Only the size the app uses,
 * SMART_BANNER, exists.
 */
public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
