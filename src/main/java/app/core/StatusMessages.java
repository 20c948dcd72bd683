package app.core;

/** Status texts for the main screen's account state (ObservableState title and mode). */
public final class StatusMessages {

    private StatusMessages() {
    }

    /** Why no request can be made for this title in this mode, or null when one can. */
    public static String checkValue(String title, UiMode mode) {
        if (title == null || title.isEmpty()) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        return null;
    }
}
