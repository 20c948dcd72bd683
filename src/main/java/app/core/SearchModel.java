package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The artifact picker's model (ActionClickListener2 kind 3): the selected artifact, and each artifact's connection
 * state and layout mode by name. The constants are the ones the code names; labels are their names.
 */
public final class SearchModel {

    public enum ConnectionState {
        UNKNOWN;

        public final String label = name();
    }

    public enum LayoutMode {
        COMPACT;

        public final String label = name();
    }

    public String selectedKey;
    public final Map<String, ConnectionState> statuses = new HashMap<>();
    /** The selected artifact's state while none is recorded for it. */
    public ConnectionState defaultStatus = ConnectionState.UNKNOWN;
    public final Map<String, LayoutMode> modes = new HashMap<>();

    public LayoutMode modeOf(String key) {
        return modes.getOrDefault(key, LayoutMode.COMPACT);
    }
}
