package app.core;

/** The main screen's display mode (ObservableState.mode). */
public enum UiMode {
    DEFAULT
}
