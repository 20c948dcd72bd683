package app.core;

/** A device-bridge provider: answers the opcodes of its tracks, under its capability bits. */
public interface Decoder extends AutoCloseable {
    Response decode(int opcode, byte[] payload);

    /** Capability bits the provider holds without opcodes of its own. */
    long position();

    Track[] tracks();

    /** Drops pending work; the provider stays usable. */
    default void reset() {
    }

    /** Releases what the provider holds; a provider that holds nothing has nothing to do. */
    @Override
    default void close() {
    }

    /** One capability bit of a provider: the bit, whether it is live, and its opcodes. */
    final class Track {
        public final long timeUs;
        public final boolean keyFrame;
        public final int[] sizes;

        public Track(long timeUs, boolean keyFrame, int[] sizes) {
            this.timeUs = timeUs;
            this.keyFrame = keyFrame;
            this.sizes = sizes;
        }
    }
}
