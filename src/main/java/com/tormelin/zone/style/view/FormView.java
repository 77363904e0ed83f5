/*
 * Base of every form view on a store page. The page's StyleLayout calls attach first to give the
 * form its layout, image loader, drawable observer, arguments and pager. bind then marks the form
 * loading and finish marks it done, while subclasses build rows through setFormContent, which
 * keeps a single child. Row taps run an optional listener and then the item's address through
 * StyleLayout.executeAction, and findChildAt with isInside lets the page find the row under a
 * press in parent-frame coordinates.
 */
package com.tormelin.zone.style.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tormelin.common.view.FlowLayout;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.PageInfo;
import com.tormelin.zone.style.StyleDrawableObserver;

import java.io.Serializable;

/**
 * The view of one form of a store page. A form is bound to its data (a whole form, or one item)
 * and finished; a later page of its list is bound again in {@link UpdateMode#APPEND} mode. Taps
 * on items run their action addresses through the page's {@link StyleLayout}.
 */
public abstract class FormView extends FrameLayout
{
	/** How the next bind changes what is shown. */
	public enum UpdateMode
	{
		NONE, APPEND, REMOVE
	}

	public enum LoadState
	{
		LOADING, END
	}

	/** Marks a click the app makes itself (a single result opened at once). */
	public static class PressTag
	{
		public final boolean synthetic;

		public PressTag(boolean synthetic)
		{
			this.synthetic = synthetic;
		}
	}

	/** Where the rows of a later bind go: on top (a comment just written) or below. */
	public enum Position
	{
		FRIST, LAST
	}

	/** Hears a row of the form change its state (a control turned on or off). */
	public interface OnItemStateChangedListener
	{
		void onItemStateChanged(View view, boolean on);
	}

	/** The "more" row of a form's list, which loads its next page. */
	public static class Pager
	{
		private final View moreView;
		private PageInfo pageInfo;

		public Pager(View moreView)
		{
			this.moreView = moreView;
		}

		public void setPageInfo(PageInfo pageInfo)
		{
			this.pageInfo = pageInfo;
		}

		public PageInfo getPageInfo()
		{
			return pageInfo;
		}

		public void setLoadMoreEnabled(boolean enabled)
		{
			// GONE rather than INVISIBLE, so a hidden row takes no space in the list.
			moreView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	protected UpdateMode updateMode = UpdateMode.NONE;
	protected LoadState loadState = LoadState.END;
	/** The load this form asked for and the one it got: a late answer to an older one is dropped. */
	protected int requestIndex;
	protected int loadedIndex;
	protected boolean useInnerPager;
	protected Pager innerPager;
	protected Pager outerPager;
	/** What the page hands its forms ("searchkey", "search_filter", "args_filter"). */
	protected Bundle arguments;
	/** 2: an auto-renew list; 3: search results. */
	protected int sourceType;
	/**
	 * Read from "auto_open_single" on attach; false by default.
	 */
	protected boolean autoOpenSingle;
	protected ImageLoaderApi drawablePullover;
	protected StyleDrawableObserver drawableObserver;
	protected Position insertPosition = Position.LAST;
	/**
	 * The shared factory instance, not a new one per form.
	 */
	protected FormViewFactory formViewFactory = FormViewFactory.getInstance();
	protected SuperStyleView.OnStyleClickListener onStyleClickListener;
	protected OnItemStateChangedListener onItemStateChangedListener;
	/**
	 * Set only by attach; until then the param getters return their defaults and finishTag does
	 * nothing.
	 */
	private StyleLayout styleLayout;

	public FormView(Context context)
	{
		super(context);
	}

	public FormView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public abstract Enum<?> getFormStyle();

	/** Forgets what was shown. */
	public void reset()
	{
		// Only the update mode goes back to NONE; views, load state and paging stay as they are.
		updateMode = UpdateMode.NONE;
	}

	/** Shows the data (a form, or one item of it). */
	public <E> void bind(E model, Bundle bundle)
	{
		// The base only marks the load as started; finish sets it back to END.
		loadState = LoadState.LOADING;
	}

	/** The data is shown: paging and state are set. */
	public <E> void finish(E model, Bundle bundle)
	{
		loadState = LoadState.END;
	}

	public void release()
	{
		removeAllViews();
	}

	/** The view under a point of this form, for the page's press handling. */
	public View findTargetView(int x, int y)
	{
		return null;
	}

	void attach(StyleLayout layout, ImageLoaderApi pullover, StyleDrawableObserver observer, Bundle arguments, Pager pager)
	{
		styleLayout = layout;
		drawablePullover = pullover;
		drawableObserver = observer;
		this.arguments = arguments;
		// With null arguments, sourceType and autoOpenSingle keep their earlier values.
		if (arguments != null)
		{
			sourceType = arguments.getInt("source_type", 0);
			autoOpenSingle = arguments.getBoolean("auto_open_single", false);
		}
		// The same pager serves as both inner and outer pager.
		innerPager = pager;
		outerPager = pager;
	}

	/** The view the form shows. */
	public View getContentView()
	{
		// setFormContent keeps at most one child, so the first child is the whole content; an
		// empty form gives null.
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	/** Sets the form's view in place of what it showed. */
	protected void setFormContent(View view, FrameLayout.LayoutParams params)
	{
		removeAllViews();
		if (view != null)
		{
			// A view still held by another group is taken out first, since addView throws for a
			// child that already has a parent; a null view leaves the form empty.
			if (view.getParent() instanceof ViewGroup)
			{
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, params);
		}
	}

	protected Activity getHostActivity()
	{
		// A context that only wraps an activity, such as a theme wrapper, gives null.
		return getContext() instanceof Activity ? (Activity) getContext() : null;
	}

	public StyleLayout getStyleLayout()
	{
		return styleLayout;
	}

	/** The number of item rows of a list (every child). */
	protected int getItemViewCount(LinearLayout layout)
	{
		return layout == null ? 0 : layout.getChildCount();
	}

	protected void removeItemViews(LinearLayout layout)
	{
		if (layout != null)
		{
			layout.removeAllViews();
		}
	}

	/** Shows or hides the divider of the row at the index. */
	protected void setChildViewDriver(LinearLayout layout, int index, int viewId, int visibility)
	{
		// An index outside the rows, such as 3 for three rows, or a row without the view id, does
		// nothing.
		if (layout != null && index >= 0 && index < layout.getChildCount())
		{
			View driver = layout.getChildAt(index).findViewById(viewId);
			if (driver != null)
			{
				driver.setVisibility(visibility);
			}
		}
	}

	protected boolean isLastItem(int index, int size)
	{
		// With size 0, no index in range is ever the last.
		return index == size - 1;
	}

	protected boolean getBooleanArgument(String key, boolean defaultValue)
	{
		return arguments == null ? defaultValue : arguments.getBoolean(key, defaultValue);
	}

	protected Serializable getSerializableArgument(String key)
	{
		return arguments == null ? null : arguments.getSerializable(key);
	}

	protected boolean getBooleanParam(String key, boolean defaultValue)
	{
		return styleLayout == null ? defaultValue : styleLayout.getBoolean(key, defaultValue);
	}

	protected int getIntParam(String key, int defaultValue)
	{
		return styleLayout == null ? defaultValue : styleLayout.getInt(key, defaultValue);
	}

	/** The child of a group under a point given in the group's frame. */
	protected View findChildAt(View parent, int x, int y)
	{
		if (parent instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) parent;
			// Children are checked in order, and the first visible one that holds the point wins
			// even when a later one overlaps it; a view that is not a group gives null.
			for (int i = 0; i < group.getChildCount(); i++)
			{
				View child = group.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE && isInside(child, x, y))
				{
					return child;
				}
			}
		}
		return null;
	}

