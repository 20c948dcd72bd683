package app.core;

/** Builds the screens' views; Callback receives what the user selected on them. */
public final class ScreenViewFactory {
    private ScreenViewFactory() {
    }

    /** The selection callback (AuthController.Callback extends it; LayoutFactory.reportMessage): a selection, or a named value. */
    public interface Callback {
        void onItemSelected(String selection);

        void onItemSelectedWithExtra(String name, String value);
    }
}
