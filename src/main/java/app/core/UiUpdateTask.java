/*
 * Runs one of two unrelated UI jobs chosen by the constructor that built the task; the untyped
 * fields are cast back in run() according to kind. Kind 0 applies a received JSON configuration to
 * an Analytics holder and reports outcomes by writing index 0 of one-element boolean arrays
 * supplied by the caller. Kind 1 compares two saved strings with two text fields, writes the
 * number of differences into a label, and enables two buttons from that count and the fields'
 * contents.
 */
package app.core;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Objects;

import org.json.JSONObject;

public final class UiUpdateTask implements Runnable {
    // 0: apply a received configuration, 1: refresh the change counter and buttons.
    public final int kind;
    /**
     * Kind 0: whether input is to be installed as the new config; kind 1: whether the label keeps
     * its old text when nothing differs.
     */
    public final boolean flag;
    /**
     * These Object slots hold different types per kind, so each is only meaningful together with
     * the constructor that filled it.
     */
    public final Object input;
    public final Object holder;
    public final Object aux;
    public final Object extra;
    public final Object output;
    public final Object action;

    /**
     * aux, output and action are one-element arrays used as out-parameters; run() writes only
     * their index 0.
     */
    public UiUpdateTask(boolean flag, JSONObject input, Analytics holder, boolean[] aux, String extra, boolean[] output, boolean[] action) {
        this.kind = 0;
        this.flag = flag;
        this.input = input;
        this.holder = holder;
        this.aux = aux;
        this.extra = extra;
        this.output = output;
        this.action = action;
    }

    /**
     * action takes the first Button and extra the second.
     */
    public UiUpdateTask(String[] input, EditText holder, EditText aux, boolean flag, TextView output, Button action, Button extra) {
        this.kind = 1;
        this.input = input;
        this.holder = holder;
        this.aux = aux;
        this.flag = flag;
        this.output = output;
        this.action = action;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // result is never reassigned, so it only supplies true when the second button is enabled.
        boolean result = true;
        switch (kind) {
            case 0:
                {
                    boolean flag = this.flag;
                    JSONObject input = (JSONObject) this.input;
                    Analytics holder = (Analytics) this.holder;
                    boolean[] aux = (boolean[]) this.aux;
                    String extra = (String) this.extra;
                    boolean[] output = (boolean[]) this.output;
                    boolean[] action = (boolean[]) this.action;
                    // Without flag nothing is installed: aux[0] is set only when the boolean
                    // option is false, the string option equals the decoded value and a config
                    // already exists; otherwise the holder is invalidated and reset.
                    if (!flag) {
                        if (!input.optBoolean(StringDecoder.decode(new byte[]{},
                                new byte[]{}))
                                && StringDecoder.decode(new byte[]{},
                                new byte[]{})
                                        .equals(input.optString(StringDecoder.decode(new byte[]{},
                                                new byte[]{})))
                                && holder.config != null) {
                            aux[0] = true;
                        } else {
                            holder.invalidate();
                            holder.resetAll();
                        }
                    } else {
                        // An existing config is reset only when one of its two string options
                        // differs from input's value or from extra; with no config yet nothing is
                        // reset.
                        if (holder.config != null && (!Objects.equals(holder.config.optString(StringDecoder.decode(new byte[]{},
                                    new byte[]{})),
                                            input.optString(StringDecoder.decode(new byte[]{},
                                                    new byte[]{})))
                                || !Objects.equals(holder.config.optString(StringDecoder.decode(new byte[]{},
                                        new byte[]{})), extra))) {
                            holder.invalidate();
                            holder.resetAll();
                        }
                        // output[0] captures disabled before it is cleared; then input becomes the
                        // config, the retry time is zeroed and action[0] records that it was
                        // applied.
                        output[0] = holder.disabled;
                        holder.config = input;
                        holder.disabled = false;
                        holder.nextRetryTime = 0L;
                        action[0] = true;
                    }
                    return;
                }
            default:
                {
                    String[] input = (String[]) this.input;
                    String first = input[0];
                    EditText holder = (EditText) this.holder;
                    // changes counts the fields that differ from their saved values, 0 to 2; saved
                    // {a, b} with fields showing a and c gives 1.
                    int changes = !first.equals(holder.getText().toString()) ? 1 : 0;
                    String second = input[1];
                    EditText aux = (EditText) this.aux;
                    if (!second.equals(aux.getText().toString())) {
                        changes++;
                    }
                    // With flag set and no changes the label keeps its old text; otherwise it
                    // shows the count between two decoded strings.
                    if (!this.flag || changes > 0) {
                        String text = StringDecoder.decode(new byte[]{},
                                new byte[]{}) + changes
                                + StringDecoder.decode(new byte[]{},
                                new byte[]{});
                        ((TextView) this.output).setText(text);
                    }
                    boolean changed = changes > 0;
                    ((Button) this.action).setEnabled(changed);
                    // The second button is enabled when anything changed or either field has text;
                    // both fields empty and matching empty saved values disables it.
                    boolean enabled = changes <= 0 && holder.length() <= 0 && aux.length() <= 0 ? false : result;
                    ((Button) this.extra).setEnabled(enabled);
                    return;
                }
        }
    }
}
