package app.core;

public final class LauncherKey {

    public final androidx.activity.result.a0 launcher;

    public final String key;

    public LauncherKey(androidx.activity.result.a0 launcher, String key) {
        this.launcher = launcher;
        this.key = key;
    }
}
