package app.core;

/** Runnable that updates session state only while its sequence is still current. */
public final class StateUpdateTask implements Runnable { public final MainActivity owner;
            public final long sequence;
            public final boolean reset;
            public final long value;
            public final FeedParser.Item error;

            public StateUpdateTask(MainActivity owner, long sequence, boolean reset, long value, FeedParser.Item error) {
                this.owner = owner;
                this.sequence = sequence;
                this.reset = reset;
                this.value = value;
                this.error = error;
            }

            @Override
            public void run() {
                if (sequence != owner.deadline) { return; }
                if (reset) { owner.prefs = owner.prefs.clearTransient(); }
                owner.prefs = owner.prefs.withCurrentItem(value, error,false,
                        error == null ? StringDecoder.decode(new byte[]{}, new byte[]{}) : null);
                owner.renderPage();
                if (reset && owner.config2.apiClient.responseInfo != null && owner.config2.apiClient.responseInfo.kind == value)
                    owner.startRequest(owner.config2.apiClient.responseInfo.requestId, StringDecoder.decode(new byte[]{}, new byte[]{}), null);
            }
        }
