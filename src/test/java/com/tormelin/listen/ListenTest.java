/*
 * Tests listen mode end to end under Robolectric. setUp writes a two-chapter text book into the
 * book directory, starts the StubServer, makes paused AsyncTasks run inline and registers the
 * speech engine's package as installed. listen() then starts the app, opens the shelf's book in
 * TextViewerActivity, taps the page to open the menu and picks listen. Tests follow speaking
 * through the page text, which the drawing view exposes as its content description, and measure
 * speed in whole seconds of looper clock against the characters on the first page. The real-voice
 * tests give the shelf item a book id so that the server's audio is offered.
 */
package com.tormelin.listen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.ServerConfig;
import com.tormelin.bookread.ListenStatus;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelf.BookShelfTest;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.home.Changdu;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Listen mode, from the program's start: the shelf, a book, the reader's menu, listen. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest
{
	private StubServer server;
	/**
	 * The text book that setUp writes and tearDown deletes. listen() finds its shelf item by this
	 * file's absolute path.
	 */
	private File book;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		// AsyncTasks run at once on the calling thread, so book loading and paging finish inside
		// the call that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Cleared before and after each test, so no shelf entries from another test remain.
		BookShelfTest.resetStores();
		File dir = new File(PathUtils.getBookPath());
		dir.mkdirs();
		StringBuilder text = new StringBuilder();
		for (String chapter : new String[] {"第一章 开端", "第二章 相遇"})
		{
			text.append(chapter).append("\r\n");
			for (int i = 1; i <= 30; i++)
			{
				text.append("　　这是").append(chapter, 0, 3).append("的第").append(i).append("段。\r\n");
			}
		}
		book = new File(dir, "长安月下.txt");
		FileOutputStream out = new FileOutputStream(book);
		// Written as UTF-8 bytes and closed before any start reads the book directory.
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		// With the first gender choice marked done, a start goes straight to the shelf.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
		// the speech engine (the listen plug-in) is installed
		android.content.pm.PackageInfo engine = new android.content.pm.PackageInfo();
		// Only a PackageInfo with the engine's package name is registered. The two engine-missing
		// tests delete it again before listening.
		engine.packageName = com.tormelin.tts.XunfeiTtsPlayer.ENGINE_PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
	}

	@After
	public void tearDown() throws Exception
	{
		server.stop();
		book.delete();
		BookShelfTest.resetStores();
	}

	private static void idle(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * A down and an up 80 ms apart at the view's centre go through the view's own touch handling,
	 * which performClick would skip. On the page this toggles the reader's menu or the listen
	 * panel. Idling 100 ms lets the work the tap posts run.
	 */
	private static void tap(View view)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		idle(100);
	}

	private static String page(TextViewerActivity reader)
	{
		// The drawing view carries the shown page's text as its content description; comparing two
		// reads tells whether the page turned.
		return reader.findViewById(R.id.text_draw).getContentDescription().toString();
	}

	/** Starts the program, opens the shelf's book and reads it aloud from the reader's menu. */
	private ActivityController<TextViewerActivity> listen(String bookId)
	{
		// Idling lets the shelf finish loading before its cover is clicked.
		Changdu home = (Changdu) Screens.launch();
		idle(100);
		// Setting an id on the stored shelf item before the book opens is what offers the
		// real-voice choice. A null bookId leaves a plain local book.
		if (bookId != null)
		{
			BookShelfItems.BookItem item = CacheFactory.getBookShelfDbHelper().getItemByPath(book.getAbsolutePath());
			item.bookId = bookId;
			CacheFactory.getBookShelfDbHelper().saveItemRecord(item);
		}
		((BookShelfActivity) home.getCurrentActivity()).findViewById(R.id.shelf_cover).performClick();
		// The shelf only records the reader's intent, so the test builds the activity from it, and
		// setup runs create, start and resume.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<TextViewerActivity> controller = Robolectric.buildActivity(TextViewerActivity.class, started).setup();
		// The first tap opens the reader's menu, so that its listen entry exists on screen to be
		// clicked.
		tap(controller.get().findViewById(R.id.text_draw));
		controller.get().findViewById(R.id.menu_listen).performClick();
		idle(100);
		return controller;
	}

	/** Drags the listen panel's speed bar to its end. */
	private static void fastest(TextViewerActivity reader)
	{
		// Down and up at x = width - 1 set the bar to its end, which a later test reads back as
		// progress 100. The one-second idle lets the new speed take effect.
		View speed = reader.findViewById(R.id.listen_speed_seekBar);
		long t = SystemClock.uptimeMillis();
		speed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, speed.getWidth() - 1, speed.getHeight() / 2f, 0));
		speed.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, speed.getWidth() - 1, speed.getHeight() / 2f, 0));
		idle(1000);
	}

	/** Seconds until another page shows. */
	private static int untilPageTurns(TextViewerActivity reader, int most)
	{
		// Moves the clock a second at a time and returns the count at the first change of page
		// text, so 1 means the page turned within the first second. After most seconds with no
		// change it fails, naming the page that stayed.
		String shown = page(reader);
		for (int s = 1; s <= most; s++)
		{
			idle(1000);
			if (!page(reader).equals(shown))
			{
				return s;
			}
		}
		throw new AssertionError("the page stayed: " + shown);
	}

	/** Characters to speak on the page: speaking takes 0.2 s each at normal speed. */
	private static int spoken(String page)
	{
		// Whitespace and the ideographic space U+3000 are not spoken, so only visible characters
		// count. At 0.2 s each, a page of 150 such characters takes about 30 s at normal speed.
		return page.replaceAll("[\\s\u3000]", "").length();
	}

	@Test
	public void listeningGoesSentenceBySentenceAndTurnsThePage()
	{
		TextViewerActivity reader = listen(null).get();
		String first = page(reader);
		assertTrue(ListenStatus.isListening());
		assertEquals(View.GONE, reader.findViewById(R.id.menu_top).getVisibility());
		// a book with no audio of its own and no book id has no real voice to choose
		assertEquals(View.VISIBLE, reader.findViewById(R.id.read_mode_1).getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.read_mode_2).getVisibility());
		int seconds = untilPageTurns(reader, 120);
		// A normal-speed page takes spoken/5 seconds; the 2 s slack covers rounding and
		// whole-second steps. For 150 characters the turn must come at 28 s or later.
		assertTrue(seconds + " s", seconds >= spoken(first) / 5 - 2);
		// The next page still holds chapter one's paragraphs, so speaking moved forward by one
		// page, not to the next chapter.
		assertTrue(page(reader), page(reader).startsWith("　　这是第一章的第"));
		assertTrue(ListenStatus.isListening());
	}

	@Test
	public void withoutItsEngineListeningDownloadsTheListenPlugInAndInstallsIt()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(com.tormelin.tts.XunfeiTtsPlayer.ENGINE_PACKAGE);
		// Registers 100000 total, free and available blocks for the base path, so a free-space
		// check before the download finds room.
		org.robolectric.shadows.ShadowStatFs.registerStats(PathUtils.basePath, 100000, 100000, 100000);
		TextViewerActivity reader = listen(null).get();
		// With the engine missing, picking listen shows a dialog asking to install the listen
		// plug-in, and its positive button agrees.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reader.getString(R.string.read_install_guid), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		Intent download;
		// Started services are taken in start order; any started without extras come before the
		// download's own intent and are passed over.
		do
		{
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		while (download.getExtras() == null);
		// Robolectric does not run started services, so the test creates the download service and
		// gives it one start command with start id 1.
		Robolectric.buildService(com.tormelin.download.DownloadManagerService.class, download).create().startCommand(0, 1);
		// the downloaded plug-in goes to the listen plug-in's place and the system installer opens it
		com.tormelin.Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The APK MIME type means the intent opens the package installer on the downloaded file.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(com.tormelin.plugin.PluginManager.getListenPluginPath(), installer.getData().getPath());
		assertTrue(new File(installer.getData().getPath()).length() > 0);
	}

	@Test
	public void withoutItsEngineTheReaderStaysInReadingMode()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(com.tormelin.tts.XunfeiTtsPlayer.ENGINE_PACKAGE);
		org.robolectric.shadows.ShadowStatFs.registerStats(PathUtils.basePath, 100000, 100000, 100000);
		TextViewerActivity reader = listen(null).get();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		tap(reader.findViewById(R.id.text_draw));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.menu_top).getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.read_ui_ll).getVisibility());
	}

	@Test
	public void listeningAgainAfterLeavingListenModeReads()
	{
		TextViewerActivity reader = listen(null).get();
		View draw = reader.findViewById(R.id.text_draw);
		tap(draw);
		// layout_exit_read leaves listen mode. Listening again from the menu must still speak far
		// enough to turn a page within 120 s.
		reader.findViewById(R.id.layout_exit_read).performClick();
		tap(draw);
		reader.findViewById(R.id.menu_listen).performClick();
		idle(100);
		untilPageTurns(reader, 120);
	}

	@Test
	public void leavingTheReaderPausesAndClosingThePanelResumes()
	{
		ActivityController<TextViewerActivity> controller = listen(null);
		TextViewerActivity reader = controller.get();
		String first = page(reader);
		// Two minutes paused and one minute resumed leave the first page shown: resuming the
		// activity alone does not restart speaking.
		controller.pause();
		idle(120000);
		controller.resume();
		idle(60000);
		assertEquals(first, page(reader));
		View draw = reader.findViewById(R.id.text_draw);
		// The first tap shows the listen panel and the second hides it; closing the panel restarts
		// speaking, so the page turns.
		tap(draw);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.read_ui_ll).getVisibility());
		tap(draw);
		assertEquals(View.GONE, reader.findViewById(R.id.read_ui_ll).getVisibility());
		untilPageTurns(reader, 120);
	}

	@Test
	public void aVoiceRoleAndAFasterSpeedAreTaken()
	{
		TextViewerActivity reader = listen(null).get();
		String first = page(reader);
		tap(reader.findViewById(R.id.text_draw));
		RadioGroup roles = (RadioGroup) reader.findViewById(R.id.tts_role_group);
		// Four voice roles, with 小燕 first and checked. After picking the second, 小宇 is listed
		// first and checked: the chosen role moves to the top.
		assertEquals(4, roles.getChildCount());
		assertEquals("小燕", ((RadioButton) roles.getChildAt(0)).getText().toString());
		assertTrue(((RadioButton) roles.getChildAt(0)).isChecked());
		roles.getChildAt(1).performClick();
		idle(1000);
		assertEquals("小宇", ((RadioButton) roles.getChildAt(0)).getText().toString());
		assertTrue(((RadioButton) roles.getChildAt(0)).isChecked());

		fastest(reader);
		// Closes the listen panel so speaking goes on at the new speed.
		tap(reader.findViewById(R.id.text_draw));
		int seconds = untilPageTurns(reader, 120);
		// This requires faster than three quarters of normal time, with each integer division
		// rounding down. For 150 characters, normal is 150/5 = 30 s, 30*3 = 90 and 90/4 = 22, so
		// the turn must come before 22 s.
		assertTrue(seconds + " s", seconds < spoken(first) / 5 * 3 / 4);
	}

	@Test
	public void theSpeedIsKeptForTheNextListening()
	{
		ActivityController<TextViewerActivity> controller = listen(null);
		tap(controller.get().findViewById(R.id.text_draw));
		fastest(controller.get());
		controller.get().findViewById(R.id.layout_exit_read).performClick();
		// pause, stop and destroy run in the system's order, so the first reader has ended before
		// a second listen() starts the app again.
		controller.pause().stop().destroy();

		TextViewerActivity reader = listen(null).get();
		String first = page(reader);
		tap(reader.findViewById(R.id.text_draw));
		// The second reader's speed bar is still at its end, 100, though the first activity was
		// destroyed.
		assertEquals(100, ((android.widget.SeekBar) reader.findViewById(R.id.listen_speed_seekBar)).getProgress());
		tap(reader.findViewById(R.id.text_draw));
		int seconds = untilPageTurns(reader, 120);
		assertTrue(seconds + " s", seconds < spoken(first) / 5 * 3 / 4);
	}

	@Test
	public void theSleepTimerStopsListeningWhenItRunsOut()
	{
		TextViewerActivity reader = listen(null).get();
		tap(reader.findViewById(R.id.text_draw));
		reader.findViewById(R.id.ll_newTimer).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.ll_time_list).getVisibility());
		reader.findViewById(R.id.time_custom).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		// The two text views hold minutes and seconds of the timer, so one minute reads 01:00.
		assertEquals("01:00", ((TextView) reader.findViewById(R.id.currentTime)).getText() + ":"
				+ ((TextView) reader.findViewById(R.id.currentTime2)).getText());
		// Listening still goes on after 30 s; at 61 s it has stopped, one second past the timer's
		// minute.
		idle(30000);
		assertTrue(ListenStatus.isListening());
		idle(31000);
		assertFalse(ListenStatus.isListening());
		assertEquals(View.GONE, reader.findViewById(R.id.read_ui_ll).getVisibility());
	}

	@Test
	public void realVoicePlaysTheServersAudio()
	{
		// The shadow player is told that book 20004's audio on the server lasts 1000 ms with no
		// preparation delay, so the total time shows 00:01.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ServerConfig.SERVER + "/file/20004.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		TextViewerActivity reader = listen("20004").get();
		tap(reader.findViewById(R.id.text_draw));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.read_mode_2).getVisibility());
		reader.findViewById(R.id.bt_read_real_2).performClick();
		idle(1000);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.LinearLayouttop2).getVisibility());
		assertEquals("00:01", ((TextView) reader.findViewById(R.id.total_time_tv)).getText().toString());
		assertTrue(ListenStatus.isListening());
		// Another 2 s runs well past the 1 s length, so playback has completed and listening has
		// ended.
		idle(2000);
		assertFalse(ListenStatus.isListening());
	}

	@Test
	public void listeningGoesOnIntoTheNextChapterAndLeavesAtTheBooksEnd()
	{
		TextViewerActivity reader = listen(null).get();
		// At about 30 s a page, 100 s is enough to reach chapter two; 200 s more runs past the
		// book's last page.
		idle(100000);
		// Either chapter two's heading or one of its paragraphs may be the page shown by then.
		assertTrue(page(reader), page(reader).startsWith("第二章 相遇") || page(reader).startsWith("　　这是第二章"));
		assertTrue(ListenStatus.isListening());
		idle(200000);
		assertFalse(ListenStatus.isListening());
		// Listening ends on the book's last page, which closes with paragraph 30 of chapter two,
		// and the reader returns to its reading menu.
		assertTrue(page(reader), page(reader).endsWith("这是第二章的第30段。"));
		tap(reader.findViewById(R.id.text_draw));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.menu_top).getVisibility());
	}

	@Test
	public void realVoiceThatCannotBePlayedStopsListening()
	{
		// No media info is registered for book 20005's audio, unlike 20004, so the shadow player
		// cannot play it and listening must end.
		TextViewerActivity reader = listen("20005").get();
		tap(reader.findViewById(R.id.text_draw));
		reader.findViewById(R.id.bt_read_real_2).performClick();
		idle(1000);
		assertFalse(ListenStatus.isListening());
	}

	@Test
	public void leavingListenModeReadsOnWhereListeningGot() throws Exception
	{
		ActivityController<TextViewerActivity> controller = listen(null);
		TextViewerActivity reader = controller.get();
		// Listening first moves past the first page, so the page reached differs from where the
		// book opened.
		untilPageTurns(reader, 120);
		String reached = page(reader);
		View draw = reader.findViewById(R.id.text_draw);
		tap(draw);
		reader.findViewById(R.id.layout_exit_read).performClick();
		assertEquals(View.GONE, reader.findViewById(R.id.read_ui_ll).getVisibility());
		assertFalse(ListenStatus.isListening());
		// A minute with nothing spoken must leave the reached page in place.
		idle(60000);
		assertEquals(reached, page(reader));
		tap(draw);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.menu_top).getVisibility());
		// The reader is ended fully, so reopening the book from a new start reads its position
		// from what it left behind.
		controller.pause().stop().destroy();

		((BookShelfActivity) ((Changdu) Screens.launch()).getCurrentActivity()).findViewById(R.id.shelf_cover).performClick();
		// The new start's shelf hands over a fresh reader intent. Building it must open at the
		// page listening had reached.
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(reached, page(Robolectric.buildActivity(TextViewerActivity.class, again).setup().get()));
	}
}
