package app.core;

/**
 * Reports selections made on a built screen. The prefix of selection labels is not in the project (stripped with
 * the hidden strings): it is empty here.
 */
public final class LayoutFactory2 {
    public static final String labelError = "";

    private LayoutFactory2() {
    }

    public static String withPrefix(String value) {
        return labelError + value;
    }

    public static void reportSelection(ScreenViewFactory.Callback callback, String selection) {
        if (callback != null) {
            callback.onItemSelected(selection);
        }
    }
}
