/*
 * Robolectric tests that change the reading settings and then check that a newly opened reader
 * follows them: volume-key turning, keeping a page's last line, left-third taps turning forward,
 * orientation, the eye-strain reminder, the screen-on timeout, the up-and-down turn mode and a
 * picture background. Settings are changed through SettingsTest.openSettings, which writes into
 * the process-wide SettingContent. openReader then writes a fresh book and launches the home
 * screen, so every reader is created after the change it must show. A test must therefore make its
 * setting changes before it calls openReader for the reader that should see them.
 */
package com.tormelin.setting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** What the reader does with the settings chosen: side menu, settings, a book opened from the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest
{
	/**
	 * A StubServer is started for each test and stopped after it.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		// Day mode is forced so that page colours come from the day scheme, whatever an earlier
		// test in the process left.
		SettingContent.getInstance().setNightMode(false);
		// The stores are process-wide: each test has a fresh database folder, where the book was left is not kept.
		for (java.lang.reflect.Field f : com.tormelin.bookshelfdb.CacheFactory.class.getDeclaredFields())
		{
			// Only fields whose type is an SQLiteOpenHelper or a subclass are cleared. Null is
			// passed as the instance, so this works only on static fields.
			if (android.database.sqlite.SQLiteOpenHelper.class.isAssignableFrom(f.getType()))
			{
				// Needed because the fields may be private.
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** The program started with a book of several pages on the shelf, the book tapped: the reader. */
	static Activity openReader() throws Exception
	{
		// commit writes synchronously, so the flag is stored before the home screen is launched
		// below.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", android.content.Context.MODE_PRIVATE).edit()
				.putBoolean(com.tormelin.home.FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
		File book = new File(com.tormelin.changdulib.util.storage.PathUtils.getBookPath(), "长夜.txt");
		book.getParentFile().mkdirs();
		StringBuilder text = new StringBuilder();
		// Every file already in the book folder is deleted, so only this book remains on the shelf
		// when shelf_cover is tapped.
		for (File f : book.getParentFile().listFiles())
		{
			f.delete();
		}
		// 120 paragraphs of about twenty characters each fill several pages, which the tests need
		// because they turn from page 0 to page 1.
		for (int i = 1; i <= 120; i++)
		{
			text.append("　　这是长夜的第").append(i).append("段，灯下的人还在读书。\n");
		}
		try (FileOutputStream out = new FileOutputStream(book))
		{
			// The text is Chinese, so it is written as UTF-8 bytes.
			out.write(text.toString().getBytes("UTF-8"));
		}
		com.tormelin.home.Changdu home = (com.tormelin.home.Changdu) Screens.launch();
		// Lets posted work on the main looper run before the shelf is tapped.
		ShadowLooper.idleMainLooper();
		home.getCurrentActivity().findViewById(R.id.shelf_cover).performClick();
		// The tap starts the reader through the application, so its intent is taken from the
		// application's shadow and started through Screens.start.
		Activity reader = Screens.start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		return reader;
	}

	/**
	 * Casts the text_draw view to TextDraw, the view whose page index and drawing the tests check.
	 */
	static TextDraw page(Activity reader)
	{
		return (TextDraw) reader.findViewById(R.id.text_draw);
	}

	/**
	 * Only an ACTION_DOWN event is dispatched, with no matching up, so the tests depend on the
	 * down event alone to turn a page.
	 */
	private static void press(Activity reader, int key)
	{
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	private static boolean screenKeptOn(Activity reader)
	{
		// True when FLAG_KEEP_SCREEN_ON is set among the reader window's flags.
		return (reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void volumeKeysTurnPagesUntilThePageSettingsTurnThemOff() throws Exception
	{
		// With the default settings, volume down moves from page 0 to 1 and volume up returns to
		// 0.
		Activity reader = openReader();
		press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(1, page(reader).getPageIndex());
		press(reader, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, page(reader).getPageIndex());
		reader.finish();
		// The first reader is finished before the settings change, and the positive button is what
		// saves the toggled option.
		SettingAll settings = SettingsTest.openSettings();
		settings.findViewById(R.id.panel_page_setting).performClick();
		settings.pageSettingView.findViewById(R.id.panel_turn_by_soundkey).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A new reader is opened after the change; volume down now leaves it on page 0.
		reader = openReader();
		press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, page(reader).getPageIndex());
	}

	/** The lines the page draws: its title, its lines, its page number. */
	private static org.robolectric.shadows.ShadowCanvas drawn(TextDraw draw)
	{
		// Robolectric's shadow canvas records each drawText call in order, so the returned shadow
		// lists the page's text in the order it was drawn.
		android.graphics.Canvas canvas = new android.graphics.Canvas();
		draw.draw(canvas);
		return Shadows.shadowOf(canvas);
	}

	@Test
	public void aPagesLastLineIsKeptAndTheLeftThirdTurnsForwardWhenThePageSettingsSaySo() throws Exception
	{
		SettingAll settings = SettingsTest.openSettings();
		settings.findViewById(R.id.panel_page_setting).performClick();
		settings.pageSettingView.findViewById(R.id.panel_save_one_line).performClick();
		// Both panels are toggled inside one dialog, and the single positive click saves the two
		// options together.
		settings.pageSettingView.findViewById(R.id.panel_always_turn_next).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextDraw draw = page(openReader());
		org.robolectric.shadows.ShadowCanvas first = drawn(draw);
		// A tap at x 10 and y 300 lies in the left third. The down event and the up event 10 ms
		// later make a tap, which turns forward once the setting is on.
		draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		draw.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 300, 0));
		assertEquals(1, draw.getPageIndex());
		// Counting from the end, the second-to-last event of page 0 is its last text line, since
		// the page number comes last. It must equal event 1 of page 1, which is the first line
		// after the title.
		assertEquals(first.getDrawnTextEvent(first.getTextHistoryCount() - 2).text, drawn(draw).getDrawnTextEvent(1).text);
	}

	@Test
	public void theReaderTurnsAsTheOrientationChosen() throws Exception
	{
		// The default is portrait; after screen_orientation_2 the next reader asks for landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openReader().getRequestedOrientation());
		SettingsTest.openSettings().findViewById(R.id.screen_orientation_2).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, openReader().getRequestedOrientation());
	}

	@Test
	public void eyeStrainReminderAfterTheMinutesChosen() throws Exception
	{
		// eye_strain_2 is the option whose reminder reports 30 minutes.
		SettingsTest.openSettings().findViewById(R.id.eye_strain_2).performClick();
		openReader();
		String reminder = "您已累计阅读30分钟，请休息一下眼睛";
		// 29 simulated minutes bring no reminder; one more minute, 30 in all, brings the toast.
		ShadowLooper.idleMainLooper(29, java.util.concurrent.TimeUnit.MINUTES);
		assertNotEquals(reminder, ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MINUTES);
		assertEquals(reminder, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenStaysOnFiveMinutesAfterTheLastTouch() throws Exception
	{
		// screen_on_2 is the option this test expects to keep the screen on for five minutes.
		SettingsTest.openSettings().findViewById(R.id.screen_on_2).performClick();
		Activity reader = openReader();
		assertTrue(screenKeptOn(reader));
		// Five idle minutes clear the flag, and a key press sets it again.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MINUTES);
		assertFalse(screenKeptOn(reader));
		press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(screenKeptOn(reader));
	}

	@Test
	public void upAndDownModeTurnsByAnUpwardSwipeAndScrollsThePageIn() throws Exception
	{
		SettingsTest.openSettings().findViewById(R.id.turn_page_ud_tv).performClick();
		TextDraw draw = page(openReader());
		// The finger moves up from y 300 to y 100. In up-and-down mode that turns to page 1.
		draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		draw.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(1, draw.getPageIndex());
		// Right after the turn, the new page is offset by the view's full height. Within a
		// simulated second it scrolls to 0, with 0.5 allowed for float rounding.
		assertEquals(draw.getHeight(), draw.getTranslationY(), 0.5);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(0, draw.getTranslationY(), 0.5);
	}

	@Test
	public void thePictureChosenLiesUnderThePage() throws Exception
	{
		// A 40 by 60 PNG is written under sdRoot's DCIM folder for the chooser to return.
		File picture = new File(com.tormelin.changdulib.util.storage.PathUtils.sdRoot + "DCIM/p.png");
		picture.getParentFile().mkdirs();
		android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		SettingAll settings = SettingsTest.openSettings();
		settings.findViewById(R.id.textDemoPanel).performClick();
		// The chooser is built from the intent the settings screen recorded, and setup runs it
		// through create, start and resume.
		ActivityController<BackgroundChooseActivity> controller = Robolectric
				.buildActivity(BackgroundChooseActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup();
		controller.get().findViewById(R.id.picker_pic).performClick();
		// picker_pic starts an activity for a result. The test answers it directly with RESULT_OK
		// and a path extra, without running that activity.
		Intent toList = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(controller.get()).receiveResult(toList, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
		// The chooser is taken through pause, stop and destroy before the reader opens, because
		// the assertion below depends on what the chooser has saved by then.
		controller.pause().stop().destroy();
		assertTrue(page(openReader()).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
	}
}
