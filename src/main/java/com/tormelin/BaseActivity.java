/*
 * Base screen for the app. Each instance pushes itself onto ActivityStack in onCreate and removes
 * itself in onDestroy, so the stack lists the screens that are alive. A gesture detector sees
 * every touch before the views do and can finish the screen on a rightward swipe. Subclasses veto
 * that through isNeedExcuteFlingExit or take it over through onFlingExitExcute. showWaiting builds
 * one translucent overlay the first time and attaches it to the window's decor view; hideWaiting
 * detaches it, and isWaiting is judged only by whether it is attached.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.common.ActivityStack;
import com.tormelin.download.DownloadData;

import java.io.File;

/**
 * The screen every activity of the app rests on: registers itself in the {@link ActivityStack},
 * shows a waiting overlay, and closes on a swipe to the right unless a subclass says no.
 */
public class BaseActivity extends Activity
{
	/** The kinds of screen that shared panels tell apart. */
	public enum ActivityType
	{
		none, color_setting, text_chapter, ndbtype1, ro_chapter, ndbtype1_online
	}

	/** The screen itself, for the helpers that hold it as a context. */
	public Context mContext = this;
	/** Set when the screen is opened only to end once it has resumed. */
	protected boolean isFromBrowser;
	private LinearLayout waitingLayout;
	private ProgressBar waitingBar;
	private TextView waitingText;
	private boolean flingExitEnabled = true;
	private GestureDetector flingDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		flingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// There is no swipe exit for a hosted child, which has a parent such as an
				// activity group, or once it is disabled. e1 can be null when the detector never
				// saw the gesture's down event.
				if (e1 == null || !flingExitEnabled || getParent() != null)
				{
					return false;
				}
				float dx = e2.getX() - e1.getX();
				// The gesture must move right by more than a third of the screen width and be
				// mostly horizontal. Example: on a screen 1080 pixels wide, dx must exceed 360,
				// and velocityX 900 with velocityY 400 passes because 900 > 800. The subclass
				// checks come last, so onFlingExitExcute runs only for a gesture that qualifies.
				if (dx > getResources().getDisplayMetrics().widthPixels / 3
						&& Math.abs(velocityX) > Math.abs(velocityY) * 2 && isNeedExcuteFlingExit()
						&& !onFlingExitExcute())
				{
					finish();
					return true;
				}
				return false;
			}
		});
		enterAnimation();
	}

	@Override
	public void finish()
	{
		super.finish();
		exitAnimation();
	}

	@Override
	protected void onDestroy()
	{
		ActivityStack.getInstance().remove(this);
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The detector returns true only when onFling has finished the screen, so that swipe never
		// reaches the views.
		if (flingDetector != null && flingDetector.onTouchEvent(ev))
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Back closes the screen, on every Android version alike. */
	@Override
	public void onBackPressed()
	{
		finish();
	}

	/** Transition played when this screen opens; none by default. */
	protected void enterAnimation()
	{
	}

	/** Transition played when this screen closes; none by default. */
	protected void exitAnimation()
	{
	}

	/** Whether a swipe to the right may close this screen. */
	public boolean isNeedExcuteFlingExit()
	{
		return true;
	}

	/** Called before a swipe closes the screen; true means the subclass handled it itself. */
	public boolean onFlingExitExcute()
	{
		return false;
	}

	public void disableFlingExit()
	{
		flingExitEnabled = false;
	}

	public ActivityType getActivityType()
	{
		return ActivityType.none;
	}

	/** True when this screen is a page hosted inside the main screen's activity group. */
	public boolean isInChangduActivityGroup()
	{
		return getParent() instanceof AbstractActivityGroup;
	}

	public void showWaiting(int type)
	{
		showWaiting(false, type, false);
	}

	public void showWaiting(boolean useAsyncTask, int type)
	{
		showWaiting(useAsyncTask, type, false);
	}

	/** Shows the waiting overlay with a message. */
	public void showWaiting(int messageId, boolean cancelable)
	{
		// The overlay is built and attached first, because waitingText is null until the first
		// call.
		showWaiting(false, 0, cancelable);
		waitingText.setText(messageId);
		waitingText.setVisibility(View.VISIBLE);
	}

	/**
	 * Covers the screen with a progress overlay; a cancelable one lets a tap close it.
	 */
	public void showWaiting(boolean useAsyncTask, int type, boolean cancelable)
	{
		// The overlay is built once and reused. Later calls only hide the message and reset the
		// tap behaviour.
		if (waitingLayout == null)
		{
			waitingLayout = new LinearLayout(this);
			waitingLayout.setOrientation(LinearLayout.VERTICAL);
			waitingLayout.setGravity(Gravity.CENTER);
			waitingLayout.setBackgroundColor(0x66000000);
			waitingBar = new ProgressBar(this);
			waitingText = new TextView(this);
			waitingText.setTextColor(0xFFFFFFFF);
			waitingLayout.addView(waitingBar);
			waitingLayout.addView(waitingText);
		}
		waitingText.setVisibility(View.GONE);
		// A non-cancelable overlay is clickable with no listener, so it swallows taps meant for
		// the views below. A cancelable one gets a listener that hides it on the first tap.
		waitingLayout.setClickable(!cancelable);
		waitingLayout.setOnClickListener(cancelable ? new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideWaiting();
			}
		} : null);
		// The overlay is attached only when it is not already, so repeated calls never add it
		// twice.
		if (waitingLayout.getParent() == null)
		{
			((ViewGroup) getWindow().getDecorView()).addView(waitingLayout,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void hideWaiting()
	{
		// Does nothing when the overlay was never built or is already detached.
		if (isWaiting())
		{
			((ViewGroup) waitingLayout.getParent()).removeView(waitingLayout);
		}
	}

	public boolean isWaiting()
	{
		return waitingLayout != null && waitingLayout.getParent() != null;
	}

	/** The overlay's progress bar, or null before the first showWaiting. */
	public ProgressBar getWaiting()
	{
		return waitingBar;
	}

	/** A downloaded novel or cartoon has arrived: it goes on the shelf. */
	public void onDownloadComplete(DownloadData data)
	{
		// Puts the downloaded file on the shelf by its path. Subclasses override this to catch
		// their own downloads first.
		BookShelfItems.addBookFile(new File(data.getFilePath()));
	}

	/** A downloaded book has arrived: it goes on the shelf as well. */
	public void onDownloadComplete_book(DownloadData data)
	{
		onDownloadComplete(data);
	}
}
