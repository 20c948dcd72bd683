package app.core;

/** A CallbackSubscription's listener on a ConfigHolder: hands each event within its flags to the callback. */
public final class BufferReleaser {
    public final CallbackSubscription subscription;
    public final long primaryFlags;
    public final ForwardingCallback callback;
    public final long sinkFlags;

    public BufferReleaser(CallbackSubscription subscription, long primaryFlags, ForwardingCallback callback, long sinkFlags) {
        this.subscription = subscription;
        this.primaryFlags = primaryFlags;
        this.callback = callback;
        this.sinkFlags = sinkFlags;
    }

    public final void onChanged(long event) {
        if ((event & (primaryFlags | sinkFlags)) != 0L) {
            callback.onEvent(0, event);
        }
    }
}
