package com.google.android.gms.ads;

/**
 * Stand-in for the Play services ad size, which cannot be had here. Only the size the app uses:
 * SMART_BANNER (full width, automatic height, given as -1 and -2).
 */
public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;

	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
