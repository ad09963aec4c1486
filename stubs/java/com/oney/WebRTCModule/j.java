// Stand-in for the WebRTC React Native module's resource ids (under the shrunk names the code calls).
package com.oney.WebRTCModule;

public final class j {

    public static final class a_2 {
        public static final int download = R.drawable.download;
    }
}
