/*
 * Ties one location subscription and one SessionHandle to a LocationController, so that both can
 * be dropped together. prepare opens the subscription under the host's lock and stores it in
 * pendingResult. reset, which close also calls, bumps the generation and closes and clears that
 * subscription and the handle.
 */
package app.core;

public final class CancelableSession implements AutoCloseable {
    public final LocationController host;
    public long generation;
    public boolean active;
    public boolean closed;
    public SessionHandle resource;
    public Runnable onCancel;
    public LocationProvider.LocationSubscription pendingResult;

    public CancelableSession(LocationController host) {
        if (host == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.host = host;
    }

    @Override
    public void close() {
        reset();
    }

    /**
     * After close sets closed, this does nothing. The generation argument goes into the callback,
     * not into the field.
     */
    public void prepare(long generation) {
        if (closed) {
            return;
        }

        LocationController host = this.host;
        TaskRunnable6 callback = new TaskRunnable6(this, generation, 2);
        LocationProvider.LocationSubscription subscription;

        synchronized (host) {
            LocationProvider provider = host.providers.get(host.currentSource);
            // With no provider for the current source, or a DISCONNECTED source, only a
            // CloseHandler(1) is stored and no updates are requested.
            if (provider == null || host.currentSource == ConnState.DISCONNECTED) {
                subscription = new CloseHandler(1);
            } else {
                LocationProvider.LocationSubscription primary = provider.requestUpdates(location -> callback.run());
                LocationProvider.LocationSubscription cached = new CloseHandler(1);

                // A second subscription to the calibration cache is added only for the CACHED
                // source while the host is enabled. PairedCloseable then holds both so one close
                // ends both.
                if (host.currentSource == ConnState.CACHED && host.isEnabled()) {
                    Calibration calibration = host.cache;
                    if (calibration != null) {
                        cached = calibration.subscribe(callback);
                    }
                }

                subscription = new PairedCloseable(primary, cached);
            }
        }

        pendingResult = subscription;
    }

    public synchronized void reset() {
        try {
            // Raising generation on each reset lets callbacks made with an older generation be
            // told apart from current ones.
            generation = generation + 1L;
            active = false;
            onCancel = null;

            AutoCloseable pending = this.pendingResult;
            if (pending != null) {
                // The subscription is closed before the handle. A failure in either stops the rest
                // and is rethrown unchecked.
                pending.close();
                this.pendingResult = null;
            }

            SessionHandle resource = this.resource;
            if (resource != null) {
                resource.close();
                this.resource = null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws any Throwable, checked ones included, without wrapping, since the unchecked cast
     * hides it from the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
