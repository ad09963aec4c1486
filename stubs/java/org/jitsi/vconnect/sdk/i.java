// Stand-in for the meeting SDK's activity (under the shrunk names the code calls), which no registry
// serves: it opens the meeting with the default options as a plain view naming the server URL.
package org.jitsi.vconnect.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class i extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!f()) {
            h();
        }
    }

    /** True when the subclass has taken over the start. */
    protected boolean f() {
        return false;
    }

    /** Opens the meeting with the default options. */
    protected void h() {
        TextView meeting = new TextView(this);
        meeting.setText("Meeting on " + h.defaultOptions.serverURL);
        setContentView(meeting);
    }
}
