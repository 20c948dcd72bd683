/*
 * Single-method reader that fills a byte array, returns an int and may throw FileIOException.
 */
package app.core;

public interface StreamReader {
    int read(int any, int must, byte[] have) throws FileIOException;
}
