package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

class ActionTextClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    ActionTextClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Clicks on the same view within 1000 ms are ignored.
     */
    @Override
    public void onClick(View v) {
        if (DisplayUtil.isNotFastClick(v.hashCode(), 1000)) {
            String url = null;
            switch (v.getId()) {
                case R.id.comment:
                    url = activity.commentAction;
                    break;
                case R.id.send_author:
                    url = activity.rewardAction;
                    break;
                case R.id.present:
                    url = activity.giftAction;
                    break;
                default:
                    break;
            }
            // Each action url is a format string that receives bookId; an unmatched view id, or one
            // whose action has not arrived, leaves url null.
            // Until the comment panel has loaded its actions, a tap does nothing.
            if (url != null) {
                url = String.format(url, activity.bookId);
                activity.openAction(url);
            }
        }
    }
}
