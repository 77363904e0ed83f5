/*
 * A focusable PopupWindow, 150dp wide, built around a vertical LinearLayout of text rows, each
 * with an icon on its left. Rows are made on demand by setMenuItem and filled or replaced in
 * place, so a caller can set them in any order before show. show and dismiss pick the dialog
 * animation or none each time.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.util.DisplayUtil;

/**
 * The shelf's drop-down menu under the title bar's menu button: rows of an icon and a label.
 */
class ShelfPopupMenu extends PopupWindow
{
	private final LinearLayout items;

	ShelfPopupMenu(Activity activity)
	{
		super(new LinearLayout(activity), DisplayUtil.dipToPx(150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		items = (LinearLayout) getContentView();
		items.setOrientation(LinearLayout.VERTICAL);
		items.setBackgroundColor(0xFF37474F);
		// A transparent drawable is set as the window background while the layout keeps its own
		// colour, so a touch outside can close the window.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	/** Sets the row at the index (rows are added up to it as needed). */
	void setMenuItem(int index, int iconRes, int textRes, View.OnClickListener listener)
	{
		// Setting index 3 on an empty menu creates rows 0 to 3; rows 0 to 2 stay blank until they
		// are set.
		while (items.getChildCount() <= index)
		{
			TextView row = new TextView(items.getContext());
			row.setTextColor(0xFFFFFFFF);
			row.setCompoundDrawablePadding(DisplayUtil.dipToPx(8));
			row.setPadding(DisplayUtil.dipToPx(12), DisplayUtil.dipToPx(10), DisplayUtil.dipToPx(12), DisplayUtil.dipToPx(10));
			items.addView(row);
		}
		TextView row = (TextView) items.getChildAt(index);
		row.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		row.setText(textRes);
		row.setOnClickListener(listener);
	}

	void show(BookShelfActivity activity, View anchor)
	{
		show(activity, anchor, true);
	}

	/** Drops the menu down from the anchor; with animate it slides in. */
	void show(Activity activity, View anchor, boolean animate)
	{
		// Does nothing for an activity that is finishing or a menu already open, so repeated taps
		// do not show it twice.
		if (!activity.isFinishing() && !isShowing())
		{
			// Style 0 means no animation for this show.
			setAnimationStyle(animate ? android.R.style.Animation_Dialog : 0);
			showAsDropDown(anchor);
		}
	}

	void dismiss(Activity activity, View anchor, boolean animate)
	{
		// Only an open menu is dismissed; the activity and anchor are not used.
		if (isShowing())
		{
			setAnimationStyle(animate ? android.R.style.Animation_Dialog : 0);
			dismiss();
		}
	}
}
