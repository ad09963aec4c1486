// Stand-in for the system's screen-capture grant: the IMediaProjection binder that the consent
// dialog's result carries. With it, the framework's own MediaProjectionManager and MediaProjection
// run, and the virtual displays they ask for are made.
package com.android.systemui.mediaprojection;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.RemoteException;

public class MediaProjectionGrant extends IMediaProjection.Stub {

    private IMediaProjectionCallback callback;
    private ActivityOptions.LaunchCookie launchCookie;
    private int taskId = -1;

    /** Host's part: the consent dialog's result data when the user allows capture. */
    public static Intent consentResult() {
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new MediaProjectionGrant());
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void stop() throws RemoteException {
        if (callback != null) callback.onStop();
    }

    @Override
    public boolean canProjectAudio() {
        return false;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        // Flags come back unchanged here, while the system's screen-capture projection drops
        // own-content-only and adds the auto-mirror and presentation flags.
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
        if (this.callback == callback) this.callback = null;
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return launchCookie;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie launchCookie) {
        this.launchCookie = launchCookie;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public boolean isValid() {
        // Always true here, while the system's projection stops being valid, as after its timeout.
        return true;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
