/*
 * Base for a page that lives inside a host activity rather than a fragment. The host calls attach
 * once, then forwards its lifecycle, menu choices and reloads to the empty hooks that subclasses
 * override.
 */
package com.tormelin.favorite;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.tormelin.common.content.ContentActivity;

/**
 * A page of bookmarks and notes hosted in a screen, which hands it its lifecycle and menu.
 */
public abstract class BaseFavoriteContent
{
	/** The screen that shows the page. */
	protected Activity hostActivity;
	/** The day form (true) or the night form of the skin. */
	protected boolean skinMode = true;

	/** Shows the page in the screen, with its arguments; builds it. */
	public void attach(Activity host, Bundle arguments, Bundle savedInstanceState)
	{
		hostActivity = host;
		// Any host other than a ContentActivity gets the day form.
		skinMode = !(host instanceof ContentActivity) || ((ContentActivity) host).isDayMode;
		// Arguments go in before onCreate, so the page can read them while it builds.
		setArguments(arguments);
		onCreate(savedInstanceState);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
	}

	public void onStart()
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onStop()
	{
	}

	public void onDestroy()
	{
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	/** Reads the page's entries again. */
	public void reloadData()
	{
	}

	public abstract View getContentView();

	public void setArguments(Bundle arguments)
	{
	}
}
