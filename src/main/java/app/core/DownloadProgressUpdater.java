/*
 * Refreshes a download screen's status text and progress bar from one snapshot of loaded and total
 * byte counts. Each instance carries fixed counts, and run applies them to the activity's views.
 * Nothing is touched once the activity is finishing or destroyed, or has no status view. Byte
 * counts are divided by 1048576 so they are formatted as MiB, and a total of zero or less means
 * the size is unknown.
 */
package app.core;

import android.widget.TextView;

import java.util.Locale;

public final class DownloadProgressUpdater implements Runnable {

    public final DownloadActivity activity;

    /**
     * Both counts are fixed at construction, so each progress update needs a new instance.
     */
    public final long loadedBytes, totalBytes;

    public DownloadProgressUpdater(final DownloadActivity activity, final long loadedBytes, final long totalBytes) {
        this.activity = activity;
        this.loadedBytes = loadedBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void run() {
        // This guard stops updates from reaching views of an activity that is closing or has no
        // status view.
        if(!activity.isFinishing() && !activity.isDestroyed() && activity.statusView != null) {
            // sizes are shown in MiB
            final String loadedStr = String.format(Locale.ROOT, StringDecoder.decode(new byte[]{},
                    new byte[]{}), loadedBytes / 1048576d);
            final TextView statusView = activity.statusView;
            final String statusText;
            // With a known total, the text holds both loaded and total sizes.
            if(totalBytes > 0) {
                final StringBuilder builder = new StringBuilder();
                StringDecoder.appendDecodedWith(new byte[]{},
                        new byte[]{}, builder, loadedStr);
                builder.append(StringDecoder.decode(new byte[]{},
                        new byte[]{}))
                        .append(String.format(Locale.ROOT, StringDecoder.decode(new byte[]{},
                        new byte[]{}), totalBytes / 1048576d));
                statusText = StringDecoder.appendDecodedAndBuild(new byte[]{},
                        new byte[]{}, builder);
            } else {
                // With an unknown total, only the loaded size goes into the text.
                final StringBuilder builder = new StringBuilder();
                StringDecoder.appendDecodedWith(new byte[]{},
                        new byte[]{}, builder, loadedStr);
                statusText = StringDecoder.appendDecodedAndBuild(new byte[]{},
                        new byte[]{}, builder);
            }
            statusView.setText(statusText);
            // An unknown total switches the bar to indeterminate and leaves its last progress
            // value unchanged.
            activity.progressBar.setIndeterminate(totalBytes <= 0);
            if(totalBytes > 0) {
                // For example, 5242880 of 10485760 bytes gives 524288000 / 10485760 = 50, and the
                // min caps the value at 100 if loaded exceeds total.
                activity.progressBar.setProgress((int) Math.min(100, (loadedBytes * 100) / totalBytes));
            }
        }
    }
}
