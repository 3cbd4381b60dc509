/*
 * Drives ServerConnector's guide sync, device registration, reminder removal and program download
 * against one GuideServerProcess. The server is shared by every test in the class. Before each
 * test, setUp rebuilds the config, the preferences, the clock and an empty content screen, then
 * runs a ChannelSync, so every test starts with a downloaded guide in the cache database. The
 * tests read results back through ChannelBD and GridBD, or through the server's own records.
 */
package com.fenmevik.tvguide.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;

import app.loader.AppConfig;
import app.loader.AppException;
import app.preferences.FieldType;
import app.preferences.PreferenceField;
import app.preferences.PreferencesConfig;
import app.preferences.PreferencesManager;
import com.fenmevik.tvguide.mvc.ChannelBD;
import com.fenmevik.tvguide.mvc.ChannelVO;
import com.fenmevik.tvguide.mvc.GridBD;
import com.fenmevik.tvguide.mvc.GridVO;
import com.fenmevik.tvguide.mvc.GuideDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import core.ui.BaseScreen;
import core.ui.Profile;
import data.delegate.Record;
import guideserver.GuideServerProcess;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * ServerConnector against the guide-server stand-in, on the ports the app's settings name
 * (res/values/server.xml: HTTP 8080, transfer 4444).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectorTest {

	/**
	 * Static because it is started once in startServer and closed once in stopServer, around all
	 * tests of the class.
	 */
	private static GuideServerProcess server;
	/** When setUp's guide download began, in seconds: the download time saved is at or after it. */
	private int updateStart;

	@BeforeClass
	public static void startServer() throws Exception {
		// The ports are fixed because the app connects to the ports named in its own settings.
		server = GuideServerProcess.start(8080, 4444);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Before
	public void setUp() {
		AppConfig.context = RuntimeEnvironment.getApplication();
		// INTERNET, declared in the manifest, is granted at install on a device.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		AppConfig.versionName = "1.0";
		// The cache store is the guide database that ChannelSync installs into and that ChannelBD
		// and GridBD query.
		AppConfig.cacheStore = GuideDatabase.newConfig();
		// lastTimeDatabaseDownload starts at 0, so the update in setUp downloads the guide; the
		// first test later sets it back to 0 to force a second download.
		AppConfig.dataStore = new PreferencesConfig().addField(
				new PreferenceField("lastTimeDatabaseDownload", 0, FieldType.INTEGER),
				new PreferenceField("settingsOperator", 0, FieldType.INTEGER),
				new PreferenceField("settingsReminderFutureMinutes", 10, FieldType.INTEGER),
				new PreferenceField("settingsReminderPast", true, FieldType.BOOLEAN),
				new PreferenceField("timeOffset", 0L, FieldType.LONG),
				new PreferenceField("timeOffsetUnitCustom", 0, FieldType.INTEGER));
		// Preferences and clock are reset after the config is set, so they are rebuilt from this
		// test's fields rather than an earlier test's.
		PreferencesManager.reset();
		ServerClock.reset();
		Profile.getInstance().setContent(new BaseScreen() {
			@Override
			public void buildMain() {
			}
		});

		// Taken just before the update, so the download time it saves must be at or after this
		// second.
		updateStart = (int) (System.currentTimeMillis() / 1000);
		new ServerConnector.ChannelSync().update();
	}

	private static PreferencesManager preferences() {
		return Profile.getInstance().getContent().getPreferences();
	}

	/** The next airing of the program that starts after the given time. */
	private static GridVO nextAiring(int programId, int after) {
		// Only programId is set, so the query matches every airing of that program; the loop
		// returns the first one found that begins after the given time.
		GridVO record = new GridVO();
		record.putValue("programId", programId);
		for (Record grid : new GridBD(record).getRecords()) {
			if (grid.getField("timeBegin").asInt() > after) {
				return (GridVO) grid;
			}
		}
		throw new AssertionError("no airing of " + programId);
	}

	@Test
	public void updateInstallsTheGuideOncePerDayAndKeepsRemindersAndFavourites() {
		int now = (int) (System.currentTimeMillis() / 1000);
		// The server's guide has five channels, so a count of 5 shows setUp's download was
		// installed.
		assertEquals(5, new ChannelBD(new ChannelVO()).count());
		assertTrue(preferences().getPreference("lastTimeDatabaseDownload").getInt() >= updateStart);

		GridVO reminder = new GridVO();
		// The airing's id goes into the update record as text, read from its field.
		reminder.putValue("id", nextAiring(3002, now).getField("id").toString());
		reminder.putValue("reminder", 1);
		new GridBD(reminder).update();
		ChannelVO favourite = new ChannelVO();
		// Channel 2 gets a new number, "77", besides the favourite flag; the number shows whether
		// a later sync replaced the channel table.
		favourite.putValue("id", 2);
		favourite.putValue("isFavorite", 1);
		favourite.putValue("number", "77");
		new ChannelBD(favourite).update();

		// Within a day of the last download nothing is fetched: the number set above stays.
		new ServerConnector.ChannelSync().update();
		ChannelVO channel = new ChannelVO();
		channel.putValue("number", "77");
		// One channel still numbered "77" means this sync fetched nothing.
		assertEquals(1, new ChannelBD(channel).count());

		// A day later the guide is installed again and the user's reminder and favourite are put back.
		preferences().put("lastTimeDatabaseDownload", 0);
		new ServerConnector.ChannelSync().update();
		// No channel is numbered "77" any more, so the guide was downloaded and installed again.
		assertEquals(0, new ChannelBD(channel).count());
		GridVO reminders = new GridVO();
		reminders.putValue("reminder", 1);
		Record[] set = new GridBD(reminders).getRecords();
		assertEquals(1, set.length);
		// The restored reminder sits on the same grid id the user chose, not just on some airing.
		assertEquals(reminder.getField("id").toString(), set[0].getField("id").toString());
		ChannelVO favourites = new ChannelVO();
		favourites.putValue("isFavorite", 1);
		Record[] favs = new ChannelBD(favourites).getRecords();
		assertEquals(1, favs.length);
		// Exactly one favourite, and its acronym NEWS is channel 2's in the server's guide, so the
		// flag went back to the same channel.
		assertEquals("NEWS", favs[0].getField("acronym").toString());
	}

	@Test
	public void deviceIsRegisteredOnTheServer() throws Exception {
		new ServerConnector.ReminderPusher().registerDevice();
		String deviceId = FirebaseInstanceId.getInstance().getId();
		// The server's device list is checked as JSON text for this device's instance id.
		assertTrue(server.getDevices().toString().contains("\"deviceId\":\"" + deviceId + "\""));
	}

	@Test
	public void failureReplyBecomesAppException() {
		// An airing over an hour ahead that has no reminder pushed, so the server replies with a
		// failure to its removal.
		GridVO grid = nextAiring(3001, (int) (System.currentTimeMillis() / 1000) + 3600);
		try {
			new ServerConnector.ReminderPusher().removeReminder(grid);
			fail();
		} catch (AppException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("No queued push with tag "));
		}
	}

	@Test
	public void programWithoutZipIsAskedForThenEnrichedFromTheMovieSiteAndUploaded() throws Exception {
		// Program 1002 has no zip on the server, so download() has to ask for it before
		// buildProgramRecord can read the title.
		ServerConnector.ProgramDownloader downloader = new ServerConnector.ProgramDownloader(1002).download();
		assertEquals("A Longa Viagem", downloader.buildProgramRecord().getValue("titleNational"));

		URL zip = new URL(server.getProgramBaseUrl() + "program/1/1002.zip");
		// The enriched zip is uploaded from background work. The loop polls its URL and idles the
		// main looper so that posted steps run, for at most 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (((HttpURLConnection) zip.openConnection()).getResponseCode() != 200) {
			assertTrue("the enriched zip never reached the server", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(200);
		}

		String xml = null;
		boolean image = false;
		// Each entry is scanned: the text of data.xml is kept, and any image.jpg is noted.
		try (InputStream in = zip.openStream(); ZipInputStream entries = new ZipInputStream(in)) {
			for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
				if (entry.getName().equals("data.xml")) {
					xml = new String(entries.readAllBytes(), "UTF-8");
				}
				image |= entry.getName().equals("image.jpg");
			}
		}
		// The rating, the length, a cast name and the image are checked: all of these come from
		// the enrichment, not from the guide.
		assertTrue(xml, xml.contains("<rating used=\"true\"><![CDATA[7.4]]></rating>"));
		assertTrue(xml, xml.contains("<length>128</length>"));
		assertTrue(xml, xml.contains("Bruno Costa"));
		assertTrue(image);
	}
}
