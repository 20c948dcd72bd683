package app.core;

/**
 * Holds the content Runnable that ActionRunnable2 kind 2 runs once and clears. It stands for the fields of
 * androidx.activity.ComponentActivity's fully-drawn executor, which are package-private there (no public API
 * runs them).
 */
public final class ContentCollector {
    public Runnable pending;
}
