package app.core;

import android.widget.RadioButton;

/**
 * A settings pane with a radio choice; {@code selectedKey} holds the chosen value (null: the system default).
 * RadioCheckListener sets it from the checked button (secondRadio or not) and has the pane redraw itself.
 */
public abstract class SettingsPane {
    public String selectedKey;
    public RadioButton secondRadio;

    public abstract void refreshUi();

    /** Shows a polled task status (ActionConsumer kind 2 hands the TaskPoller's results here). */
    public abstract void showState(TaskPoller.PollResult state);
}
