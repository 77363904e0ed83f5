/*
 * Shows the account passed in and offers a reset by email. Tapping that button opens a
 * CommonDialog holding a new EditText, and confirming hands that box to an EmailConfirmListener
 * built on this activity. isEmailValid is the package-visible address check, and handler is a
 * ResetPasswordHandler on this activity.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.widget.dialog.CommonDialog;

/**
 * Resets the password: the server mails a reset link to the address the user gives.
 */
public class ResetPasswardActivity extends BaseActivity implements View.OnClickListener
{
	Handler handler = new ResetPasswordHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password);
		View top = findViewById(R.id.layout_top);
		((TextView) top.findViewById(R.id.name_label)).setText(R.string.usergrade_reset_password);
		top.findViewById(R.id.common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_reset_account)).setText(getIntent().getStringExtra(UserEditActivity.ACCOUNT_KEY));
		findViewById(R.id.btn_reset_by_email).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_reset_by_email)
		{
			// A fresh box on each tap, so text typed into an earlier dialog is not carried over.
			EditText emailInput = new EditText(this);
			emailInput.setId(R.id.et_reset_email);
			emailInput.setHint(R.string.usergrade_reset_email_hint);
			new CommonDialog.Builder(this).setTitle(R.string.usergrade_reset_password).setView(emailInput)
					.setPositiveButton(R.string.common_btn_confirm, new EmailConfirmListener(this, emailInput))
					.setNegativeButton(R.string.cancel, null).show();
		}
		else
		{
			finish();
		}
	}

	boolean isEmailValid(String email)
	{
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
