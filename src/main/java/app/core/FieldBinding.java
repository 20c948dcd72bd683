/*
 * One class serves two roles through untyped fields. As a text callback, owner is a CodeInputView,
 * target one of its EditTexts and extra a String key for the listener. As a commit callback, owner
 * is an AtomicDirectoryWriter, target a DigestManifest and extra the next commit callback. An
 * instance built for one role throws ClassCastException if used in the other.
 */
package app.core;

import android.widget.EditText;

import java.io.IOException;

public final class FieldBinding implements DialogViews.TextCallback, TransactionalDirectory.Callback {
    public final Object owner;
    public final Object target;
    public final Object extra;

    public FieldBinding(final Object owner, final Object target, final Object extra) {
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onTextEntered(String text) {
        final CodeInputView view = (CodeInputView) owner;
        // Text changes while the view is restoring are dropped, so neither the state nor the
        // listener sees them.
        if (view.restoring) return;

        final EditText input = (EditText) target;
        // Any input that is not one of the first three fields is stored as the fourth digit.
        if (input == view.digit1Input) view.state.digit1 = text;
        else if (input == view.digit2Input) view.state.digit2 = text;
        else if (input == view.digit3Input) view.state.digit3 = text;
        else view.state.digit4 = text;

        view.clearError();
        view.notifyListener((String) extra, text);
    }

    @Override
    public final void onCommit() throws IOException {
        final AtomicDirectoryWriter writer = (AtomicDirectoryWriter) owner;
        final DigestManifest manifest = (DigestManifest) target;
        // Verification runs first; if it throws, the chained onCommit is never reached.
        manifest.verify(writer.root, true);
        ((TransactionalDirectory.Callback) extra).onCommit();
    }
}
