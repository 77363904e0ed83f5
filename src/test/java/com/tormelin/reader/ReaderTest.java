package com.tormelin.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookShelfActivity;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

/** The text reader, opened from the shelf as the user does. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest
{
	static File bookDir;

	@Before
	public void setUp() throws Exception
	{
		StubServer.start().stop();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		resetStores();
		bookDir = new File(PathUtils.getBookPath());
		deleteTree(bookDir);
		bookDir.mkdirs();
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
	}

	@After
	public void tearDown() throws Exception
	{
		resetStores();
	}

	/** The stores are process-wide; each test has a fresh app and database folder. */
	static void resetStores() throws Exception
	{
		for (Field f : CacheFactory.class.getDeclaredFields())
		{
			if (SQLiteOpenHelper.class.isAssignableFrom(f.getType()))
			{
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	static void deleteTree(File f)
	{
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			deleteTree(children[i]);
		}
		f.delete();
	}

	/** A book of three chapters of forty paragraphs each: several pages a chapter. */
	static File book(String name) throws IOException
	{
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
		out.write(text.toString().getBytes("GBK"));
		out.close();
		return f;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Starts the program and taps the shelf's (only) book: the reader it starts. */
	static ActivityController<TextViewerActivity> openFromShelf()
	{
		Changdu home = (Changdu) Screens.launch();
		idle();
		BookShelfActivity shelf = (BookShelfActivity) home.getCurrentActivity();
		shelf.findViewById(R.id.shelf_cover).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(TextViewerActivity.class, started).setup();
	}

	static String page(TextViewerActivity reader)
	{
		return reader.findViewById(R.id.text_draw).getContentDescription().toString();
	}

	/** A finger put down at fromX (a share of the width) and lifted at toX. */
	static void touch(View view, float fromX, float toX)
	{
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * fromX, y, 0));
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
		assertTrue(first, first.startsWith("第一章 开端\n　　这是第一章的第1段。"));
		touch(draw, 0.9f, 0.9f);
		String second = page(reader);
		assertTrue(second, second.startsWith("　　这是第一章的第") && !first.contains(second));
		touch(draw, 0.1f, 0.1f);
		assertEquals(first, page(reader));
		touch(draw, 0.8f, 0.2f);
		assertEquals(second, page(reader));
		touch(draw, 0.2f, 0.8f);
		assertEquals(first, page(reader));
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
		touch(reader.findViewById(R.id.text_draw), 0.5f, 0.5f);
		reader.findViewById(R.id.menu_chapters).performClick();
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(3, list.getListView().getAdapter().getCount());
		assertEquals("第三章 归来", list.getListView().getAdapter().getItem(2));
		shadowOf(list).clickOnItem(1);
		assertTrue(page(reader).startsWith("第二章 相遇"));
		touch(reader.findViewById(R.id.text_draw), 0.9f, 0.9f);
		String left = page(reader);
		long before = System.currentTimeMillis();
		controller.pause().stop().destroy();
		assertTrue(CacheFactory.getBookShelfDbHelper().getItemByPath(file.getAbsolutePath()).readTime >= before);

		TextViewerActivity again = openFromShelf().get();
		assertEquals(left, page(again));
	}
}
