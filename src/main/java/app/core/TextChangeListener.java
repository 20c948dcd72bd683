/*
 * Text watcher that sends every edit to an optional callback, along with a fixed tag and the
 * field's full current text; the before and after hooks do nothing.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeListener implements TextWatcher {

    public final ScreenViewFactory.Callback listener;

    public TextChangeListener(ScreenViewFactory.Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With a null listener, edits are ignored rather than throwing.
        if (listener != null) listener.onItemSelectedWithExtra(StringDecoder.decode(new byte[]{},
                new byte[]{}), s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) { }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
}
