/*
 * Edits an email, checks it against Android's address pattern, then sends it as the EMail
 * parameter of one server action while a waiting indicator shows. Only resultState 10000 returns
 * the trimmed address to the caller with RESULT_OK and closes the screen. Any other state shows
 * the server's errMsg, and a network failure shows a generic error; both leave the screen open for
 * another try. The DataPullRequest lives from onCreate to onDestroy.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.DisplayUtil;

/**
 * Binds an email address to the account; the bound address goes back to the account screen.
 */
public class MailBindingActivity extends BaseActivity implements View.OnClickListener
{
	/** Bind the email (the code names no action id: the stand-in answers it). */
	static final int ACTION_BIND_EMAIL = 1004;

	private EditText emailEdit;
	private DataPullRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_binding);
		View top = findViewById(R.id.layout_top);
		((TextView) top.findViewById(R.id.name_label)).setText(R.string.usergrade_bind_email);
		top.findViewById(R.id.common_back).setOnClickListener(this);
		TextView save = (TextView) top.findViewById(R.id.right_view);
		save.setVisibility(View.VISIBLE);
		save.setText(R.string.common_button_save);
		save.setOnClickListener(this);
		emailEdit = (EditText) findViewById(R.id.et_email);
		String email = getIntent().getStringExtra(UserEditActivity.EMAIL_KEY);
		// When the extra equals the usergrade_edit_none_email string, the box stays empty. Any
		// other value, null included, is put in the box.
		if (!getString(R.string.usergrade_edit_none_email).equals(email))
		{
			emailEdit.setText(email);
		}
		request = new DataPullRequest();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.right_view)
		{
			finish();
			return;
		}
		final String email = emailEdit.getText().toString().trim();
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
		{
			ToastUtils.show(R.string.usergrade_edit_error_email);
			return;
		}
		DisplayUtil.hideSoftInput(this);
		NetWriter netWriter = new NetWriter();
		netWriter.append("EMail", email);
		showWaiting(false, 0);
		request.pullNdData(DataPullRequest.LoadSource.ACT, ACTION_BIND_EMAIL, netWriter.url(ACTION_BIND_EMAIL),
				ProtocolData.BaseResponse.class, null, null, new LoadCallback<ProtocolData.BaseResponse>()
				{
					@Override
					public void onPulled(int requestCode, ProtocolData.BaseResponse data, DataPullRequest.CacheEntry entry)
					{
						// Hidden on both the success and the failure branch, and again in onError,
						// so the indicator never stays up once an answer arrives.
						hideWaiting();
						if (data.resultState == 10000)
						{
							setResult(RESULT_OK, new Intent().putExtra(UserEditActivity.EMAIL_KEY, email));
							finish();
						}
						else
						{
							ToastUtils.show(data.errMsg);
						}
					}

					@Override
					public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
					{
						hideWaiting();
						ToastUtils.show(R.string.network_request_error);
					}
				}, false);
	}

	@Override
	protected void onDestroy()
	{
		request.destroy();
		super.onDestroy();
	}
}
