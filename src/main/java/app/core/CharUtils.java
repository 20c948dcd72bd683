package app.core;

/** Radix check of the number-parsing copy (kotlin.text.CharsKt.checkRadix). */
public final class CharUtils {

    public static int checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range 2..36");
        }
        return radix;
    }
}
