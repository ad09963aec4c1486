/*
 * Robolectric tests that lay out a 200 x 100 red view, ask ViewCaptureSharingModule to capture it
 * by view id, and check the bitmap given to BitmapSink.instance and the frame that reaches the
 * stream's WebRTC track. Each test calls createStream, which installs WebRTCModule and asks for a
 * 100 x 100 stream, before it sends capture requests. Requests make progress only when the main
 * looper is idled by hand. Frames are awaited with a timeout, so a missing frame shows up as null.
 */
package com.wellero.android.vroom.sdk.viewcapturesharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.oney.WebRTCModule.WebRTCModule;
import com.wellero.android.vroom.sdk.BitmapSink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.VideoFrame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewCaptureSharingModuleTest {

    /**
     * Used as the view's id, since tags are resolved with findViewById in the current activity.
     */
    private static final int VIEW_TAG = 42;

    private final ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    /**
     * Each entry holds one success call's arguments: the stream id at [0] and the track id at [1].
     */
    private final List<Object[]> successes = new ArrayList<>();
    private final List<Object[]> errors = new ArrayList<>();
    private final List<String> sunk = new ArrayList<>();
    private final LinkedBlockingQueue<VideoFrame> frames = new LinkedBlockingQueue<>();
    private final ViewCaptureSharingModule module = new ViewCaptureSharingModule(reactContext);
    private final WebRTCModule webRTC = new WebRTCModule(reactContext);

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        view.setId(VIEW_TAG);
        view.setBackgroundColor(Color.RED);
        root.addView(view, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        // Lets the pending layout run, so the view has its 200 x 100 size before any capture.
        shadowOf(Looper.getMainLooper()).idle();
        reactContext.onHostResume(activity);
        // Modules are found by class, so the module under test can get this one through
        // getNativeModule.
        reactContext.installNativeModule(new UIManagerModule(reactContext));
        // The sink is static and shared across tests, so tearDown puts a plain one back.
        BitmapSink.instance = new BitmapSink() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                sunk.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        };
    }

    @After
    public void tearDown() {
        BitmapSink.instance = new BitmapSink();
    }

    /** Creates a 100 x 100 stream as the JS side does; its frames go to the frames queue. */
    private String createStream() {
        reactContext.installNativeModule(webRTC);
        WritableNativeMap constraints = new WritableNativeMap();
        constraints.putInt("width", 100);
        constraints.putInt("height", 100);
        module.createViewCaptureMediaStream(constraints, successes::add, errors::add);
        webRTC.getLocalTrack((String) successes.get(0)[1]).addSink(frames::add);
        return (String) successes.get(0)[0];
    }

    private VideoFrame capture(String streamId, int viewTag) throws InterruptedException {
        module.sendViewCaptureToStream(streamId, viewTag);
        // The test thread is the main looper's, so what the request posted there runs only on
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        return frames.poll(2, TimeUnit.SECONDS);
    }

    @Test
    public void viewIsCapturedIntoTheStreamScaledToFitAndCentred() throws InterruptedException {
        String streamId = createStream();
        VideoFrame frame = capture(streamId, VIEW_TAG);

        assertEquals(List.of("200x100"), sunk);
        VideoFrame.Buffer buffer = frame.getBuffer();
        assertEquals(100, buffer.getWidth());
        assertEquals(100, buffer.getHeight());
        // Fitting 200 x 100 into 100 x 100 halves it to 100 x 50, centred on rows 25 to 74: in
        // column 50, rows 10 and 90 fall in the black bars and row 50 is red.
        assertEquals(Color.BLACK, buffer.argb[10 * 100 + 50]);
        assertEquals(Color.RED, buffer.argb[50 * 100 + 50]);
        assertEquals(Color.BLACK, buffer.argb[90 * 100 + 50]);
    }

    @Test
    public void withoutWebRTCModuleNoStreamIsMade() {
        WritableNativeMap constraints = new WritableNativeMap();
        constraints.putInt("width", 100);
        constraints.putInt("height", 100);
        module.createViewCaptureMediaStream(constraints, successes::add, errors::add);
        assertTrue(successes.isEmpty());
        assertEquals("No WebRTCModule install", errors.get(0)[0]);
    }

    @Test
    public void requestsWhileCapturingAndUnknownStreamsAreIgnored() throws InterruptedException {
        String streamId = createStream();
        // Nothing idles before capture's own request, so all three requests are pending at once,
        // and only one may yield a frame.
        module.sendViewCaptureToStream(streamId, VIEW_TAG);
        module.sendViewCaptureToStream("unknown", VIEW_TAG);
        assertNotNull(capture(streamId, VIEW_TAG));
        assertNull(frames.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(1, sunk.size());
    }

    @Test
    public void unknownViewTagDoesNotBlockTheNextCapture() throws InterruptedException {
        String streamId = createStream();
        // No view has id 999, and the failed capture must not leave the module busy for the next
        // one.
        assertNull(capture(streamId, 999));
        assertTrue(sunk.isEmpty());
        assertNotNull(capture(streamId, VIEW_TAG));
    }

    @Test
    public void releasedStreamIsForgotten() throws InterruptedException {
        String streamId = createStream();
        webRTC.mediaStreamRelease(streamId);
        module.sendViewCaptureToStream(streamId, VIEW_TAG);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty sink after idling shows that no capture was started for the released id.
        assertTrue(sunk.isEmpty());
    }
}
