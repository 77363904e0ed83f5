/*
 * Static helpers that check, recycle, scale, decode, save and draw bitmaps. Each returns a new
 * bitmap or drawable and leaves its input as it was, except that scaleBitmap recycles its input
 * when asked and createLabeledDrawable resets the bounds of its background. Drawables made here
 * use the application context's resources.
 */
package com.tormelin.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tormelin.ApplicationInit;
import com.tormelin.util.DisplayUtil;

/**
 * Bitmap checks and the round-corner step of the image loaders.
 */
public class BitmapUtils
{
	public static boolean isEmpty(Bitmap bitmap)
	{
		return bitmap == null || bitmap.isRecycled();
	}

	/** A drawable is empty when it is missing or shows a missing or recycled bitmap. */
	public static boolean isEmpty(Drawable drawable)
	{
		// Any other kind of drawable, such as a shape, counts as present.
		return drawable == null || drawable instanceof BitmapDrawable && isEmpty(((BitmapDrawable) drawable).getBitmap());
	}

	public static void recycle(Drawable drawable)
	{
		if (drawable instanceof BitmapDrawable && !isEmpty(drawable))
		{
			((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}

	/** A copy with corners rounded by the radius; a radius of 0 or less gives a plain copy. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int px)
	{
		// ARGB_8888 gives the cut-off corners a transparent alpha, whatever the source format.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(rect, Math.max(px, 0), Math.max(px, 0), paint);
		// SRC_IN keeps the source's pixels only where the mask is already painted, so the order
		// matters: set before the mask, the mask itself would meet an empty canvas and nothing
		// would show.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/** The size a drawable resource shows at. */
	public static ImageShape getDrawableSize(int resId)
	{
		Drawable drawable = ApplicationInit.appContext.getResources().getDrawable(resId);
		return new ImageShape(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	/** An avatar as it shows: the picture with rounded corners. */
	public static Bitmap toAvatarBitmap(Bitmap bitmap)
	{
		return toRoundCorner(bitmap, DisplayUtil.dipToPx(9));
	}

	/** The bitmap scaled to the size (a null or empty one stays as it is); the old one recycled when asked. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config, boolean recycle)
	{
		if (bitmap == null || width <= 0 || height <= 0)
		{
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap can hand back the same bitmap when the size already matches, and
		// recycling it then would ruin the result.
		if (recycle && scaled != bitmap)
		{
			bitmap.recycle();
		}
		return scaled;
	}

	/** The picture in the file, read at no less than about the size asked for; null when it can't be read. */
	public static Bitmap decodeSampledBitmap(String path, int width, int height)
	{
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		// The first pass only reads the size into outWidth and outHeight.
		options.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving once more still leaves both sides at or above the
		// target. A 4000×3000 file asked at 1000×700 goes to 2, then 4 (1000×750), and stops
		// because 8 would give 500 wide. A width or height of 0 keeps the full size.
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
		{
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return android.graphics.BitmapFactory.decodeFile(path, options);
	}

	/** Writes the bitmap as a JPEG to the path, its folder made when asked; true when written. */
	public static boolean saveBitmap(Bitmap bitmap, int quality, String path, boolean makeDirs)
	{
		java.io.File file = new java.io.File(path);
		// The result of mkdirs is not checked; a folder it fails to make shows up as an
		// IOException below, and the method gives false.
		if (makeDirs && file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file))
		{
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		catch (java.io.IOException e)
		{
			return false;
		}
	}

	/** The picture in the file as a drawable; null when there is none. */
	public static Drawable loadDrawable(String path)
	{
		Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
		return bitmap == null ? null : new BitmapDrawable(ApplicationInit.appContext.getResources(), bitmap);
	}

	/** The drawable drawn at the size with the label written across its middle. */
	public static Drawable createLabeledDrawable(String label, int width, int height, Drawable background)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The background's own bounds are changed to the whole size.
		background.setBounds(0, 0, width, height);
		background.draw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The text is a quarter of the height. Its baseline sits on the middle line, so the
		// letters stand just above the centre.
		paint.setTextSize(height / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(label, width / 2f, height / 2f, paint);
		return new BitmapDrawable(ApplicationInit.appContext.getResources(), bitmap);
	}
}
