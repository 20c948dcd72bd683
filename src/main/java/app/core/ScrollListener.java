package app.core;

import androidx.core.widget.NestedScrollView;

public final class ScrollListener implements NestedScrollView.d3 {
}
