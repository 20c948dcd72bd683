package app.core;

/** A call's view of its host's verification state: the dispatcher and its sequence when the call was made. */
public final class AsyncCheck {
    public final ActivityDispatcher handler;
    public final int sequence;

    public AsyncCheck(ActivityDispatcher handler, int sequence) {
        this.handler = handler;
        this.sequence = sequence;
    }
}
