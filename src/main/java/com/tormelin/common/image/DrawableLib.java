/*
 * Holds one process-wide ImageLoader2 behind ImageLoaderApi; init must run before getInstance,
 * which otherwise throws, and later init calls are ignored.
 */
package com.tormelin.common.image;

import android.content.Context;

public class DrawableLib {
    private static ImageLoader2 instance;

    public static ImageLoaderApi getInstance() {
        if (instance == null)
            throw new RuntimeException("you need instance drawable lib in application");

        return instance;
    }

    public static void init(Context context) {
        if (instance == null)
            instance = new ImageLoader2(context);
    }
}
