/*
 * Finishes a load that ImageLoader.bindHolder started for one key: it shows the drawable in each
 * waiting row still on screen, tells each row's own listener, and removes the key's pending set so
 * the next bind for that key starts over.
 */
package com.tormelin.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormelin.zone.personal.adapter.ViewHolder;

import java.util.HashSet;
import java.util.Iterator;

class PulledHolderListener implements ImageLoader.PullListener {
    final ImageLoader owner;
    private final String cacheKey;
    private final ViewHolder holder;

    PulledHolderListener(ImageLoader owner, String cacheKey, ViewHolder holder) {
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.holder = holder;
    }

    @Override
    public void onPulled(int positon, Bitmap result, Drawable drawable, String imageUrl) {
        // On a null drawable or empty url the pending set is dropped, so a later bind for that
        // key can start a new download.
        if (drawable == null || TextUtils.isEmpty(imageUrl)) {
            // Uses the holder's own url here, since the delivered one may be empty.
            owner.pendingHolders.delete(owner.cacheKeyHash(cacheKey, holder.imageUrl,
                    holder.imageShape.width, holder.imageShape.height, holder.imageRoundPx));
            return;
        }
        // Built from the delivered url, so it matches the key bindHolder used only when that url
        // equals this holder's.
        final int keyHash = owner.cacheKeyHash(cacheKey, imageUrl,
                holder.imageShape.width, holder.imageShape.height, holder.imageRoundPx);

        HashSet<ViewHolder> set = owner.pendingHolders.get(keyHash);
        if (set != null && !set.isEmpty()) {
            for (Iterator<ViewHolder> i = set.iterator(); i.hasNext(); ) {
                ViewHolder next = i.next();
                // Rows now bound to a different url are skipped.
                if (next != null && next.imageView != null &&
                        imageUrl.equals(next.imageUrl)) {
                    // 显示
                    if (next.absListView != null) {
                        // Rows in a list are drawn only if their position is in the visible range;
                        // with rows 10 to 15 visible, position 9 is not drawn but still hears its
                        // listener.
                        int first = next.absListView.getFirstVisiblePosition();
                        int last = next.absListView.getLastVisiblePosition();
                        if (next.position >= first && next.position <= last) {
                            ImageLoader.showDrawable(next, drawable);
                        }
                    } else {
                        ImageLoader.showDrawable(next, drawable);
                    }

                    if (next.pullDrawableListener != null) {
                        next.pullDrawableListener.onPulled(next.position, null, drawable.mutate(),
                                next.imageUrl);
                    }
                }
            }
        }

        owner.pendingHolders.delete(keyHash);
    }
}
