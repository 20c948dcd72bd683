package app.core;

/** Where a failed request's report goes (ErrorReportTask): the screen it is shown on and the pending request it ends. */
public final class ErrorHandler {
    public final MainActivity owner;
    public final MainActivity.PendingRequest request;

    public ErrorHandler(MainActivity owner, MainActivity.PendingRequest request) {
        this.owner = owner;
        this.request = request;
    }
}
