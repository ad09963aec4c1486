/*
 * Robolectric tests of the app's two activities. They cover the splash screen's three-second
 * hand-off to MainActivity, including time spent paused, and MainActivity's default meeting
 * options, content view and configuration-change broadcast. Each test builds its own activity
 * through ActivityController and moves time forward by idling the main looper, so the delays run
 * in looper time rather than real waiting.
 */
package com.peltebex.vconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jitsi.vconnect.sdk.h;
import org.jitsi.vconnect.sdk.l;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void splashShowsMainLayoutAndStartsMeetingAfterThreeSeconds() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        View root = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the content frame is the inflated layout root. The cast expects a
        // ColorDrawable background, so it fails if the layout uses any other drawable.
        assertEquals(0xFF1565C0, ((ColorDrawable) root.getBackground()).getColor());

        // Idling 2900 ms and then 200 ms more brackets the three-second delay: nothing has started
        // at 2.9 s, and MainActivity has started by 3.1 s.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pausedSplashWaitsOnlyTheTimeLeft() throws InterruptedException {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        // The real second slept here counts toward the three seconds. The later checks show it:
        // after resume nothing starts within 1.9 s, but MainActivity starts by 2.1 s.
        Thread.sleep(1000);
        controller.pause();
        // Five seconds of looper time while paused start nothing, so the countdown stops while the
        // splash is paused.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());

        controller.resume();
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainActivityOpensMeetingWithDefaultOptions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        l options = h.getDefaultOptions();
        assertEquals("https://meet.jit.si", options.serverURL.toString());
        assertTrue(options.welcomePageEnabled);
        assertFalse(options.featureFlags.get("call-integration.enabled"));
        // The content view must be a TextView, and its text must include the default server
        // address asserted above.
        TextView meeting = (TextView) shadowOf(activity).getContentView();
        assertTrue(meeting.getText().toString().contains("https://meet.jit.si"));
    }

    @Test
    public void configurationChangeIsBroadcast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Intent> received = new ArrayList<>();
        // The receiver is registered on the activity with a filter for the action alone, so it
        // catches whatever onConfigurationChanged broadcasts.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("onConfigurationChanged"));
        // Copying the current configuration and changing only the orientation shows that the extra
        // carries the Configuration that was passed in.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        activity.onConfigurationChanged(landscape);
        // Idling the main looper delivers the broadcast; received stays empty until then.
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(1, received.size());
        // The new configuration travels as the newConfig parcelable extra, and each call must send
        // exactly one broadcast.
        Configuration sent = received.get(0).getParcelableExtra("newConfig");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, sent.orientation);
    }
}
