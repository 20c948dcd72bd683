/*
 * Click handler that prefixes the item's token with LayoutFactory2.withPrefix and passes the
 * result to the callback through reportSelection.
 */
package app.core;

public final class CopyClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final ScreenViewFactory.Callback callback;
    public final ExpiringToken2 item;

    public CopyClickListener(ScreenViewFactory.Callback callback, ExpiringToken2 item, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.item = item;
    }

    @Override public void onClick(android.view.View v) {
        // mode picks a branch, but each branch shown prefixes item.token and reports it, so mode 0
        // and any other mode report the same string.
        switch (mode) {
            case 0: {
                String code = LayoutFactory2.withPrefix(item.token);
                LayoutFactory2.reportSelection(callback, code);
                return;
            }
            default: {
                String token = LayoutFactory2.withPrefix(item.token);
                LayoutFactory2.reportSelection(callback, token);
                return;
            }
        }
    }
}
