/*
 * Runs one of five background jobs chosen by mode against an untyped target and two arguments.
 * Mode 0 checks whether an SDK request is ready for the current analytics generation and reports 0
 * or 1 through a ResultNotifier. Mode 1 queues a future on a dispatcher request keyed by token.
 * Modes 2 and 3 fetch a link or snapshot rows and post a UI task or FailureTask for the request
 * id. Any other mode hands a poll result to a consumer while the poller is open and still on that
 * task.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.json.JSONObject;

/** Background work whose kind is picked by mode; results are handed back to the owner. */
public final class WorkRunnable implements Runnable
{
	public final int mode;
	public final Object target;
	public final long token;
	public final Object argA;
	public final Object argB;

	public WorkRunnable(Object target, long token, Object first, Object second, int mode)
	{
		this.mode = mode;
		this.target = target;
		this.token = token;
		argA = first;
		argB = second;
	}
	/**
	 * Same fields as the other constructor, with the token in a different position in the argument
	 * list.
	 */
	public WorkRunnable(Object target, Object first, Object second, long token, int mode)
	{
		this.mode = mode;
		this.target = target;
		argA = first;
		argB = second;
		this.token = token;
	}
	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0:
			{
			Analytics analytics = (Analytics) target;
long generation = token;
JSONObject activeConfig = (JSONObject) argA;
Request sdkConfig = (Request) argB;
analytics.getClass();
current: {
boolean state;
// A not-ready request reports 1 and a prepared one 0; a ServerException reports 1, any other
// exception 0, and an Error or other throwable reports 0 and is rethrown.
try {
    // a newer generation or config makes this run stale
    if (generation != analytics.generation.get()
            || analytics.config != activeConfig) {
        // A stale run still reports 0 through the call after the labelled block.
        break current;
    }
    if (!sdkConfig.isReady()) {
        state = true;
    } else {
        sdkConfig.prepare();
        state = false;
    }
} catch (Request.ServerException unused) {
    analytics.scheduler.execute(new ResultNotifier(analytics, generation, activeConfig, 1));
    break;
} catch (Exception unused) {
    analytics.scheduler.execute(new ResultNotifier(analytics, generation, activeConfig, 0));
    break;
} catch (Throwable e) {
    analytics.scheduler.execute(new ResultNotifier(analytics, generation, activeConfig, 0));
    throw e;
}
analytics.scheduler.execute(new ResultNotifier(analytics, generation, activeConfig, state ? 1 : 0));
break;
}
analytics.scheduler.execute(new ResultNotifier(analytics, generation, activeConfig, 0));
break;
			}
			case 1:
			{
			AsyncCheck gate = (AsyncCheck) target;
gate.getClass();

CompletableFuture future = (CompletableFuture) argA;
if (!future.isDone()) {
    ActivityDispatcher d = gate.handler;
    long expectedSequence = gate.sequence;
    // A changed dispatcher sequence means the gate is outdated, so the future completes false
    // without being queued.
    if (d.sequence.get() != expectedSequence) {
        future.complete(Boolean.FALSE);
    } else {
        LinkedHashMap<String, ActivityDispatcher.PendingRequest> queue = d.queue;
        ExpiringToken expiring = (ExpiringToken) argB;
        ActivityDispatcher.PendingRequest req = queue.get(expiring.token);
        // Requests are shared per token: the first future creates and indexes one, later futures
        // join its list, and the dispatcher is then asked to start its next request.
        if (req == null) {
            req = new ActivityDispatcher.PendingRequest(d, expiring, token);
            d.queue.put(expiring.token, req);
            ActivityDispatcher.tokenIndex.put(req.token, req);
        }
        req.futures.add(future);
        future.whenComplete(new CompletionCallback(gate, req, future));
        d.startNextRequest();
    }
}
break;
			}
			case 2:
			{
			ConfigParser.Event event = (ConfigParser.Event) argA;
ArtifactSpec activity = (ArtifactSpec) argB;
String logTag = MainActivity.LOG_TAG;
MainActivity main = (MainActivity) target;
long reqId = token;
if (!main.isCurrent(reqId)) break;

try {
    BlobClient client = BlobClient.create(main);
    ParamValidator.Label label = client.requestLink(
        event.id, StringDecoder.decode(new byte[]{}, new byte[]{}),
        StringDecoder.decode(new byte[]{}, new byte[]{}) + event.id);
    main.postToUi(reqId, new TaskRunnable2(main, activity, event, label, 2));
} catch (Exception e) {
    main.postToUi(reqId, new FailureTask(main, e, 8));
}
break;
			}
			case 3:
			{
			String mode = (String) argA;
String userId = (String) argB;
long token = this.token;
String logTag = MainActivity.LOG_TAG;
MainActivity main = (MainActivity) target;
main.getClass();
try {
    List<SnapshotStore.SnapshotInfo> rows = Query.create(main, mode, new RetryAction(main, mode, 0)).resolve(userId);
    main.postToUi(token, new DialogTask(main, mode, userId, rows, token));
} catch (Exception e) {
    main.postToUi(token, new FailureTask(main, e, 1));
}
break;
			}
			default:
			{
			TaskPoller poller = (TaskPoller) target;
long taskId = token;
Consumer consumer = (Consumer) argA;
TaskPoller.PollResult result = (TaskPoller.PollResult) argB;
// Locking the poller keeps closing and task changes from racing with delivery of the result.
synchronized (poller)
{
	if (!poller.closed)
		if (poller.taskId == taskId)
			consumer.accept(result);
}
			}
		}
	}
}
