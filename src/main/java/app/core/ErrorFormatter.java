package app.core;

import android.view.View;

// Only the part the pairing files use (TargetPredicate kind 0): a row and its card view. The rest of this
// class (entries, format) belongs to its callers' areas.
public final class ErrorFormatter {
    public static final class Row {
        public View card;
    }
}
