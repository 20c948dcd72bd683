/*
 * Copies user-chosen files and packages into app storage on a background executor and reports
 * progress through a LoadListener, with completions posted through the UI executor. At most one
 * tracked LoadTask runs at a time: load, loadUri and startLoad store it in active before
 * submitting its job, and finishTask clears it so the next load can start. loadPath and refresh
 * run on the same I/O executor without claiming active. Per-key heartbeats repeat on a separate
 * single-thread scheduler and are kept in pending under the loader's monitor. close cancels the
 * active task, every scheduled heartbeat and both executors, after which methods that call
 * checkListener throw.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

public final class UriFileLoader implements AutoCloseable {
    /**
     * Callbacks for one load; finishTask delivers its completion through postCallback, which runs
     * it on the uiCallback executor.
     */
    public interface LoadListener {
        void onStarted();
        void onProgress(long read, long total);
        void onItemStarted(Manifest record);
        void onError(String msg, Throwable err);
        default void onUriResolved(Uri cleaned, String displayName) {}

        void onFilesReady(ArrayList previewDisplayNames);

        void onResult(RecordEntry result);

        void onBatchDone(ArrayList displayNames, ArrayList jsonData);

    }

    /**
     * Start time in milliseconds, stored in inFlight per item name.
     */
    public static final class Stamp { public final long ms; public Stamp(long ms){this.ms=ms;} }

    /**
     * One heartbeat registration; hb is assigned inside the loader's lock right after the entry is
     * put into pending.
     */
    public static final class Pending {
        public final String key;
        public final LoadListener cb;
        public ScheduledFuture<?> hb;
        public Pending(String key, LoadListener cb) { this.key=key; this.cb=cb; }
    }

    /**
     * State of one load job, shared between the caller's thread, the I/O job and close.
     */
    public static final class LoadTask {
        public final String taskId = UUID.randomUUID().toString();
        /**
         * Holds milliseconds derived from System.nanoTime, so it only serves for measuring
         * durations, as logFailure does.
         */
        public final long startedNs = System.nanoTime() / 1000000L;
        public final LoadListener cb;
        /**
         * Set by close and checked per chunk in copyToCache to abort a copy.
         */
        public final AtomicBoolean cancelled = new AtomicBoolean(false);
        public final AtomicBoolean running = new AtomicBoolean(false);
        /**
         * Guards finishTask so the completion runs at most once.
         */
        public final AtomicBoolean finished = new AtomicBoolean(false);
        public Future<?> f;
        public String key, filePath;
        public boolean handled;
        public long total;
        public long read;
        public boolean partial;
        public LoadTask(LoadListener cb){this.cb=cb;}
    }

    public final AppCatalog source;
    public final StagedTreeInstaller storage;
    public final SnapshotStore2 index;
    public final ScheduledExecutorService scheduler;


    /**
     * Concurrent map, unlike pending, so it can be written without holding the loader's lock.
     */
    public final ConcurrentHashMap<String, Stamp> inFlight = new ConcurrentHashMap<>();
    /**
     * Plain HashMap; every shown access (scheduleHeartbeat, cancelPending, close) holds the
     * loader's monitor.
     */
    public final HashMap<String, Pending> pending = new HashMap<>();


    public boolean closed;
    public long lastCheckMs;

    public final Executor uiCallback;
    public LoadTask active;
    public Context analyticsContext;
    public String cacheRegion;
    public MetadataStore metadataStore;
    public final BooleanSupplier isMainThread;
    public final ExecutorService io;
    public final long pollIntervalMs;

    /**
     * Each loader creates and owns its own scheduler and SnapshotStore2 over the installer's
     * directory; close shuts the scheduler down.
     */
    public UriFileLoader(AppCatalog packageSource, StagedTreeInstaller storage, ExecutorService ioExecutor, MainThreadPoster uiExecutor, LoadGate isMainThread) {
        SnapshotStore2 snapshotStore = new SnapshotStore2(storage.directory);
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(3));
        if (ioExecutor == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (scheduler == null) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.source = packageSource;
        this.storage = storage;
        this.index = snapshotStore;
        this.io = ioExecutor;
        this.scheduler = scheduler;
        this.uiCallback = uiExecutor;
        // Delay in milliseconds between heartbeat runs in scheduleHeartbeat.
        this.pollIntervalMs = 500;          // fixed
        this.isMainThread = isMainThread;
    }

    public static UriFileLoader create(Context context, String cacheRegion) {
        final Context appContext = context.getApplicationContext();
        // With no cacheRegion the cache lives in a fixed folder under the files root; otherwise in
        // the region's versioned library directory.
        File cacheLibraryDir = (cacheRegion == null) ? new File(AppDirs.getFilesRootDir(appContext), StringDecoder.decode(new byte[]{}, new byte[]{})) : AppDirs.getVersionLibDir(appContext, cacheRegion);
        PackageManager pm = appContext.getPackageManager();
        String selfPkg = appContext.getPackageName();
        if (pm == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (selfPkg == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        AppCatalog source = new AppCatalog(pm, selfPkg);
        StagedTreeInstaller storage = new StagedTreeInstaller(cacheLibraryDir, new FilePermissionSetter(), new DefaultEvictor(), new SourceOpener(1, appContext, cacheRegion), appContext.getPackageName());
        // A single worker thread, so jobs from load, loadPath and refresh run one after another in
        // submission order.
        ExecutorService ioExecutor = Executors.newSingleThreadExecutor(new DaemonThreadFactory(1));
        MainThreadPoster mainExecutor = new MainThreadPoster(new Handler(Looper.getMainLooper()));
        UriFileLoader loader = new UriFileLoader(source, storage, ioExecutor, mainExecutor, new LoadGate(appContext, cacheRegion));
        loader.analyticsContext = appContext;
        loader.cacheRegion = cacheRegion;

        CacheManager mgr = CacheManager.getInstance(appContext);
        loader.metadataStore = new MetadataStore(mgr, cacheRegion);
        return loader;
    }

    /**
     * Checks run in order: listener null or loader closed, null request, caller not on the main
     * thread, another task still active; any failure throws before a task is created.
     */
    public final synchronized void load(LoadRequest request, LoadListener callback) {
        checkListener(callback);
        if (request == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        checkMainThread();
        if (this.active != null) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        LoadTask t = new LoadTask(callback);
        // active is set before submitting, so a second call made before the job finishes fails the
        // active check instead of starting a parallel load.
        this.active = t;
        t.f = io.submit(new LoadJob(this, t, request, callback, 0));
    }

    /**
     * Same sequence as load, but the job receives the application context rather than the caller's
     * and uses job kind 1 instead of 0.
     */
    public final synchronized void loadUri(Context context, Uri uri, LoadListener callback) {
        checkListener(callback);
        if (context == null || uri == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        checkMainThread();
        if (this.active != null) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        Context appContext = context.getApplicationContext();
        LoadTask t = new LoadTask(callback);
        this.active = t;
        t.f = io.submit(new LoadJob(this, t, appContext, uri, callback, 1));
    }

    // Imports an installed package found by loadPath (TaskRunnable4 kind 6), as load does.
    public final synchronized void startLoad(PackageDescriptor pkg, LoadListener callback) {
        if (this.active != null) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        LoadTask t = new LoadTask(callback);
        this.active = t;
        t.f = io.submit(new LoadJob(this, t, new LoadRequest(pkg), callback, 0));
    }

    /**
     * Blank or whitespace-only paths are rejected; the trimmed path is handed to the I/O executor
     * without claiming active, so it can run alongside a tracked load.
     */
    public final synchronized void loadPath(String path, PathListener callback) {
        checkListener(callback);
        if (path == null || path.trim().isEmpty()) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String trimmed = path.trim();
        io.execute(new TaskRunnable4(this, trimmed, callback, 6));
    }

    /**
     * Queues a kind-14 background job on the I/O executor; like loadPath it does not touch active.
     */
    public final synchronized void refresh(LoadListener callback) {
        checkListener(callback);
        io.execute(new BackgroundTask6(this, 14, callback));
    }

    /**
     * Streams the URI's content into a new temp file under the cache directory and returns it; on
     * any failure the temp file is deleted and the error is rethrown as an IOException.
     */
    public static File copyToCache(Context context, Uri uri, LoadTask task) throws IOException {
        File baseDir = new File(context.getCacheDir(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!baseDir.exists() && !baseDir.mkdirs()) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        File tmp = File.createTempFile(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), baseDir);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            try (OutputStream out = new FileOutputStream(tmp)) {
                // 1 MiB buffer; total counts bytes copied so far.
                byte[] buf = new byte[1 << 20]; int n; long total = 0;
                while ((n = in.read(buf)) != -1) {
                    // Checked before each write, so cancellation through the task flag or a thread
                    // interrupt from close stops the copy within one chunk.
                    if (task.cancelled.get() || Thread.currentThread().isInterrupted())
                        throw new InterruptedIOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    total += n;
                    // Limit is 2^31 bytes: a source of exactly 2147483648 bytes is copied, while
                    // one byte more throws before the extra chunk is written.
                    if (total > 2147483648L)
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    out.write(buf, 0, n);
                }
                out.flush();
            }
            return tmp;
        } catch (Throwable e) {
            tmp.delete();
            if (e instanceof IOException) throw (IOException) e;
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    // Runs the completion only once and releases the task as the active one first.
    public final void finishTask(LoadTask task, Runnable runnable) {
        // A second call for the same task, for example after a cancel and a normal finish race,
        // returns here and posts nothing.
        if (!task.finished.compareAndSet(false, true)) return;
        synchronized (this) {
            // Only clears active if it still points at this task, so a newer task started
            // meanwhile stays registered.
            if (active == task) active = null;
        }
        // Posted outside the lock so the UI executor never runs while the loader's monitor is
        // held.
        postCallback(runnable);
    }

    /**
     * Does nothing after close; the heartbeat runs a kind-11 background job for the Pending entry.
     */
    public final void scheduleHeartbeat(String taskId, LoadListener cb) {
        synchronized (UriFileLoader.this) {
            if (closed) return;
            if (pending.containsKey(taskId)) return; // 去重：同一任务只挂一个
            Pending p = new Pending(taskId, cb);
            pending.put(taskId, p);
            // Initial delay 0 runs the first heartbeat at once, then every pollIntervalMs after
            // each run completes.
            p.hb = scheduler.scheduleWithFixedDelay(new BackgroundTask6(UriFileLoader.this, 11, p), 0L, pollIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Removes the entry only if the map still holds this exact Pending object, so a stale
     * heartbeat cannot remove a newer registration under the same key; returns whether it did.
     */
    public final boolean cancelPending(Pending p) {
        synchronized (UriFileLoader.this) {
            if (pending.get(p.key) != p) return false;
            pending.remove(p.key);
            // cancel(false) lets a heartbeat already running finish rather than interrupting it.
            if (p.hb != null) p.hb.cancel(false);
            return true;
        }
    }


    @Override
    public final synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;

        LoadTask task = active;
        if (task != null) {
            task.cancelled.set(true);
            Future<?> future = task.f;
            if (future != null) {
                // Interrupts the I/O job, which copyToCache notices through isInterrupted together
                // with the cancelled flag set above.
                future.cancel(true);
            }
            // Cleared directly, so a later finishTask for this task finds active already null and
            // only posts its callback.
            active = null;
        }

        for (Pending p : pending.values()) {
            ScheduledFuture<?> hb = p.hb;
            if (hb != null) {
                hb.cancel(true);
            }
        }
        pending.clear();
        inFlight.clear();
        // shutdownNow drops queued jobs and heartbeats; the loader cannot be reused afterwards.
        scheduler.shutdownNow();
        io.shutdownNow();
    }

    /**
     * Skipped when there is no store or the task never received a key; an IOException from the
     * store is swallowed so it cannot fail the load.
     */
    public final void saveMetadata(LoadTask task) {
        if (metadataStore == null || task.key == null) return;
        try { metadataStore.put(task.key, task.partial); } catch (IOException e) { /* best-effort */ }
    }

    /**
     * Reads the first row's name column; returns the cleaned name, or a fixed fallback when the
     * cursor is null or empty, the column is missing, the name is blank, or the query throws a
     * RuntimeException.
     */
    public static String queryDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{}, null, null, null)) {
            String result;
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String name = (idx < 0 ?  null : cursor.getString(idx));
                // Line breaks become spaces and the result is trimmed, e.g. "  report\n.pdf "
                // yields "report .pdf"; a name that is only whitespace falls through to the
                // fallback.
                if (name != null && !(result = name.replace('\n', ' ').replace('\r', ' ').trim()).isEmpty()) return result;
            }
        } catch (RuntimeException ignored) { }
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    /**
     * Read under the lock so a concurrent close is seen before a new job is queued.
     */
    public final void checkListener(LoadListener callback) {
        synchronized (this) {
            if (callback == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (this.closed) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Delegates to the injected supplier; create passes a LoadGate built from the app context and
     * region.
     */
    public final void checkMainThread() {
        if (!isMainThread.getAsBoolean())
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }


    /**
     * When analytics is off this returns before touching inFlight, so items are only stamped when
     * analytics is enabled.
     */
    public final void logItemStart(LoadTask task, Manifest record, String displayName) {
        if (analyticsContext == null) return;

        inFlight.put(record.name, new Stamp(task.startedNs));

        Analytics.track(analyticsContext, StringDecoder.decode(new byte[]{}, new byte[]{}), cacheRegion, Analytics.jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), task.taskId, StringDecoder.decode(new byte[]{}, new byte[]{}), record.label, StringDecoder.decode(new byte[]{}, new byte[]{}), Long.toString(record.revision), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), displayName));
    }

    public final void logDownload(LoadTask task, String cleanedUri, long payloadLength, String displayName) {
        // filePath is recorded before the analytics check, so it is set even without analytics.
        task.filePath = displayName;
        if (analyticsContext == null) return;
        Analytics.track(analyticsContext, StringDecoder.decode(new byte[]{}, new byte[]{}), cacheRegion, Analytics.jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), task.taskId, StringDecoder.decode(new byte[]{}, new byte[]{}), cleanedUri, StringDecoder.decode(new byte[]{}, new byte[]{}), Long.toString(payloadLength), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), displayName));
    }

    /**
     * Event fields choose between two values by whether the task was cancelled and whether the
     * error is an IOException, and end with the elapsed milliseconds since startedNs.
     */
    public final void logFailure(LoadTask task, Throwable e) {
        if (analyticsContext == null) return;

        Analytics.track(analyticsContext, StringDecoder.decode(new byte[]{}, new byte[]{}), cacheRegion, Analytics.jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), 1, StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}),
                task.cancelled.get() ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                e instanceof IOException ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                (System.nanoTime() / 1000000L - task.startedNs)));
    }

    /**
     * Wraps the runnable in a kind-6 TaskRunner before handing it to the UI executor.
     */
    public final void postCallback(Runnable r) {
        Runnable wrapped = new TaskRunner(this, 6, r);
        uiCallback.execute(wrapped);
    }


}
