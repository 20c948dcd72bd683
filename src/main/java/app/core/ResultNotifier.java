/*
 * Runnable that reports a finished fetch back to Analytics with its id and payload; mode 0 passes
 * a false flag and every other mode passes true.
 */
package app.core;

import org.json.JSONObject;

public final class ResultNotifier implements Runnable {
    public final int mode;
    public final Analytics owner;
    public final long id;
    public final JSONObject payload;

    public ResultNotifier(Analytics owner, long id, JSONObject payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.id = id;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> Analytics.onFetchDone(owner, id, false, payload);
            default -> Analytics.onFetchDone(owner, id, true, payload);
        }
    }
}
