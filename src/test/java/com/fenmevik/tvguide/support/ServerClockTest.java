/*
 * Checks how ServerClock.getInstance().getSeconds() builds its offset from two preference fields,
 * and that the clock keeps its value until ServerClock.reset(). The test declares both fields in
 * AppConfig.dataStore, resets the preferences, and installs an empty screen whose preferences it
 * then writes. After that it resets the clock and reads it, first with both settings in place and
 * then after only the custom unit is changed.
 */
package com.fenmevik.tvguide.support;

import static org.junit.Assert.assertEquals;

import app.loader.AppConfig;
import app.preferences.FieldType;
import app.preferences.PreferenceField;
import app.preferences.PreferencesConfig;
import app.preferences.PreferencesManager;
import core.ui.BaseScreen;
import core.ui.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The guide's time offset: the "timeOffset" setting in milliseconds plus half an hour for each
 * custom unit, read again after reset().
 */
@RunWith(RobolectricTestRunner.class)
public class ServerClockTest {

	@Test
	public void offsetAddsHalfAnHourPerCustomUnit() {
		// reset() runs after both fields are declared, so the preferences read below come from
		// this config.
		AppConfig.context = RuntimeEnvironment.getApplication();
		AppConfig.versionName = "1.0";
		AppConfig.dataStore = new PreferencesConfig().addField(
				new PreferenceField("timeOffset", 0L, FieldType.LONG),
				new PreferenceField("timeOffsetUnitCustom", 0, FieldType.INTEGER));
		PreferencesManager.reset();
		// The preferences are reached through the profile's content screen, so an empty screen is
		// enough.
		Profile.getInstance().setContent(new BaseScreen() {
			@Override
			public void buildMain() {
			}
		});

		PreferencesManager preferences = Profile.getInstance().getContent().getPreferences();
		preferences.put("timeOffset", 60000L);
		preferences.put("timeOffsetUnitCustom", -3);
		ServerClock.reset();
		// 60000 ms is 60 s, and -3 units × 1800 s is -5400 s, so the expected offset is -5340.
		assertEquals(60 - 3 * 30 * 60, ServerClock.getInstance().getSeconds());

		preferences.put("timeOffsetUnitCustom", 0);
		// Without a reset the clock still gives -5340: the changed unit is not read yet.
		assertEquals(60 - 3 * 30 * 60, ServerClock.getInstance().getSeconds());
		ServerClock.reset();
		// After reset() the unit is 0, so only the 60 s from timeOffset remain.
		assertEquals(60, ServerClock.getInstance().getSeconds());
	}
}
