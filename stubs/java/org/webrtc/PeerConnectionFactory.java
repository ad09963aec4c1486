// Stand-in for the WebRTC engine's PeerConnectionFactory: makes video sources and tracks.
package org.webrtc;

public class PeerConnectionFactory {

    public VideoSource createVideoSource(boolean isScreencast) {
        // isScreencast is ignored, unlike WebRTC.
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }
}
