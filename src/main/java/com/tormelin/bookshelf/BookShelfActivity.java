package com.tormelin.bookshelf;

import android.os.Bundle;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;

/**
 * The bookshelf tab of the main screen.
 */
public class BookShelfActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf);
	}
}
