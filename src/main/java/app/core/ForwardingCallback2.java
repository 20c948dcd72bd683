/*
 * Forwards each result and error unchanged to the wrapped ResultListener; owner is only stored.
 */
package app.core;

import java.io.IOException;

/** Passes results and errors through to {@code delegate}. */
public final class ForwardingCallback2 implements ResultListener {
  public final RealCall.Owner owner;
  public final ResultListener delegate;

  public ForwardingCallback2(RealCall.Owner owner, ResultListener delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public final void onResult(HttpResponse response) throws IOException {
    // Any IOException thrown by the delegate propagates to the caller.
    delegate.onResult(response);
  }

  @Override
  public final void onError(IOException e) {
    delegate.onError(e);
  }
}
