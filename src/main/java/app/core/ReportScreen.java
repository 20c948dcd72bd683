package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The device-template list (the code calls it ReportScreen and ErrorFormatter): loads every template page
 * through its Loader (PageFetcher) off the UI thread, shows a row with a download button per template, and stores a download
 * in the template cache (TemplateArchiveStore). Host marks what hosts it (HostBridge).
 */
public final class ReportScreen extends BaseScreen implements Controller {
    public final Map<String, Row> entries = new LinkedHashMap<>();
    public final Loader config;
    public final TemplateArchiveStore cache;
    public final Executor executor;
    public final Host host;
    public boolean loading;

    public ReportScreen(Loader config, TemplateArchiveStore cache, Executor executor, Host host) {
        this.config = config;
        this.cache = cache;
        this.executor = executor;
        this.host = host;
    }

    public interface Host {
    }

    /** Where the list and the archives come from (PageFetcher). */
    public interface Loader {
        ResponseParser.ConfigBatch loadBatch() throws IOException;

        void download(ResponseParser.AppConfig config, TemplateArchiveStore file) throws IOException;
    }

    /** One template's row: its card and the status line under the title. */
    public static final class Row {
        public final View card;
        public final TextView statusView;
        public String statusText;

        public Row(View card, TextView statusView) {
            this.card = card;
            this.statusView = statusView;
        }
    }

    public static String errorMessage(Exception error) {
        return MainActivity.describeError(error);
    }

    public final boolean isHosted() {
        return host != null;
    }

    // Starts a load of the list unless one is running (TemplateListLoadTask mode 1 loads, ViewRefreshTask shows).
    public final void reloadIfEnabled(Activity activity, TextView statusView, LinearLayout layout, Button retryButton,
                                      TextView[] textViews, TextView messageView) {
        if (loading) {
            return;
        }
        loading = true;
        retryButton.setEnabled(false);
        executor.execute(new TemplateListLoadTask(this, activity, layout, statusView, retryButton, textViews, messageView));
    }

    public final void showBatch(Activity activity, LinearLayout layout, TextView statusView, Button retryButton,
                                ResponseParser.ConfigBatch batch, TextView[] textViews, TextView messageView) {
        loading = false;
        retryButton.setEnabled(true);
        layout.removeAllViews();
        entries.clear();
        statusView.setText(String.valueOf(batch.entries.size()));
        for (ResponseParser.AppConfig template : batch.entries) {
            LinearLayout card = new LinearLayout(activity);
            card.setOrientation(LinearLayout.VERTICAL);
            card.addView(UiFactory.createLabel(activity, template.title, 16, UiFactory.colorTextPrimary, true));
            TextView rowStatus = UiFactory.createLabel(activity, template.subtitle, 13, UiFactory.colorTextMuted, false);
            card.addView(rowStatus);
            Button download = new Button(activity);
            download.setEnabled(template.isActive());
            download.setOnClickListener(new ButtonClickHandler(this, activity, messageView, download, download,
                    template, textViews, rowStatus));
            card.addView(download);
            layout.addView(card);
            entries.put(StringDecoder.decode(new byte[]{}, new byte[]{}) + template.versionCode
                    + StringDecoder.decode(new byte[]{}, new byte[]{}) + template.buildNumber, new Row(card, rowStatus));
        }
    }

    public final void showFailure(Activity activity, Button retryButton, TextView messageView, Exception error) {
        loading = false;
        retryButton.setEnabled(true);
        messageView.setText(errorMessage(error));
    }

    public final void refreshEntries(Activity activity) {
        for (Row row : entries.values()) {
            if (row.statusText != null) {
                row.statusView.setText(row.statusText);
            }
        }
    }

    // After a download: the row's button stays off once its template is stored.
    public final void updateEntryButton(Activity activity, TextView text, Button button, TemplateArchiveStore.Entry entry,
                                        boolean stored, TextView[] labels, TextView label) {
        button.setEnabled(!stored);
        refreshEntries(activity);
    }

    // A stored snapshot picked as the current template (ActionClickListener2 kind 0): its name is kept in noteFile
    // and marks the list's selection; formatRecord describes its config.
    public String selectedKey;
    public File noteFile;

    public final void saveNote(String name) throws IOException {
        Files.write(noteFile.toPath(), name.getBytes(StandardCharsets.UTF_8));
    }

    public final String formatRecord(AppConfig config) {
        return config.displayName + '\n' + config.path + '\n' + config.checksum;
    }
}
