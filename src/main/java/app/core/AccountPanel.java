package app.core;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * The account page: the signed-in account's setting switch (CheckChangeListener kind 0 keeps a change as a
 * property with the account's session) and sign-out.
 */
public final class AccountPanel extends LinearLayout {

    /** What the page shows: whether the account's setting is on. */
    public static final class State {
        public boolean enabled;
    }

    public final State state;
    public final CheckBox settingSwitch;
    public boolean updating;

    public AccountPanel(Activity activity, AuthController.Callback listener, State state) {
        super(activity);
        setOrientation(VERTICAL);
        this.state = state != null ? state : new State();
        LinearLayout titleBar = LayoutFactory.createTitleBar(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener);
        addView(titleBar);
        LinearLayout column = LayoutFactory.createPageColumn(activity);
        LinearLayout card = LayoutFactory.createCard(activity, 20);
        settingSwitch = new CheckBox(activity);
        settingSwitch.setOnCheckedChangeListener(new CheckChangeListener(0, this));
        card.addView(settingSwitch);
        Button signOut = LayoutFactory.createPrimaryButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}));
        signOut.setOnClickListener(view -> listener.onAction(AuthController.ACTION_SIGN_OUT, null));
        card.addView(signOut, LayoutFactory.createButtonParams(activity, 16));
        column.addView(card);
        LayoutFactory.addScrollableContent(this, activity, column);
        refresh();
    }

    /** Shows the state again (without handing the change on). */
    public final void refresh() {
        updating = true;
        settingSwitch.setChecked(state.enabled);
        updating = false;
    }

    public final void setProperty(String name, String value) {
        AuthController.session(getContext()).store.edit().putString(name, value).apply();
    }
}
