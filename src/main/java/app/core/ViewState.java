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

    /**
     * The flags ConditionSupplier/ConditionSupplier3 read and the plan request StateUpdateTask restarts; nothing in the
     * project sets them yet (their writers were in the missing screen code), so they keep these defaults.
     */
    public final Flags state = new Flags();
    public final Runtime runtime = new Runtime();
    public final ApiState apiClient = new ApiState();

    /** The same state with field {@code index} set to {@code value}: DeferredAction2 clears the status (index 0). */
    public final ViewState copyWith(int index, Object value) {
        if (index != 0) {
            throw new IllegalStateException("index " + index);
        }
        return new ViewState((String) value, schedule, layout, priority);
    }

    /** The section's load shows ({@code shown}), a change blocks the page ({@code blocking}), the runtime is ready. */
    public static final class Flags {
        public boolean shown;
        public boolean blocking;
        public boolean ready;
    }

    /** The instance runtime: its status. */
    public static final class Runtime {
        public final Flags status = new Flags();
    }

    /** The plan request in flight: {@code responseInfo} names its item ({@code kind}) and its request id. */
    public static final class ApiState {
        public ResponseInfo responseInfo;
    }

    public static final class ResponseInfo {
        public long kind;
        public long requestId;
    }

    public final ViewState withLayout(ConfigRecord layout) {
        return new ViewState(status, schedule, layout, priority);
    }

    /** The same state with a new status, shown with {@code priority} (the retry count of the failed load). */
    public final ViewState withStatusAndPriority(int priority, String status) {
        return new ViewState(status, schedule, layout, priority);
    }

    /** Where a purchase action's outcome goes (PurchaseActionTask hands it on, TaskItem delivers it on the UI thread). */
    public interface Policy {
        void onResult(String action, CacheController.Result result);
    }
}
