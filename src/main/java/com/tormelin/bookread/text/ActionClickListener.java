/*
 * Forwards every click on the view it is attached to straight to the activity's performAction,
 * with no checks.
 */
package com.tormelin.bookread.text;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    ActionClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.performAction();
    }
}
