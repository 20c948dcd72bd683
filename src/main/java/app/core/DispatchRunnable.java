/*
 * Runs one of three deferred jobs chosen by mode, using untyped fields that the constructors fill.
 * Mode 0 applies a plan to the main activity and then opens a detail screen, starts a load or
 * download, or just rerenders; mode 1 starts the player for a key or reports the failure. Any
 * other mode, which the poller constructor sets to 2, hands the strings and callback to the
 * poller's request method. Both activity modes first check that the activity's event bus still
 * holds the expected key.
 */
package app.core;

import android.content.Intent;
import android.widget.Toast;

import java.util.Objects;
import java.util.function.Consumer;

/** Deferred work for the main activity or the task poller; the action is picked by mode. */
public final class DispatchRunnable implements Runnable
{
	public final int mode;
	public final Object target;
	public final Object valueA;
	public final Object valueB;
	public final Object valueC;
	public final Object callback;
	public final long requestId;

	/**
	 * Callers must pass objects whose types match what run casts for the chosen mode; a mismatch
	 * fails with ClassCastException only when the work runs.
	 */
	public DispatchRunnable(MainActivity activity, Object first, Object second, Object third,
		Object fourth, long requestId, int mode)
	{
		this.mode = mode;
		target = activity;
		valueA = first;
		valueB = second;
		valueC = third;
		callback = fourth;
		this.requestId = requestId;
	}
	public DispatchRunnable(TaskPoller poller, long requestId, String first, String second,
		String third, Consumer callback)
	{
		mode = 2;
		target = poller;
		this.requestId = requestId;
		valueA = first;
		valueB = second;
		valueC = third;
		this.callback = callback;
	}
	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0:
			{
			String logTag = MainActivity.LOG_TAG;
			MainActivity target = (MainActivity) this.target;
			target.getClass();

			ArtifactSpec spec = (ArtifactSpec) valueA;
String specName = spec.name;
ObservableState state = target.eventBus;
// If the bus has moved to another key, the plan is dropped and only the pause is cleared.
if (!Objects.equals(specName, state.key)) {
    target.paused = false;
    break;
}
Request request = (Request) valueB;
ConfigParser.Bundle2 bundle = (ConfigParser.Bundle2) valueC;
boolean applied = target.applyPlan(request, bundle, (MainActivity.Target2) callback);
target.paused = false;
String currentKey = state.key;
String currentSpecName = spec.name;
// The key is compared again after applyPlan, so a key change during it skips the routing below.
if (!Objects.equals(currentSpecName, currentKey)) break;

state.setSensitiveFlag(false);
// A request that is no longer current just rerenders; otherwise a failed apply, a refused resume
// or a bundle matching neither access rule sets a subtitle before rerendering.
if (!target.isCurrent(requestId)) {
    target.renderPage();
} else if (!applied || !target.canResume()
        || (!AccessRules.matchesRule(bundle, spec)
            && !AccessRules.matchesRuleAlt(bundle, spec))) {
    state.setSubtitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
    target.renderPage();
} else {
    ConfigParser.Item item = AccessRules.findRule(bundle, spec);
    boolean viewable = StringDecoder.decode(new byte[]{}, new byte[]{})
        .equals(item.subtitle);
    // When the rule's subtitle equals the decoded string, stored data opens the detail screen and
    // missing data starts a load; any other subtitle starts a download.
    if (viewable) {
        if (AccessRules.checkRule(bundle, spec) && target.hasData(currentSpecName)) {
            target.startDetailActivity(currentSpecName);
        } else {
            target.startLoad(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        }
    } else {
        target.startDownload(null);
    }
    target.renderPage();
}
break;
			}
			case 1:
			{
			TokenVerifier.Claims claims = (TokenVerifier.Claims) valueC;
ApiException.Response choice = (ApiException.Response) callback;
MainActivity target = (MainActivity) this.target;
MainActivity.PendingRequest pending = (MainActivity.PendingRequest) valueA;
// A pending request that is no longer active cancels the whole step; a null pending skips this
// check.
if (pending != null) {
    String logTag = MainActivity.LOG_TAG;
    if (!target.isActive(pending)) break;
}
target.paused = false;
ObservableState state = target.eventBus;
String currentKey = state.key;
String key = (String) valueB;
if (Objects.equals(key, currentKey)) {

    try {
        target.restartWith(StringDecoder.decode(new byte[]{}, new byte[]{}));
        PendingRegistry.register(key, claims);
        Intent intent = new Intent(target, PlayerActivity.class)
            .putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
            .putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), true)
            .putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), key)
            .putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), true)
            .putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), choice.id);
        PlayerActivity.tagIntentWithToken(intent);
        target.startActivity(intent);
        if (pending != null) target.cancelPending();

    } catch (RuntimeException e) {
        // On failure the key is unregistered and the error goes to the pending request's error
        // display or, without one, to the subtitle, a toast and a rerender; a ResultTask with mode
        // 3 is queued in both cases.
        PendingRegistry.unregister(System.currentTimeMillis(), key);
        if (pending != null) {
            target.showError(StringDecoder.decode(new byte[]{}, new byte[]{})
                + MainActivity.describeError(e));
        } else {
            state.setSensitiveFlag(false);
            state.setSubtitle(StringDecoder.decode(new byte[]{}, new byte[]{})
                + MainActivity.describeError(e));
            target.hasError = true;
            Toast.makeText(target, state.subtitle, Toast.LENGTH_LONG).show();
            target.renderPage();
        }
        target.executor.execute(
            new ResultTask(target, requestId, choice, 3));
    }
}
break;
			}
			default:
			{
				TaskPoller poller = (TaskPoller) target;
				poller.performRequest(requestId, (String) valueA, (String) valueB,
					(String) valueC, (Consumer) callback);
			}
		}
	}
}
