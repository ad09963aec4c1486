/*
 * Implements a WebRTC VideoCapturer that takes screen frames from MyScreenRecorderService through
 * a SurfaceTexture. initialize must run first to store the SurfaceTextureHelper and
 * CapturerObserver. startCapture makes a Surface over the helper's texture and asks the service to
 * mirror the screen into it; the helper then calls onFrame for each frame. onFrame passes the
 * frame to the observer and hands a copy to FrameRepeater, which resends it while no new frame
 * arrives. After dispose, initialize, startCapture and stopCapture throw.
 */
package com.wellero.android.vroom.screensharing;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.view.Surface;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class ScreenCapturer implements VideoCapturer, VideoSink {

    private Context context;
    private Surface surface;
    private MediaProjectionManager projectionManager;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private long frameCount;
    private int width;
    private int height;

    private final Intent permissionData;
    private final MediaProjection.Callback projectionCallback;
    private MyScreenRecorderService.NotificationConfig notificationConfig;
    /**
     * Set by dispose and checked at the start of initialize, startCapture and stopCapture.
     */
    private boolean disposed;

    private FrameRepeater frameRepeater = new FrameRepeater();

    public ScreenCapturer(Context context,
                          Intent permissionData,
                          MyScreenRecorderService.NotificationConfig notificationConfig,
                          MediaProjection.Callback projectionCallback) {
        this.context = context;
        this.permissionData = permissionData;
        this.projectionCallback = projectionCallback;
        this.notificationConfig = notificationConfig;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new RuntimeException("capturer is disposed.");
        }
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        checkNotDisposed();

        // Both arguments must be non-null; the Context passed here is used only for the projection
        // manager, while the service is started with the constructor's context.
        if (capturerObserver == null) {
            throw new RuntimeException("capturerObserver not set.");
        } else {
            this.capturerObserver = capturerObserver;
        }

        if (surfaceTextureHelper == null) {
            throw new RuntimeException("surfaceTextureHelper not set.");
        } else {
            this.surfaceTextureHelper = surfaceTextureHelper;
        }

        this.projectionManager =
                (MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        checkNotDisposed();

        this.width = width;
        this.height = height;
        // Sets the texture buffer to the requested size, the same size given to the virtual
        // display below.
        surfaceTextureHelper.setTextureSize(this.width, this.height);
        this.capturerObserver.onCapturerStarted(true);

        // From here the helper calls onFrame on its own thread for each frame drawn into the
        // surface.
        surfaceTextureHelper.startListening(this);
        surface = new Surface(surfaceTextureHelper.getSurfaceTexture());

        MyScreenRecorderService.VideoSize videoSize =
                new MyScreenRecorderService.VideoSize(width, height, 400);

        MyScreenRecorderService.startRecording(
                context,
                surface,
                videoSize,
                notificationConfig,
                permissionData,
                projectionCallback);
    }

    @Override
    public synchronized void stopCapture() {
        checkNotDisposed();

        // Runs ahead of queued work on the helper's thread and blocks until done. Clearing the
        // repeater first keeps repeated frames from following onCapturerStopped. A thread starts
        // only once, so a later capture gets a new repeater.
        ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper.getHandler(), new Runnable() {
            @Override
            public void run() {
                frameRepeater.clearFrame();
                frameRepeater = new FrameRepeater();
                surfaceTextureHelper.stopListening();
                capturerObserver.onCapturerStopped();
                // surface is null only if startCapture never ran.
                if (surface != null)
                    MyScreenRecorderService.stopRecording(context, surface);
            }
        });
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {

    }

    @Override
    public synchronized void dispose() {
        this.disposed = true;
    }

    @Override
    public boolean isScreencast() {
        // Returning false makes createScreenTrack create a non-screencast video source.
        return false;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // The observer gets the frame first; the repeater then stores its own copy and releases
        // the copy it held before.
        deliverFrame(frame);
        frameRepeater.submitFrame(frame);
    }

    private void deliverFrame(VideoFrame frame) {
        frameCount++;
        capturerObserver.onFrameCaptured(frame);
    }

    /**
     * Re-delivers a copy of the last frame when no new frame arrived for over a second.
     */
    private class FrameRepeater extends Thread {
        /**
         * Copy of the newest frame, guarded by lock; the repeater owns it and releases it when it
         * is replaced or cleared.
         */
        private VideoFrame latestFrame;
        private Object lock = new Object();
        private boolean running;
        /**
         * Wall-clock time of the last real frame; repeats do not update it.
         */
        private long lastFrameTime;

        public void submitFrame(VideoFrame frame) {
            synchronized (lock) {
                if (latestFrame != null)
                    latestFrame.release();
                latestFrame = copyFrame(frame);
                lastFrameTime = System.currentTimeMillis();
                if (!running) {
                    running = true;
                    this.start();
                }
            }
        }

        public void clearFrame() {
            // running is cleared outside the lock, so run exits after its current sleep.
            running = false;
            synchronized (lock) {
                if (latestFrame != null)
                    latestFrame.release();
            }
        }

        @Override
        public void run() {
            while (running) {
                // Example: a last real frame at t=0 is first repeated at the first check after
                // 1000 ms, then about every 30 ms until a new frame arrives, because repeats leave
                // lastFrameTime unchanged.
                boolean needToSubmitFrame = System.currentTimeMillis() - lastFrameTime > 1000;
                if (needToSubmitFrame) {
                    // Holding the lock keeps submitFrame and clearFrame from releasing latestFrame
                    // while it is being copied.
                    synchronized (lock) {
                        if (latestFrame != null) {
                            VideoFrame frame = copyFrame(latestFrame);
                            deliverFrame(frame);
                            // Drops the repeater's reference once the observer has been handed the
                            // frame.
                            frame.release();
                        }
                    }
                }

                try {
                    sleep(30);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

        private VideoFrame copyFrame(VideoFrame frame) {
            VideoFrame.Buffer buffer = frame.getBuffer();

            final int width = buffer.getWidth();
            final int height = buffer.getHeight();

            // Cropping the full frame to its own size yields a new buffer reference, and the new
            // frame is stamped with the current System.nanoTime.
            buffer = buffer.cropAndScale(0, 0, width,height, width,height);
            return new VideoFrame(buffer, frame.getRotation(), System.nanoTime());
        }
    }
}
