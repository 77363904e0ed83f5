/*
 * Sends one request as the screen opens, with a SignDetailsListener built on this activity as its
 * callback. showSignStatus puts text from the response into the status view, and onLoadFailed puts
 * a fixed failure string there instead. Unlike the other screens here, it keeps the window title.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * The state of the day's sign-in, as the server tells it.
 */
public class SignDetailsActivity extends BaseActivity
{
	/** Ask the server for the sign-in state (the code names no action id: the stand-in answers it). */
	static final int ACTION_SIGN_STATUS = 41011;

	private TextView statusView;
	private DataPullRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_details);
		statusView = (TextView) findViewById(R.id.sign_status);
		request = new DataPullRequest();
		request.pullNdData(DataPullRequest.LoadSource.ACT, ACTION_SIGN_STATUS, new NetWriter().url(ACTION_SIGN_STATUS),
				ProtocolData.GetSignStatusResponse.class, null, null, new SignDetailsListener(this), false);
	}

	void showSignStatus(ProtocolData.GetSignStatusResponse response)
	{
		// The shown status is the response's errMsg; no other field of the response is read.
		statusView.setText(response.errMsg);
	}

	void onLoadFailed()
	{
		statusView.setText(R.string.sign_details_fail);
	}

	@Override
	protected void onDestroy()
	{
		request.destroy();
		super.onDestroy();
	}
}
