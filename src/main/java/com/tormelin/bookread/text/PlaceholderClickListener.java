package com.tormelin.bookread.text;

import android.view.View;

/**
 * Empty click handler: onClick has no body and the activity passed in is not read.
 */
class PlaceholderClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    PlaceholderClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

    }
}
