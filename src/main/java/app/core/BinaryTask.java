/*
 * Holds state, kind and payload bytes for subclasses that implement a throwing execute.
 */
package app.core;

public abstract class BinaryTask {
    public byte state;
    public byte kind;
    public byte[] payload;

    abstract public void execute() throws Exception;
}
