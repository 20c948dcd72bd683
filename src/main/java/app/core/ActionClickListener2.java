/*
 * Packs four different click actions into one View.OnClickListener, chosen by kind and fed by four
 * untyped slots (p1, p2, p3, callback) that each constructor fills differently. onClick copies the
 * slots into locals and casts them back to the types its branch expects, so each slot's meaning
 * depends entirely on kind. The actions are a report save, an account form submit, a nickname
 * save, a chooser dialog over entries, and three-way tab highlighting. The first constructor takes
 * kind from the caller and is the only way to reach branches 0 and 1. The other constructors fix
 * kind at 2, 3 and 4, and every kind outside 0 to 3 falls to the tab branch.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

public final class ActionClickListener2 implements View.OnClickListener {
    // selects which action onClick performs
    public final int kind;
    /**
     * First slot: the host pane from the first constructor, the nickname field for kind 2, the
     * entry list for kind 3, or the toolbar tab for kind 4.
     */
    public final Object p1;
    /**
     * Second slot: the output text view, the status view, the selection callback, or the search
     * tab, depending on the constructor.
     */
    public final Object p2;
    /**
     * Typed as KeyEvent.Callback so it can hold either an Activity or a view. Every branch casts
     * it to Activity except kind 1, which reads it as an EditText.
     */
    public final KeyEvent.Callback callback;
    /**
     * Third slot: the screen object, the join button, the search coordinator, or the card tab,
     * depending on the constructor.
     */
    public final Object p3;
    /**
     * kind is copied straight from layout, so the caller must pass 0 or 1 here, with argument
     * types matching that branch's casts, or onClick throws ClassCastException.
     */
    public ActionClickListener2(final Pane host, final Object screen, final KeyEvent.Callback renderer, final TextView output, final int layout) {
        kind = layout; p1 = host; p3 = screen; callback = renderer; p2 = output;
    }

    public ActionClickListener2(final EditText nick, final TextView status, final Activity activity, final Button join) {
        kind = 2; p1 = nick; p2 = status; callback = activity; p3 = join;
    }

    public ActionClickListener2(final List entries, final Activity activity, final SearchModel coordinator, final ScreenViewFactory.Callback onSelect) {
        kind = 3; p1 = entries; p2 = onSelect; callback = activity; p3 = coordinator;
    }

    public ActionClickListener2(final LinearLayout toolbar, final LinearLayout card, final LinearLayout search, final Activity host) {
        kind = 4; p1 = toolbar; p2 = search; callback = host; p3 = card;
    }

    @Override public final void onClick(final View view) {
        final KeyEvent.Callback host = callback;
        final Object tertiary = p3;
        final Object secondary = p2;
        final Object primary = p1;
        switch (kind) { case 0: {
                // These casts run outside the try, so a slot of the wrong type throws out of
                // onClick instead of being shown in the output view.
                final SnapshotCache.Snapshot snapshot = (SnapshotCache.Snapshot)tertiary;
                final Activity activity = (Activity)host;
                final TextView output = (TextView)secondary;
                final ReportScreen screen = (ReportScreen)primary;
                try {
                    final AppConfig configSpec = snapshot.config;
                    screen.saveNote(configSpec.name);
                    screen.selectedKey = configSpec.name;
                    screen.refreshEntries(activity);
                    output.setText(screen.formatRecord(configSpec));
                } catch (IOException | RuntimeException exception) {
                    output.setText(StringDecoder.decode(new byte[]{},new byte[]{}).concat(ReportScreen.errorMessage(exception)));
                }
                return;
            } case 1: {
                // Kind 1 reads tertiary and host as the two text fields, and primary as the
                // account manager whose session is passed to resolve.
                final AccountManager.AccountResult result = AccountManager.resolve(((AccountManager)primary).session, ((EditText)tertiary).getText().toString(), ((EditText)host).getText().toString());
                // Both fields are cleared only on SUCCESS, so a failed attempt keeps the typed
                // input for correction; the result is shown either way.
                if (result == AccountManager.AccountResult.SUCCESS) {
                    ((EditText)tertiary).setText("");
                    ((EditText)host).setText("");
                }
                AccountManager.showResult((TextView)secondary, result);
                return;
            } case 2: {
                final EditText input = (EditText)primary;
                // Because of the trim, a nickname of only spaces counts as empty and focus returns
                // to the field.
                final String nick = input.getText().toString().trim();
                if (nick.isEmpty()) {
                    ((TextView)p2).setText(StringDecoder.decode(new byte[]{},new byte[]{}));
                    input.requestFocus();
                } else {
                    ((Activity)host).getPreferences(Context.MODE_PRIVATE).edit().putString(StringDecoder.decode(new byte[]{},new byte[]{}), nick).apply();
                    ((Button)p3).performClick();
                    ((TextView)p2).setText(StringDecoder.decode(new byte[]{},new byte[]{}).concat(nick));
                }
                return;
            } case 3: {
                final List entries = (List)primary;
                // With zero or one entry there is nothing to choose between, so no dialog is
                // built.
                if (entries.size() > 1) {
                    final Activity activity = (Activity)host;
                    final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(StringDecoder.decode(new byte[]{},new byte[]{})).create();
                    final GridLayout grid = new GridLayout(activity); grid.setColumnCount(2); grid.setUseDefaultMargins(false); grid.setPadding(ViewKit.dp(activity, 16), ViewKit.dp(activity, 8), ViewKit.dp(activity, 16), ViewKit.dp(activity, 16));
                    for (final ArtifactSpec item : (List<ArtifactSpec>)entries) {
                        final boolean selected = item.name.equals(((SearchModel)p3).selectedKey);
                        final GridLayout.LayoutParams lp;
                        final LinearLayout row = ViewKit.createRow(activity, 14);
                        // A width of 0 with column weight 1 makes the two columns split the row
                        // width equally; each cell is 94dp high with 4dp margins on every side.
                        lp = new GridLayout.LayoutParams(); lp.width = 0; lp.height = ViewKit.dp(activity, 94); lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f); lp.setMargins(ViewKit.dp(activity, 4), ViewKit.dp(activity, 4), ViewKit.dp(activity, 4), ViewKit.dp(activity, 4));
                        row.setPadding(ViewKit.dp(activity, 10), ViewKit.dp(activity, 8), ViewKit.dp(activity, 10), ViewKit.dp(activity, 8));
                        final SearchModel coordinator = (SearchModel)p3;
                        row.setBackground(ViewKit.roundedBackground(activity, selected ? ViewKit.selectedColor : Color.WHITE, 14, 1, ViewKit.borderColor));
                        row.addView(ViewKit.createText(activity, item.title, 14, ViewKit.titleColor, true));
                        final String key = item.name;
                        SearchModel.ConnectionState state = coordinator.statuses.get(key);
                        // A key with no recorded status shows the coordinator's defaultStatus if
                        // it is the selected key, and UNKNOWN otherwise. For example, with an
                        // empty statuses map, only the selected item shows defaultStatus.
                        if (state == null) state = key.equals(coordinator.selectedKey) ? coordinator.defaultStatus : SearchModel.ConnectionState.UNKNOWN;
                        final SearchModel.LayoutMode layoutMode = coordinator.modeOf(key);
                        row.addView(ViewKit.createText(activity, state.label, 12, ViewKit.statusColor(state), false));
                        row.addView(ViewKit.createText(activity, layoutMode.label, 11, layoutMode == SearchModel.LayoutMode.COMPACT ? ViewKit.accentColor : ViewKit.mutedColor, false));
                        row.setContentDescription(StringDecoder.decode(new byte[]{},new byte[]{}) + item.title);
                        // Each row gets its own listener holding the dialog, whether this row is
                        // the current selection, the selection callback, and the item.
                        row.setOnClickListener(new DialogDismissListener(dialog, selected, (ScreenViewFactory.Callback)secondary, item));
                        grid.addView(row, lp);
                    }
                    // The grid is attached before show, so the dialog opens with every row already
                    // built.
                    dialog.setView(grid); dialog.setOnShowListener(new DialogShowListener(dialog, false, false)); dialog.show();
                }
                return;
            } default: {
                ((View)primary).setSelected(view == primary); ((View)secondary).setSelected(view == secondary); ((View)tertiary).setSelected(view == tertiary);
                // Backgrounds follow the selection just set: the clicked tab gets the accent fill
                // and a light blue border, and the other two get white with the normal border. A
                // click from a view other than these three deselects and whitens all of them.
                final Activity activity = (Activity)host;
                ((View)primary).setBackground(TabStyle.roundedBackground(activity, view == primary ? TabStyle.colorAccent : Color.WHITE, 16, 1, view == primary ? Color.rgb(147, 197, 253) : TabStyle.borderColor));
                ((View)secondary).setBackground(TabStyle.roundedBackground(activity, view == secondary ? TabStyle.colorAccent : Color.WHITE, 16, 1, view == secondary ? Color.rgb(147, 197, 253) : TabStyle.borderColor));
                ((View)tertiary).setBackground(TabStyle.roundedBackground(activity, view == tertiary ? TabStyle.colorAccent : Color.WHITE, 16, 1, view == tertiary ? Color.rgb(147, 197, 253) : TabStyle.borderColor));
                return;
            } }
    }
}
