/*
 * Loads the auto-renewal list through a DataPullRequest and hands it to a new AutoPaymentAdapter
 * on the given ListView, showing the empty view when the list is empty. Both the success and the
 * error callback end in show, an error with an empty list, so a failed load looks like having no
 * plans. getItem and remove work on the adapter's list, so they need a load to have reached show
 * first. destroy releases the request.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.SuperByteNdData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.personal.adapter.AutoPaymentAdapter;
import com.tormelin.zone.style.StyleDrawableObserver;

import java.util.ArrayList;

/**
 * The signed-in user's auto-renewed monthly plans (action 10024), listed with
 * {@link AutoPaymentAdapter}; an empty list shows why it is empty.
 */
public class PaymentMetaDetail
{
	public static final int ACTION_AUTO_BUY = 10024;

	/** The server's list of auto-renewed books. */
	static class AutoBuyList extends SuperByteNdData<AutoBuyList>
	{
		/**
		 * Null when the server sent no items; onPulled turns that into an empty list.
		 */
		ArrayList<ProtocolData.AutoBuyItem> items;
	}

	private final Activity activity;
	private final ListView listView;
	private final View emptyView;
	/**
	 * One request per instance, released in destroy.
	 */
	private final DataPullRequest request = new DataPullRequest();
	/**
	 * Null until the first show, so getItem or remove called before a load answers throws a
	 * NullPointerException.
	 */
	private AutoPaymentAdapter adapter;

	public PaymentMetaDetail(Activity activity, ListView listView, View emptyView)
	{
		this.activity = activity;
		this.listView = listView;
		this.emptyView = emptyView;
	}

	public void load()
	{
		request.pullNdData(DataPullRequest.LoadSource.ACT, ACTION_AUTO_BUY, new NetWriter().url(ACTION_AUTO_BUY),
				AutoBuyList.class, null, null, new LoadCallback<AutoBuyList>()
				{
					@Override
					public void onPulled(int requestCode, AutoBuyList data, DataPullRequest.CacheEntry cache)
					{
						// A null list becomes an empty one, because show calls isEmpty on it.
						show(data.items != null ? data.items : new ArrayList<ProtocolData.AutoBuyItem>());
					}

					@Override
					public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
					{
						// The status code is ignored; any failure shows the empty view.
						show(new ArrayList<ProtocolData.AutoBuyItem>());
					}
				}, false);
	}

	private void show(ArrayList<ProtocolData.AutoBuyItem> items)
	{
		// A fresh adapter replaces any earlier one on every load.
		adapter = new AutoPaymentAdapter(this, activity, items, DrawableLib.getInstance(), StyleDrawableObserver.getInstance());
		listView.setAdapter(adapter);
		emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public ProtocolData.AutoBuyItem getItem(int position)
	{
		// Indexes the adapter's live list, which remove shrinks, so positions must be current.
		return adapter.getList().get(position);
	}

	/** An auto-renewal the server has closed leaves the list. */
	public void remove(int position)
	{
		// Removes the plan only from the list shown; later positions move up by one, e.g.
		// remove(1) on [a, b, c] leaves c at position 1.
		adapter.getList().remove(position);
		adapter.notifyDataSetChanged();
		// The empty view comes back once the last plan is removed.
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void destroy()
	{
		request.destroy();
	}
}
