/*
 * Gives callers an ActivityResultRegistry through getLauncher for registering result launchers.
 */
package app.core;

public interface ResultLauncherProvider {
    androidx.activity.result.ActivityResultRegistry getLauncher();
}
