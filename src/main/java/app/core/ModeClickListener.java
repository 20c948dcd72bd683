package app.core;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/** Kind 4: a password field's show/hide toggle (the cursor stays at the end). */
public final class ModeClickListener implements View.OnClickListener {
    public final EditText field;
    public final int kind;
    public final Button toggle;

    public ModeClickListener(EditText field, int kind, Button toggle) {
        this.field = field;
        this.kind = kind;
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View view) {
        boolean hidden = (field.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        field.setInputType(InputType.TYPE_CLASS_TEXT
                | (hidden ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        toggle.setSelected(hidden);
        field.setSelection(field.getText().length());
    }
}
