package app.core;

import java.util.function.Consumer;

/** Takes the answer to one RequestSession.request: shows its status if that request is still the current one. */
public final class ResultConsumer implements Consumer<TaskPoller.PollResult> {
    public final RequestSession session;
    public final long requestId;
    public final String key;
    public final String reason;

    public ResultConsumer(RequestSession session, long requestId, String key, String reason) {
        this.session = session;
        this.requestId = requestId;
        this.key = key;
        this.reason = reason;
    }

    @Override
    public void accept(TaskPoller.PollResult result) {
        RequestSession s = this.session;
        if (s.closed || requestId != s.sequence || !java.util.Objects.equals(key, s.client.key)) {
            return;
        }
        s.inFlight = false;
        s.client.setStyle(result, reason);
    }
}
