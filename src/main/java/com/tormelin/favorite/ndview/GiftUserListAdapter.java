/*
 * List adapter for a book's gift records, in the order given. Each row shows one record's giver,
 * count and gift through a string resource, with the giver's message below it.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * The gifts a book was given, newest last: who gave how many, and what they said.
 */
public class GiftUserListAdapter extends BaseAdapter
{
	private final Context context;
	private ImageLoaderApi imageLoader;
	private ArrayList<ProtocolData.GiftUserItem> items = new ArrayList<ProtocolData.GiftUserItem>();

	public GiftUserListAdapter(Context context, ImageLoaderApi imageLoader)
	{
		this.context = context;
		this.imageLoader = imageLoader;
	}

	public void setData(ArrayList<ProtocolData.GiftUserItem> items)
	{
		// Null becomes an empty list, so the adapter always has a list to count.
		this.items = items == null ? new ArrayList<ProtocolData.GiftUserItem>() : items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public ProtocolData.GiftUserItem getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.gift_user_item, parent, false);
		}
		// The count goes into the string resource as text, alongside the nickname and the gift
		// name.
		ProtocolData.GiftUserItem item = items.get(position);
		((TextView) view.findViewById(R.id.gift_user)).setText(context.getString(R.string.present_record, item.nickName,
				String.valueOf(item.num), item.giftName));
		((TextView) view.findViewById(R.id.gift_msg)).setText(item.msg);
		return view;
	}

	public void release()
	{
		// Drops the image loader once the screen is done; rows here never load images.
		imageLoader = null;
	}
}
