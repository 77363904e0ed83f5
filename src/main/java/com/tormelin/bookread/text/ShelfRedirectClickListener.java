/*
 * Closes the reader and flags that the bookshelf should be shown. It pops as many activities as
 * the ActivityStack held when clicked and finishes only those of the favorites, info-browser and
 * bookmark-detail types. It then sets showshelf to true in the needshop preferences and finishes
 * this activity.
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

class ShelfRedirectClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    ShelfRedirectClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The size is read once, so the loop calls pop exactly that many times; popped activities
        // of other types are not finished.
        int activitySize_shelf = ActivityStack.getInstance().size();
        BaseActivity activity_shelf;
        for (int i_redirect_shelf = 0; i_redirect_shelf < activitySize_shelf; i_redirect_shelf++) {
            activity_shelf = ActivityStack.getInstance().pop();
            if (activity_shelf != null)
                if (activity_shelf instanceof FavoritesActivity || activity_shelf instanceof ShowInfoBrowserActivity || activity_shelf instanceof BookMarkDetailActivity)
                    activity_shelf.finish();
        }
        SharedPreferences.Editor editor_shel = ApplicationInit.appContext.getSharedPreferences("needshop", Context.MODE_PRIVATE).edit();
        editor_shel.putBoolean("showshelf", true);
        // commit writes synchronously, so the flag is stored before the activity finishes.
        editor_shel.commit();
        activity.finish();
    }
}
