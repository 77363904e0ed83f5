/*
 * A click listener whose onClick does nothing; the activity it stores is never read.
 */
package com.tormelin.bookread.text;

import android.view.View;

class IgnoreClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    IgnoreClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

    }
}
