package app.core;

/** Holder of the accessibility action argument type used by BottomSheetArgs. */
public final class ViewActions {

    public interface Action {
    }
}
