/*
 * Reads primitive values; only the long read declares IOException.
 */
package app.core;

import java.io.IOException;

public interface ValueReader {
    int readInt();

    long readLong() throws IOException;
}
