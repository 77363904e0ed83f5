/*
 * Robolectric tests of the book shelf tab. Each test writes small book files into the app's book
 * folder, launches the program as the system does and drives the shelf through taps, long presses,
 * drags, menu items and dialogs, then checks the shelf's fields and views. setUp stops the server,
 * runs AsyncTask work inline, drops the database helpers, empties the book folder and sets the
 * gender flag before launch. idle advances the main looper after each step so that posted work has
 * run before the checks.
 */
package com.tormelin.bookshelf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.changdulib.util.storage.PathUtils;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest
{
	private File bookDir;
	private Changdu home;

	@Before
	public void setUp() throws Exception
	{
		// The local jobs run with the server gone: its address is this machine's, on a closed port.
		StubServer.start().stop();
		// AsyncTask work then runs on the calling thread, so a book scan started by a tap has
		// finished when the tap returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Drops any database helper left by an earlier test, so the next access creates a new one.
		resetStores();
		bookDir = new File(PathUtils.getBookPath());
		// Emptied and recreated, so the shelf sees only the files this test writes.
		deleteTree(bookDir);
		bookDir.mkdirs();
		// The flag is set before launch, whose cast to Changdu needs the main screen, not the
		// gender screen, to come first.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
	}

	@After
	public void tearDown() throws Exception
	{
		// Also run after each test, so helpers from here do not carry over into another class's
		// tests.
		resetStores();
	}

	/** The stores are process-wide; each test has a fresh app and database folder. */
	public static void resetStores() throws Exception
	{
		// Every CacheFactory field whose type is an SQLiteOpenHelper is set to null. set is given
		// no object, so these fields are taken to be static.
		for (Field f : CacheFactory.class.getDeclaredFields())
		{
			if (SQLiteOpenHelper.class.isAssignableFrom(f.getType()))
			{
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	public static void deleteTree(File f)
	{
		// Children go first, since File.delete fails on a folder that still has entries. listFiles
		// gives null for a plain or missing file, which ends the recursion, and failed deletes are
		// ignored.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			deleteTree(children[i]);
		}
		f.delete();
	}

	private File book(String name) throws IOException
	{
		File f = new File(bookDir, name);
		// Parent folders are created so that a name with a folder part, such as 小说/活着.txt, lands
		// in a subfolder. Every book holds the same UTF-8 text, which the reader test looks for.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write("第一章".getBytes("UTF-8"));
		out.close();
		return f;
	}

	private static void idle()
	{
		// Advances the main looper's clock by 100 ms and runs everything due by then, delayed
		// posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Starts the program as the system does and returns the shelf tab. */
	private BookShelfActivity launch()
	{
		// Kept in the field because tests reach the tab bar, the menu button and key events
		// through the home screen.
		home = (Changdu) Screens.launch();
		idle();
		// The looper has run the work queued during launch before the current tab is read.
		return (BookShelfActivity) home.getCurrentActivity();
	}

	private static List<String> names(List<BookItem> items)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (BookItem item : items)
		{
			names.add(item.name);
		}
		return names;
	}

	private static BookShelfTableLayout page(BookShelfActivity shelf)
	{
		// Only the page the pager shows now; cell indexes in cover and drag count within this
		// page.
		return (BookShelfTableLayout) shelf.mShelfPagerAdapter.getCurrentView();
	}

	private static BookShelfImageView cover(BookShelfActivity shelf, int index)
	{
		return (BookShelfImageView) page(shelf).getCell(index).findViewById(R.id.shelf_cover);
	}

	/** Drags a cover on the edited grid and lets go at the given point of another cell. */
	private static void drag(BookShelfActivity shelf, int from, int to, boolean ontoCenter)
	{
		// The looper runs first so the layout is done and the cells have their positions before
		// coordinates are read.
		idle();
		BookShelfTableLayout table = page(shelf);
		View a = table.getCell(from);
		View b = table.getCell(to);
		View rowA = (View) a.getParent();
		View rowB = (View) b.getParent();
		// A cell's point in table coordinates adds its row's offset to its own. With a row at left
		// 0, top 200 and a cell at left 120, 100 by 150, the centre is (170, 275) and the corner
		// point is (123, 203).
		float ax = rowA.getLeft() + a.getLeft() + a.getWidth() / 2F;
		float ay = rowA.getTop() + a.getTop() + a.getHeight() / 2F;
		// ontoCenter picks the drop point. The centre of the target cell drops onto that book,
		// while 3 pixels inside its top-left corner only moves the dragged book to that place, as
		// the drag test shows.
		float bx = rowB.getLeft() + b.getLeft() + (ontoCenter ? b.getWidth() / 2F : 3);
		float by = rowB.getTop() + b.getTop() + (ontoCenter ? b.getHeight() / 2F : 3);
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t, with the move 50 ms and the release 100 ms after
		// it. They go to the table as a whole, not to the cells.
		table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
		table.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bx, by, 0));
		table.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bx, by, 0));
		idle();
	}

	@Test
	public void shelfListsTheBookFilesWithDefaultCovers() throws Exception
	{
		// Four files: the picture is not a book and stays off the shelf, and the book in a
		// subfolder is listed under its own file name, which leaves three items.
		book("三体.txt");
		book("围城.epub");
		book("照片.jpg");
		book("小说/活着.txt");
		BookShelfActivity shelf = launch();
		assertEquals(3, shelf.mVisibleBookItems.size());
		assertTrue(names(shelf.mVisibleBookItems).containsAll(java.util.Arrays.asList("三体.txt", "围城.epub", "活着.txt")));
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_pager).getVisibility());
		for (int i = 0; i < 3; i++)
		{
			BookShelfImageView cover = cover(shelf, i);
			// Each cover comes from the default cover resource, and the name under it is what
			// getDisplayTitle makes of the item.
			assertEquals(R.drawable.shelf_default_cover, shadowOf(cover.getDrawable()).getCreatedFromResId());
			assertEquals(ShelfSelectionManager.getDisplayTitle(shelf.mVisibleBookItems.get(i)),
					((TextView) page(shelf).getCell(i).findViewById(R.id.shelf_name)).getText().toString());
		}
	}

	@Test
	public void emptyShelfSaysSo()
	{
		BookShelfActivity shelf = launch();
		// With no book files, the empty-shelf view shows and the pager is gone.
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_empty_wrapper).getVisibility());
		assertEquals(View.GONE, shelf.findViewById(R.id.shelf_pager).getVisibility());
	}

	@Test
	public void menuSwitchesBetweenGridAndList() throws Exception
	{
		book("三体.txt");
		book("围城.txt");
		BookShelfActivity shelf = launch();
		shelf.findViewById(R.id.shelf_menu).performClick();
		assertTrue(shelf.mPopupMenu.isShowing());
		// The mode switch is the popup's first child. Its caption names the mode it switches to,
		// so the caption changes after each press.
		TextView modeItem = (TextView) ((android.view.ViewGroup) shelf.mPopupMenu.getContentView()).getChildAt(0);
		assertEquals("列表模式", modeItem.getText().toString());
		modeItem.performClick();
		// Runs the looper 600 ms ahead so that everything the press queued, the popup's dismissal
		// included, is done before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(shelf.mPopupMenu.isShowing());
		assertTrue(shelf.isListMode());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_list_wrapper).getVisibility());
		assertEquals(View.GONE, shelf.findViewById(R.id.shelf_pager).getVisibility());
		// List mode shows both books as rows of the list adapter.
		assertEquals(2, ((ListView) shelf.findViewById(R.id.shelf_list)).getAdapter().getCount());
		assertEquals("书架模式", modeItem.getText().toString());
		modeItem.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(shelf.isListMode());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_pager).getVisibility());
		assertEquals("列表模式", modeItem.getText().toString());
	}

	@Test
	public void openingABookStartsTheReaderWithItsPath() throws Exception
	{
		File file = book("三体.txt");
		BookShelfActivity shelf = launch();
		cover(shelf, 0).performClick();
		// The next started intent is read from the application's shadow and must carry the book's
		// absolute path.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(file.getAbsolutePath(), started.getStringExtra("absolutePath"));
		// Starting that intent shows the book's text, and opening the book stamps a positive
		// readTime on its database row.
		assertTrue(Screens.dump(Screens.start(started).getWindow().getDecorView()).contains("\"第一章\""));
		assertTrue(CacheFactory.getBookShelfDbHelper().getItemByPath(file.getAbsolutePath()).readTime > 0);
	}

	@Test
	public void longPressEditsSelectAllAndDeleteWithItsFile() throws Exception
	{
		File a = book("三体.txt");
		File b = book("围城.txt");
		BookShelfActivity shelf = launch();
		// The long press enters edit mode with only the pressed book selected, shows the edit bar
		// and hides the home tab bar.
		cover(shelf, 0).performLongClick();
		assertTrue(shelf.mEditMode);
		assertEquals(1, shelf.mSelectedItems.size());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_edit_bar).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tab_group).getVisibility());
		// While editing, the home menu button does not open the side menu.
		home.findViewById(R.id.tab_menu).performClick();
		assertFalse(home.isMenuOpen());
		TextView selectAll = (TextView) shelf.findViewById(R.id.sel_tex);
		// Select-all picks both books, and its caption changes to the deselect-all text.
		selectAll.performClick();
		assertEquals(2, shelf.mSelectedItems.size());
		assertEquals("取消全选", selectAll.getText().toString());

		shelf.findViewById(R.id.shelf_delete_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Ticking delete_source sets mDeleteResource, so the confirm also deletes the files on
		// disk.
		dialog.findViewById(R.id.delete_source).performClick();
		assertTrue(shelf.mDeleteResource);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the deletion the shelf is empty, edit mode has ended and the tab bar is back.
		idle();
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertFalse(shelf.mEditMode);
		assertTrue(shelf.mVisibleBookItems.isEmpty());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab_group).getVisibility());
	}

	@Test
	public void deleteWithoutTheFileKeepsItOffTheShelfAfterARescan() throws Exception
	{
		book("三体.txt");
		book("围城.txt");
		BookShelfActivity shelf = launch();
		cover(shelf, 0).performLongClick();
		// Path of the pressed book, kept to check the file on disk and the rescan.
		String removed = shelf.mSelectedItems.get(0).path;
		// The confirm follows without ticking delete_source, so only the shelf entry goes and the
		// file stays on disk.
		shelf.findViewById(R.id.shelf_delete_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(removed).exists());
		// A rescan of the folder does not bring the removed book back, although its file is still
		// there.
		shelf.startLoadingBooks();
		idle();
		assertEquals(1, shelf.mVisibleBookItems.size());
		assertFalse(names(shelf.mVisibleBookItems).contains(new File(removed).getName()));
		// a file removed from the disk leaves the shelf at the next scan
		new File(shelf.mVisibleBookItems.get(0).path).delete();
		shelf.startLoadingBooks();
		idle();
		assertTrue(shelf.mVisibleBookItems.isEmpty());
	}

	@Test
	public void moveBooksIntoANewFolderOpenItAndGoBackUp() throws Exception
	{
		book("三体.txt");
		book("围城.txt");
		book("活着.txt");
		BookShelfActivity shelf = launch();
		cover(shelf, 0).performLongClick();
		String first = shelf.mSelectedItems.get(0).name;
		// The move opens a chooser; its first item puts the selected book into a new folder.
		shelf.findViewById(R.id.mov_book_text).performClick();
		ShadowAlertDialog chooser = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		chooser.clickOnItem(0);
		idle();
		// Still three items: the new folder takes the moved book's place beside the two others.
		assertEquals(3, shelf.mVisibleBookItems.size());
		BookItem folder = null;
		for (BookItem item : shelf.mVisibleBookItems)
		{
			// Keeps the last folder met in the list; this shelf has just the one.
			folder = item.isFolder() ? item : folder;
		}
		assertEquals("新建文件夹", folder.name);
		assertFalse(names(shelf.mVisibleBookItems).contains(first));

		// Edit mode is left before the folder is clicked, so that the click opens it. The folder's
		// cover is the folder drawable.
		shelf.exitEditMode();
		int index = shelf.mVisibleBookItems.indexOf(folder);
		assertEquals(R.drawable.cover_background_min_folder, shadowOf(cover(shelf, index).getDrawable()).getCreatedFromResId());
		cover(shelf, index).performClick();
		// Inside the folder, the title shows the folder's name and only the moved book is listed.
		assertFalse(shelf.mIsRootFolder);
		assertEquals("新建文件夹", ((TextView) shelf.findViewById(R.id.shelf_title)).getText().toString());
		assertEquals(java.util.Collections.singletonList(first), names(shelf.mVisibleBookItems));
		// The back key goes up as the title's back button does, without leaving the program.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		// Both key down and key up are sent. Home must still be running afterwards, back at the
		// root with three items.
		assertFalse(home.isFinishing());
		assertTrue(shelf.mIsRootFolder);
		assertEquals(3, shelf.mVisibleBookItems.size());
	}

	@Test
	public void dragReordersAndDropOnABookMakesAFolder() throws Exception
	{
		book("a.txt");
		book("b.txt");
		book("c.txt");
		book("d.txt");
		BookShelfActivity shelf = launch();
		// Names are taken from mBookItems, the full item list, before any drag.
		List<String> before = names(shelf.mBookItems);
		// Edit mode is entered first; the drags below work on the edited grid.
		cover(shelf, 0).performLongClick();
		// A corner drop moves the first book to the third place, so the old order 0, 1, 2, 3
		// becomes 1, 2, 0, 3.
		drag(shelf, 0, 2, false);
		assertEquals(java.util.Arrays.asList(before.get(1), before.get(2), before.get(0), before.get(3)), names(shelf.mBookItems));

		// a drop on the middle of a book puts both into a new folder; the next gets a free name
		drag(shelf, 0, 1, true);
		// Two drops of two books each leave two items, both folders, and the first folder holds
		// two books.
		drag(shelf, 1, 2, true);
		assertEquals(2, shelf.mBookItems.size());
		assertEquals(java.util.Arrays.asList("新建文件夹", "新建文件夹1"), names(shelf.mBookItems));
		assertEquals(2, shelf.mBookItems.get(0).getChildren().size());
	}

	@Test
	public void dropIntoAFolderRefusesASecondBookOfTheSameName() throws Exception
	{
		book("a.txt");
		book("b.txt");
		book("sub/a.txt");
		BookShelfActivity shelf = launch();
		// Sorting by path fixes the order as a.txt, b.txt, then sub/a.txt, so cells 0 and 1 are
		// the two top-level books.
		java.util.Collections.sort(shelf.mBookItems, new java.util.Comparator<BookItem>()
		{
			@Override
			public int compare(BookItem x, BookItem y)
			{
				return x.path.compareTo(y.path);
			}
		});
		// refreshShelf redraws the cells in the new order before the drags use cell indexes.
		shelf.refreshShelf(false);
		cover(shelf, 0).performLongClick();
		// Dropping a.txt on b.txt makes a folder, and the a.txt from sub is then the only other
		// item.
		drag(shelf, 0, 1, true);
		assertEquals(2, shelf.mBookItems.size());
		// The folder's place is not fixed, so its index is looked up and the book is the other of
		// the two cells.
		int folder = shelf.mBookItems.get(0).isFolder() ? 0 : 1;
		drag(shelf, 1 - folder, folder, true);
		// The second a.txt is refused with a toast, and the shelf keeps its two items.
		assertEquals("文件夹中已有同名的书", ShadowToast.getTextOfLatestToast());
		assertEquals(2, shelf.mBookItems.size());
	}

	@Test
	public void searchFindsBooksByNameAndBackLeavesTheSearch() throws Exception
	{
		book("三体.txt");
		book("三国演义.txt");
		book("围城.txt");
		BookShelfActivity shelf = launch();
		EditText search = (EditText) shelf.mListHeaderView.findViewById(R.id.search_text);
		search.setText("三");
		// The search runs on the editor's search action, not on typing. Two of the three names
		// contain the searched character, and the title switches to the search-results caption.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertTrue(shelf.mIsSearching);
		assertEquals(2, shelf.mVisibleBookItems.size());
		assertFalse(names(shelf.mVisibleBookItems).contains("围城.txt"));
		assertEquals("搜索结果", ((TextView) shelf.findViewById(R.id.shelf_title)).getText().toString());

		View back = shelf.findViewById(R.id.shelf_back);
		back.performClick();
		// Robolectric's SystemClock.sleep moves the clock forward instead of blocking, so the
		// presses are 2.1 s apart. The search is checked as left only after the second press.
		SystemClock.sleep(2100);
		back.performClick();
		idle();
		assertFalse(shelf.mIsSearching);
		assertEquals(3, shelf.mVisibleBookItems.size());
	}

	@Test
	public void sortButtonsOrderTheShelfAndTheOrderIsKept() throws Exception
	{
		book("b围城.txt");
		book("a三体.txt");
		book("c活着.txt");
		BookShelfActivity shelf = launch();
		android.view.ViewGroup sortButtons = (android.view.ViewGroup) shelf.mListHeaderView.findViewById(R.id.label_panel);
		// Child 1 of the sort panel orders by name. The order survives refreshShelf(true), and
		// cell 0 shows the title without its extension.
		sortButtons.getChildAt(1).performClick();
		idle();
		assertEquals(java.util.Arrays.asList("a三体.txt", "b围城.txt", "c活着.txt"), names(shelf.mBookItems));
		shelf.refreshShelf(true);
		assertEquals(java.util.Arrays.asList("a三体.txt", "b围城.txt", "c活着.txt"), names(shelf.mBookItems));
		assertEquals("a三体", ((TextView) page(shelf).getCell(0).findViewById(R.id.shelf_name)).getText().toString());
	}

	@Test
	public void readingTwoBooksPutsTheLastReadFirstInTheRecentSort() throws Exception
	{
		book("a三体.txt");
		book("b围城.txt");
		book("c活着.txt");
		BookShelfActivity shelf = launch();
		((android.view.ViewGroup) shelf.mListHeaderView.findViewById(R.id.label_panel)).getChildAt(0).performClick();
		// The child 0 pressed above orders by recent reading. Each pass opens one book and brings
		// home back to the front.
		for (String name : new String[] { "b围城.txt", "c活着.txt" })
		{
			// A few milliseconds between reads keep the two open times apart.
			Thread.sleep(5);
			// The index is looked up by name each time, because a read can move the book.
			cover(shelf, names(shelf.mVisibleBookItems).indexOf(name)).performClick();
			// the reader opens over the main screen, and closes back to it
			Screens.returnTo(home);
			idle();
		}
		// The book read last comes first, the earlier read next and the unread one last.
		assertEquals(java.util.Arrays.asList("c活着.txt", "b围城.txt", "a三体.txt"), names(shelf.mBookItems));
		assertEquals("c活着", ((TextView) page(shelf).getCell(0).findViewById(R.id.shelf_name)).getText().toString());
	}
}
