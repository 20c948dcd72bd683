/*
 * Holds one shared zero-length int array, whose contents cannot change because it is empty.
 */
package app.core;

public final class EmptyArrays {
    public static final int[] EMPTY_INTS = new int[0];
}
