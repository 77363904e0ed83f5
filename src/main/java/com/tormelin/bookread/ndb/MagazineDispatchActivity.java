/*
 * Forwards to TextViewerActivity with every extra it was given, then finishes at once so that only
 * the reader remains.
 */
package com.tormelin.bookread.ndb;

import android.content.Intent;
import android.os.Bundle;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.TextViewerActivity;

/**
 * Opens a magazine (a .ndb book of several articles) in the reader it needs: the text reader, with
 * the extras it was given.
 */
public class MagazineDispatchActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent reader = new Intent(this, TextViewerActivity.class);
		if (getIntent().getExtras() != null)
		{
			reader.putExtras(getIntent().getExtras());
		}
		startActivity(reader);
		finish();
	}
}
