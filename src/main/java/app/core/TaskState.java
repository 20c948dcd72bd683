package app.core;

/** A named marker value of the coroutine-job copies (kotlinx.coroutines.internal Symbol). */
public final class TaskState {

    public final int kind;

    public final String name;

    public TaskState(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
