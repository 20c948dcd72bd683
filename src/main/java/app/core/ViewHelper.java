package app.core;

/** Holder of the unhandled-key handler type used by UnhandledKeyListener (androidx.core ViewCompat). */
public final class ViewHelper {

    public interface KeyHandler {
        boolean handleKey();
    }
}
