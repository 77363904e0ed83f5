/*
 * A ListView is placed inside RefreshGroup with only the pull-down header enabled, and this layout
 * registers itself as the header callback. Header events are forwarded to one RefreshListCallback,
 * which is also told each time list scrolling goes idle. Extra header and footer rows are
 * collected in two lists that setAdapter hands to a HeaderFooterAdapter wrapping the caller's
 * adapter. A built-in footer view is added to the ListView directly and can be toggled. Most
 * inherited public refresh methods throw, so callers use the replacements here, which reach the
 * base class through super.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tormelin.listview.HeaderFooterAdapter;
import com.tormelin.listview.ListItemWrapper;
import com.fuchun.reader.R;

import java.util.ArrayList;

/**
 * 下拉刷新(header)上拉加载更多(footer)
 */
public class RefreshListLayout extends RefreshGroup implements
		RefreshGroup.RefreshCallback {

	/**
	 * Created in the constructor and added after the base class's header, footer and error views,
	 * so it is the first child findTouchedChild checks.
	 */
	private ListView listView;
	/**
	 * The only view this class adds directly to the ListView as a footer, so the ListView's footer
	 * count reflects it alone.
	 */
	private View footerView;
	
	/**
	 * Rows collected by the add and remove methods; the same list objects are passed to each
	 * HeaderFooterAdapter built by setAdapter.
	 */
	private ArrayList<ListItemWrapper> headerViews;
	private ArrayList<ListItemWrapper> footerViews;
	private ListAdapter adapter;

	/**
	 * Receives the forwarded header refresh, scroll offsets and the idle-scroll notification; may
	 * be null.
	 */
	RefreshListCallback refreshListener;
	AbsListView.OnScrollListener externalScrollListener;

	public RefreshListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// super is used because this class's setMode override throws.
		super.setMode(RefreshGroup.MODE_HEADER);
		// Registers this object as the header RefreshCallback through the base method, bypassing
		// the throwing override below.
		super.setOnHeaderViewRefreshListener(this);

		initLists();
		initViews();
	}
	
	public RefreshListLayout(Context context) {
		this(context, null);
	}
	
	public RefreshListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initLists()
	{
		headerViews = new ArrayList<ListItemWrapper>();
		footerViews = new ArrayList<ListItemWrapper>();
	}
	
	private void initViews()
	{
		createFooterView();
		createListView();
	}
	
	private void createFooterView() {
		footerView = View.inflate(getContext(), R.layout.meta_footer, null);
	}

	private void createListView() {
		listView = new ListView(getContext());
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		listView.setHeaderDividersEnabled(true);
		
		// The built-in footer is attached before any adapter can be set.
		listView.addFooterView(footerView);
		// internalScrollListener is a field initializer, which runs before this constructor body,
		// so it is already non-null here.
		listView.setOnScrollListener(internalScrollListener);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addView(listView, layoutParams);
	}

	public void setDivider(Drawable divider) {
		if (listView != null) {
			listView.setDivider(divider);
		}
	}

	public void setDividerHeight(int height) {
		if (listView != null) {
			listView.setDividerHeight(height);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (listView != null) {
			listView.setOnItemClickListener(listener);
		}
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		if (listView != null) {
			listView.setOnItemLongClickListener(listener);
		}
	}

	/**
	 * Header refresh and scroll updates from RefreshGroup are passed on unchanged to
	 * refreshListener when one is set.
	 */
	@Override
	public void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onScrollChanged(int scrollY) {
		if (refreshListener != null) {
			refreshListener.onScrollChanged(scrollY);
		}
	}
	
	public void setOnRefreshListListener(RefreshListCallback listener) {
		this.refreshListener = listener;
	}
	
	public void setOnExternalScrollListener(AbsListView.OnScrollListener listener) {
		this.externalScrollListener = listener;
	}

	private AbsListView.OnScrollListener internalScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_FLING:
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
			// onListRefresh fires on every change to the idle state, not only at the list's end.
			case SCROLL_STATE_IDLE:
				if (refreshListener != null) {
					refreshListener.onListRefresh();
				}
				break;
			default:
				break;
			}
			// The external listener sees every state change after the internal handling.
			if (externalScrollListener != null) {
				externalScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (externalScrollListener != null) {
				externalScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	};
	
	public void addHeaderView(View v) {
		addHeaderViewWithData(v, null, true);
	}
	
	public void addHeaderViewWithData(View v, Object data, boolean isSelectable) {
		addToList(v, data, isSelectable, headerViews);
	}
	
	public void removeHeaderView(View v) {
		removeFromList(v, headerViews);
	}
	
	public boolean hasHeaderView(View v) {
		return containsView(v, headerViews);
	}
	
	public void addFooterView(View v) {
		addFooterViewWithData(v, null, true);
	}
	
	public void addFooterViewWithData(View v, Object data, boolean isSelectable) {
		addToList(v, data, isSelectable, footerViews);
	}
	
	public boolean hasFooterView(View v) {
		return containsView(v, footerViews);
	}
	
	public void removeFooterView(View v) {
		removeFromList(v, footerViews);
	}
	
	/**
	 * Adds the wrapped row to the given list; the ListView itself is not changed here, only this
	 * frame is invalidated.
	 */
	private void addToList(View v, Object data, boolean isSelectable, ArrayList<ListItemWrapper> target) {
		if (target != null) {
			target.add(new ListItemWrapper(v, data, isSelectable));
			this.invalidate();
		}		
	}
	
	/**
	 * Matches by reference and removes only the first matching row.
	 */
	private void removeFromList(View v, ArrayList<ListItemWrapper> target) {
		if (target != null) {
			int i, len = target.size();
			for (i=0; i < len; i++) {
				if (target.get(i).view == v) {				
					target.remove(i);
					this.invalidate();
					break;
				}
			}
		}		
	}
	
	/**
	 * Reference equality, so an equal but different view is not found.
	 */
	private boolean containsView(View v, ArrayList<ListItemWrapper> target) {
		if (target != null) {
			if (target.size() > 0) {
				int i, len = target.size();
				for (i=0; i < len; i++) {
					if (target.get(i).view == v) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public ListAdapter getWrappedAdapter(){
		return this.adapter;
	}
	
	/**
	 * The caller's adapter is wrapped together with the collected header and footer rows; null
	 * clears the list's adapter. getWrappedAdapter returns this wrapper, not the original adapter.
	 */
	public void setAdapter(ListAdapter ada) {
		if (listView != null) {
			if (ada != null) {
				this.adapter = new HeaderFooterAdapter(ada, headerViews, footerViews);
			} else {
				this.adapter = null;
			}
			listView.setAdapter(this.adapter);
		}
	}
	
	/**
	 * True only while the built-in footer is attached to the ListView.
	 */
	public boolean hasFooter() {
		if (listView != null) {
			if (listView.getFooterViewsCount() != 0) {
				if (footerView != null) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Adds the built-in footer only when no footer is attached, so repeated calls do not add it
	 * twice.
	 */
	public void addFooter() {
		if (listView != null) {
			if (listView.getFooterViewsCount() == 0) {
				if (footerView != null) {
					listView.addFooterView(footerView);
				}
			}			
		}
	}

	public void removeFooter() {
		if (listView != null) {
			if (listView.getFooterViewsCount() != 0) {
				if (footerView != null) {
					listView.removeFooterView(footerView);
				}
			}			
		}
	}
	
	public void disableRefresh() {
		super.setMode(MODE_DISABLED);
	}
	
	public void enableRefresh() {
		super.setMode(MODE_HEADER);
	}
	
	/**
	 * Starts the header refresh through the base implementation, since the override here throws.
	 */
	public void refreshHeader() {
		super.doHeaderViewRefresh();
	}
	
	/**
	 * Calls the base header-complete path, which resets the header to its idle look and scroll 0.
	 */
	public void refreshFooter() {
		super.doHeaderViewRefreshComplete();
	}
	
	public boolean isHeaderRefreshing() {
		return super.isHeaderViewRefresh();
	}
	
	/**
	 * Throws so the mode stays header-only; use disableRefresh and enableRefresh instead.
	 */
	@Override
	public void setMode(int mode) {
		throw new UnsupportedOperationException(
				"Required method setMode was deprecated.");
	}

	/** @deprecated */
	@Deprecated
	@Override
	public void doHeaderViewRefresh() {
		throw new UnsupportedOperationException(
				"Required method doHeaderViewRefresh was deprecated.");
	}

	/** @deprecated */
	@Deprecated
	@Override
	public void doFooterViewRefresh() {
		throw new UnsupportedOperationException(
				"Required method doFooterViewRefresh was deprecated.");
	}

	/** @deprecated */
	@Deprecated
	@Override
	public void doHeaderViewRefreshComplete() {
		throw new UnsupportedOperationException(
				"Required method doHeaderViewRefreshComplete was deprecated.");
	}

	/** @deprecated */
	@Deprecated
	@Override
	public void doFooterViewRefreshComplete() {
		throw new UnsupportedOperationException(
				"Required method doFooterViewRefreshComplete was deprecated.");
	}

	/** @deprecated */
	@Deprecated
	@Override
	public boolean isHeaderViewRefresh() {
		throw new UnsupportedOperationException(
				"Required method isHeaderViewRefresh was deprecated.");
	}

	/** @deprecated */
	@Deprecated
	@Override
	public boolean isFooterViewRefresh() {
		throw new UnsupportedOperationException(
				"Required method isFooterViewRefresh was deprecated.");
	}

	/** @deprecated */
	@Deprecated
	@Override
	public void setOnHeaderViewRefreshListener(RefreshCallback listener) {
		throw new UnsupportedOperationException(
				"Required method setOnHeaderViewRefreshListener was deprecated.");
	}

	/** @deprecated */
	@Deprecated
	@Override
	public void setOnFooterViewRefreshListener(RefreshCallback listener) {
		throw new UnsupportedOperationException(
				"Required method setOnFooterViewRefreshListener was deprecated.");
	}
	
	/**
	 * Adds the idle-scroll notification to the header refresh and scroll callbacks.
	 */
	public interface RefreshListCallback extends RefreshGroup.RefreshCallback
	{
		public void onListRefresh();
	}
}
