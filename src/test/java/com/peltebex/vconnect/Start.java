/*
 * Walks the app end to end under Robolectric with native graphics and prints what each step yields
 * instead of asserting. The steps go from the splash screen to MainActivity, then through screen
 * sharing, the overlay control and view capture. start runs them in a fixed order: shareScreen and
 * showOverlayControl need the VROOMModule and the resumed React context, and shareViewCapture
 * finds the WebRTCModule that start installed on that same context.
 */
package com.peltebex.vconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.systemui.mediaprojection.MediaProjectionGrant;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.oney.WebRTCModule.WebRTCModule;
import com.wellero.android.vroom.screensharing.MyScreenRecorderService;
import com.wellero.android.vroom.screensharing.ScreenCaptureManager;
import com.wellero.android.vroom.screensharing.ScreenSharingPermissionActivity;
import com.wellero.android.vroom.sdk.VROOMModule;
import com.wellero.android.vroom.sdk.screensharing.ScreenSharingControllerService;
import com.wellero.android.vroom.sdk.viewcapturesharing.ViewCaptureSharingModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoFrame;

/**
 * Starts the app under Robolectric and prints what shows, then plays the meeting's JavaScript side
 * against the native modules, with the host's part: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * One application and one ReactApplicationContext are shared across the steps, so the native
     * modules installed in start are still on this context when shareViewCapture looks them up.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext reactContext = new ReactApplicationContext(app);

    @Test
    public void start() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("On screen: " + splash.getClass().getSimpleName());
        // Three seconds of looper time let the splash delay run out, which queues the start intent
        // read on the next line.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the splash's own intent, so any extras the splash set reach
        // it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("On screen: " + main.getClass().getSimpleName()
                + ", " + ((TextView) shadowOf(main).getContentView()).getText());

        // onHostResume makes main the context's current activity before any module is created.
        reactContext.onHostResume(main);
        reactContext.installNativeModule(new UIManagerModule(reactContext));
        // WebRTCModule has to be installed here, because shareViewCapture reads it back with
        // getNativeModule to find the capture track.
        reactContext.installNativeModule(new WebRTCModule(reactContext));
        VROOMModule vroom = new VROOMModule(reactContext);
        shareScreen(main, vroom);
        showOverlayControl(vroom);
        shareViewCapture();
    }

    private void shareScreen(Activity main, VROOMModule vroom) throws Exception {
        ScreenCaptureManager manager = ScreenCaptureManager.getInstance(main);
        // requestPermission opens ScreenSharingPermissionActivity. The next lines build that
        // activity from the queued intent and answer the consent request it starts.
        manager.requestPermission(main,
                args -> System.out.println("Screen capture permission granted"),
                args -> System.out.println("Screen capture permission error: " + Arrays.toString(args)));
        Intent opened = shadowOf(main).getNextStartedActivity();
        ScreenSharingPermissionActivity permission =
                Robolectric.buildActivity(ScreenSharingPermissionActivity.class, opened).setup().get();
        Intent consent = shadowOf(permission).getNextStartedActivity();
        // RESULT_OK with MediaProjectionGrant's consent data answers as if the user accepted.
        // Without a grant, createScreenTrack returns null, as ScreenSharingTest shows.
        shadowOf(permission).receiveResult(consent, Activity.RESULT_OK, MediaProjectionGrant.consentResult());

        List<Object[]> options = new ArrayList<>();
        vroom.getScreenShareNotificationOption(options::add);
        // The notification options map is reused as the track constraints, with a desktop entry of
        // 1280x720 at 30 fps added. The size of the virtual display comes from that entry.
        WritableNativeMap constraints = (WritableNativeMap) options.get(0)[0];
        WritableNativeMap desktop = new WritableNativeMap();
        desktop.putInt("width", 1280);
        desktop.putInt("height", 720);
        desktop.putInt("frameRate", 30);
        constraints.putMap("desktop", desktop);
        ScreenCaptureManager.ScreenTrackHolder screen =
                manager.createScreenTrack(reactContext, new PeerConnectionFactory(), constraints);
        System.out.println("Screen track: " + screen.trackId);

        // Robolectric only records started services, so the recorder is built from the queued
        // intent and sent a start command by hand. Its virtual display exists only after that.
        ServiceController<MyScreenRecorderService> recorder = Robolectric.buildService(
                MyScreenRecorderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (Display display : app.getSystemService(DisplayManager.class).getDisplays()) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // The recorder's virtual display is found by its name, MainActivity; its real metrics
            // should show the requested 1280x720.
            if (display.getName().equals("MainActivity")) {
                System.out.println("Virtual display: " + display.getName() + ", "
                        + metrics.widthPixels + "x" + metrics.heightPixels + " at " + metrics.densityDpi + " dpi");
            }
        }
        // Capture stops before the service is destroyed. ScreenSharingTest shows that stopCapture
        // ends the source and requests a stop of the recorder, and that the display is gone once
        // the service is destroyed.
        screen.capturerHolder.b().stopCapture();
        recorder.destroy();
        System.out.println("Screen sharing stopped");
    }

    private void showOverlayControl(VROOMModule vroom) {
        List<Object[]> options = new ArrayList<>();
        vroom.getScreenShareNotificationOption(options::add);
        ReadableMap option = (ReadableMap) options.get(0)[0];
        // These four keys hold strings and notification_icon holds an int resource id, the same
        // values VROOMModuleTest checks.
        for (String key : new String[] {"notification_channel_id", "notification_title",
                "notification_content", "notification_click_action"}) {
            System.out.println(key + ": " + option.getString(key));
        }
        System.out.println("notification_icon: " + option.getInt("notification_icon"));

        // Once overlay permission is granted, showScreenSharingController starts
        // ScreenSharingControllerService directly instead of opening
        // ScreenSharingControllerPermissionActivity.
        ShadowSettings.setCanDrawOverlays(true);
        vroom.showScreenSharingController(args -> System.out.println("Sharing stopped from the overlay"));
        ServiceController<ScreenSharingControllerService> controller = Robolectric.buildService(
                ScreenSharingControllerService.class, shadowOf(app).getNextStartedService()).create();
        // controlView is private to the service, so it is read by reflection and then looked up
        // among the views held by the window manager shadow.
        View control = ReflectionHelpers.getField(controller.get(), "controlView");
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        System.out.println("Overlay control on screen: " + windowManager.getViews().contains(control));
        vroom.hideScreenSharingController();
        // This takes the stop request off the queue. The service is destroyed by hand next, and
        // only then does its control leave the window manager.
        shadowOf(app).getNextStoppedService();
        controller.destroy();
        System.out.println("Overlay control on screen: " + windowManager.getViews().contains(control));
    }

    private void shareViewCapture() throws InterruptedException {
        ViewCaptureSharingModule viewCapture = new ViewCaptureSharingModule(reactContext);
        WritableNativeMap constraints = new WritableNativeMap();
        constraints.putInt("width", 320);
        constraints.putInt("height", 180);
        List<Object[]> stream = new ArrayList<>();
        // The success callback gets the stream id first and the track id second. The track is
        // looked up in WebRTCModule, and a sink queues every frame it delivers.
        viewCapture.createViewCaptureMediaStream(constraints, stream::add,
                args -> System.out.println("View capture error: " + Arrays.toString(args)));
        String streamId = (String) stream.get(0)[0];
        LinkedBlockingQueue<VideoFrame> frames = new LinkedBlockingQueue<>();
        reactContext.getNativeModule(WebRTCModule.class).getLocalTrack((String) stream.get(0)[1]).addSink(frames::add);

        viewCapture.sendViewCaptureToStream(streamId, android.R.id.content);
        // The capture runs as a UI block on the main thread, so idling the main looper draws the
        // view and pushes the frame onto the track.
        shadowOf(Looper.getMainLooper()).idle();
        // poll waits up to five seconds for a frame and returns null on timeout, in which case
        // getBuffer throws and the run fails.
        VideoFrame.Buffer frame = frames.poll(5, TimeUnit.SECONDS).getBuffer();
        System.out.println("View capture frame on the track: " + frame.getWidth() + "x" + frame.getHeight());
    }
}
