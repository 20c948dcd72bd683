/*
 * Parses decimal ints and radix longs, returning null instead of throwing on empty text, a lone
 * sign, a bad digit or overflow. Both accept one leading '+' or '-', accumulate digits as a
 * negative number so the magnitude of the minimum value fits, and negate at the end for positive
 * input.
 */
package app.core;

public class IntegerParser extends ReceiverBase {
    public static Integer parseIntOrNull(String text) {
        CharUtils.checkRadix(10);
        int length = text.length();
        if (length == 0) {
            return null;
        }
        boolean negative = false;
        int i = 0;
        char firstChar = text.charAt(0);
        // Any first char below '0' is a sign candidate; '+' and '-' both sort below '0', and any
        // other such char is rejected.
        if (Checks.compare(firstChar, '0') < 0) {
            i = 1;
            if (length == 1) {
                return null;
            }
            if (firstChar != '+') {
                if (firstChar != '-') {
                    return null;
                }
                negative = true;
            }
        }
        // digits are accumulated as a negative value so the minimum fits
        int result = 0;
        // limit is the most negative accumulation allowed, so "2147483648" is rejected while
        // "-2147483648" parses.
        int limit = negative ? Integer.MIN_VALUE : -Integer.MAX_VALUE;
        // -59652323 is Integer.MIN_VALUE / 36, a loose first cutoff; the first time result falls
        // below it, the exact limit / 10 replaces it.
        int multmin = -59652323;
        while (i < length) {
            int digit = Character.digit((int)text.charAt(i), 10);
            if (digit < 0) {
                return null;
            }
            if (result < multmin) {
                // Once multmin has been tightened, falling below it again means the next multiply
                // would overflow.
                if (multmin != -59652323) {
                    return null;
                }
                multmin = limit / 10;
                if (result < multmin) {
                    return null;
                }
            }
            result *= 10;
            // Tests result - digit < limit without doing the subtraction, which could itself
            // overflow. For "2147483648": result is -2147483640, limit + 8 is -2147483639, so
            // null.
            if (result < limit + digit) {
                return null;
            }
            result -= digit;
            ++i;
        }
        return negative ? Integer.valueOf(result) : Integer.valueOf(-result);
    }

    public static Long parseLongOrNull(int radix, String text) {
        Checks.checkNotNullParameter("<this>", text);
        CharUtils.checkRadix(radix);
        int length = text.length();
        if (length == 0) {
            return null;
        }
        char firstChar = text.charAt(0);
        boolean negative = false;
        int index = Checks.compare(firstChar, '0');
        if (index < 0) {
            index = 1;
            if (length == 1)
                return null;
            if (firstChar != '+') {
                if (firstChar != '-')
                    return null;
                negative = true;
            }
        } else {
            index = 0;
        }
        // digits are accumulated as a negative value so the minimum fits
        long result = 0;
        long limit = negative ? Long.MIN_VALUE : -Long.MAX_VALUE;
        // -256204778801521550 is Long.MIN_VALUE / 36, the loosest cutoff over all radices; limit /
        // radix replaces it the first time result falls below it.
        long multmin = -256204778801521550L;
        while (index < length) {
            int digit = Character.digit((int) text.charAt(index), radix);
            if (digit < 0)
                return null;
            if (result < multmin) {
                if (multmin != -256204778801521550L) {
                    return null;
                }
                multmin = limit / radix;
                if (result < multmin) {
                    return null;
                }
            }
            result *= radix;
            long digitValue = digit;
            // Same overflow-free check as the int parser: rejects when subtracting the digit would
            // pass limit.
            if (result < limit + digitValue) {
                return null;
            }
            result -= digitValue;
            index++;
        }
        return negative ? Long.valueOf(result) : Long.valueOf(-result);
    }
}
