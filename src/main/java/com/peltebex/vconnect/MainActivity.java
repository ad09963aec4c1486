/*
 * Sets up the app's main activity on top of the i base class. f() reflectively calls a static
 * initialize method on class com.peltebex.vconnect.a unless the build is a libre build, and its
 * return value tells which branch ran. h() builds default options for the meeting URL and passes
 * them to h.a before calling the superclass h(). Configuration changes are rebroadcast as an
 * intent, and a matching activity result runs h() again.
 */
package com.peltebex.vconnect;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.net.MalformedURLException;
import java.net.URL;

import org.jitsi.vconnect.sdk.h;
import org.jitsi.vconnect.sdk.i;
import org.jitsi.vconnect.sdk.l;

/**
 * Is Activity init Jitsi Meet SDK
 */
public class MainActivity extends i {

    /**
     * Random code from 0 to 32766: Math.random() is below 1, so the product stays under 32767 and
     * the cast truncates it.
     */
    private static final int requestCode = (int)(Math.random() * Short.MAX_VALUE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean f() {
        Log.d(getClass().getSimpleName(), "LIBRE_BUILD="+BuildConfig.LIBRE_BUILD);
        if (!BuildConfig.LIBRE_BUILD) {
            try {
                // Any failure to find or invoke the method is swallowed, so f() returns false
                // whether or not the call succeeded.
                Class.forName("com.peltebex.vconnect.a")
                        .getMethod("initialize", i.class)
                        .invoke(null, this);
            }
            catch (Exception ignore) { }
            return false;
        }
        return true;
    }

    @Override
    protected void h() {
        // Chains the builder with a true flag, the meeting URL and call-integration disabled;
        // toUrl gives null if the text fails to parse.
        l defaultOptions
            = new l.a_2()
                    .a(true)
                    .a(toUrl("https://meet.jit.si"))
                    .a("call-integration.enabled", false)
                    .a();
       h.a(defaultOptions);
       super.h();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Receivers of this action get the new Configuration in the newConfig extra.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        this.sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // this.requestCode names the static field, not the parameter of the same name.
        if (requestCode == this.requestCode && supportsRuntimePermissions()) {
            h();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    private URL toUrl(String field) {
        try {
            return new URL(field);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private boolean supportsRuntimePermissions() {
        // Both the device and the app's target SDK must be at API 23 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }


}
