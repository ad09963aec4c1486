// Stand-in for the WebRTC engine's VideoTrack: hands its source's frames to its sinks while enabled.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack {

    private final String id;
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private volatile boolean enabled = true;

    VideoTrack(String id, VideoSource source) {
        this.id = id;
        source.tracks.add(this);
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void addSink(VideoSink sink) {
        // This stub keeps null and duplicate sinks; the real track throws on null and ignores a
        // sink already added.
        sinks.add(sink);
    }

    void deliver(VideoFrame frame) {
        if (!enabled) return;
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
