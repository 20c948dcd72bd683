package app.core;

/**
 * Resolves the device id from several id sources (ContextSupplier kind 0 votes over what its reader gives for each).
 */
public final class SourceResolver {

    /** The id sources: the system id provider, the vendor id service and the vivo id provider. */
    public enum Source {
        SYSTEM_PROVIDER, VENDOR_SERVICE, VIVO
    }

    /** A SourceReader. */
    public final Object reader;

    public SourceResolver(SourceReader reader) {
        this.reader = reader;
    }

    /** A source's value as text; none (null) when it gave nothing or only blanks. */
    public static String format(Source source, Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : text;
    }
}
