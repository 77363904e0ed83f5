/*
 * Shows a list of search-result filters, lets the user select or clear options, and hands the
 * edited filter data back to the screen that started it. The filter data either arrives ready-made
 * in the "args_filter" extra or is fetched from the "url" extra through DataPullRequest. Either
 * way it goes through FilterDataCallback.handleResult, which decides between the list, an error
 * view or an empty view. RefreshDispatcher sits over the list to show loading, error and empty
 * states. resetSelection edits filterData in place, and confirmSelection returns that same object
 * together with the derived keyword.
 */
package com.tormelin.zone.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.TypedRequest;
import com.tormelin.common.view.RefreshDispatcher;
import com.tormelin.common.view.RefreshListLayout;
import com.tormelin.download.UrlUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.zone.style.StyleHelper;
import com.fuchun.reader.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明：搜索结果筛选界面
 */
public class SearchFilterActivity extends BaseActivity {

    public static final int REQUEST_CODE = 151486;

    /**
     * 筛选数据地址
     */
    public static final String URL_EXTRA = "url";

    private View toolbar;

    private RefreshListLayout listLayout;

    private TextView footerView;

    private SearchFilterAdapter adapter;

    RefreshDispatcher dispatcher;

    /**
     * 加载管理类
     */
    private DataPullRequest loader;

    /**
     * Rows the adapter currently shows. It is set from each accepted response, and a reload clears
     * the previous list before replacing it.
     */
    private ArrayList<NdSearchFilterData.SearchFilter> searchFilters;

    /**
     * 列表数据
     */
    private NdSearchFilterData filterData;

    /**
     * Value of the URL_EXTRA extra, or null when the activity was started without extras. It is
     * used both as the request address and as the input to StyleHelper.getStyleId for the cache
     * flag.
     */
    private String url;

    /**
     * Derived from url in initFields and sent back unchanged as "args_keyword" by
     * confirmSelection.
     */
    private String keyword;

    /**
     * These three listeners are built during field initialisation, before onCreate runs, and each
     * one receives this activity.
     */
    private View.OnClickListener clickListener = new FilterClickListener(this);

    private RefreshDispatcher.DispatcherListener dispatcherListener = new FilterDispatcherListener(this);

