/*
 * Edits the nickname, with the cursor placed after the current text. Done returns the trimmed name
 * with RESULT_OK; back finishes without setting a result.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.util.DisplayUtil;

/**
 * Edits the nickname; done hands it back to the account screen, which saves it.
 */
public class UserEditNameActivity extends BaseActivity implements View.OnClickListener
{
	private EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_name);
		View top = findViewById(R.id.layout_top);
		((TextView) top.findViewById(R.id.name_label)).setText(R.string.usergrade_edit_name);
		top.findViewById(R.id.common_back).setOnClickListener(this);
		TextView done = (TextView) top.findViewById(R.id.right_view);
		done.setVisibility(View.VISIBLE);
		done.setText(R.string.pad_text_complete);
		done.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.et_edit_name);
		nameEdit.setText(getIntent().getStringExtra(UserEditActivity.NAME_KEY));
		// Puts the cursor at the end of the text; a null extra gives an empty box and position 0.
		nameEdit.setSelection(nameEdit.getText().length());
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.right_view)
		{
			String name = nameEdit.getText().toString().trim();
			// An empty or all-space name, such as "  ", trims to "" and keeps the screen open with
			// a centred toast.
			if (TextUtils.isEmpty(name))
			{
				ToastUtils.show(R.string.usergrade_edit_null_alert, Gravity.CENTER, 0);
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra(UserEditActivity.NAME_KEY, name));
		}
		// Reached by done with a valid name and by back alike; the keyboard is hidden before the
		// screen closes.
		DisplayUtil.hideSoftInput(this);
		finish();
	}
}
