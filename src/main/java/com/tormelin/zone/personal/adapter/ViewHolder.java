/*
 * Plain data holder for one row image, filled either by the full constructor or field by field
 * after the empty one; it loads and checks nothing itself.
 */
package com.tormelin.zone.personal.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.common.ImageShape;
import com.tormelin.common.image.ImageLoader;

/**
 * A list row's image waiting for its download: where it shows, what it loads, at which size.
 */
public class ViewHolder
{
	public AbsListView absListView;
	public int position;
	public ImageView imageView;
	public boolean isDrawableShowed;
	public String imageUrl;
	/** 1001: the loaded drawable is shown shared, not as a copy. */
	public int imageType;
	public ImageShape imageShape;
	public int imageRoundPx;
	/**
	 * Set by neither constructor, so it stays null until assigned.
	 */
	public ImageLoader.PullListener pullDrawableListener;

	/** A holder whose fields the row fills itself. */
	public ViewHolder()
	{
	}

	/**
	 * Takes every field except pullDrawableListener.
	 */
	public ViewHolder(AbsListView absListView, int position, ImageView imageView, boolean isDrawableShowed,
			String imageUrl, int imageType, ImageShape imageShape, int imageRoundPx)
	{
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
		this.imageType = imageType;
		this.imageShape = imageShape;
		this.imageRoundPx = imageRoundPx;
	}
}
