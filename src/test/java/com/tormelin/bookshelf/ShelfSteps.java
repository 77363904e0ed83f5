/*
 * Shared steps for tests in other packages: a fresh app state, book files, launching the program,
 * and driving the shelf. Screens opened by the shelf are taken from the application's
 * started-activity queue and handed to Screens.start, and results go back through answer.
 */
package com.tormelin.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.home.Changdu;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The shelf's steps the browser and notes tests start from: a fresh app, its books, the shelf. */
public class ShelfSteps
{
	/** Fresh stores and an empty storage; the first-start question answered before. */
	public static void reset() throws Exception
	{
		StubServer.start().stop();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Mounted external storage rooted at PathUtils.basePath keeps book paths inside the tree
		// deleted below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(new File(PathUtils.basePath).toPath());
		BookShelfTest.resetStores();
		// Taps are told apart by the clock, which each test starts anew.
		((android.util.SparseArray<?>) org.robolectric.util.ReflectionHelpers.getStaticField(com.tormelin.util.DisplayUtil.class, "lastClicks")).clear();
		BookShelfTest.deleteTree(new File(PathUtils.basePath));
		new File(PathUtils.getBookPath()).mkdirs();
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
	}

	/** A book file of that text in the book folder. */
	public static File book(String name, String text) throws IOException
	{
		// Parent folders are made, so names such as "科幻/三体.txt" work; an existing file is
		// overwritten with the UTF-8 text.
		File f = new File(PathUtils.getBookPath(), name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** Starts the program as the system does and returns the shelf tab. */
	public static BookShelfActivity launch()
	{
		Changdu home = (Changdu) Screens.launch();
		// The shelf tab may not be current right after launch, so the cast waits until it is.
		Wait.until(() -> home.getCurrentActivity() instanceof BookShelfActivity);
		return (BookShelfActivity) home.getCurrentActivity();
	}

	/** Opens the shelf's book of that name in the reader, as a tap on its cover does. */
	public static Activity openBook(BookShelfActivity shelf, String name)
	{
		// Clicks every item with that name, then starts whichever activity was queued next.
		for (BookShelfItems.BookItem item : shelf.mVisibleBookItems)
		{
			if (name.equals(item.name))
			{
				shelf.onBookItemClick(item);
			}
		}
		return Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The shelf menu's item at that place, tapped; the screen it opens. */
	public static Activity menu(BookShelfActivity shelf, int index, String title)
	{
		shelf.findViewById(R.id.shelf_menu).performClick();
		TextView item = (TextView) ((ViewGroup) shelf.mPopupMenu.getContentView()).getChildAt(index);
		// Asserting the title ties the index to the expected menu entry.
		assertEquals(title, item.getText().toString());
		item.performClick();
		return Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	public static void idle()
	{
		// Moves the main looper's clock forward 1100 ms, running the delayed messages due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** The cover of the shelf's book of that name. */
	public static ImageView cover(BookShelfActivity shelf, String name)
	{
		for (int i = 0; i < shelf.mVisibleBookItems.size(); i++)
		{
			// The index among visible items is used as the cell index on the current page; the
			// result is null when no name matches.
			if (name.equals(shelf.mVisibleBookItems.get(i).name))
			{
				return (ImageView) ((BookShelfTableLayout) shelf.mShelfPagerAdapter.getCurrentView()).getCell(i).findViewById(R.id.shelf_cover);
			}
		}
		return null;
	}

	/** Hands the shelf what the screen it started for a result answered on closing. */
	public static void answer(BookShelfActivity shelf, Intent request, Activity finished)
	{
		// Delivers the finished activity's result code and intent to the shelf as the answer to
		// that request.
		shadowOf(shelf).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}
}
