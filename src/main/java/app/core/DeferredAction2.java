/*
 * Runs one of several MainActivity operations, picked by an index fixed at construction, on
 * whatever thread runs it. Most branches forward to a single activity method. Branch 1 and the
 * default branch reset activity fields themselves and then call renderPage, so the render sees the
 * cleared state. Branch 3 applies a style and status built from the activity's eventBus to the
 * window's decor view.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

public final class DeferredAction2 implements Runnable {
    public final int caseIndex;
    public final MainActivity target;

    public DeferredAction2(MainActivity mainActivity, int i) {
        this.caseIndex = i;
        this.target = mainActivity;
    }

    @Override
    public final void run() {
        // The activity is read once here and used by every branch.
        MainActivity mainActivity = this.target;
        switch (this.caseIndex) {
            case 0:
                mainActivity.showPermissionDialog();
                return;
            case 1:
                // Clears the key, URL and pending queue and returns the state to INITIAL before
                // renderPage, so the page is drawn from a fresh start; a long toast follows.
                mainActivity.hashKey = null;
                mainActivity.currentUrl = null;
                mainActivity.state = PageState.INITIAL;
                mainActivity.pendingQueue.clear();
                mainActivity.renderPage();
                AppUtils3.showToast(new byte[]{}, new byte[]{}, mainActivity, Toast.LENGTH_LONG);
                return;
            case 2:
                mainActivity.showDialog2();
                return;
            case 3:
                View decorView = mainActivity.getWindow().getDecorView();
                ObservableState observableState = mainActivity.eventBus;
                // The style and the title and mode are read from eventBus now, at run time, not
                // when this task was made.
                DensityUtils.apply(decorView, StyleResolver.resolve(observableState.style), StatusMessages.of(observableState.title, observableState.mode));
                return;
            case 4:
                mainActivity.requestPage(false, true);
                return;
            case 5:
                mainActivity.requestMore(false);
                return;
            case 6:
                mainActivity.requestSync(true);
                return;
            case 7:
                // Starts the transfer with the eventBus key before sending the action.
                mainActivity.startTransfer3(mainActivity.eventBus.key);
                mainActivity.sendAction(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            case 8:
                mainActivity.loadPageData();
                return;
            default:
                // Clears the busy flag, loader, mode and retry count and replaces config2 with
                // copyWith(0, null) before re-rendering.
                mainActivity.busy = false;
                mainActivity.loader = null;
                mainActivity.mode = null;
                mainActivity.retryCount = 0;
                mainActivity.statusMessage = StringDecoder.decode(new byte[]{}, new byte[]{});
                mainActivity.config2 = mainActivity.config2.copyWith(0, null);
                mainActivity.renderPage();
                return;
        }
    }
}
