// Stand-in for the WebRTC engine's VideoFrame, whose pixels are held in Java as ARGB ints.
package org.webrtc;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoFrame {

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    /** Gives up this frame's hold on its buffer. */
    public void release() {
        buffer.release();
    }

    /**
     * A class with public ARGB ints and no retain(), where WebRTC's Buffer is an interface over
     * I420 or texture data.
     */
    public static class Buffer {
        private final int width;
        private final int height;
        /** Row by row, width * height ARGB pixels. */
        public final int[] argb;
        private final AtomicInteger refCount = new AtomicInteger(1);

        public Buffer(int width, int height, int[] argb) {
            this.width = width;
            this.height = height;
            this.argb = argb;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** The pixels are Java memory; a released buffer may no longer be copied or released. */
        public void release() {
            if (refCount.decrementAndGet() < 0) throw new IllegalStateException("buffer released twice");
        }

        /** A new buffer of the crop rectangle scaled to scaleWidth x scaleHeight, nearest pixel. */
        public Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
            if (refCount.get() <= 0) throw new IllegalStateException("buffer is released");
            int[] scaled = new int[scaleWidth * scaleHeight];
            for (int y = 0; y < scaleHeight; y++) {
                int row = (cropY + y * cropHeight / scaleHeight) * width;
                for (int x = 0; x < scaleWidth; x++) {
                    scaled[y * scaleWidth + x] = argb[row + cropX + x * cropWidth / scaleWidth];
                }
            }
            return new Buffer(scaleWidth, scaleHeight, scaled);
        }
    }
}
