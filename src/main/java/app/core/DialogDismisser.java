package app.core;

import android.app.AlertDialog;

public final class DialogDismisser implements Runnable {

   public final DialogHolder host;

   public DialogDismisser(final DialogHolder host) {
      this.host = host;
   }

   @Override public final void run() {
      final DialogHolder host = this.host;
      final AlertDialog dialog = host.dialog;
      if (dialog != null && dialog.isShowing()) try {
         host.handler.removeMessages(1);
         host.dialog.dismiss();
      } catch (final Exception e) {
         ErrorLog.logStackTrace(e);
      }
   }
}
