package app.core;

/** What SessionStore runs for its owner (kept as a Runnable); the first commit holds no implementation. */
public interface SessionCallback extends Runnable {
}
