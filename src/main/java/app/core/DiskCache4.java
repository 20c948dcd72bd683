package app.core;

/** Holder of the disk cache Listener role (implemented by AppBootstrap). */
public final class DiskCache4 {
    private DiskCache4() {
    }

    public interface Listener {
    }
}
