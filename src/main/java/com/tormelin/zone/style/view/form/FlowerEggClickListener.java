/*
 * Runs the row's href through the form's finishTag on every tap. For a flower or egg row it also
 * records the gift in the page's shared values, so other forms that read data_num_flower or
 * data_has_egg see it, and it updates this row at once. The form must be attached to a
 * StyleLayout; without one, only the action runs.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.common.view.ContentFormatter;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionParser;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * A tap on a detail page's row runs its action; a flower or an egg is given once: its icon shows
 * it given, its count goes up by one and the row no longer takes taps.
 */
class FlowerEggClickListener implements View.OnClickListener
{
	private final MockTabFlowerEggFormView view;
	private final LinearLayout row;
	private final ImageView icon;
	private final boolean flowerOrEgg;
	private final TextView caption;
	private final ProtocolData.PortalItem_Style7 item;

	FlowerEggClickListener(MockTabFlowerEggFormView view, LinearLayout row, ImageView icon, boolean flowerOrEgg,
			TextView caption, ProtocolData.PortalItem_Style7 item)
	{
		this.view = view;
		this.row = row;
		this.icon = icon;
		this.flowerOrEgg = flowerOrEgg;
		this.caption = caption;
		this.item = item;
	}

	@Override
	public void onClick(View v)
	{
		view.finishTag(item.href);
		StyleLayout layout = view.getStyleLayout();
		if (!flowerOrEgg || layout == null)
		{
			return;
		}
		// The href's user-do type picks which pair of keys is touched; any type but FLOWER counts
		// as an egg.
		boolean flower = NdActionParser.parseUserDoType(item.href) == NdDataConst.FrameUserDoType.FLOWER;
		String count = flower ? "data_num_flower" : "data_num_egg";
		// Example: with data_num_flower absent, the read gives 0 and 1 is stored; the caption
		// below then shows 1.
		layout.putInt(count, layout.getInt(count, 0) + 1);
		layout.putBoolean(flower ? "data_has_flower" : "data_has_egg", true);
		icon.setSelected(true);
		// The caption is built from the stored count, not from a local sum, so it matches what
		// other readers of the key see.
		caption.setText(ContentFormatter.format(view.getContext(),
				view.getResources().getString(R.string.flower_or_egg, item.caption, String.valueOf(layout.getInt(count, 0)))));
		row.setEnabled(false);
	}
}
