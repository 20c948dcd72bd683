/*
 * Describes a validated code and checks candidate strings against it. The constructor tests every
 * argument against decoded patterns, throws IllegalArgumentException on any null or mismatch, and
 * splits the code into a three-character prefix and the rest. create picks one of two fixed
 * layouts from a pair of inputs. The match methods test strings against longPrefix, the whole code
 * or shortPrefix with a fixed length, and computeHash builds a string from prefix and number.
 * requireFieldValue is a standalone JSON check.
 */
package app.core;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenSpec {
    /**
     * Celý kód
     */
    public final String code;

    /**
     * Tříznakový prefix kódu
     */
    public final String prefix;

    /**
     * Zbývající část kódu za prefixem
     */
    public final String number;

    /**
     * Prefix kódů v dlouhé formě
     */
    public final String longPrefix;

    /**
     * Délka kódů v číslované formě
     */
    public final int length;

    /**
     * Prefix kódů v číslované formě
     */
    public final String shortPrefix;

    /**
     * Druhý kód se pouze ověřuje, neukládá se.
     */
    public TokenSpec(int length, String code, String secondaryCode,
                     String longPrefix, String shortPrefix) {
        // Each argument must be non-null and match its decoded pattern; the first failing check
        // throws IllegalArgumentException with a decoded message, before any field is assigned.
        if (code == null || !code.matches(
                StringDecoder.decode(new byte[]{},
                        new byte[]{}))) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (secondaryCode == null || !secondaryCode.matches(
                StringDecoder.decode(new byte[]{},
                        new byte[]{}))) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (longPrefix == null || !longPrefix.matches(
                StringDecoder.decode(new byte[]{},
                        new byte[]{}))) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // length must exceed the short prefix length and be at most 32; with a two-character short
        // prefix, lengths 3 to 32 pass. This guarantees that matchesNumbered leaves at least one
        // character after the prefix.
        if (shortPrefix == null
            || length <= shortPrefix.length()
            || length > 32
            || !shortPrefix.matches(
                StringDecoder.decode(new byte[]{},
                        new byte[]{}))) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.code = code;
        // substring(0, 3) needs code to have at least three characters, or it throws
        // StringIndexOutOfBoundsException.
        this.prefix = code.substring(0, 3);
        this.number = code.substring(3);
        this.longPrefix = longPrefix;
        this.length = length;
        this.shortPrefix = shortPrefix;
    }

    public static TokenSpec create(final String first,
                                   final String second) {
        // One decoded pair of inputs gives the length-14 layout, whose four strings are all
        // decoded constants; the inputs are used only for the comparison.
        if (StringDecoder.decode(new byte[]{},
                new byte[]{}).equals(first)
            && StringDecoder.decode(new byte[]{},
                new byte[]{}).equals(second)) {
            return new TokenSpec(14,
                    StringDecoder.decode(new byte[]{},
                            new byte[]{}),
                    StringDecoder.decode(new byte[]{},
                            new byte[]{}),
                    StringDecoder.decode(new byte[]{},
                            new byte[]{}),
                    StringDecoder.decode(new byte[]{},
                            new byte[]{}));
        }
        // Any other pair must equal a second decoded pair, or the exception message ends with both
        // inputs as first/second.
        if (!StringDecoder.decode(new byte[]{},
                new byte[]{}).equals(first)
            || !StringDecoder.decode(new byte[]{},
                new byte[]{}).equals(second)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}) + first + "/" + second);
        }
        // The length-9 layout keeps the inputs as code and secondary code and derives the long
        // prefix from first through AppBootstrap.appendBytesAndString; the constructor still
        // validates them all.
        return new TokenSpec(9, first,
                second,
                AppBootstrap.appendBytesAndString(
                        new byte[]{},
                        new byte[]{},
                        new StringBuilder(),
                        first),
                StringDecoder.decode(new byte[]{},
                        new byte[]{}));
    }

    /**
     * Pokud objekt obsahuje daný klíč, jeho oříznutá hodnota malými písmeny musí odpovídat očekávané.
     */
    public static void requireFieldValue(String key, String expected, JSONObject object)
            throws JSONException {
        // A missing key passes; a present value is trimmed and lower-cased with Locale.ROOT before
        // comparing, so " Foo " matches expected "foo" but never matches expected "Foo".
        if (object.has(key)
            && !expected.equals(object.getString(key).trim().toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}).concat(key));
        }
    }

    /**
     * Appends, in order, value, a decoded piece, number parsed as an int and formatted with a
     * decoded Locale.US pattern, another decoded piece and prefix, then returns what
     * StringDecoder.appendDecoded makes of that builder. Parsing drops leading zeros, so number
     * "007" is formatted from 7, and a non-decimal number throws NumberFormatException.
     */
    public final String computeHash(final String value) {
        return StringDecoder
            .appendDecoded(
                new byte[]{},
                new byte[]{}, 
                AppUtils3.newStringBuilder(value)
                .append(StringDecoder.decode(new byte[]{},
                    new byte[]{}))
                .append(String.format(Locale.US,
                    StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                    Integer.parseInt(this.number)))
                .append(StringDecoder.decode(new byte[]{},
                    new byte[]{}))
                .append(this.prefix));
    }

    /**
     * Ověřuje daný kód v dlouhé (dvacetiznakové) formě.
     * @param value řetězec který má být ověřen
     */
    public final boolean matchesLongCode(final String value) {
        // All four checks must hold; the null and length tests run before the regex.
        return value != null
            && value.length() == 20
            && value.matches(
                StringDecoder.decode(new byte[]{},
                    new byte[]{}))
            && value.startsWith(this.longPrefix);
    }

    /**
     * Ověřuje daný kód v krátké (patnáctiznakové) formě.
     * @param value řetězec který má být ověřen
     */
    public final boolean matchesShortCode(final String value) {
        // Same checks as matchesLongCode, but for 15 characters and with the whole code as the
        // required prefix.
        return
            value != null
            && value.length() == 15
            && value.matches(
                StringDecoder.decode(new byte[]{},
                    new byte[]{}))
            && value.startsWith(this.code);
    }

    /**
     * Ověřuje daný kód v číslované formě.
     * @param code řetězec který má být ověřen
     */
    public final boolean matchesNumbered(final String code) {
        if (code != null
            && code.length() == this.length
            && code.startsWith(this.shortPrefix)) {
            // n is the part after shortPrefix; with length 9 and a two-character prefix it has
            // seven characters, and it is never empty because the constructor makes length exceed
            // the prefix length. A leading '0' is rejected in addition to the pattern check.
            final String n = code.substring(this.shortPrefix.length());
            return n.matches(
                StringDecoder.decode(new byte[]{},
                    new byte[]{}))
                && n.charAt(0) != '0';
        }
        return false;
    }
}
