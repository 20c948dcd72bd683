package app.core;

/** A session's stored state (SessionStore): FRESH until it is first used, with its nonce, sequence and epoch. */
public final class SessionState {

    public enum SessionStatus {
        FRESH,
        ACTIVE
    }

    public final SessionStatus status;
    public final String nonce;
    public final long sequence;
    public final long epoch;

    public SessionState(SessionStatus status, String nonce, long sequence, long epoch) {
        this.status = status;
        this.nonce = nonce;
        this.sequence = sequence;
        this.epoch = epoch;
    }
}
