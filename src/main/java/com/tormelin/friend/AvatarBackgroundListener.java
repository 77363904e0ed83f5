/*
 * Image-load callback for a VIP badge: it sets the loaded drawable as the ImageView's background,
 * but only when it is a BitmapDrawable that BitmapUtils.isEmpty does not flag.
 */
package com.tormelin.friend;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tormelin.common.BitmapUtils;
import com.tormelin.common.image.ImageLoader;

class AvatarBackgroundListener implements ImageLoader.PullListener {

    final FriendsActivity activity;
    private final ImageView imageView;

    AvatarBackgroundListener(FriendsActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onPulled(int position, Bitmap bitmap, Drawable drawable, String url) {

        if (BitmapUtils.isEmpty(drawable) || !(drawable instanceof BitmapDrawable))
            return;
        // loadVipImage tags the view with the URL before loading, so a recycled row now showing
        // another URL ignores this late result.
        if (imageView.getTag().equals(url)) {
            imageView.setBackgroundDrawable(drawable);
        }

    }
}
