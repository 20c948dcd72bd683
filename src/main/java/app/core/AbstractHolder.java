package app.core;

public abstract class AbstractHolder {
}
