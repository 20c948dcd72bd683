/*
 * Contract for launching an action from an activity, reporting failure through a callback.
 */
package app.core;

import android.app.Activity;

public interface ActivityLauncher {

	public interface Callback {

		void onLaunchFailed();
	}

	public boolean isAvailable();

	public void launchAction(Activity activity, String action, Callback callback);
}
