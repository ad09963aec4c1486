/*
 * Runs a foreground service that mirrors the screen into a caller's Surface through
 * MediaProjection. startRecording stores the request in a static map keyed by the surface's hash
 * code and starts the service with that key as an extra. onStartCommand looks the request up,
 * posts an ongoing notification, obtains the projection from the stored consent result and creates
 * an auto-mirroring virtual display. stopRecording removes the entry and stops the service;
 * onDestroy stops the projection, releases the display and drops the entry.
 */
package com.wellero.android.vroom.screensharing;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Surface;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;

public class MyScreenRecorderService extends Service {

    /**
     * One pending capture: the target surface, its size and dpi, the notification to show, the
     * consent result data and the callback to register on the projection.
     */
    private static class CaptureRequest {
        public final Surface surface;
        public final MediaProjection.Callback callback;
        public final Intent intent;
        public final VideoSize size;
        public final NotificationConfig notification;

        CaptureRequest(Surface surface, VideoSize size, NotificationConfig notification, Intent intent, MediaProjection.Callback callback) {
            this.surface = surface;
            this.callback = callback;
            this.intent = intent;
            this.size = size;
            this.notification = notification;
        }
    }

    public static class VideoSize {
        public final int width;
        public final int height;
        public final int dpi;

        public VideoSize(int width, int height, int dpi) {
            this.width = width;
            this.height = height;
            this.dpi = dpi;
        }
    }

    /**
     * icon is a drawable resource id for the small icon; clickAction, when non-empty, is broadcast
     * as an intent action when the notification is tapped.
     */
    public static class NotificationConfig {
        public final String channelId;
        public final String title;
        public final String content;
        public final int icon;
        public final String clickAction;

        public NotificationConfig(String channelId, String title, String content, int icon, String clickAction) {
            this.channelId = channelId;
            this.title = title;
            this.content = content;
            this.icon = icon;
            this.clickAction = clickAction;
        }
    }

    /**
     * Static so a request made from the static entry point is visible to the service instance;
     * keys are Surface.hashCode values, so a second request for a surface with the same hash
     * replaces the first.
     */
    private static HashMap<Integer, CaptureRequest> pendingCaptures = new HashMap<>();
    private CaptureRequest currentCapture;

    private VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;

    public static void startRecording(
            Context context,
            Surface surface,
            VideoSize dimension,
            NotificationConfig notification,
            Intent permissionData,
            MediaProjection.Callback callback) {

        // Only the int key travels in the intent; the request itself, with its callback, stays in
        // the map.
        int surfaceId = surface.hashCode();
        CaptureRequest request = new CaptureRequest(surface, dimension, notification, permissionData, callback);
        pendingCaptures.put(surfaceId, request);

        Intent serviceIntent = new Intent(context, MyScreenRecorderService.class);
        serviceIntent.putExtra("SURFACE_ID", surfaceId);

        context.startService(serviceIntent);
    }

    public static void stopRecording(Context context, Surface surface) {
        removeAndStop(context, surface, true);
    }

    private static void removeAndStop(Context context, Surface surface, boolean stopService) {
        int surfaceId = surface.hashCode();
        CaptureRequest capture = pendingCaptures.remove(surfaceId);
        // The service is stopped only when an entry existed, so stopping an unknown surface does
        // nothing.
        if (capture != null && stopService) {
            Intent serviceIntent = new Intent(context, MyScreenRecorderService.class);
            context.stopService(serviceIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initFromIntent(intent);
        // A restart after the process died brings no intent, or a key the new map lacks.
        if (currentCapture == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        startProjection();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mediaProjection != null) {
            mediaProjection.stop();
        }

        if (virtualDisplay != null) {
            virtualDisplay.release();
        }

        // Passes false because the service is already being destroyed; this only drops the map
        // entry.
        if (currentCapture != null) removeAndStop(this, currentCapture.surface, false);

        super.onDestroy();
    }

    private void initFromIntent(Intent intent) {
        // With no intent or no extra, the key is -1; a key with no entry leaves currentCapture
        // null, and onStartCommand then stops the service.
        int surfaceId = intent == null ? -1 : intent.getIntExtra("SURFACE_ID", -1);
        currentCapture = pendingCaptures.get(surfaceId);

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    private void startProjection() {
        Notification notification = buildNotification();
        // Goes foreground with notification id 1 before the projection is obtained.
        startForeground(1, notification);

        // The stored intent is the consent dialog's result data, so RESULT_OK is passed because
        // consent was already granted. A second start replaces the running projection and display.
        if (mediaProjection != null) mediaProjection.stop();
        if (virtualDisplay != null) virtualDisplay.release();
        mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, currentCapture.intent);
        mediaProjection.registerCallback(currentCapture.callback, null);
        virtualDisplay = createVirtualDisplay();
    }

    private Notification buildNotification() {
        NotificationConfig config = currentCapture.notification;

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, config.channelId)
                        .setOngoing(true)
                        .setContentTitle(config.title)
                        .setContentText(config.content)
                        .setSmallIcon(config.icon);

        if (!TextUtils.isEmpty(config.clickAction)) {
            // Request code 1 with FLAG_UPDATE_CURRENT makes each build reuse one PendingIntent and
            // refresh its intent.
            builder.setContentIntent(PendingIntent.getBroadcast(this, 1, new Intent(config.clickAction), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        return builder.build();
    }

    private VirtualDisplay createVirtualDisplay() {
        // AUTO_MIRROR shows the default display's content, and frames go straight to the caller's
        // surface with no callback or handler.
        return mediaProjection.createVirtualDisplay("MainActivity",
                currentCapture.size.width,
                currentCapture.size.height,
                currentCapture.size.dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                currentCapture.surface,
                null,
                null);
    }
}
