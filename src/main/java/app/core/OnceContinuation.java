/*
 * Tracks one resumption in an atomic decision field. A callback that finds state 0 swaps it to 2
 * with a compare-and-set and returns. State 1 goes to Continuations.intercepted, and any other
 * state throws IllegalStateException.
 */
package app.core;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class OnceContinuation<T> extends ObserverBase<T> {
  public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(OnceContinuation.class, "_decision");

  private volatile int _decision;

  @Override
  public final void onNext(Object data) {
    // onNext and onError both take the same once-only path.
    onError(data);
  }

  @Override
  public final void onError(Object error) {
    int i;
    do {
      i = _decision;
      if (i == 0) continue;
      if (i != 1) throw new IllegalStateException("Already resumed".toString());
      Continuations.intercepted(null);
      throw null;
    } while(!decisionUpdater.compareAndSet(this, 0, 2));
  }
}
