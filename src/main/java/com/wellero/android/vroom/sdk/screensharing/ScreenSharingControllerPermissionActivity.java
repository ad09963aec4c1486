/*
 * Opens the system overlay-permission screen for this package and, when it returns, asks the
 * shared controller to start the floating control; if permission is already held it starts the
 * control at once.
 */
package com.wellero.android.vroom.sdk.screensharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

public class ScreenSharingControllerPermissionActivity extends Activity {
    /**
     * Read when the activity is constructed, so show() must have created the controller before
     * launching it.
     */
    private ScreenSharingController controllerManager = ScreenSharingController.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (controllerManager.canDrawOverlays()) {
            controllerManager.startService();
        } else {
            Intent permissionIntent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())
            );
            startActivityForResult(permissionIntent, 8756);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code leads to startService, which rechecks the permission itself.
        if (requestCode == 8756) {
            controllerManager.startService();
        }
        finish();
    }
}
