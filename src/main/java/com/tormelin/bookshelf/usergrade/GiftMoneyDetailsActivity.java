/*
 * Builds a titled screen around a list of gift money records, which RecordListLoader fills through
 * this activity's own DataPullRequest. Two rows open the sign-in and received-presents screens.
 * The request is made in onCreate and destroyed in onDestroy, so it lasts as long as the activity.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.image.DataPullRequest;

/**
 * Where the gift money came from: its records, and the sign-in record and the presents received
 * that give it.
 */
public class GiftMoneyDetailsActivity extends BaseActivity implements View.OnClickListener
{
	/** The gift money records (the code names no action id: the stand-in answers it). */
	static final int ACTION_GIFT_MONEY = 1008;

	private DataPullRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gift_money_details);
		View top = findViewById(R.id.layout_top);
		((TextView) top.findViewById(R.id.name_label)).setText(R.string.gift_money_details);
		top.findViewById(R.id.common_back).setOnClickListener(this);
		findViewById(R.id.rt_sign_details).setOnClickListener(this);
		findViewById(R.id.rt_received_presents).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.gift_money_list);
		// Set before loading, so the empty view is what shows until the loader sets an adapter
		// that has rows.
		list.setEmptyView(findViewById(R.id.gift_money_empty));
		request = new DataPullRequest();
		RecordListLoader.load(request, ACTION_GIFT_MONEY, list);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rt_sign_details:
			startActivity(new Intent(this, SignDetailsActivity.class));
			break;
		case R.id.rt_received_presents:
			startActivity(new Intent(this, ReceivedPresentsActivity.class));
			break;
		// The back arrow lands here, as does any other view this listener is set on that is not
		// one of the two rows.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		request.destroy();
		super.onDestroy();
	}
}
