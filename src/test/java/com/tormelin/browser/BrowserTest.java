/*
 * Robolectric tests of the file browser opened from the shelf menu: sorting, search, and picking a
 * cover picture that the shelf then draws. Further tests check the pinyin name comparator and
 * web-book notes opened from the side menu against a StubServer. ShelfSteps.reset runs before and
 * after each test, and the tests that use the server stop it in finally.
 */
package com.tormelin.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.bookshelf.ShelfSteps;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.filebrowser.FileImageBrowser;
import com.tormelin.browser.sort.NaturalPinyinComparator;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.view.TabGroup;
import com.tormelin.favorite.data.FavoriteEntry;
import com.tormelin.home.newmenu.HeadGridLinearLayout;
import com.tormelin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest
{
	@Before
	public void setUp() throws Exception
	{
		ShelfSteps.reset();
	}

	@After
	public void tearDown() throws Exception
	{
		ShelfSteps.reset();
	}

	static String names(ListView list)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Builds every row through the adapter and joins their names with spaces, so the whole
			// order is compared as one string.
			out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText()).append(' ');
		}
		return out.toString().trim();
	}

	/** Opens the file browser from the shelf menu and its phone folder tab. */
	static FileBrowser phoneTab(BookShelfActivity shelf)
	{
		// Menu item 3 is the import-local-books entry, and the last tab of the group is the phone
		// folder.
		FileBrowser browser = (FileBrowser) ShelfSteps.menu(shelf, 3, "导入本地书籍");
		TabGroup tabs = browser.findViewById(R.id.tabGroup);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		ShelfSteps.idle();
		return browser;
	}

	/**
	 * choice 0 sorts by name, 1 by time added, 2 by recent reading; only the chosen row's mark may
	 * be selected.
	 */
	private static String sort(FileBrowser browser, int choice)
	{
		browser.findViewById(R.id.right_view).performClick();
		// The two taps are split by an idle, since taps are told apart by the clock.
		ShelfSteps.idle();
		browser.findViewById(R.id.right_view).performClick();
		AlertDialog panel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		int[] rows = {R.id.panel_sort_fname, R.id.panel_sort_lib_time, R.id.panel_sort_read_time};
		int[] marks = {R.id.rdo_fname, R.id.rdo_lib_time, R.id.rdo_read_time};
		panel.findViewById(rows[choice]).performClick();
		for (int i = 0; i < marks.length; i++)
		{
			assertEquals(i == choice, panel.findViewById(marks[i]).isSelected());
		}
		ShelfSteps.idle();
		return names(browser.findViewById(R.id.list));
	}

	@Test
	public void foldersSortByPinyinNameByTimeAndByRecentReading() throws Exception
	{
		String[] files = {"张三.txt", "10.txt", "北京.txt", "9.txt", "阿Q.txt"};
		for (int i = 0; i < files.length; i++)
		{
			// Times rise by one minute in array order, so 张三 is oldest and 阿Q newest.
			ShelfSteps.book(files[i], "第一章").setLastModified(1000000000000L + i * 60000L);
		}
		BookShelfActivity shelf = ShelfSteps.launch();
		ShelfSteps.openBook(shelf, "北京.txt");
		ShelfSteps.openBook(shelf, "10.txt");

		FileBrowser browser = phoneTab(shelf);
		// Name order puts numbers by value (9 before 10), then by pinyin: a, bei, zhang.
		assertEquals("9.txt 10.txt 阿Q.txt 北京.txt 张三.txt", names(browser.findViewById(R.id.list)));
		// By time, newest first: 阿Q, 9, 北京, 10, 张三.
		assertEquals("阿Q.txt 9.txt 北京.txt 10.txt 张三.txt", sort(browser, 1));
		// By reading, 10 (opened last) comes before 北京; the unread books follow in name order.
		assertEquals("10.txt 北京.txt 9.txt 阿Q.txt 张三.txt", sort(browser, 2));
		assertEquals("9.txt 10.txt 阿Q.txt 北京.txt 张三.txt", sort(browser, 0));
	}

	@Test
	public void searchFindsBooksByNameOrSaysNoneFound() throws Exception
	{
		ShelfSteps.book("科幻/三体.txt", "第一章");
		ShelfSteps.book("三体二.epub", "第一章");
		ShelfSteps.book("围城.txt", "第一章");
		FileBrowser browser = phoneTab(ShelfSteps.launch());
		TextView bar = browser.findViewById(R.id.left_text);
		// substring(3) drops the folder "科幻" and its space, which head the list.
		assertEquals("三体二.epub 围城.txt", names(browser.findViewById(R.id.list)).substring(3));

		bar.performClick();
		assertEquals(View.VISIBLE, browser.findViewById(R.id.search_panel).getVisibility());
		((EditText) browser.findViewById(R.id.search_content_tv)).setText("三体");
		browser.findViewById(R.id.smart_search_btn).performClick();
		ShelfSteps.idle();
		assertEquals("找到2个文件", bar.getText().toString());
		String found = names(browser.findViewById(R.id.list));
		// The find inside the subfolder counts too, and the two finds may come in either order.
		assertTrue(found, found.matches("三体.txt 三体二.epub|三体二.epub 三体.txt"));

		// Idle again so the next tap on the bar is not taken as part of the last.
		ShelfSteps.idle();
		bar.performClick();
		((EditText) browser.findViewById(R.id.search_content_tv)).setText("红楼梦");
		browser.findViewById(R.id.smart_search_btn).performClick();
		ShelfSteps.idle();
		assertEquals("没有找到文件", bar.getText().toString());
		assertEquals(0, ((ListView) browser.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void theBookEditPicksACoverPictureThatTheShelfShows() throws Exception
	{
		ShelfSteps.book("三体.txt", "第一章");
		// A 60 by 80 red PNG in the book folder is the only picture the picker should list.
		Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File png = new File(PathUtils.getBookPath(), "封面.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		BookShelfActivity shelf = ShelfSteps.launch();
		ShelfSteps.cover(shelf, "三体.txt").performLongClick();
		shelf.findViewById(R.id.shelf_rename_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShelfSteps.idle();
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

		FileImageBrowser picker = (FileImageBrowser) Screens.start(request);
		ListView list = picker.findViewById(R.id.list);
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("封面.png", names(list));
		View row = list.getAdapter().getView(0, null, list);
		// Selecting the row and going back finishes the picker with its result, which answer then
		// hands to the shelf.
		row.findViewById(R.id.LinearLayout03).performClick();
		picker.findViewById(R.id.common_back).performClick();
		assertTrue(picker.isFinishing());

		ShelfSteps.answer(shelf, request, picker);
		ShelfSteps.idle();
		// The centre pixel (30, 40) being red shows the chosen picture became the cover.
		Wait.until(() -> ShelfSteps.cover(shelf, "三体.txt").getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ShelfSteps.cover(shelf, "三体.txt").getDrawable()).getBitmap().getPixel(30, 40) == Color.RED);
	}

	/** Two characters of one pinyin (他, 她) still order one way round, as sorting needs. */
	@Test
	public void namesOfOnePinyinOrderConsistently()
	{
		NaturalPinyinComparator names = new NaturalPinyinComparator(RuntimeEnvironment.getApplication());
		// Antisymmetric and never 0 for different characters of one pinyin; "ta" also sorts before
		// "zhang".
		assertEquals(-Integer.signum(names.compare("她.txt", "他.txt")), Integer.signum(names.compare("他.txt", "她.txt")));
		assertTrue(names.compare("他.txt", "她.txt") != 0);
		assertTrue(names.compare("他.txt", "张.txt") < 0);
	}

	/** A note of a web book (its id, the chapter's place), made at that time. */
	private static void webNote(File file, String bookId, int chapter, long time)
	{
		// The note ties the file to the web book id and site "1", at the chapter place and mark
		// time given.
		FavoriteEntry note = new FavoriteEntry();
		note.setAbsolutePath(file.getAbsolutePath());
		note.setBookName("db_web_book_山海行记");
		note.setWebBookId(bookId);
		note.setSiteId("1");
		note.setChapterIndex(chapter);
		note.setMarkTime(time);
		CacheFactory.getFileInfoStore().addNote(note);
	}

	/** The side menu's bookmarks and notes. */
	public static Activity bookmarksFromTheSideMenu(Activity home)
	{
		home.findViewById(R.id.tab_menu).performClick();
		GridView grid = (GridView) home.findViewById(R.id.gv_menu_item);
		// Taps the grid position ITEM_HISTORY with the view its adapter builds there.
		grid.performItemClick(grid.getAdapter().getView(HeadGridLinearLayout.ITEM_HISTORY, null, grid), HeadGridLinearLayout.ITEM_HISTORY, 0);
		return Screens.start(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aWebBooksChapterOpensInTheReaderOrItsFailedLoadSaysSo() throws Exception
	{
		StubServer server = StubServer.start();
		try
		{
			File file = ShelfSteps.book("山海行记.txt", "第一章");
			// Two notes: 99999 at time 1000 and 20001 at time 2000; the test relies on the later
			// one heading the list.
			webNote(file, "99999", 1, 1000);
			webNote(file, "20001", 1, 2000);
			Activity home = ShelfSteps.launch().getParent();
			ListView notes = bookmarksFromTheSideMenu(home).findViewById(R.id.listView);
			notes.performItemClick(null, 0, 0);
			Activity reader = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// The first screen finishes itself and starts another, so the test waits for the next
			// started activity.
			assertTrue(reader.isFinishing());
			Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Activity chapter = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// The chapter's text is read from text_draw's content description.
			assertTrue(chapter.findViewById(R.id.text_draw).getContentDescription().toString().contains("大河宽阔"));

			notes = bookmarksFromTheSideMenu(home).findViewById(R.id.listView);
			// Row 1 is the note of 99999, whose chapter load ends in the failure toast.
			notes.performItemClick(null, 1, 1);
			Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			Wait.until(() -> ShadowToast.showedToast("章节加载失败"));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void aPaidChaptersNoteOffersToBuyIt() throws Exception
	{
		StubServer server = StubServer.start();
		try
		{
			// The note points at chapter 2 of 20001, which the test expects to need payment.
			webNote(ShelfSteps.book("山海行记.txt", "第一章"), "20001", 2, 1000);
			Activity home = ShelfSteps.launch().getParent();
			((ListView) bookmarksFromTheSideMenu(home).findViewById(R.id.listView)).performItemClick(null, 0, 0);
			Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Activity reader = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wml_buy) != null);
			// The buy dialog shows the chapter price, and the chapter text is not drawn in the
			// reader.
			assertTrue(Screens.dump(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("本章 20 币"));
			assertFalse(String.valueOf(reader.findViewById(R.id.text_draw).getContentDescription()).contains("登峰"));
		}
		finally
		{
			server.stop();
		}
	}
}
