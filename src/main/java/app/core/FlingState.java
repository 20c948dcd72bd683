package app.core;

/** Holder of the ScratchPool role (implemented by AppBootstrap). */
public final class FlingState {
    private FlingState() {
    }

    public interface ScratchPool {
    }
}
