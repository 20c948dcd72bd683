/*
 * Packs many kinds of deferred work into one Runnable. The constructor stores three untyped slots
 * and an int kind, and run() switches on kind, casts the slots to the types that branch expects,
 * and acts on them. The branches deliver HTTP call results, update error views, evaluate a JSON
 * config that drives analytics, run a Callable job inside a backend begin/end bracket, look up a
 * package by name, show activity errors, and reconcile transfer state with the activity. Kinds
 * 0–12 have their own branches, and any other value runs the transfer-state branch. A slot whose
 * type does not fit its kind makes run() throw ClassCastException.
 */
package app.core;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The same field holds different types per kind; for example kind 4 expects a CallableRunner, a
 * CallableJob and a Callable in target, payload and extra.
 */
public final class TaskRunnable4 implements Runnable {

    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * The kind is the last constructor argument even though it is the first field.
     */
    public TaskRunnable4(Object target, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Kind 7: target is a MainActivity, payload an ArtifactSpec, extra the Exception. The paused
     * flag is cleared even when the spec no longer matches.
     */
    private final void handleVerifySuccess() {
        MainActivity activity = (MainActivity) target;
        activity.paused = false;
        ArtifactSpec spec = (ArtifactSpec) payload;
        ObservableState state = activity.eventBus;
        // Objects.equals counts two null names as a match; a result for any other spec changes
        // nothing more.
        if (Objects.equals(spec.name, state.key)) {
            state.setSensitiveFlag(false);
            state.setSubtitle(StringDecoder.decode(new byte[]{}, new byte[]{}) + MainActivity.describeError((Exception) extra));
            activity.hasError = true;
            Toast.makeText(activity, state.subtitle, Toast.LENGTH_LONG).show();
            activity.renderPage();
        }
    }

    /**
     * Kind 8: payload is the Exception and extra the String passed on to startSyncService, which
     * starts after the toast is queued.
     */
    private final void handleFailure() {
        MainActivity activity = (MainActivity) target;
        activity.paused = false;
        Exception e = (Exception) payload;
        Toast.makeText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}) + MainActivity.describeError(e), Toast.LENGTH_LONG).show();
        activity.startSyncService(0L, StringDecoder.decode(new byte[]{}, new byte[]{}), (String) extra, null, null, null);
    }

    private final void showFailureIfSet() {
        String tag = MainActivity.TAG;
        MainActivity activity = (MainActivity) target;
        // Results for a request that isActive no longer reports are dropped silently.
        if (activity.isActive((MainActivity.PendingRequest) payload)) {
            Exception e = (Exception) extra;
            activity.showError(StringDecoder.decode(new byte[]{}, new byte[]{}) + MainActivity.describeError(e));
        }
    }

    private final void showErrorIfCurrent() {
        MainActivity activity = (MainActivity) target;
        MainActivity.Session s = (MainActivity.Session) payload;
        Exception e = (Exception) extra;
        // Reference comparison, so an error from a session that has since been replaced is
        // ignored.
        if (activity.activeSession == s) {
            activity.showMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + MainActivity.describeError(e), true);
        }
    }

    private final void showWebError() {
        MainActivity activity = (MainActivity) target;
        // The loader is replaced before the failure is shown, whatever its previous value.
        activity.loader = (Request) payload;
        String text = StringDecoder.decode(new byte[]{}, new byte[]{});
        activity.showFailure((Exception) extra, text);
    }

    /**
     * Kind 12: target is the username, payload the ObservableState, extra a Context. A failure
     * throws out of run(), and under DirectExecutor it reaches the caller of execute.
     */
    private final void registerLogin() {
        ObservableState state = (ObservableState) payload;
        String username = (String) target;
        if (Objects.equals(username, state.key)) {
            String err = StatusMessages.checkValue(state.title, state.mode);
            if (err == null) {
                Context context = (Context) extra;
                AccountSession accountSession = AccountSession.getInstance(context);
                // requireAllowed runs before the status update, so the status changes only after
                // that call returns.
                accountSession.requireAllowed(username);
                accountSession.updateStatus(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            // The message from checkValue is used as the exception text.
            throw new IllegalStateException(err);
        }
        throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Cancellation is checked at delivery time, so a call cancelled after its response
                // arrived is still reported as a failure.
                ResponseHolder.Wrapper outer = (ResponseHolder.Wrapper) target;
                if (outer.delegate.isCanceled()) {
                    ((retrofit2.Callback) payload).onFailure(outer, new IOException("Canceled"));
                } else {
                    ((retrofit2.Callback) payload).onResponse(outer, (retrofit2.Response) extra);
                }
                break;
            }
            case 1: {
                Exception e = (Exception) payload;
                String message = StringDecoder.decode(new byte[]{}, new byte[]{}) + ReportScreen.errorMessage(e) + StringDecoder.decode(new byte[]{}, new byte[]{});
                TextView errorText = (TextView) target;
                errorText.setText(message);
                Button continueButton = (Button) extra;
                // The button is enabled and made visible so the user can move on past the error.
                continueButton.setEnabled(true);
                continueButton.setVisibility(View.VISIBLE);
                ScrollRefreshLayout.updateAll(errorText.getRootView());
                break;
            }
            case 2: {
                // Kind 2: payload is Analytics, and extra is a Consumer that receives the
                // UiUpdateTask. The opt getters return empty string, false or 0 for missing keys,
                // so missing fields weaken the condition instead of throwing.
                JSONObject json = (JSONObject) target;
                String checkedValue = json.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                boolean v1Flag = json.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
                Analytics analytics = (Analytics) payload;
                boolean v1Condition = v1Flag && checkedValue.matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (v1Condition) {
                    String candidate = json.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (StringChecks.isValid(candidate)) {
                        ServerClock timeSource = analytics.serverClock;
                        boolean synced;
                        // Only the synced flag is read under the clock's lock; now() is called
                        // outside it.
                        synchronized (timeSource) {
                            synced = timeSource.synced;
                        }
                        // All four parts must hold. A missing numeric key gives 0, which fails the
                        // comparison whenever now() is positive.
                        v1Condition = synced && json.optLong(StringDecoder.decode(new byte[]{}, new byte[]{})) > timeSource.now() && !json.optString(StringDecoder.decode(new byte[]{}, new byte[]{})).isEmpty() && !json.optString(StringDecoder.decode(new byte[]{}, new byte[]{})).isEmpty();
                    } else {
                        v1Condition = false;
                    }
                }
                // The UUID check runs whatever the earlier result and can only turn the condition
                // off. A missing key makes getString throw and a malformed value makes fromString
                // throw, and both are caught.
                try {
                    UUID.fromString(json.getString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                } catch (Exception e) {
                    v1Condition = false;
                }
                // These one-element arrays are out-parameters for the task. They are read as soon
                // as accept returns, so only changes made before then take effect.
                boolean[] temp = {false};
                boolean[] iv = {false};
                boolean[] tempFlag = {false};
                UiUpdateTask uvt = new UiUpdateTask(v1Condition, json, analytics, iv, checkedValue, tempFlag, temp);
                ((Consumer) extra).accept(uvt);
                // When temp stays false, analytics is disabled if the task set iv. Otherwise the
                // event is recorded and tracking continues.
                if (!temp[0]) {
                    if (iv[0]) {
                        analytics.disable();
                    }
                } else {
                    analytics.eventStore.append(json.optString(StringDecoder.decode(new byte[]{}, new byte[]{})) + StringDecoder.decode(new byte[]{}, new byte[]{}) + json.optString(StringDecoder.decode(new byte[]{}, new byte[]{})) + StringDecoder.decode(new byte[]{}, new byte[]{}) + checkedValue);
                    // ready makes the one-second tick schedule happen once; later runs skip it.
                    if (!analytics.ready) {
                        analytics.ready = true;
                        TickRunnable tt = new TickRunnable(analytics, 1);
                        analytics.scheduledTask = analytics.scheduler.scheduleWithFixedDelay(tt, 1L, 1L, TimeUnit.SECONDS);
                    }
                    if (tempFlag[0]) {
                        long now = SystemClock.elapsedRealtime();
                        HashSet<String> queued = analytics.retiredKeys;
                        // All retired keys get the same timestamp in both maps. The set is cleared
                        // after the loop, since removing entries while iterating would throw
                        // ConcurrentModificationException.
                        for (String k : queued) {
                            analytics.pendingKeys.put(k, now);
                            analytics.lastSentTimes.put(k, now);
                        }
                        queued.clear();
                        // The sampler uses elapsedRealtime, while fileSince uses wall-clock time.
                        if (analytics.currentKey != null) {
                            analytics.sampler.resetTo(now);
                            analytics.fileSince = System.currentTimeMillis();
                        }
                    }
                    if (analytics.started) {
                        String key = analytics.currentScreen;
                        String detail = analytics.currentDetail;
                        long now = SystemClock.elapsedRealtime();
                        StateTracker r = analytics.timeline;
                        // The old span is committed at now before its fields are overwritten, so
                        // it closes exactly when the new one begins. When nothing changed, the
                        // span simply continues.
                        if (!r.screen.equals(key) || !r.detail.equals(detail)) {
                            r.commit(now);
                            r.screen = key;
                            r.detail = detail;
                            r.since = now;
                        }
                        // The session start and event are issued even when the screen did not
                        // change.
                        analytics.startSession(analytics.currentScreen, analytics.currentDetail);
                        analytics.addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), null, Analytics.jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), analytics.currentScreen, StringDecoder.decode(new byte[]{}, new byte[]{}), analytics.currentSource));
                    }
                }
                break;
            }
            case 3: {
                // The timestamp is taken when this runs, not when the runnable was created.
                long now = SystemClock.elapsedRealtime();
                String screen = (String) payload;
                String detail = (String) extra;
                Analytics a2 = (Analytics) target;
                a2.setScreen(now, screen, detail);
                break;
            }
            case 4: {
                CallableRunner runner = (CallableRunner) target;
                CallableJob task = (CallableJob) payload;
                Callable callable = (Callable) extra;
                boolean started = false;
                // A job cancelled before this point returns without entering the backend or
                // calling the callable.
                synchronized (task) {
                    if (task.cancelled) {
                        return;
                    }
                    task.detached = true;
                }
                // The backend is released only if it was entered.
                try {
                    runner.backend.begin(task.generation);
                    started = true;
                    // complete() is inside the try, so an exception thrown by complete itself also
                    // takes the failure path.
                    task.complete(callable.call());
                } catch (Throwable error) {
                    boolean releaseAll;
                    synchronized (task) {
                        // failed is always set. The exceptional completion and releaseOne happen
                        // only when the job was not cancelled meanwhile.
                        task.failed = true;
                        if (!task.cancelled) {
                            if (task.seqNumber) {
                                task.ids.releaseOne();
                            }
                            task.TaskThread.completeExceptionally(error);
                        }
                        // The flag is cleared under the lock, so a later path that checks it will
                        // not release again. The releaseAll call itself runs outside the lock.
                        if (task.seqNumbers) {
                            task.seqNumbers = false;
                            releaseAll = true;
                        } else {
                            releaseAll = false;
                        }
                    }
                    if (releaseAll) {
                        task.ids.releaseAll();
                    }
                } finally {
                    if (started) {
                        runner.backend.end();
                    }
                }
                break;
            }
            case 5: {
                ((UriFileLoader.LoadListener) target).onBatchDone((ArrayList) payload, (ArrayList) extra);
                break;
            }
            case 6: {
                // Kind 6: validation, the search and startLoad all run inside the try, so any
                // Throwable from them, as well as the not-found IOException, is reported through
                // the callback.
                String name = (String) payload;
                UriFileLoader.LoadListener callback = (UriFileLoader.LoadListener) extra;
                UriFileLoader loader = (UriFileLoader) target;
                try {
                    loader.storage.validateKey(name);
                    PackageDescriptor found = null;
                    Iterator<PackageDescriptor> iterator = loader.source.descriptors().iterator();
                    while (iterator.hasNext()) {
                        PackageDescriptor p = iterator.next();
                        // The first descriptor with an equal name wins, and the search is linear.
                        if (name.equals(p.name)) {
                            found = p;
                            break;
                        }
                    }
                    if (found != null) {
                        loader.startLoad(found, callback);
                        // This break leaves the switch directly and skips the throw below.
                        break;
                    }
                    throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}) + name);
                } catch (Throwable e2) {
                    // The callback must also be a PathListener; otherwise this cast throws inside
                    // the catch and escapes run().
                    loader.postCallback(new ErrorNotifier((PathListener) callback, e2, 1));
                }
                break;
            }
            case 7: {
                // Kinds 7–12 delegate to helpers, which do their own casts.
                handleVerifySuccess();
                break;
            }
            case 8: {
                handleFailure();
                break;
            }
            case 9: {
                showFailureIfSet();
                break;
            }
            case 10: {
                showErrorIfCurrent();
                break;
            }
            case 11: {
                showWebError();
                break;
            }
            case 12: {
                registerLogin();
                break;
            }
            default: {
                TransferController controller = (TransferController) target;
                TransferController.Subscription sub = (TransferController.Subscription) payload;
                TransferController.State fromBkg = (TransferController.State) extra;
                TransferController.Listener l;
                // The callback is read under the controller's lock. A null value means no
                // listener, and the branch then does nothing.
                synchronized (controller) {
                    l = sub.callback;
                }
                if (l != null) {
                    MainActivity act = (MainActivity) ((ActivityWrapper) l).target;
                    String activeTag = MainActivity.TAG;
                    // The state is handled only while the activity is alive and the background
                    // state's id matches the storage's current state, so stale updates are
                    // ignored.
                    if (!act.isFinishing() && !act.isDestroyed() && fromBkg != null && act.getStorage().getState() != null && fromBkg.id == act.getStorage().getState().id) {
                        TransferController.State sh = act.getStorage().getState();
                        // che is true when the id or done flag differs from the last seen values.
                        // For example, lastStateId 5 with isCurrent false, then state 5 with done
                        // true, gives true.
                        boolean che = act.lastStateId != sh.id || act.isCurrent != sh.done;
                        act.lastStateId = sh.id;
                        act.isCurrent = sh.done;
                        boolean vl = act.isSessionValid();
                        boolean shou = che;
                        // Only unfinished states are claimed, and only when they have no details
                        // or the session is valid.
                        if (!sh.done && (sh.details == null || vl)) {
                            TransferController storage = act.getStorage();
                            long id = sh.id;
                            boolean claimed;
                            // Each state is handled only once.
                            synchronized (storage) {
                                TransferController.State latest = storage.latestState;
                                // For example, with two runnables for id 7, the first sets
                                // lastHandledId to 7 and claims it, and the second sees 7 and
                                // skips.
                                if (latest == null || latest.done || latest.id != id || storage.lastHandledId == id) {
                                    claimed = false;
                                } else {
                                    storage.lastHandledId = id;
                                    claimed = true;
                                }
                            }
                            if (claimed) {
                                if (sh.details != null) {
                                    AppUtils3.showToast(new byte[]{}, new byte[]{}, act, Toast.LENGTH_LONG);
                                }
                                // A successful claim forces a re-render even when che was false.
                                shou = true;
                            }
                        }
                        if (shou) {
                            act.renderPage();
                        }
                        // The status update runs for every matching state, whether or not the page
                        // was re-rendered.
                        act.updateStatus(sh);
                    }
                }
                break;
            }
        }
    }
}
