/*
 * Adds only a public day or night flag to BaseActivity, starting at day.
 */
package com.tormelin.common.content;

import com.tormelin.BaseActivity;

/**
 * A screen of a book's contents (chapters, bookmarks, notes), drawn in the day or the night form.
 */
public class ContentActivity extends BaseActivity
{
	public boolean isDayMode = true;
}
