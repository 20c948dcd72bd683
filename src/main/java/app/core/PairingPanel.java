package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivel.android.R;

/**
 * The in-app pairing panel: discovers this device's own pairing service (AddressMatcher), takes the code the system
 * screen shows and probes the service with it (NetworkProbe; the answer comes back as Task kind 5, discovery errors
 * as Task kind 6). Its dialog opens the system screen, optionally starting the notification flow first
 * (ExternalIntentClickListener), or resets the hint (ClickDispatcher kind 1).
 */
public final class PairingPanel {
    public final Activity activity;
    public EditText codeInput;
    public TextView infoView;
    public TextView errorView;
    public AddressMatcher session;
    public Endpoint peer;
    public Endpoint ticket;
    public String pendingCode;
    public String errorMessage = "";
    public String errorText = "";
    public String infoText = "";
    public long sessionId;
    public boolean busy;
    public boolean refreshOnResume;
    public boolean copyPending;

    public PairingPanel(Activity activity) {
        this.activity = activity;
    }

    public LinearLayout createView() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        infoView = new TextView(activity);
        errorView = new TextView(activity);
        codeInput = new EditText(activity);
        Button pair = new Button(activity);
        pair.setText(R.string.pairing_pair);
        pair.setOnClickListener(v -> submitCode());
        Button settings = new Button(activity);
        settings.setText(R.string.pairing_settings);
        settings.setOnClickListener(v -> showSettingsDialog());
        column.addView(infoView);
        column.addView(codeInput);
        column.addView(pair);
        column.addView(settings);
        column.addView(errorView);
        refreshViews();
        return column;
    }

    public void showSettingsDialog() {
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.pairing_by_notification,
                        new ExternalIntentClickListener(this, true, settings, Settings.ACTION_SETTINGS))
                .setNeutralButton(R.string.pairing_open_settings,
                        new ExternalIntentClickListener(this, false, settings, Settings.ACTION_SETTINGS))
                .setNegativeButton(android.R.string.cancel, new ClickDispatcher(1, this))
                .show();
    }

    // Takes the typed code; it is sent once the pairing service is found.
    public void submitCode() {
        if (busy) {
            return;
        }
        pendingCode = codeInput.getText().toString().trim();
        errorMessage = "";
        if (session == null) {
            startPairing();
        } else {
            probeIfReady();
            refreshViews();
        }
    }

    // Starts a new discovery session; results of older sessions are dropped.
    public void startPairing() {
        sessionId++;
        AddressMatcher old = session;
        session = null;
        if (old != null) {
            old.close();
        }
        peer = null;
        ticket = null;
        errorText = "";
        try {
            session = new AddressMatcher(activity, new Callback(this, sessionId));
            session.startDiscovery();
        } catch (RuntimeException e) {
            session = null;
            clearPending();
            errorText = MainActivity.describeError(e);
        }
        refreshViews();
    }

    public void probeIfReady() {
        if (busy || pendingCode == null || peer == null) {
            return;
        }
        busy = true;
        String code = pendingCode;
        Endpoint endpoint = peer;
        pendingCode = null;
        new Thread(() -> {
            PairingClient.ProbeResult result = new NetworkProbe(activity)
                    .pingMatching(endpoint, code, AddressMatcher.getLocalAddresses(activity));
            activity.runOnUiThread(new Task(this, 5, result));
        }).start();
    }

    public void clearPending() {
        pendingCode = null;
        busy = false;
    }

    public void onResume() {
        if (refreshOnResume) {
            refreshOnResume = false;
            refreshViews();
        }
    }

    public void refreshViews() {
        if (infoView == null) {
            return;
        }
        StringBuilder info = new StringBuilder(infoText);
        if (peer != null) {
            info.append('\n').append(peer);
        }
        if (ticket != null) {
            info.append('\n').append(ticket);
        }
        infoView.setText(info);
        errorView.setText(errorMessage.isEmpty() ? errorText : errorMessage);
    }

    // Discovery callback of one session: posts to the panel's thread and ignores answers of older sessions.
    public static final class Callback implements AddressMatcher.ServiceCallback {
        public final PairingPanel outer;
        public final long id;

        public Callback(PairingPanel outer, long id) {
            this.outer = outer;
            this.id = id;
        }

        @Override
        public void onServiceFound(Endpoint endpoint) {
            outer.activity.runOnUiThread(() -> {
                if (outer.sessionId != id) {
                    return;
                }
                if (endpoint.secure) {
                    outer.ticket = endpoint;
                } else {
                    outer.peer = endpoint;
                    outer.probeIfReady();
                }
                outer.refreshViews();
            });
        }

        @Override
        public void onServiceLost(Endpoint endpoint) {
            outer.activity.runOnUiThread(() -> {
                if (outer.sessionId != id) {
                    return;
                }
                if (endpoint.equals(outer.peer)) {
                    outer.peer = null;
                }
                if (endpoint.equals(outer.ticket)) {
                    outer.ticket = null;
                }
                outer.refreshViews();
            });
        }

        @Override
        public void onError(String message) {
            outer.activity.runOnUiThread(() -> {
                if (outer.sessionId == id) {
                    new Task(this, 6, message).run();
                }
            });
        }
    }
}
