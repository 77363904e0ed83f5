/*
 * Two server actions share one send helper. The code button asks for a code for the typed number
 * and starts a 60 second countdown; the bind button sends the number with the typed code. Both
 * buttons first need an 11-digit number. A Timer posts message 1001 every second to a
 * PhoneBindingHandler built on this activity, and stopCountdown cancels it when binding succeeds
 * and in onDestroy. A successful bind stores the phone on the session user and returns it to the
 * caller.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.SessionUser;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Binds a phone number: the server texts a code to the number (it can be asked again after a
 * minute), and the number is bound with the code.
 */
public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener
{
	/** Text a code to the number; bind the number with the code (the code names no action ids: the stand-in answers them). */
	static final int ACTION_PHONE_CODE = 1006;
	static final int ACTION_BIND_PHONE = 1005;

	int countdown;
	TextView countdownView;
	boolean codeVerified;
	private boolean countingDown;
	private final PhoneBindingHandler handler = new PhoneBindingHandler(this);
	private Timer timer;
	private EditText phoneEdit;
	private EditText codeEdit;
	private DataPullRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_binding);
		View top = findViewById(R.id.layout_top);
		((TextView) top.findViewById(R.id.name_label)).setText(R.string.usergrade_bind_phone);
		top.findViewById(R.id.common_back).setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		String phone = getIntent().getStringExtra(UserEditActivity.PHONE_KEY);
		// A value equal to the usergrade_edit_none_email string leaves the box empty; anything
		// else, null included, is shown.
		if (!getString(R.string.usergrade_edit_none_email).equals(phone))
		{
			phoneEdit.setText(phone);
		}
		codeEdit = (EditText) findViewById(R.id.et_phone_code);
		countdownView = (TextView) findViewById(R.id.btn_phone_code);
		countdownView.setOnClickListener(this);
		findViewById(R.id.btn_bind_phone).setOnClickListener(this);
		request = new DataPullRequest();
		// Starts idle: the code button shows its own label and takes taps.
		updateButtonState(false, true);
	}

	@Override
	public void onClick(View v)
	{
		final String phone = phoneEdit.getText().toString().trim();
		if (v.getId() == R.id.common_back)
		{
			finish();
		}
		else if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone))
		{
			// Reached for either button when the number isn't exactly 11 digits: "1380013800" has
			// 10 and stops here, as does any number typed with a dash or a space.
			ToastUtils.show(R.string.edit_phone_error);
		}
		else if (v.getId() == R.id.btn_phone_code)
		{
			NetWriter netWriter = new NetWriter();
			netWriter.append("phone", phone);
			send(ACTION_PHONE_CODE, netWriter);
			// The countdown starts as soon as the request is sent, not when it is answered, so
			// even a request that fails disables the code button and starts the timer.
			startCountdown();
		}
		else if (TextUtils.isEmpty(codeEdit.getText()))
		{
			ToastUtils.show(R.string.edit_phone_code_empty);
		}
		else
		{
			NetWriter netWriter = new NetWriter();
			netWriter.append("phone", phone);
			netWriter.append("code", codeEdit.getText().toString().trim());
			send(ACTION_BIND_PHONE, netWriter);
		}
	}

	private void send(final int action, NetWriter netWriter)
	{
		request.pullNdData(DataPullRequest.LoadSource.ACT, action, netWriter.url(action), ProtocolData.BaseResponse.class,
				null, null, new LoadCallback<ProtocolData.BaseResponse>()
				{
					@Override
					public void onPulled(int requestCode, ProtocolData.BaseResponse data, DataPullRequest.CacheEntry entry)
					{
						// The failure text shows for both actions. A successful code request needs
						// nothing more here, because its countdown is already running.
						if (data.resultState != 10000)
						{
							ToastUtils.show(data.errMsg);
						}
						else if (action == ACTION_BIND_PHONE)
						{
							// The number is read from the box when the answer arrives, not
							// captured when it was sent.
							onBound(phoneEdit.getText().toString().trim());
						}
					}

					@Override
					public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
					{
						ToastUtils.show(R.string.network_request_error);
					}
				}, false);
	}

	/** The number is bound: the signed-in user has it, and the account screen shows it. */
	private void onBound(String phone)
	{
		codeVerified = true;
		stopCountdown();
		// The updated user is stored through SessionManager before the number goes back with
		// RESULT_OK.
		SessionUser user = SessionManager.getCurrentUser();
		user.setPhone(phone);
		SessionManager.setUserInfo(user);
		ToastUtils.show(R.string.edit_phone_bound);
		setResult(RESULT_OK, new Intent().putExtra(UserEditActivity.PHONE_KEY, phone));
		finish();
	}

	private void startCountdown()
	{
		// A tap during a countdown returns here, so it creates no second timer.
		if (countingDown)
		{
			return;
		}
		countdown = 60;
		setCountingDown(true);
		updateButtonState(true, false);
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer's background thread, so the tick is posted to handler rather
				// than changing views here. The first tick comes after one second, then one every
				// second.
				handler.sendEmptyMessage(1001);
			}
		}, 1000, 1000);
	}

	void stopCountdown()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	void setCountingDown(boolean countingDown)
	{
		this.countingDown = countingDown;
	}

	/** The code button: its countdown or its own text, and whether it takes a tap. */
	void updateButtonState(boolean counting, boolean codeButtonEnabled)
	{
		// With counting true, only the enabled state changes; the label is reset only when
		// counting is false.
		countdownView.setEnabled(codeButtonEnabled);
		if (!counting)
		{
			countdownView.setText(R.string.edit_phone_get_code);
		}
	}

	@Override
	protected void onDestroy()
	{
		stopCountdown();
		request.destroy();
		super.onDestroy();
	}
}
