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
    }

    @Override
    public void onPulled(int paramInt, Bitmap paramBitmap, Drawable paramDrawable, String paramString) {
        // Sets the drawable with no address check, so a late load can land on a recycled row.
        this.imageView.setImageDrawable(paramDrawable);
    }
}
