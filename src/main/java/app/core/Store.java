package app.core;

import android.content.SharedPreferences;

/**
 * A screen's request holder: while it is open and its state is not done, {@link #performAction} sends the
 * request through the attached {@link RequestSession} ({@code host}).
 */
public class Store {
    public boolean closed;
    public RequestSession host;
    public Snapshot2 state = Snapshot2.empty();

    /** The screen's typed text (PrefTextWatcher), kept in its preferences while the screen is open. */
    public static final String KEY_INPUT = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static void saveInput(Store store, SharedPreferences prefs, CharSequence text) {
        if (!store.closed) {
            prefs.edit().putString(KEY_INPUT, text.toString()).apply();
        }
    }

    public void performAction(String reason, String firstValue, String secondValue) {
        if (closed || (host == null ? state : host.client.state).done) {
            return;
        }
        if (host != null) {
            host.request(reason, firstValue, secondValue);
        }
    }
}
