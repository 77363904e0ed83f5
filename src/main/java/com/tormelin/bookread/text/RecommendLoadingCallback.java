/*
 * Shows the recommendation area's loading state on start. Once a list arrives, it stores the list
 * in the activity and shows either the recommendations or the empty layout.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.fuchun.reader.R;

import java.util.ArrayList;

class RecommendLoadingCallback implements RecommendListener {
    final TextViewerActivity.RecommendAdapter owner;

    RecommendLoadingCallback(TextViewerActivity.RecommendAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        owner.activity.findViewById(R.id.layout_recommend_loading).setVisibility(View.VISIBLE);
        owner.activity.findViewById(R.id.layout_recommend_container).setVisibility(View.INVISIBLE);
        owner.activity.findViewById(R.id.layout_recommend_none).setVisibility(View.GONE);
    }

    @Override
    public void onLoaded(ArrayList<?> extraInfo) {
        // A null list keeps the previously stored recommendBooks; any other list is cast, without
        // a check, to RecommendBook elements.
        if (extraInfo != null) {
            // At most nine recommendations are kept.
            if (extraInfo.size() > 9) {
                // For example, 12 entries are copied into a new 9-entry list, while 9 or fewer are
                // stored as the same list object.
                owner.activity.recommendBooks = new ArrayList<RecommendBook>((java.util.List<RecommendBook>) extraInfo.subList(0, 9));
            } else
                owner.activity.recommendBooks = (ArrayList<RecommendBook>) extraInfo;
        }
        owner.activity.findViewById(R.id.layout_recommend_loading).setVisibility(View.GONE);
        if (owner.activity.recommendBooks != null && owner.activity.recommendBooks.size() > 0) {
            owner.activity.findViewById(R.id.layout_recommend_container).setVisibility(View.VISIBLE);
            // Unlike the comment panel path, showRecommend is called with 3 and end_to_store is
            // left alone.
            owner.activity.showRecommend(3);
        } else
            owner.activity.findViewById(R.id.layout_recommend_none).setVisibility(View.VISIBLE);
        // recommendLoading is cleared on every onLoaded call, including one with a null list.
        owner.activity.recommendLoading = false;
    }
}
