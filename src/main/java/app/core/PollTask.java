package app.core;

import java.io.IOException;

/**
 * Writes a control frame on the connection; a failed write fails the connection.
 */
public final class PollTask extends AsyncCall {

    public final Http2Connection connection;

    public PollTask(String string, Http2Connection connection) {
        super(string, true);
        this.connection = connection;
    }

    @Override
    public long runOnce() {
        Http2Connection connection = this.connection;
        try {
            connection.writer.write(2, 0, false);
        } catch (IOException e) {
            connection.fail(2, 2, e);
        }
        return -1L;
    }
}
