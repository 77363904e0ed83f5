/*
 * Handles the reply to a suggestion request and turns it into list rows for the search screen. It
 * only accepts a reply whose request keyword still matches the one the adapter holds. It then
 * combines local bookshelf matches, stored history and the portal forms from the reply into the
 * adapter's data. Failed requests are ignored, so the list keeps whatever it already showed.
 */
package com.tormelin.zone.search;

import android.text.TextUtils;

import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 说明：搜索结果请求回调类
 */
class SearchResultListener implements LoadCallback {

    final SearchActivity activity;

    SearchResultListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPulled(int kind, Object result, DataPullRequest.CacheEntry entry) {
        ProtocolData.Response_8001 response8001 = (ProtocolData.Response_8001) result;
        handleSearchResponse(kind, response8001, entry);
    }

    @Override
    public void onError(int kind, int errorCode, DataPullRequest.CacheEntry entry) {
        // do nothing
    }

    public void handleSearchResponse(int kind, ProtocolData.Response_8001 result, DataPullRequest.CacheEntry entry) {
        // Each condition must hold: request kind and entry flag both 5002, result state 10000, and
        // an entry of type SearchEntry, from which the keyword is read.
        if (kind == 5002
                && result != null && result.resultState == 10000
                && entry != null && (entry instanceof SearchActivity.SearchEntry)
                && entry.flag == 5002) {
            String keyword = ((SearchActivity.SearchEntry) entry).getParam("keyword");
            // Drops replies that arrive out of order. For example, a reply tagged "ab" is ignored
            // once the adapter reports "abc".
            if (activity.adapter == null || TextUtils.isEmpty(keyword) || !keyword.equals(activity.adapter.getKeyword())) {
                return;
            }

            ArrayList<ProtocolData.PortalForm> formList = result.formList;
            // Returning here happens before the bookshelf and history lookups, so a reply with no
            // forms leaves the list untouched.
            if (formList == null || formList.isEmpty()) {
                return;
            }

            ArrayList<SearchItem> list = new ArrayList<SearchItem>();

            // 处理书架数据
            LinkedList<SearchItem> searchItems = SearchUtils.toBookshelfItems(CacheFactory.getBookStore().queryBooks(keyword));
            // Bookshelf matches go to the adapter through a separate call and are not added to
            // list. setAllItems is skipped when the shelf has no match.
            if (searchItems != null && !searchItems.isEmpty()) {
                activity.adapter.setAllItems(searchItems);
            }

            // 处理搜索历史（转换为字符串数组）
            String[] strings_history = SearchUtils.loadHistory(keyword);

            // 提取书城表单数据
            ProtocolData.PortalForm styleF = null;
            String[] strings_names = null;
            // A style-3 form provides book names from each item's left field. Slots whose item is
            // not style 3 stay null. If several forms qualify, the last style-3 form with items
            // and the last style-4 form win.
            for (ProtocolData.PortalForm form : formList) {
                if (form != null) {
                    if (form.style == 3) {
                        ArrayList<ProtocolData.PortalItem_BaseStyle> itemList = form.dataItemList;
                        if (itemList != null && !itemList.isEmpty()) {
                            strings_names = new String[itemList.size()];
                            for (int i = 0, size = itemList.size(); i < size; i++) {
                                ProtocolData.PortalItem_BaseStyle item = itemList.get(i);
                                if (item != null && item instanceof ProtocolData.PortalItem_Style3) {
                                    strings_names[i] = ((ProtocolData.PortalItem_Style3) item).left;
                                }
                            }
                        }
                    } else if (form.style == 4) {
                        styleF = form;
                    }
                }
            }

            ArrayList<SearchItem> portalItems = SearchUtils.toPortalItems(strings_history, strings_names, styleF);
            if (portalItems != null && !portalItems.isEmpty()) {
                list.addAll(portalItems);
            }

            // The combined list is padded with blank rows up to padCount before it replaces the
            // adapter data.
            activity.adapter.setDataList(SearchUtils.padItems(list, activity.padCount));
            activity.adapter.notifyDataSetChanged();
        }
    }
}
