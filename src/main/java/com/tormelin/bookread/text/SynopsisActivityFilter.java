package com.tormelin.bookread.text;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

/**
 * Matches only the book's synopsis (its detail page, SidebarActivity) in the activity stack; the
 * stored activity field is not used.
 */
class SynopsisActivityFilter implements ActivityStack.ActivityFilter {
    final TextViewerActivity activity;

    SynopsisActivityFilter(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(BaseActivity activity) {
        return activity != null && activity instanceof SidebarActivity;
    }
}
