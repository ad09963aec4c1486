/*
 * Keeps one process-wide controller that runs the floating stop control as a service and turns a
 * tap on it into a JavaScript callback. show() stores the callback and starts
 * ScreenSharingControllerService, directly or through the permission activity when overlay
 * permission is missing. The service calls onServiceStopped(), which fires the callback, stops the
 * service through hide() and brings the app's current activity forward, as a notification click
 * also does.
 */
package com.wellero.android.vroom.sdk.screensharing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

public class ScreenSharingController {

    /**
     * Set by the first getInstance(context); the no-argument getInstance returns null before that.
     */
    private static ScreenSharingController instance;

    private ReactApplicationContext context;

    /**
     * hide() stops the service only while this is set, so repeated hides do nothing.
     */
    private Callback callback;

    public static ScreenSharingController getInstance(ReactApplicationContext context) {
        if (instance == null) {
            instance = new ScreenSharingController(context);
        }
        return instance;
    }

    public static ScreenSharingController getInstance() {
        return instance;
    }

    ScreenSharingController(ReactApplicationContext context) {
        this.context = context;
        registerReceiver(this.context);
    }

    private void registerReceiver(ReactApplicationContext context) {
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.wellero.android.vroom.sdk.screensharing.NOTIFICATION_CLICK");
        // Any broadcast with this action, such as a notification click, calls launchApp().
        context.registerReceiver(new NotificationClickReceiver(), filters);
    }

    /**
     * Without the overlay permission, the callback is kept and
     * ScreenSharingControllerPermissionActivity opens, which starts the service after the
     * permission is granted.
     */
    public void show(Callback callback) {
        this.callback = callback;
        if (canDrawOverlays()) {
            this.startService();
        } else {
            context.startActivity(new Intent(context, ScreenSharingControllerPermissionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Rechecks the permission because the permission activity calls this after the settings screen
     * returns, whether or not the user granted it.
     */
    void startService() {
        if (canDrawOverlays()) {
            Intent serviceIntent = new Intent(context, ScreenSharingControllerService.class);
            context.startService(serviceIntent);
        }
    }

    public void hide() {
        if (this.callback != null) {
            this.callback = null;
            Intent serviceIntent = new Intent(context, ScreenSharingControllerService.class);
            context.stopService(serviceIntent);
        }
    }

    void onServiceStopped() {
        // The callback fires before hide() clears it; reversing the order would lose it.
        if (this.callback != null) this.callback.invoke();
        this.hide();
        this.launchApp();
    }

    private void launchApp() {
        // With no current activity, such as after the user backed out, there is nothing to bring back.
        if (context.getCurrentActivity() == null) return;
        Intent activityIntent = new Intent(context, context.getCurrentActivity().getClass());
        // NEW_TASK is needed to start an activity from the application context, and SINGLE_TOP
        // reuses the activity when it is already on top.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(activityIntent);
    }

    boolean canDrawOverlays() {
        // Below API 23 the overlay permission comes with installation, so the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return Settings.canDrawOverlays(context);
    }

    private class NotificationClickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            launchApp();
        }
    }
}
