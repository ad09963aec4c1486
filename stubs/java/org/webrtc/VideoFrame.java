// Stand-in for the WebRTC engine's VideoFrame, whose pixels are held in Java as ARGB ints.
package org.webrtc;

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

    /** Nothing to free: the pixels are Java memory. */
    public void release() {
    }

    public static class Buffer {
        private final int width;
        private final int height;
        /** Row by row, width * height ARGB pixels. */
        public final int[] argb;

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

        /** A new buffer of the crop rectangle scaled to scaleWidth x scaleHeight, nearest pixel. */
        public Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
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
