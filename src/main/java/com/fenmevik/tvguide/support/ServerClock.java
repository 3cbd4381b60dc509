/*
 * Holds the clock offset that grid queries subtract from device time. It is read from profile
 * preferences when the singleton is first created. The offset is timeOffset in milliseconds plus
 * half an hour per timeOffsetUnitCustom unit. reset drops the instance, so the next getInstance
 * reads the preferences again.
 */
package com.fenmevik.tvguide.support;

import core.ui.Profile;

public class ServerClock {

	/*
	 * Instances.
	 */

	private static ServerClock instance;

	/*
	 * Vars.
	 */

	private long offsetMillis;
	private int seconds;

	/*
	 * Construtor.
	 */

	private ServerClock() {
		loadOffset();
	}

	/*
	 * Reset.
	 */

	public static void reset() {
		instance = null;
	}

	/*
	 * Getter/Setter Instances.
	 */

	public static ServerClock getInstance() {

		if (instance == null) {
			instance = new ServerClock();
		}

		return (instance);
	}

	private void loadOffset() {

		long offsetMillis = Profile.getInstance().getContent().getPreferences().getPreference("timeOffset").getLong();
		int offsetUnitCustom = Profile.getInstance().getContent().getPreferences().getPreference("timeOffsetUnitCustom").getInt();

		/*
		 * Cada unidade personalizada equivale a meia hora.
		 */

		if (offsetUnitCustom != 0) {
			// A custom value of -3 adds -5,400,000 ms. The long cast keeps the product from
			// overflowing an int.
			offsetMillis += (long) offsetUnitCustom * 30 * 60 * 1000;
		}

		setOffsetMillis(offsetMillis);
	}

	/*
	 * Setters.
	 */

	private void setOffsetMillis(long offsetMillis) {
		this.offsetMillis = offsetMillis;
		// Long division truncates toward zero before floor, so -1500 ms becomes -1 second.
		setSeconds((int) Math.floor(offsetMillis / 1000L));
	}

	private void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	/*
	 * Getters.
	 */

	public int getSeconds() {
		return (this.seconds);
	}

}
