/*
 * Same as the shelf redirect, except it sets showshelf's sibling key showshop to true in the
 * needshop preferences. It pops the ActivityStack as many times as its size at the click and
 * finishes favorites, info-browser and bookmark-detail activities. It then finishes this activity.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;
import com.tormelin.favorite.BookMarkDetailActivity;
import com.tormelin.favorite.FavoritesActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;

class ShopRedirectClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    ShopRedirectClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int activitySize = ActivityStack.getInstance().size();
        // This local shadows the field of the same name, which is why the final finish call goes
        // through this.activity.
        BaseActivity activity;
        for (int i_redirect = 0; i_redirect < activitySize; i_redirect++) {
            activity = ActivityStack.getInstance().pop();
            if (activity != null)
                if (activity instanceof FavoritesActivity || activity instanceof ShowInfoBrowserActivity || activity instanceof BookMarkDetailActivity)
                    activity.finish();
        }
        SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences("needshop", Context.MODE_PRIVATE).edit();
        editor.putBoolean("showshop", true);
        editor.commit();
        this.activity.finish();
    }
}
