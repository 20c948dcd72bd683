package app.core;

import java.util.function.ToIntFunction;

/** Int sort keys. Kind 7: the length of an entry's path, so that deeper entries sort after their parents. */
public final class IntAccessor implements ToIntFunction<EntryInfo> {
    public final int kind;

    public IntAccessor(int kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(EntryInfo entry) {
        return entry.key.length();
    }
}
