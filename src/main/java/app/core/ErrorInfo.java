package app.core;

/**
 * FileDownloader's progress callback for the update screen: keeps the bytes read so far and shows them on the
 * DownloadActivity through DownloadProgressUpdater on the UI thread.
 */
public final class ErrorInfo {
    public final DownloadActivity activity;
    public final long[] progress;

    public ErrorInfo(DownloadActivity activity, long[] progress) {
        this.activity = activity;
        this.progress = progress;
    }

    public final void reportProgress(long loadedBytes, long totalBytes) {
        progress[0] = loadedBytes;
        activity.runOnUiThread(new DownloadProgressUpdater(activity, loadedBytes, totalBytes));
    }
}
