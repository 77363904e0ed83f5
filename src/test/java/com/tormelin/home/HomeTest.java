/*
 * Tests the main screen and the first-launch path against a StubServer. It covers the gender
 * picker on first launch, a direct start on later launches, the side menu, startup housekeeping of
 * the download folder and the reading reminder, and redirects driven by the "needshop"
 * preferences. It also covers back-key navigation within the activity group. pressBack sends a
 * full key down/up pair and then idles the main looper, so handlers posted by the key run before
 * the caller asserts.
 */
package com.tormelin.home;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.AbstractActivityGroup;
import com.tormelin.Screens;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.zone.BookStoreActivity;

import com.tormelin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private static void pressBack(Activity a)
	{
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void firstLaunchAsksGenderThenOpensMainScreenWithTabs()
	{
		Activity picker = Screens.launch();
		assertTrue(picker instanceof FirstGenderSelect);
		picker.findViewById(R.id.woman).performClick();
		Changdu home = (Changdu) Screens.follow(picker);
		// Picking woman passes gender 2 on to the main screen's intent.
		assertEquals(2, home.getIntent().getIntExtra(FirstGenderSelect.KEY_FIRST_SELECT_GENDER, -1));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab_group).getVisibility());
		assertTrue(home.getCurrentActivity() instanceof BookShelfActivity);
		home.findViewById(R.id.tab_store).performClick();
		assertTrue(home.getCurrentActivity() instanceof BookStoreActivity);
		assertTrue(home.findViewById(R.id.tab_store).isSelected());
	}

	@Test
	public void secondLaunchGoesStraightToMainScreen()
	{
		// With the first-launch flag and gender 1 already stored, launch skips the picker.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).putInt(FirstGenderSelect.KEY_FIRST_SELECT_GENDER, 1).commit();
		Activity home = Screens.launch();
		assertTrue(home instanceof Changdu);
		assertEquals(1, home.getIntent().getIntExtra(FirstGenderSelect.KEY_FIRST_SELECT_GENDER, -1));
		// The default passed here is true, so assertFalse proves the extra was set to false
		// explicitly and is not just missing.
		assertFalse(home.getIntent().getBooleanExtra(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true));
	}

	@Test
	public void sideMenuOpensWithItsItemsAndBackClosesIt()
	{
		Changdu home = (Changdu) Screens.start(new Intent(RuntimeEnvironment.getApplication(), Changdu.class));
		home.findViewById(R.id.tab_menu).performClick();
		assertTrue(home.isMenuOpen());
		assertEquals(View.VISIBLE, home.findViewById(R.id.side_menu).getVisibility());
		GridView grid = (GridView) home.findViewById(R.id.gv_menu_item);
		assertEquals(3, grid.getAdapter().getCount());
		String[] names = {"账户", "书签", "设置"};
		for (int i = 0; i < 3; i++)
		{
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], ((TextView) item.findViewById(R.id.tv_head_name)).getText().toString());
		}
		// Back closes the open menu and is consumed there, so the main screen does not finish.
		pressBack(home);
		assertFalse(home.isMenuOpen());
		assertFalse(home.isFinishing());
		// While sliding is disabled (the shelf's edit mode) the menu does not open.
		home.setSlidingEnable(false);
		home.findViewById(R.id.tab_menu).performClick();
		assertFalse(home.isMenuOpen());
	}

	@Test
	public void startTrimsTheDownloadCacheAndSchedulesTheReminder() throws Exception
	{
		File dir = new File(PathUtils.buildPath("/download"));
		dir.mkdirs();
		// Files get modification times from 20,000,000 ms for f0 down to 1,000,000 ms for f19, so
		// f0 is the newest and f19 the oldest.
		for (int i = 0; i < 20; i++)
		{
			File f = new File(dir, "f" + i);
			f.createNewFile();
			f.setLastModified(1000000L * (20 - i));
		}
		Changdu home = (Changdu) Screens.start(new Intent(RuntimeEnvironment.getApplication(), Changdu.class));
		// Trimming does not finish within the start call, so the test polls for up to 100 × 50 ms,
		// about 5 s, for the count to reach 14.
		for (int i = 0; i < 100 && dir.list().length > 14; i++)
		{
			Thread.sleep(50);
		}
		// Of the 20 files, 14 remain: the newest, f0, is kept and the oldest, f19, is removed.
		assertEquals(14, dir.list().length);
		assertTrue(new File(dir, "f0").exists());
		assertFalse(new File(dir, "f19").exists());

		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric records alarms but never fires them, so the test finds the one whose saved
		// intent targets RepeatNotificationReceiver and delivers it by hand.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			Intent reminder = Shadows.shadowOf(alarm.operation).getSavedIntent();
			if (reminder.getComponent().getClassName().equals(RepeatNotificationReceiver.class.getName()))
			{
				new RepeatNotificationReceiver().onReceive(home, reminder);
			}
		}
		assertNotNull(Shadows.shadowOf(notes).getNotification(1236));
	}

	@Test
	public void readerRedirectOpensTheStoreOrTheShelfOnReturn()
	{
		// setup() takes the activity through create, start and resume; pause().resume() later
		// makes it run its resume logic again.
		ActivityController<Changdu> c = Robolectric.buildActivity(Changdu.class).setup();
		Changdu home = c.get();
		// With showshop set, the next resume switches the group to the store.
		home.getSharedPreferences("needshop", Context.MODE_PRIVATE).edit().putBoolean("showshop", true).commit();
		c.pause().resume();
		assertTrue(home.getCurrentActivity() instanceof BookStoreActivity);
		// With showshelf set, the next resume returns to the shelf and clears that flag, so the
		// redirect happens once.
		home.getSharedPreferences("needshop", Context.MODE_PRIVATE).edit().putBoolean("showshelf", true).commit();
		c.pause().resume();
		assertTrue(home.getCurrentActivity() instanceof BookShelfActivity);
		assertFalse(home.getSharedPreferences("needshop", Context.MODE_PRIVATE).getBoolean("showshelf", false));
	}

	@Test
	public void backKeyClosesAPageThenExits()
	{
		Changdu home = (Changdu) Screens.start(new Intent(RuntimeEnvironment.getApplication(), Changdu.class));
		Activity shelf = home.getCurrentActivity();
		// Opens the store as a new page inside the group on top of the shelf; the returned id
		// being non-null shows the page was started.
		String id = AbstractActivityGroup.ActivityLauncher.start(shelf, BookStoreActivity.class, null, 0);
		assertNotNull(id);
		Activity page = home.getCurrentActivity();
		assertTrue(AbstractActivityGroup.ActivityLauncher.hasPrevious(page));
		// The first back pops the page and returns to the same shelf instance; only a second back,
		// with nothing left to pop, finishes the main screen.
		pressBack(home);
		assertFalse(home.isFinishing());
		assertSame(shelf, home.getCurrentActivity());
		pressBack(home);
		assertTrue(home.isFinishing());
	}
}
