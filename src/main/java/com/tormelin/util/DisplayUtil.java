/*
 * Gathers small shared helpers: screen-unit conversion, soft keyboard control, click pacing, time
 * and size formatting, image loading, and reads and writes of the "setting", "push_token" and
 * "back_page_color" preferences. The methods are static and mostly stand alone. The ones that use
 * preferences or system services go through ApplicationInit.appContext, so that context must be
 * set before they are called. Click pacing keeps its state in one static map, and the monthly-plan
 * and prompt flags are static too, so every screen sees the same values for the life of the
 * process.
 */
package com.tormelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormelin.ApplicationInit;
import com.tormelin.ServerConfig;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.zone.ShowInfoBrowserActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;

/**
 * Screen measures and click pacing.
 */
public class DisplayUtil
{
	/**
	 * Time of the last allowed click per key, in uptime milliseconds. It is read and written only
	 * inside isNotFastClick, which is synchronized, so concurrent callers see one order.
	 */
	private static final SparseArray<Long> lastClicks = new SparseArray<Long>();

	/** Preferences of the push registration: "updated", or the "token" still to send. */
	public static final String PUSH_PREFS = "push_token";

	/** Records whether the push token reached the server; a token that did not is kept for later. */
	public static void reportPushUpdate(boolean ok, String token)
	{
		// commit writes synchronously, so the flags are on disk when this returns. Both values are
		// replaced together, so a later success also replaces the kept token.
		ApplicationInit.appContext.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("updated", ok).putString("token", token).commit();
	}

	/** The server's base address. */
	public static String getServerUrl()
	{
		return ServerConfig.SERVER;
	}

	/** The reader screen that opens a book of a read action. */
	public static Class<?> getReadActivityClass(String url)
	{
		return com.tormelin.bookread.text.TextViewerActivity.class;
	}

	/** Whether the app takes over opening a book of another site; none is taken over. */
	public static boolean interceptBookAction(String bookId, String siteId)
	{
		return false;
	}

	/** Whether the name ends with one of the endings of the array (".txt" and the like), case aside. */
	public static boolean matchesFileEnding(String name, int arrayRes)
	{
		for (String ending : ApplicationInit.appContext.getResources().getStringArray(arrayRes))
		{
			// Both sides are lower-cased, so "Book.TXT" matches ".txt". The first matching ending
			// returns true, and an empty array gives false.
			if (name.toLowerCase().endsWith(ending.toLowerCase()))
			{
				return true;
			}
		}
		return false;
	}

	/** The last part of an address's path ("a.txt" of "http://x/y/a.txt?b=1"). */
	public static String getFileNameFromUrl(String url)
	{
		String path = Uri.parse(url).getPath();
		// Uri.getPath drops the scheme, host and query, and with no path the whole address comes
		// back. For "/y/a.txt" the last slash is at 2, so substring(3) gives "a.txt"; a path with
		// no slash has lastIndexOf -1 and is kept whole.
		return path == null ? url : path.substring(path.lastIndexOf('/') + 1);
	}

	/** The log tag of a class: its simple name. */
	public static String getTag(Class<?> type)
	{
		return type.getSimpleName();
	}

	/** A screen opened from a push notice closes: the main screen opens when nothing else is left. */
	public static void handlePushExit(Activity activity, boolean exit)
	{
		// With at most one screen on the stack there is nothing to return to, so the main screen
		// is started. When exit is false nothing happens.
		if (exit && com.tormelin.common.ActivityStack.getInstance().size() <= 1)
		{
			activity.startActivity(new Intent(activity, com.tormelin.home.Changdu.class));
		}
	}

	/** A size in a unit (TypedValue's) to pixels on this screen. */
	public static float applyDimension(int unit, float value)
	{
		// Uses the system's display metrics rather than an activity's, so the result is the same
		// from any context.
		return android.util.TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
	}

