/*
 * Abstract base that gives subclasses one mutable public int count.
 */
package app.core;

public abstract class AbstractCounter {
    public int count;
}
