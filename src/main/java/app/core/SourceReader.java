package app.core;

import java.io.IOException;

/** Reads the device id one source holds. */
public interface SourceReader {
    Object read(SourceResolver.Source source) throws IOException;
}