	/** Density-independent pixels to pixels on this screen; works before any activity exists. */
	public static int dipToPx(float dip)
	{
		// Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, 3 dip is 4.5 and
		// becomes 5, and 10 dip is 15.0 and stays 15.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * True when a click under this key is allowed: the last allowed one under the same key is at
	 * least the given interval ago.
	 */
	public static synchronized boolean isNotFastClick(int key, int intervalMs)
	{
		// uptimeMillis does not jump when the wall clock is changed, so a clock change can't open
		// or close the window.
		long now = SystemClock.uptimeMillis();
		Long last = lastClicks.get(key);
		// Example with 500 ms: a click allowed at 1000 and a request at 1300 gives false and
		// leaves 1000 stored, so clicks are allowed again from 1500 on. A refused click never
		// restarts the window, and a key seen for the first time is always allowed.
		if (last != null && now - last < intervalMs)
		{
			return false;
		}
		lastClicks.put(key, now);
		return true;
	}

	/** Closes the soft keyboard of the view's window. */
	public static void hideSoftInput(View view)
	{
		if (view != null)
		{
			((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Closes the soft keyboard of the activity's focused view. */
	public static void hideSoftInput(Activity activity)
	{
		View focus = activity.getCurrentFocus();
		// With no focused view, the decor view lends its window token, which closes the keyboard
		// the same way.
		hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
	}

	/** Opens the soft keyboard on the view after the delay. */
	public static void showSoftInput(final View view, long delayMs)
	{
		view.postDelayed(new Runnable()
		{
			public void run()
			{
				// Focus is requested first so the input method has this view as its target when
				// asked to show.
				view.requestFocus();
				showSoftInput(view);
			}
		}, delayMs);
	}

	/** Opens the soft keyboard on the view. */
	public static void showSoftInput(View view)
	{
		((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
	}

	/** The time a text gives in the format, in milliseconds; 0 when it does not parse. */
	public static long parseTime(String time, String format)
	{
		try
		{
			// SimpleDateFormat.parse reads from the start and ignores trailing text, so a text
			// with seconds still parses with a "HH:mm" format. Any failure, including a null text
			// or a bad pattern, lands in the catch.
			return new SimpleDateFormat(format).parse(time).getTime();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** A message time ("yyyy-MM-dd HH:mm", seconds may follow) as a list shows it: the time today, else the day. */
	public static String formatTime(String time)
	{
		long millis = parseTime(time, "yyyy-MM-dd HH:mm");
		// A time that does not parse is shown exactly as it came.
		if (millis == 0)
		{
			return time;
		}
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// Today is compared as text. When the time's text starts with today's yyyy-MM-dd, only
		// HH:mm is shown, otherwise MM-dd; this relies on the input using the same day format.
		return new SimpleDateFormat(time.startsWith(day) ? "HH:mm" : "MM-dd").format(new java.util.Date(millis));
	}

	/** The screen that shows an address: the in-app web page. */
	public static Class<?> resolveTarget(String url)
	{
		return ShowInfoBrowserActivity.class;
	}

	/** The bitmap scaled to the size; null stays null. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
	{
		// Passing true for filtering smooths the scaled result; the given bitmap itself is not
		// changed.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Opens the soft keyboard on the box, or closes it when it is open. */
	public static void toggleSoftInput(EditText editText)
	{
		if (editText != null)
		{
			// Focus is taken first so the keyboard the toggle opens belongs to this box.
			// HIDE_NOT_ALWAYS leaves a keyboard that was forced open in place.
			editText.requestFocus();
			((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** Shows a cover in its frame behind the view's image (the pressed overlay); no cover: the bare frame. */
	public static void setCoverImage(ImageView view, Drawable frame, Drawable cover)
	{
		// LayerDrawable draws its layers in array order, so the frame is painted over the cover.
		view.setBackgroundDrawable(cover == null ? frame : new LayerDrawable(new Drawable[] {cover, frame}));
	}
	/** Reads an image from an address; a width and height above 0 scale it. Null on failure. */
	public static Bitmap loadBitmap(String url, int width, int height)
	{
		try
		{
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Scaling happens only when decoding gave a bitmap and both sizes are positive. A
			// stream that is not an image decodes to null and is returned as null.
			return bitmap != null && width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			return null;
		}
	}

	/** Scale-independent pixels to pixels on this screen. */
	public static float spToPx(float sp)
	{
		// scaledDensity includes the user's font-size setting, so text sizes follow it; the result
		// is not rounded.
		return sp * Resources.getSystem().getDisplayMetrics().scaledDensity;
	}

	/** The store offers monthly plans: a paid chapter of a monthly book asks with the plan's dialog. */
	private static boolean monthlyPayEnabled = true;
	private static boolean monthlyPayChecked;
	private static boolean monthlyPayShown;

	public static boolean isMonthlyPayEnabled()
	{
		return monthlyPayEnabled;
	}

	/** Whether the monthly dialog's auto-renew box is ticked; the plan's order carries it. */
	public static void setMonthlyPayChecked(boolean checked)
	{
		monthlyPayChecked = checked;
	}

	public static boolean isMonthlyPayChecked()
	{
		return monthlyPayChecked;
	}

	/** Whether a monthly dialog is showing. */
	public static void setMonthlyPayShown(boolean shown)
	{
		monthlyPayShown = shown;
	}

	/** A file size in kilobytes, one decimal, as a bare number ("12.3"). */
	public static String formatFileSize(long bytes)
	{
		// Dividing by 102.4 gives tenths of a kilobyte, which are rounded and then divided by 10.
		// For example, 12650 bytes is 123.5 tenths, rounds to 124, and shows "12.4".
		return String.valueOf(Math.round(bytes / 102.4) / 10.0);
	}

	/** Opens the system installer on the package file. */
	public static void installApk(Context context, String path)
	{
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the installer. The file is
		// handed over as a file: address with the package archive type.
		Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean isAppInstalled(Context context, String packageName)
	{
		try
		{
			// getPackageInfo throws NameNotFoundException for an unknown package; that exception
			// is how this learns the package is missing.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	// The reader's online chapters: buying the next paid ones without asking, its prompts, and
	// asking before a chapter is loaded over a network that costs.

	private static volatile boolean promptEnabled = true;

	/** Whether the next paid chapters are bought without asking (kept in the preferences). */
	public static boolean getAutoPull()
	{
		// Reads the same "setting" file that settingPrefs opens. A missing key means no automatic
		// buying.
		return ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("auto_pull", false);
	}

	public static void setAutoPull(boolean autoPull)
	{
		// apply writes asynchronously: the new value is visible in memory at once and reaches disk
		// later.
		ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("auto_pull", autoPull).apply();
	}

	/** The reader shows no prompts while a purchase dialog is up. */
	public static void setPromptEnabled(boolean enabled)
	{
		// The field is volatile, so a change made on one thread is seen by the reader's other
		// threads.
		promptEnabled = enabled;
	}

	public static boolean isPromptEnabled()
	{
		return promptEnabled;
	}

	/**
	 * Whether loading a chapter asks first: when the user asked for that ("confirm_mobile_load")
	 * and the network is not Wi-Fi.
	 */
	public static boolean needsConfirm(String bookId, String chapterName)
	{
		// The setting is off by default, and without it no chapter asks.
		if (!ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("confirm_mobile_load", false))
		{
			return false;
		}
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) ApplicationInit.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = manager.getActiveNetworkInfo();
		// Having no active network counts as not Wi-Fi, so it asks; any other type, such as
		// mobile, asks too.
		return info == null || info.getType() != android.net.ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Opens an address the way a page link does: an action address ("ndaction:...") runs in the
	 * app, any other opens in the in-app browser.
	 */
	public static void openUrl(Activity activity, String url, boolean showWaiting)
	{
		// This is a plain prefix match on the action scheme. Everything else, other app schemes
		// included, goes to the in-app browser.
		if (url.startsWith(com.tormelin.zone.ndaction.NdAction.SCHEME))
		{
			// showWaiting reaches only the executor, so it matters only for action addresses.
			com.tormelin.zone.ndaction.ActionExecutor.getInstance(activity).execute(url, showWaiting);
		}
		else
		{
			activity.startActivity(new Intent(activity, com.tormelin.zone.ShowInfoBrowserActivity.class)
					.putExtra(com.tormelin.zone.ShowInfoBrowserActivity.EXTRA_URL, url));
		}
	}

	private static android.content.SharedPreferences settingPrefs()
	{
		// One place to open the "setting" preference file used by the sign-in switches below.
		return ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** Whether the daily sign-in reminder is on (the settings screen turns it). */
	public static boolean isEverydaySignEnabled()
	{
		// Both sign-in switches default to on when never set.
		return settingPrefs().getBoolean("everyday_sign", true);
	}

	public static void setEverydaySignEnabled(boolean enabled)
	{
		settingPrefs().edit().putBoolean("everyday_sign", enabled).apply();
	}

	/** Whether the shelf shows the floating sign-in button (the settings screen turns it). */
	public static boolean isSuspendingSignEnabled()
	{
		return settingPrefs().getBoolean("suspending_sign", true);
	}

	public static void setSuspendingSignEnabled(boolean enabled)
	{
		settingPrefs().edit().putBoolean("suspending_sign", enabled).apply();
	}

	public static boolean isKeepSignEnabled(boolean defaultValue)
	{
		// The default comes from the caller, since this key has no fixed one.
		return settingPrefs().getBoolean("keep_sign", defaultValue);
	}

	/** The file of the colour scheme of the mode shown now. */
	public static String getCurrentSchemePath()
	{
		com.tormelin.setting.SettingContent settings = com.tormelin.setting.SettingContent.getInstance();
		// Folder and name are joined with no separator added here. The name is chosen by the
		// night-mode flag at the time of the call.
		return com.tormelin.setting.SettingContent.getSchemeDir()
				+ (settings.isNightMode() ? settings.getNightSchemeName() : settings.getDaySchemeName());
	}

	/** Whether the scheme's page colour is still the one it came with (the background chooser keeps one per scheme). */
	public static boolean isDefaultPageColor(String schemeName)
	{
		// The chooser's file holds a key for a scheme only once a colour was chosen, so a missing
		// key means the scheme's own colour.
		return !ApplicationInit.appContext.getSharedPreferences("back_page_color", Context.MODE_PRIVATE).contains(schemeName);
	}

	/** The host of an address ("http://a.b/c" gives "a.b"); the address itself when it has none. */
	public static String getHost(String url)
	{
		String host = Uri.parse(url).getHost();
		// A relative or malformed address has no host and is returned unchanged.
		return host == null ? url : host;
	}

	/** The store page of a book's detail (action 9003) for its id and kind (5 text, 8 comics). */
	public static String getBookDetailUrl(int resType, String bookId)
	{
		// Uri.encode escapes the id, so characters such as & or = in it can't split the query.
		return ServerConfig.REQUEST_URL + "?actionid=9003&id=" + Uri.encode(bookId) + "&restype=" + resType;
	}
}
