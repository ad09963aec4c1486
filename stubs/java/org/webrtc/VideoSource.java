// Stand-in for the WebRTC engine's VideoSource: its observer sets its state, and the frames it
// gets go on to the source's tracks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {

    public enum State { INITIALIZING, LIVE, ENDED }

    private volatile State state = State.INITIALIZING;
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            state = success ? State.LIVE : State.ENDED;
        }

        @Override
        public void onCapturerStopped() {
            state = State.ENDED;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            // Frames go straight to the tracks here, without the cropping, scaling or dropping the
            // real source may apply.
            for (VideoTrack track : tracks) {
                track.deliver(frame);
            }
        }
    };

    public State state() {
        return state;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
