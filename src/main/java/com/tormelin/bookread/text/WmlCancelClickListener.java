/*
 * Cancel handler for the pull dialog: dismisses the dialog if there is one, hides the waiting
 * indicator, clears the page view's waiting state and redraws it, then turns automatic pulling and
 * prompts back on.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.dialog.WmlDialogHelper;

class WmlCancelClickListener implements WmlDialogHelper.CancelListener {
    final WmlPullCallback owner;

    WmlCancelClickListener(WmlPullCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(View view) {
        if (owner.loader.activity.wmlDialog != null)
            owner.loader.activity.wmlDialog.dismiss();
        owner.loader.activity.hideWaiting();
        if (owner.loader.activity.textDraw != null) {
            owner.loader.activity.textDraw.setWaiting(false);
            owner.loader.activity.textDraw.refresh();
        }
        DisplayUtil.setAutoPull(true);
        // showWmlDialog turns prompts off before building the dialog; this call turns them on
        // again.
        DisplayUtil.setPromptEnabled(true);
    }
}
