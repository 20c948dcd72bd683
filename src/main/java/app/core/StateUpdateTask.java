package app.core;

/** Runnable that updates session state only while its sequence is still current. */
public final class StateUpdateTask implements Runnable { public final MainActivity owner;
            public final long sequence;
            public final boolean reset;
            public final long itemId;
            public final FeedParser.Item item;

            public StateUpdateTask(MainActivity owner, long sequence, boolean reset, long itemId, FeedParser.Item item) {
                this.owner = owner;
                this.sequence = sequence;
                this.reset = reset;
                this.itemId = itemId;
                this.item = item;
            }

            @Override
            public void run() {
                if (sequence != owner.deadline) { return; }
                if (reset) { owner.prefs = owner.prefs.clearTransient(); }
                owner.prefs = owner.prefs.withCurrentItem(itemId, item,false,
                        item == null ? StringDecoder.decode(new byte[]{}, new byte[]{}) : null);
                owner.renderPage();
                if (reset && owner.config2.apiClient.responseInfo != null && owner.config2.apiClient.responseInfo.kind == itemId)
                    owner.startRequest(owner.config2.apiClient.responseInfo.requestId, StringDecoder.decode(new byte[]{}, new byte[]{}), null);
            }
        }
