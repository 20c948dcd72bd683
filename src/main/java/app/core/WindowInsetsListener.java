package app.core;

import android.view.View;

/** Receives a view's window insets (ViewAttrsLoader.InsetsListeners); returns the insets left to pass on. */
public interface WindowInsetsListener {
    InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets);
}
