// Stand-in for React Native's NativeViewHierarchyManager: a React tag is the id of a view in the
// current activity.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

public class NativeViewHierarchyManager {

    private final Activity activity;

    NativeViewHierarchyManager(Activity activity) {
        this.activity = activity;
    }

    public View resolveView(int tag) {
        // Tags are view ids here, not React Native's registered tags.
        View view = activity == null ? null : activity.findViewById(tag);
        if (view == null) {
            throw new IllegalViewOperationException(
                    "Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }
}
