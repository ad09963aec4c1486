/*
 * Robolectric tests of VROOMModule. They cover the screen-share notification options and their
 * channel, and the overlay control that ScreenSharingControllerService shows and hides. They also
 * cover the overlay permission flow through ScreenSharingControllerPermissionActivity, the taps,
 * drags and notification clicks that bring the app back, and moving the task to the back. setUp
 * clears ScreenSharingController's static instance and resumes a plain Activity as the React
 * context's host, which the module relaunches and moves back. Helpers build the controller service
 * by hand, since Robolectric only records the start, and read the private control view by
 * reflection.
 */
package com.wellero.android.vroom.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.wellero.android.vroom.sdk.screensharing.ScreenSharingController;
import com.wellero.android.vroom.sdk.screensharing.ScreenSharingControllerPermissionActivity;
import com.wellero.android.vroom.sdk.screensharing.ScreenSharingControllerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VROOMModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object[]> calls = new ArrayList<>();
    private final ReactApplicationContext reactContext = new ReactApplicationContext(app);
    private Activity current;
    private VROOMModule module;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(ScreenSharingController.class, "instance", null);
        current = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes current the context's current activity, which is why
        // assertAppLaunchedAgain expects launches of this class.
        reactContext.onHostResume(current);
        module = new VROOMModule(reactContext);
    }

    /** Shows the controller with the overlay permission and drives the service that starts. */
    private ServiceController<ScreenSharingControllerService> showController() {
        // With overlay permission granted first, show starts the service directly rather than
        // opening the permission activity.
        ShadowSettings.setCanDrawOverlays(true);
        module.showScreenSharingController(calls::add);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenSharingControllerService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(ScreenSharingControllerService.class, started).create();
    }

    /** The control view that the service put on screen. */
    private View control(ServiceController<ScreenSharingControllerService> service) {
        View control = ReflectionHelpers.getField(service.get(), "controlView");
        // Also asserts that the service has attached the control to the window manager.
        assertTrue(overlays().contains(control));
        return control;
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        return windowManager.getViews();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The coordinates are relative to the view, and down time equals event time with no meta
        // state; the drag test's arithmetic depends on these coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void assertAppLaunchedAgain() {
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(current.getClass().getName(), launch.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and SINGLE_TOP: the launch works from outside an
        // activity and reuses an instance already on top instead of stacking another.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, launch.getFlags());
    }

    @Test
    public void notificationOptionCreatesItsChannelOnce() {
        module.getScreenShareNotificationOption(calls::add);
        ReadableMap option = (ReadableMap) calls.get(0)[0];
        assertEquals("ScreenSharing", option.getString("notification_channel_id"));
        assertEquals("Screen share", option.getString("notification_title"));
        assertEquals("Sharing", option.getString("notification_content"));
        assertEquals(app.getResources().getIdentifier("screen_sharing_icon", "drawable", app.getPackageName()),
                option.getInt("notification_icon"));
        // getIdentifier returns 0 for a missing drawable, so without this check the equality above
        // would pass even with no icon at all.
        assertNotEquals(0, option.getInt("notification_icon"));
        assertEquals("com.wellero.android.vroom.sdk.screensharing.NOTIFICATION_CLICK",
                option.getString("notification_click_action"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("ScreenSharing", notifications.getNotificationChannel("ScreenSharing").getName());

        // A channel created afterwards with the same id and another name survives the next call,
        // which shows the module creates the channel only when it is missing.
        notifications.createNotificationChannel(
                new NotificationChannel("ScreenSharing", "Mine", NotificationManager.IMPORTANCE_LOW));
        module.getScreenShareNotificationOption(calls::add);
        assertEquals("Mine", notifications.getNotificationChannel("ScreenSharing").getName());
    }

    @Test
    public void showAddsTheOverlayControlAndHideTakesItAway() {
        ServiceController<ScreenSharingControllerService> service = showController();
        View control = control(service);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) control.getLayoutParams();
        // On current SDKs the control uses TYPE_APPLICATION_OVERLAY, anchored bottom-left and
        // inset from the left edge by icon_offset.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, params.gravity);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.icon_offset), params.x);

        // hide requests a stop, but the control leaves the window manager only once the service is
        // destroyed. A second hide with nothing showing requests no stop at all.
        module.hideScreenSharingController();
        assertEquals(ScreenSharingControllerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(overlays().contains(control));
        module.hideScreenSharingController();
        assertNull(shadowOf(app).getNextStoppedService());

        // SDK_INT is set down to N_MR1 to reach the TYPE_PHONE window type, and reset in finally
        // so later tests see the usual value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            params = (WindowManager.LayoutParams) control(showController()).getLayoutParams();
            assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void withoutOverlayPermissionShowAsksForItFirst() {
        module.showScreenSharingController(calls::add);
        // Without overlay permission no service starts. The permission activity is started with
        // NEW_TASK, which Android requires when starting an activity from outside an activity.
        assertNull(shadowOf(app).getNextStartedService());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenSharingControllerPermissionActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ScreenSharingControllerPermissionActivity activity =
                Robolectric.buildActivity(ScreenSharingControllerPermissionActivity.class, opened).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The settings intent opens this package's overlay permission page under a fixed request
        // code.
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(8756, settings.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // The result code doesn't decide the outcome: even with RESULT_CANCELED the service
        // starts, because the permission was granted just before.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ScreenSharingControllerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        shadowOf(app).clearNextStartedActivities();
        // Built again while the permission is already held, the activity skips the settings screen
        // and starts the service at once.
        ScreenSharingControllerPermissionActivity allowed =
                Robolectric.buildActivity(ScreenSharingControllerPermissionActivity.class, opened).setup().get();
        assertNull(shadowOf(allowed).getNextStartedActivity());
        assertEquals(ScreenSharingControllerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tapOnTheControlStopsSharingAndBringsTheAppBack() {
        View control = control(showController());
        // A down and up at the same spot count as a tap: the stop callback fires once, the service
        // is asked to stop and the app is launched again.
        touch(control, MotionEvent.ACTION_DOWN, 10, 10);
        touch(control, MotionEvent.ACTION_UP, 10, 10);

        assertEquals(1, calls.size());
        assertEquals(ScreenSharingControllerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertAppLaunchedAgain();
    }

    @Test
    public void dragMovesTheControlAndReleaseSnapsItToTheNearestEdge() throws InterruptedException {
        View control = control(showController());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) control.getLayoutParams();
        Point screen = new Point();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getSize(screen);
        int screenWidth = screen.x;
        int screenHeight = screen.y;

        touch(control, MotionEvent.ACTION_DOWN, 0, 0);
        // Moving centres the control on the finger, and with bottom gravity y counts up from the
        // bottom. For example, on a 1080x1920 screen with a 100-pixel control, moving to (1040,
        // 960) gives x = 1040 - 50 = 990 and y = 1920 - 960 - 50 = 910.
        touch(control, MotionEvent.ACTION_MOVE, screenWidth - 40, screenHeight / 2);
        assertEquals(screenWidth - 40 - control.getWidth() / 2, params.x);
        assertEquals(screenHeight - screenHeight / 2 - control.getHeight() / 2, params.y);
        // The pause makes the release end a drag rather than a tap, so calls stays empty.
        Thread.sleep(300);
        touch(control, MotionEvent.ACTION_UP, screenWidth - 40, screenHeight / 2);

        int offset = app.getResources().getDimensionPixelSize(R.dimen.icon_offset);
        // Released near the right edge, the control snaps so its right side sits icon_offset from
        // that edge. Continuing the example with an offset of 20, x = 1080 - 100 - 20 = 960.
        assertEquals(screenWidth - control.getWidth() - offset, params.x);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void notificationClickBringsTheAppBack() {
        // The click action arrives as a broadcast, which idling the main looper delivers; the
        // receiver then launches the app again.
        app.sendBroadcast(new Intent("com.wellero.android.vroom.sdk.screensharing.NOTIFICATION_CLICK"));
        shadowOf(app.getMainLooper()).idle();
        assertAppLaunchedAgain();

        // Once the host is destroyed there is no current activity, so the same broadcast launches
        // nothing.
        reactContext.onHostDestroy();
        app.sendBroadcast(new Intent("com.wellero.android.vroom.sdk.screensharing.NOTIFICATION_CLICK"));
        shadowOf(app.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void moveTaskToBackMovesTheCurrentActivitysTask() {
        // moveTaskToBack acts on the task of the resumed host activity set in setUp.
        module.moveTaskToBack();
        assertTrue(shadowOf(current).isTaskMovedToBack());
    }
}
