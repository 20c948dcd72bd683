/*
 * Static entry points push work onto one scheduler thread through executeLimited, which drops
 * tasks once 256 are queued and tags each with the current generation. The periodic tick method
 * checks the config expiry against the server clock, emits duration and per-package period events
 * every 15 seconds, and flushes the in-memory queue into the event store as one batch. It then
 * hands the oldest stored batch to a separate network thread. Fetch and upload results are applied
 * by onFetchDone and onUploadDone only when their captured generation still matches, and
 * invalidate bumps that generation so results from an earlier config are dropped.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.renvivel.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Analytics — collects usage events, buffers them in batches and hands the
 * batches to the event store, which uploads them while tracking is enabled.
 */
public final class Analytics {

    /**
     * Filled once by getInstance. Being volatile, a thread that sees a non-null value also sees
     * the fully constructed object.
     */
    public static volatile Analytics instance;

    public final Context appContext;
    /**
     * Tasks passed through executeLimited, and the task queued by clearData, run here one at a
     * time on a daemon thread.
     */
    public final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(2));
    /**
     * Config fetches and batch uploads run on this thread, so slow network calls do not hold up
     * the scheduler.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory(0));
    /**
     * executeLimited takes one permit per task without blocking and silently drops the task when
     * none are left.
     */
    public final Semaphore permits = new Semaphore(256);
    /**
     * invalidate increments it. fetchConfig, tick and executeLimited capture it, and onFetchDone
     * and onUploadDone compare against it to spot stale results.
     */
    public final AtomicLong generation = new AtomicLong();
    public final Object lock = new Object();

    public final OkHttpClient httpClient;
    public final EventStore eventStore;
    public final ServerClock serverClock;
    public final SessionTracker sampler = new SessionTracker(new Adapter(3, this));
    public final CacheFile fileCache = new CacheFile(new PosixFileSetter());

    /**
     * Both ids are random per Analytics instance, so each process start gets new values.
     */
    public final String sessionId = UUID.randomUUID().toString();
    public final String installId = UUID.randomUUID().toString();
    public final HashMap keyCache = new HashMap();
    public final HashMap pendingKeys = new HashMap();
    public final HashMap lastSentTimes = new HashMap();
    public final HashSet retiredKeys = new HashSet();
    public final HashSet failedKeys = new HashSet();
    public final HashMap pendingStates = new HashMap();
    public final HashMap extraMap = new HashMap();
    public final StateTracker timeline = new StateTracker(new ResultForwarder(this));
    public final LinkedHashSet<UUID> seenIds = new LinkedHashSet<>();

    /**
     * A null config means tracking is off, and canTrack returns false. Its expiry field, compared
     * with serverClock.now(), decides whether tracking continues.
     */
    public volatile JSONObject config;
    public boolean ready;
    public ScheduledFuture<?> scheduledTask;
    public String currentScreen = "";
    public String currentDetail = "";
    public String currentSource = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Events waiting for flushBatch. addEvent stops adding at 100 entries.
     */
    public JSONArray queue = new JSONArray();
    public boolean headerSent;
    public long lastPeriodicTime;
    /**
     * elapsedRealtime at the moment the first event entered an empty queue. tick flushes once this
     * is 15 seconds old.
     */
    public long batchStartTime;
    /**
     * Earliest elapsedRealtime at which fetchConfig may start another fetch. It is set 60 seconds
     * ahead on each attempt.
     */
    public long nextFetchTime;
    public String runId = UUID.randomUUID().toString();
    public volatile Call module;
    public long sequence;
    public String currentKey;
    public boolean sessionActive;
    public boolean started;
    public boolean requestInFlight;
    public long lastEventTime;
    /**
     * Upload gate checked by tick. It is set to now plus the returned delay after an upload, and
     * to 0 to retry immediately.
     */
    public long nextRetryTime;
    /**
     * Id of the batch that has already used its single immediate retry after a clock correction.
     */
    public String retryKey;
    /**
     * The module file is ingested only if its modification time is at or after this value.
     */
    public long fileSince;
    public boolean fetchInFlight;
    public volatile boolean disabled;
    public volatile File stateFile;

    public Analytics(Context context) {
        ActivityTracker tracker = new ActivityTracker();
        appContext = context.getApplicationContext();
        serverClock = ServerClock.forOrigin(appContext.getString(R.string.host_api_origin));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Redirects and connection-failure retries are both off, so each request reaches the
        // configured origin once and any failure goes straight back to the caller.
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);

        builder.callTimeout(15, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);
        // Every request from this client passes through the signing interceptor, which holds a
        // reference to this instance.
        AnalyticsSigningInterceptor interceptor = new AnalyticsSigningInterceptor(this);
        builder.interceptors().add(interceptor);
        httpClient = builder.build();
        // The no-backup directory keeps the stored batches out of Android's automatic backups.
        // clearData deletes the same file name when no instance exists.
        eventStore = new EventStore(new File(appContext.getNoBackupFilesDir(),
                StringDecoder.decode(new byte[]{}, new byte[]{})));

        // Lifecycle tracking is only registered when the application context really is an
        // Application. Otherwise screens are only reported by explicit calls.
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(tracker);
        }
        EventDispatcher.subscribe(new ResultForwarder(this));
    }

    public static Analytics getInstance(Context context) {
        // The volatile field is read once into a local so the fast path does a single read. It is
        // rechecked under the class lock so that two racing threads build only one instance.
        Analytics currentInstance = instance;
        if (currentInstance == null) {
            synchronized (Analytics.class) {
                currentInstance = instance;
                if (currentInstance == null) {
                    instance = currentInstance = new Analytics(context);
                }
            }
        }
        return currentInstance;
    }

    // Result of a config fetch; stale generations are ignored.
    public static void onFetchDone(Analytics analytics, long gen, boolean reset, JSONObject snapshot) {
        // A result from an earlier generation changes nothing, not even fetchInFlight. A reset
        // also needs the config to be the same object the fetch started from. invalidate runs
        // first so any other pending callbacks go stale before resetAll clears the state.
        if (gen == analytics.generation.get()) {
            analytics.fetchInFlight = false;
            if (reset && analytics.config == snapshot) {
                analytics.invalidate();
                analytics.resetAll();
            }
        }
    }

    // Result of an upload of the oldest stored batch; stale generations are ignored.
    public static void onUploadDone(Analytics analytics, long gen, JSONObject snapshot, boolean success,
                                    EventStore.CallbackInfo job, long delay, Uploader.Result result,
                                    JSONObject response, long sentAt, long receivedAt) {
        // Only a same-generation result for the same config object, compared by reference, may
        // touch upload state. Otherwise requestInFlight stays as it is.
        if (gen == analytics.generation.get()) {
            analytics.requestInFlight = false;
            if (snapshot == analytics.config) {
                if (success) {
                    EventStore store = analytics.eventStore;
                    String id = job.id;
                    ArrayDeque<EventStore.CallbackInfo> pending = store.pending;
                    // The head of the pending queue is removed only if it is still the uploaded
                    // batch, matched by id, so a store that was cleared or changed meanwhile is
                    // not damaged.
                    if (pending.peek() != null && pending.peek().id.equals(id)) {
                        pending.remove();
                        store.save();
                    }
                    analytics.retryKey = null;
                    analytics.nextRetryTime = SystemClock.elapsedRealtime() + delay;
                } else if (result == Uploader.Result.REJECTED) {
                    // Retry once right away if the server clock could be corrected.
                    if (!job.id.equals(analytics.retryKey) && response != null
                            && analytics.serverClock.sync(
                            response.optLong(StringDecoder.decode(new byte[]{}, new byte[]{})),
                            sentAt, receivedAt)) {
                        analytics.retryKey = job.id;
                        analytics.nextRetryTime = 0L;
                    } else {
                        analytics.disable();
                    }
                } else if (result == Uploader.Result.DISABLED) {
                    analytics.disable();
                } else {
                    // Any other failure keeps the batch at the head of the queue and waits for the
                    // returned delay before trying it again.
                    analytics.nextRetryTime = SystemClock.elapsedRealtime() + delay;
                }
            }
        }
    }

    public static void reportCode(Context context, String raw) {
        if (raw == null) {
            return;
        }
        // With a limit of 2, split returns at most two parts. Element 0 always exists, even when
        // no separator occurs, so only the text before the first separator is checked against the
        // pattern and reported.
        String code = raw.split(StringDecoder.decode(new byte[]{}, new byte[]{}), 2)[0];
        if (!code.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return;
        }
        trackEvent(context, StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}), code, null);
    }

    public static void reportMethod(Context context, String method) {
        // A null method or one that fails the pattern is dropped before any instance is created.
        if (method == null || !method.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return;
        }
        track(context, StringDecoder.decode(new byte[]{}, new byte[]{}), null,
                jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        StringDecoder.decode(new byte[]{}, new byte[]{}),
                        StringDecoder.decode(new byte[]{}, new byte[]{}), method));
    }

    public static void applyServerResponse(Context context, String jsonText,
                                           Consumer<Runnable> onReady) {
        if (context == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            // A missing status field reads as -1, so only an explicit 0 is accepted. Every other
            // outcome, including a parse exception, is ignored silently.
            if (root.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1) != 0) {
                return;
            }
            JSONObject data = root.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (data == null) {
                return;
            }
            JSONObject inner = data.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // If the nested object is present it is used, otherwise data itself holds the config.
            // The embedded object is then required in either case.
            JSONObject configJson = (inner != null) ? data.getJSONObject(
                    StringDecoder.decode(new byte[]{}, new byte[]{})) : data;
            JSONObject embedded = configJson.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (embedded == null) {
                return;
            }

            Analytics analytics = getInstance(context);
            // Reparsing the text gives the queued task its own separate JSONObject, detached from
            // the parsed response tree.
            JSONObject text = new JSONObject(embedded.toString());
            analytics.executeLimited(new TaskRunnable4(text, analytics, onReady, 2));
        } catch (Exception ignored) {
        }
    }

    public static void clearData(Context context) {
        Analytics current = instance;
        // With no instance, the store file is deleted directly by name. With an instance,
        // invalidate first makes pending fetch and upload results stale.
        if (current == null) {
            new File(context.getNoBackupFilesDir(),
                    StringDecoder.decode(new byte[]{}, new byte[]{})).delete();
            return;
        }
        current.invalidate();
        File file = current.stateFile;
        if (file != null) {
            file.delete();
        }
        // This goes straight to the scheduler rather than through executeLimited, so the permit
        // cap cannot drop it.
        current.scheduler.execute(new ActionRunnable2(7, current));
    }

    public static void track(Context context, String type, String key, JSONObject data) {
        Analytics analytics = getInstance(context);
        // The data is serialized on the caller's thread, so later changes to the caller's object
        // do not reach the queued task.
        String json = data.toString();
        analytics.executeLimited(new JsonDispatchTask(analytics, type, key, json, 1));
    }

    public static void trackEvent(Context context, String type, String name, String value, String extra) {
        // The count is always 1. If adding the extra field fails, the event is still sent without
        // it.
        JSONObject data = jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), name,
                StringDecoder.decode(new byte[]{}, new byte[]{}), 1,
                StringDecoder.decode(new byte[]{}, new byte[]{}), value);
        if (extra != null) {
            try {
                data.put(StringDecoder.decode(new byte[]{}, new byte[]{}), extra);
            } catch (Exception ignored) {
            }
        }
        track(context, type, null, data);
    }

    /**
     * Records event {@code name} ({@code value}) of run session {@code id} (ConfirmTask, MainActivity.logEvent) as the
     * static trackEvent does, which counts each record once ({@code count} is 1 at every caller).
     */
    public final void trackEvent(long id, long count, String name, String value) {
        // The id is sent as decimal text in the optional extra field.
        trackEvent(appContext, StringDecoder.decode(new byte[]{}, new byte[]{}), name, value, Long.toString(id));
    }

    public static void stopTracking() {
        Analytics current = instance;
        if (current == null) {
            return;
        }
        // The state file is deleted right away on the calling thread. The rest of the stop work
        // waits in the scheduler queue.
        File file = current.stateFile;
        if (file != null) {
            file.delete();
        }
        current.executeLimited(new AnalyticsTask(current, 0));
    }

    public static void onPaused() {
        Analytics current = instance;
        if (current == null) {
            return;
        }
        // The state file is removed immediately, as in stopTracking, before the queued pause task
        // runs.
        File file = current.stateFile;
        if (file != null) {
            file.delete();
        }
        current.executeLimited(new SelectorTask(4, current));
    }

    // Builds a JSON object from alternating key/value arguments.
    public static JSONObject jsonOf(Object... values) {
        JSONObject object = new JSONObject();
        int i = 0;
        // One try wraps the whole loop, so a non-String key or an odd argument count stops at that
        // pair and keeps the pairs already added. For example, ("a", 1, "b") gives {a:1}. A null
        // value leaves its key out.
        try {
            for (; i < values.length; i += 2) {
                object.put((String) values[i], values[i + 1]);
            }
        } catch (Exception ignored) {
        }
        return object;
    }

    public static void enterScreen(Context context, String screen, String detail) {
        Analytics analytics = getInstance(context);
        // The default source is replaced only when the intent extra or the intent action equals a
        // fixed value. Non-activity contexts and activities without an intent keep the default.
        String source = StringDecoder.decode(new byte[]{}, new byte[]{});
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                String action = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(action)
                        || StringDecoder.decode(new byte[]{}, new byte[]{}).equals(intent.getAction())) {
                    source = StringDecoder.decode(new byte[]{}, new byte[]{});
                }
            }
        }
        analytics.executeLimited(new JsonDispatchTask(analytics, source, screen, detail, 0));
    }

    public final void tick() throws Exception {
        JSONObject cfg = config;
        // With a config present, a disabled flag, an unsynced clock, or an expiry at or before
        // server time all call disable, which also asks for a new config.
        if (cfg != null) {
            if (disabled) {
                disable();
                return;
            }
            boolean knowsServerTime;
            synchronized (serverClock) {
                knowsServerTime = serverClock.synced;
            }
            if (!knowsServerTime || cfg.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    <= serverClock.now()) {
                disable();
                return;
            }
        }
        // The config is refreshed once its expiry is less than 60 seconds away. For example, an
        // expiry at server now plus 45 seconds passes the check above but triggers fetchConfig
        // here, and fetchConfig limits itself to one attempt per minute.
        if (cfg != null
                && cfg.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}))
                < serverClock.now() + 60_000L) {
            fetchConfig();
        }

        // When tracking is not allowed, no events, flushes or uploads happen on this tick, and the
        // state file is removed.
        if (!canTrack()) {
            if (stateFile != null) {
                stateFile.delete();
            }
            return;
        }

        long now = SystemClock.elapsedRealtime();
        // The state file is refreshed only during an active session that has a current key and a
        // state file.
        if (sessionActive && currentKey != null && stateFile != null) {
            File file = stateFile;
            long currentTimeMillis = System.currentTimeMillis();
            // Refresh the state file's timestamp; if that fails, drop the file.
            boolean touched = false;
            // If the parent is not a directory, touched stays false. The file is then left alone,
            // but the sampler is still reset below.
            if (file.getParentFile().isDirectory()) {
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                        fileCache.current = null;
                    }
                    // fileCache.current remembers the file that has already been prepared, so the
                    // setter call and the random content are written once per file. Later ticks
                    // only update the modification time.
                    if (!file.equals(fileCache.current)) {
                        ((PosixFileSetter) fileCache.setter).apply(file, 1000, 1000, 384);
                        try (FileOutputStream stream = new FileOutputStream(file)) {
                            stream.write(UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII));
                        }
                        fileCache.current = file;
                    }
                    touched = file.setLastModified(currentTimeMillis);
                } catch (IOException e) {
                    touched = false;
                }
                // On any failure the cache is cleared and the file is deleted, so the next tick
                // recreates and prepares it from scratch.
                if (!touched) {
                    fileCache.current = null;
                    file.delete();
                }
            }
            if (touched) {
                try {
                    File module = new File(AppPaths.getVersionNativeDir(appContext, currentKey),
                            StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // The module text is ingested only from a regular file of at most 32768 bytes
                    // whose modification time is at or after fileSince. A read error resets the
                    // sampler to now.
                    if (module.isFile() && module.length() <= 32_768
                            && module.lastModified() >= fileSince) {
                        sampler.ingest(
                                new String(Files.readAllBytes(module.toPath()), StandardCharsets.UTF_8),
                                SystemClock.elapsedRealtime(),
                                System.currentTimeMillis());
                    }
                } catch (IOException ignored) {
                    sampler.resetTo(now);
                }
            } else {
                sampler.resetTo(now);
            }
        }
        // At most once per 15 seconds of elapsed time, the active session commits its timeline
        // span and emits a duration event. Every pending package then emits a period event.
        if (now - lastPeriodicTime >= 15_000L) {
            if (sessionActive) {
                timeline.commit(now);
                timeline.since = now;
                sampler.advanceTo(now);
                trackDuration(now, StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            for (Object packageName : new ArrayList<>(pendingKeys.keySet())) {
                trackPeriod(now, (String) packageName, StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            lastPeriodicTime = now;
        }
        // A flush happens at 30 queued events or after 15 seconds. For example, 12 events whose
        // first arrived 16 seconds ago are flushed now, while 12 events only 5 seconds old wait
        // for the next check.
        if (queue.length() > 0
                && (queue.length() >= 30 || now - batchStartTime >= 15_000L)) {
            flushBatch();
        }

        // Only one upload is in flight at a time. requestInFlight is set before handing off and
        // cleared by a same-generation onUploadDone. The captured generation and config let that
        // callback reject stale results.
        if (!requestInFlight && now >= nextRetryTime && eventStore.pending.peek() != null) {
            EventStore.CallbackInfo job = eventStore.pending.peek();
            JSONObject snapshot = config;
            long gen = generation.get();
            if (job != null && snapshot != null && canTrack()) {
                requestInFlight = true;
                executor.execute(new MultiTask(this, gen, snapshot, job, 1));
            }
        }
    }

    /* ==================== event buffering ==================== */

    public final void trackDuration(long jiffies, String path) {
        // The event covers lastEventTime to jiffies and records its length. For example, from 1000
        // to 16000 the length is 15000. lastEventTime is set to jiffies in every case, so the next
        // interval starts there.
        if (jiffies > lastEventTime) {
            addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), null,
                    jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), runId,
                            StringDecoder.decode(new byte[]{}, new byte[]{}), lastEventTime,
                            StringDecoder.decode(new byte[]{}, new byte[]{}), jiffies,
                            StringDecoder.decode(new byte[]{}, new byte[]{}), (jiffies - lastEventTime),
                            StringDecoder.decode(new byte[]{}, new byte[]{}), Boolean.TRUE,
                            StringDecoder.decode(new byte[]{}, new byte[]{}), path));
        }
        lastEventTime = jiffies;
    }

    public final void addEvent(String source, String prototype, JSONObject value) {
        if (!canTrack()) {
            return;
        }
        try {
            // Once 100 events are queued, new events are dropped until flushBatch replaces the
            // queue.
            if (queue.length() >= 100) {
                return;
            }
            // The sequence number is taken here, before the version lookup below, so an event
            // dropped for a missing version still uses up a number.
            JSONObject event = jsonOf(
                    StringDecoder.decode(new byte[]{}, new byte[]{}), UUID.randomUUID().toString(),
                    StringDecoder.decode(new byte[]{}, new byte[]{}), source,
                    StringDecoder.decode(new byte[]{}, new byte[]{}), 1,
                    StringDecoder.decode(new byte[]{}, new byte[]{}), serverClock.now(),
                    StringDecoder.decode(new byte[]{}, new byte[]{}), installId,
                    StringDecoder.decode(new byte[]{}, new byte[]{}), ++sequence,
                    StringDecoder.decode(new byte[]{}, new byte[]{}), value);
            // An event tied to a package is kept only if that package's version code can be
            // resolved. Otherwise it is dropped silently.
            if (prototype != null) {
                ConfigReader.PackageVersion resolved = new ConfigReader(appContext).find(prototype);
                if (resolved == null) {
                    return;
                }
                Long versionCode = resolved.versionCode;
                if (versionCode == null) {
                    return;
                }
                event.put(StringDecoder.decode(new byte[]{}, new byte[]{}), versionCode.toString());
            }
            // This is only set on the transition from empty, so batchStartTime reflects the oldest
            // queued event.
            if (queue.length() == 0) {
                batchStartTime = SystemClock.elapsedRealtime();
            }
            queue.put(event);
        } catch (Exception ignored) {
        }
    }

    public final boolean canTrack() {
        JSONObject current = config;
        if (current == null || disabled) {
            return false;
        }
        // synced is read under the clock's monitor. The expiry must be strictly later than server
        // now, and an expiry exactly equal to now counts as expired.
        boolean knowsServerTime;
        synchronized (serverClock) {
            knowsServerTime = serverClock.synced;
        }
        return knowsServerTime
                && current.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}))
                > serverClock.now();
    }

    public final void flushBatch() {
        try {
            JSONObject config = this.config;
            String id = UUID.randomUUID().toString();
            // The batch body holds a new batch id, two required config fields, the server time,
            // device fields including the OS release, and the queued events themselves.
            JSONObject body = jsonOf(
                    StringDecoder.decode(new byte[]{}, new byte[]{}), 1,
                    StringDecoder.decode(new byte[]{}, new byte[]{}), id,
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    config.getString(StringDecoder.decode(new byte[]{}, new byte[]{})),
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    config.getString(StringDecoder.decode(new byte[]{}, new byte[]{})),
                    StringDecoder.decode(new byte[]{}, new byte[]{}), serverClock.now(),
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}),
                            StringDecoder.decode(new byte[]{}, new byte[]{}),
                            StringDecoder.decode(new byte[]{}, new byte[]{}),
                            String.valueOf(6),
                            StringDecoder.decode(new byte[]{}, new byte[]{}),
                            StringDecoder.decode(new byte[]{}, new byte[]{}),
                            StringDecoder.decode(new byte[]{}, new byte[]{}), Build.VERSION.RELEASE),
                    StringDecoder.decode(new byte[]{}, new byte[]{}), queue);
            // The queue is replaced only when the store accepts the batch. On rejection or
            // exception the events stay queued and the next tick retries. With a null config,
            // getString fails and nothing is stored.
            if (eventStore.add(id, body.toString())) {
                queue = new JSONArray();
            }
        } catch (Exception ignored) {
        }
    }

    public final void disable() {
        // Only the first call flushes leftover events and clears session, sampler and per-package
        // state. Pending packages are moved to retiredKeys before the map is cleared.
        if (!disabled) {
            if (queue.length() > 0) {
                flushBatch();
            }
            disabled = true;
            timeline.active = false;
            timeline.screen = "";
            timeline.detail = "";
            timeline.since = 0;
            sampler.reset();
            sessionActive = false;
            retiredKeys.addAll(pendingKeys.keySet());
            pendingKeys.clear();
            lastSentTimes.clear();
            pendingStates.clear();
            if (stateFile != null) {
                stateFile.delete();
            }
        }
        // This runs on every call, even when already disabled, so a new config keeps being
        // requested subject to fetchConfig's 60-second limit.
        fetchConfig();
    }

    public final void fetchConfig() {
        JSONObject snapshot = config;
        long gen = generation.get();
        // Skipped when there is no config to refresh, when a fetch is already running, or within
        // 60 seconds of the last attempt.
        if (snapshot == null || fetchInFlight
                || SystemClock.elapsedRealtime() < nextFetchTime) {
            return;
        }
        // The next allowed time is set before Request.fromContext, so a failure there still waits
        // the full 60 seconds.
        nextFetchTime = SystemClock.elapsedRealtime() + 60_000L;
        Request pool;
        try {
            pool = Request.fromContext(appContext);
        } catch (RuntimeException e) {
            return;
        }
        // Cleared by onFetchDone only for the matching generation. resetAll also clears it.
        fetchInFlight = true;
        executor.execute(new WorkRunnable(this, gen, snapshot, pool, 0));
    }

    /* ==================== session ==================== */

    public final void endSession(long jiffies) {
        // The sampler is advanced to the end time before it is reset. A final period event and an
        // end event carrying the key's id are then added. The key and the state file are dropped
        // even when there is no current key.
        if (currentKey != null) {
            sampler.advanceTo(jiffies);
            sampler.reset();
            trackPeriod(jiffies, currentKey, StringDecoder.decode(new byte[]{}, new byte[]{}));
            addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), currentKey,
                    jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}),
                            keyFor(currentKey)));
        }
        currentKey = null;
        if (stateFile != null) {
            stateFile.delete();
        }
        stateFile = null;
    }

    // Drops the current config and makes pending callbacks of older generations stale.
    public final void invalidate() {
        // The generation is bumped first so that any result already in progress fails its check.
        // Clearing config makes canTrack false, and the in-flight call held in module is
        // cancelled.
        synchronized (lock) {
            generation.incrementAndGet();
            config = null;
            Call current = module;
            if (current != null) {
                current.cancel();
            }
        }
    }

    /**
     * The scheduled task is cancelled without interrupting it if it is already running. generation
     * is left as it is, which is why onFetchDone calls invalidate first.
     */
    public final void resetAll() {
        Future<?> task = scheduledTask;
        if (task != null) {
            task.cancel(false);
        }
        scheduledTask = null;
        ready = false;
        config = null;
        eventStore.clear();
        timeline.active = false;
        timeline.screen = "";
        timeline.detail = "";
        timeline.since = 0;
        sampler.reset();
        keyCache.clear();
        pendingKeys.clear();
        lastSentTimes.clear();
        retiredKeys.clear();
        failedKeys.clear();
        pendingStates.clear();
        extraMap.clear();
        seenIds.clear();
        sessionActive = false;
        headerSent = false;
        disabled = false;
        fetchInFlight = false;
        requestInFlight = false;
        retryKey = null;
        nextFetchTime = 0;
        queue = new JSONArray();
        currentKey = null;
        if (stateFile != null) {
            stateFile.delete();
        }
        stateFile = null;
    }

    public final void setScreen(long jiffies, String screen, String detail) {
        // A null detail is treated as empty. Repeating the current screen and detail adds no
        // event.
        if (detail == null) {
            detail = "";
        }
        if (currentScreen.equals(screen) && currentDetail.equals(detail)) {
            return;
        }

        // The timeline is compared with its own screen and detail, which disable and resetAll
        // clear. Once cleared, it can differ from the current screen even when the current screen
        // is unchanged.
        if (!timeline.screen.equals(screen) || !timeline.detail.equals(detail)) {
            timeline.commit(jiffies);
            timeline.screen = screen;
            timeline.detail = detail;
            timeline.since = jiffies;
        }
        // The previous screen is captured before being overwritten. An empty previous screen is
        // replaced by a fixed placeholder in the event.
        String previous = currentScreen;
        currentScreen = screen;
        currentDetail = detail;
        addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), null,
                jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), currentScreen,
                        StringDecoder.decode(new byte[]{}, new byte[]{}),
                        previous.isEmpty() ? StringDecoder.decode(new byte[]{}, new byte[]{}) : previous,
                        StringDecoder.decode(new byte[]{}, new byte[]{}), currentSource));
        // An extra event is added only when arriving at one particular screen from a different
        // screen, with a detail matching the pattern.
        if (currentScreen.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                && !previous.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                && currentDetail.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), null,
                    jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), currentDetail,
                            StringDecoder.decode(new byte[]{}, new byte[]{}),
                            StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
        // Three screens each add one more event whose value is picked by the nested conditional
        // and which also carries the screen name.
        if (currentScreen.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || currentScreen.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || currentScreen.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), null,
                    jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}),
                            currentScreen.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                                    ? StringDecoder.decode(new byte[]{}, new byte[]{})
                                    : currentScreen.equals(
                                    StringDecoder.decode(new byte[]{}, new byte[]{}))
                                    ? StringDecoder.decode(new byte[]{}, new byte[]{})
                                    : StringDecoder.decode(new byte[]{}, new byte[]{}),
                            StringDecoder.decode(new byte[]{}, new byte[]{}), currentScreen));
        }
    }

    public final void startSession(String screen, String detail) {
        // started and the screen are recorded even when tracking is off. In that case setScreen's
        // events are dropped by addEvent and the method returns here.
        started = true;
        long now = SystemClock.elapsedRealtime();
        setScreen(now, screen, detail);
        if (!canTrack()) {
            return;
        }
        // A session starts once until disable or resetAll clears sessionActive. It gets a new
        // runId and aligns both period clocks to now. The header event is sent once per headerSent
        // lifetime, which only resetAll resets.
        if (!sessionActive) {
            sessionActive = true;
            lastPeriodicTime = lastEventTime = now;
            runId = UUID.randomUUID().toString();
            if (!headerSent) {
                headerSent = true;
                addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), null,
                        jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), runId));
            }
            addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), null,
                    jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), runId,
                            StringDecoder.decode(new byte[]{}, new byte[]{}), now));
        }
        // Any pending timeline span is committed before marking the timeline active from now.
        if (!timeline.active) {
            timeline.commit(now);
            timeline.active = true;
            timeline.since = now;
        }
    }

    /* ==================== helpers ==================== */

    public final String keyFor(String packageName) {
        // Each package id is computed once and cached. If the mapper returns null, nothing is
        // stored and the next call computes it again.
        return (String) keyCache.computeIfAbsent(packageName, new TypedMapper(1));
    }

    public final void trackPeriod(long jiffies, String packageName, String path) {
        Long startTime = (Long) lastSentTimes.get(packageName);
        // A period needs a recorded start that is strictly earlier than jiffies. Packages with no
        // start, or a start at or after jiffies, emit nothing.
        if (startTime == null || jiffies <= startTime) {
            return;
        }
        JSONArray realtimeTicks = new JSONArray().put(jsonOf(
                StringDecoder.decode(new byte[]{}, new byte[]{}), startTime,
                StringDecoder.decode(new byte[]{}, new byte[]{}), jiffies));
        // CPU ticks are filled only for the current key during an active session. Every other
        // package sends an empty array.
        JSONArray cpuTicks = sessionActive && Objects.equals(packageName, currentKey)
                ? new JSONArray().put(jsonOf(
                StringDecoder.decode(new byte[]{}, new byte[]{}), startTime,
                StringDecoder.decode(new byte[]{}, new byte[]{}), jiffies))
                : new JSONArray();
        addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), packageName, jsonOf(
                StringDecoder.decode(new byte[]{}, new byte[]{}), keyFor(packageName),
                StringDecoder.decode(new byte[]{}, new byte[]{}), UUID.randomUUID().toString(),
                StringDecoder.decode(new byte[]{}, new byte[]{}), sessionId,
                StringDecoder.decode(new byte[]{}, new byte[]{}), sessionId,
                StringDecoder.decode(new byte[]{}, new byte[]{}), jiffies,
                StringDecoder.decode(new byte[]{}, new byte[]{}), serverClock.now(),
                StringDecoder.decode(new byte[]{}, new byte[]{}), startTime,
                StringDecoder.decode(new byte[]{}, new byte[]{}), jiffies,
                StringDecoder.decode(new byte[]{}, new byte[]{}), realtimeTicks,
                StringDecoder.decode(new byte[]{}, new byte[]{}), cpuTicks,
                StringDecoder.decode(new byte[]{}, new byte[]{}), Boolean.TRUE,
                StringDecoder.decode(new byte[]{}, new byte[]{}), path));
        // The next period starts where this one ended. For example, a start of 10000 and jiffies
        // of 25000 report 10000 to 25000, and the next start is 25000.
        lastSentTimes.put(packageName, jiffies);
    }

    // Runs the task on the scheduler unless too many tasks are already queued.
    public final void executeLimited(Runnable task) {
        // tryAcquire never blocks, so the caller's thread never waits. When all 256 permits are
        // taken, the task is dropped.
        if (!permits.tryAcquire()) {
            return;
        }
        // The generation at submit time is passed to the wrapper along with the task.
        long gen = generation.get();
        DispatchTask2 wrapped = new DispatchTask2(this, gen, task, 3);
        scheduler.execute(wrapped);
    }
}
