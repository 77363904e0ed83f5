package com.tormelin.friend;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tormelin.common.BitmapUtils;
import com.tormelin.common.image.ImageLoader;

/**
 * Sets a loaded VIP image as a view background.
 */
class AvatarBackgroundListener implements ImageLoader.PullListener {

    final FriendsActivity activity;
    private final ImageView imageView;

    AvatarBackgroundListener(FriendsActivity paramFriendsActivity, ImageView paramImageView) {
        this.activity = paramFriendsActivity;
        this.imageView = paramImageView;
    }

    @Override
    public void onPulled(int paramInt, Bitmap paramBitmap, Drawable paramDrawable, String paramString) {

        // Non-bitmap or invalid drawables are skipped so the view keeps its current look.
        if (BitmapUtils.isEmpty(paramDrawable) || !(paramDrawable instanceof BitmapDrawable))
            return;
        // Applies only when the view still wants this address; a recycled row may have moved on.
        if (imageView.getTag().equals(paramString)) {
            imageView.setBackgroundDrawable(paramDrawable);
        }

    }
}
