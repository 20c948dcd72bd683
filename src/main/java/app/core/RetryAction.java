/*
 * Snapshot lock whose acquire looks up the file roots for the stored path with
 * AppPaths.getVersionRoot and passes them to FileRootLock.cleanFile. Both switch branches do the
 * same work, so mode does not change the outcome.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public final class RetryAction implements SnapshotStore.SnapshotLock {
	public RetryAction(MainActivity context, String path, int kind) {
        super();
        mode = kind;
        session = context;
        key = path;
    }

	public final MainActivity session;
	public final String key;
	/**
	 * Only selects the switch branch; 0 and every other value run identical steps.
	 */
	public final int mode;

	@Override
	public final void acquire() throws IOException {
		int what = mode;
		MainActivity ctx = session;
		String fpath = key;
		switch (what) {
			case 0: {
				String tag = MainActivity.TAG;
				File[] arr = AppPaths.getVersionRoot(ctx, fpath);
				FileRootLock.cleanFile(arr);
				break;
			}
			default: {
				String tag = MainActivity.TAG;
				File[] files = AppPaths.getVersionRoot(ctx, fpath);
				FileRootLock.cleanFile(files);
				break;
			}
		}
	}
}
