package app.core;

import android.text.Editable;
import android.text.TextWatcher;

/** Small view callbacks of the screens' dialogs and forms. */
public final class DialogViews {

    /** Gets a field's text after each change. */
    public interface TextCallback {
        void onTextEntered(String text);
    }

    /** A dialog's laid-out view as StatusListener gets it; no member of it is used. */
    public interface DialogLayout {
    }

    /** A TextWatcher that hands the field's text to a TextCallback. */
    public static TextWatcher watch(TextCallback callback) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callback.onTextEntered(s.toString());
            }
        };
    }
}
