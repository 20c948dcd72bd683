/*
 * Base ByteStream whose read and readChunk report no data with -1 and whose pause delegates to
 * stop; mapModeCode turns modes 1, 2 and 3 into codes 3, 2 and 4.
 */
package app.core;

public abstract class Pipe implements CameraSession.ByteStream {
    @Override
    public int read(byte[] buffer) {
        return -1;
    }

    @Override
    public int pause() {
        return stop();
    }

    @Override
    public int readChunk(int index, byte[] source) {
        return -1;
    }

    public abstract int start();

    public abstract void flush();

    public abstract void close();

    public static int mapModeCode(int mode) {
        return switch (mode) {
            case 1 -> 3;
            case 2 -> 2;
            case 3 -> 4;
            // Any other mode, including 0 or a negative value, throws.
            default -> throw new IllegalArgumentException(AppBootstrap.appendBytesAndInt(new byte[]{}, new byte[]{}, new StringBuilder(), mode));
        };
    }
}
