package app.core;

/** The action a RepeatingTask runs on each turn. */
public interface TaskAction extends Runnable {
}
