package app.core;

/** Where a Writable writes itself; a Target writes a Writable into a Sink. */
public interface Sink {
    interface Writable {
        void writeTo(Sink sink);
    }

    interface Target {
        void writeTo(Writable writable, Sink sink);
    }
}