	protected View findFlowChildAt(FlowLayout layout, int x, int y)
	{
		// The point comes in the layout's parent frame and is shifted into the layout's own: a
		// layout at left 20, top 100 turns (50, 130) into (30, 30).
		return findChildAt(layout, x - layout.getLeft(), y - layout.getTop());
	}

	/** Whether a point of the parent's frame lies on the view. */
	protected boolean isInside(View view, int x, int y)
	{
		// Left and top edges count but right and bottom do not: a view spanning 0 to 100 holds x
		// 99 but not x 100.
		return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
	}

	/** A tap on the view runs the item's action, after the listener has had it. */
	protected View bindItemActionListener(View view, NdDataConst.FormStyle style, final ProtocolData.PortalItem_BaseStyle item,
			Object extra, final View.OnClickListener listener)
	{
		// The address is read once here, so a later change to the item is not seen by this tap.
		final String href = hrefOf(item);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onClick(v);
				}
				// The listener runs before the action, and the action runs even when there is no
				// listener.
				finishTag(href);
			}
		});
		return view;
	}

	protected View bindItemAction(View view, NdDataConst.FormStyle style, ProtocolData.PortalItem_BaseStyle item)
	{
		return bindItemActionListener(view, style, item, null, null);
	}

	private static String hrefOf(ProtocolData.PortalItem_BaseStyle item)
	{
		// Style4 and Style9 items carry their address in href and others in actionUrl; a null item
		// gives null, so its tap runs only the listener.
		if (item instanceof ProtocolData.PortalItem_Style4)
		{
			return ((ProtocolData.PortalItem_Style4) item).href;
		}
		if (item instanceof ProtocolData.PortalItem_Style9)
		{
			return ((ProtocolData.PortalItem_Style9) item).href;
		}
		return item == null ? null : item.actionUrl;
	}

	/** A tap on a comment row answers it: the listener asks for the reply and sends it. */
	protected View bindReplyAction(View view, NdDataConst.FormStyle style, ProtocolData.PortalItem_Style9 item, Object extra,
			View.OnClickListener listener)
	{
		// This replaces any click handler set earlier; a null listener leaves the row without one.
		view.setOnClickListener(listener);
		return view;
	}

	/** Runs or opens an item's action address on the page. */
	public void finishTag(String href)
	{
		// A null address, or a form not yet attached, does nothing.
		if (href != null && styleLayout != null)
		{
			styleLayout.executeAction(href, true);
		}
	}

	/** The frame the form sits in on its page. */
	public SuperStyleView getStyleView()
	{
		ViewParent parent = getParent();
		// Only the direct parent is checked, so a form nested deeper gives null.
		return parent instanceof SuperStyleView ? (SuperStyleView) parent : null;
	}
}
