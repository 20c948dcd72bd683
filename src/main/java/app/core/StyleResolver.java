package app.core;

/** Reads the main screen's status style (ObservableState.style). */
public final class StyleResolver {
    private StyleResolver() {
    }

    /** The text the style shows, or its host label when it has none. */
    public static String resolve(TaskPoller.PollResult style) {
        return style.text != null && !style.text.isEmpty() ? style.text : style.host;
    }
}
