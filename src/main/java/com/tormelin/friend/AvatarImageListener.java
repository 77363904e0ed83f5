package com.tormelin.friend;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tormelin.common.image.ImageLoader;

/**
 * Puts a loaded avatar into its row's image view.
 */
class AvatarImageListener implements ImageLoader.PullListener {

    final FriendsActivity.FriendsAdapter adapter;
    private final ImageView imageView;

    AvatarImageListener(FriendsActivity.FriendsAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
        imageView.setTag(this);
    }

    @Override
    public void onPulled(int position, Bitmap bitmap, Drawable drawable, String url) {
        // Sets the drawable only if this listener is still the latest one bound to the view.
        if (this.imageView.getTag() != this) {
            return;
        }
        this.imageView.setImageDrawable(drawable);
    }
}
