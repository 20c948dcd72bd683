/*
 * Request body that sends name and value pairs as application/x-www-form-urlencoded. Names and
 * values arrive already encoded in two parallel lists, matched by position. contentLength and
 * writeTo both go through writeOrMeasure, so the length reported is built by the same loop that
 * writes the bytes.
 */
package app.core;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class FormBody extends okhttp3.RequestBody {
    public static final okhttp3.MediaType CONTENT_TYPE = okhttp3.MediaType.get("application/x-www-form-urlencoded");
    public final List<String> encodedNames;
    public final List<String> encodedValues;

    /**
     * Holds a null charset and two empty lists; no methods are defined here.
     */
    public static final class Builder {
        public final Charset charset = null;
        public final ArrayList names = new ArrayList<>();
        public final ArrayList values = new ArrayList<>();
    }

    public FormBody(List<String> encodedNames, List<String> encodedValues) {
        // The lists must be matched by position; the loop reads a value for each name, so there
        // must be at least as many values as names.
        this.encodedNames = okhttp3.internal.Util.toImmutableList(encodedNames);
        this.encodedValues = okhttp3.internal.Util.toImmutableList(encodedValues);
    }

    // Writes the form to the sink, or only counts its bytes in a scratch buffer.
    public final long writeOrMeasure(okio.BufferedSink bufferSink, boolean countBytes) {
        okio.Buffer buffer;
        if (countBytes) {
            // When counting, the bytes go to a scratch buffer, so the sink is never read and
            // contentLength can pass null.
            buffer = new okio.Buffer();
        } else {
            buffer = bufferSink.getBuffer();
        }
        int i = 0;
        int size = this.encodedNames.size();
        while (i < size) {
            if (i > 0) {
                // An ASCII '&' goes before every pair except the first.
                buffer.writeByte(38);
            }
            buffer.writeUtf8(this.encodedNames.get(i));
            // An ASCII '=' separates name from value. Names [a, b] with values [1, 2] give
            // "a=1&b=2", which is 7 bytes.
            buffer.writeByte(61);
            buffer.writeUtf8(this.encodedValues.get(i));
            i++;
        }
        if (countBytes) {
            long byteCount = buffer.size();
            // The scratch buffer is emptied once its size has been read.
            buffer.clear();
            return byteCount;
        }
        // When writing, the return value is not a length and is always 0.
        return 0L;
    }

    @Override
    public final long contentLength() {
        return writeOrMeasure(null, true);
    }

    @Override
    public final okhttp3.MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public final void writeTo(okio.BufferedSink sink) throws IOException {
        writeOrMeasure(sink, false);
    }
}
