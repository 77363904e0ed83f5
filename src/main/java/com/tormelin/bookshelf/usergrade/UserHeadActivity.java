/*
 * Full-screen viewer for a user's avatar. onCreate reads the head_url extra and hands it to the
 * DrawableLib image loader with a HeadImageCallback bound to this activity, and closes at once
 * when the URL is empty. Any touch closes the screen, and onDestroy clears the loader's holders,
 * cache and pending requests.
 */
package com.tormelin.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.tormelin.BaseActivity;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

/**
 * 头像显示
 */
public class UserHeadActivity extends BaseActivity {
    private ImageLoaderApi imageLoader;
    ZoomImageView zoomImage;

    private Bitmap headBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.user_head_layout);

        loadHeadImage();
    }

    private void loadHeadImage() {
        String headUrl = getIntent().getStringExtra("head_url");
        zoomImage=(ZoomImageView)findViewById(R.id.zoom_image_view);
        imageLoader=DrawableLib.getInstance();

        if (TextUtils.isEmpty(headUrl)) { // 无头像
            finish();
        } else {
            imageLoader.loadDrawable(headUrl, R.drawable.default_big_avatar, 0, 0,
                    DisplayUtil.dipToPx(9.0F), new HeadImageCallback(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch anywhere on the screen ends the viewer, and returning true consumes the event.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (imageLoader!=null) {
            imageLoader.clearHolders();
            imageLoader.clearCache();
            imageLoader.cancelPending();
            imageLoader=null;
        }

        super.onDestroy();
    }

}
