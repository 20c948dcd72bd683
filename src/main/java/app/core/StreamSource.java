/*
 * Supplies a named source of data as a raw stream or as a parsed AppConfig.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource {
    InputStream openStream() throws IOException;

    String getName();

    AppConfig openResponse() throws IOException;
}
