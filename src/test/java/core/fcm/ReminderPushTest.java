package core.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.fenmevik.tvguide.GuideFixture;
import com.google.firebase.messaging.RemoteMessage;
import core.service.Receiver;
import core.ui.Activity;
import core.ui.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A reminder push handed to the messaging service is shown as the reminder notification, and a tap
 * on it opens that airing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderPushTest {

	@Test
	public void reminderPushShowsNotificationAndTapOpensAiring() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		int begin = installGuide(app);
		Robolectric.buildActivity(Activity.class).setup();

		Map<String, String> data = new HashMap<>();
		data.put("isCoreNotification", "true");
		data.put("channelId", "1");
		data.put("programId", "100");
		data.put("timeBegin", String.valueOf(begin));
		RemoteMessage message = new RemoteMessage("server", data, new RemoteMessage.Notification("Zorro", "Starts in 10 minutes"));
		Robolectric.setupService(CoreFirebaseMessagingService.class).onMessageReceived(message);

		// FcmHandler schedules its job from a worker; the job service it starts shows the notification.
		Intent job = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(app).getNextStartedService();
			}
		});
		assertEquals(CoreFirebaseJobService.class.getName(), job.getComponent().getClassName());
		Robolectric.buildService(CoreFirebaseJobService.class, job).create().startCommand(0, 1);

		final ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification notification = waitFor(new Callable<Notification>() {
			public Notification call() {
				return manager.getNotification(1);
			}
		});
		assertEquals("Zorro", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Starts in 10 minutes", notification.extras.getString(Notification.EXTRA_TEXT));

		// The tap: the notification's broadcast reaches the Receiver, which opens the airing (grid id 10).
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Receiver.class.getName(), tap.getComponent().getClassName());
		new Receiver().onReceive(app, tap);
		assertEquals("programView", Profile.getInstance().getCurrentScreen().getName());
		assertEquals(10, Profile.getInstance().getCurrent().getId());
	}

	/** One channel with one airing on now, past the first run; returns the airing's start. */
	private int installGuide(Application app) {
		int now = (int) (System.currentTimeMillis() / 1000);
		SQLiteDatabase db = GuideFixture.create(app);
		db.execSQL("INSERT INTO channel VALUES(1, 'Cine', 'CINE', '3', 3, 0, 0, 1, '{}')");
		db.execSQL("INSERT INTO channelgender VALUES(1, 'Filmes')");
		db.execSQL("INSERT INTO grid VALUES(10, 1, 100, ?, ?, 'Zorro', '', 'Filme', 20, 1, 0)", new Object[] { now - 600, now + 600 });
		GuideFixture.install(app, db, now);
		return now - 600;
	}

	/** Runs the main looper until the value is there (background work posts to it), 10 s at most. */
	private static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			T result = value.call();
			if (result != null)
				return result;
			Thread.sleep(100);
		}
		T result = value.call();
		assertNotNull(result);
		return result;
	}
}
