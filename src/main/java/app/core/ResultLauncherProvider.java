package app.core;

public interface ResultLauncherProvider {
    androidx.activity.result.a0 getLauncher();
}
