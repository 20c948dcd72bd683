/*
 * A single zero-length int array that can be shared wherever an empty int array is needed.
 */
package app.core;

public final class EmptyIntArray {

    public static final int[] emptyArray = new int[0];
}
