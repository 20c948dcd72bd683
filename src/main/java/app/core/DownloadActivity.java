package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvivel.android.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The update screen (also named UpdateActivity in the files): checks for an update (ActivityGuard keeps the result),
 * offers the download (Task kind 8: FileDownloader, then ApkInstaller.verifyUpdateApk) and the install (Task kind 7),
 * and lets the user continue to MainActivity unless the update is forced (ActivityTask kind 1).
 */
public final class DownloadActivity extends Activity {
    /** Intent extra: keep the screen even when the update is optional. */
    public static final String emptyText = StringDecoder.decode(new byte[]{}, new byte[]{});

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public TextView statusView;
    public ProgressBar progressBar;
    public String statusText;
    public boolean loading = true;
    public boolean skipAllowed;
    public boolean resumed;
    public boolean pendingInstall;
    public ApkInstaller.StagedApk apkSource;
    public RemoteParser.Config updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
        executor.execute(this::checkUpdate);
    }

    /** Background: asks the backend for the update and hands the reply to DeferredUiTask kind 0. */
    public final void checkUpdate() {
        long sequence = ActivityGuard.nextSequence(this);
        try {
            RemoteParser.Config config = ServiceLocator.create(this).checkAppUpdate();
            ActivityGuard.saveVerification(this, config, sequence);
            runOnUiThread(new DeferredUiTask(this, true, config));
        } catch (Exception e) {
            runOnUiThread(new ActivityTask(this, 2));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (pendingInstall) {
            installUpdate();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        new ActivityTask(this, 1).run();
    }

    public final void buildLayout() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = UiFactory.dpToPx(this, 24);
        root.setPadding(pad, pad, pad, pad);
        statusView = new TextView(this);
        statusView.setId(R.id.update_status);
        statusView.setText(statusText != null ? statusText
                : getString(loading ? R.string.update_checking : R.string.update_available));
        root.addView(statusView);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(R.id.update_progress);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        root.addView(progressBar);
        if (!loading && updateInfo != null && updateInfo.enabled) {
            Button action = new Button(this);
            action.setId(R.id.update_action);
            action.setText(apkSource != null ? R.string.update_install : R.string.update_download);
            action.setOnClickListener(v -> {
                if (apkSource != null) {
                    installUpdate();
                } else {
                    startDownload();
                }
            });
            root.addView(action);
        }
        if (!loading) {
            Button skip = new Button(this);
            skip.setId(R.id.update_skip);
            skip.setText(R.string.update_skip);
            skip.setOnClickListener(v -> new ActivityTask(this, 1).run());
            root.addView(skip);
        }
        setContentView(root);
    }

    /** Leaves the update screen for MainActivity; refused while a forced update applies. */
    public final void proceed() {
        if (ActivityGuard.isForcedUpdateStored(this)) {
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public final void startDownload() {
        if (loading || updateInfo == null || !updateInfo.enabled) {
            return;
        }
        loading = true;
        apkSource = null;
        statusText = null;
        buildLayout();
        executor.execute(new Task(this, 8, updateInfo));
    }

    /** Download or verification failed (BackgroundTask6 kind 7): show why and offer the download again. */
    public final void showFailure(Exception e) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        loading = false;
        apkSource = null;
        statusText = getString(R.string.update_failed) + (e.getMessage() == null ? "" : " " + e.getMessage());
        buildLayout();
    }

    public final void installUpdate() {
        boolean returning = pendingInstall;
        pendingInstall = false;
        ApkInstaller installer = new ApkInstaller(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            if (!returning) {
                pendingInstall = true;
                startActivity(installer.createSettingsIntent());
            }
            return;
        }
        try {
            startActivity(installer.createInstallIntent(apkSource));
        } catch (Exception e) {
            showFailure(e);
        }
    }
}
