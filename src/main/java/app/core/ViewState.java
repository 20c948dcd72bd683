package app.core;

/**
 * MainActivity's screen state (config2): the membership section's state (the account's membership status and its
 * purchased plan targets) and the main state record the page's layout is built from.
 */
public final class ViewState {
    public final String status;
    public final ConfigParser.Bundle2 schedule;
    public final ConfigRecord layout;

    public ViewState(String status, ConfigParser.Bundle2 schedule) {
        this(status, schedule, ConfigRecord.empty());
    }

    public ViewState(String status, ConfigParser.Bundle2 schedule, ConfigRecord layout) {
        this.status = status;
        this.schedule = schedule;
        this.layout = layout;
    }

    public final ViewState withLayout(ConfigRecord layout) {
        return new ViewState(status, schedule, layout);
    }
}
