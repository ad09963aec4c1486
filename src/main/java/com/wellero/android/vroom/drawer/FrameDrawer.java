package com.wellero.android.vroom.drawer;

import android.graphics.Canvas;

/**
 * Draws onto a frame's canvas at the given timestamp.
 */
public interface FrameDrawer {

    /**
     * timestampNs is in nanoseconds, and implementations may ignore it entirely.
     */
    void drawFrame(Canvas canvas, long timestampNs);
}
