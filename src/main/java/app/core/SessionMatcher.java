/*
 * Condition that holds only while the given request is still the session's current one and the
 * account equals the key on the session's event bus.
 */
package app.core;

public final class SessionMatcher implements Condition {
    public final MainActivity session;
    public final long requestId;
    public final String account;

    public SessionMatcher(MainActivity session, long requestId, String account) {
        this.session = session;
        this.requestId = requestId;
        this.account = account;
    }

    @Override
    public boolean isSessionValid() {
        String archiveName = MainActivity.archiveName;
        return session.isCurrent(requestId) && account.equals(session.eventBus.key);
    }
}
