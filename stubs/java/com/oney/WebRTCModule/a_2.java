// Stand-in for the WebRTC React Native module's video track fed from a canvas (under the shrunk
// name the code calls): what is drawn on its canvas goes to its source as one frame.
package com.oney.WebRTCModule;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;

public class a_2 {

    /** Told when the track is disposed. */
    public interface a_3 {
        void a(a_2 track);
    }

    private a_3 disposeListener;
    private volatile Bitmap picture;
    private CapturerObserver observer;

    public void a(a_3 listener) {
        disposeListener = listener;
    }

    void attach(int width, int height, CapturerObserver observer) {
        this.observer = observer;
        picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** A canvas of the track's size, or null while it is not attached or after disposal. */
    public Canvas f() {
        Bitmap target = picture;
        return target == null ? null : new Canvas(target);
    }

    /** Sends what was drawn on the canvas as one frame. */
    public void a(Canvas canvas) {
        Bitmap target = picture;
        if (target == null) return;
        int width = target.getWidth();
        int height = target.getHeight();
        int[] argb = new int[width * height];
        target.getPixels(argb, 0, width, 0, 0, width, height);
        observer.onFrameCaptured(new VideoFrame(new VideoFrame.Buffer(width, height, argb), 0, System.nanoTime()));
    }

    void dispose() {
        picture = null;
        if (disposeListener != null) disposeListener.a(this);
    }
}
