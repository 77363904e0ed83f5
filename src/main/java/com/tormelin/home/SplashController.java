/*
 * Covers the main screen with an image for a set time, then hides itself exactly once.
 * showRootInfo and showAdvert both go through show, which decodes the file, shows it if it loads
 * and schedules onAdvertFinished; a missing or undecodable file finishes at once. onAdvertFinished
 * is guarded by finished, so the view is hidden and callback.onNetworkChecked runs only on the
 * first call, whether it comes from the timer, a tap handler or a caller. canHide lets the caller
 * drop the splash early once setLoadFailed(true) was called and nothing is on show.
 */
package com.tormelin.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.fuchun.reader.R;
import com.tormelin.netprotocol.ProtocolData;

/**
 * The splash over the main screen (R.id.loading_out): it covers the screen until the splash data
 * is read, shows a root-info image or the advert for a while, then goes and hands on to the
 * callback.
 */
class SplashController
{
	/** Told once the splash has gone. */
	interface Callback
	{
		void onNetworkChecked();
	}

	/** A root-info image shows this long. */
	private static final long ROOT_INFO_MILLIS = 3000;

	private final View view;
	private final ImageView image;
	private final Callback callback;
	/**
	 * True from the moment an image is shown until the splash finishes.
	 */
	private boolean showing;
	private boolean loadFailed;
	/**
	 * Once set, the controller is spent and later finishes are ignored.
	 */
	private boolean finished;

	SplashController(View view, Callback callback)
	{
		this.view = view;
		// The given view must contain an ImageView with id loading_image, since show draws into
		// it.
		this.image = (ImageView) view.findViewById(R.id.loading_image);
		this.callback = callback;
	}

	/** Shows the root info's image; a tap hands it to the listener. */
	void showRootInfo(Changdu home, String imgPath, PandaAdvertHelper.RootInfoHolder rootInfo, View.OnClickListener listener)
	{
		show(imgPath, ROOT_INFO_MILLIS, listener);
	}

	/** Shows the advert's image for its time; a tap hands it to the listener. */
	void showAdvert(String imgPath, long durationMs, ProtocolData.PandaAdvInfo advertInfo, View.OnClickListener listener)
	{
		show(imgPath, durationMs, listener);
	}

	/** An image that is not there yet (still downloading) ends the splash at once. */
	private void show(String imgPath, long durationMs, View.OnClickListener listener)
	{
		// decodeFile answers null for a file it cannot read or decode, such as an image still
		// being downloaded. That lands in the same branch as a null path.
		Bitmap bitmap = imgPath == null ? null : BitmapFactory.decodeFile(imgPath);
		if (bitmap == null)
		{
			onAdvertFinished();
			return;
		}
		showing = true;
		image.setImageBitmap(bitmap);
		image.setOnClickListener(listener);
		view.setVisibility(View.VISIBLE);
		// Ends the splash after durationMs on the view's own queue. If the splash already finished
		// earlier, the finished flag makes this call a no-op.
		view.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				onAdvertFinished();
			}
		}, durationMs);
	}

	void setLoadFailed(boolean failed)
	{
		loadFailed = failed;
	}

	/** The splash may go at once: its data failed and nothing is on show. */
	boolean canHide()
	{
		return loadFailed && !showing;
	}

	/** The splash is over (its time, a tap, or no data): it goes, and the callback decides what follows. */
	void onAdvertFinished()
	{
		if (finished)
		{
			return;
		}
		finished = true;
		showing = false;
		view.setVisibility(View.GONE);
		callback.onNetworkChecked();
	}
}
