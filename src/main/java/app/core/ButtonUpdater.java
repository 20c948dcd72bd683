/*
 * Refreshes an entry's button on a ReportScreen, then sets a text view from the checked flag and
 * the screen's hosted state. All of its inputs are captured at construction and reused on each
 * run.
 */
package app.core;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

public final class ButtonUpdater implements Runnable {
	public final ReportScreen state;
	public final Activity activity;
	public final TextView text;
	public final Button button;
	public final TemplateArchiveStore.Entry entry;
	public final boolean checked;
	public final TextView[] labels;
	public final TextView label;

	public ButtonUpdater(ReportScreen state, Activity activity, TextView text,
						 Button button, TemplateArchiveStore.Entry entry, boolean checked, TextView[] labels, TextView label) {
		this.state = state;
		this.activity = activity;
		this.text = text;
		this.button = button;
		this.entry = entry;
		this.checked = checked;
		this.labels = labels;
		this.label = label;
	}

	@Override
	public final void run() {
		// This runs before setText, so the text chosen below replaces anything this call leaves on
		// the same view.
		state.updateEntryButton(activity, text, button, entry, checked, labels, label);
		// Picks one of three decoded strings: one for unchecked, and for checked, one each for
		// hosted and not hosted.
		text.setText(!checked ? StringDecoder.decode(new byte[]{}, new byte[]{}) :
				state.isHosted() ? StringDecoder.decode(new byte[]{}, new byte[]{}) :
						StringDecoder.decode(new byte[]{}, new byte[]{}));
	}
}
