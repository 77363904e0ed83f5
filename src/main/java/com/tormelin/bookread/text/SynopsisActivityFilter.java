package com.tormelin.bookread.text;

import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.synopsis.SynopsisActivity;
import com.tormelin.common.ActivityStack;

/**
 * Matches only SynopsisActivity entries in the activity stack; the stored activity field is not
 * used.
 */
class SynopsisActivityFilter implements ActivityStack.Filter {
    final TextViewerActivity activity;

    SynopsisActivityFilter(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(BaseActivity activity) {
        return activity != null && activity instanceof SynopsisActivity;
    }
}
