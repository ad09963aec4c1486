// Stand-in for the WebRTC React Native module's stream info (under the shrunk names the code calls).
package com.oney.WebRTCModule;

public class h {

    public static class a_2 {
        /** The stream id. */
        public final String a;
        /** The track id. */
        public final String b;

        a_2(String streamId, String trackId) {
            a = streamId;
            b = trackId;
        }
    }
}
