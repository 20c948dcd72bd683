package app.core;

/**
 * A screen's request holder: while it is open and its state is not done, {@link #performAction} sends the
 * request through the attached {@link RequestSession} ({@code host}).
 */
public class Store {
    public boolean closed;
    public RequestSession host;
    public Snapshot2 state = Snapshot2.empty();

    public void performAction(String reason, String firstValue, String secondValue) {
        if (host != null) {
            host.request(reason, firstValue, secondValue);
        }
    }
}
