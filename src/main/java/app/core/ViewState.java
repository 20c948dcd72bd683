package app.core;

/** MainActivity's screen state (config2): the main state record its layout is built from. */
public final class ViewState {
    public final ConfigRecord layout;

    public ViewState(ConfigRecord layout) {
        this.layout = layout;
    }

    public final ViewState withLayout(ConfigRecord layout) {
        return new ViewState(layout);
    }
}
