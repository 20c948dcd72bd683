package app.core;

/**
 * A media codec the engine can open a stream on (DefaultConfig is the null one: never ready). getOutput says where
 * its setting comes from.
 */
public interface Codec {
    boolean isReady();

    ConnState getOutput();

    Stream2 open(Limits limits, Listener listener);

    /** An open codec stream. */
    interface Stream2 {
        /** A stream that carries nothing. */
        Stream2 EMPTY = new Stream2() {
        };
    }

    /** The bounds a stream is opened with. */
    interface Limits {
    }

    /** Told about an open stream. */
    interface Listener {
    }
}
