/*
 * Runs one of two deferred jobs chosen by mode, using the stored timestamp as a generation marker.
 * Mode 0 treats the target as an ActivityDispatcher and fails every queued request older than the
 * timestamp. Any other mode treats the target as a MainActivity and loads a request, its bundle
 * and synced files in the background. Between steps it rechecks that the session is still current,
 * and it hands each outcome back through postToUi.
 */
package app.core;

import java.util.ArrayList;

public final class DeferredTask implements Runnable {

    public final int mode;
    public final Object target;
    public final long timestamp;

    public DeferredTask(Object target, long timestamp, int mode) {
        this.mode = mode;
        this.target = target;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        long timestamp = this.timestamp;
        Object target = this.target;
        switch (mode) {
            case 0:
                ActivityDispatcher dispatcher = (ActivityDispatcher) target;
                dispatcher.getClass();
                // Iterates a snapshot of the queue's values, so changes made to the queue while
                // requests complete do not disturb the loop.
                for (ActivityDispatcher.PendingRequest request : new ArrayList<>(dispatcher.queue.values())) {
                    // Only requests with an id strictly below the timestamp are failed; a request
                    // whose id equals the timestamp is left pending.
                    if (request.id < timestamp) {
                        request.complete(false);
                    }
                }
                return;
            default:
                String str = MainActivity.TAG;
                MainActivity session = (MainActivity) target;
                // The session is rechecked before each expensive step, so a session that stops
                // being current mid-way stops posting results for this timestamp.
                if (session.isCurrent(timestamp)) {
                    Request request = null;
                    try {
                        request = Request.fromContext(session);
                        if (session.isCurrent(timestamp)) {
                            if (!request.isReady()) {
                                session.postToUi(timestamp, new DeferredAction2(session, 9));
                            } else {
                                ConfigParser.Bundle2 bundle = request.getBundle();
                                if (session.isCurrent(timestamp)) {
                                    MainActivity.Target2 target2 = session.syncFiles(request, bundle);
                                    session.postToUi(timestamp, new SessionTask(session, request, bundle, target2, 1));
                                }
                            }
                        }
                    } catch (Exception exception) {
                        // Any failure, including one from fromContext itself, is posted to the UI;
                        // in that case request is still null.
                        session.postToUi(timestamp, new TaskRunnable4(session, request, exception, 11));
                    }
                }
                return;
        }
    }
}
