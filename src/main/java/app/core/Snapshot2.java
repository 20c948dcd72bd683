package app.core;

/** The account values shown on the main screen (ObservableState.state); empty until applyIfCurrent sets them. */
public final class Snapshot2 {
    public boolean done;
    public static final Snapshot2 EMPTY = new Snapshot2();

    public static Snapshot2 empty() {
        return EMPTY;
    }
}
