/*
 * Runs one of two steps for the activity, chosen by mode. Mode 0 loads the list entries and posts
 * either a result task or a failure task, each through postIfCurrent with this request id. Any
 * other mode resets the activity, redraws the page and submits the label as a code, but only while
 * the id still equals lastUpdate.
 */
package app.core;

import java.util.List;

public final class ListLoadTask implements Runnable {

    public final int mode;
    public final MainActivity target;

    public final long requestId;
    public final String label;

    public ListLoadTask(MainActivity activity, long requestId, String label, int mode) {
        this.mode = mode;
        this.target = activity;
        this.requestId = requestId;
        this.label = label;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                try {
                    List<ListSource.Entry> entries = ListSource.get(target).loadEntries();
                    target.postIfCurrent(requestId, new ListResultTask(target, label, entries, requestId, 3));
                } catch (Exception e) {
                    target.postIfCurrent(requestId, new FailureTask(target, e, label, 8));
                }
                break;
            default:
                // Only act if no newer update has replaced this request.
                if (requestId == target.lastUpdate) {
                    target.resetState();
                    target.renderPage();
                    target.submitCode(label);
                }
                break;
        }
    }
}
