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
                ConnectionState connectionState = (ConnectionState) obj;
                if (((Models.LabelList) obj2) != null) {
                    return connectionState.withExtra(new ConnectionState.Extra((Models.LabelList) obj2, false, true));
                }
                throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            case 1:
                ConnectionState connectionState2 = (ConnectionState) obj;
                return new ConnectionState(connectionState2.info, connectionState2.config, connectionState2.loaded, connectionState2.paused, connectionState2.url, connectionState2.session, connectionState2.active, connectionState2.closed, connectionState2.token, false, false, (String) obj2, connectionState2.ui, connectionState2.extra);
            default:
                ConnectionState connectionState3 = (ConnectionState) obj;
                return new ConnectionState(connectionState3.info, connectionState3.config, connectionState3.loaded, connectionState3.paused, connectionState3.url, connectionState3.session, connectionState3.active, connectionState3.closed, (RemoteParser.Config) obj2, false, true, null, connectionState3.ui, connectionState3.extra);
        }
    }
}
