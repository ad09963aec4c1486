// Stand-in for the WebRTC engine's EglBase: no GL here, only its Context type is handed around.
package org.webrtc;

public interface EglBase {
    interface Context {
    }
}
