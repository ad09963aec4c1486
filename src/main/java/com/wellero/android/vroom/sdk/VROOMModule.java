/*
 * Exposes native calls to React Native JavaScript: sending the app's task to the back, showing and
 * hiding the floating screen-sharing control through the shared ScreenSharingController, and
 * returning the settings a screen-share notification should use. Every module instance talks to
 * the same controller singleton.
 */
package com.wellero.android.vroom.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.wellero.android.vroom.sdk.screensharing.ScreenSharingController;

@ReactModule(name = "VROOMModule")
public class VROOMModule extends ReactContextBaseJavaModule {

    private ScreenSharingController mScreenSharingControllerManager;

    public VROOMModule(ReactApplicationContext context) {
        super(context);
        // getInstance builds the controller only on its first call, which also registers the
        // notification-click receiver; later calls ignore the context given.
        mScreenSharingControllerManager = ScreenSharingController.getInstance(context);
    }

    @ReactMethod
    public void moveTaskToBack() {
        getCurrentActivity().moveTaskToBack(true);
    }

    @ReactMethod
    public void showScreenSharingController(Callback callback) {
        // The controller keeps this callback and invokes it with no arguments when the user taps
        // the floating control.
        mScreenSharingControllerManager.show(callback);
    }

    @ReactMethod
    public void hideScreenSharingController() {
        mScreenSharingControllerManager.hide();
    }

    @ReactMethod
    public void getScreenShareNotificationOption(Callback callback) {
        String title = "Screen share";
        String content = "Sharing";
        Context context = getReactApplicationContext();
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable has this name, and that 0 is passed on
        // unchanged.
        int iconId = resources.getIdentifier("screen_sharing_icon", "drawable", packageName);
        // Must match the action the controller's receiver filters on, or notification clicks will
        // not reach it.
        String clickAction = "com.wellero.android.vroom.sdk.screensharing.NOTIFICATION_CLICK";
        String channelId = createNotificationChannel();
        WritableMap option = new WritableNativeMap();

        option.putString("notification_channel_id", channelId);
        option.putString("notification_title", title);
        option.putString("notification_content", content);
        option.putInt("notification_icon", iconId);
        option.putString("notification_click_action", clickAction);
        callback.invoke(option);
    }

    /**
     * Returns the same fixed id on every API level; on API 26 and above it first creates the
     * channel, but only if the system has none, so an existing channel keeps its settings.
     */
    private String createNotificationChannel() {
        String channelId = "ScreenSharing";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            String channelName = "ScreenSharing";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(channelName);
                notificationManager.createNotificationChannel(channel);
            }
        }
        return channelId;
    }

    @Override
    public String getName() {
        // Must equal the @ReactModule name, under which JavaScript finds the module.
        return "VROOMModule";
    }

}
