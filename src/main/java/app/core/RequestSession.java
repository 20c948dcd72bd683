/*
 * Sends requests for one ObservableState over a Connection made on first use and shows progress by
 * setting styles on that state. Each request that reaches the send path takes a new sequence id
 * and passes it to its ResultConsumer. Its own catch block ignores failures once the sequence has
 * moved on, and close bumps the sequence to make every outstanding id stale. The constructor
 * registers pendingTimeout on the state; close removes it and closes the connection.
 */
package app.core;

import java.util.Objects;

public final class RequestSession implements AutoCloseable {

    public final ObservableState client;
    /**
     * Made by the first request that needs it, reused afterwards, and set to null on close.
     */
    public Connection connection;

    public final ConnectionFactory transport;
    public String name;
    public String endpoint;
    public UiMode callback;
    /**
     * Bumped by each request on the send path and by close; any request id below it is stale.
     */
    public long sequence;
    public boolean closed;
    /**
     * Set true whenever a request starts; while true, requestIfIdle does nothing.
     */
    public boolean inFlight;
    public final ActionRunnable2 pendingTimeout = new ActionRunnable2(10, this);

    /**
     * Issues a request with a fixed reason only when the session is open, nothing is in flight and
     * the state's style is not active.
     */
    public final void requestIfIdle() {
        if (this.closed || this.inFlight || this.client.style.active || this.closed || this.client.style.active) {
            return;
        }
        request(StringDecoder.fst_dec(new byte[]{},
                new byte[]{}), null, null);
    }

    public final void request(String reason, String firstValue, String secondValue) {
        if (this.closed) {
            return;
        }
        // A request with this one reason is dropped while the style is active; other reasons go
        // ahead.
        if (StringDecoder.fst_dec(new byte[]{},
                new byte[]{}).equals(reason) && this.client.style.active) {
            return;
        }
        // A non-null value from StatusMessages.checkValue skips the connection entirely. The state
        // gets a non-active style carrying that value, and the host from the title's current style
        // is kept.
        String checkedValue = StatusMessages.checkValue(this.client.title, this.client.mode);
        if (checkedValue != null) {
            this.inFlight = true;
            TaskPoller.PollResult styleForKey = ObservableState.styleForKey(this.client.title);
            this.client.setStyle(new TaskPoller.PollResult(styleForKey.host, checkedValue, false), reason);
            return;
        }
        // The id is taken before sending so that a later failure can be compared against sequence.
        long requestId = this.sequence + 1;
        this.sequence = requestId;
        String key = this.client.key;
        this.inFlight = true;
        // Marks the state active. The message is chosen by matching reason against three known
        // values, with a fallback message for any other reason.
        this.client.setStyle(new TaskPoller.PollResult(StringDecoder.fst_dec(new byte[]{},
                new byte[]{}),
                StringDecoder.fst_dec(new byte[]{},
                new byte[]{}).equals(reason)
                ? StringDecoder.fst_dec(new byte[]{},
                new byte[]{})
                : StringDecoder.fst_dec(new byte[]{},
                new byte[]{}).equals(reason)
                ? StringDecoder.fst_dec(new byte[]{},
                new byte[]{})
                : StringDecoder.fst_dec(new byte[]{},
                new byte[]{}).equals(reason)
                ? StringDecoder.fst_dec(new byte[]{},
                new byte[]{})
                : StringDecoder.fst_dec(new byte[]{},
                new byte[]{}), true), reason);
        try {
            if (this.connection == null) {
                Connection created = this.transport.create(key);
                StringDecoder.fst_dec(new byte[]{},
                        new byte[]{});
                this.connection = created;
            }
            // The connection is created once per session, with the client key read at that first
            // call.
            this.connection.send(reason, firstValue, secondValue, new ResultConsumer(this, requestId, key, reason));
        } catch (RuntimeException e) {
            // A failure is reported only while the session is open and still current: id 3 after
            // sequence has reached 4 is ignored.
            if (this.closed || requestId != this.sequence) {
                return;
            }
            this.client.setStyle(new TaskPoller.PollResult(StringDecoder.fst_dec(new byte[]{},
                    new byte[]{}),
                    StringDecoder.fst_dec(new byte[]{},
                    new byte[]{}), false), reason);
        }
    }

    @Override
    public final void close() {
        try {
            if (this.closed) {
                return;
            }
            this.closed = true;
            // Bumping the sequence makes the id of any request still running stale, so its late
            // failure is dropped.
            this.sequence++;
            this.client.listeners.remove(this.pendingTimeout);
            Connection connectionImpl = this.connection;
            // The field is cleared before closing, so the session drops its reference even if
            // close throws.
            this.connection = null;
            if (connectionImpl != null) {
                connectionImpl.close();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Requires a non-null state and copies its key, title and mode at construction. It starts
     * listening to the state, so close is needed to detach.
     */
    public RequestSession(ObservableState observableState, ConnectionFactory resourceCallbacks) {
        Objects.requireNonNull(observableState, StringDecoder.fst_dec(new byte[]{},
                new byte[]{}));
        this.client = observableState;
        StringDecoder.fst_dec(new byte[]{},
                new byte[]{});
        this.transport = resourceCallbacks;
        this.name = observableState.key;
        this.endpoint = observableState.title;
        this.callback = observableState.mode;
        observableState.addListener(this.pendingTimeout);
    }

    // Rethrows a checked exception from close() without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface Connection extends AutoCloseable {

        void send(String reason, String firstValue, String secondValue, ResultConsumer resultCallback);
    }

    public interface ConnectionFactory {

        Connection create(String key);
    }
}
