/*
 * On click, looks up the record stored under key, takes the entry at index, copies four of its
 * values into the four edit texts and sets a decoded status message. A RuntimeException from the
 * lookup or any setText is caught and shown as another decoded status message, so fields written
 * before the failure keep their new text.
 */
package app.core;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class FillFieldsClickListener implements View.OnClickListener {
    public final CredentialManager store;
    public final String key;
    public final int index;
    public final EditText firstField;
    public final EditText secondField;
    public final EditText thirdField;
    public final EditText fourthField;
    public final TextView statusView;

    public FillFieldsClickListener(CredentialManager store, String key, int index, EditText firstField, EditText secondField, EditText thirdField, EditText fourthField, TextView statusView) {
        this.store = store;
        this.key = key;
        this.index = index;
        this.firstField = firstField;
        this.secondField = secondField;
        this.thirdField = thirdField;
        this.fourthField = fourthField;
        this.statusView = statusView;
    }

    @Override
    public final void onClick(View v) {
        try {
            // The same index picks the entry in getFields and the value in each getValue call
            // below.
            KeyedText fields = store.getFields(store.query(key, KeyedText.requiredKeys), index);

            firstField.setText(fields.getValue(index, StringDecoder.decode(new byte[]{}, new byte[]{})));
            secondField.setText(fields.getValue(index, StringDecoder.decode(new byte[]{}, new byte[]{})));
            thirdField.setText(fields.getValue(index, StringDecoder.decode(new byte[]{}, new byte[]{})));
            fourthField.setText(fields.getValue(index, StringDecoder.decode(new byte[]{}, new byte[]{})));
            statusView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (RuntimeException e) {
            statusView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }
}
