package app.core;

public final class SessionListener implements AddressMatcher.ServiceCallback {
    public final PairingService pairing;
    public final long sessionId;

    public SessionListener(PairingService pairing, long sessionId) {
        this.pairing = pairing;
        this.sessionId = sessionId;
    }

    @Override
    public void onServiceFound(Endpoint info) {
        pairing.runOnMain(sessionId, new DispatchTask2(this, info, sessionId, 2));
    }

    @Override
    public void onServiceLost(Endpoint info) {
        pairing.runOnMain(sessionId, new Task(this, 2, info));
    }

    @Override
    public void onError(String error) {
        pairing.runOnMain(sessionId, new ActionRunnable2(6, this));
    }
}
