// Stand-in for React Native's ReactContext: the host hands in the current activity and the native
// modules it installed.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    private final Map<Class<?>, Object> nativeModules = new HashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Host's part: installs a native module, found later by its class. */
    public void installNativeModule(Object module) {
        nativeModules.put(module.getClass(), module);
    }

    /** Returns null for a module that is not installed. */
    public <T> T getNativeModule(Class<T> moduleClass) {
        return moduleClass.cast(nativeModules.get(moduleClass));
    }

    /** Host's part: the activity that came to the front. */
    public void onHostResume(Activity activity) {
        // The activity is held strongly and no listener is told, unlike React Native, which keeps
        // a weak reference and notifies its listeners.
        currentActivity = activity;
    }

    /** Host's part: the activity was destroyed, so none is current. */
    public void onHostDestroy() {
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
