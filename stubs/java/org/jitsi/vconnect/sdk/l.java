// Stand-in for the meeting SDK's conference options (under the shrunk names the code calls), which
// no registry serves: the welcome-page flag, the server URL and the feature flags.
package org.jitsi.vconnect.sdk;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class l {

    public final boolean welcomePageEnabled;
    public final URL serverURL;
    public final Map<String, Boolean> featureFlags;

    private l(a_2 builder) {
        welcomePageEnabled = builder.welcomePageEnabled;
        serverURL = builder.serverURL;
        featureFlags = builder.featureFlags;
    }

    public static class a_2 {
        private boolean welcomePageEnabled;
        private URL serverURL;
        private final Map<String, Boolean> featureFlags = new HashMap<>();

        public a_2 a(boolean welcomePageEnabled) {
            this.welcomePageEnabled = welcomePageEnabled;
            return this;
        }

        public a_2 a(URL serverURL) {
            this.serverURL = serverURL;
            return this;
        }

        public a_2 a(String flag, boolean value) {
            featureFlags.put(flag, value);
            return this;
        }

        public l a() {
            return new l(this);
        }
    }
}
