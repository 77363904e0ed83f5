/*
 * Sends the trimmed account and the password as typed to action 1001 through one DataPullRequest,
 * showing a waiting state until the answer arrives. An accepted answer is stored with
 * SessionManager.setUserInfo, copied into PayUserManager's user info, and the screen closes with
 * RESULT_OK. A refused answer shows the server's errMsg and a network failure shows a fixed
 * string, both in errorView. onDestroy releases the request.
 */
package com.tormelin.zone.sessionmanage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.changdupay.app.PayUserManager;
import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.SuperByteNdData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Signs in with an account and password. On success the user is stored in the
 * {@link SessionManager} and the screen closes with RESULT_OK; a refusal shows the server's
 * message.
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener
{
	/** The server's sign-in action. */
	public static final int ACTION_LOGIN = 1001;

	/** The server's answer to a sign-in: the user, when it is accepted. */
	public static class LoginResponse extends SuperByteNdData<LoginResponse>
	{
		public SessionUser user;
	}

	private EditText accountView;
	private EditText passwordView;
	private TextView errorView;
	private DataPullRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		accountView = (EditText) findViewById(R.id.login_account);
		passwordView = (EditText) findViewById(R.id.login_password);
		errorView = (TextView) findViewById(R.id.login_error);
		findViewById(R.id.btn_login).setOnClickListener(this);
		request = new DataPullRequest();
	}

	@Override
	public void onClick(View v)
	{
		String account = accountView.getText().toString().trim();
		// An empty account or a request already waiting makes the tap do nothing, so repeated taps
		// do not send twice; an empty password is still sent.
		if (TextUtils.isEmpty(account) || isWaiting())
		{
			return;
		}
		NetWriter netWriter = new NetWriter();
		netWriter.append("account", account);
		// The password is not trimmed, so spaces are sent as part of it.
		netWriter.append("password", passwordView.getText().toString());
		// Hides the previous error before the new attempt.
		errorView.setVisibility(View.GONE);
		showWaiting(false, 0);
		request.pullNdData(DataPullRequest.LoadSource.ACT, ACTION_LOGIN, netWriter.url(ACTION_LOGIN), LoginResponse.class,
				null, null, new LoadCallback<LoginResponse>()
				{
					@Override
					public void onPulled(int requestCode, LoginResponse data, DataPullRequest.CacheEntry entry)
					{
						hideWaiting();
						// Only resultState 10000 with a user counts as accepted; 10000 without a
						// user shows errMsg instead.
						if (data.resultState == 10000 && data.user != null)
						{
							// The session is stored before the payment info is copied and the
							// screen closes.
							SessionManager.setUserInfo(data.user);
							// The payment's screens show who pays, whichever screen asked for the login.
							PayUserManager.UserInfo payer = PayUserManager.getInstance().userInfo;
							payer.account = data.user.getAccount();
							payer.nickname = data.user.getNickname();
							payer.coin = data.user.getChangduCoin();
							payer.giftCoin = data.user.getGiftCoin();
							payer.loginTime = data.user.getLoginTime();
							// RESULT_OK tells the screen that started this one that a user is now
							// signed in.
							setResult(RESULT_OK);
							finish();
						}
						else
						{
							showError(data.errMsg);
						}
					}

					@Override
					public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
					{
						hideWaiting();
						// The status code is ignored; every network failure shows the same
						// message.
						showError(getString(R.string.login_network_error));
					}
				}, false);
	}

	private void showError(String message)
	{
		errorView.setText(message);
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy()
	{
		// Releases the request before the activity finishes being destroyed.
		request.destroy();
		super.onDestroy();
	}
}
