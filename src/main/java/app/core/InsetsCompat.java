package app.core;

import android.view.WindowInsets;

/** A view's window insets: the system-bar top/bottom and the insets of a type mask (WindowInsets.Type bits). */
public final class InsetsCompat {
    public static final InsetsCompat CONSUMED = new InsetsCompat(WindowInsets.CONSUMED);

    public final WindowInsets insets;
    public final Impl impl;

    public InsetsCompat(WindowInsets insets) {
        this.insets = insets;
        this.impl = new Impl(insets);
    }

    public int getTop() {
        return impl.getInsets(WindowInsets.Type.systemBars()).top;
    }

    public int getBottom() {
        return impl.getInsets(WindowInsets.Type.systemBars()).bottom;
    }

    public static final class Impl {
        public final WindowInsets insets;

        public Impl(WindowInsets insets) {
            this.insets = insets;
        }

        public EdgeInsets getInsets(int typeMask) {
            return EdgeInsets.fromInsets(insets.getInsets(typeMask));
        }
    }
}
