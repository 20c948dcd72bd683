package app.core;

/** Builds the screens' views; Callback receives what the user selected on them. */
public final class ScreenViewFactory {
    private ScreenViewFactory() {
    }

    /** The selection callback (same shape as AuthController.Callback, LayoutFactory.reportMessage). */
    public interface Callback {
        void onItemSelected(String selection);
    }
}
