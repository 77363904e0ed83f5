/*
 * Supplies the cells for a grid of head-menu entries from a vector of HeadGridItem, reusing
 * recycled cells through a holder kept in the view tag. Each cell shows the item's name, shows or
 * hides the badge image by the item's badge flag, and sets the icon background when iconRes is
 * positive. The vector can be swapped with setItems, and the count treats a null vector as empty.
 */
package com.tormelin.home.newmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fuchun.reader.R;

import java.util.Vector;

public class HeadGridAdapter extends BaseAdapter {

	public static final String KEY = "f64";
	private Context context;
	public Vector<HeadGridItem> items = null;

	public HeadGridAdapter(Context context) {
		super();
		this.context = context;
		items = new Vector<HeadGridItem>();
	}

	public Vector<HeadGridItem> getItems() {
		return items;
	}

	public void setItems(Vector<HeadGridItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// A null vector gives null here, but a position outside the vector's size still makes get
		// throw.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder2 = null;
		if (convertView == null) {
			holder2 = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.head_menu_grid_item, null);
			holder2.icon = (ImageView) convertView
					.findViewById(R.id.iv_head_img);
			holder2.badge = (ImageView) convertView
					.findViewById(R.id.tv_head_count);
			holder2.name = (TextView) convertView
					.findViewById(R.id.tv_head_name);
			convertView.setTag(holder2);
		}
		// Read back from the tag in both branches, so a fresh cell and a recycled cell are handled
		// the same way below.
		holder2 = (ViewHolder2) convertView.getTag();
		HeadGridItem item = items.get(position);
		// 小红点
		if (item.badge) {
			holder2.badge.setVisibility(View.VISIBLE);
		} else {
			holder2.badge.setVisibility(View.GONE);
		}
		// 名称
		holder2.name.setText(item.name);
		// 背景
		if (item.iconRes > 0) {
			// Only a positive resource id sets the background; otherwise a recycled cell keeps the
			// icon of the item it showed before.
			try {
				holder2.icon.setBackgroundResource(item.iconRes);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		convertView.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * Caches the three child views of one cell so findViewById runs only when the cell is first
	 * inflated.
	 */
	class ViewHolder2 {
		ImageView icon;// 图标
		TextView name;// 名称
		ImageView badge;// 小红点
	}
}
