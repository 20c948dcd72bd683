/*
 * Holds a parsed media type: Parser.parse matches the type and subtype at the start of the string,
 * lowercases both, then reads parameters one match at a time into an alternating name and value
 * array. The string given to parse is kept unchanged and is the only field used by equals,
 * hashCode and toString. parameterCharset scans the parameter array for a charset name and falls
 * back to a caller's charset.
 */
package app.core;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaType {

    public static final Pattern TYPE_PATTERN = Pattern.compile("");

    public static final Pattern PARAMETER_PATTERN = Pattern.compile("");

    public final String mediaType;

    public final String type;

    public final String subtype;

    // Parameter names and values, alternating.
    public final String[] parameters;

    public MediaType(String mediaType, String type, String subtype, String[] parameters) {
        this.mediaType = mediaType;
        this.type = type;
        this.subtype = subtype;
        this.parameters = parameters;
    }

    /** Returns the charset named by the "charset" parameter, or the given one if it is absent or unsupported. */
    public final Charset parameterCharset(Charset charset) {
        String[] parameters = this.parameters;
        // The last even index not past the end; for six entries lastIndex is 5 and names are
        // checked at 0, 2 and 4, while for no entries the result is -1 and the scan is skipped.
        int lastIndex = parameters.length - 1;
        int index = 0;
        int lastNameIndex = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(0, lastIndex, 2);
        String charsetParameter;
        search: {
            if (lastNameIndex >= 0) {
                while (true) {
                    // Names match ignoring case, and the first charset name found wins.
                    if (kotlin.text.StringsKt.equals(parameters[index], "charset", true)) {
                        index++;
                        charsetParameter = parameters[index];
                        break search;
                    }
                    if (index == lastNameIndex) {
                        break;
                    }
                    index += 2;
                }
            }
            charsetParameter = null;
        }
        if (charsetParameter == null) {
            return charset;
        }
        try {
            // Charset.forName throws an IllegalArgumentException subclass for illegal or
            // unsupported names, which leaves the given charset as the result.
            charset = Charset.forName(charsetParameter);
        } catch (IllegalArgumentException illegalArgumentException) {
        }
        return charset;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof MediaType && Checks.areEqual(((MediaType) other).mediaType, this.mediaType)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Derived from the same field that equals compares.
        return this.mediaType.hashCode();
    }

    @Override
    public final String toString() {
        return this.mediaType;
    }

    public static final class Parser {

        public static MediaType parseOrNull(String s) {
            try {
                // Only IllegalArgumentException is turned into null.
                return MediaType.Parser.parse(s);
            } catch (IllegalArgumentException illegalArgumentException) {
                return null;
            }
        }

        public static MediaType parse(String s) {
            Matcher typeSubtype = MediaType.TYPE_PATTERN.matcher(s);
            // lookingAt anchors the match at the start of s without requiring it to cover the
            // whole string; the rest is left for the parameter loop.
            if (!typeSubtype.lookingAt()) {
                String s2 = "No subtype found for: " + "\"" + s + "\"";
                throw new IllegalArgumentException(s2.toString());
            }
            String type2 = typeSubtype.group(1);
            Locale us2 = Locale.US;
            // Locale.US keeps lowercasing independent of the default locale.
            type2 = type2.toLowerCase(us2);

            String subtype = typeSubtype.group(2);
            subtype = subtype.toLowerCase(us2);
            ArrayList<String> parameters = new ArrayList<String>();
            Matcher parameterMatcher = MediaType.PARAMETER_PATTERN.matcher(s);
            // Parameter parsing resumes right after the type and subtype match.
            int index = typeSubtype.end();
            while (index < s.length()) {
                // Each pass matches one parameter starting at index; any text there that does not
                // match fails the whole parse.
                parameterMatcher.region(index, s.length());
                if (!parameterMatcher.lookingAt()) {
                    String invalidParameter = s.substring(index);
                    throw new IllegalArgumentException(
                            "Parameter is not formatted correctly: " + "\"" + invalidParameter
                                    + "\" for: " + "\"" + s + "\"");
                }
                String parameterName = parameterMatcher.group(1);
                // A match without a name only advances past its text.
                if (parameterName == null) {
                    index = parameterMatcher.end();
                } else {
                    String parameterValue = parameterMatcher.group(2);
                    if (parameterValue == null) {
                        // Falls back to the third group when the second is absent.
                        parameterValue = parameterMatcher.group(3);
                    } else if (kotlin.text.StringsKt.startsWith(parameterValue, "'", false)
                            && kotlin.text.StringsKt.endsWith(parameterValue, "'", false)
                            && parameterValue.length() > 2) {
                        parameterValue = parameterValue.substring(1, parameterValue.length() - 1);
                    }
                    parameters.add(parameterName);
                    parameters.add(parameterValue);
                    index = parameterMatcher.end();
                }
            }

            // The original s, not a string rebuilt from the lowercased parts, becomes mediaType.
            return new MediaType(s, type2, subtype, parameters.toArray(new String[0]));
        }
    }

}
