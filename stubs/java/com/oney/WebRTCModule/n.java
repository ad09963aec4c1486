// Stand-in for the WebRTC React Native module's capture controller (under the shrunk name the code
// calls): starts its capturer at the constraints' width, height and frameRate.
package com.oney.WebRTCModule;

import com.facebook.react.bridge.ReadableMap;

import org.webrtc.VideoCapturer;

public class n {

    private final VideoCapturer capturer;
    private final ReadableMap constraints;

    public n(VideoCapturer capturer, ReadableMap constraints) {
        this.capturer = capturer;
        this.constraints = constraints;
    }

    public VideoCapturer b() {
        return capturer;
    }

    public void c() {
        capturer.startCapture(
                constraints.getInt("width"), constraints.getInt("height"), constraints.getInt("frameRate"));
    }
}
