/*
 * End icon delegate for the given text input layout; clearing the long click passes null to remove
 * the end icon's long-click listener.
 */
package app.core;

public final class EndIconResetBehavior extends EndIconDelegate {
    public EndIconResetBehavior(com.google.android.material.textfield.a0 textInputLayout) {
        super(textInputLayout);
    }

    @Override
    public final void clearEndIconLongClick() {
        this.endIconLayout.setEndIconOnLongClickListener(null);
    }
}
