package app.core;

import android.app.Activity;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.View;

/** A settings page (DeviceInfo, SettingsPage): a scrolling column of form controls built in code. */
public abstract class BasePage extends Activity {
    public LinearLayout column;

    public final void createColumn() {
        column = SdkHelper.createLayout(this, LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    public final TextView addText(int id, int text) {
        TextView view = LayoutFactory.createBodyText(this, text == 0 ? "" : getString(text));
        view.setId(id);
        column.addView(view);
        return view;
    }

    /** A spinner listing the values' descriptions in enum order; onChange runs on each selection. */
    public final Spinner addSpinner(int id, Enum<?>[] values, Runnable onChange) {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = DeviceInfo.describe(values[i]);
        }
        Spinner spinner = new Spinner(this);
        spinner.setId(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels));
        spinner.setOnItemSelectedListener(new SelectionListener(onChange));
        column.addView(spinner);
        return spinner;
    }

    public final CheckBox addCheckBox(int id, int text) {
        CheckBox box = new CheckBox(this);
        box.setId(id);
        box.setText(text);
        column.addView(box);
        return box;
    }

    public final EditText addEdit(int id, int hint) {
        EditText edit = LayoutFactory.createInputField(InputType.TYPE_CLASS_TEXT, this, getString(hint));
        edit.setId(id);
        column.addView(edit);
        return edit;
    }

    public final Button addButton(int id, int text, View.OnClickListener listener) {
        Button button = LayoutFactory.createPrimaryButton(this, getString(text));
        button.setId(id);
        button.setOnClickListener(listener);
        column.addView(button);
        return button;
    }
}
