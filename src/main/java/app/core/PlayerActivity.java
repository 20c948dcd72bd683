package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renvivel.android.R;

import java.util.HashSet;
import java.util.UUID;

/**
 * The player screen of a run session. The stream comes from the native engine, which is not in the project: this is a
 * plain stand-in that opens only for an intent the app tagged itself (tagIntentWithToken) and only while PendingRegistry
 * holds a session's claims (granted behind the run lease). DispatchRunnable names the session's key and id in extras
 * whose names are hidden strings (all ""), so the stand-in shows no session details.
 */
public final class PlayerActivity extends Activity {
    public static final String EXTRA_TOKEN = "app.core.PlayerActivity.token";
    public static final HashSet<String> tokens = new HashSet<>();

    /** Marks {@code intent} as the app's own start of the player with a one-time token. */
    public static void tagIntentWithToken(Intent intent) {
        String token = UUID.randomUUID().toString();
        synchronized (tokens) {
            tokens.add(token);
        }
        intent.putExtra(EXTRA_TOKEN, token);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean tagged;
        synchronized (tokens) {
            tagged = savedInstanceState != null || tokens.remove(getIntent().getStringExtra(EXTRA_TOKEN));
        }
        if (!tagged || !PendingRegistry.hasSessions()) {
            finish();
            return;
        }
        TextView view = new TextView(this);
        view.setText(R.string.player_no_engine);
        setContentView(view);
    }
}
