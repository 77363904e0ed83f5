/*
 * Confirm handler for the pull dialog: dismisses it, hides the waiting indicator and redraws the
 * page, then asks the activity to reload the chapter with the stored autoScroll flag.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.chapter.load.ChapterLoadResult;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.dialog.WmlDialogHelper;

class WmlConfirmClickListener implements WmlDialogHelper.ConfirmListener {
    final WmlPullCallback owner;
    private final boolean autoScroll;
    private final ChapterLoadResult request;

    WmlConfirmClickListener(WmlPullCallback owner, boolean autoScroll, ChapterLoadResult request) {
        this.owner = owner;
        this.autoScroll = autoScroll;
        this.request = request;
    }

    @Override
    public void onConfirm(final View view) {
        if (owner.loader.activity.wmlDialog != null)
            owner.loader.activity.wmlDialog.dismiss();
        owner.loader.activity.hideWaiting();
        if (owner.loader.activity.textDraw != null)
            owner.loader.activity.textDraw.refresh();
        // Auto-pull is set to the value it already reports, whereas the cancel path sets it to
        // true.
        DisplayUtil.setAutoPull(DisplayUtil.getAutoPull());
        // The third argument is true only when a load result exists and reports auto mode.
        owner.loader.activity.reloadChapter(false, autoScroll, request != null && request.isAutoMode());
    }
}
