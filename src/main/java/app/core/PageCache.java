package app.core;

/** A target the native engine (NativeLib.f) calls back into; the engine is not in the project, so it has no members here. */
public final class PageCache {
    /** Receives the page cache's events. */
    public interface EventSink {
    }
}
