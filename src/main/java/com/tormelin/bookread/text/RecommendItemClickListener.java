/*
 * Handles a tap on a recommended book: logs an analytics event, then opens the book inside the
 * reader when it has no link url, or opens the link otherwise.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tormelin.Analytics;
import com.tormelin.util.DisplayUtil;

class RecommendItemClickListener implements AdapterView.OnItemClickListener {
    final TextViewerActivity activity;

    RecommendItemClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes activity.recommendBooks directly, so that list must match the items the
        // adapter shows.
        RecommendBook item = activity.recommendBooks.get(position);
        if (item != null) {
            Analytics.onEvent(activity, "20023",
                    "\u6587\u672c\u9605\u8bfb_\u83dc\u5355_\u5c3e\u9875\u63a8\u83501\uff08\u731c\u4f60\u559c\u6b22\uff09");
            if (TextUtils.isEmpty(item.linkUrl))
                activity.openBook(item);
            else {
                DisplayUtil.openUrl(activity, item.linkUrl, true);
            }
        }
        // Each tap removes any pending message 0 and posts a new one, restarting the menu
        // handler's two-second delay.
        if (activity.menuHandler != null) {
            activity.menuHandler.removeMessages(0);
            activity.menuHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }
}
