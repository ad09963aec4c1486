// Stand-in for the WebRTC React Native module's EGL holder (under the shrunk name the code calls).
package com.oney.WebRTCModule;

import org.webrtc.EglBase;

public class d {

    private static final EglBase.Context ROOT_CONTEXT = new EglBase.Context() { };

    /** The root EglBase.Context. */
    public static EglBase.Context b() {
        return ROOT_CONTEXT;
    }
}
