/*
 * Shows a full-screen advert popup over an activity, driven by advert settings kept in the static
 * `preferences`. `showAdvert` reads the image URL, the begin/end window, the link, the type, the
 * pop flag and the list of days already shown. It returns early unless every check passes,
 * including that the image loader already holds the bitmap. It then builds the popup, wires the
 * image and close button to one `AdvertClickListener`, and posts an `AdvertShowRunnable` after
 * `showDelayMs`. `requestAdvertConfig` fetches the settings with protocol 40034 and passes the
 * reply to `AdvertConfigListener`.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.fuchun.reader.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppAdvertDialog
{
	public static final String TAG = "AppAdvertDialog";

	public static final int TYPE_NONE = 0;
	public static final String KEY_BEGIN = "begin";
	public static final String KEY_END = "end";
	public static final String KEY_IMG = "img";
	public static final String KEY_HREF = "href";
	public static final String KEY_ID = "id";
	public static final String KEY_TYPE = "type";
	public static final String KEY_POP = "pop";
	public static final String KEY_DAYS = "days";
	/**
	 * Holds the popup from the latest `showAdvert` that passed all checks; each such call replaces
	 * it.
	 */
	static AdvertPopupWindow popupWindow;
	/**
	 * A no-argument `Handler` binds to the looper of the thread that first loads this class.
	 */
	static Handler handler = new Handler();

	/**
	 * Stays null until assigned elsewhere; `showAdvert` does nothing while it is null.
	 */
	static SharedPreferences preferences = null;
	public static boolean enabled = false;

	static long showDelayMs = 3000;
	static long dismissDelayMs = 2000;

	private static DataPullRequest requestManager = new DataPullRequest();
	static ImageLoaderApi imageLoader = DrawableLib.getInstance();
	
	static SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new AdvertPreferenceListener();

	public static synchronized void showAdvert(final Activity activity)
	{
		if(!enabled ||  preferences == null)
			return;
	
		String url = preferences.getString(KEY_IMG, null);
		String begin = preferences.getString(KEY_BEGIN, null);
		String end = preferences.getString(KEY_END, null);
		String href = preferences.getString(KEY_HREF, null);
		int type = preferences.getInt(KEY_TYPE, -1);
		boolean pop = preferences.getBoolean(KEY_POP, false);
		String days = preferences.getString(KEY_DAYS, "");

		// `&&` binds tighter than `||`, so this returns when no type is stored (default -1) or
		// when the type is none and pop is off.
		if (type < 0 || !pop && type == TYPE_NONE)
			return;

		long cur = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(cur);
		// Parts are not zero-padded: month 3, day 5 ends in "-3-5". The check below is a substring
		// match against the stored days string.
		String day = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);

		if (days.contains(day))
			return;

		// `parseTime` gives 0 for a missing or bad value, so a missing begin never blocks. A
		// missing end makes `endDate` 0, which is always before now.
		long startDate = parseTime(begin);
		long endDate = parseTime(end);

		if (startDate > cur || endDate < cur)
			return;

		// Only an image the loader can return right now is shown; a null bitmap skips the advert
		// for this call.
		Bitmap bitmap = imageLoader.getBitmap(url);
		if (bitmap == null)
			return;

		LayoutInflater inflater = activity.getLayoutInflater();
		View outerView = inflater.inflate(R.layout.app_advert_dialog, null, false);

		popupWindow = new AdvertPopupWindow(outerView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Dialog_popupwindow);

		View close = outerView.findViewById(R.id.advert_close);
		ImageView advert = (ImageView) outerView.findViewById(R.id.advert);
		advert.setImageBitmap(bitmap);
		// The link travels as the view tag, where the click listener can read it.
		advert.setTag(href);

		View.OnClickListener clickListener = new AdvertClickListener(activity);
		advert.setOnClickListener(clickListener);
		close.setOnClickListener(clickListener);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Display is delayed by `showDelayMs` (3000 ms). The runnable gets the shown-days string
		// and today's key.
		handler.postDelayed(new AdvertShowRunnable(activity, days, day), showDelayMs);
	}


	public static void setEnabled(boolean enabled)
	{
		AppAdvertDialog.enabled = enabled;
	}
	
	static class AdvertPopupWindow extends PopupWindow{
		public AdvertPopupWindow(View contentView, int width, int height)
		{
			super(contentView, width, height);
		}
		@Override
		public void dismiss(){
			super.dismiss();
		}
	}
	
	/**
	 * Runs only while `requestManager` is non-null. The reply for protocol 40034 is handled by
	 * `AdvertConfigListener` with the given context.
	 */
	public static void requestAdvertConfig(final Context context)
	{
		if (requestManager != null)
		{
			NetWriter netWriter = new NetWriter();
			String url = netWriter.url(40034);

			requestManager.pullNdData(DataPullRequest.LoadSource.ACT, 7001, url, ProtocolData.Response_40034.class, null, null,
					new AdvertConfigListener(context), true);
		}
	}

	/**
	 * Parses "yyyy-MM-dd hh:mm:ss" in the default time zone into epoch milliseconds. Empty input
	 * or a `ParseException` yields 0.
	 */
	public static long parseTime(String time)
	{
		long timeStamp = 0;
		try
		{
			if (!TextUtils.isEmpty(time))
			{
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				if (simpleDateFormat.parse(time) != null)
					timeStamp = simpleDateFormat.parse(time).getTime();
			}
		}
		catch (ParseException e)
		{
			Log.e("hello", e.getMessage());
		}

		return timeStamp;
	}

}
