/*
 * Builds the single tappable row shown on the flower/egg detail tab from a PortalItem_Style7 item.
 * bind runs the base bind, then passes the row made by createItemView and buildFlowerEggView to
 * addItemView at a fixed 46dp height. The row holds an icon, a caption and a marker icon laid out
 * horizontally. Icon, text and alignment are chosen by the action type parsed from the item's
 * href. Flower and egg rows show a count and a given/not-given state read through getIntParam and
 * getBooleanParam. Clicks go to a FlowerEggClickListener that receives the built views and the
 * item.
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

import com.tormelin.common.BitmapUtils;
import com.tormelin.common.view.ContentFormatter;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionParser;
import com.fuchun.reader.R;

public class MockTabFlowerEggFormView extends MockTabBaseFormView {

    public MockTabFlowerEggFormView(Context context) {
        super(context);
    }

    public MockTabFlowerEggFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Enum<?> getMockType() {
        return NdDataConst.MockType.DETAIL_FLOWER_EGG;
    }

    @Override
    public <E> void bind(E data, Bundle bundle) {
        super.bind(data, bundle);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Converts 46dp to pixels and rounds by adding 0.5 before truncating, e.g. density 2.625
        // gives 120.75 + 0.5 = 121.25, so 121px.
        lps.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 46f, dm) + 0.5d);

        addItemView(createItemView(data, bundle), lps);
    }

    private <E> View createItemView(E data, Bundle bundle) {
        // Anything other than a PortalItem_BaseStyle yields null, so no row is built for it.
        if (data != null && data instanceof ProtocolData.PortalItem_BaseStyle)
            return buildFlowerEggView((ProtocolData.PortalItem_BaseStyle) data, bundle);

        return null;
    }

    private View buildFlowerEggView(ProtocolData.PortalItem_BaseStyle data, Bundle bundle) {
        LinearLayout v = null;
        // Only Style7 items with a non-null bundle get a row; every other input returns null.
        if (data == null || !(data instanceof ProtocolData.PortalItem_Style7) || bundle == null)
            return v;

        ProtocolData.PortalItem_Style7 item = (ProtocolData.PortalItem_Style7) data;

        // The row's position in its list, defaulting to 0; it selects which left-padding dimension
        // applies.
        int index = bundle.getInt("data_index", 0);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The first row (index 0) takes its own left padding, and every later row takes the shared
        // one.
        int lpTem = (int) getResources().getDimension(index == 0 ? R.dimen.mock_tab_flower_egg_lpad_first : R.dimen.mock_tab_flower_egg_lpad);
        int linePadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (10f), dm) + 0.5d);

        v = new LinearLayout(getContext());
        v.setOrientation(LinearLayout.HORIZONTAL);
        v.setGravity(Gravity.CENTER_VERTICAL);
        v.setBackgroundResource(R.drawable.form_selector);
        v.setPadding(lpTem, 0, 0, 0);

        // icon
        final ImageView mIcon = new ImageView(getContext());
        mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        v.addView(mIcon, lpIcon);

        // 描述
        final TextView mCaption = new TextView(getContext());
        ColorStateList csl = getResources().getColorStateList(R.color.uniform_black_red_selector);
        mCaption.setTextColor(csl);
        mCaption.setGravity(Gravity.CENTER);
        mCaption.setSingleLine(true);
        mCaption.setEllipsize(TextUtils.TruncateAt.END);
        mCaption.setTextSize(16.0f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.leftMargin = linePadding;
        v.addView(mCaption, llp);

        // marker icon, shown for batch items that have a mask image
        View newVersion = View.inflate(this.getContext(), R.layout.special_price_icon, null);
        ImageView mLastUpdated = (ImageView) newVersion.findViewById(R.id.img_icon);
        v.addView(newVersion);

        final NdDataConst.FrameUserDoType code = NdActionParser.parseUserDoType(item.href);

        // Half of the screen width minus one dp, e.g. 1080px at density 3: 1dp becomes 3 after
        // truncation, and (1080 - 3) >> 1 = 538. The FLOWER and EGG cases use it to bound the
        // caption width.
        int width = (int) (dm.widthPixels - (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (1f), dm) + 0.5d)) >> 1;
        // True only for FLOWER and EGG, and passed to the click listener.
        boolean special_fitck_resource_flag = false;
        switch (code) {
            case BATCH:
                mIcon.setImageResource(R.drawable.icon_download_selector);
                mCaption.setText(item.caption);
                if (!TextUtils.isEmpty(item.maskImg)) {
                    newVersion.setVisibility(View.VISIBLE);
                } else {
                    newVersion.setVisibility(View.GONE);
                }
                break;
            case CHAPTER:
                mIcon.setImageResource(R.drawable.icon_content_selector);
                mCaption.setText(item.caption);
                break;
            case FLOWER: {
                special_fitck_resource_flag = true;
                // Whether a flower has already been given; it drives the icon's selected state and
                // disables the row below.
                boolean isHasFlower = getBooleanParam("data_has_flower", false);
                mIcon.setImageResource(R.drawable.icon_flower_selector);
                mIcon.setSelected(isHasFlower);

                int flower = getIntParam("data_num_flower", 0);
                String value = getResources().getString(R.string.flower_or_egg, item.caption, String.valueOf(flower));
                mCaption.setText(ContentFormatter.format(getContext(), (CharSequence) value));
                // Room left for the caption after the left padding, the icon and the caption
                // margin, e.g. 538 - 30 - 60 - 30 = 418px. Text measured at or past this width
                // drops the padding and centres the row instead.
                int MaxcaptionWidth = width - lpTem - BitmapUtils.getDrawableSize(R.drawable.icon_flower_sel).width - linePadding;
                if (mCaption.getPaint().measureText(mCaption.getText().toString()) >= MaxcaptionWidth) {
                    v.setPadding(0, 0, 0, 0);
                    v.setGravity(Gravity.CENTER);
                }
                // A disabled row does not fire its click listener on touch, so a flower can only
                // be given from a row that has not given one yet.
                v.setEnabled(!isHasFlower);
            }
                break;
            case EGG: {
                special_fitck_resource_flag = true;
                boolean isHasEgg = getBooleanParam("data_has_egg", false);
                mIcon.setImageResource(R.drawable.icon_egg_selector);
                mIcon.setSelected(isHasEgg);

                // The egg case mirrors the flower case with the egg keys, the egg icon and its
                // drawable size.
                int egg = getIntParam("data_num_egg", 0);
                String value = getResources().getString(R.string.flower_or_egg, item.caption, String.valueOf(egg));
                mCaption.setText(ContentFormatter.format(getContext(), (CharSequence) value));
                int MaxcaptionWidth = width - lpTem - BitmapUtils.getDrawableSize(R.drawable.icon_egg_sel).width - linePadding;
                if (mCaption.getPaint().measureText(mCaption.getText().toString()) >= MaxcaptionWidth) {
                    v.setPadding(0, 0, 0, 0);
                    v.setGravity(Gravity.CENTER);
                }
                v.setEnabled(!isHasEgg);
            }
            break;
            case GET_CM_CONTENT:
                mIcon.setImageResource(R.drawable.icon_content_selector);
                mCaption.setText(item.caption);
                // This type is always centred with no left padding, whatever its caption length.
                v.setGravity(Gravity.CENTER);
                v.setPadding(0, 0, 0, 0);
                break;
            default:
                // 需要加载更多资源,则需要注册资源变化监听
                if (drawablePullover != null && !TextUtils.isEmpty(item.img)) {
                    // The icon is fetched asynchronously and set on mIcon by the listener. With no
                    // pullover or no image URL the icon is hidden so it takes no space.
                    drawablePullover.pullDrawable(null, item.img, 0, 0, 0, new FlowerEggIconPullListener(this, mIcon));
                } else {
                    mIcon.setVisibility(View.GONE);
                }
                special_fitck_resource_flag = false;

                mCaption.setText(item.caption);
        }

        v.setOnClickListener(new FlowerEggClickListener(this, v, mIcon, special_fitck_resource_flag, mCaption, item));

        return v;
    }
}
