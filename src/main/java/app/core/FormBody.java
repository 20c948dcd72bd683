package app.core;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class FormBody extends RequestBody {
    public static final MediaType CONTENT_TYPE = MediaType.Companion.a0("application/x-www-form-urlencoded");
    public final List<String> encodedNames;
    public final List<String> encodedValues;

    public static final class Builder {
        public final Charset charset = null;
        public final ArrayList names = new ArrayList<>();
        public final ArrayList values = new ArrayList<>();
    }

    public FormBody(List<String> encodedNames, List<String> encodedValues) {
        this.encodedNames = ListUtils.toImmutableList(encodedNames);
        this.encodedValues = ListUtils.toImmutableList(encodedValues);
    }

    // Writes the form to the sink, or only counts its bytes in a scratch buffer.
    public final long writeOrMeasure(BufferSink bufferSink, boolean countBytes) {
        Buffer2 buffer;
        if (countBytes) {
            buffer = new Buffer2();
        } else {
            buffer = bufferSink.buffer2();
        }
        int i = 0;
        int size = this.encodedNames.size();
        while (i < size) {
            if (i > 0) {
                buffer.writeByte(38);
            }
            buffer.writeString(this.encodedNames.get(i));
            buffer.writeByte(61);
            buffer.writeString(this.encodedValues.get(i));
            i++;
        }
        if (countBytes) {
            long byteCount = buffer.size;
            buffer.clear();
            return byteCount;
        }
        return 0L;
    }

    @Override
    public final long contentLength() {
        return writeOrMeasure(null, true);
    }

    @Override
    public final MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public final void writeTo(BufferSink sink) throws IOException {
        writeOrMeasure(sink, false);
    }
}
