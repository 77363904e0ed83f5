/*
 * Loads a page through DataPullRequest, replaces the vertical column of forms with new views built
 * by createForm, and lets each form page more items into itself through its Pager. A counter
 * stamps each load so that only the newest answer changes the screen, and destroy raises it so
 * late answers are dropped. A full-screen state text shows loading and errors over the scroll view
 * until a page arrives. Forms share named values through the put and get methods, and send item
 * actions through executeAction.
 */
package com.tormelin.zone.style.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.style.PageInfo;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.StyleUrlResolver;
import com.tormelin.zone.style.view.form.StyleCommentFormView;
import com.tormelin.zone.style.view.form.StyleWinMixFormView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A store page: loads the page of an address ({@link ProtocolData.Response_9002}), shows each of
 * its forms in the view of its style, pages the forms' lists in, and hands the actions of its
 * items to the screen's {@link OnActionListener}. Forms share named values (flags, counts).
 */
public class StyleLayout extends FrameLayout
{
	/** Hears the page loaded and the actions its items start. */
	public interface OnActionListener
	{
		void onPageLoaded(ProtocolData.Response_9002 page);

		/**
		 * Gets the address of each item action; executeAction always passes null extras.
		 */
		void onAction(String url, Bundle extras);
	}

	/** Hears the items of a book page (the reader's detail page). */
	public interface StyleLayoutListener
	{
		void onClickEvent(ProtocolData.BaseItem item, View view);

		void onTemplateTransfered(int resType, String code, String pathOfRes, String encoding);
	}

	/** Where the page was scrolled to. */
	public static class HistoryState
	{
		/**
		 * Vertical offset of the scroll view in pixels, taken by saveHistoryState and restored by
		 * setHistoryState.
		 */
		final int scrollY;

		HistoryState(int scrollY)
		{
			this.scrollY = scrollY;
		}
	}

	private final ScrollView scrollView;
	private final LinearLayout container;
	private final TextView stateView;
	/**
	 * Values are stored boxed under their names, so a getter returns its default when the key is
	 * absent or holds another type.
	 */
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final ArrayList<FormView> forms = new ArrayList<FormView>();
	/**
	 * Pagers with a next-page request in flight; a pager in this set gets no second request until
	 * its answer or error removes it.
	 */
	private final HashSet<FormView.Pager> pagersLoading = new HashSet<FormView.Pager>();
	private OnActionListener actionListener;
	private StyleLayoutListener styleLayoutListener;
	private SuperStyleView.OnStyleClickListener styleClickListener;
	private ImageLoaderApi drawablePullover;
	private DataPullRequest dataPullover;
	private StyleDrawableObserver drawableObserver;
	private Bundle arguments;
	private String url;
	/**
	 * Raised by each loadUrl and by destroy; an answer whose request code differs from it is stale
	 * and is ignored.
	 */
	private int loadCount;

	public StyleLayout(Context context)
	{
		this(context, null);
	}

	public StyleLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scrollView = new ScrollView(context);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		// The column wraps its content height inside the scroll view, so all forms scroll as one
		// list.
		scrollView.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		stateView = new TextView(context);
		stateView.setId(R.id.style_state);
		stateView.setGravity(Gravity.CENTER);
		// Added last so that, while visible, it covers the scroll view.
		addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnActionListener(OnActionListener listener)
	{
		actionListener = listener;
	}

	public void setStyleLayoutListener(StyleLayoutListener listener)
	{
		styleLayoutListener = listener;
	}

	public void setOnStyleClickListener(SuperStyleView.OnStyleClickListener listener)
	{
		styleClickListener = listener;
	}

	public void setDrawablePullover(ImageLoaderApi pullover)
	{
		drawablePullover = pullover;
	}

	public void setStyleViewBuilder(StyleUrlResolver builder)
	{
	}

	public void setDataPullover(DataPullRequest pullover)
	{
		dataPullover = pullover;
	}

	public void setStyleDrawableObserver(StyleDrawableObserver observer)
	{
		drawableObserver = observer;
	}

	public void setFristStyleViewTopPandding(int padding)
	{
		// Padding on the column pushes only the first form down.
		container.setPadding(0, padding, 0, 0);
	}

	public void setModelCode(int code)
	{
	}

	/** What the page hands its forms ("searchkey", "search_filter", "args_filter", "source_type"). */
	public void setArguments(Bundle arguments)
	{
		this.arguments = arguments;
	}

