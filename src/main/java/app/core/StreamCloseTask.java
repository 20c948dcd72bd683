/*
 * Background task that removes one stream from a connection's stream map after checking its
 * inputs.
 */
package app.core;

public final class StreamCloseTask extends BaseTask {
    public final Connection connection;
    public final int streamId;
    public final int errorCode;

    @Override
    public long execute() {
        // getClass() throws NullPointerException here if utils is null, before anything is
        // removed.
        connection.utils.getClass();
        ParamChecks.checkParam(errorCode, "errorCode");
        Object synVar = connection;
        // Holds the connection's monitor so the removal can't interleave with other code locking
        // the same connection.
        synchronized (synVar) {
            connection.streams.remove(this.streamId);
            EmptyText unit = EmptyText.INSTANCE;
        }
        return -1L;
    }

    public StreamCloseTask(String name, Connection connection, int streamId, int errorCode) {
        super(name, true);
        this.connection = connection;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }
}
