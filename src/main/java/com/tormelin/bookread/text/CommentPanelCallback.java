/*
 * Drives the end-of-book panel while comment and recommendation data loads: onStart shows a
 * loading state and onLoaded fills the panel in or shows an empty state. Which views it touches
 * depends on whether the activity already holds all three action urls (comment, reward, gift).
 * Until they are stored, the activity's recommendation layout is used; after that, the
 * commentPanel's own loading, pager and empty views are used. onLoaded turns the response's books
 * into RecommendBook objects, stores the action urls and unread count, trims the list and shows
 * the first recommendation page.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

import java.util.ArrayList;

class CommentPanelCallback implements CommentPanelListener {
    final TextViewerActivity.CommentAdapter owner;

    CommentPanelCallback(TextViewerActivity.CommentAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        // Any missing action means no response has stored them yet, so the whole recommendation
        // area shows its spinner; otherwise only the comment panel's loading view is shown.
        if (owner.activity.commentAction == null || owner.activity.giftAction == null || owner.activity.rewardAction == null) {
            owner.activity.findViewById(R.id.layout_recommend_loading).setVisibility(View.VISIBLE);
            owner.activity.findViewById(R.id.layout_recommend_container).setVisibility(View.INVISIBLE);
            owner.activity.findViewById(R.id.end_to_store).setVisibility(View.INVISIBLE);
            owner.activity.findViewById(R.id.layout_recommend_none).setVisibility(View.GONE);
        } else {
            owner.activity.commentPanel.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            owner.activity.commentPanel.findViewById(R.id.pager_layout).setVisibility(View.INVISIBLE);
            owner.activity.commentPanel.findViewById(R.id.layout_none).setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoaded(ProtocolData.Response_40026 response) {
        // net stays null when the response or its book list is null, and then the recommendBooks
        // already held by the activity are kept.
        ArrayList<RecommendBook> net = null;
        if (response != null) {
            if (response.books != null) {
                net = new ArrayList<RecommendBook>();
                RecommendBook temp;
                for (ProtocolData.BookInfo info : response.books) {
                    String bookId = info.bookId + "";
                    String bookName = info.bookName;
                    String resTypeCaption = info.restypecaption;
                    String bookCoverUrl = info.imgUrl;
                    String href = info.readOnlineHref;
                    String author = info.authorName;
                    String introduce = info.introduce;
                    int sameAuthor = info.sameAuthor;
                    String extMsg = info.extMsg;
                    temp = new RecommendBook(author, bookName, bookId, resTypeCaption, bookCoverUrl, href, introduce, sameAuthor, extMsg);
                    net.add(temp);
                }
            }
            // The action urls are stored even when null, so the next onStart and
            // ActionTextClickListener see exactly what this response held.
            owner.activity.commentAction = response.commentAction;
            owner.activity.rewardAction = response.rewardAction;
            owner.activity.giftAction = response.giftAction;
            ((TextView) owner.activity.findViewById(R.id.people_number)).setText(response.unReadNum + "");
            if (net != null) {
                // At most nine recommendations are kept.
                if (net.size() > 9) {
                    // For example, 12 books become a new list of the first 9; copying the subList
                    // keeps the stored list from being a view onto net.
                    owner.activity.recommendBooks = new ArrayList<RecommendBook>(net.subList(0, 9));
                } else
                    owner.activity.recommendBooks = net;
            }
            owner.activity.findViewById(R.id.layout_recommend_loading).setVisibility(View.GONE);
            owner.activity.commentPanel.findViewById(R.id.loading).setVisibility(View.GONE);
            // A null or empty list shows the none layout; otherwise the container and store link
            // appear and showRecommend is called with 1.
            if (owner.activity.recommendBooks != null && owner.activity.recommendBooks.size() > 0) {
                owner.activity.findViewById(R.id.layout_recommend_container).setVisibility(View.VISIBLE);
                owner.activity.findViewById(R.id.end_to_store).setVisibility(View.VISIBLE);
                owner.activity.commentPanel.findViewById(R.id.pager_layout).setVisibility(View.INVISIBLE);
                owner.activity.showRecommend(1);
            } else
                owner.activity.findViewById(R.id.layout_recommend_none).setVisibility(View.VISIBLE);
            // recommendLoading is cleared only when a response arrived; a null response leaves it
            // as it was.
            owner.activity.recommendLoading = false;
        } else {
            // A null response counts as failure: the empty view of whichever area onStart chose is
            // shown.
            if (owner.activity.commentAction == null || owner.activity.giftAction == null || owner.activity.rewardAction == null) {
                owner.activity.findViewById(R.id.layout_recommend_loading).setVisibility(View.GONE);
                owner.activity.findViewById(R.id.layout_recommend_none).setVisibility(View.VISIBLE);
            } else {
                owner.activity.commentPanel.findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
                owner.activity.commentPanel.findViewById(R.id.loading).setVisibility(View.GONE);
            }
        }
    }
}
