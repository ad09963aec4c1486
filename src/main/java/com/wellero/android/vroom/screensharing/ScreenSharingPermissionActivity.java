/*
 * Shows the system screen-capture consent dialog, forwards its result to the shared
 * ScreenCaptureManager, then closes itself.
 */
package com.wellero.android.vroom.screensharing;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ScreenSharingPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asking only when savedInstanceState is null keeps a recreated activity from opening the
        // dialog twice.
        if (savedInstanceState == null) requestScreenCapture();
    }

    private void requestScreenCapture() {
        MediaProjectionManager projectionManager =
                (MediaProjectionManager)getApplication()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        startActivityForResult(
                projectionManager.createScreenCaptureIntent(),
                1091);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1091 matches the code used in requestScreenCapture; other results go to the superclass.
        if (requestCode == 1091) {
            // peekInstance returns the manager whose requestPermission launched this activity.
            ScreenCaptureManager manager = ScreenCaptureManager.peekInstance();
            manager.onPermissionResult(resultCode, data);
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
