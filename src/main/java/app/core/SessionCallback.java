package app.core;

/** What SessionStore runs for its owner (kept as a Runnable); the app holds no implementation. */
public interface SessionCallback extends Runnable {
}
