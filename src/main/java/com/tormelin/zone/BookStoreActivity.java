package com.tormelin.zone;

import android.os.Bundle;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;

/**
 * The store tab of the main screen.
 */
public class BookStoreActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_store);
	}
}
