/*
 * Runs one requested cache action for a session and posts the outcome back to the UI. It builds a
 * CacheController from the stored config, picks a fetch, read or lookup call by comparing the
 * action string with decoded names, and hands the result to a TaskItem, or any exception to a
 * JobTask, through postToUi under the same request id.
 */
package app.core;

import java.util.UUID;

public final class PurchaseActionTask implements Runnable {
    public final MainActivity session;
    public final long requestId;
    public final long kind;
    public final CacheResult.Info config;
    public final String action;
    public final ViewState.Policy callback;
    public final String key;

    public PurchaseActionTask(MainActivity session, long j, CacheResult.Info info, String str, long j2, String str2, ViewState.Policy policy) {
        this.session = session;
        this.requestId = j;
        this.config = info;
        this.action = str;
        this.kind = j2;
        this.key = str2;
        this.callback = policy;
    }

    @Override
    public final void run() {
        CacheResult.Info info = this.config;
        String str = this.action;
        ViewState.Policy policy = this.callback;
        String tag = MainActivity.TASK_TAG;
        MainActivity session = this.session;
        long j = this.requestId;
        // The request id is checked here and again after createManager, so a request that stops
        // being current during setup posts nothing.
        if (session.isCurrent(j)) {
            try {
                CacheController createManager = session.createManager(info);
                if (!session.isCurrent(j)) {
                    return;
                }
                boolean equals = StringDecoder.decode(new byte[]{}, new byte[]{}).equals(str);
                long j2 = this.kind;
                String str2 = this.key;
                CacheController.Result result;
                if (equals) {
                    // Each fetch gets a fresh request tag: a decoded prefix plus a random UUID
                    // with a decoded substring removed from it.
                    String requestTag = StringDecoder.decode(new byte[]{}, new byte[]{}) + UUID.randomUUID().toString().replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                    result = createManager.fetch(new PageRequest(str2, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), requestTag, j2));
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(str)) {
                    result = createManager.readPart(j2, str2);
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(str)) {
                    result = createManager.getCachedEntry(j2);
                } else if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(str) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(str)) {
                    if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(str)) {
                        result = createManager.fetchLatest();
                    } else {
                        result = createManager.getOrFetch();
                    }
                } else {
                    result = createManager.getEntry(j2);
                }
                session.postToUi(j, new TaskItem(session, createManager, result, policy, str, 2));
            } catch (Exception e) {
                session.postToUi(j, new JobTask(session, e, 7));
            }
        }
    }
}
