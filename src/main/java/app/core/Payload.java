package app.core;

/** A unit of data handed to a sink (AppUtils3 kind 21 writes it, other kinds finish the sink). */
public final class Payload {

    /** Writes a payload into a sink. */
    public interface Writable {
        void writeTo(Sink sink, Payload payload);
    }

    /** Receives payloads until finished. */
    public interface Sink {
        void write(Payload payload);

        void finish();
    }
}
