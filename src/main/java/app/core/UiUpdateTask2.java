/*
 * UI runnable with two actions. Action 0 ends a submission and starts a load with the message; any
 * other action clears the destroyed flag and shows the message as a long toast.
 */
package app.core;

import android.widget.Toast;

public final class UiUpdateTask2 implements Runnable {
    public final int action;
    public final MainActivity host;

    public final String message;

    public UiUpdateTask2(MainActivity host, String message, int action) {
        this.action = action;
        this.host = host;
        this.message = message;
    }

    @Override
    public void run() {
        switch (action) {
            case 0 -> {
                // Both flags are cleared before startLoad runs, so it sees the submission already
                // finished.
                host.submitting = false;
                host.callbacks2.enabled = false;
                host.startLoad(message);
            }
            default -> {
                host.destroyed = false;
                Toast.makeText(host, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
