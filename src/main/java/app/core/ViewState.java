package app.core;

/**
 * MainActivity's screen state (config2): the membership section's state (the account's membership status and its
 * purchased plan targets) and the main state record the page's layout is built from.
 */
public final class ViewState {
    public final String status;
    public final ConfigParser.Bundle2 schedule;
    public final ConfigRecord layout;
    public final int priority;

    public ViewState(String status, ConfigParser.Bundle2 schedule) {
        this(status, schedule, ConfigRecord.empty(), 0);
    }

    public ViewState(String status, ConfigParser.Bundle2 schedule, ConfigRecord layout, int priority) {
        this.status = status;
        this.schedule = schedule;
        this.layout = layout;
        this.priority = priority;
    }

    public final ViewState withLayout(ConfigRecord layout) {
        return new ViewState(status, schedule, layout, priority);
    }

    /** The same state with a new status, shown with {@code priority} (the retry count of the failed load). */
    public final ViewState withStatusAndPriority(int priority, String status) {
        return new ViewState(status, schedule, layout, priority);
    }

    /** Where a purchase action's outcome goes (FetchTask2 hands it on, TaskItem delivers it on the UI thread). */
    public interface Policy {
        void onResult(String action, CacheController.Result result);
    }
}
