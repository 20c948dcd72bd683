package app.core;

/** A settings pane with a radio choice; {@code selectedKey} holds the chosen value (null: the system default). */
public class SettingsPane {
    public String selectedKey;
}
