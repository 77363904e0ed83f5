/*
 * Robolectric tests that open books the way a user does, then read and page through them. Each
 * test writes its book files into bookDir and opens one of two ways: openFromShelf taps the
 * shelf's cover, and openFromBrowser imports through the shelf menu's file browser. The shown page
 * is read as plain text from text_draw's content description, and pages turn through touches that
 * touch() dispatches to that view. Zip, rar, epub, UMD and picture-book files are built byte by
 * byte in the tests. Online-book tests start StubServer and stop it in finally; everything else
 * runs with no server answering.
 */
package com.tormelin.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.bookread.text.GivePresentActivity;
import com.tormelin.bookread.text.ReplyCommentActivity;
import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.bookread.text.SmartSplitChapter;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookShelfTest;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.browser.BrowserTest;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.iconifiedText.FileEntry;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.view.TabGroup;
import com.tormelin.home.Changdu;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.stub.StubServer;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The text reader, opened from the shelf as the user does. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest
{
	/**
	 * Static so the static book builders and openFromBrowser can reach it; it points at
	 * PathUtils.getBookPath() and is emptied for every test.
	 */
	static File bookDir;

	@Before
	public void setUp() throws Exception
	{
		// Starting and stopping at once leaves no server running, so a test has a server only if
		// it starts its own.
		StubServer.start().stop();
		// AsyncTasks run on the calling thread, so their results are in place as soon as the call
		// that started them returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BookShelfTest.resetStores();
		bookDir = new File(PathUtils.getBookPath());
		// The folder is deleted and remade, so it holds only this test's files. openFromShelf
		// relies on that to tap the only book, and openFromBrowser to count the files.
		BookShelfTest.deleteTree(bookDir);
		bookDir.mkdirs();
		// commit() writes synchronously, so the flag is stored before the first Screens.launch()
		// reads the preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
	}

	@After
	public void tearDown() throws Exception
	{
		// Signs out, so a test's login never carries into the next.
		SessionManager.setUserInfo(null);
		BookShelfTest.resetStores();
	}

	/** A book of three chapters of forty paragraphs each: several pages a chapter. */
	static File book(String name) throws IOException
	{
		// Each chapter is a heading line followed by 40 paragraphs, and every line ends with CRLF.
		StringBuilder text = new StringBuilder();
		String[] chapters = {"第一章 开端", "第二章 相遇", "第三章 归来"};
		for (String chapter : chapters)
		{
			text.append(chapter).append("\r\n");
			for (int i = 1; i <= 40; i++)
			{
				text.append("　　这是").append(chapter, 0, 3).append("的第").append(i).append("段。\r\n");
			}
		}
		File f = new File(bookDir, name);
		FileOutputStream out = new FileOutputStream(f);
		// Written as GBK, unlike the UTF-8 text used in the other tests.
		out.write(text.toString().getBytes("GBK"));
		out.close();
		return f;
	}

	static void idle()
	{
		// Advances the main looper by 100 ms, running posted tasks and delayed ones that fall due
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Starts the program and taps the shelf's (only) book: the reader it starts. */
	static ActivityController<TextViewerActivity> openFromShelf()
	{
		Changdu home = (Changdu) Screens.launch();
		idle();
		// Changdu hosts its tabs as activities, and the shelf is the current one after launch.
		BookShelfActivity shelf = (BookShelfActivity) home.getCurrentActivity();
		shelf.findViewById(R.id.shelf_cover).performClick();
		// The shelf starts the reader through the application, so the intent is taken from the
		// application's shadow.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// setup() takes the reader through create, start and resume. The controller is returned so
		// a test can later pause, stop and destroy it.
		return Robolectric.buildActivity(TextViewerActivity.class, started).setup();
	}

	static String page(TextViewerActivity reader)
	{
		return reader.findViewById(R.id.text_draw).getContentDescription().toString();
	}

	/** A finger put down at fromX (a share of the width) and lifted at toX. */
	static void touch(View view, float fromX, float toX)
	{
		// fromX and toX are shares of the width. 0.9 → 0.9 is a tap on the right side, and 0.8 →
		// 0.2 is a swipe from right to left.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * fromX, y, 0));
		// The lift comes 80 ms after the touch, at the same height, the middle of the view.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, view.getWidth() * toX, y, 0));
		idle();
	}

	@Test
	public void aBookOpensAtItsStartAndPagesForwardAndBack() throws Exception
	{
		book("长篇.txt");
		TextViewerActivity reader = openFromShelf().get();
		View draw = reader.findViewById(R.id.text_draw);
		String first = page(reader);
		// CRLF line ends show as "\n" on the page, and the book opens at its first heading.
		assertTrue(first, first.startsWith("第一章 开端\n　　这是第一章的第1段。"));
		touch(draw, 0.9f, 0.9f);
		String second = page(reader);
		// The second page starts inside the first chapter's paragraphs and shares no text with the
		// first page.
		assertTrue(second, second.startsWith("　　这是第一章的第") && !first.contains(second));
		// A tap on the left side turns back.
		touch(draw, 0.1f, 0.1f);
		assertEquals(first, page(reader));
		// A right-to-left swipe turns forward like a right tap; the next swipe, left to right,
		// turns back.
		touch(draw, 0.8f, 0.2f);
		assertEquals(second, page(reader));
		touch(draw, 0.2f, 0.8f);
		assertEquals(first, page(reader));
		// A tap in the middle opens the top menu and leaves the page where it is.
		touch(draw, 0.5f, 0.5f);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.menu_top).getVisibility());
		assertEquals(first, page(reader));
	}

	@Test
	public void theChapterListJumpsAndTheBookReopensWhereItWasLeft() throws Exception
	{
		File file = book("长篇.txt");
		ActivityController<TextViewerActivity> controller = openFromShelf();
		TextViewerActivity reader = controller.get();
		// The middle tap opens the menu bar that holds the chapter button.
		touch(reader.findViewById(R.id.text_draw), 0.5f, 0.5f);
		reader.findViewById(R.id.menu_chapters).performClick();
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Three chapters are found, one per heading that book() wrote.
		assertEquals(3, list.getListView().getAdapter().getCount());
		assertEquals("第三章 归来", list.getListView().getAdapter().getItem(2));
		// Item 1 jumps to the second chapter's first page.
		shadowOf(list).clickOnItem(1);
		assertTrue(page(reader).startsWith("第二章 相遇"));
		touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
		String left = page(reader);
		long before = System.currentTimeMillis();
		// Taking the reader through pause, stop and destroy stores the reading time on the shelf
		// record, so readTime is at least the time noted before.
		controller.pause().stop().destroy();
		assertTrue(CacheFactory.getBookShelfDbHelper().getItemByPath(file.getAbsolutePath()).readTime >= before);

		// Reopening from the shelf lands on the page that was left.
		TextViewerActivity again = openFromShelf().get();
		assertEquals(left, page(again));
	}

	@Test
	public void aBookInAZipAndAnHtmlPageInAZipOpenFromTheFileBrowser() throws Exception
	{
		File zip = new File(bookDir, "书包.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The archive starts with a non-text entry; the reader opens the .txt inside the subfolder
		// instead.
		out.putNextEntry(new ZipEntry("说明.jpg"));
		out.write(new byte[] {1, 2});
		out.putNextEntry(new ZipEntry("短篇/故事.txt"));
		out.write("第一章 雨夜\n　　窗外下着雨。".getBytes("UTF-8"));
		out.close();
		assertEquals("第一章 雨夜\n　　窗外下着雨。", page((TextViewerActivity) openFromBrowser("书包.zip")));

		out = new ZipOutputStream(new FileOutputStream(new File(bookDir, "网页.zip")));
		out.putNextEntry(new ZipEntry("page.html"));
		// HTML paragraphs are separated by a blank line ("\n\n") and the title is not shown.
		out.write("<html><head><title>页</title></head><body><p>第一章 雨夜</p><p>窗外下着雨。</p></body></html>".getBytes("UTF-8"));
		out.close();
		assertEquals("第一章 雨夜\n\n窗外下着雨。", page((TextViewerActivity) openFromBrowser("网页.zip")));
	}

	@Test
	public void anHtmlPageInARarOpensFromTheFileBrowserAsItsText() throws Exception
	{
		rar(new File(bookDir, "网页.rar"), new String[] {"web/page.html"}, new byte[][] {
				"<html><head><title>网页</title></head><body><h1>第一章 网页</h1><p>页面上只有一句话。</p></body></html>".getBytes("UTF-8")});
		// The heading and the paragraph of the HTML inside the rar are shown with a blank line
		// between them.
		assertEquals("第一章 网页\n\n页面上只有一句话。", page((TextViewerActivity) openFromBrowser("网页.rar")));
	}

	@Test
	public void aNoteInABookInARarAndInAZipReopensAtItsPageFromTheSideMenu() throws Exception
	{
		byte[] text = Files.readAllBytes(book("长篇.txt").toPath());
		// The rar holds the same book bytes as the zip, and each archive also holds a second, tiny
		// entry.
		rar(new File(bookDir, "旅途集.rar"), new String[] {"trip/moon.txt", "trip/road.txt"}, new byte[][] {text, {'a'}});
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(bookDir, "书匣.zip")));
		out.putNextEntry(new ZipEntry("box/a.txt"));
		out.write(text);
		// box/b.txt is written with no data, so it is an empty entry.
		out.putNextEntry(new ZipEntry("box/b.txt"));
		out.close();
		for (String name : new String[] {"旅途集.rar", "书匣.zip"})
		{
			TextViewerActivity reader = (TextViewerActivity) openFromBrowser(name);
			// Going to the next chapter and one page on gives a noted page away from the start.
			reader.findViewById(R.id.menu_next_chapter).performClick();
			touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
			String noted = page(reader);
			reader.findViewById(R.id.menu_note).performClick();
			// Confirms the note dialog, which records the note on this page.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// A fresh launch reaches the bookmark list through the side menu; item 0 is the note
			// just made.
			ListView notes = BrowserTest.bookmarksFromTheSideMenu(Screens.launch()).findViewById(R.id.listView);
			notes.performItemClick(null, 0, 0);
			Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			// The started reader must show exactly the noted page, for the rar book and for the
			// zip book.
			assertEquals(noted, page((TextViewerActivity) Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())));
		}
	}

	/** Starts the program, imports with 菜单 → 导入本地书籍 (its phone folder) and taps the file of that name: the screen it starts. */
	static Activity openFromBrowser(String name)
	{
		Changdu home = (Changdu) Screens.launch();
		idle();
		BookShelfActivity shelf = (BookShelfActivity) home.getCurrentActivity();
		// The shelf menu opens a popup window; child 3 of its content is the import entry (菜单 →
		// 导入本地书籍).
		shelf.findViewById(R.id.shelf_menu).performClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.getChildAt(3).performClick();
		FileBrowser browser = (FileBrowser) Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		TabGroup tabs = browser.findViewById(R.id.tabGroup);
		for (int i = 0; i < tabs.getChildCount(); i++)
		{
			// Picks the tab whose text is 手机目录; other children of the tab group are skipped.
			if (tabs.getChildAt(i) instanceof TextView && "手机目录".equals(((TextView) tabs.getChildAt(i)).getText().toString()))
			{
				tabs.getChildAt(i).performClick();
			}
		}
		ListView list = browser.findViewById(R.id.list);
		// Polls until the list shows one entry per file in bookDir, so the file looked for is
		// listed.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == bookDir.list().length);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (name.equals(((FileEntry) list.getAdapter().getItem(i)).getName()))
			{
				// The entry's own view is passed as the clicked view, as a real tap would do.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The screen that the file browser starts for the tapped file.
		return Screens.start(shadowOf(browser).getNextStartedActivity());
	}

	/** A rar of stored (unpacked) files, as RAR 2.0 writes one. */
	static void rar(File f, String[] names, byte[][] data) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The fixed leading bytes of the archive, written before any block.
		out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
		// A block of type 0x73 whose six extra bytes are all zero.
		rarBlock(out, 0x73, new byte[6]);
		for (int i = 0; i < names.length; i++)
		{
			CRC32 crc = new CRC32();
			crc.update(data[i]);
			// The 25 fixed bytes are 4 + 4 + 1 + 4 + 4 + 1 + 1 + 2 + 4: packed size, unpacked
			// size, one byte, the data's CRC32, an int, two bytes, the name length and an int. The
			// name follows them.
			ByteBuffer head = ByteBuffer.allocate(25 + names[i].length()).order(ByteOrder.LITTLE_ENDIAN);
			// Packed and unpacked sizes are equal because the data is stored as is. The name
			// length counts chars, which matches its byte count only because the name is written
			// as US-ASCII.
			head.putInt(data[i].length).putInt(data[i].length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x5a210000)
					.put((byte) 20).put((byte) 0x30).putShort((short) names[i].length()).putInt(0x20).put(names[i].getBytes("US-ASCII"));
			rarBlock(out, 0x74, head.array());
			// Each file's data comes right after its header block.
			out.write(data[i]);
		}
		FileOutputStream file = new FileOutputStream(f);
		file.write(out.toByteArray());
		file.close();
	}

	/** A block: its header's CRC, type, flags (a file's: with data), size, then the rest given. */
	private static void rarBlock(ByteArrayOutputStream out, int type, byte[] rest) throws IOException
	{
		// Seven header bytes (CRC 2, type 1, flags 2, size 2) before the rest.
		ByteBuffer head = ByteBuffer.allocate(7 + rest.length).order(ByteOrder.LITTLE_ENDIAN);
		// Only type 0x74, the file block rar() writes, gets flag 0x8000. The size field counts the
		// whole block header, for example 7 + 6 = 13 for the 0x73 block.
		head.putShort((short) 0).put((byte) type).putShort((short) (type == 0x74 ? 0x8000 : 0)).putShort((short) (7 + rest.length)).put(rest);
		CRC32 crc = new CRC32();
		// The CRC covers every header byte after the CRC field itself.
		crc.update(head.array(), 2, head.capacity() - 2);
		// The (short) cast keeps the low 16 bits of the CRC32, which are written into the two
		// bytes left at offset 0.
		head.putShort(0, (short) crc.getValue());
		out.write(head.array());
	}

	static byte[] png() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 4×4 blank ARGB bitmap, as PNG at quality 100, is enough to count as a page picture.
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void aBookInARarAndAPictureBookInACbrOpenFromTheFileBrowser() throws Exception
	{
		rar(new File(bookDir, "书包.rar"), new String[] {"cover.jpg", "book/story.txt"},
				new byte[][] {{1, 2}, "第一章 雨夜\n　　窗外下着雨。".getBytes("UTF-8")});
		assertEquals("第一章 雨夜\n　　窗外下着雨。", page((TextViewerActivity) openFromBrowser("书包.rar")));

		// The pictures are stored out of name order, with a non-picture entry beside them.
		rar(new File(bookDir, "漫画.cbr"), new String[] {"02.png", "01.png", "read.txt"}, new byte[][] {png(), png(), {1}});
		// The reader hands a picture book on to another screen; Screens.follow opens that one.
		ListView pages = Screens.follow(openFromBrowser("漫画.cbr")).findViewById(R.id.comic_pages);
		assertEquals(2, pages.getAdapter().getCount());
		// Only the two pictures become pages, sorted by name, so 01.png comes first.
		assertEquals("01.png", pages.getAdapter().getView(0, null, pages).getContentDescription());
		assertNotNull(((android.widget.ImageView) pages.getAdapter().getView(0, null, pages)).getDrawable());
	}

	@Test
	public void anEpubShowsItsPagesAsChaptersInItsPackagesOrder() throws Exception
	{
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(bookDir, "远行.epub")));
		// container.xml points at the package file. The manifest lists b before a, and a's href is
		// percent-encoded ("a%20.html") while the zip entry is named "a .html". The spine orders
		// a, b, c.
		String[][] files = {{"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>"},
				{"OPS/book.opf", "<package><manifest><item id=\"b\" href=\"text/b.html\"/><item href=\"text/a%20.html\" id=\"a\"/></manifest>"
						+ "<item id=\"c\" href=\"text/c.html\"/><spine><itemref idref=\"a\"/><itemref idref=\"b\"/><itemref idref=\"c\"/></spine></package>"},
				{"OPS/text/a .html", "<html><head><title>启程</title></head><body><p>第一章 启程</p><p>天亮就走。</p></body></html>"},
				{"OPS/text/b.html", "<html><head><title>到达</title></head><body><p>第二章 到达</p><p>天黑才到。</p></body></html>"},
				{"OPS/text/c.html", "<html><body></body></html>"}};
		for (String[] file : files)
		{
			out.putNextEntry(new ZipEntry(file[0]));
			out.write(file[1].getBytes("UTF-8"));
		}
		out.close();
		// The epub is the only file in bookDir, so the shelf's book is this epub.
		TextViewerActivity reader = openFromShelf().get();
		// The first page is a's body: the spine's order wins over the manifest's.
		assertEquals("第一章 启程\n\n天亮就走。", page(reader));
		touch(reader.findViewById(R.id.text_draw), 0.5f, 0.5f);
		reader.findViewById(R.id.menu_chapters).performClick();
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Chapter titles come from each page's HTML title, so item 1 is b's 到达.
		assertEquals("到达", list.getListView().getAdapter().getItem(1));
		// a fits on one page, so a forward tap goes straight on to b.
		touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
		assertEquals("第二章 到达\n\n天黑才到。", page(reader));
	}

	/** book.chm: two pages and their contents file, compiled once with Free Pascal's chmcmd. */
	@Test
	public void aChmBookShowsItsPagesAndAnNdbBookSaysItCannotBeOpened() throws Exception
	{
		// Copied under a new name from the test resources beside this class.
		Files.copy(ReaderTest.class.getResourceAsStream("book.chm"), new File(bookDir, "山路.chm").toPath());
		TextViewerActivity reader = (TextViewerActivity) openFromBrowser("山路.chm");
		assertEquals("第一章 山路\n\n山路很长。", page(reader));
		touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
		assertEquals("第二章 河流\n\n河水很清。", page(reader));

		FileOutputStream out = new FileOutputStream(new File(bookDir, "旧书.ndb"));
		// A few bytes that the reader can't open as a book.
		out.write("NDB\0\0\1@\"3D".getBytes("ISO-8859-1"));
		out.close();
		// The reader finishes at once and shows the toast 打不开这本书 (can't open this book).
		assertTrue(openFromBrowser("旧书.ndb").isFinishing());
		assertEquals("打不开这本书", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anHtmlBookShowsItsBodyNotItsTitleAlone() throws Exception
	{
		FileOutputStream out = new FileOutputStream(new File(bookDir, "晚风.html"));
		out.write("<html><head><title>晚风</title></head><body><p>第一章 晚风</p><p>风从河上来。</p></body></html>".getBytes("UTF-8"));
		out.close();
		// The body's paragraphs are shown, and the head's title is not.
		assertEquals("第一章 晚风\n\n风从河上来。", page((TextViewerActivity) openFromBrowser("晚风.html")));
	}

	/** A UMD text book of two chapters, as its makers write one. */
	static void umd(File f, String title, String[] names, String[] texts) throws IOException
	{
		// content holds the chapter texts in a row. starts holds each chapter's byte offset into
		// content as a little-endian int. titles holds, for each name, one length byte followed by
		// the name.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		ByteArrayOutputStream starts = new ByteArrayOutputStream();
		ByteArrayOutputStream titles = new ByteArrayOutputStream();
		for (int i = 0; i < names.length; i++)
		{
			starts.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(content.size()).array());
			// Line ends become U+2029 and the text is UTF-16LE. For "卷一\n春眠不觉晓。\n" (ten chars)
			// that is 20 bytes, so the second chapter starts at offset 20.
			content.write(texts[i].replace('\n', '\u2029').getBytes("UTF-16LE"));
			// The length byte is chars × 2, the byte count in UTF-16LE; "卷一" gives 4.
			titles.write(names[i].length() * 2);
			titles.write(names[i].getBytes("UTF-16LE"));
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		// The chapter text is stored deflate-compressed.
		DeflaterOutputStream zip = new DeflaterOutputStream(packed);
		zip.write(content.toByteArray());
		zip.close();
		// A fixed 4096-byte buffer, enough for the small books written here; more data would throw
		// BufferOverflowException.
		ByteBuffer umd = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		// The leading int of the file.
		umd.putInt(0xde9a9b89);
		segment(umd, 1, new byte[] {1, 0, 0});
		segment(umd, 2, title.getBytes("UTF-16LE"));
		block(umd, packed.toByteArray());
		// Each of the segments 0x83 and 0x84 is followed by its data block: the chapter offsets,
		// then the chapter titles.
		segment(umd, 0x83, new byte[4]);
		block(umd, starts.toByteArray());
		segment(umd, 0x84, new byte[4]);
		block(umd, titles.toByteArray());
		FileOutputStream out = new FileOutputStream(f);
		// Only the bytes up to the buffer's position are written, not the whole 4096.
		out.write(umd.array(), 0, umd.position());
		out.close();
	}

	private static void segment(ByteBuffer umd, int id, byte[] data)
	{
		// The header is five bytes ('#', id 2, 0, length 1), so the length byte is data + 5; "古文"
		// in UTF-16LE (4 bytes) gives 9. One byte holds the length, so data must stay within 250
		// bytes.
		umd.put((byte) '#').putShort((short) id).put((byte) 0).put((byte) (data.length + 5)).put(data);
	}

	private static void block(ByteBuffer umd, byte[] data)
	{
		// '$', an int 0, then the block length, which is data + 9 for the nine header bytes.
		umd.put((byte) '$').putInt(0).putInt(data.length + 9).put(data);
	}

	@Test
	public void aUmdBookOpensWithItsChapters() throws Exception
	{
		umd(new File(bookDir, "古文.umd"), "古文", new String[] {"卷一", "卷二"}, new String[] {"卷一\n春眠不觉晓。\n", "卷二\n处处闻啼鸟。\n"});
		TextViewerActivity reader = openFromShelf().get();
		// Each chapter's trailing line end doesn't show on its page.
		assertEquals("卷一\n春眠不觉晓。", page(reader));
		touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
		// A forward tap from the first chapter's single page opens the second chapter.
		assertEquals("卷二\n处处闻啼鸟。", page(reader));
	}

	@Test
	public void anOnlineChapterLoadsFromTheServerAndAPaidOneShowsItsDialog() throws Exception
	{
		StubServer server = StubServer.start();
		try
		{
			TextViewerActivity reader = atSecondChapter();
			// The third chapter is paid, so turning forward asks the server and gets the buy
			// dialog.
			touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
			Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog buy = ShadowDialog.getLatestDialog();
			// The dialog shows the chapter's price as 本章 20 币 (this chapter: 20 coins).
			assertEquals("本章 20 币", ((TextView) buy.findViewById(R.id.wml_extra)).getText().toString());
			// Behind the dialog the page stays on the second chapter.
			assertTrue(page(reader).startsWith("第二章 渡河"));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void aPaidChapterWhoseDialogCannotBeHadSaysItFailedToLoad() throws Exception
	{
		StubServer server = StubServer.start();
		TextViewerActivity reader = atSecondChapter();
		// The server stops after the second chapter has loaded, so the paid chapter's dialog can't
		// be fetched.
		server.stop();
		touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
		// A failed fetch shows the reader_load_fail toast.
		Wait.until(() -> reader.getString(R.string.reader_load_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The reader must not be left waiting after the failure, and the page stays where it was.
		assertFalse(reader.isWaiting());
		assertTrue(page(reader).startsWith("第二章 渡河"));
	}

	/** The shelf's online book 山海行记 (20001), paged on to its second chapter. */
	private static TextViewerActivity atSecondChapter()
	{
		// Puts the online book 山海行记 (id 20001) on the shelf; its chapters come from StubServer.
		BookIdUtils.addOnlineBook(false, "山海行记", "20001", 5, "ndaction:readbyte(?bookid=20001)", false);
		TextViewerActivity reader = openFromShelf().get();
		Wait.until(() -> page(reader).startsWith("第一章 出山"));
		touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
		// The forward tap loads the second chapter from the server, so the test polls for it.
		Wait.until(() -> page(reader).startsWith("第二章 渡河"));
		return reader;
	}

	@Test
	public void theEndPageShowsRecommendationsAndOpensOne() throws Exception
	{
		StubServer server = StubServer.start();
		try
		{
			FileOutputStream out = new FileOutputStream(new File(bookDir, "短篇.txt"));
			// A one-page book, so a single forward tap goes past its end.
			out.write("第一章 完\n　　故事讲完了。".getBytes("UTF-8"));
			out.close();
			TextViewerActivity reader = openFromShelf().get();
			touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
			assertEquals(View.VISIBLE, reader.findViewById(R.id.end_page).getVisibility());
			// The end page shows and the comment panel stays hidden.
			assertEquals(View.GONE, reader.findViewById(R.id.comment_panel).getVisibility());
			GridView grid = reader.findViewById(R.id.layout_recommend_container);
			// The recommendations come from the server; two are expected.
			Wait.until(() -> grid.getAdapter().getCount() == 2);
			assertEquals(View.VISIBLE, grid.getVisibility());
			View first = grid.getAdapter().getView(0, null, grid);
			assertEquals("星河彼岸", ((TextView) first.findViewById(R.id.recommend_name)).getText().toString());
			// Clicking the first recommendation, 星河彼岸, starts a reader for it at its first
			// chapter, 第一章 归途.
			grid.performItemClick(first, 0, 0);
			Wait.until(() -> shadowOf(reader).peekNextStartedActivity() != null);
			TextViewerActivity opened = (TextViewerActivity) Screens.start(shadowOf(reader).getNextStartedActivity());
			assertTrue(page(opened).startsWith("第一章 归途"));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void aReplyToACommentIsPostedAndComesBack() throws Exception
	{
		StubServer server = StubServer.start();
		try
		{
			// Replies need a signed-in user, so reader01 signs in first.
			signIn((UserLoginActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class)), "reader01", "123456");
			// The URL carries the action 7001 and the comment id; the username extra names who is
			// replied to.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyCommentActivity.class)
					.putExtra(ReplyCommentActivity.ACTION_URL_EXTRA, "/service?actionid=7001&bookid=10001&commentid=c100011")
					.putExtra(ReplyCommentActivity.ACTION_USERNAME_EXTRA, "夜读人");
			ReplyCommentActivity reply = (ReplyCommentActivity) Screens.start(intent);
			// Send stays disabled while the text box is empty.
			assertFalse(reply.findViewById(R.id.tv_send).isEnabled());
			((EditText) reply.findViewById(R.id.editText_content)).setText("写得真好");
			reply.findViewById(R.id.tv_send).performClick();
			Wait.until(reply::isFinishing);
			assertEquals(1, server.requests(7001));
			assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
			ProtocolData.PortalItem_Style9_Child item = shadowOf(reply).getResultIntent()
					.getParcelableExtra(ReplyCommentActivity.REPLY_CALLBACK_EXTRA);
			// The returned item's content is prefixed with 回复 and the replied user's name, as in
			// 回复夜读人: 写得真好.
			assertEquals("回复夜读人: 写得真好", item.content);
			// The comment id in the result comes from the commentid in the URL.
			assertEquals("c100011", item.commentID);
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void theDetailPageLoadsFromTheReaderAndItsReadButtonOpensTheBook() throws Exception
	{
		StubServer server = StubServer.start();
		try
		{
			SidebarActivity detail = detailPage();
			// The detail page fills its title from the server, so the test polls for it.
			Wait.until(() -> "山海行记".equals(((TextView) detail.findViewById(R.id.style_title)).getText().toString()));
			assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_bottom_tab).getVisibility());
			// The first bottom tab is 评论 (comments).
			assertEquals("评论", ((TextView) detail.findViewById(R.id.tab_text1)).getText().toString());
			detail.findViewById(R.id.search).performClick();
			// The search button starts SearchActivity.
			assertEquals(com.tormelin.zone.search.SearchActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
			// The read button opens the book at its first chapter.
			detail.findViewById(R.id.btn_read).performClick();
			Wait.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
			TextViewerActivity opened = (TextViewerActivity) Screens.start(shadowOf(detail).getNextStartedActivity());
			assertTrue(page(opened).startsWith("第一章 出山"));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void theDetailPagesRewardAndCommentTellTheServersWord() throws Exception
	{
		StubServer server = StubServer.start();
		try
		{
			SidebarActivity detail = detailPage();
			// The second tab, once loaded, is 打赏 (reward).
			Wait.until(() -> "打赏".equals(((TextView) detail.findViewById(R.id.tab_text2)).getText().toString()));
			detail.findViewById(R.id.tab_layout2).performClick();
			// Rewarding while signed out shows 请先登录 (please sign in first).
			Wait.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
			UserLoginActivity login = (UserLoginActivity) Screens.start(new Intent(detail, UserLoginActivity.class));
			signIn(login, "reader01", "123456");
			// Once signed in, the comment tab opens an input dialog.
			detail.findViewById(R.id.tab_layout1).performClick();
			AlertDialog write = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) write.findViewById(R.id.action_input)).setText("好书");
			write.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			// The server's answer shows as 评论成功 (comment posted).
			Wait.until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void askedToSplitTheSplitServiceRecordsTheChapters() throws Exception
	{
		File file = book("长篇.txt");
		// The service is told the file, its name and the request code 1102.
		Intent service = new Intent(RuntimeEnvironment.getApplication(), SmartSplitChapter.class)
				.putExtra("absolutePath", file.getAbsolutePath()).putExtra("chapterName", "长篇.txt").putExtra("request", 1102);
		// The service is built and created directly, so its binder can be taken.
		IBinder binder = Robolectric.buildService(SmartSplitChapter.class, service).create().get().onBind(service);
		// Robolectric connects any bindService for this intent to that binder, so the reader binds
		// to the service built here.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
				service.getComponent(), binder);
		// The autosplitstring extra asks the reader to have the book split into chapters.
		Screens.start(new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class)
				.putExtra("absolutePath", file.getAbsolutePath()).putExtra("autosplitstring", "autosplit"));
		// The toast reports 已分为 3 章, one chapter per heading written by book().
		Wait.until(() -> "已分为 3 章".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aGiftFromTheDetailPageIsSentAfterLogin() throws Exception
	{
		StubServer server = StubServer.start();
		try
		{
			SidebarActivity detail = detailPage();
			Wait.until(() -> "评论".equals(((TextView) detail.findViewById(R.id.tab_text1)).getText().toString()));
			// The third tab starts the gift screen; the intent is kept to start it again.
			detail.findViewById(R.id.tab_layout3).performClick();
			Intent gift = shadowOf(detail).getNextStartedActivity();
			Activity signedOut = Screens.start(gift);
			// Signed out, the gift screen finishes at once and starts the login screen.
			assertTrue(signedOut.isFinishing());
			UserLoginActivity login = (UserLoginActivity) Screens.start(shadowOf(signedOut).getNextStartedActivity());
			signIn(login, "reader01", "123456");

			// After signing in, the same intent opens the gift screen for real.
			GivePresentActivity present = (GivePresentActivity) Screens.start(gift);
			GridView gifts = present.findViewById(R.id.lv_first);
			Wait.until(() -> gifts.getAdapter() != null && gifts.getAdapter().getCount() == 2);
			// money_2 shows 120, the balance shown beside the gifts.
			assertEquals("120", ((TextView) present.findViewById(R.id.money_2)).getText().toString());
			// free ones are sent unpaid; the records show each once it is sent
			gifts.performItemClick(gifts.getAdapter().getView(1, null, gifts), 1, 1);
			// Gift 1, 月票, is sent free.
			present.findViewById(R.id.to_give).performClick();
			((TabGroup) present.findViewById(R.id.tabGroup)).setSelectedTabIndex(1);
			ListView records = present.findViewById(R.id.lv_forth);
			// The records tab lists one entry once the send has gone through.
			Wait.until(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
			gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0);
			// Gift 0 is 鲜花 (flowers); its send adds a second record carrying that gift's message.
			assertEquals("鲜花", ((TextView) present.findViewById(R.id.present_name)).getText().toString());
			present.findViewById(R.id.to_give).performClick();
			Wait.until(() -> records.getAdapter().getCount() == 2);
			assertEquals("送你一朵小红花", ((TextView) records.getAdapter().getView(1, null, records).findViewById(R.id.gift_msg))
					.getText().toString());
			// the next start's account screen lists it among the presents given
			Changdu home = (Changdu) Screens.launch();
			// Drains the requests-for-result that the fresh launch queued itself, so the next one
			// taken is the one started by side_user.
			while (shadowOf((Activity) home).getNextStartedActivityForResult() != null)
			{
			}
			home.findViewById(R.id.side_user).performClick();
			Wait.until(() -> shadowOf((Activity) home).peekNextStartedActivityForResult() != null);
			// From the account screen the path goes to gift money, then received presents, then
			// the presents given.
			Activity account = Screens.start(shadowOf((Activity) home).getNextStartedActivityForResult().intent);
			account.findViewById(R.id.et_gift_money_rt).performClick();
			Activity giftMoney = Screens.start(shadowOf(account).getNextStartedActivity());
			giftMoney.findViewById(R.id.rt_received_presents).performClick();
			Activity received = Screens.start(shadowOf(giftMoney).getNextStartedActivity());
			received.findViewById(R.id.send_present).performClick();
			ListView given = Screens.start(shadowOf(received).getNextStartedActivity()).findViewById(R.id.present_list);
			// The given list has three entries and the third is the flowers just sent.
			Wait.until(() -> given.getCount() == 3);
			assertTrue(Screens.dump(given.getAdapter().getView(2, null, given)).contains("鲜花"));
			// another reader sees the book's gifts; another book has its own
			login = (UserLoginActivity) Screens.start(new Intent(login.getIntent()));
			// reader02 signs in through a new copy of the login screen.
			signIn(login, "reader02", "abc123");
			// reader02 sees reader01's (书虫小明's) gifts on this book: both the flowers and the 月票.
			assertTrue(giftRecords(Screens.start(gift), "书虫小明 送出 1 个：鲜花").contains("书虫小明 送出 1 个：月票"));
			// BOOK_ID_KEY set to 10001 opens the gift screen for another book.
			GivePresentActivity other = (GivePresentActivity) Screens.start(new Intent(gift).putExtra(GivePresentActivity.BOOK_ID_KEY, "10001"));
			GridView more = other.findViewById(R.id.lv_first);
			Wait.until(() -> more.getAdapter() != null && more.getAdapter().getCount() == 2);
			more.performItemClick(more.getAdapter().getView(1, null, more), 1, 1);
			other.findViewById(R.id.to_give).performClick();
			// That book's records hold reader02's own gift and none of reader01's.
			assertFalse(giftRecords(other, "夜读人 送出 1 个：月票").contains("书虫小明"));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void theFreeGiftsCountDownAsSentAndPastThemAGiftIsAPayment() throws Exception
	{
		StubServer server = StubServer.start();
		try
		{
			SidebarActivity detail = detailPage();
			Wait.until(() -> "评论".equals(((TextView) detail.findViewById(R.id.tab_text1)).getText().toString()));
			// Signing in before the gift tab opens the gift screen directly.
			signIn((UserLoginActivity) Screens.start(new Intent(detail, UserLoginActivity.class)), "reader01", "123456");
			detail.findViewById(R.id.tab_layout3).performClick();
			Intent gift = shadowOf(detail).getNextStartedActivity();
			GivePresentActivity present = (GivePresentActivity) Screens.start(gift);
			// 月票: the two left go free, then one is a payment (unpaid here)
			openGift(present, 1, "免费");
			// a count too long to be a number is taken back to 1
			((EditText) present.findViewById(R.id.present_num)).setText("99999999999");
			// A count too long to parse as a number is set back to "1".
			assertEquals("1", ((EditText) present.findViewById(R.id.present_num)).getText().toString());
			((EditText) present.findViewById(R.id.present_num)).setText("2");
			// Sends 2, the two free 月票 left, after which the price is no longer free.
			present.findViewById(R.id.to_give).performClick();
			// Past the free ones the price shows as 0币.
			openGift(present, 1, "0币");
			present.findViewById(R.id.to_give).performClick();
			// With no balance, the payment is refused with 余额不足，请先充值 (balance too low, please top
			// up).
			Wait.until(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
			// setPaid(true) makes StubServer accept the payment, after which the detail panel
			// closes.
			server.setPaid(true);
			present.findViewById(R.id.to_give).performClick();
			Wait.until(() -> present.findViewById(R.id.present_detail_panel).getVisibility() == View.GONE);
			// another reader's are still free
			signIn((UserLoginActivity) Screens.start(new Intent(detail, UserLoginActivity.class)), "reader02", "abc123");
			// reader02's free 月票 are counted apart from reader01's, so they still show 免费.
			openGift((GivePresentActivity) Screens.start(gift), 1, "免费");
		}
		finally
		{
			server.stop();
		}
	}

	/** Opens the gift's detail on the gift screen once it shows that price (the gifts reload after a gift sent). */
	private static void openGift(GivePresentActivity present, int position, String price)
	{
		GridView gifts = present.findViewById(R.id.lv_first);
		// Each poll closes the detail panel and clicks the gift again, because the gift list
		// reloads after a send. The poll ends once the hint shows the expected price.
		Wait.until(() -> {
			present.findViewById(R.id.p_detail_exit).performClick();
			if (gifts.getAdapter() != null)
			{
				gifts.performItemClick(gifts.getAdapter().getView(position, null, gifts), position, position);
			}
			return price.equals(((TextView) present.findViewById(R.id.present_hint)).getText().toString());
		});
	}

	/** The reader's detail page of the shelf's online book 山海行记 (20001). */
	private static SidebarActivity detailPage() throws Exception
	{
		BookIdUtils.addOnlineBook(false, "山海行记", "20001", 5, "ndaction:readbyte(?bookid=20001)", false);
		TextViewerActivity reader = openFromShelf().get();
		Wait.until(() -> page(reader).startsWith("第一章 出山"));
		// The middle tap opens the menu bar that holds the detail button.
		touch(reader.findViewById(R.id.text_draw), 0.5f, 0.5f);
		reader.findViewById(R.id.menu_detail).performClick();
		return (SidebarActivity) Screens.start(shadowOf(reader).getNextStartedActivity());
	}

	/** Signs in on the login screen, which closes. */
	private static void signIn(UserLoginActivity login, String account, String password)
	{
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Login runs against the server; the screen finishing marks success.
		Wait.until(login::isFinishing);
	}

	/** What the gift screen shows on its records' tab, once that text shows there. */
	private static String giftRecords(Activity present, String text)
	{
		((TabGroup) present.findViewById(R.id.tabGroup)).setSelectedTabIndex(1);
		// A one-element array lets the lambda keep the last dump for returning.
		String[] shown = new String[1];
		// Dumps the whole window on each poll until the text appears.
		Wait.until(() -> (shown[0] = Screens.dump(present.getWindow().getDecorView())).contains(text));
		return shown[0];
	}

	@Test
	public void aBookThatCannotBeHadSaysSo() throws Exception
	{
		// A path with no file: the reader finishes at once with the toast 打不开这本书.
		TextViewerActivity missing = (TextViewerActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(),
				TextViewerActivity.class).putExtra("absolutePath", new File(bookDir, "不存在.txt").getAbsolutePath()));
		assertTrue(missing.isFinishing());
		assertEquals("打不开这本书", ShadowToast.getTextOfLatestToast());

		// The server is gone: an online book's chapters can't be had.
		BookIdUtils.addOnlineBook(false, "山海行记", "20001", 5, "ndaction:readbyte(?bookid=20001)", false);
		// No server runs here, so loading the online book's chapter fails with 章节加载失败 (chapter
		// failed to load) and the page stays empty.
		TextViewerActivity reader = openFromShelf().get();
		Wait.until(() -> "章节加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", page(reader));
	}

	@Test
	public void aPictureBookShowsItsPicturesInOrder() throws Exception
	{
		File cbz = new File(bookDir, "漫画.cbz");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(cbz));
		// All three entries hold PNG data, even the .txt one.
		for (String name : new String[] {"02.png", "01.png", "说明.txt"})
		{
			out.putNextEntry(new ZipEntry(name));
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		out.close();
		Activity reader = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class)
				.putExtra("absolutePath", cbz.getAbsolutePath()).putExtra("from", "filebrowser"));
		Activity comic = Screens.follow(reader);
		ListView pages = comic.findViewById(R.id.comic_pages);
		// Only the two .png entries become pages, sorted by name.
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("01.png", pages.getAdapter().getView(0, null, pages).getContentDescription());
	}

	@Test
	public void aBookForSignedInReadersOpensTheLoginFirst() throws Exception
	{
		StubServer server = StubServer.start();
		try
		{
			BookIdUtils.addOnlineBook(false, "星河彼岸", "20003", 5, "ndaction:readbyte(?bookid=20003)", false);
			// left at its second chapter, which shows once signed in
			CacheFactory.getFileInfoStore().saveReadPosition(new File(bookDir, "星河彼岸.ndl").getPath(), "20003", 1, "第二章 归航", 0, 50);
			TextViewerActivity reader = openFromShelf().get();
			Wait.until(() -> shadowOf(reader).peekNextStartedActivity() != null);
			// The reader starts the login for a result with the extra request "ro".
			Intent login = shadowOf(reader).getNextStartedActivityForResult().intent;
			assertEquals("ro", login.getStringExtra("request"));
			UserLoginActivity screen = (UserLoginActivity) Screens.start(login);
			signIn(screen, "reader01", "123456");
			// The login's OK result is handed back, after which the reader loads the saved
			// chapter.
			shadowOf(reader).receiveResult(login, Activity.RESULT_OK, null);
			Wait.until(() -> page(reader).startsWith("第二章 归航"));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void theEndPageGoesToTheStoreAndToTheShelf() throws Exception
	{
		FileOutputStream out = new FileOutputStream(new File(bookDir, "短篇.txt"));
		out.write("第一章 完\n　　故事讲完了。".getBytes("UTF-8"));
		out.close();
		Changdu home = (Changdu) Screens.launch();
		idle();
		home.getCurrentActivity().findViewById(R.id.shelf_cover).performClick();
		// The same intent opens a new reader in each round.
		Intent book = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String[] buttons = {"去书城", "去书架"};
		Class<?>[] tabs = {BookStoreActivity.class, BookShelfActivity.class};
		for (int i = 0; i < 2; i++)
		{
			TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, book).setup().get();
			// The one-page book ends after a single forward tap, showing the end page.
			touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
			// Round 0 uses the store button (去书城), round 1 the shelf button (去书架).
			TextView button = reader.findViewById(i == 0 ? R.id.end_to_store : R.id.end_to_shelf);
			assertEquals(buttons[i], button.getText().toString());
			button.performClick();
			assertTrue(reader.isFinishing());
			// onResume is called on home by reflection, so home acts on the reader's choice and
			// switches tab.
			ReflectionHelpers.callInstanceMethod(home, "onResume");
			idle();
			// Home's current tab is the store after round 0 and the shelf after round 1.
			assertTrue(tabs[i].isInstance(home.getCurrentActivity()));
		}
	}
}
