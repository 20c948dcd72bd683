package app.core;

import java.io.IOException;

/** Task that hands a stream to the connection's listener and closes the stream if the listener fails. */
public final class ConnectionListenerTask extends BaseTask {
    public final Connection connection;
    public final ConnectionStream listener;

    public ConnectionListenerTask(String name, Connection connection, ConnectionStream listener) {
        super(name, true);
        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public long runListener() {
        try {
            connection.listener.onStream(listener);
        } catch (IOException e) {
            PlatformSocketAdapter.log("Http2Connection.Listener failure for " + connection.connectionName, 4, e);
            try {
                listener.closeWithError(2, e);
            } catch (IOException ignored) {
            }
        }
        return -1L;
    }
}
