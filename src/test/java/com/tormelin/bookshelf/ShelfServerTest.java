/*
 * Robolectric tests drive the home screen's shelf tab against a StubServer started for each test.
 * They cover header adverts, the bottom ad panel, the recommended-books panel, cover fetching,
 * downloads, renaming and clearing the shelf. setUp runs AsyncTask work inline and empties the
 * stores and the storage tree. It then starts the server and registers one created
 * DownloadManagerService, so the shelf's bindService reaches that same object. launch waits until
 * the shelf holds the bound service, and start feeds that service the last intent
 * ActionExecutor.download started. Results that arrive later are awaited with Wait.until or by
 * advancing the main looper clock with idle.
 */
package com.tormelin.bookshelf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.ServerConfig;
import com.tormelin.Wait;
import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.bookshelf.BookShelfItems.BookItemType;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.home.Changdu;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.stub.StubServer;
import com.tormelin.zone.ndaction.ActionExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The shelf's jobs that rest on the server stand-in: adverts, recommended books, covers, downloads. */
@RunWith(RobolectricTestRunner.class)
public class ShelfServerTest
{
	/**
	 * Started in setUp and stopped in tearDown; aFailedRecommendedListLeavesTheShelfAsItIs also
	 * stops it early to make requests fail.
	 */
	private StubServer server;
	/**
	 * The book folder from PathUtils.getBookPath, recreated empty before every test.
	 */
	private File bookDir;
	/**
	 * Set by launch; tests read the home tab bar (tab_group) from it to see whether panels hide
	 * it.
	 */
	private Changdu home;
	/**
	 * The one service instance: it is bound to the shelf and also receives onStartCommand from
	 * start, so both sides see the same download list.
	 */
	private DownloadManagerService service;

