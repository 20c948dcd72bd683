package app.core;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The verification-code page: four one-digit boxes (FieldBinding keeps each digit in the state and hands it on
 * under the box's tag), an error line, and a submit that sends the four digits as an SMS sign-in.
 */
public final class CodeInputView extends LinearLayout {

    /** The digits typed so far. */
    public static final class CodeState {
        public String digit1 = "";
        public String digit2 = "";
        public String digit3 = "";
        public String digit4 = "";
    }

    public final AuthController.Callback listener;
    public final CodeState state;
    public final EditText digit1Input;
    public final EditText digit2Input;
    public final EditText digit3Input;
    public final EditText digit4Input;
    public final TextView errorView;
    public boolean restoring;

    public CodeInputView(Activity activity, AuthController.Callback listener, CodeState state) {
        super(activity);
        setOrientation(VERTICAL);
        this.listener = listener;
        this.state = state != null ? state : new CodeState();
        addView(LayoutFactory.createTitleBar(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener));
        LinearLayout column = LayoutFactory.createPageColumn(activity);
        LinearLayout row = new LinearLayout(activity);
        restoring = true;
        digit1Input = addDigit(activity, row, this.state.digit1);
        digit2Input = addDigit(activity, row, this.state.digit2);
        digit3Input = addDigit(activity, row, this.state.digit3);
        digit4Input = addDigit(activity, row, this.state.digit4);
        restoring = false;
        column.addView(row, LayoutFactory.createFieldParams(activity));
        errorView = LayoutFactory.createErrorText(activity);
        column.addView(errorView);
        android.widget.Button submit = LayoutFactory.createPrimaryButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        submit.setOnClickListener(view -> submit(AuthController.WIRE_NAME));
        column.addView(submit, LayoutFactory.createButtonParams(activity, 16));
        LayoutFactory.addScrollableContent(this, activity, column);
    }

    private EditText addDigit(Activity activity, LinearLayout row, String digit) {
        EditText box = LayoutFactory.createInputField(InputType.TYPE_CLASS_NUMBER, activity, "");
        box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        box.setText(digit);
        box.addTextChangedListener(DialogViews.watch(new FieldBinding(this, box, AuthController.WIRE_NAME)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutFactory.toDp(activity, 52), 1f);
        params.rightMargin = LayoutFactory.toDp(activity, 8);
        row.addView(box, params);
        return box;
    }

    public final void clearError() {
        LayoutFactory.clearError(errorView);
    }

    /** A digit box changed: once all four are there the code goes out under the box's tag. */
    public final void notifyListener(String tag, String text) {
        if (!text.isEmpty() && code().length() == 4) {
            submit(tag);
        }
    }

    public final String code() {
        return state.digit1 + state.digit2 + state.digit3 + state.digit4;
    }

    /** Sends the code as an SMS sign-in; an incomplete code is refused under the boxes. */
    public final void submit(String name) {
        if (code().length() != 4) {
            LayoutFactory.showText(errorView, LayoutFactory.textLabel1);
            return;
        }
        listener.onItemSelectedWithExtra(name, code());
        listener.onAction(AuthController.ACTION_SUBMIT_SMS_LOGIN, errorView);
    }
}
