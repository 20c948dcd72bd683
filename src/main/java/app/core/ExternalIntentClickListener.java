/*
 * Handles a dialog button that opens an outside activity for the pairing panel. When clearData is
 * true, the click first checks the host: it stops with an error if the host is busy or holds a
 * pending code. It then tries PairingService.tryStart, and if that fails it shows an error and
 * opens a separate intent instead. If the start succeeds, it closes the current session and clears
 * the pairing fields. In every path that gets past these checks, it sets the host's resume flags
 * and then launches this.intent.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.renvivel.android.R;

// Launches an external activity, optionally resetting the host's pairing state first.
// If no activity handles the intent, the fallback action is started instead.

public final class ExternalIntentClickListener implements DialogInterface.OnClickListener {
    public final PairingPanel host;
    public final boolean clearData;
    public final Intent intent;
    /**
     * Action string for a bare intent that is started only when no activity can handle intent.
     */
    public final String fallbackAction;

    public ExternalIntentClickListener(PairingPanel host, boolean clearData, Intent intent, String fallbackAction) {
        this.host = host;
        this.clearData = clearData;
        this.intent = intent;
        this.fallbackAction = fallbackAction;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PairingPanel host = this.host;
        boolean clearData = this.clearData;
        if (clearData) {
            // A busy host or a pending code ends the click here. Only the error text changes, so
            // nothing is reset and nothing is launched.
            if (host.busy || host.pendingCode != null) {
                host.errorMessage = StringDecoder.decode(new byte[]{},
                        new byte[]{});
                host.refreshViews();
                return;
            }
            // If the pairing service cannot start, this.intent is never launched. The user gets an
            // error built around the app name, and an intent carrying this package's name is
            // started instead.
            if (!PairingService.tryStart(host.activity)) {
                StringBuilder builder = new StringBuilder()
                        .append(StringDecoder.decode(new byte[]{},
                        new byte[]{}))
                        .append(host.activity.getString(R.string.app_name));
                host.errorMessage = StringDecoder.appendDecoded(new byte[]{},
                        new byte[]{}, builder);
                host.refreshViews();
                Intent intent = new Intent(StringDecoder.decode(new byte[]{},
                        new byte[]{}))
                        .putExtra(StringDecoder.decode(new byte[]{},
                        new byte[]{}), host.activity.getPackageName());
                String action = StringDecoder.decode(new byte[]{},
                        new byte[]{});
                Activity activity = host.activity;
                // With no activity there is nothing to start, but the error set above is still
                // shown.
                if (activity == null) {
                    return;
                }
                try {
                    activity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Intent intent1 = new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    host.activity.startActivity(intent1);
                    return;
                }
            }
            // The session is detached from the host before close runs, so host.session is already
            // null while it closes.
            host.sessionId += 1L;
            AddressMatcher session = host.session;
            host.session = null;
            if (session != null) {
                session.close();
            }
            host.peer = null;
            host.ticket = null;
            host.clearPending();
            host.errorMessage = "";
            host.errorText = "";
            host.infoText = StringDecoder.decode(new byte[]{},
                    new byte[]{});
            host.refreshViews();
        }
        // These flags are set whether or not clearData was true, and copyPending simply mirrors
        // clearData.
        host.refreshOnResume = true;
        host.copyPending = clearData;
        Intent launchIntent = this.intent;
        Activity activity = host.activity;
        // Without an activity nothing is launched, yet the two flags above stay set.
        if (activity != null) {
            try {
                activity.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                // The fallback opens as a new document in its own task.
                Intent fallback = new Intent(fallbackAction).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                host.activity.startActivity(fallback);
            }
        }
    }
}
