/*
 * Handles the reply to the pull that PageLoadThread starts for status 1. A failed pull sends
 * message 3 to loadHandler. A successful pull builds the dialog from the load result's list and
 * extra data, with four listeners that all reach the activity through this callback's loader.
 * showWmlDialog also works out the book id and resource type handed to the dialog.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;
import android.view.View;

import com.tormelin.chapter.load.ChapterLoadResult;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.dialog.WmlDialogHelper;
import com.tormelin.zone.style.StyleUrlResolver;

/**
 * Receives the pulled dialog data and shows the dialog, wiring up its buy, reload, cancel and
 * item actions.
 */
class WmlPullCallback implements LoadCallback {
    final PageLoadThread loader;
    private final ChapterLoadResult response;
    private final boolean autoScroll;

    WmlPullCallback (PageLoadThread loader, ChapterLoadResult response, boolean autoScroll) {
        this.loader = loader;
        this.response = response;
        this.autoScroll = autoScroll;
    }

    @Override
    public void onPulled(int key, Object result, DataPullRequest.CacheEntry entry) {
        // result is cast without a check, so a reply of another type throws ClassCastException
        // here.
        showWmlDialog(key, (ProtocolData.Response_10011)result, entry);
    }

    /**
     * On an error no dialog appears; the reader reports a failed load, as for any load failure.
     */
    @Override
    public void onError(int key, int errorCode, DataPullRequest.CacheEntry entry) {
        loader.activity.loadHandler.sendEmptyMessage(3);
    }

    public void showWmlDialog(int protocolNumber, final ProtocolData.Response_10011 payInfo, DataPullRequest.CacheEntry entry) {
        final WmlPositiveClickListener buyListener = new WmlPositiveClickListener(this);
        final WmlDialogHelper.ConfirmListener reloadConfirmListener = new WmlConfirmClickListener(this, autoScroll, this.response);

        final WmlDialogHelper.CancelListener cancelListener = new WmlCancelClickListener(this);

        final View.OnClickListener itemListener = new WmlItemClickListener(this, this.response);

        // Prompts stay off until the cancel listener turns them back on.
        DisplayUtil.setPromptEnabled(false);
        // The url is the resolved key_primeval_url extra; with no intent, null is resolved.
        String curTextUrl = StyleUrlResolver.resolveUrl(loader.activity.getIntent() != null ? loader.activity.getIntent().getStringExtra("key_primeval_url") : null);
        String bookId = "";
        int bookTypeId = -1;
        // The activity's bookId is used when set; only when it is null or empty is the id parsed
        // from that url.
        if (!TextUtils.isEmpty(loader.activity.bookId))
            bookId = loader.activity.bookId;
        else
            bookId = loader.activity.getBookIdFromUrl(curTextUrl);
        // The resource type is taken from the original url.
        if (curTextUrl != null && !curTextUrl.equals("")) {
            // Matching is by lowercase substring, so a url with ResType=8 yields 8; restype=5 is
            // tested first, and an empty or unmatched url leaves -1.
            String lowerUrl =  curTextUrl.toLowerCase();
            if (lowerUrl.contains("restype=5"))
                bookTypeId = 5;
            else if (lowerUrl.contains("restype=8"))
                bookTypeId = 8;
        }
        // Any dialog still held is dismissed before the new one replaces it, so wmlDialog refers
        // to at most one dialog.
        if (loader.activity.wmlDialog != null)
            loader.activity.wmlDialog.dismiss();
        loader.activity.wmlDialog = WmlDialogHelper.createDialog(loader.activity, this.response.getWmlList(), buyListener, reloadConfirmListener, cancelListener, itemListener, loader.activity.currentUrl, bookId, bookTypeId, payInfo.isAutoPandaMulityWML, this.response.getWmlExtra());
        // The waiting indicator is hidden only after the new dialog exists and has its dismiss
        // listener.
        loader.activity.wmlDialog.setOnDismissListener(new WmlDialogDismissListener(this));
        loader.activity.hideWaiting();
        if (loader.activity.textDraw != null)
            loader.activity.textDraw.setWaiting(false);
    }
}
