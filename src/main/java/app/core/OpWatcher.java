/*
 * Keeps at most one app-ops watch registration for a package, replacing it on each start. A
 * sequence number guarded by the lock marks the current registration: stopWatching and each start
 * bump it. A registration made by a start whose number was overtaken meanwhile is stopped at once
 * instead of stored.
 */
package app.core;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class OpWatcher
{
	// bumped on every start and stop so that stale registrations are dropped
	public long sequence;
	public AppOpsWatch registration;
	public final Object lock;
	public final Executor executor;
	public final Registrar service;
	public final String packageName;

	public OpWatcher(MainThreadPoster exec, HostBridge bridge, String pkg)
	{
		lock = new Object();
		if (pkg == null)
			throw new NullPointerException(StringDecoder.decode(new byte[]{},
				new byte[]{}));
		this.executor = exec;
		this.service = bridge;
		this.packageName = pkg;
	}
	public final void startWatching(long flags,
		OpListener listener, PendingRequest callback)
	{
		stopWatching();
		ArrayList list = new ArrayList(3);
		long firstFlag = EventMonitor.flagsFor(
			StringDecoder.decode(new byte[]{},
			new byte[]{}));
		// Each flag group set in flags adds its operation names; when no group matches, nothing is
		// registered and the earlier watch stays stopped.
		if ((flags & firstFlag) != 0L)
		{
			list.add(StringDecoder.decode(new byte[]{},
				new byte[]{}));
			list.add(StringDecoder.decode(new byte[]{},
				new byte[]{}));
		}
		long secondFlag = EventMonitor.flagsFor(
			StringDecoder.decode(new byte[]{},
			new byte[]{}));
		if ((flags & secondFlag) != 0L)
			list.add(StringDecoder.decode(new byte[]{},
				new byte[]{}));
		if (list.isEmpty())
			return;

		long seq;
		synchronized (lock)
		{
			seq = sequence + 1L;
			sequence = seq;
		}
		AppOpsWatch watch;
		try
		{
			Registrar bridge = this.service;
			String pkg = this.packageName;
			TaskHandle handle = new TaskHandle(this, seq, flags,
				listener, callback);
			watch = ((HostBridge) bridge).watchAppOps(list, pkg, handle);
		}
		catch (RuntimeException | Error e)
		{
			synchronized (lock)
			{
				// If registration throws, the sequence is moved past seq so that seq no longer
				// counts as current.
				if (sequence == seq)
					++sequence;
			}
			throw e;
		}
		synchronized (lock)
		{
			if (sequence == seq)
			{
				registration = watch;
				return;
			}
		}
		// Another start or stop ran while registering, so this watch is released rather than kept.
		watch.appOps.stopWatchingMode(watch.opListener);
	}
	public final void stopWatching()
	{
		AppOpsWatch previous;
		synchronized (lock)
		{
			++sequence;
			previous = registration;
			registration = null;
		}
		if (previous != null)
			previous.appOps.stopWatchingMode(previous.opListener);
	}

	public interface Registrar {}

	public interface Handle {}

	public interface Listener {}

	public interface Observer {}

	public interface Provider {}
}
