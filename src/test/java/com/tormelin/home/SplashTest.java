/*
 * Drives the app's start under Robolectric against a StubServer. On a first start the splash hides
 * at once and the shelf guide shows, while the splash advert is fetched and kept. The next start
 * shows that kept image for the advert's time. The tests also cover the once-a-day app advert
 * popup, the push-notice alarm's broadcast, and the paths where the server is down or an advert's
 * time has passed. Each test begins with no kept files, cleared AppAdvertDialog statics, a started
 * server and the gender choice marked done. Starts within one test share the kept files, which is
 * what makes a second start differ from the first.
 */
package com.tormelin.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	/**
	 * Relative to the working directory the tests run from. The failure test copies this image in
	 * as a kept advert.
	 */
	private static final Path SPLASH = new File("stubs/server/data/img/splash.png").toPath();
	private StubServer server;

	/** What a start keeps for the next (the splash images and cached answers) goes: the next start is a first one. */
	private static void forgetEarlierStarts()
	{
		// Deletion goes two levels deep: the entries directly inside each dir, then the files
		// inside those. File.delete removes a directory only when it is empty, so anything nested
		// deeper would keep its directory in place.
		for (String dir : new String[] {"/panda", "/cache"})
		{
			// listFiles gives null for a dir that does not exist yet, as before any start has run,
			// hence the null checks in both loops.
			File[] files = new File(PathUtils.buildPath(dir)).listFiles();
			for (int i = 0; files != null && i < files.length; i++)
			{
				File[] inner = files[i].listFiles();
				for (int j = 0; inner != null && j < inner.length; j++)
				{
					inner[j].delete();
				}
				// Runs after the inner loop so the directory is already empty. For a plain file
				// listFiles is null, the inner loop does nothing and the file goes here.
				files[i].delete();
			}
		}
	}

	@Before
	public void setUp() throws Exception
	{
		forgetEarlierStarts();
		// The app advert's state of an earlier test's process goes with it.
		AppAdvertDialog.preferences = null;
		AppAdvertDialog.popupWindow = null;
		server = StubServer.start();
		// With the first gender choice marked done, a start goes on to the shelf. commit writes
		// synchronously, so the flag is there before any launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
	}

	@After
	public void tearDown()
	{
		server.stop();
		// Cleared again after the server stops, so a kept image or answer from this test is not
		// found by the next one.
		forgetEarlierStarts();
	}

	/** Starts the program as the system does. */
	private static Changdu start()
	{
		return (Changdu) Screens.launch();
	}

	/**
	 * Runs the paused main looper's tasks that fall due within millis and moves the clock that
	 * far. It is used where a test checks that something does not happen, which Wait.until cannot
	 * wait for.
	 */
	private static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void firstStartShowsTheShelfGuideThenTheAdvertFetchedShowsForItsTime()
	{
		Changdu first = start();
		assertEquals(View.GONE, first.findViewById(R.id.loading_out).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.shelf_guide).getVisibility());
		File advert = new File(PathUtils.buildPath("/panda/advert"));
		// length() is 0 while the file is missing, so this waits until the background fetch has
		// written the image.
		Wait.until(() -> advert.length() > 0);

		Changdu second = start();
		View splash = second.findViewById(R.id.loading_out);
		// The image is set asynchronously. Timing starts only once it is there, so the span
		// measured is the advert's display time.
		Wait.until(() -> ((ImageView) second.findViewById(R.id.loading_image)).getDrawable() != null);
		long shown = SystemClock.uptimeMillis();
		assertEquals(View.VISIBLE, splash.getVisibility());
		Wait.until(() -> splash.getVisibility() == View.GONE);
		// The advert's own time, 2 s (the clock moves 100 ms a step).
		long elapsed = SystemClock.uptimeMillis() - shown;
		// The bounds allow for clock steps: the timer may have started up to two 100 ms steps
		// before the image was seen, giving a floor of 1800, and may end up to three steps late,
		// giving 2300. The message shows the measured value.
		assertTrue(String.valueOf(elapsed), elapsed >= 1800 && elapsed <= 2300);
		assertEquals(View.GONE, second.findViewById(R.id.shelf_guide).getVisibility());
		// The second start's splash came from the answer kept: 1012 was asked once, by the first start.
		assertEquals(1, server.requests(1012));
	}

	@Test
	public void appAdvertPopsUpOnceADayAfterTheSplashAndCloses()
	{
		start();
		// KEY_IMG in the advert's preferences means the first start has fetched and kept the app
		// advert that the second start pops up.
		Wait.until(() -> AppAdvertDialog.preferences != null && AppAdvertDialog.preferences.contains(AppAdvertDialog.KEY_IMG));
		start();
		Wait.until(() -> AppAdvertDialog.popupWindow != null && AppAdvertDialog.popupWindow.isShowing());
		// Kept so that, after the third start, the test can tell whether a new window replaced it.
		AppAdvertDialog.AdvertPopupWindow shown = AppAdvertDialog.popupWindow;
		assertNotNull(((ImageView) shown.getContentView().findViewById(R.id.advert)).getDrawable());
		shown.getContentView().findViewById(R.id.advert_close).performClick();
		assertFalse(shown.isShowing());

		Changdu third = start();
		Wait.until(() -> third.findViewById(R.id.loading_out).getVisibility() == View.GONE);
		// Four seconds after the splash hides is long enough for a popup to have appeared had one
		// been due. The same closed instance afterwards means none was made.
		idle(4000);
		assertSame(shown, AppAdvertDialog.popupWindow);
		assertFalse(shown.isShowing());
	}

	@Test
	public void pushNoticeBroadcastPostsTheServersNotice()
	{
		Changdu home = start();
		// The start registers alarms. The one whose PendingIntent targets PushNotificationReceiver
		// has its saved intent sent at once instead of waiting for the alarm's time.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(PushNotificationReceiver.class.getName()))
			{
				home.sendBroadcast(intent);
			}
		}
		NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver's work asks the server for the notice, so the notification appears later
		// and is looked up by the task's fixed id.
		Wait.until(() -> shadowOf(notes).getNotification(PushNoticeTask.NOTIFICATION_ID) != null);
		assertEquals("《平凡的世界》已上架，快来阅读吧", shadowOf(notes).getNotification(PushNoticeTask.NOTIFICATION_ID).tickerText);
		assertEquals(1, server.requests(PushNoticeTask.ACTION_PUSH_NOTICE));
	}

	@Test
	public void aFailedSplashGoesAtOnceAndAnAdvertOutOfItsTimeNeverShows() throws Exception
	{
		// The server does not answer: the advert kept does not show.
		File advert = new File(PathUtils.buildPath("/panda/advert"));
		// Creates /panda if no earlier start made it. forgetEarlierStarts empties the directory
		// but never removes it.
		advert.getParentFile().mkdirs();
		// Files.copy without options fails if the target exists; setUp's cleanup leaves it absent.
		Files.copy(SPLASH, advert.toPath());
		// With the server stopped before launch, the splash fetch fails. The kept image is then
		// not shown, and the start takes the first-start path with the guide.
		server.stop();
		Changdu home = start();
		Wait.until(() -> home.findViewById(R.id.loading_out).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.shelf_guide).getVisibility());

		// A splash advert out of its time fails, though its image is there.
		Files.copy(SPLASH, advert.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// NdDataHelper.parse builds the Response_1012 that a network answer would give, so
		// handlePandaInfo is driven directly without the server. The advert's begin and end both
		// lie in the past, and its duration is 3.
		ProtocolData.Response_1012 old = NdDataHelper.parse(new JSONObject("{\"resultState\":10000,\"pandaAdvInfoList\":"
				+ "[{\"beginTime\":\"2020-01-01 00:00:00\",\"endTime\":\"2021-01-01 00:00:00\",\"duration\":3}]}"), ProtocolData.Response_1012.class);
		// Starts true so the assertion fails both when the callback reports success and when it
		// never runs.
		boolean[] result = {true};
		// The directory is passed as advert's parent with a trailing "/", and the image as its
		// full path, so the listener finds the copied file.
		new PandaRootPullListener(new PandaAdvertHelper(), false, home, (succ, path, duration, root, info) -> result[0] = succ,
				advert.getParent() + "/", advert.getPath(), "panda_test").handlePandaInfo(1012, old, null);
		assertFalse(result[0]);

		// The app advert out of its time does not pop up.
		SharedPreferences prefs = home.getSharedPreferences("app_advert", Context.MODE_PRIVATE);
		// Keeps an app advert as a fetch would: image, type, popup on, but with begin and end in
		// the past. showAdvert has to read these and decline.
		prefs.edit().putString(AppAdvertDialog.KEY_IMG, "x").putInt(AppAdvertDialog.KEY_TYPE, 1).putBoolean(AppAdvertDialog.KEY_POP, true)
				.putString(AppAdvertDialog.KEY_BEGIN, "2020-01-01 00:00:00").putString(AppAdvertDialog.KEY_END, "2021-01-01 00:00:00").commit();
		// Pointed at the preferences just written, so showAdvert reads them and not a set left
		// over from the launch.
		AppAdvertDialog.preferences = prefs;
		AppAdvertDialog.setEnabled(true);
		AppAdvertDialog.showAdvert(home);
		idle(4000);
		// setUp cleared popupWindow, so null after four seconds means showAdvert created no
		// window.
		assertNull(AppAdvertDialog.popupWindow);
	}
}
