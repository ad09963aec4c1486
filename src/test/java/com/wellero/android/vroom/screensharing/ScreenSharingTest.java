/*
 * Robolectric tests of screen sharing through ScreenCaptureManager. They cover the permission
 * request via ScreenSharingPermissionActivity, screen tracks built from VROOMModule's notification
 * options plus a desktop entry, MyScreenRecorderService with its virtual display, and
 * ScreenCapturer's frame delivery and lifecycle. Helpers drive the steps Robolectric doesn't run
 * on its own: answering the consent request, building the service from its queued intent and
 * firing the SurfaceTexture frame callback. ScreenCaptureManager and ScreenSharingController keep
 * static singletons, so setUp clears both and a grant from one test never carries into the next.
 */
package com.wellero.android.vroom.screensharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.Display;


import com.android.systemui.mediaprojection.MediaProjectionGrant;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.wellero.android.vroom.sdk.VROOMModule;
import com.wellero.android.vroom.sdk.screensharing.ScreenSharingController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

@RunWith(RobolectricTestRunner.class)
public class ScreenSharingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object[]> successes = new ArrayList<>();
    private final List<Object[]> errors = new ArrayList<>();
    private final Callback success = successes::add;
    private final Callback error = errors::add;
    private Activity host;
    private ScreenCaptureManager manager;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(ScreenCaptureManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenSharingController.class, "instance", null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is created anew for this host, because its static instance was cleared just
        // above.
        manager = ScreenCaptureManager.getInstance(host);
    }

    /** Answers the consent dialog of the pending request with the given result. */
    private void answer(int resultCode, Intent data) {
        Intent opened = shadowOf(host).getNextStartedActivity();
        ScreenSharingPermissionActivity activity =
                Robolectric.buildActivity(ScreenSharingPermissionActivity.class, opened).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // startActivityForResult is also recorded as a plain started activity, so this line drops
        // that duplicate and the queue holds no stale entry.
        shadowOf(activity).getNextStartedActivity();
        // The fixed request code and the component of the system's screen capture intent confirm
        // that the activity asked for media projection consent.
        assertEquals(1091, consent.requestCode);
        assertEquals(app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
                consent.intent.getComponent());
        shadowOf(activity).receiveResult(consent.intent, resultCode, data);
        // The permission activity finishes after any result, whether granted or denied.
        assertTrue(activity.isFinishing());
    }

    /**
     * Requests permission and accepts it. success receives one call with no arguments, as the
     * first test checks.
     */
    private void grant() {
        manager.requestPermission(host, success, error);
        answer(Activity.RESULT_OK, MediaProjectionGrant.consentResult());
    }

    /** The notification options as VROOMModule gives them. */
    private WritableNativeMap notificationOptions() {
        List<Object[]> options = new ArrayList<>();
        // A new VROOMModule on a fresh context hands back the options map through its callback.
        // The cast to WritableNativeMap lets createTrack add the desktop entry.
        new VROOMModule(new ReactApplicationContext(app)).getScreenShareNotificationOption(options::add);
        return (WritableNativeMap) options.get(0)[0];
    }

    private ScreenCaptureManager.ScreenTrackHolder createTrack(int width, int height) {
        WritableNativeMap constraints = notificationOptions();
        WritableNativeMap desktop = new WritableNativeMap();
        desktop.putInt("width", width);
        desktop.putInt("height", height);
        desktop.putInt("frameRate", 30);
        // createScreenTrack reads the capture width, height and frame rate from this nested
        // desktop entry; the 720x1280 test shows the width and height become the virtual display's
        // size.
        constraints.putMap("desktop", desktop);
        return manager.createScreenTrack(new ReactApplicationContext(app), new PeerConnectionFactory(), constraints);
    }

    private ServiceController<MyScreenRecorderService> driveRecorderService() {
        // Creating a track queues a start of MyScreenRecorderService; the assertion fails if some
        // other service start is queued first.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyScreenRecorderService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, so the service sees a normal first
        // start rather than the retry case tested further down.
        return Robolectric.buildService(MyScreenRecorderService.class, started).create().startCommand(0, 1);
    }

    /**
     * Returns null when no display has that name, which the stopped-capture test relies on.
     */
    private static Display findDisplay(Context context, String name) {
        for (Display display : context.getSystemService(DisplayManager.class).getDisplays()) {
            if (display.getName().equals(name)) return display;
        }
        return null;
    }

    /** What the system does when a new frame lands in the texture. */
    private static void frameAvailable(SurfaceTexture texture) {
        // postEventFromNative is private and static, so it is called by reflection. SurfaceTexture
        // finds the texture through the weak reference and runs its frame-available listener.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
    }

    @Test
    public void grantedPermissionIsKeptForLaterRequests() {
        grant();
        assertEquals(1, successes.size());
        assertEquals(0, successes.get(0).length);

        // The second request opens no activity and still calls success, because the manager keeps
        // the earlier grant.
        manager.requestPermission(host, success, error);
        assertEquals(2, successes.size());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void deniedPermissionAndSecondRequestWhileOneWaitsAreErrors() {
        manager.requestPermission(host, success, error);
        // While the first request waits for an answer, a second one fails at once with -1; the
        // first request still gets its own answer below.
        manager.requestPermission(host, success, error);
        assertArrayEquals(new Object[] {-1, "Already requested."}, errors.get(0));

        answer(Activity.RESULT_CANCELED, null);
        // A cancelled consent reports 0 with the denial message and leaves no grant, so
        // createTrack returns null instead of a holder.
        assertArrayEquals(new Object[] {0, "Permission denied"}, errors.get(1));
        assertTrue(successes.isEmpty());
        assertNull(createTrack(640, 480));
    }

    @Test
    public void screenTrackMirrorsTheScreenThroughTheRecorderService() {
        grant();
        ScreenCaptureManager.ScreenTrackHolder holder = createTrack(720, 1280);

        // The track id must be a canonical UUID string, since parsing and printing it gives the
        // same text, and the WebRTC track carries that same id.
        assertEquals(holder.trackId, UUID.fromString(holder.trackId).toString());
        assertEquals(holder.trackId, holder.track.id());
        assertTrue(holder.track.enabled());
        assertEquals(VideoSource.State.LIVE, holder.source.state());

        // The foreground notification is built from the same options map, so its channel, texts,
        // icon and click action match VROOMModule's values.
        MyScreenRecorderService service = driveRecorderService().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("ScreenSharing", notification.getChannelId());
        assertEquals("Screen share", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sharing", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("screen_sharing_icon", "drawable", app.getPackageName()),
                notification.getSmallIcon().getResId());
        assertEquals("com.wellero.android.vroom.sdk.screensharing.NOTIFICATION_CLICK",
                shadowOf(notification.contentIntent).getSavedIntent().getAction());

        // The recorder's virtual display is named MainActivity and sized by the desktop entry. The
        // 720x1280 request here checks that width and height aren't swapped.
        Display display = findDisplay(app, "MainActivity");
        assertNotNull(display);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        assertEquals(720, metrics.widthPixels);
        assertEquals(1280, metrics.heightPixels);
        // Density is not among the constraints, yet the display is expected at 400 dpi.
        assertEquals(400, metrics.densityDpi);
    }

    @Test
    public void framesReachTheTrackAndRepeatUntilCaptureStops() throws Exception {
        grant();
        ScreenCaptureManager.ScreenTrackHolder holder = createTrack(320, 240);
        ServiceController<MyScreenRecorderService> service = driveRecorderService();
        List<VideoFrame> frames = new CopyOnWriteArrayList<>();
        // Waiting for three frames after a single frame-available event shows that the capturer
        // repeats the last frame while no new one arrives.
        CountDownLatch repeated = new CountDownLatch(3);
        holder.track.addSink(frame -> {
            frames.add(frame);
            repeated.countDown();
        });

        ScreenCapturer capturer = (ScreenCapturer) holder.capturerHolder.b();
        // surfaceTextureHelper is private on ScreenCapturer, so it is read by reflection to reach
        // its SurfaceTexture.
        SurfaceTextureHelper helper = ReflectionHelpers.getField(capturer, "surfaceTextureHelper");
        frameAvailable(helper.getSurfaceTexture());
        assertTrue(repeated.await(3, TimeUnit.SECONDS));
        // Frames keep the 320x240 capture size, the repeated ones included.
        assertEquals(320, frames.get(2).getBuffer().getWidth());
        assertEquals(240, frames.get(2).getBuffer().getHeight());

        // stopCapture must end the source, request a stop of the recorder service and halt the
        // repeats; the frame count is taken and then checked again 200 ms later to prove no more
        // frames arrive.
        capturer.stopCapture();
        assertEquals(VideoSource.State.ENDED, holder.source.state());
        assertEquals(MyScreenRecorderService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        int delivered = frames.size();
        Thread.sleep(200);
        assertEquals(delivered, frames.size());

        service.destroy();
        // The MainActivity display is gone once the service has been destroyed.
        assertNull(findDisplay(app, "MainActivity"));

        CountDownLatch restarted = new CountDownLatch(3);
        holder.track.addSink(frame -> restarted.countDown());
        // The same capturer, helper and texture can start again after a stop, and frames repeat as
        // before.
        capturer.startCapture(320, 240, 30);
        frameAvailable(helper.getSurfaceTexture());
        assertTrue(restarted.await(3, TimeUnit.SECONDS));
        capturer.stopCapture();
    }

    @Test
    public void recorderServiceRestartedWithoutItsRequestStopsItself() {
        ServiceController<MyScreenRecorderService> service = Robolectric.buildService(MyScreenRecorderService.class).create();
        // A retry start with a null intent makes the service return START_NOT_STICKY and stop
        // itself, so the system won't restart it again without a fresh request.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, Service.START_FLAG_RETRY, 1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void disposedOrUnsetCapturerThrows() {
        grant();
        // createCapturer returns a capturer that hasn't been initialized, which lets the checks
        // inside initialize be reached.
        ScreenCapturer capturer = (ScreenCapturer) manager.createCapturer(notificationOptions());
        SurfaceTextureHelper helper = SurfaceTextureHelper.create("test", null);
        // In each case exactly one argument is null, so the message names the missing one.
        assertEquals("capturerObserver not set.",
                assertThrows(RuntimeException.class, () -> capturer.initialize(helper, app, null)).getMessage());
        assertEquals("surfaceTextureHelper not set.", assertThrows(RuntimeException.class,
                () -> capturer.initialize(null, app, new VideoSource().getCapturerObserver())).getMessage());

        // After dispose, every call throws even when both arguments are valid, startCapture and
        // stopCapture included.
        capturer.dispose();
        assertEquals("capturer is disposed.", assertThrows(RuntimeException.class,
                () -> capturer.initialize(helper, app, new VideoSource().getCapturerObserver())).getMessage());
        assertThrows(RuntimeException.class, () -> capturer.startCapture(1, 1, 1));
        assertThrows(RuntimeException.class, capturer::stopCapture);
    }
}
