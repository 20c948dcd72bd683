package app.core;

/** Something that can be let go of (kotlinx.coroutines DisposableHandle). */
public interface AppCallback {
    void dispose();
}
