/*
 * Shows the main layout for three seconds, then opens MainActivity and finishes itself; pausing
 * keeps the unspent delay for the next resume.
 */
package com.peltebex.vconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashScreen extends Activity {

    long timestamp = 3000;
    Handler handler;
    Runnable launchMainRunnable;
    long remainingDelay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        handler = new Handler();
        launchMainRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreen.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // timestamp holds the delay at this point, and right after posting it is reused as the
        // start time.
        remainingDelay = timestamp;
        handler.postDelayed(launchMainRunnable, remainingDelay);
        timestamp = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacks(launchMainRunnable);

        // Example: resumed with 3000 ms and paused after 1000 ms leaves 2000 ms, which the next
        // onResume posts.
        long timeElapsed = System.currentTimeMillis() - timestamp;
        remainingDelay = remainingDelay - timeElapsed;
        timestamp = remainingDelay;
    }

}
