/*
 * Handles taps on search suggestion rows by reading the SearchItem stored as the tag of the row's
 * R.id.text view. It acts according to the item's type code: run a search, follow a link, clear
 * the history, or toggle expansion of the list.
 */
package com.tormelin.zone.search;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.fuchun.reader.R;

/**
 * 说明：搜索历史记录点击监听
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {

    final SearchActivity activity;

    SearchItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View labelView = view.findViewById(R.id.text);
        if (labelView != null) {
            Object tag = labelView.getTag();
            // Rows with no text view or no SearchItem tag are ignored. Types with no case here,
            // such as blank padding rows or section headers, also do nothing.
            if (tag != null && (tag instanceof SearchItem)) {
                SearchItem searchItem = (SearchItem) tag;
                switch (searchItem.type) {
                    // These codes come from toPortalItems for history entries and book names, and
                    // their data is the text to search for.
                    case 4097:
                    case 4096:
                        SearchActivity.doSearch(activity, (String) searchItem.data);
                        activity.hideSuggestions();
                        break;
                    // Items with this code come from toPortalItems and hold a style-4 portal item,
                    // whose href is run through ActionExecutor.
                    case 4352:
                        ProtocolData.PortalItem_Style4 style4 = ((ProtocolData.PortalItem_Style4) searchItem.data);
                        ActionExecutor.getInstance(activity).execute(null, style4.href, null, null, true);
                        break;
                    // Code 0 is the clear-history item. After the history is wiped, the list
                    // becomes padCount blank rows.
                    case 0:
                        SearchUtils.clearHistory();
                        if (activity.adapter != null) {
                            activity.adapter.setDataList(SearchUtils.padItems(null, activity.padCount));
                            activity.adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1048832:
                    case 1114368:
                        if (activity.adapter != null) {
                            activity.adapter.toggleExpand();
                        }
                        break;
                }
            }
        }
    }
}
