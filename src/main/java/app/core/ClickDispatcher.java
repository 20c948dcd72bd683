package app.core;

import android.content.DialogInterface;

/**
 * An {@link DialogInterface.OnClickListener} that performs the action selected by its kind on the
 * supplied payload when responding to a click event.
 */
public final class ClickDispatcher implements DialogInterface.OnClickListener {

  public final int kind;
  public final Object payload;

  public ClickDispatcher(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (kind) {
      case 0 -> {
        final SessionMatcher g = (SessionMatcher) payload;
        if (g.isSessionValid()) {
          MainActivity.launchSignIn(g.session, g.account, null);
        }
      }
      case 1 -> {
        final PairingPanel This = (PairingPanel) payload;
        This.infoText = StringDecoder.decode(new byte[]{}, new byte[]{});
        This.refreshViews();
      }
      case 2 -> {
        Runnable callback = (Runnable) payload;
        callback.run();
      }
      default -> {
        final Store This = (Store) payload;
        if (!This.closed) {
          RequestSession session = This.host;
          if (!(session == null ? This.state: session.client.state).done) {
            This.performAction(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{},
                new byte[]{}), null);
          }
        }
      }
    }
  }
}
