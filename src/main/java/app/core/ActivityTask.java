/*
 * Runs one of three actions on a DownloadActivity selected by kind: 0 sets the status text, 1
 * records a guard check and then calls proceed(), and any other value clears loading, allows
 * skipping and rebuilds the layout.
 */
package app.core;

import android.os.SystemClock;

public final class ActivityTask implements Runnable {
	public final int kind;
	public final DownloadActivity activity;

	public ActivityTask(DownloadActivity a, int k) {
		this.kind = k;
		this.activity = a;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				String emptyText = DownloadActivity.emptyText;
				DownloadActivity activity = this.activity;
				// UI changes are skipped once the activity is finishing or destroyed.
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					activity.statusView.setText(StringDecoder.decode(new byte[]{

					}, new byte[]{

					}));
				}
				break;
			case 1:
				DownloadActivity activity1 = this.activity;
				if (activity1.skipAllowed) {
					String lastKey = ActivityGuard.lastKey;
					synchronized (ActivityGuard.class) {
						// With skipping allowed, a stored forced update ends the task before
						// proceed(); otherwise the key and elapsed time are recorded together
						// under the ActivityGuard class lock.
						if (ActivityGuard.isForcedUpdateStored(activity1)) {
							return;
						}
						ActivityGuard.lastKey = ActivityGuard.buildKey(activity1);
						ActivityGuard.lastCheckTime = SystemClock.elapsedRealtime();
					}
				}
				activity1.proceed();
				break;
			default:
				String emptyText1 = DownloadActivity.emptyText;
				DownloadActivity activity2 = this.activity;
				if (!activity2.isFinishing() && !activity2.isDestroyed()) {
					activity2.loading = false;
					activity2.skipAllowed = true;
					activity2.statusText = StringDecoder.decode(new byte[]{

					}, new byte[]{

					});
					activity2.buildLayout();
				}
				break;
		}
	}
}
