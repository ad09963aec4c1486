/*
 * The static instance is public and not final, so it can be swapped out; the default onBitmap does
 * nothing, which drops each bitmap it is given.
 */
package com.wellero.android.vroom.sdk;

import android.graphics.Bitmap;

/**
 * Process-wide sink that gets each captured view bitmap before it is drawn into the stream. The
 * caller recycles the bitmap afterwards, so a sink keeps no reference to it.
 */
public class BitmapSink {

    public static BitmapSink instance = new BitmapSink();

    public void onBitmap(Bitmap bitmap) {
    }
}
