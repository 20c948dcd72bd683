/*
 * Mutable record of a string, an int code and a long expiryTime; toString labels expiryTime as
 * expired.
 */
package app.core;

public final class ValueData {
    public String value;
    public int code;
    public long expiryTime;

    @Override
    public final String toString() {
        return "ValueData{value='" + value + "', code=" + code + ", expired=" + expiryTime + "}";
    }
}
