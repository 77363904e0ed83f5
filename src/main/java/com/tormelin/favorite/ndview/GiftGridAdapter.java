/*
 * Grid adapter for the gifts on offer. Each cell shows a gift's name, its desc text in the price
 * line, and its picture loaded over a placeholder. release drops the image loader once the screen
 * is done, after which cells keep the placeholder.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * The gifts a book can be given, in a grid: each gift's picture, name and price.
 */
public class GiftGridAdapter extends BaseAdapter
{
	private final Context context;
	private ImageLoaderApi imageLoader;
	private ArrayList<ProtocolData.BookGiftInfo> gifts = new ArrayList<ProtocolData.BookGiftInfo>();

	public GiftGridAdapter(Context context, ImageLoaderApi imageLoader)
	{
		this.context = context;
		this.imageLoader = imageLoader;
	}

	public void setData(ArrayList<ProtocolData.BookGiftInfo> gifts)
	{
		// Null becomes an empty list, so counting and binding never meet null.
		this.gifts = gifts == null ? new ArrayList<ProtocolData.BookGiftInfo>() : gifts;
	}

	@Override
	public int getCount()
	{
		return gifts.size();
	}

	@Override
	public ProtocolData.BookGiftInfo getItem(int position)
	{
		return gifts.get(position);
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
			view = LayoutInflater.from(context).inflate(R.layout.gift_grid_item, parent, false);
		}
		ProtocolData.BookGiftInfo gift = gifts.get(position);
		((TextView) view.findViewById(R.id.gift_name)).setText(gift.name);
		((TextView) view.findViewById(R.id.gift_price)).setText(gift.desc);
		ImageView image = (ImageView) view.findViewById(R.id.gift_img);
		// Placeholder first, so a recycled cell never shows the previous gift's picture while the
		// new one loads.
		image.setImageResource(R.drawable.present_ticket);
		// After release no picture is loaded.
		if (imageLoader != null)
		{
			imageLoader.loadImage(gift.imgSrc, image);
		}
		return view;
	}

	/** Lets go of the image loader once the screen closes. */
	public void release()
	{
		imageLoader = null;
	}
}