    private RefreshListLayout.RefreshListCallback refreshListener = new FilterRefreshListener(this);

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.layout_search_filter);
        initFields();
        initViews();

        // A filter object already present in the intent skips the network entirely. Only the
        // absent case shows the loading state and requests data.
        filterData = getFilterData();
        if (filterData == null) {
            if (dispatcher != null) {
                dispatcher.showLoading(true);
                dispatcher.setVisibility(View.VISIBLE);
            }
            loadFilters(FilterDataCallback.LOAD_INIT);
        } else {
            // The preloaded object goes through the same LOAD_INIT handling as a network reply,
            // with no cache entry. handleResult does not read the entry.
            int flag = StyleHelper.getStyleId(url);
            FilterDataCallback callback = new FilterDataCallback(FilterDataCallback.LOAD_INIT);
            callback.handleResult(flag, filterData, null);
        }
    }

    /**
     * 初始化常用字段
     */
    private void initFields() {
        loader = new DataPullRequest();
        adapter = new SearchFilterAdapter(this);
        url = getUrl();
        // The value is built in two steps from url. The first call's output is the input of the
        // second, so their order matters.
        keyword = UrlUtils.encodeUrl(url);
        keyword = UrlUtils.addParam("keyword", keyword);
    }

    private Bundle getArguments() {
        Intent intent = getIntent();
        return intent != null ? intent.getExtras() : null;
    }

    private String getUrl() {
        final String key = URL_EXTRA;
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString(key) : null;
    }

    /**
     * Reads the same "args_filter" key that confirmSelection writes. Data returned by this screen
     * can therefore be passed back in to reopen it with its selections intact. Returns null when
     * there are no extras or the value is not an NdSearchFilterData.
     */
    private NdSearchFilterData getFilterData() {
        final String key = "args_filter";
        Bundle arguments = getArguments();
        Serializable serializable = arguments != null ? arguments.getSerializable(key) : null;
        return serializable != null && serializable instanceof NdSearchFilterData ? (NdSearchFilterData) serializable : null;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        TextView nameLabel = (TextView) findViewById(R.id.name_label);
        nameLabel.setText(R.string.search_filter);

        TextView backView = (TextView) findViewById(R.id.common_back);
        backView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backView.setText("");
        backView.setOnClickListener(clickListener);

        // Hidden until a response with at least one filter arrives. handleResult makes it visible
        // at that point, so reset and confirm cannot be reached before data exists.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        View rsView = findViewById(R.id.btn_reset);
        rsView.setOnClickListener(clickListener);

        View ccView = findViewById(R.id.btn_confirm);
        ccView.setOnClickListener(clickListener);

        // Inflated without a parent. handleResult attaches or removes it depending on whether the
        // response carries a tool tip.
        footerView = (TextView) View.inflate(this, R.layout.layout_search_filter_footer, null);

        View emptyView = View.inflate(this, R.layout.layout_none, null);
        TextView noneV = (TextView) emptyView.findViewById(R.id.none);
        noneV.setText(R.string.search_filter_none);

        // Starts INVISIBLE. onCreate makes it visible only when it has to fetch, and showError or
        // handleResult make it visible again on failure.
        dispatcher = new RefreshDispatcher(this);
        dispatcher.setOnDispatcherListener(dispatcherListener);
        // 默认不显示
        dispatcher.setVisibility(View.INVISIBLE);
        dispatcher.setEmptyView(emptyView);

        listLayout = (RefreshListLayout) findViewById(R.id.refreshListLayout);
        listLayout.setDivider(null);
        listLayout.setDividerHeight(0);
        listLayout.setOnRefreshListListener(refreshListener);
        listLayout.disableRefresh();

        // The dispatcher is added inside the list layout at full size, so its loading, error and
        // empty states cover the list area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listLayout.addView(dispatcher, params);
    }

    /**
     * Looks up any cached copy under the URL's style flag and passes it to pullNdData. The reply
     * then arrives in a FilterDataCallback that remembers the given load type. Does nothing once
     * onDestroy has cleared loader.
     */
    void loadFilters(int type) {
        if (loader != null) {
            int flag = StyleHelper.getStyleId(url);
            String cache = loader.getCache(DataPullRequest.LoadSource.ACT, flag, null, null,
                    NdSearchFilterData.class);

            loader.pullNdData(DataPullRequest.LoadSource.ACT, flag, UrlProcessor.process(url), NdSearchFilterData.class, null, cache, new FilterDataCallback(type), false);
        }
    }

    /**
     * The flag is captured before hideLoading resets the dispatcher. An empty view that was
     * showing turns into the error view with a toast. Otherwise, a list that already has filters
     * stays on screen with only a toast. With no filters at all, the empty view is shown and no
     * toast appears. For example, a failed first load with searchFilters still null ends on the
     * empty view.
     */
    private void showError(boolean isEmptyShown) {
        if (isEmptyShown) {
            if (dispatcher != null) {
                dispatcher.showError();
                dispatcher.setVisibility(View.VISIBLE);
            }
            ToastUtils.show(R.string.network_error);
        } else {
            if (searchFilters != null && !searchFilters.isEmpty()) {
                ToastUtils.show(R.string.network_error);
            } else {
                if (dispatcher != null) {
                    dispatcher.showEmpty();
                    dispatcher.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Clears every dispatcher state and hides it, then refreshes the list footer. Every callback
     * path calls this before deciding what to show.
     */
    private void hideLoading() {
        if (dispatcher != null) {
            dispatcher.hideContent();
            dispatcher.hideError();
            dispatcher.hideEmpty();
            // 隐藏状态
            dispatcher.setVisibility(View.INVISIBLE);
        }
        if (listLayout != null) {
            listLayout.refreshFooter();
        }
    }

    private boolean isRefreshing() {
        return listLayout != null && listLayout.isHeaderRefreshing();
    }

    final void goBack() {
        finish();
    }

    /**
     * 重置筛选项
     */
    final void resetSelection() {
        // Ignored while the list header is refreshing or before any filter data has been accepted.
        if (!isRefreshing() && filterData != null && adapter != null) {
            // This local list shadows the field and is read from filterData. Since both come from
            // the same response object, clearing flags here also changes what the adapter
            // displays.
            ArrayList<NdSearchFilterData.SearchFilter> searchFilters = filterData.searchFilters;
            if (searchFilters != null && !searchFilters.isEmpty()) {
                for (int i = 0, size = searchFilters.size(); i < size; i++) {
                    NdSearchFilterData.SearchFilter filter = searchFilters.get(i);
                    if (filter != null) {
                        ArrayList<NdSearchFilterData.SearchFilterInfo> searchFilterInfos = filter.searchFilterInfos;
                        if (searchFilterInfos != null && !searchFilterInfos.isEmpty()) {
                            for (int j = 0, infoSize = searchFilterInfos.size(); j < infoSize; j++) {
                                NdSearchFilterData.SearchFilterInfo info = searchFilterInfos.get(j);
                                if (info != null && info.isSelected) {
                                    info.isSelected = false;
                                    // For a radio filter, the inner loop stops after clearing the
                                    // first selected option it finds.
                                    if (filter.selectModel == NdDataConst.SelectModel.RADIO) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs even when no option was selected, so the list is always redrawn after a reset
            // request.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择完成
     */
    final void confirmSelection() {
        // Blocked while the header refreshes. The result carries the keyword and the same
        // filterData object whose flags the user changed.
        if (!isRefreshing()) {
            if (filterData != null) {
                Intent intent = new Intent();
                intent.putExtra("args_keyword", keyword);
                intent.putExtra("args_filter", filterData);
                setResult(RESULT_OK, intent);
            }
            // With no data loaded, the screen closes without calling setResult, so the caller
            // receives the platform's default cancelled result.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing loader makes any later loadFilters call a no-op.
        if (loader != null) {
            loader.destroy();
            loader = null;
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back closes the screen through goBack, without setting a result, and consumes the
            // key. Every other key goes to the superclass.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                result = true;
                break;
        }
        if (result) {
            return result;
        }
        return (super.onKeyDown(keyCode, event));
    }

    /**
     * Carries the load type given at construction, read back through getType. LOAD_INIT attaches
     * the adapter. LOAD_RELOAD replaces the old rows and reuses the adapter if it is already
     * attached.
     */
    class FilterDataCallback extends TypedRequest {

        public static final int LOAD_INIT = 0;

        public static final int LOAD_RELOAD = 1;

        public FilterDataCallback(int type) {
            super(type);
        }

        @Override
        public void onPulled(int kind, Object result, DataPullRequest.CacheEntry entry) {
            NdSearchFilterData data = (NdSearchFilterData) result;
            handleResult(kind, data, entry);
        }

        public void handleResult(final int kind, NdSearchFilterData result, DataPullRequest.CacheEntry entry) {
            // Captured before hideLoading, because hideLoading hides the empty view and showError
            // needs to know whether it was showing.
            boolean isEmptyShown = dispatcher != null && dispatcher.isEmptyShown();
            hideLoading();
            // A result is accepted only when it is non-null and its state equals 10000. Anything
            // else is handled by showError.
            if (result != null && result.resultState == 10000) {
                // A reply with the accepted state but no filters shows the error view and leaves
                // filterData, the list and the toolbar unchanged.
                if (result.searchFilters == null || result.searchFilters.isEmpty()) {
                    if (dispatcher != null) {
                        dispatcher.showError();
                        dispatcher.setVisibility(View.VISIBLE);
                    }
                } else {
                    // filterData changes only here, so reset and confirm always work on the last
                    // reply that contained filters.
                    filterData = result;
                    if (toolbar != null) {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    switch (getType()) {
                        case LOAD_INIT:
                            searchFilters = result.searchFilters;
                            if (adapter != null && listLayout != null && footerView != null) {
                                // The text is set first. The footer is then attached only when the
                                // tool tip is non-empty and detached when it is empty, so a blank
                                // footer never stays in the list.
                                footerView.setText(result.toolTip);
                                if (TextUtils.isEmpty(result.toolTip)) {
                                    if (listLayout.hasFooterView(footerView)) {
                                        listLayout.removeFooterView(footerView);
                                    }
                                } else {
                                    if (!listLayout.hasFooterView(footerView)) {
                                        listLayout.addFooterView(footerView);
                                    }
                                }
                                adapter.setData(searchFilters);
                                listLayout.setAdapter(adapter);
                                listLayout.removeFooter();
                            }
                            break;
                        case LOAD_RELOAD:
                            // The previous list is emptied before the new reply's list replaces
                            // it. filterData already points at the new reply by this point, so
                            // only the old data is affected.
                            if (searchFilters != null) {
                                searchFilters.clear();
                                searchFilters = null;
                            }
                            searchFilters = result.searchFilters;
                            if (adapter != null && listLayout != null && footerView != null) {
                                footerView.setText(result.toolTip);
                                if (TextUtils.isEmpty(result.toolTip)) {
                                    if (listLayout.hasFooterView(footerView)) {
                                        listLayout.removeFooterView(footerView);
                                    }
                                } else {
                                    if (!listLayout.hasFooterView(footerView)) {
                                        listLayout.addFooterView(footerView);
                                    }
                                }
                                adapter.setData(searchFilters);
                                // An adapter that is already attached only needs a refresh.
                                // Otherwise it is attached now, for example when the first load
                                // never succeeded.
                                if (listLayout.getWrappedAdapter() != null) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    listLayout.setAdapter(adapter);
                                }
                                listLayout.removeFooter();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                showError(isEmptyShown);
            }
        }

        @Override
        public void onError(int kind, int errorCode, DataPullRequest.CacheEntry entry) {
            boolean isEmptyShown = dispatcher != null && dispatcher.isEmptyShown();
            hideLoading();
            showError(isEmptyShown);
        }
    }
}
