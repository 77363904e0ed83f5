/*
 * Builds the 50dp-tall home-tab row from a PortalItem_Style7 item. bind runs the base bind, then
 * adds the row from createItemView and buildHomeItemView through addItemView. The row centres a
 * 30dp icon and a single-line caption. The icon image arrives asynchronously through
 * drawablePullover and a HomeIconPullListener when the item has an image URL.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

public class MockTabHomeFormView extends MockTabBaseFormView {

	public MockTabHomeFormView(Context context) {
		super(context);
	}

	public MockTabHomeFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getMockType() {
		return NdDataConst.MockType.TAB_HOME;
	}

	@Override
	public <E> void bind(E data, Bundle bundle) {
		super.bind(data, bundle);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Converts 50dp to pixels with +0.5 rounding, e.g. density 2.0 gives exactly 100px.
		lp.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (50f), dm) + 0.5);
		addItemView(createItemView(data, bundle), lp);
	}

	@Override
	public <E> void validateData(E data, Bundle bundle) {
		// no validation is done for either data type
		if (data == null)
			return;

		if (data instanceof ProtocolData.PortalForm) {

		} else if (data instanceof ProtocolData.PortalItem_BaseStyle) {

		}
	}

	private <E> View createItemView(E data, Bundle bundle) {
		// Anything other than a PortalItem_BaseStyle yields null.
		if (data != null && data instanceof ProtocolData.PortalItem_BaseStyle)
			return buildHomeItemView((ProtocolData.PortalItem_BaseStyle) data, bundle);

		return null;
	}

	private View buildHomeItemView(ProtocolData.PortalItem_BaseStyle data, Bundle bundle) {
		LinearLayout v = null;
		// A null bundle, or an item that is not Style7, makes this method return null.
		if (data != null && data instanceof ProtocolData.PortalItem_Style7 && bundle != null) {
			ProtocolData.PortalItem_Style7 item = (ProtocolData.PortalItem_Style7) data;

			DisplayMetrics dm = getResources().getDisplayMetrics();

			v = new LinearLayout(getContext());
			v.setOrientation(LinearLayout.HORIZONTAL);
			v.setGravity(Gravity.CENTER);
			v.setBackgroundResource(R.drawable.form_selector);

			// icon
			final ImageView mIcon = new ImageView(getContext());
			mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			// Without an image URL or a pullover, no request is made and the icon stays empty. It
			// still reserves its fixed 30dp square.
			if (!TextUtils.isEmpty(item.img) && drawablePullover != null) {
				drawablePullover.pullDrawable(null, item.img, 0, 0, 0, new HomeIconPullListener(this, mIcon));
			}

			LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The icon is fixed at 30dp by 30dp with an 8dp gap before the caption, whatever size
			// the fetched image has.
			lpIcon.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (30f), dm) + 0.5);
			lpIcon.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (30f), dm) + 0.5);
			lpIcon.rightMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (8f), dm) + 0.5);
			v.addView(mIcon, lpIcon);

			// 描述
			final TextView mCaption = new TextView(getContext());
			ColorStateList csl = getResources().getColorStateList(R.color.uniform_dark_blue_selector);
			mCaption.setTextColor(csl);
			mCaption.setGravity(Gravity.CENTER_VERTICAL);
			// The caption has no ellipsis set, so a long caption is cut off at the row edge on a
			// single line.
			mCaption.setSingleLine(true);
			mCaption.setTextSize(16.0f);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			v.addView(mCaption, llp);

			mCaption.setText(item.caption);
		}
		return v;

	}
}
