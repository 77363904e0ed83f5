/*
 * Click handler for the title-bar back view: a click that DisplayUtil.isNotFastClick accepts for
 * this view's hash code and the 1000 limit calls FriendsActivity.finish, which sets the result
 * before closing; other ids do nothing.
 */
package com.tormelin.friend;

import android.view.View;

import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

class BackClickListener implements View.OnClickListener {
    final FriendsActivity activity;

    BackClickListener(FriendsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (DisplayUtil.isNotFastClick(v.hashCode(), 1000)) {
            switch (v.getId()) {
                case R.id.common_back:
                    activity.finish();
                    break;

                default:
                    break;
            }
        }
    }
}
