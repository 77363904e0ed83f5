/*
 * Implements `ListViewDelegate` over a plain `ListView` built in `createView`. Headers and footers
 * added through the delegate are kept in two lists and handed to `HeaderFooterAdapter`, which
 * merges them with the data adapter in `setAdapter`. The real `ListView` footer slot is used only
 * for the loading footer inflated from `meta_footer`. The `ListView` reports scrolls to
 * `internalScrollListener`, an `InnerScrollListener` given this object, which can reach the stored
 * scroll and adapter listeners. `createView` must run first: the lists are created there, and most
 * setters do nothing while `listView` is null.
 */
package com.tormelin.listview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fuchun.reader.R;

import java.util.ArrayList;

public class FooterListView extends ListViewDelegate
{
    
    private ListView listView;
    private ArrayList<ListItemWrapper> headerViews;
    private ArrayList<ListItemWrapper> footerViews;
    private ListAdapter adapter;
    private View footerView;
    /**
     * Only stored here; the package-visible field is open to other classes in the package, such as
     * the inner scroll listener.
     */
    AdapterListener adapterListener;
    AbsListView.OnScrollListener scrollListener;

	@Override
	public View createView(Context context) {
		return createListView(context);
	}
	
    public ListView createListView(Context context) {
        initLists(context);
        initViews(context);
        return listView;
    }
    
    private void initLists(Context context) {
        headerViews = new ArrayList<ListItemWrapper>();
        footerViews = new ArrayList<ListItemWrapper>();
    }
    
    private void initViews(Context context) {
        createFooterView(context);
        setupListView(context);
    }
    private void createFooterView(Context context) {
        footerView = View.inflate(context, R.layout.meta_footer, null);
    }
    
    private void setupListView(Context context) {
        listView = new ListView(context);
        // Uses a transparent selector, no cache color hint and no fading edge, so rows draw
        // without a highlight or edge shading.
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        // The field initializer below runs at construction, so the listener is already set before
        // `createView` can reach this line.
        listView.setOnScrollListener(internalScrollListener);
    }
    private AbsListView.OnScrollListener internalScrollListener = new InnerScrollListener(this);
    
    @SuppressWarnings("deprecation")
	@Override
	public void setVisibility(int visibility) {
		if (listView != null) {

			listView.setVisibility(visibility);
		}
	}
    
    @Override
    public void addHeaderView(View view) {
        addHeaderView(view, null, true);
    }
    
    @Override
    public void addHeaderView(View view, Object data, boolean isSelectable) {
        addFixedView(view, data, isSelectable, headerViews);
    }
    
    @Override
    public void removeHeaderView(View view) {
        removeFixedView(view, headerViews);
    }
    
    @Override
    public boolean hasHeaderView(View view) {
        return hasFixedView(view, headerViews);
    }
    
    @Override
    public void addFooterView(View view) {
        addFooterView(view, null, true);
    }
    
    @Override
    public void addFooterView(View view, Object data, boolean isSelectable) {
        addFixedView(view, data, isSelectable, footerViews);
    }
    
    @Override
    public boolean hasFooterView(View view) {
        return hasFixedView(view, footerViews);
    }
    
    @Override
    public void removeFooterView(View view) {
        removeFixedView(view, footerViews);
    }
    
    @Override
    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

	@Override
	public void setDivider(Drawable divider) {
		if (listView != null) {
			listView.setDivider(divider);
		}
	}
    
    @Override
    public void setDividerHeight(int height) {
		if (listView != null) {
			listView.setDividerHeight(height);
		}
	}
    
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }
    
    /**
     * The `ListView` keeps `internalScrollListener`; the caller's listener is only stored in a
     * field.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
  
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Before `createView`, the adapter is neither stored nor applied. A null adapter clears
        // the list instead of being wrapped.
        if (listView != null){
            if(adapter != null)
                this.adapter = new HeaderFooterAdapter(adapter, headerViews, footerViews);
            else
                this.adapter = null;
            listView.setAdapter(this.adapter);
        }
    }
    
    @Override
    public void setSelection(int position) {
        if (listView != null) {
            listView.setSelection(position);
        }
    }
    @Override
    public boolean isLoadingFooterShown() {
        // Returns true only when the list exists, has at least one real footer and `footerView` is
        // non-null. Fixed footers live in the adapter, so here the real footer can only be the
        // loading footer.
        return listView != null && listView.getFooterViewsCount() != 0 ? footerView != null : false;
    }

	@Override
	public void showLoadingFooter() {
		// Adds the loading footer only when the list has no real footer and the view is not
		// already a child, so repeated calls never add it twice.
		if (listView != null && listView.getFooterViewsCount() == 0) {
			if (footerView != null && listView.indexOfChild(footerView) == -1) {
				listView.addFooterView(footerView);
			}
		}
	}
    @Override
    public void hideLoadingFooter() {
        // Removes the loading footer only if some real footer is present.
        if(listView != null && listView.getFooterViewsCount() != 0) {
            if(footerView != null) {
                listView.removeFooterView(footerView);
            }
        }
    }
}
