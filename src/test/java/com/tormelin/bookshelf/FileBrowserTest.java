/*
 * Robolectric tests of the local-book import screen, reached through the shelf's popup menu. setUp
 * prepares mounted storage rooted at the app's base path and empties it, so the smart scan and the
 * phone tab see only the files a test writes. file writes a text in a given charset, padded with
 * spaces to a size. The helpers read list rows by building them from the adapter, and tap them
 * with a looper advance past the browser's double-tap guard.
 */
package com.tormelin.bookshelf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.iconifiedText.FileEntry;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.view.TabGroup;
import com.tormelin.home.Changdu;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest
{
	private File bookDir;
	private Changdu home;

	@Before
	public void setUp() throws Exception
	{
		StubServer.start().stop();
		// AsyncTask work runs inline; the tests still use Wait.until where results arrive later.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app keeps the storage root of its first start; the scan reads the system's.
		ShadowEnvironment.setExternalStorageDirectory(new File(PathUtils.basePath).toPath());
		BookShelfTest.resetStores();
		bookDir = new File(PathUtils.getBookPath());
		// The whole base path is emptied, not just the book folder, because the smart scan
		// searches the entire storage root.
		BookShelfTest.deleteTree(new File(PathUtils.basePath));
		bookDir.mkdirs();
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
	}

	@After
	public void tearDown() throws Exception
	{
		BookShelfTest.resetStores();
	}

	private static File file(File f, int size, String text, String charset) throws IOException
	{
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// Bytes past the text are spaces up to size. For 短 in UTF-8 (3 bytes) and a size of 100,
		// the file is 3 bytes plus 97 spaces; a size of 0 writes the text alone.
		byte[] bytes = Arrays.copyOf(text.getBytes(charset), Math.max(size, text.getBytes(charset).length));
		Arrays.fill(bytes, text.getBytes(charset).length, bytes.length, (byte) ' ');
		out.write(bytes);
		out.close();
		return f;
	}

	/** Starts the program, opens the shelf's menu and its "import local books" item. */
	private FileBrowser openBrowser()
	{
		home = (Changdu) Screens.launch();
		// The shelf tab may become current only after launch work has run, so the test waits for
		// it.
		Wait.until(() -> home.getCurrentActivity() instanceof BookShelfActivity);
		BookShelfActivity shelf = (BookShelfActivity) home.getCurrentActivity();
		shelf.findViewById(R.id.shelf_menu).performClick();
		// The import item is the popup's fourth child, and its caption is checked before it is
		// pressed.
		TextView item = (TextView) ((ViewGroup) shelf.mPopupMenu.getContentView()).getChildAt(3);
		assertEquals("导入本地书籍", item.getText().toString());
		item.performClick();
		// The browser is started from the intent that the application's shadow recorded.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return (FileBrowser) Screens.start(started);
	}

	private static TextView row(ListView list, String name)
	{
		// Each row is built fresh with getView. Rows without a name view, such as group headers,
		// are skipped, and null means no row has that name.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			android.view.View row = list.getAdapter().getView(i, null, list);
			TextView text = row.findViewById(R.id.name);
			if (text != null && name.equals(text.getText().toString()))
			{
				return text;
			}
		}
		return null;
	}

	@Test
	public void smartScanFindsRecentBooksAndImportsThePicked() throws Exception
	{
		// 11 << 10 is 11264 bytes. The other files differ from this one in size (100 bytes), age
		// (40 days) or folder (Android/data).
		File recent = file(new File(PathUtils.basePath, "Download/三体.txt"), 11 << 10, "第一章", "UTF-8");
		file(new File(PathUtils.basePath, "Download/短篇.txt"), 100, "短", "UTF-8");
		File old = file(new File(PathUtils.basePath, "Download/旧书.txt"), 11 << 10, "旧", "UTF-8");
		old.setLastModified(System.currentTimeMillis() - 40L * 86400000);
		file(new File(PathUtils.basePath, "Android/data/书.txt"), 11 << 10, "书", "UTF-8");

		FileBrowser browser = openBrowser();
		ListView smart = browser.findViewById(R.id.list_smart);
		// The list fills in later, so the test waits for four rows; row 0 is a time-group header.
		Wait.until(() -> smart.getAdapter().getCount() == 4);
		assertEquals("一天以内", ((TextView) smart.getAdapter().getView(0, null, smart).findViewById(R.id.textItem)).getText().toString());
		assertNotNull(row(smart, "三体.txt"));

		browser.findViewById(R.id.btn_select_all_smart).performClick();
		// After select-all, the import button's caption carries the count of picked books, one
		// here.
		assertEquals("导入(1)", ((TextView) browser.findViewById(R.id.btn_import_all_smart)).getText().toString());
		browser.findViewById(R.id.btn_import_all_smart).performClick();
		// The import ends with a toast. After it the book is in the shelf database and the import
		// button is disabled.
		Wait.until(() -> "导入完成".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(CacheFactory.getBookShelfDbHelper().getItemByPath(recent.getAbsolutePath()));
		assertFalse(browser.findViewById(R.id.btn_import_all_smart).isEnabled());
		// back on the main screen, the shelf lists the imported book
		browser.finish();
		// Finishing the browser and resuming home let the shelf reload. The wait is for the shelf
		// pager to exist before the dump is searched.
		Screens.returnTo(home);
		Wait.until(() -> home.getCurrentActivity().findViewById(R.id.shelf_pager) != null);
		assertTrue(Screens.dump(home.getCurrentActivity().getWindow().getDecorView()).contains("三体"));
	}

	/** Taps the tab bar's tab of that title, as a user does. */
	private static void tab(FileBrowser browser, String title)
	{
		TabGroup tabs = browser.findViewById(R.id.tabGroup);
		// Every matching child is clicked, not just the first; children that are not text views
		// are passed over.
		for (int i = 0; i < tabs.getChildCount(); i++)
		{
			if (tabs.getChildAt(i) instanceof TextView && title.equals(((TextView) tabs.getChildAt(i)).getText().toString()))
			{
				tabs.getChildAt(i).performClick();
			}
		}
	}

	private static String names(ListView list)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Every row must have a name view, or the cast text is null; names are joined with
			// single spaces.
			out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText()).append(' ');
		}
		return out.toString().trim();
	}

	private static void tap(ListView list, int position)
	{
		// The position also serves as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Runs what the main looper has queued, past the one-second guard against double taps. */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void phoneTabWalksFoldersSortsAndOpensABookInTheReader() throws Exception
	{
		// Written in GBK, so that opening it shows whether the reader decodes that charset; a size
		// of 0 writes only the text.
		File santi = file(new File(bookDir, "科幻/三体.txt"), 0, "第一章 科学边界", "GBK");
		file(new File(bookDir, "围城.txt"), 0, "围", "UTF-8");
		// One day older than the other two books. The picture file stays out of the listing.
		file(new File(bookDir, "活着.txt"), 0, "活", "UTF-8").setLastModified(System.currentTimeMillis() - 86400000);
		file(new File(bookDir, "封面.jpg"), 0, "jpg", "UTF-8");

		FileBrowser browser = openBrowser();
		tab(browser, "手机目录");
		idle();
		ListView list = browser.findViewById(R.id.list);
		// The folder comes first, then the books; the picture is not listed.
		assertEquals("科幻 活着.txt 围城.txt", names(list));

		// The first press on the right view switches it to the sort caption, and the second opens
		// the sort dialog, whose time sort swaps the two books.
		browser.findViewById(R.id.right_view).performClick();
		idle();
		assertEquals("排序", ((TextView) browser.findViewById(R.id.right_view)).getText().toString());
		browser.findViewById(R.id.right_view).performClick();
		AlertDialog sort = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		sort.findViewById(R.id.panel_sort_lib_time).performClick();
		Wait.until(() -> "科幻 围城.txt 活着.txt".equals(names(list)));

		// Tapping the folder opens it, and the path shown on the left ends with the folder's name.
		tap(list, 0);
		assertEquals("三体.txt", names(list));
		assertTrue(((TextView) browser.findViewById(R.id.left_text)).getText().toString().endsWith("科幻"));
		// Tapping the book starts the reader, and the book is then added to the shelf database.
		tap(list, 0);
		Intent started = shadowOf(browser).getNextStartedActivity();
		assertTrue(Screens.dump(Screens.start(started).getWindow().getDecorView()).contains("第一章 科学边界"));
		Wait.until(() -> CacheFactory.getBookShelfDbHelper().getItemByPath(santi.getAbsolutePath()) != null);

		// The right text goes back up, and the listing starts with the folder again.
		browser.findViewById(R.id.right_text).performClick();
		Wait.until(() -> names(list).startsWith("科幻 "));
	}

	@Test
	public void smartListDeletesThePickedFilesAfterTheConfirm() throws Exception
	{
		File weicheng = file(new File(PathUtils.basePath, "Download/围城.txt"), 11 << 10, "围", "UTF-8");
		File huozhe = file(new File(PathUtils.basePath, "Download/活着.txt"), 11 << 10, "活", "UTF-8");

		FileBrowser browser = openBrowser();
		ListView smart = browser.findViewById(R.id.list_smart);
		// Two books give five rows, and the delete button stays disabled while nothing is picked.
		Wait.until(() -> smart.getAdapter().getCount() == 5);
		assertFalse(browser.findViewById(R.id.btn_delete_smart).isEnabled());
		// a long press picks a book as its check box does
		View picked = row(smart, "围城.txt").getRootView();
		int at = 0;
		// The file's adapter position is found by its path. Header positions return null items and
		// are passed over.
		while (smart.getAdapter().getItem(at) == null || !((FileEntry) smart.getAdapter().getItem(at)).getPath().equals(weicheng.getAbsolutePath()))
		{
			at++;
		}
		// The long-click listener is called directly and must report the press as handled.
		assertTrue(smart.getOnItemLongClickListener().onItemLongClick(smart, picked, at, at));
		assertTrue(browser.findViewById(R.id.btn_delete_smart).isEnabled());
		browser.findViewById(R.id.btn_delete_smart).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming deletes only the picked file, and its row leaves the list while the other row
		// stays.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(weicheng.exists());
		assertTrue(huozhe.exists());
		assertNull(row(smart, "围城.txt"));
		assertNotNull(row(smart, "活着.txt"));
	}
}
