package app.core;

/** What an OpWatcher runs once a watched AppOps change has been handed on (TaskHandle.whenDone). */
public interface OpListener extends Runnable {
}
