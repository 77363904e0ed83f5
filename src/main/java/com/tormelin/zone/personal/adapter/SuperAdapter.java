/*
 * Base for list adapters that gives each subclass the image loader DrawableLib.getInstance()
 * returns when the adapter is constructed.
 */
package com.tormelin.zone.personal.adapter;

import android.widget.BaseAdapter;

import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoaderApi;

/** A list adapter of the user's pages, with the image loader its rows load covers and avatars with. */
public abstract class SuperAdapter extends BaseAdapter
{
	protected ImageLoaderApi mDrawablePullover = DrawableLib.getInstance();
}
