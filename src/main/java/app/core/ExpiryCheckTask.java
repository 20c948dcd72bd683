/*
 * Delayed check that reopens a Connection's slot only if the connection is still open and the slot
 * under key still carries the generation captured at scheduling.
 */
package app.core;

public final class ExpiryCheckTask implements Runnable {
	public final Connection owner;
	public final int key;
	public final long timestamp;

	public ExpiryCheckTask(int k, long g, Connection c) {
		this.owner = c;
		this.key = k;
		this.timestamp = g;
	}

	@Override
	public final void run() {
		Connection owner = this.owner;
		int key = this.key;
		long timestamp = this.timestamp;
		synchronized (owner.mainLock) {
			synchronized (owner.stateLock) {
				Connection.Slot slot = owner.loadedByIndex.get(key);
				if (owner.closed || slot == null) {
					return;
				}
				// A changed generation means the slot was replaced after scheduling, so this check
				// is stale.
				if (slot.generation != timestamp) {
					return;
				}
			}
			owner.openSlot(key, false);
		}
	}
}
