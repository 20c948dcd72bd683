package app.core;

/**
 * Delivers the entry to the host's listener when run and returns {@code -1}.
 */
public final class CallbackTask extends BaseTask {
    public final EntryDispatcher host;
    public final SerializableBox entry;

    public CallbackTask(String socket, EntryDispatcher name, SerializableBox data) {
        super(socket, true);
        host = name;
        entry = data;
    }

    @Override
    public long execute() {
        host.listener.onEntry(host, entry.value);
        return -1L;
    }
}
