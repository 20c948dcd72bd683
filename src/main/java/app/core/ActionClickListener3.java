/*
 * Routes a click to one of seven branches chosen by the action code, and each branch casts target
 * and payload to the types it expects. Code 0 toggles one TextView between shown and gone and
 * updates a second TextView's text. Code 1 starts an activity from an intent built for the payload
 * string. Code 2 opens an item by its key, and code 3 copies a label's value to the clipboard and
 * shows a toast. Code 4, code 5 and every other code pass a prefixed id or token to a screen
 * callback.
 */
package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Nothing checks the range of action, so if target or payload do not have the types that
     * action's branch casts to, the click throws a ClassCastException.
     */
    public final int action;
    public final Object target;
    public final Object payload;

    public ActionClickListener3(Object target, int action, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                TextView onBind = (TextView) target;
                // An INVISIBLE view also counts as closed, so a click opens it; closing always
                // uses GONE, which frees the view's layout space.
                boolean shouldOpen = onBind.getVisibility() != View.VISIBLE;
                onBind.setVisibility(shouldOpen ? View.VISIBLE : View.GONE);
                String arrow = shouldOpen ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{});
                ((TextView) payload).setText(arrow);
                break;
            }
            case 1: {
                Activity onBind = (Activity) target;
                Intent other = WebPageActivity.createIntentForType(onBind, (String) payload);
                onBind.startActivity(other);
                break;
            }
            case 2: {
                ListScreen.Host onBind = (ListScreen.Host) target;
                ItemData.Item onBind1 = (ItemData.Item) payload;
                ListScreen.openItem(onBind, ListScreen.itemPrefix + onBind1.key);
                break;
            }
            case 3: {
                Activity onBind = (Activity)target;
                String service = StringDecoder.decode(new byte[]{}, new byte[]{});
                ClipboardManager manager = (ClipboardManager)onBind.getSystemService(service);
                // getSystemService can return null, and then the click copies nothing and shows no
                // toast.
                if (manager != null) {
                    RemoteParser.Label other = (RemoteParser.Label) payload;
                    ClipData data = ClipData.newPlainText(other.label, other.value);
                    manager.setPrimaryClip(data);
                    Toast.makeText(onBind, StringDecoder.decode(new byte[]{}, new byte[]{}) + other.value, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 4: {
                ScreenViewFactory.Callback onBind = (ScreenViewFactory.Callback) target;
                RemoteParser.Summary onBind1 = (RemoteParser.Summary) payload;
                UiFactory.dispatchAction(onBind, StringDecoder.decode(new byte[]{}, new byte[]{}) + onBind1.id);
                break;
            }
            case 5: {
                ScreenViewFactory.Callback onBind = (ScreenViewFactory.Callback) target;
                Channel onBind1 = (Channel) payload;
                LayoutFactory2.reportSelection(onBind, LayoutFactory2.labelError + onBind1.info.id);
                break;
            }
            // Catches every code other than 0 to 5, so any unknown code is handled as a token
            // selection.
            default: {
                ScreenViewFactory.Callback onBind = (ScreenViewFactory.Callback) target;
                ExpiringToken2 other = (ExpiringToken2) payload;
                LayoutFactory2.reportSelection(onBind, LayoutFactory2.withPrefix(other.token));
            }
        }
    }
}
