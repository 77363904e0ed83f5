/*
 * Replaces Bitmap's buffer copies for RGB_565 bitmaps only; every other config goes to the legacy
 * shadow unchanged. Pixels go row by row, two bytes each, in the buffer's byte order.
 */
package com.tormelin;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Host shadow: Robolectric's legacy bitmaps copy pixels to and from buffers only at 4 bytes a
 * pixel; the shelf keeps its covers as RGB_565 pixel dumps, so those are copied as on a device.
 */
@Implements(Bitmap.class)
public class ShadowCoverBitmap extends ShadowLegacyBitmap
{
	@RealObject
	Bitmap real;

	@Implementation
	protected void copyPixelsToBuffer(Buffer dst)
	{
		if (real.getConfig() != Bitmap.Config.RGB_565)
		{
			super.copyPixelsToBuffer(dst);
			return;
		}
		for (int y = 0; y < real.getHeight(); y++)
		{
			for (int x = 0; x < real.getWidth(); x++)
			{
				// Packs 5-6-5 bits: red 255, green 128, blue 0 give 31<<11 | 32<<5 | 0 = 0xFC00.
				// The buffer must be a ByteBuffer with room for width times height shorts.
				int c = real.getPixel(x, y);
				((ByteBuffer) dst).putShort((short) ((Color.red(c) >> 3) << 11 | (Color.green(c) >> 2) << 5 | Color.blue(c) >> 3));
			}
		}
	}

	@Implementation
	protected void copyPixelsFromBuffer(Buffer src)
	{
		if (real.getConfig() != Bitmap.Config.RGB_565)
		{
			super.copyPixelsFromBuffer(src);
			return;
		}
		for (int y = 0; y < real.getHeight(); y++)
		{
			for (int x = 0; x < real.getWidth(); x++)
			{
				// The mask undoes sign extension, since 0xFC00 read as a short is negative.
				// Unpacking shifts the bits back up, so red returns as 248, not 255: the dropped
				// low bits stay zero.
				int s = ((ByteBuffer) src).getShort() & 0xFFFF;
				real.setPixel(x, y, Color.rgb((s >> 11) << 3, (s >> 5 & 0x3F) << 2, (s & 0x1F) << 3));
			}
		}
	}
}