	public String getUrl()
	{
		return url;
	}

	/** Loads the page of the address; with useCache a kept copy may answer. */
	public void loadUrl(String url, boolean useCache)
	{
		// The address is stored even when empty, so getUrl and refresh see it; an empty address
		// loads nothing and leaves the screen as it is.
		this.url = url;
		if (TextUtils.isEmpty(url))
		{
			return;
		}
		// Example: two quick loads take codes 1 and 2; if the first answers late, 1 != loadCount
		// 2, so its page is dropped.
		final int load = ++loadCount;
		stateView.setText(R.string.style_loading);
		stateView.setVisibility(View.VISIBLE);
		pullover().pullNdData(DataPullRequest.LoadSource.ACT, load, UrlProcessor.process(url), ProtocolData.Response_9002.class, null,
				null, new LoadCallback<ProtocolData.Response_9002>()
				{
					@Override
					public void onPulled(int requestCode, ProtocolData.Response_9002 page, DataPullRequest.CacheEntry entry)
					{
						if (requestCode == loadCount)
						{
							show(page);
						}
					}

					@Override
					public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
					{
						if (requestCode == loadCount)
						{
							// Only the text changes, because the state view is already visible
							// from the start of the load.
							stateView.setText(R.string.style_load_error);
						}
					}
				}, useCache);
	}

	public void openUrl(String url, boolean useCache, boolean clearHistory, boolean animate, boolean keepState)
	{
		// The other flags have no effect; this only loads.
		loadUrl(url, useCache);
	}

	/** Loads the page again from the server. */
	public void refresh(boolean force, boolean keepPosition)
	{
		// Always skips the cache; an empty stored address makes this a no-op.
		loadUrl(url, false);
	}

	private DataPullRequest pullover()
	{
		// The loader is created on first need when none was injected, then reused.
		if (dataPullover == null)
		{
			dataPullover = new DataPullRequest();
		}
		return dataPullover;
	}

	private void show(ProtocolData.Response_9002 page)
	{
		// Any result state other than 10000 leaves the current forms in place under the state
		// text, showing the server's message or the generic error when that is empty.
		if (page.resultState != 10000)
		{
			stateView.setText(TextUtils.isEmpty(page.errMsg) ? getContext().getString(R.string.style_load_error) : page.errMsg);
			return;
		}
		stateView.setVisibility(View.GONE);
		// Old forms are released before new ones are added, so a reload never stacks two pages.
		releaseForms();
		if (page.formList != null)
		{
			for (int i = 0; i < page.formList.size(); i++)
			{
				// The form's position in the page list is its index; a style that createForm does
				// not know is skipped but still uses up its index.
				addForm(page.formList.get(i), i);
			}
		}
		if (actionListener != null)
		{
			// Called after every form is added, so the listener sees the built page.
			actionListener.onPageLoaded(page);
		}
	}

