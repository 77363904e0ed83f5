/*
 * Lists the presents the user gave, loaded by RecordListLoader into a list whose empty view shows
 * while it has no rows. The only click handled is back, through SendPresentClickListener. The
 * DataPullRequest made in onCreate is destroyed in onDestroy.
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
 * The presents the user gave.
 */
public class SendPresentActivity extends BaseActivity
{
	/** The presents given (the code names no action id: the stand-in answers it). */
	static final int ACTION_SENT_PRESENTS = 1010;

	private DataPullRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_present);
		((TextView) findViewById(R.id.name_label)).setText(R.string.sent_presents);
		findViewById(R.id.common_back).setOnClickListener(new SendPresentClickListener(this));
		ListView list = (ListView) findViewById(R.id.present_list);
		list.setEmptyView(findViewById(R.id.present_empty));
		request = new DataPullRequest();
		RecordListLoader.load(request, ACTION_SENT_PRESENTS, list);
	}

	@Override
	protected void onDestroy()
	{
		request.destroy();
		super.onDestroy();
	}
}
