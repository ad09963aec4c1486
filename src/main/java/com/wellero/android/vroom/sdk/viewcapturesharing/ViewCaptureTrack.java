/*
 * Captures one React view per request as a bitmap and draws it, scaled to fit and centred on
 * black, onto the canvas returned by f(), then calls a(canvas). Only one capture runs at a time:
 * busy is set on request and cleared once the frame is handled or the capture fails. The stream id
 * ties the track to its entry in ViewCaptureSharingModule.
 */
package com.wellero.android.vroom.sdk.viewcapturesharing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.oney.WebRTCModule.a_2;
import com.wellero.android.vroom.sdk.BitmapSink;

class ViewCaptureTrack extends a_2 {

    /**
     * Static, so the last frame time is shared by all tracks rather than kept per track.
     */
    private static long lastFrameTime = -1;

    /**
     * volatile because the worker thread clears it while the caller of captureView reads it.
     */
    private volatile boolean busy;

    private String streamId;

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void captureView(int targetViewTag, final ReactContext context) {
        // A request arriving while a capture is in progress is dropped, not queued.
        if (busy) return;
        busy = true;
        final long startTime = System.currentTimeMillis();
        context.getNativeModule(UIManagerModule.class).addUIBlock(new ViewCaptureUIBlock(targetViewTag, new ViewCaptureUIBlock.FrameListener() {
            @Override
            synchronized public void onFrame(final Bitmap bitmap) {
                BitmapSink.instance.onBitmap(bitmap);
                // Drawing runs on a new thread, after the bitmap has gone to BitmapSink, so the UI
                // block's thread is not held up.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            long currentFrameTime = System.currentTimeMillis();
                            // Give us the lastFrameTime on first frame.
                            if (lastFrameTime == -1) {
                                lastFrameTime = currentFrameTime;
                            }
                            // In ms
                            long diff = currentFrameTime - lastFrameTime;
                            // Set lastFrameTime for next frame.
                            lastFrameTime = currentFrameTime;
                            // Calculate FPS as 1000 / diff in Ms. (Divide by zero sanity check)
                            if (diff > 0) {
                                long frameRate = (1000 / diff);
                            }
                            Canvas canvas = f();
                            if (canvas != null) {
                                canvas.drawColor(Color.BLACK);
                                Matrix m = new Matrix();
                                // Example: a 1000 by 500 bitmap on a 640 by 480 canvas is scaled
                                // by 0.64 to 640 by 320 and shifted down 80 pixels, leaving black
                                // bands above and below.
                                m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Matrix.ScaleToFit.CENTER);
                                canvas.setMatrix(m);
                                canvas.drawBitmap(bitmap, 0, 0, null);
                                a(canvas);
                                Log.e("Tle", "time " + (System.currentTimeMillis() - startTime));
                            }
                            // Recycled once drawing is done; the bitmap must not be used after
                            // this.
                            bitmap.recycle();
                        }
                        // Cleared even when the bitmap was null, so the next captureView can
                        // proceed.
                        busy = false;
                    }
                }).start();
            }

            @Override
            public void onError(String errCode, String message) {
                Log.e("TLE", message);
                // Cleared on error too, otherwise every later request would be dropped.
                busy = false;
            }
        }));
    }
}