	private void addForm(ProtocolData.PortalForm form, int index)
	{
		FormView view = createForm(form.style);
		if (view == null)
		{
			return;
		}
		// Each form is wrapped in a frame whose more row becomes the pager's button.
		SuperStyleView frame = new SuperStyleView(getContext(), view);
		final FormView.Pager pager = new FormView.Pager(frame.moreView);
		frame.moreView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadMore(pager);
			}
		});
		// attach comes before bind and finish, so the form already has the layout, loaders,
		// arguments and pager when it fills itself.
		view.attach(this, drawablePullover, drawableObserver, arguments, pager);
		// The form's data is kept in the view's tag; loadMore reads it back to append the next
		// page's items.
		view.setTag(form);
		Bundle bundle = new Bundle();
		bundle.putInt("item_list_index", index);
		container.addView(frame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		forms.add(view);
		view.bind(form, bundle);
		view.finish(form, bundle);
	}

	/** The view of a form style; null for a style this app does not show. */
	protected FormView createForm(int style)
	{
		// Only these two styles have views; any other style gets null and addForm skips it.
		if (style == NdDataConst.FormStyle.WIN_MIX.value)
		{
			return new StyleWinMixFormView(getContext());
		}
		if (style == NdDataConst.FormStyle.COMMENT.value)
		{
			return new StyleCommentFormView(getContext());
		}
		return null;
	}

	/** Asks for the next page of a form's list and adds its items below the ones shown. */
	void loadMore(final FormView.Pager pager)
	{
		final PageInfo info = pager.getPageInfo();
		// A form without page info or an action cannot page, so the tap does nothing.
		if (info == null || info.action == null)
		{
			return;
		}
		// HashSet.add returns false for a pager already waiting, so repeated taps send one
		// request.
		if (!pagersLoading.add(pager))
		{
			return;
		}
		final int next = info.pageIndex + 1;
		// Example: action "list?id=7", pageIndex 1 and pageSize 20 give
		// "list?id=7&pageindex=2&pagesize=20"; an action without "?" gets "?" instead of "&".
		String address = info.action + (info.action.contains("?") ? "&" : "?") + "pageindex=" + next + "&pagesize=" + info.pageSize;
		// The next page number is the request code; these answers are not checked against
		// loadCount.
		pullover().pullNdData(DataPullRequest.LoadSource.ACT, next, UrlProcessor.process(address), ProtocolData.Response_9002.class,
				null, null, new LoadCallback<ProtocolData.Response_9002>()
				{
					@Override
					public void onPulled(int requestCode, ProtocolData.Response_9002 page, DataPullRequest.CacheEntry entry)
					{
						// Removed first, so a failed or empty answer still lets a later tap ask
						// again.
						pagersLoading.remove(pager);
						FormView view = info.formView;
						ProtocolData.PortalForm form = (ProtocolData.PortalForm) view.getTag();
						if (page.resultState != 10000 || page.formList == null || page.formList.isEmpty() || form == null)
						{
							return;
						}
						// Only the first form of the answer is used; its items join the list kept
						// in the tag, so the form holds every page fetched so far.
						form.dataItemList.addAll(page.formList.get(0).dataItemList);
						// The index moves only after the items are appended, so a failed page is
						// asked for again on the next tap.
						info.pageIndex = next;
						Bundle bundle = new Bundle();
						bundle.putInt("item_list_index", info.itemIndex);
						// Set before bind so the form binds in append mode, with the whole list in
						// hand.
						view.updateMode = FormView.UpdateMode.APPEND;
						view.bind(form, bundle);
						view.finish(form, bundle);
						// More stays on only while the page info reports more and fewer items are
						// held than recordNum; 40 held of 40 turns it off.
						pager.setLoadMoreEnabled(info.hasMore() && form.dataItemList.size() < info.recordNum);
					}

					@Override
					public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
					{
						// On error the pager is freed and the page index stays, so the same page
						// can be asked for again.
						pagersLoading.remove(pager);
					}
				}, false);
	}

	/** Runs an item's action: the screen's listener has it, else the action runs here. */
	public void executeAction(String url, boolean fromUser)
	{
		// A set listener takes every action; the executor runs only when no listener is set and
		// the context is an Activity, and otherwise nothing happens.
		if (actionListener != null)
		{
			actionListener.onAction(url, null);
		}
		else if (getContext() instanceof Activity)
		{
			ActionExecutor.getInstance((Activity) getContext()).execute(StyleUrlResolver.resolveUrl(url), fromUser);
		}
	}

	public void putBoolean(String key, boolean value)
	{
		params.put(key, value);
	}

	public boolean getBoolean(String key, boolean defaultValue)
	{
		Object value = params.get(key);
		// Example: after putInt("x", 1), getBoolean("x", false) finds an Integer and returns
		// false.
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public void putInt(String key, int value)
	{
		params.put(key, value);
	}

	public int getInt(String key, int defaultValue)
	{
		Object value = params.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public HistoryState saveHistoryState()
	{
		return new HistoryState(scrollView.getScrollY());
	}

	public void setHistoryState(HistoryState state)
	{
		if (state != null)
		{
			// A null state is ignored; only the vertical position is restored.
			scrollView.scrollTo(0, state.scrollY);
		}
	}

	public void onStyleVisibilityChanged(boolean visible, boolean animated)
	{
	}

	public void refreshStyle()
	{
		invalidate();
	}

	public void refreshDisplay(boolean screenPortrait, boolean force)
	{
		requestLayout();
	}

	private void releaseForms()
	{
		// Each form is released before the list is cleared and the views are removed.
		for (FormView form : forms)
		{
			form.release();
		}
		forms.clear();
		container.removeAllViews();
	}

	public void destroy()
	{
		// Raising loadCount makes any pending page answer stale, so it cannot rebuild forms after
		// destroy.
		loadCount++;
		releaseForms();
	}
}
