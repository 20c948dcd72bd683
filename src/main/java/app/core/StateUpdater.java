/*
 * Applies one of three updates to a ConfigRecord, picked by kind, and returns a new record. Kind 0
 * attaches the stored label list as an Extra; kind 1 copies the record with the stored string and
 * both flags after status set to false; any other kind stores the given Config as status, sets
 * those flags to false and true, and nulls that string.
 */
package app.core;

import java.util.function.UnaryOperator;

public final class StateUpdater implements UnaryOperator {
    public final int kind;
    public final Object value;

    public StateUpdater(int i, Object obj) {
        this.kind = i;
        this.value = obj;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        Object obj2 = this.value;
        String str = MainActivity.TASK_TAG;
        switch (i) {
            case 0:
                ConfigRecord connectionState = (ConfigRecord) obj;
                // A null label list throws NullPointerException instead of building an Extra.
                if (((RemoteParser.LabelList) obj2) != null) {
                    return connectionState.withExtra(new ConfigRecord.Extra((RemoteParser.LabelList) obj2, false, true));
                }
                throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            case 1:
                ConfigRecord connectionState2 = (ConfigRecord) obj;
                return new ConfigRecord(connectionState2.config, connectionState2.loaded, connectionState2.paused, connectionState2.url, connectionState2.session, connectionState2.active, connectionState2.closed, connectionState2.token, connectionState2.status, false, false, (String) obj2, connectionState2.info, connectionState2.extra);
            default:
                ConfigRecord connectionState3 = (ConfigRecord) obj;
                return new ConfigRecord(connectionState3.config, connectionState3.loaded, connectionState3.paused, connectionState3.url, connectionState3.session, connectionState3.active, connectionState3.closed, connectionState3.token, (RemoteParser.Config) obj2, false, true, null, connectionState3.info, connectionState3.extra);
        }
    }
}
