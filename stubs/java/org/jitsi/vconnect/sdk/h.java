// Stand-in for the meeting SDK's entry (under the shrunk names the code calls), which no registry
// serves: it keeps the default conference options.
package org.jitsi.vconnect.sdk;

public class h {

    static l defaultOptions;

    public static void a(l options) {
        defaultOptions = options;
    }

    /** Host's part: the default options last set. */
    public static l getDefaultOptions() {
        return defaultOptions;
    }
}
