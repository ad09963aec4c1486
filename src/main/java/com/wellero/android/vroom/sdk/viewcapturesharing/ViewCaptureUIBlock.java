/*
 * Captures one frame of a React Native view as a bitmap. execute resolves the tag through the
 * native view hierarchy manager, checks the size, draws the view into a new bitmap and reports
 * through the FrameListener, calling either onFrame or onError.
 */
package com.wellero.android.vroom.sdk.viewcapturesharing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;

/**
 * Run on the main thread, it draws the view of a React tag into a new bitmap of the view's size
 * and hands it to the listener. A view that can't be resolved, or has no size, is an error.
 */
class ViewCaptureUIBlock implements UIBlock {

    interface FrameListener {
        void onFrame(Bitmap bitmap);

        void onError(String errCode, String message);
    }

    private final int viewTag;
    private final FrameListener listener;

    ViewCaptureUIBlock(int viewTag, FrameListener listener) {
        this.viewTag = viewTag;
        this.listener = listener;
    }

    @Override
    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        View view;
        try {
            view = nativeViewHierarchyManager.resolveView(viewTag);
        } catch (IllegalViewOperationException e) {
            listener.onError("E_NO_VIEW", e.getMessage());
            return;
        }
        // Checked before allocating, since Bitmap.createBitmap throws when the width or height is
        // zero.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            listener.onError("E_NO_SIZE", "View with tag " + viewTag + " has no size");
            return;
        }
        // ARGB_8888 keeps alpha, so pixels the view doesn't paint stay transparent. This block
        // keeps no reference to the bitmap after onFrame.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // View.draw renders the view and its children at the canvas origin and ignores the view's
        // position in its parent.
        view.draw(new Canvas(bitmap));
        listener.onFrame(bitmap);
    }
}
