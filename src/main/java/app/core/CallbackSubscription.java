/*
 * Keeps at most one registration on a ConfigHolder, plus the sink part of it. subscribe drops any
 * previous registration first, and close delegates to unsubscribe.
 */
package app.core;

public final class CallbackSubscription implements AutoCloseable {

    public final ConfigHolder config;

    public Registration registration;

    public long flags;

    public EventMonitor.Sink sink;

    public CallbackSubscription(final ConfigHolder config) {
        this.config = config;
    }

    @Override
    public final void close() {
        unsubscribe();
    }

    public final synchronized void subscribe(final long mask, final ForwardingCallback callback) {
        unsubscribe();
        final ConfigHolder holder = config;
        if (holder != null) {
            // The mask is split into two overlapping bit sets: 0x8020 gives primary 0x20 and sink
            // 0x8000, and bit 0x2 lands in both. A null config, or a mask with none of these bits,
            // registers nothing.
            final long primaryFlags = mask & 0x22L, sinkFlags = mask & 0x8002L;
            if (primaryFlags != 0L || sinkFlags != 0L) {
                if (sinkFlags != 0L) {
                    sink = callback;
                    flags = sinkFlags;
                }
                registration = holder.register(new BufferReleaser(this, primaryFlags, callback, sinkFlags));
            }
        }
    }

    public final synchronized void unsubscribe() {
        sink = null;
        flags = 0L;
        final Registration current = registration;
        registration = null;
        // The fields are cleared before closing, so a close that fails still leaves the object
        // unsubscribed; the failure is rethrown wrapped.
        if (current != null) try {
            current.close();
        } catch (final Exception e) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }
}
