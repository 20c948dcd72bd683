package app.core;

/** The membership section's state: the account's membership status and its purchased plan targets. */
public final class ViewState {
    public final String status;
    public final ConfigParser.Bundle2 schedule;

    public ViewState(String status, ConfigParser.Bundle2 schedule) {
        this.status = status;
        this.schedule = schedule;
    }
}
