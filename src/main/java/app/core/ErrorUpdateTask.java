/*
 * Runnable that reports a failed request on screen. If the row it was built for is still the
 * current entry under its key, it sets that row's status text and refreshes the entries. It then
 * always resets the button label, re-enables the button and shows a decoded prefix followed by the
 * error message.
 */
package app.core;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

public final class ErrorUpdateTask implements Runnable {
  public final Exception error;
  public final ReportScreen host;
  public final Activity activity;
  public final String key;
  public final Button button;
  public final TextView errorView;
  public final ReportScreen.Row request;

  public ErrorUpdateTask(ReportScreen reportScreen, ReportScreen.Row row, String key, Activity activity, Button button, TextView errorView, Exception error) {
    host = reportScreen;
    request = row;
    this.key = key;
    this.activity = activity;
    this.button = button;
    this.errorView = errorView;
    this.error = error;
  }

  @Override
  public final void run() {
    if (request != null) {
      // The identity check skips a row that was replaced under the same key after this task was
      // built, so a late failure never overwrites a newer row's status.
      if (host.entries.get(key) == request) {
        request.statusText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        host.refreshEntries(activity);
      }
    }
    Button button = this.button;
    String string = StringDecoder.decode(new byte[]{},
            new byte[]{});
    button.setText(string);
    button.setEnabled(true);
    TextView textView = errorView;
    textView.setText(StringDecoder.decode(new byte[]{},
            new byte[]{}).concat(ReportScreen.errorMessage(error)));
  }
}
