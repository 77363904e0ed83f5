/*
 * Item handler for the pull dialog: closes it and clears the waiting state, then loads the entry
 * that the tapped view carries.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.chapter.load.ChapterLoadResult;
import com.tormelin.netprotocol.ProtocolData;

class WmlItemClickListener implements View.OnClickListener {
    final WmlPullCallback owner;
    private final ChapterLoadResult request;

    WmlItemClickListener(WmlPullCallback owner, ChapterLoadResult request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onClick(View view) {
        if (owner.loader.activity.wmlDialog != null)
            owner.loader.activity.wmlDialog.dismiss();
        owner.loader.activity.hideWaiting();
        if (owner.loader.activity.textDraw != null) {
            owner.loader.activity.textDraw.setWaiting(false);
            owner.loader.activity.textDraw.refresh();
        }
        Object tag = view.getTag();
        // The entry comes from the view's tag; a view without a MulityWMLInfo tag only closes the
        // dialog. The stored load result is passed to loadWml with it.
        if (tag != null && tag instanceof ProtocolData.MulityWMLInfo) {
            ProtocolData.MulityWMLInfo item = (ProtocolData.MulityWMLInfo)tag;
            owner.loader.activity.loadWml(item, request);
        }
    }
}
