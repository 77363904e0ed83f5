/*
 * Each load makes one loader holding the list, sends the action with no parameters, and gets the
 * answer itself. Every action's answer is parsed as Response_1008, so each screen using this must
 * get that shape. On resultState 10000 it sets a fresh ArrayAdapter over the items. Any other
 * state shows the server's errMsg, and a network failure shows a generic error, leaving the list
 * as it was.
 */
package com.tormelin.bookshelf.usergrade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.ArrayList;

/**
 * Fills a list with the user's records that an action gives (gift money, presents): each row
 * shows a record's title, then its detail and time.
 */
class RecordListLoader implements LoadCallback<ProtocolData.Response_1008>
{
	private final ListView listView;

	private RecordListLoader(ListView listView)
	{
		this.listView = listView;
	}

	/** Asks for the records; the list's empty view shows while there are none. */
	static void load(DataPullRequest request, int action, ListView listView)
	{
		request.pullNdData(DataPullRequest.LoadSource.ACT, action, new NetWriter().url(action), ProtocolData.Response_1008.class,
				null, null, new RecordListLoader(listView), false);
	}

	@Override
	public void onPulled(int requestCode, ProtocolData.Response_1008 data, DataPullRequest.CacheEntry entry)
	{
		if (data.resultState != 10000)
		{
			ToastUtils.show(data.errMsg);
			return;
		}
		// A null items list becomes an empty one, so the adapter has a list to count and the empty
		// view shows.
		listView.setAdapter(new ArrayAdapter<ProtocolData.RecordItem>(listView.getContext(), android.R.layout.simple_list_item_2,
				android.R.id.text1, data.items == null ? new ArrayList<ProtocolData.RecordItem>() : data.items)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// super.getView inflates or reuses the two-line row and fills text1 from the
				// item's toString. Both lines are then overwritten: detail "+5" with ts "10:20"
				// shows as "+5  10:20", with two spaces between.
				View row = super.getView(position, convertView, parent);
				ProtocolData.RecordItem item = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(item.title);
				((TextView) row.findViewById(android.R.id.text2)).setText(item.detail + "  " + item.ts);
				return row;
			}
		});
	}

	@Override
	public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
	{
		ToastUtils.show(R.string.network_request_error);
	}
}
