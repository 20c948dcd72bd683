package app.core;

import java.util.ArrayList;

/**
 * The local endpoints CacheStore builds an instance's endpoint table from: the primary (Wi-Fi side) ones the
 * table's pairs take their remote side from, and the secondary (cellular side) ones its DNS alias must match.
 */
public final class ListSource implements CacheStore.Source {
    public final ArrayList<RecordParser.Endpoint> primary;
    public final ArrayList<RecordParser.Endpoint> secondary;

    public ListSource(ArrayList<RecordParser.Endpoint> primary, ArrayList<RecordParser.Endpoint> secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public ArrayList<RecordParser.Endpoint> getPrimary() {
        return new ArrayList<>(primary);
    }

    public ArrayList<RecordParser.Endpoint> getSecondary() {
        return new ArrayList<>(secondary);
    }
}
