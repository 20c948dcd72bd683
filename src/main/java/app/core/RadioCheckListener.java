package app.core;

import android.widget.RadioGroup;

/**
 * Updates the pane's selected key from the checked radio button; {@code mode} picks the value pair.
 */
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final SettingsPane owner;

    public RadioCheckListener(SettingsPane dispatcher, int kind) {
        mode = kind;
        owner = dispatcher;
    }

    @Override
    public void onCheckedChanged(RadioGroup g, int id) {
        switch (this.mode) {
            case 0:
                owner.selectedKey = id == owner.secondRadio.getId()
                        ? StringDecoder.decode(new byte[]{},
                        new byte[]{})
                        : StringDecoder.decode(new byte[]{},
                        new byte[]{});
                owner.refreshUi();
                break;
            default:
                owner.selectedKey = id == owner.secondRadio.getId()
                        ? StringDecoder.decode(new byte[]{},
                        new byte[]{})
                        : StringDecoder.decode(new byte[]{},
                        new byte[]{});
                owner.refreshUi();
                break;
        }
    }
}
