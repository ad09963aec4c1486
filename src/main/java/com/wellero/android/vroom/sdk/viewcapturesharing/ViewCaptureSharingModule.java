/*
 * Lets JavaScript create a WebRTC media stream whose video comes from captures of a React view,
 * then push single captures into that stream by its id. Tracks live in mMapper under their stream
 * id, and the listener set on each track removes its entry.
 */
package com.wellero.android.vroom.sdk.viewcapturesharing;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.oney.WebRTCModule.WebRTCModule;
import com.oney.WebRTCModule.a_2;
import com.oney.WebRTCModule.h;

import java.util.HashMap;

@ReactModule(name = "ViewCaptureSharingModule")
public class ViewCaptureSharingModule extends ReactContextBaseJavaModule {

    /**
     * Keyed by the stream id returned from createMyMediaStream.
     */
    private HashMap<String, ViewCaptureTrack> mMapper = new HashMap<>();

    public ViewCaptureSharingModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void createViewCaptureMediaStream(ReadableMap constraints, Callback successCallback, Callback errorCallback) {
        Log.e("TLE", "createViewCaptureMediaStream " + constraints.getInt("width") + "/" + constraints.getInt("height"));
        WebRTCModule webRTCModule = getReactApplicationContext().getNativeModule(WebRTCModule.class);
        // Without the WebRTC module no stream can be made, so only the error callback is invoked.
        if (webRTCModule == null) {
            errorCallback.invoke("No WebRTCModule install");
            return;
        }
        ViewCaptureTrack videoTrack = new ViewCaptureTrack();
        videoTrack.a(new a_2.a_3() {
            @Override
            public void a(a_2 track) {
                // Drops the entry under this track's stream id, so later sends to that id are
                // ignored.
                mMapper.remove(((ViewCaptureTrack) track).getStreamId());
            }
        });
        h.a_2 newStreamInfo = webRTCModule.createMyMediaStream(constraints, videoTrack);
        // The id is set on the track before it is stored, so the removal listener can find its
        // entry.
        videoTrack.setStreamId(newStreamInfo.a);
        mMapper.put(newStreamInfo.a, videoTrack);
        // The success callback receives the stream id first, then newStreamInfo.b.
        successCallback.invoke(newStreamInfo.a, newStreamInfo.b);
    }

    @ReactMethod
    public void sendViewCaptureToStream(String streamId, int targetViewTag) {
        ViewCaptureTrack viewCaptureTrack = mMapper.get(streamId);
        // Unknown or removed stream ids are silently ignored.
        if (viewCaptureTrack == null) return;
        viewCaptureTrack.captureView(targetViewTag, getReactApplicationContext());
    }

    @Override
    public String getName() {
        return "ViewCaptureSharingModule";
    }

}
