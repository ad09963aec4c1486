// Stand-in for the WebRTC React Native module: makes media streams of canvas-fed tracks, each with
// a VideoSource and VideoTrack of its own, and releases them when JavaScript asks.
package com.oney.WebRTCModule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class WebRTCModule extends ReactContextBaseJavaModule {

    private final PeerConnectionFactory factory = new PeerConnectionFactory();
    private final Map<String, a_2> streams = new ConcurrentHashMap<>();
    private final Map<String, VideoTrack> localTracks = new ConcurrentHashMap<>();

    public WebRTCModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public h.a_2 createMyMediaStream(ReadableMap constraints, a_2 track) {
        String streamId = UUID.randomUUID().toString();
        String trackId = UUID.randomUUID().toString();
        VideoSource source = factory.createVideoSource(false);
        localTracks.put(trackId, factory.createVideoTrack(trackId, source));
        track.attach(constraints.getInt("width"), constraints.getInt("height"), source.getCapturerObserver());
        streams.put(streamId, track);
        return new h.a_2(streamId, trackId);
    }

    /** Host's part: the track of that id, so that a host can add a sink to it. */
    public VideoTrack getLocalTrack(String trackId) {
        return localTracks.get(trackId);
    }

    @ReactMethod
    public void mediaStreamRelease(String id) {
        a_2 track = streams.remove(id);
        if (track != null) track.dispose();
    }

    @Override
    public String getName() {
        return "WebRTCModule";
    }
}
