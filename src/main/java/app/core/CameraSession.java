package app.core;

/**
 * State of the camera passthrough to the native engine: the active session's token and the frame request
 * waiting for a frame. ImageListener hands frames of the active session to the engine and reports here.
 */
public final class CameraSession {
    public final Object lock = new Object();
    public long activeToken;
    public Object pendingResult;
    public int failure;

    public boolean isActive(long token) {
        synchronized (lock) {
            return token != 0 && activeToken == token;
        }
    }

    /** A frame reached the engine: the waiting request is done. */
    public void releasePending(long token) {
        synchronized (lock) {
            if (activeToken == token) {
                pendingResult = null;
            }
        }
    }

    /** The session's waiting request fails with the (negative) code. */
    public void failRequest(int code, long token) {
        synchronized (lock) {
            if (activeToken == token) {
                pendingResult = null;
                failure = code;
            }
        }
    }

    /** A stream of the engine's camera data. */
    public interface ByteStream {
        int read(byte[] buffer);

        int pause();

        int readChunk(int index, byte[] source);

        int stop();
    }

    /** Time source of a camera session. */
    public interface Clock2 {
    }
}
