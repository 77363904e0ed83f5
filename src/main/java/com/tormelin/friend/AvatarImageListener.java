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

    AvatarImageListener(FriendsActivity.FriendsAdapter paramFriendsAdapter, ImageView paramImageView) {
        adapter = paramFriendsAdapter;
        imageView = paramImageView;
        imageView.setTag(this);
    }

    @Override
    public void onPulled(int paramInt, Bitmap paramBitmap, Drawable paramDrawable, String paramString) {
        // Sets the drawable only if this listener is still the latest one bound to the view.
        if (this.imageView.getTag() != this) {
            return;
        }
        this.imageView.setImageDrawable(paramDrawable);
    }
}
