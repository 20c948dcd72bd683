/*
 * Holds an ActivityResultRegistry together with a string key, both fixed at construction.
 */
package app.core;

public final class LauncherKey {

    public final androidx.activity.result.ActivityResultRegistry launcher;

    public final String key;

    public LauncherKey(androidx.activity.result.ActivityResultRegistry launcher, String key) {
        this.launcher = launcher;
        this.key = key;
    }
}
