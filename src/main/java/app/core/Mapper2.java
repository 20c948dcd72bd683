/*
 * A single-method mapping from one P1 argument to an R result.
 */
package app.core;

public interface Mapper2<P1, R> {

  R map(P1 arg1);
}
