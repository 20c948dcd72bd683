package app.core;

import java.util.AbstractList;

/** Read-only list over an enum's constants (kotlin.enums EnumEntriesList). */
public final class EnumEntryList<E extends Enum<E>> extends AbstractList<E> {

    public final E[] entries;

    public EnumEntryList(E[] entries) {
        this.entries = entries;
    }

    @Override
    public E get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
