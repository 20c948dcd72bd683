/*
 * Runnable that performs one of several MainActivity actions, chosen by an integer code fixed at
 * construction. Each run switches on the code and calls into the activity. Codes 0 to 8 have their
 * own branches, and any other value updates the task state with a decoded message.
 */
package app.core;

import android.widget.Toast;

public final class TaskRunnable5 implements Runnable {
    public final int action;
    public final MainActivity target;

    public TaskRunnable5(MainActivity mainActivity, int i) {
        this.action = i;
        this.target = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.target;
        switch (this.action) {
            case 0:
                String str = MainActivity.tag;
                mainActivity.renderPage();
                return;
            case 1:
                // Case 1 clears the paused flag and the start time before showing a long toast, so
                // beginDownload sees paused as false and no start time.
                mainActivity.paused = false;
                mainActivity.startedAt = null;
                Toast.makeText(mainActivity, StringDecoder.decode(new byte[]{},
                        new byte[]{}), Toast.LENGTH_LONG).show();
                mainActivity.beginDownload();
                return;
            case 2:
                String str2 = MainActivity.tag;
                mainActivity.showDialog2();
                return;
            case 3:
                String str3 = MainActivity.tag;
                mainActivity.beginDownload();
                return;
            case 4:
                String str4 = MainActivity.tag;
                mainActivity.requestPage(true, true);
                return;
            case 5:
                // Case 5 runs in order: update the state only while the page is PENDING, start the
                // transfer with the event bus key, begin a download if a loader exists or the mode
                // matches a decoded value, then request a load if the state is still PENDING after
                // those calls.
                if (mainActivity.state == PageState.PENDING) {
                    mainActivity.updateTaskState(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }
                mainActivity.startTransfer3(mainActivity.eventBus.key);
                if (mainActivity.loader != null || StringDecoder.decode(new byte[]{},
                        new byte[]{}).equals(mainActivity.mode)) {
                    mainActivity.beginDownload();
                }
                if (mainActivity.state == PageState.PENDING) {
                    mainActivity.requestLoad(true);
                    return;
                }
                return;
            case 6:
                String str5 = MainActivity.tag;
                mainActivity.fetchMore();
                return;
            case 7:
                String str6 = MainActivity.tag;
                mainActivity.refreshView();
                return;
            case 8:
                String str7 = MainActivity.tag;
                // Case 8 downloads when the activity can resume or the mode matches a decoded
                // value; otherwise it only updates the task state.
                if (mainActivity.canResume() || StringDecoder.decode(new byte[]{},
                        new byte[]{}).equals(mainActivity.mode)) {
                    mainActivity.beginDownload();
                    return;
                } else {
                    mainActivity.updateTaskState(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                    return;
                }
            // Any code outside 0 to 8, including negative ones, lands here.
            default:
                String str8 = MainActivity.tag;
                mainActivity.getClass();
                mainActivity.updateTaskState(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
                return;
        }
    }
}
