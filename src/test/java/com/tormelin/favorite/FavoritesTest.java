/*
 * Drives the bookmark and note lists end to end under Robolectric. setUp writes a two-chapter GBK
 * text book into the book folder. markInReader then adds a bookmark and a note from the reader,
 * and the tests open the lists from the side menu or from the reader to check row text, ordering,
 * selection, opening, editing and deletion. ShelfSteps.reset runs both before and after every
 * test, and ShelfSteps.idle follows actions that post work so their effects are visible before the
 * next assertion.
 */
package com.tormelin.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.ShelfSteps;
import com.tormelin.browser.BrowserTest;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest
{
	@Before
	public void setUp() throws Exception
	{
		ShelfSteps.reset();
		StringBuilder text = new StringBuilder();
		for (String chapter : new String[] {"第一章 开端", "第二章 相遇"})
		{
			text.append(chapter).append("\r\n");
			for (int i = 1; i <= 40; i++)
			{
				// append(chapter, 0, 3) copies only the first three characters of the title, "第一章"
				// or "第二章".
				text.append("　　这是").append(chapter, 0, 3).append("的第").append(i).append("段。\r\n");
			}
		}
		FileOutputStream out = new FileOutputStream(new File(PathUtils.getBookPath(), "长篇.txt"));
		// The book is written in GBK with CRLF line ends, so the reader has to decode that charset
		// to find the chapters.
		out.write(text.toString().getBytes("GBK"));
		out.close();
	}

	@After
	public void tearDown() throws Exception
	{
		ShelfSteps.reset();
	}

	/**
	 * Renders every adapter row and joins its title and note as "title|note;". For example, a note
	 * 好看 followed by a bookmark gives "长篇.txt 第二章 相遇|好看;长篇.txt 第二章 相遇|;".
	 */
	private static String rows(ListView list)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			out.append(((TextView) row.findViewById(R.id.favorite_title)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.favorite_note)).getText()).append(';');
		}
		return out.toString();
	}

	private static void tapButton(int which)
	{
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		// Idling after the click lets whatever the button posted finish before the caller asserts.
		ShelfSteps.idle();
	}

	/** Opens the list's menu from its button in the top bar and picks the item. */
	private static void menu(Activity notes, int item)
	{
		// Asserting the button is shown first makes a hidden top-bar menu fail the test here
		// instead of silently clicking a hidden view.
		assertTrue(notes.findViewById(R.id.right_view).isShown());
		notes.findViewById(R.id.right_view).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		// The listener is called directly with the item looked up by id, which amounts to picking
		// that entry from the popup.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		ShelfSteps.idle();
	}

	/** The reader's second chapter, a bookmark there and a note a moment later. */
	private static Activity markInReader(BookShelfActivity shelf) throws Exception
	{
		Activity reader = ShelfSteps.openBook(shelf, "长篇.txt");
		reader.findViewById(R.id.menu_next_chapter).performClick();
		reader.findViewById(R.id.menu_bookmark).performClick();
		ShelfSteps.idle();
		assertTrue(ShadowToast.showedToast("已添加书签"));
		// The short sleep gives the note a later timestamp than the bookmark, which keeps the
		// newest-first order checked in the side-menu test deterministic.
		Thread.sleep(5);
		reader.findViewById(R.id.menu_note).performClick();
		// In the note dialog's view, child 1 is the text field that receives the note text.
		ViewGroup panel = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) panel.getChildAt(1)).setText("好看");
		tapButton(AlertDialog.BUTTON_POSITIVE);
		return reader;
	}

	@Test
	public void theSideMenuListsTheReadersBookmarkAndNoteNewestFirstAndOpensOne() throws Exception
	{
		BookShelfActivity shelf = ShelfSteps.launch();
		markInReader(shelf);

		Activity home = shelf.getParent();
		Activity favorites = BrowserTest.bookmarksFromTheSideMenu(home);
		ListView list = favorites.findViewById(R.id.listView);
		// The note comes first because it is newer, and the bookmark follows with an empty note.
		assertEquals("长篇.txt 第二章 相遇|好看;长篇.txt 第二章 相遇|;", rows(list));

		// Row 1 is the bookmark; picking it closes the list and starts the reader at the chapter
		// it marks.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(favorites.isFinishing());
		Activity reopened = Screens.start(shadowOf(favorites).getNextStartedActivity());
		assertTrue(reopened.findViewById(R.id.text_draw).getContentDescription().toString().contains("这是第二章的第1段"));
	}

	@Test
	public void aTapInABooksListShowsTheRowPicked() throws Exception
	{
		Activity reader = markInReader(ShelfSteps.launch());
		reader.findViewById(R.id.menu_notes).performClick();
		Activity notes = Screens.start(shadowOf(reader).getNextStartedActivity());
		ListView list = notes.findViewById(R.id.listView);
		// A null view is passed, so the row is rendered again afterwards to read its checkbox from
		// adapter state rather than from a stale view.
		list.performItemClick(null, 0, 0);
		View check = list.getAdapter().getView(0, null, list).findViewById(R.id.favorite_check);
		assertEquals(View.VISIBLE, check.getVisibility());
		assertEquals(R.drawable.checkbox_2_sel, shadowOf(check.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aBookmarkInAnOnlineBooksSecondChapterIsListedAndOpensThatChapter() throws Exception
	{
		// This test starts its own server because only it reads an online book, and the finally
		// block stops the server even when an assertion fails.
		StubServer server = StubServer.start();
		try
		{
			BookIdUtils.addOnlineBook(false, "山海行记", "20001", 5, "ndaction:readbyte(?bookid=20001)", false);
			BookShelfActivity shelf = ShelfSteps.launch();
			Activity reader = ShelfSteps.openBook(shelf, "山海行记.ndl");
			View page = reader.findViewById(R.id.text_draw);
			// Chapter text arrives from the server, so the test waits for it before and after
			// moving to the next chapter.
			Wait.until(() -> page.getContentDescription().toString().startsWith("第一章 出山"));
			reader.findViewById(R.id.menu_next_chapter).performClick();
			Wait.until(() -> page.getContentDescription().toString().startsWith("第二章 渡河"));
			reader.findViewById(R.id.menu_bookmark).performClick();

			Activity home = shelf.getParent();
			Activity favorites = BrowserTest.bookmarksFromTheSideMenu(home);
			ListView list = favorites.findViewById(R.id.listView);
			assertEquals("山海行记 第二章 渡河|;", rows(list));
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			// The first screen started from the list then starts the reader by itself through the
			// application, so the wait watches the application's queue of started activities.
			Screens.start(shadowOf(favorites).getNextStartedActivity());
			Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Activity opened = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertTrue(opened.findViewById(R.id.text_draw).getContentDescription().toString().startsWith("第二章 渡河"));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void aBooksNotesAreEditedAndDeletedOneSelectedAndAllThenItShowsNone() throws Exception
	{
		BookShelfActivity shelf = ShelfSteps.launch();
		Activity reader = markInReader(shelf);
		// A second bookmark makes three entries: bookmark, note and bookmark.
		reader.findViewById(R.id.menu_bookmark).performClick();
		reader.findViewById(R.id.menu_notes).performClick();
		Activity notes = Screens.start(shadowOf(reader).getNextStartedActivity());
		ListView list = notes.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());

		// A long click on row 1 opens a dialog, and picking its third item opens the edit box
		// whose view is the text field itself.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 2, 2);
		ShelfSteps.idle();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("很好看");
		tapButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("笔记已保存"));
		assertTrue(rows(list).contains("|很好看;"));

		// Deleting row 0 and confirming takes the count from 3 to 2.
		list.getAdapter().getView(0, null, list).findViewById(R.id.favorite_delete).performClick();
		tapButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, list.getAdapter().getCount());

		// Following the test's name, a menu pick, a row tap, a second menu pick and a confirmation
		// delete one selected entry, taking the count from 2 to 1. The third menu pick with
		// confirmation clears the rest.
		menu(notes, 997);
		list.performItemClick(null, 0, 0);
		menu(notes, 998);
		tapButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());

		menu(notes, 999);
		tapButton(AlertDialog.BUTTON_POSITIVE);
		// With no entries left, the empty layout and its message replace the list layout.
		assertEquals(View.VISIBLE, notes.findViewById(R.id.layout_none).getVisibility());
		assertEquals("还没有书签和书摘", ((TextView) notes.findViewById(R.id.text)).getText().toString());
		assertEquals(View.GONE, notes.findViewById(R.id.layout_has).getVisibility());
	}
}
