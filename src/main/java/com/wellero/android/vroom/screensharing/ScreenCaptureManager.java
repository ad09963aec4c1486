/*
 * Coordinates screen-capture consent and builds a WebRTC video track fed by ScreenCapturer.
 * requestPermission holds one pending success and error callback pair. It either starts
 * ScreenSharingPermissionActivity or, once consent data is stored, resolves at once. That activity
 * reports back through onPermissionResult, which keeps the data and settles the pending pair.
 * createScreenTrack then wraps the capturer from createCapturer, which needs the stored consent
 * data, in an n holder and ties it to a new video source and track.
 */
package com.wellero.android.vroom.screensharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.projection.MediaProjection;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.oney.WebRTCModule.d;
import com.oney.WebRTCModule.j;
import com.oney.WebRTCModule.n;
import com.wellero.android.vroom.drawer.FrameDrawer;

import java.util.UUID;

import org.webrtc.CapturerObserver;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class ScreenCaptureManager {

    private static ScreenCaptureManager instance;

    private Context context;

    /**
     * Keeps the context from the first call; contexts passed in later calls are ignored.
     */
    public static ScreenCaptureManager getInstance(Context context) {
        if (ScreenCaptureManager.instance == null)
            ScreenCaptureManager.instance = new ScreenCaptureManager(context);
        return ScreenCaptureManager.instance;
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static ScreenCaptureManager peekInstance() {
        return instance;
    }

    private ScreenCaptureManager(Context context) {
        this.context = context;
    }

    private Intent permissionIntent = null;
    private static Bitmap placeholderBitmap = null;
    private PendingRequest pendingRequest;

    public void requestPermission(
            Context context,
            Callback successCallback,
            Callback errorCallback) {

        // Decoded once and shared through the static field; drawPlaceholder draws nothing until
        // then.
        if (placeholderBitmap == null)
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), j.a_2.download);
        PendingRequest request = new PendingRequest(successCallback, errorCallback);
        // Only one request may be outstanding: a second one is rejected with -1 and the first
        // keeps waiting.
        if (pendingRequest != null) {
            request.reject(-1, "Already requested.");
            return;
        }
        pendingRequest = request;
        // Consent data is kept after the first grant, so later requests resolve without showing
        // the dialog again.
        if (permissionIntent == null) {
            Intent intent = new Intent(context, ScreenSharingPermissionActivity.class);
            context.startActivity(intent);
        } else {
            resolvePending();
        }
    }

    public ScreenTrackHolder createScreenTrack(
            ReactApplicationContext reactContext,
            PeerConnectionFactory peerConnectionFactory,
            ReadableMap constraints) {

        // desktopOptions goes to the n holder, while createCapturer reads its notification keys
        // from the whole constraints map.
        ReadableMap desktopOptions = constraints.getMap("desktop");

        n capturerHolder = new n(createCapturer(constraints),desktopOptions);
        VideoCapturer capturer = capturerHolder.b();
        // If b() gives no capturer, no track is built and the caller gets null.
        if (capturer == null) return null;

        // Frames are produced on a new thread named CaptureThread that shares the EGL context from
        // d.b().
        SurfaceTextureHelper surfaceTextureHelper =
                SurfaceTextureHelper.create(
                        "CaptureThread",
                        d.b());

        boolean isScreenCast = capturer.isScreencast();
        // The flag comes from the capturer, and ScreenCapturer reports false.
        VideoSource videoSource = peerConnectionFactory.createVideoSource(isScreenCast);
        CapturerObserver capturerObserver = videoSource.getCapturerObserver();
        capturer.initialize(
                surfaceTextureHelper,
                reactContext,
                capturerObserver);

        // A random UUID names the track and is returned with it in the holder.
        String id = UUID.randomUUID().toString();

        VideoTrack desktopTrack = peerConnectionFactory.createVideoTrack(id, videoSource);
        desktopTrack.setEnabled(true);
        capturerHolder.c();
        return new ScreenTrackHolder(
                id,
                desktopTrack,
                videoSource,
                capturerHolder
        );
    }

    public VideoCapturer createCapturer(ReadableMap options) {
        // Returns null until onPermissionResult has stored granted consent data.
        if (permissionIntent == null) return null;
        FrameDrawer drawer = (canvas, time) -> drawPlaceholder(canvas, time);
        // Notification settings come from the keys notification_channel_id, notification_title,
        // notification_content, notification_icon and notification_click_action.
        VideoCapturer screenCapturer =
                new ScreenCapturer(
                        context,
                        permissionIntent,
                        new MyScreenRecorderService.NotificationConfig(
                                options.getString("notification_channel_id"),
                                options.getString("notification_title"),
                                options.getString("notification_content"),
                                options.getInt("notification_icon"),
                                options.getString("notification_click_action")),
                        new MediaProjection.Callback() {
                            @Override
                            public void onStop() {
                            }
                        });
        return screenCapturer;
    }

    protected void onPermissionResult(int resultCode, Intent intent) {
        // A grant keeps the result data for every later capturer; a refusal rejects the pending
        // request with code 0 and leaves any earlier data in place.
        if (resultCode == Activity.RESULT_OK) {
            permissionIntent = intent;
            resolvePending();
        } else {
            rejectPending(0, "Permission denied");
        }
    }

    private static void drawPlaceholder(Canvas canvas, long timestampNs) {
        // Draws the bitmap unscaled at the canvas origin, or nothing if it was never decoded.
        if (placeholderBitmap == null) return;
        canvas.drawBitmap(placeholderBitmap, 0, 0, null);
    }

    /**
     * Holds the two callbacks of one requestPermission call.
     */
    private class PendingRequest {
        private Callback successCallback;
        private Callback errorCallback;

        PendingRequest(Callback successCallback, Callback errorCallback) {
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        void resolve() {
            this.successCallback.invoke();
        }

        void reject(int code, String message) {
            this.errorCallback.invoke(code, message);
        }
    }

    /**
     * Clearing the slot after settling lets the next requestPermission proceed; with no pending
     * request, both helpers invoke nothing.
     */
    private void rejectPending(int code, String message) {
        if (pendingRequest != null)
            pendingRequest.reject(code, message);
        pendingRequest = null;
    }

    private void resolvePending() {
        if (pendingRequest != null)
            pendingRequest.resolve();
        pendingRequest = null;
    }

    /**
     * Bundles the track id, the track, its source and the n holder created together in
     * createScreenTrack.
     */
    public class ScreenTrackHolder {
        public String trackId;
        public VideoTrack track;
        public VideoSource source;
        public n capturerHolder;

        public ScreenTrackHolder(
                String trackId,
                VideoTrack track,
                VideoSource source,
                n capturerHolder) {
            this.trackId = trackId;
            this.track = track;
            this.source = source;
            this.capturerHolder = capturerHolder;
        }
    }
}