	@Before
	public void setUp() throws Exception
	{
		// Runs AsyncTask work on the calling thread, so background jobs finish inside the call
		// that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BookShelfTest.resetStores();
		bookDir = new File(PathUtils.getBookPath());
		// Deletes everything under the storage base before recreating the book folder, so files
		// left by earlier tests cannot show on the shelf.
		BookShelfTest.deleteTree(new File(PathUtils.buildPath("")));
		bookDir.mkdirs();
		// Reports 100000 total, free and available blocks for the base path, so free-space checks
		// see room for downloaded books.
		ShadowStatFs.registerStats(PathUtils.basePath, 100000, 100000, 100000);
		// Stored as already answered, so launch reaches the shelf without the first-start gender
		// choice.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
		server = StubServer.start();
		// the shelf binds the download service as the system would
		Application app = RuntimeEnvironment.getApplication();
		// onBind(null) supplies the binder the shadow returns for any bindService with this
		// intent, so the shelf talks to this service object.
		service = Robolectric.buildService(DownloadManagerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadManagerService.class),
				new ComponentName(app, DownloadManagerService.class), service.onBind(null));
	}

	@After
	public void tearDown() throws Exception
	{
		server.stop();
		BookShelfTest.resetStores();
	}

	/**
	 * Waits for mDownloadService because the binding completes asynchronously; tests touch the
	 * shelf only after it holds the service.
	 */
	private BookShelfActivity launch()
	{
		home = (Changdu) Screens.launch();
		BookShelfActivity shelf = (BookShelfActivity) home.getCurrentActivity();
		Wait.until(() -> shelf.mDownloadService != null);
		return shelf;
	}

	private static void idle(int ms)
	{
		// Moves the main looper's clock forward by ms, running every message due in that span,
		// such as delayed scrolls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Sorted so assertions do not depend on shelf order; duplicate names are kept.
	 */
	private static List<String> names(List<BookItem> items)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (BookItem item : items)
		{
			names.add(item.name);
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * First visible item with exactly this name, or null; tests use null to assert a book never
	 * landed.
	 */
	private static BookItem item(BookShelfActivity shelf, String name)
	{
		for (BookItem item : shelf.mVisibleBookItems)
		{
			if (item.name.equals(name))
			{
				return item;
			}
		}
		return null;
	}

	private static BookShelfImageView cover(BookShelfActivity shelf, String name)
	{
		// The item's index in mVisibleBookItems is used as its cell index on the pager's current
		// page, so the book must be on the page shown.
		int index = shelf.mVisibleBookItems.indexOf(item(shelf, name));
		return (BookShelfImageView) ((BookShelfTableLayout) shelf.mShelfPagerAdapter.getCurrentView()).getCell(index)
				.findViewById(R.id.shelf_cover);
	}

	private static int resId(ImageView view)
	{
		// Yields 0 when there is no drawable; otherwise the resource id the shadow recorded, which
		// is compared with R.drawable ids.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The remark carries the book id (for example "20004") and the url the file to fetch; the
	 * title becomes the shelf name.
	 */
	private DownloadData download(String remark, String url)
	{
		DownloadData data = new DownloadData();
		data.setType(DownloadData.TYPE_NOVEL);
		data.setTitle("长安月下.txt");
		data.setRemark(remark);
		data.setUrl(url);
		return data;
	}

	/** Hands the download to the service as ActionExecutor.download starts it (the last intent started). */
	private void start(BookShelfActivity shelf, DownloadData data)
	{
		ActionExecutor.download(shelf, data);
		Intent started = null;
		// Drains the started-service queue, keeping only the last intent, so later calls start
		// from an empty queue.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
		{
			started = i;
		}
		// Flags 0 and startId 1, as the system would pass on a first startService.
		service.onStartCommand(started, 0, 1);
	}

	@Test
	public void advertsShowAndClose()
	{
		BookShelfActivity shelf = launch();
		// Two adverts load; the indicator reads position over count, so the first of two shows
		// "1/2".
		Wait.until(() -> shelf.mAdvertItems.size() == 2 && shelf.mAdLoaded);
		assertEquals(View.VISIBLE, shelf.mListHeaderView.findViewById(R.id.advert_container).getVisibility());
		assertEquals("1/2", ((TextView) shelf.mListHeaderView.findViewById(R.id.advert_indicator)).getText().toString());
		idle(200);
		// A negative scroll offset after 200 ms shows the list pulled down; closing the advert
		// must bring it back to exactly 0.
		assertTrue("a new advert pulls the shelf down", shelf.mListView.getScrollOffset() < 0);
		shelf.mListHeaderView.findViewById(R.id.advert_close).performClick();
		idle(200);
		assertEquals(0, shelf.mListView.getScrollOffset());

		assertEquals(View.VISIBLE, shelf.findViewById(R.id.ad_panel).getVisibility());
		assertEquals("新书推荐：挑几本好书放上书架", ((TextView) shelf.findViewById(R.id.ad_text)).getText().toString());
		// The shown push's id, 301, is stored followed by a comma under "push_id".
		assertEquals("301,", shelf.getSharedPreferences("ad_push_id", android.content.Context.MODE_PRIVATE).getString("push_id", ""));
		Wait.until(() -> ((ImageView) shelf.findViewById(R.id.ad_image)).getDrawable() != null);
		shelf.findViewById(R.id.ad_close).performClick();
		assertEquals(View.GONE, shelf.findViewById(R.id.ad_panel).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab_group).getVisibility());
	}

	@Test
	public void recommendedBooksPickedFromTheAdvertGoOnTheShelf() throws Exception
	{
		BookShelfActivity shelf = launch();
		View panel = shelf.findViewById(R.id.shelf_ad_view);
		// Tapping the ad panel opens shelf_ad_view and hides the home tab bar; cancel must undo
		// both.
		Wait.until(() -> shelf.findViewById(R.id.ad_panel).getVisibility() == View.VISIBLE);
		shelf.findViewById(R.id.ad_panel).performClick();
		Wait.until(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.tab_group).getVisibility());
		shelf.findViewById(R.id.ad_cancel).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab_group).getVisibility());

		shelf.findViewById(R.id.ad_panel).performClick();
		Wait.until(() -> panel.getVisibility() == View.VISIBLE);
		ViewGroup list = (ViewGroup) shelf.findViewById(R.id.ad_book_list);
		assertEquals(3, list.getChildCount());
		// A tap on a row or on its select mark toggles that book: row 0 on, row 1 on, and row 2
		// tapped twice ends off, so two books get added.
		list.getChildAt(0).performClick();
		list.getChildAt(1).findViewById(R.id.ad_book_select).performClick();
		list.getChildAt(2).performClick();
		list.getChildAt(2).performClick();
		assertEquals(R.drawable.btn_book_select_sel, resId((ImageView) list.getChildAt(1).findViewById(R.id.ad_book_select)));
		assertEquals(R.drawable.btn_book_select_unsel, resId((ImageView) list.getChildAt(2).findViewById(R.id.ad_book_select)));
		shelf.findViewById(R.id.add_to_shelf).performClick();
		idle(100);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab_group).getVisibility());
		// The first pick's id sits on its shelf item; the second's is read from the book record
		// stored for its file path.
		assertEquals(Arrays.asList("山海行记.ndl", "长安月下.ndl"), names(shelf.mVisibleBookItems));
		assertEquals("20001", item(shelf, "山海行记.ndl").bookId);
		assertEquals("20002", BookIdUtils.getBookRecord(new File(bookDir, "长安月下.ndl").getPath()).bookId);
	}

	@Test
	public void coversComeFromTheServerOrStayTheDefault() throws Exception
	{
		// Two books with ids: the server gives a cover for 20001, while 20003 is expected to keep
		// the default cover.
		BookIdUtils.saveBookInfo(false, "山海行记", "20001", 5, "ndaction:readbyte(?bookid=20001)", -1, 0, false);
		BookIdUtils.saveBookInfo(false, "星河彼岸", "20003", 5, "ndaction:readbyte(?bookid=20003)", -1, 0, false);
		BookShelfActivity shelf = launch();
		Wait.until(() -> resId(cover(shelf, "山海行记.ndl")) != R.drawable.shelf_default_cover);
		assertNotNull(cover(shelf, "山海行记.ndl").getDrawable());
		// The real sleep lets fetch threads run, and idle then delivers their results, so the
		// default cover is checked after any reply.
		Thread.sleep(300);
		idle(100);
		assertEquals(R.drawable.shelf_default_cover, resId(cover(shelf, "星河彼岸.ndl")));
	}

	@Test
	public void aDownloadedBookLandsOnTheShelf() throws Exception
	{
		BookShelfActivity shelf = launch();
		start(shelf, download("20004", ServerConfig.SERVER + "/file/20004.txt"));
		// The item appears first, and the download list empties only when the job is done; the
		// file is compared after both.
		Wait.until(() -> item(shelf, "长安月下.txt") != null);
		Wait.until(() -> shelf.mDownloadList.isEmpty());
		BookItem landed = item(shelf, "长安月下.txt");
		assertFalse(landed.isPlaceholder());
		// A finished download is a real item, marked NEW in the shelf database, with bytes equal
		// to the server's data file.
		assertEquals(BookItemType.NEW, CacheFactory.getBookShelfDbHelper().getItemByPath(landed.path).type);
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/file/20004.txt").toPath()), "UTF-8"),
				new String(Files.readAllBytes(new File(landed.path).toPath()), "UTF-8"));
	}

	@Test
	public void aFinishedDownloadPlaysTheNotificationSoundUntilTheSettingTurnsItOff() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Gives the default notification sound a 500 ms length so the shadow player can prepare
		// it; the ring volume is set to 5, not 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();
		// Records every player created: one must be STARTED after the first download, and none may
		// be added once the setting is off.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		BookShelfActivity shelf = launch();
		start(shelf, download("20004", ServerConfig.SERVER + "/file/20004.txt"));
		Wait.until(() -> item(shelf, "长安月下.txt") != null && shelf.mDownloadList.isEmpty());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
		// 设置 → 下载完成提示音 off: the next download finishes silently
		com.tormelin.setting.SettingsTest.openSettings().findViewById(R.id.panel_download_sound).performClick();
		DownloadData next = download("20005", ServerConfig.SERVER + "/file/20005.txt");
		next.setTitle("平凡的世界.txt");
		start(shelf, next);
		Wait.until(() -> item(shelf, "平凡的世界.txt") != null && shelf.mDownloadList.isEmpty());
		assertEquals(1, sounds.size());
	}

	@Test
	public void aDownloadThatFailsOrIsDeletedNeverLands() throws Exception
	{
		BookShelfActivity shelf = launch();
		DownloadData missing = download("1", ServerConfig.SERVER + "/file/missing.txt");
		start(shelf, missing);
		// The missing file ends with the error message "404" and an empty download list, and
		// nothing lands on the shelf.
		Wait.until(() -> missing.getErrorMessage() != null && shelf.mDownloadList.isEmpty());
		assertEquals("404", missing.getErrorMessage());
		assertNull(item(shelf, "长安月下.txt"));

		// deleted from the shelf while it comes (from a server that never answers)
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		start(shelf, download("20004", "http://127.0.0.1:" + silent.getLocalPort() + "/20004.txt"));
		Wait.until(() -> item(shelf, "长安月下.txt") != null);
		// Long click enters edit mode; delete and the dialog's positive button remove the book,
		// which must also empty the download list.
		cover(shelf, "长安月下.txt").performLongClick();
		shelf.findViewById(R.id.shelf_delete_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> shelf.mDownloadList.isEmpty());
		// Closing the socket ends the pending connection; after idle the deleted book must still
		// be absent.
		silent.close();
		idle(200);
		assertNull(item(shelf, "长安月下.txt"));
	}

	@Test
	public void aFailedRecommendedListLeavesTheShelfAsItIs()
	{
		BookShelfActivity shelf = launch();
		Wait.until(() -> shelf.findViewById(R.id.ad_panel).getVisibility() == View.VISIBLE);
		// Stopped only after the ad panel shows, so only the recommended-list request fails,
		// giving the toast while the panel stays GONE.
		server.stop();
		shelf.findViewById(R.id.ad_panel).performClick();
		Wait.until(() -> "网络请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, shelf.findViewById(R.id.shelf_ad_view).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab_group).getVisibility());
	}

	@Test
	public void renameAndOpenABookThatCameNew() throws Exception
	{
		File file = new File(bookDir, "三体.txt");
		new FileOutputStream(file).close();
		// An empty file registered through addBookFile, so it comes onto the shelf as NEW.
		BookShelfItems.addBookFile(file);
		BookShelfActivity shelf = launch();
		cover(shelf, "三体.txt").performLongClick();
		shelf.findViewById(R.id.shelf_rename_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The rename dialog's view is the EditText, filled with the name without its extension.
		EditText name = (EditText) shadowOf(dialog).getView();
		assertEquals("三体", name.getText().toString());
		name.setText("三体全集");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After 400 ms the rename is done on disk, with the extension kept and the old file gone.
		idle(400);
		File renamed = new File(bookDir, "三体全集.txt");
		assertTrue(renamed.exists());
		assertFalse(file.exists());
		assertEquals(Collections.singletonList("三体全集.txt"), names(shelf.mVisibleBookItems));

		// Out of edit mode, a tap opens the reader with the file path as "absolutePath" and moves
		// the database type from NEW to NONE.
		shelf.exitEditMode();
		assertEquals(BookItemType.NEW, CacheFactory.getBookShelfDbHelper().getItemByPath(renamed.getPath()).type);
		cover(shelf, "三体全集.txt").performClick();
		assertEquals(renamed.getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("absolutePath"));
		assertEquals(BookItemType.NONE, CacheFactory.getBookShelfDbHelper().getItemByPath(renamed.getPath()).type);
	}

	@Test
	public void clearingTheShelfDeletesItsBookFiles() throws Exception
	{
		File a = new File(bookDir, "三体.txt");
		// A book in a subfolder counts too: both files make two shelf items and both must be
		// deleted.
		File b = new File(bookDir, "小说/活着.txt");
		b.getParentFile().mkdirs();
		new FileOutputStream(a).close();
		new FileOutputStream(b).close();
		BookShelfActivity shelf = launch();
		assertEquals(2, shelf.mVisibleBookItems.size());
		shelf.findViewById(R.id.shelf_menu).performClick();
		((ViewGroup) shelf.mPopupMenu.getContentView()).getChildAt(2).performClick();
		assertFalse(shelf.mPopupMenu.isShowing());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertTrue(shelf.mVisibleBookItems.isEmpty());
	}
}
