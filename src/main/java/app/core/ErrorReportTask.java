/*
 * Reports a failed request once this runs: it clears the activity's paused flag and builds a
 * message from the response status and the error. If an error handler was given, the message goes
 * to the handler's owner to finish the handler's request. Otherwise it becomes the event bus
 * subtitle and a long toast, but only while the bus key still equals the expected id.
 */
package app.core;

import android.widget.Toast;

import java.util.Objects;

public final class ErrorReportTask implements Runnable {

    public final MainActivity target;
    public final MainActivity.PendingRequest stage;
    public final ErrorHandler callback;
    public final ApiException.RequestInfo response;
    public final Exception error;
    public final String expectedId;

    public ErrorReportTask(MainActivity activity, ErrorHandler callback, ApiException.RequestInfo response, Exception error, String expectedId) {
        this.target = activity;
        this.stage = null;
        this.callback = callback;
        this.response = response;
        this.error = error;
        this.expectedId = expectedId;
    }

    @Override
    public void run() {
        // The constructor always sets stage to null, so this check passes without calling
        // isActive.
        if (stage == null || target.isActive(stage)) {
            target.paused = false;
            if (callback != null) {
                String text = StringDecoder.decode(new byte[]{}, new byte[]{}) + MainActivity.describeStatus(response)
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + MainActivity.describeError(error);
                ErrorHandler handler = callback;
                handler.owner.finishWithMessage(handler.request, text);
            } else if (Objects.equals(expectedId, target.eventBus.key)) {
                target.eventBus.setSensitiveFlag(false);
                target.eventBus.setSubtitle(StringDecoder.decode(new byte[]{}, new byte[]{}) + MainActivity.describeStatus(response)
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + MainActivity.describeError(error));
                Toast.makeText(target, target.eventBus.subtitle, Toast.LENGTH_LONG).show();
                target.renderPage();
            }
        }
    }
}
