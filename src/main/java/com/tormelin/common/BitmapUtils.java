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
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(rect, Math.max(px, 0), Math.max(px, 0), paint);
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
}
