// Stand-in for the WebRTC engine's SurfaceTextureHelper: a SurfaceTexture served by its own handler
// thread. Without GL its pixels can't be read, so each frame that becomes available goes to the
// sink as a blank buffer of the texture's size.
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {

    private final Handler handler;
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private int width;
    private int height;

    private SurfaceTextureHelper(Handler handler) {
        this.handler = handler;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        // sharedContext is ignored here, while WebRTC's helper makes its EGL context from it.
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(new Handler(thread.getLooper()));
    }

    public void setTextureSize(int textureWidth, int textureHeight) {
        width = textureWidth;
        height = textureHeight;
        surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
    }

    public void startListening(VideoSink listener) {
        // A second listener replaces the first here, while WebRTC's helper throws
        // IllegalStateException.
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            VideoFrame frame = new VideoFrame(
                    new VideoFrame.Buffer(width, height, new int[width * height]), 0, System.nanoTime());
            listener.onFrame(frame);
            frame.release();
        }, handler);
    }

    public void stopListening() {
        surfaceTexture.setOnFrameAvailableListener(null);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public Handler getHandler() {
        return handler;
    }
}
