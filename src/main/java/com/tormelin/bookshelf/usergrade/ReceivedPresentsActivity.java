/*
 * Lists the presents received, filled by RecordListLoader; the list's empty view shows while there
 * are no rows. One ReceivedPresentsClickListener handles both the back arrow and the button for
 * presents given. The DataPullRequest is made in onCreate and destroyed in onDestroy.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.image.DataPullRequest;

/**
 * The presents other readers gave the user; from here, the presents the user gave.
 */
public class ReceivedPresentsActivity extends BaseActivity
{
	/** The presents received (the code names no action id: the stand-in answers it). */
	static final int ACTION_RECEIVED_PRESENTS = 1009;

	private DataPullRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.received_presents);
		((TextView) findViewById(R.id.name_label)).setText(R.string.received_presents);
		ReceivedPresentsClickListener listener = new ReceivedPresentsClickListener(this);
		findViewById(R.id.common_back).setOnClickListener(listener);
		findViewById(R.id.send_present).setOnClickListener(listener);
		ListView list = (ListView) findViewById(R.id.present_list);
		// Set before loading, so the empty view shows until the loader sets an adapter that has
		// rows.
		list.setEmptyView(findViewById(R.id.present_empty));
		request = new DataPullRequest();
		RecordListLoader.load(request, ACTION_RECEIVED_PRESENTS, list);
	}

	@Override
	protected void onDestroy()
	{
		request.destroy();
		super.onDestroy();
	}
}
