/*
 * Empty final subclass that fixes ResultAdapter's type argument to TimedTask2.
 */
package app.core;

public final class ResultAdapter2 extends ResultAdapter<TimedTask2> {
}
