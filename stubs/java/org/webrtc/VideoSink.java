// Stand-in for the WebRTC engine's VideoSink: takes video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
