/*
 * Builds a book cover tile in code: a padded background frame, the cover image on top of it, and a
 * two-line title below it, with an optional read-percentage label, corner mask and side badge
 * added on demand. A CoverStyle picks the cover frame drawable, and that drawable's intrinsic size
 * sets coverWidth and coverHeight. Every other view is sized or placed from those two fields, so
 * any style change must resize all dependent views. Touch events press the cover view so its
 * selector image shows feedback.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.bookread.text.AutoTextView;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

public class BookCoverLayout extends RelativeLayout {
	private ImageView coverView;
	private ImageView coverBackground;
	private ImageView maskView;
	private ImageView sameAutoView;
	private AutoTextView nameView;
	private TextView readPercentView;
	/**
	 * Intrinsic pixel size of the current style's frame drawable. Written by createCoverViews and
	 * setCoverStyle, and read by every sizing step.
	 */
	private int coverWidth;
	private int coverHeight;
	/**
	 * Fixed ids let the RelativeLayout rules below anchor views to one another without ids from
	 * XML.
	 */
	private static final int bgViewId = 268433809;
	private static final int coverViewId = 268433810;
	private static final int nameViewId = 268433811;
	/**
	 * Frame padding, applied on every side of the cover. For example, with a 100x140 frame and
	 * margin 8, the background is 116x156 and the cover sits 8 in from its top-left, so the frame
	 * shows evenly around it.
	 */
	public static final int margin = DisplayUtil.dipToPx(4.0F);

	private DisplayMetrics displayMetrics;
	private CoverStyle coverStyle;

	public BookCoverLayout(Context context) {
		this(context, null);
	}

	public BookCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Calls the superclass directly because the public setGravity override is marked
		// deprecated.
		super.setGravity(Gravity.CENTER_HORIZONTAL);
		// Defaults must be set before the views are built, because createCoverViews reads
		// coverStyle and createNameView reads displayMetrics.
		initDefaults();
		initViews();
	}

	private void initDefaults() {
		displayMetrics = getResources().getDisplayMetrics();
		coverStyle = CoverStyle.DEFAULT;
	}

	private void initViews() {
		createCoverViews();
		createNameView();
	}

	private void createCoverViews() {
		coverView = new ImageView(getContext());
		coverView.setScaleType(ScaleType.FIT_XY);
		// The selector is the foreground image, drawn over the style frame set as background.
		// setIsNeedImageSelector swaps it.
		coverView.setImageResource(R.drawable.bookcover_selector);
		int drawableRes = CoverStyle.getDrawableRes(coverStyle);
		Drawable drawable = getResources().getDrawable(drawableRes);
		coverWidth = drawable.getIntrinsicWidth();
		coverHeight = drawable.getIntrinsicHeight();
		coverView.setBackgroundDrawable(drawable);

		coverBackground = new ImageView(getContext());
		coverBackground.setBackgroundResource(R.drawable.bookcover_bg);
		LayoutParams layoutParams = new LayoutParams(coverWidth + margin * 2,
				coverHeight + margin * 2);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The background is added before the cover, so the cover is drawn above it.
		addView(coverBackground, layoutParams);
		coverBackground.setId(bgViewId);

		layoutParams = new LayoutParams(coverWidth, coverHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.leftMargin = margin;
		layoutParams.topMargin = margin;
		addView(coverView, layoutParams);
		coverView.setId(coverViewId);
	}

	private void createNameView() {
		nameView = new AutoTextView(getContext());
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		// setLines and setMaxLines together keep the title exactly two lines tall. Longer text is
		// cut with an ellipsis at the end.
		nameView.setLines(2);
		nameView.setMaxLines(2);
		nameView.setTextSize(13);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setTextColor(getResources().getColor(
				R.color.uniform_new_gray_dark));
		// The title stays hidden until setBookName gets non-empty text.
		nameView.setVisibility(View.GONE);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Converts 5dp to pixels and adds 0.5 before the int cast, which rounds to the nearest
		// pixel.
		layoutParams.topMargin = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics) + 0.5);
		// The title is 8dp wider than the cover. At density 2 that is 16 px, so a 100 px cover
		// gets a 116 px title.
		layoutParams.width = coverWidth
				+ (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						8, displayMetrics) + 0.5);
		// Anchored below the background, not the cover, so the title clears the frame padding as
		// well.
		layoutParams.addRule(BELOW, bgViewId);
		addView(nameView, layoutParams);
		nameView.setId(nameViewId);
	}

	public void setBookReadPrecent(String percent) {
		// The first call adds the percentage label below the name. Later calls update its text.
		if (readPercentView != null) {
			readPercentView.setText(percent);
			return;
		}
		readPercentView = new TextView(getContext());
		readPercentView.setGravity(Gravity.CENTER_HORIZONTAL);
		readPercentView.setTextSize(11);
		readPercentView.setTextColor(getResources().getColor(
				R.color.end_recommend_text_pressed));
		readPercentView.setText(percent);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_HORIZONTAL);
		// Anchored to the title's id, so the label follows the title's height and visibility.
		layoutParams.addRule(BELOW, nameViewId);
		addView(readPercentView, layoutParams);
	}

	@Override
	@Deprecated
	public void setGravity(int gravity) {
		super.setGravity(gravity);
	}

	public void setIsNeedImageSelector(boolean isNeed) {
		if (coverView != null) {
			if (isNeed) {
				coverView.setImageResource(R.drawable.bookcover_selector);
			} else {
				// Removing the selector image leaves only the style frame background visible.
				coverView.setImageDrawable(null);
			}
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
	}

	/**
	 * Changes the frame drawable, then rewrites the width and height of the cover, background and
	 * title from the new intrinsic size. Any exception is only logged, so the fields set before
	 * the failing step stay changed.
	 */
	public void setCoverStyle(CoverStyle coverStyle) {
		try {

			this.coverStyle = coverStyle;
			int drawableRes = CoverStyle.getDrawableRes(coverStyle);
			Drawable drawable = getResources().getDrawable(drawableRes);
			coverWidth = drawable.getIntrinsicWidth();
			coverHeight = drawable.getIntrinsicHeight();
			coverView.setBackgroundDrawable(drawable);

			// Each layout params object is checked for null before use, so the method works even
			// if a view has lost its params.
			ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = coverWidth;
				layoutParams.height = coverHeight;
				coverView.setLayoutParams(layoutParams);
			}

			layoutParams = coverBackground.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = coverWidth + margin * 2;
				layoutParams.height = coverHeight + margin * 2;
				coverBackground.setLayoutParams(layoutParams);
			}

			ViewGroup.LayoutParams nameLayoutParams = nameView
					.getLayoutParams();
			if (nameLayoutParams != null) {
				nameLayoutParams.width = coverWidth
						+ (int) (TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics) + 0.5);
				nameView.setLayoutParams(nameLayoutParams);
			}
		} catch (Throwable e) {
			LogUtils.e(e);
		}
	}

	public void setBookCover(Drawable bookcover) {
		// Passes a fresh frame drawable for the current style together with the book image to
		// DisplayUtil.setCoverImage.
		DisplayUtil.setCoverImage(coverView, getResources().getDrawable(
				CoverStyle.getDrawableRes(coverStyle)), bookcover);
		// Casts to RelativeLayout.LayoutParams, so this throws if the background was given a
		// different params type.
		LayoutParams layoutParams = (LayoutParams) coverBackground
				.getLayoutParams();
		layoutParams.width = coverWidth + margin * 2;
		layoutParams.height = coverHeight + margin * 2;
		// The background is removed and added again with its resized params, which also moves it
		// to the end of the child list.
		removeView(coverBackground);
		addView(coverBackground, layoutParams);
	}

	public void refreshCover() {
		// Sets the frame drawable again without changing any size. Use setCoverStyle when the size
		// may change.
		if (coverView != null && coverStyle != null) {
			int drawableRes = CoverStyle.getDrawableRes(coverStyle);
			Drawable drawable = getResources().getDrawable(drawableRes);
			coverView.setBackgroundDrawable(drawable);
		}
	}

	public void setBookMaskCover(Drawable bookMask) {
		// Creates the mask only on the first call. Later calls are ignored, including a different
		// drawable.
		if (maskView == null) {
			maskView = new ImageView(getContext());
			LayoutParams layoutParams = null;
			// Before a valid cover size is known, the mask takes the drawable's own size plus
			// margins. Otherwise both sides use half the cover width plus margins: a 100 px cover
			// with margin 8 gives 66x66.
			if (coverWidth <= 0 || coverHeight <= 0) {
				layoutParams = new LayoutParams(bookMask.getIntrinsicWidth()
						+ margin * 2, bookMask.getIntrinsicHeight() + margin
						* 2);
			} else {
				layoutParams = new LayoutParams(coverWidth / 2 + margin * 2,
						coverWidth / 2 + margin * 2);
			}
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			maskView.setBackgroundDrawable(bookMask);
			maskView.setScaleType(ScaleType.FIT_XY);
			addView(maskView, layoutParams);
		}
	}

	public void setBookSameAuto(Drawable bookAutoSame) {
		// Created once and pinned to the cover's top-right corner. Its size is given in raw
		// pixels.
		if (sameAutoView == null) {
			sameAutoView = new ImageView(getContext());
			LayoutParams layoutParams = new LayoutParams(30,
					85);
			layoutParams.addRule(ALIGN_RIGHT, coverViewId);
			layoutParams.addRule(ALIGN_TOP, coverViewId);
			sameAutoView.setBackgroundDrawable(bookAutoSame);
			sameAutoView.setScaleType(ScaleType.FIT_XY);
			addView(sameAutoView, layoutParams);
		}
	}

	public void setBookName(String text, boolean isGoneIfTextIsEmpty) {
		// Null or empty text leaves the earlier text in place and only hides the view. GONE frees
		// its space, while INVISIBLE keeps it.
		if (!TextUtils.isEmpty(text)) {
			nameView.setText(text);
			nameView.setVisibility(View.VISIBLE);
		} else {
			nameView.setVisibility(isGoneIfTextIsEmpty ? View.GONE
					: View.INVISIBLE);
		}
	}

	public void setBookName(String text) {
		setBookName(text, true);
	}

	/**
	 * Returns this, so the margin and padding setters can be chained.
	 */
	public BookCoverLayout setNameLeftMargin(int margin) {
		ViewGroup.LayoutParams layoutParams;
		if (nameView != null
				&& (layoutParams = nameView.getLayoutParams()) != null
				&& layoutParams instanceof LayoutParams) {
			((LayoutParams) layoutParams).leftMargin = margin;
			requestLayout();
		}
		return this;
	}

	public BookCoverLayout setNameTopMargin(int margin) {
		ViewGroup.LayoutParams layoutParams;
		if (nameView != null
				&& (layoutParams = nameView.getLayoutParams()) != null
				&& layoutParams instanceof LayoutParams) {
			((LayoutParams) layoutParams).topMargin = margin;
			requestLayout();
		}
		return this;
	}

	public BookCoverLayout setNameRightMargin(int margin) {
		ViewGroup.LayoutParams layoutParams;
		if (nameView != null
				&& (layoutParams = nameView.getLayoutParams()) != null
				&& layoutParams instanceof LayoutParams) {
			((LayoutParams) layoutParams).rightMargin = margin;
			requestLayout();
		}
		return this;
	}

	public BookCoverLayout setNameBottomMargin(int margin) {
		ViewGroup.LayoutParams layoutParams;
		if (nameView != null
				&& (layoutParams = nameView.getLayoutParams()) != null
				&& layoutParams instanceof LayoutParams) {
			((LayoutParams) layoutParams).bottomMargin = margin;
			requestLayout();
		}
		return this;
	}

	public BookCoverLayout setNamePadding(int left, int top, int right,
			int bottom) {
		if (nameView != null) {
			// A negative argument keeps that side's current padding. For example,
			// setNamePadding(-1, 4, -1, -1) changes only the top.
			if (left < 0) {
				left = nameView.getPaddingLeft();
			}
			if (top < 0) {
				top = nameView.getPaddingTop();
			}
			if (right < 0) {
				right = nameView.getPaddingRight();
			}
			if (bottom < 0) {
				bottom = nameView.getPaddingBottom();
			}
			nameView.setPadding(left, top, right, bottom);
		}
		return this;
	}

	public void setBookNameSingleLine(boolean singleLine) {
		if (nameView != null) {
			nameView.setSingleLine(singleLine);
		}
	}

	public void setBookNameTextColor(int color) {
		if (nameView != null) {
			nameView.setTextColor(color);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masking the action drops the pointer index bits, so multi-touch down and up codes still
		// compare correctly.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			if (coverView != null) {
				coverView.setPressed(true);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (coverView != null) {
				coverView.setPressed(false);
			}
			break;
		}
		}
		// The superclass always dispatches after the pressed state is set, so children still get
		// every event.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkChildCount();
	}

	/**
	 * The constructor has already added three children, so any child declared in XML raises the
	 * count above three and throws.
	 */
	private void checkChildCount() {
		if (getChildCount() > 3) {
			throw new IllegalArgumentException(getClass().getSimpleName()
					+ " Usage Error!");
		}
	}

	public static enum CoverStyle {
		DEFAULT(0), LARGE(1), SMALL(2);
		/**
		 * Numeric code stored for each style. getDrawableRes switches on this code, not on the
		 * constant.
		 */
		public final int value;

		private CoverStyle(int value) {
			this.value = value;
		}

		/**
		 * Every value other than 1 returns DEFAULT.
		 */
		public static CoverStyle fromValue(int value) {
			CoverStyle s;
			switch (value) {
			case 0: {
				s = DEFAULT;
				break;
			}
			case 1: {
				s = LARGE;
				break;
			}
			default: {
				s = DEFAULT;
				break;
			}
			}
			return s;
		}

		/**
		 * Maps each style to its frame drawable. Any code without a case falls back to the default
		 * frame.
		 */
		public static int getDrawableRes(CoverStyle coverStyle) {
			int res;
			switch (coverStyle.value) {
			case 0: {
				res = R.drawable.bookcover_0;
				break;
			}
			case 1: {
				res = R.drawable.bookcover_1;
				break;
			}
			case 2: {
				res = R.drawable.bookcover_2;
				break;
			}
			default: {
				res = R.drawable.bookcover_0;
				break;
			}
			}
			return res;
		}
	}
}
