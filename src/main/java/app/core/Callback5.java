/*
 * Empty interface: it declares no methods, constants or nested types.
 */
package app.core;

public interface Callback5 {
}
