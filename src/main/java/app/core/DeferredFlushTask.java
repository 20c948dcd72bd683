package app.core;

import java.io.IOException;

public final class DeferredFlushTask extends BaseTask {

public final int flags;
public final int id;
public final Connection owner;

public DeferredFlushTask(final String name,
                  final Connection ref, final int id, final int flags) {
    super(name, true);
    owner = ref;
    this.id = id;
    this.flags = flags;
}

@Override
public final long runTask() {
    final int id = this.id;
    final int flags = this.flags;
    final Connection owner = this.owner;
    try {
        owner.writer.ping(id, flags, true);
    } catch (IOException e) {
      owner.failConnection(2, 2, e);
    }
    return -1;
}
}
