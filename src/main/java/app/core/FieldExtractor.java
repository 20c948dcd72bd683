/*
 * One Function whose behavior is chosen by kind: most cases cast the input to a type and return
 * one of its fields. Cases 3 and the default ignore the input and return a new empty container.
 */
package app.core;

import android.hardware.Sensor;

import java.util.ArrayDeque;
import java.util.function.Function;

public final class FieldExtractor implements Function {
    public final int kind;

    public FieldExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        // An input of the wrong type for the kind fails with ClassCastException; kinds 4 and 5
        // behave identically.
        switch (kind) {
            case 0:
                return ((CommitRequest) obj).name;
            case 1:
                return ((Sensor) obj).getStringType();
            case 2:
                return ((Measurements.SensorInfo) obj).wakeUp;
            case 3:
                int i = Connection.NONE;
                return new ArrayDeque();
            case 4:
                return ((EntryInfo) obj).key;
            case 5:
                return ((EntryInfo) obj).key;
            case 6:
                return ((Channel) obj).info.key;
            default:
                return new JsonCacheStore.Bucket();
        }
    }
}
