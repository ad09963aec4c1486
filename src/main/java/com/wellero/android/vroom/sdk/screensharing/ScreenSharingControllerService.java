/*
 * Shows a draggable control in an overlay window for as long as the service runs: onCreate
 * inflates it and adds it near the bottom-left, and onDestroy removes it. A touch listener moves
 * the window with the finger, treats a short press or a press without movement as a stop request
 * sent to the controller, and after a drag snaps the window to the nearest screen edge. screenSize
 * is refreshed on each touch, so the edge maths follows size changes.
 */
package com.wellero.android.vroom.sdk.screensharing;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.wellero.android.vroom.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScreenSharingControllerService extends Service {

    private View controlView;

    private WindowManager windowManager;

    private Point screenSize = new Point();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started and stopped, never bound.
        return null;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private boolean tapped;
        // Remembers the previous handled action so ACTION_UP can tell a plain press from a drag.
        private int lastAction;
        private long downTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) v.getLayoutParams();
            // Secondary pointers are consumed and ignored, so a second finger cannot move or stop
            // the control.
            if (event.getActionIndex() > 0) {
                return true;
            }
            windowManager.getDefaultDisplay().getSize(screenSize);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastAction = event.getAction();
                    downTime = System.currentTimeMillis();
                    tapped = true;
                    return true;
                case MotionEvent.ACTION_UP:
                    // Example: a press released after 180 ms counts as a tap even if the finger
                    // moved, while one held for 600 ms stops sharing only when no move came in
                    // between; otherwise the drag ends with a snap.
                    tapped = System.currentTimeMillis() - downTime < 250;
                    if (lastAction == MotionEvent.ACTION_DOWN || tapped) {
                        stopSharing();
                    } else if (lastAction == MotionEvent.ACTION_MOVE) {
                        snapToEdge();
                    }
                    lastAction = event.getAction();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    layoutParams.x = (int) event.getRawX() - controlView.getWidth() / 2;
                    // With BOTTOM gravity y counts up from the bottom edge, so the raw y is
                    // subtracted from the screen height, and half the view size keeps the finger
                    // at its centre. Example: on a 1920-pixel-high screen, a touch at raw y 1500
                    // with a 100-pixel view gives y = 420 - 50 = 370.
                    layoutParams.y = (int) (screenSize.y - event.getRawY()) - controlView.getHeight() / 2;
                    windowManager.updateViewLayout(controlView, layoutParams);
                    lastAction = event.getAction();
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        controlView = LayoutInflater.from(this).inflate(R.layout.screen_sharing_controller_view, null);
        controlView.setOnTouchListener(touchListener);
        // NOT_FOCUSABLE lets key input keep going to the app underneath. TYPE_APPLICATION_OVERLAY
        // needs API 26, and TYPE_PHONE serves below it; both need the overlay permission.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        int layoutFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                flags,
                PixelFormat.TRANSLUCENT
        );
        int defaultOffset = getResources().getDimensionPixelSize(R.dimen.icon_offset);
        // LEFT and BOTTOM gravity make x and y offsets from the bottom-left corner, which the
        // touch and snap code rely on.
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.x = defaultOffset;
        params.y = 0;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(controlView, params);
        // Read here so the size is valid before the first touch.
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controlView != null) windowManager.removeView(controlView);
    }

    private void stopSharing() {
        // The controller stops this service in response, so onDestroy removes the view.
        ScreenSharingController.getInstance().onServiceStopped();
    }

    private void snapToEdge() {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) controlView.getLayoutParams();
        SnapPosition snapPosition = findNearestEdge();
        // A vertical snap changes only y and a horizontal one only x, so the other coordinate
        // stays where the drag left it.
        if (snapPosition.vertical) {
            layoutParams.y = snapPosition.offset;
        } else {
            layoutParams.x = snapPosition.offset;
        }
        windowManager.updateViewLayout(controlView, layoutParams);
    }

    // Picks the screen edge closest to the view's centre, measured in percent of the screen size.
    private SnapPosition findNearestEdge() {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) controlView.getLayoutParams();
        int linearXPos = layoutParams.x + (controlView.getWidth() / 2);
        int linearYPos = layoutParams.y + (controlView.getHeight() / 2);
        // Example: on a 1080 by 1920 screen, a 100-pixel view at x 900, y 700 has its centre at
        // 950, 750, giving 87 and 39 percent; distances are 87, 39, 13 and 61, so the right entry
        // wins and x becomes 1080 - 100 - offset.
        int xPercent = linearXPos * 100 / screenSize.x;
        int yPercent = linearYPos * 100 / screenSize.y;
        int defaultOffset = controlView.getContext().getResources().getDimensionPixelSize(R.dimen.icon_offset);
        SnapPosition to_left = new SnapPosition(xPercent, defaultOffset, false);
        SnapPosition to_top = new SnapPosition(yPercent, defaultOffset, true);
        SnapPosition to_right = new SnapPosition(100 - xPercent, screenSize.x - controlView.getWidth() - defaultOffset, false);
        SnapPosition to_bottom = new SnapPosition(100 - yPercent, screenSize.y - controlView.getHeight() - defaultOffset, true);
        ArrayList<SnapPosition> positions = new ArrayList<>();
        positions.add(to_left);
        positions.add(to_top);
        positions.add(to_right);
        positions.add(to_bottom);
        // Ascending order of percent puts the smallest distance first; Collections.sort is stable,
        // so on a tie the earlier entry in left, top, right, bottom order wins.
        Collections.sort(positions, new Comparator<SnapPosition>() {
            @Override
            public int compare(SnapPosition o, SnapPosition t1) {
                return compareDistance(o, t1);
            }

            public int compareDistance(SnapPosition a, SnapPosition b) {
                return a.percent - b.percent;
            }
        });
        return positions.get(0);
    }

    /**
     * percent is the distance to an edge in percent of that axis, offset the coordinate to set,
     * and vertical whether it applies to y instead of x.
     */
    class SnapPosition {
        int percent;
        int offset;
        boolean vertical = false;

        SnapPosition(int percent, int offset, boolean vertical) {
            this.percent = percent;
            this.offset = offset;
            this.vertical = vertical;
        }

    }
}
