package app.core;

import java.io.IOException;

/** Loads the version description served at a URL (HostBridge over a Request). */
public interface VersionLoader {
    ConfigParser.Version load(String url) throws IOException;
}
