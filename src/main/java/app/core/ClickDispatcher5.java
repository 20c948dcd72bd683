/*
 * Click listener that forwards each click to one of the owner's handlers, chosen by kind: 0 calls
 * the primary, 1 the secondary, 2 the tertiary.
 */
package app.core;

import android.view.View;

public final class ClickDispatcher5 implements View.OnClickListener {
    public final int kind;
    public final FormScreen owner;

    public ClickDispatcher5(FormScreen owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: owner.handlePrimaryClick(); return;
            case 1: owner.handleSecondaryClick(); return;
            case 2: owner.handleTertiaryClick(); return;
            // Any other kind falls back to the secondary handler.
            default: owner.handleSecondaryClick(); return;
        }
    }
}
