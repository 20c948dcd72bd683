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
}
