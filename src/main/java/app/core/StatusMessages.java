package app.core;

/** Checks of the main screen's state before it is used (TaskRunnable4 registerLogin, RequestSession.request). */
public final class StatusMessages {
    private StatusMessages() {
    }

    /** The reason the state can't be used yet (no title shown), or null when it can. */
    public static String checkValue(String title, UiMode mode) {
        if (title == null || title.isEmpty()) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        return null;
    }

    /** The status line for the state: the reason it can't be used yet, else its title. */
    public static String of(String title, UiMode mode) {
        String reason = checkValue(title, mode);
        return reason != null ? reason : title;
    }
}
