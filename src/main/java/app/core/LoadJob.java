package app.core;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * UriFileLoader's import jobs. Kind 0 imports an installed package's APK into the library cache;
 * kind 1 copies a content Uri into the cache folder and commits it there.
 */
public final class LoadJob implements Runnable {
    public final UriFileLoader loader;
    public final UriFileLoader.LoadTask task;
    public final LoadRequest request;
    public final UriFileLoader.LoadListener listener;
    public final int kind;
    public Context context;
    public Uri uri;

    public LoadJob(UriFileLoader loader, UriFileLoader.LoadTask task, LoadRequest request, UriFileLoader.LoadListener listener, int kind) {
        this.loader = loader;
        this.task = task;
        this.request = request;
        this.listener = listener;
        this.kind = kind;
    }

    public LoadJob(UriFileLoader loader, UriFileLoader.LoadTask task, Context context, Uri uri, UriFileLoader.LoadListener listener, int kind) {
        this(loader, task, (LoadRequest) null, listener, kind);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            importUri();
            return;
        }
        try {
            task.running.set(true);
            loader.postCallback(listener::onStarted);
            File apk = new File(loader.source.sourcePath(request.pkg));
            commit(loader, task, request.pkg.name, request.pkg.title, apk, listener);
        } catch (Throwable e) {
            fail(loader, task, listener, e);
        }
    }

    private void importUri() {
        File tmp = null;
        try {
            task.running.set(true);
            loader.postCallback(listener::onStarted);
            String displayName = UriFileLoader.queryDisplayName(context, uri);
            loader.postCallback(() -> listener.onUriResolved(uri, displayName));
            tmp = UriFileLoader.copyToCache(context, uri, task);
            loader.logDownload(task, uri.toString(), tmp.length(), displayName);
            commit(loader, task, displayName, displayName, tmp, listener);
        } catch (Throwable e) {
            fail(loader, task, listener, e);
        } finally {
            if (tmp != null) tmp.delete();
        }
    }

    /** Commits the file into the cache under key, reporting progress, then hands the record to the listener. */
    public static void commit(UriFileLoader loader, UriFileLoader.LoadTask task, String key, String displayName, File file, UriFileLoader.LoadListener listener) throws IOException {
        task.key = key;
        task.total = file.length();
        Manifest record = loader.storage.commitSingleFile(key, 0L, file, new StagedTreeInstaller.ProgressListener() {
            @Override public void onProgress(long processedBytes, long totalBytes) {
                task.read = processedBytes;
                task.total = totalBytes;
                loader.postCallback(() -> listener.onProgress(processedBytes, totalBytes));
            }
            @Override public boolean isCanceled() {
                return task.cancelled.get() || Thread.currentThread().isInterrupted();
            }
        });
        loader.logItemStart(task, record, displayName);
        loader.saveMetadata(task);
        loader.finishTask(task, () -> listener.onItemStarted(record));
    }

    public static void fail(UriFileLoader loader, UriFileLoader.LoadTask task, UriFileLoader.LoadListener listener, Throwable e) {
        loader.logFailure(task, e);
        loader.finishTask(task, new ErrorNotifier(listener, e, 1));
    }
}
