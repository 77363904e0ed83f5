/*
 * On a click that passes the 1000 ms fast-click check, drops the stored recommendations and puts a
 * new adapter on the pager: CommentAdapter when the activity has a comment panel, else
 * RecommendAdapter.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.DisplayUtil;

class ResetAdapterClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    ResetAdapterClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (DisplayUtil.isNotFastClick(v.hashCode(), 1000)) {
            activity.recommendBooks = null;
            activity.recommendPager.setAdapter(activity.hasCommentPanel() ? activity.new CommentAdapter() : activity.new RecommendAdapter(), 0);
        }
    }
}
