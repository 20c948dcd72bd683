/*
 * Takes each camera frame from an ImageReader and passes its three YUV planes, with their strides,
 * to native code for the session given by sessionId. Frames are checked against the
 * CameraSession's state. A frame that the native call does not take is failed with code -5 if a
 * request is still pending for that session. Each acquired image is closed whether handling
 * succeeds or throws. An IllegalStateException fails the request with code -3 instead.
 */
package app.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;

public final class ImageListener implements ImageReader.OnImageAvailableListener {
    public final CameraSession camera;
    public final long sessionId;

    public ImageListener(CameraSession camera, long sessionId) {
        this.camera = camera;
        this.sessionId = sessionId;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Throwable pending = null;
        long id = sessionId;
        try {
            CameraSession camera = this.camera;

            // acquireLatestImage gives the newest frame and drops older queued ones, so a slow
            // handler skips frames rather than falling behind.
            Image image = reader.acquireLatestImage();

            if (image == null) {
                return;
            }

            try {
                // Frames for a session that is no longer active are only released.
                if (!camera.isActive(id)) {
                    return;
                }

                // Only YUV_420_888 images with exactly three planes are handled. Any other frame
                // fails the request with code -5.
                if (image.getFormat() != ImageFormat.YUV_420_888 || image.getPlanes().length != 3) {
                    StringDecoder.decode(new byte[]{126, -98, 30, -53, 19, -125, 46, -69, 36, 6, 78, -122, -1, -105,
                            -27, 115, -120, -20, -28, 64, -57, 118, -128, 120, 106, 81, -41, 60, 42, 121, -120, -97,
                            -81, 2, -111, 112, -109, 0, 54, -40, -96, -45, -116}, new byte[]{});
                    camera.failRequest(-5, id);
                    return;
                }

                Image.Plane[] planes = image.getPlanes();
                // duplicate().slice() gives each plane a buffer view of its own, starting at the
                // current position, so the image's own buffers keep their position and limit.
                ByteBuffer y = planes[0].getBuffer().duplicate().slice();
                ByteBuffer u = planes[1].getBuffer().duplicate().slice();
                ByteBuffer v = planes[2].getBuffer().duplicate().slice();
                long timestamp = image.getTimestamp();
                int width = image.getWidth();
                int height = image.getHeight();
                int yRowStride = planes[0].getRowStride();
                int yPixelStride = planes[0].getPixelStride();
                int uRowStride = planes[1].getRowStride();
                int uPixelStride = planes[1].getPixelStride();
                int vRowStride = planes[2].getRowStride();
                int vPixelStride = planes[2].getPixelStride();

                // A true result from NativeLib.r7 counts as a handled frame and releases the
                // session's pending state.
                if (NativeLib.r7(id, timestamp, width, height, y, yRowStride, yPixelStride, u, uRowStride, uPixelStride, v,
                        vRowStride, vPixelStride)) {
                    camera.releasePending(id);
                    return;
                }

                boolean hasPending;
                // The lock makes activeToken and pendingResult be read together. A session that
                // changed in between is not failed.
                synchronized (camera.lock) {
                    hasPending = camera.activeToken == id && camera.pendingResult != null;
                }
                if (hasPending) {
                    StringDecoder.decode(new byte[]{-53, 12, -25, 39, 2, -124, -73, 14, -122, -1, 38, 94, 28, 48, 70,
                            -98, 15, 98, 14, 108, 55, -5, -67, 49, 17, 56, 125, 16, -88, 110, -88, -110, -117},
                            new byte[]{});
                    camera.failRequest(-5, id);
                }
            } catch (Throwable throwable) {
                pending = throwable;
            } finally {
                // Closing runs in finally so the image goes back to the reader on every path. A
                // close failure is added as suppressed when an earlier error exists.
                try {
                    image.close();
                } catch (Throwable closeFailure) {
                    if (pending == null) {
                        pending = closeFailure;
                    } else {
                        pending.addSuppressed(closeFailure);
                    }
                }
                if (pending != null) {
                    throw rethrow(pending);
                }
            }
        } catch (IllegalStateException exception) {
            StringDecoder.decode(new byte[0], new byte[0]);
            exception.toString();
            camera.failRequest(-3, id);
        }
    }

    /**
     * Throws any Throwable unchanged, checked or not, by means of an unchecked generic cast.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
