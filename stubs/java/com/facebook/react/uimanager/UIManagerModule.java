// Stand-in for React Native's UIManagerModule: runs UI blocks on the main thread.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class UIManagerModule extends ReactContextBaseJavaModule {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public void addUIBlock(UIBlock block) {
        // Posted at once; React Native waits for its next view-operation batch.
        mainHandler.post(() -> block.execute(new NativeViewHierarchyManager(getCurrentActivity())));
    }

    @Override
    public String getName() {
        return "UIManager";
    }
}
