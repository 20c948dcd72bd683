package app.core;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The package selection form: a chip per package (ChipSelectionListener keeps selectedIds), a spinner and three
 * fields, and a submit button (ClickDispatcher4 kind 1) that refuses an empty selection. ClickDispatcher5 and
 * ClickHandler5 drive its other buttons. What receives a submission is not in the app: the form keeps it.
 */
public final class FormScreen extends BaseScreen {
    public final Activity activity;
    public final List<PackageDescriptor> packages;
    public final TreeSet<String> selectedIds = new TreeSet<>();
    public final List<CheckBox> chips = new ArrayList<>();
    public Button submitButton;
    public TextView statusText;
    public Spinner spinner;
    public EditText[] fields;
    public List<String> submitted;

    public FormScreen(Activity activity, List<PackageDescriptor> packages) {
        this.activity = activity;
        this.packages = packages;
    }

    public final LinearLayout build(List<String> options) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        for (PackageDescriptor item : packages) {
            LinearLayout chipRow = new LinearLayout(activity);
            CheckBox chip = new CheckBox(activity);
            chip.setText(item.title);
            chip.setOnCheckedChangeListener(new ChipSelectionListener(this, item, true, chipRow));
            chipRow.addView(chip);
            chips.add(chip);
            root.addView(chipRow);
        }
        spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, options));
        root.addView(spinner);
        fields = new EditText[]{new EditText(activity), new EditText(activity), new EditText(activity)};
        for (EditText field : fields) {
            root.addView(field);
        }
        statusText = new TextView(activity);
        root.addView(statusText);
        submitButton = new Button(activity);
        submitButton.setText(R.string.form_submit);
        submitButton.setOnClickListener(new ClickDispatcher4(this, activity, spinner, fields[0], fields[1], fields[2],
                statusText));
        root.addView(submitButton);
        Button reset = new Button(activity);
        reset.setText(R.string.form_reset);
        reset.setOnClickListener(new ClickDispatcher5(this, 1));
        root.addView(reset);
        refresh();
        return root;
    }

    public final void submit(Activity activity, Spinner option, EditText first, EditText second, EditText third,
                             TextView label, boolean confirmed) {
        if (selectedIds.isEmpty()) {
            label.setText(R.string.form_nothing_selected);
            return;
        }
        List<String> submission = new ArrayList<>(selectedIds);
        submission.add(String.valueOf(option.getSelectedItem()));
        submission.add(first.getText().toString());
        submission.add(second.getText().toString());
        submission.add(third.getText().toString());
        submitted = submission;
        submitButton.setEnabled(false);
        label.setText(R.string.form_submitted);
    }

    public final void refresh() {
        submitButton.setEnabled(submitted == null && !selectedIds.isEmpty());
    }

    public final void showMessage(int color, String message) {
        statusText.setTextColor(color);
        statusText.setText(message);
    }

    public final void handlePrimaryClick() {
        submit(activity, spinner, fields[0], fields[1], fields[2], statusText, false);
    }

    public final void handleSecondaryClick() {
        resetSubmit();
    }

    public final void handleTertiaryClick() {
        matchSubmit();
    }

    // Clears the selection and any submission so the form can be filled again.
    public final void resetSubmit() {
        for (CheckBox chip : chips) {
            chip.setChecked(false);
        }
        selectedIds.clear();
        submitted = null;
        statusText.setText("");
        refresh();
    }

    // Checks the chips of the packages already selected (e.g. after the list was rebuilt).
    public final void matchSubmit() {
        for (int i = 0; i < chips.size(); i++) {
            chips.get(i).setChecked(selectedIds.contains(packages.get(i).name));
        }
        refresh();
    }
}
