/*
 * Stacks two full-size image views in a frame: the picture at the bottom and the selector image
 * over it, because a FrameLayout draws later children on top. Callers set each drawable on its
 * own, and may reach the picture view directly to load an image into it.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A user's avatar: the picture, with a frame drawn over it. */
public class StyleAvatarView2 extends FrameLayout
{
	private final ImageView avatarView;
	private final ImageView selectorView;

	public StyleAvatarView2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		avatarView = new ImageView(context);
		// CENTER_CROP fills the whole view and keeps the picture's proportions, trimming whatever
		// overflows.
		avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		selectorView = new ImageView(context);
		// Added after the picture so it draws over it; no scale type is set, so the ImageView
		// default applies.
		addView(selectorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAvatarDrawable(Drawable drawable)
	{
		avatarView.setImageDrawable(drawable);
	}

	/** The frame over the picture (null: none). */
	public void setAvatarSelector(Drawable drawable)
	{
		selectorView.setImageDrawable(drawable);
	}

	public ImageView getAvatarImageView()
	{
		return avatarView;
	}
}
