package app.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON manifest for a bundle file: its expected size and hex digest.
 */
public final class BundleManifest {
    public static final String MANIFEST_NAME;

    public final long size;
    public final String digest;

    static {
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        MANIFEST_NAME = StringDecoder.decode(new byte[]{},
                new byte[]{});
    }

    public BundleManifest(long size, String digest) {
        this.size = size;
        this.digest = digest;
    }

    /**
     * Reads a UTF-8 JSON manifest of at most 16 KiB and validates its fields.
     *
     * @throws IOException if the data is too large, malformed or fails validation
     */
    public static BundleManifest parse(final InputStream stream) throws IOException {
        // Read at most maxSize bytes, failing once the limit is exceeded
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        final int maxSize = 16_384;
        final byte[] array = new byte[4_096];

        int n;

        for (int x = 0; ; ) {
            // Read up to the remaining bytes if possible
            n = stream.read(array, 0, Math.min(array.length, maxSize + 1 - byteStream.size()));

            // End of stream
            if (n < 0) break;

            // Read one byte
            if (n == 0 && (x = stream.read()) < 0) break;
            else if (n == 0) byteStream.write(x);
                // Read normal amount of bytes
            else byteStream.write(array, 0, n);

            // Too large
            if (byteStream.size() > maxSize)
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
        }
        final String data;
        final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        decoder.onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
        data = decoder.decode(ByteBuffer.wrap(byteStream.toByteArray())).toString();

        final JSONObject object;
        long size;

        // Parse from JSON
        try {
            final JSONTokener tokener = new JSONTokener(data);
            final Object object2 = tokener.nextValue();

            if (object2 instanceof JSONObject == false || tokener.nextClean() != '\0')
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));

            object = (JSONObject) object2;

            // Check the field count and the fixed field values
            if (object.length() != 7
                    || !StringDecoder.decode(new byte[]{},
                    new byte[]{})
                    .equals(object.get(StringDecoder.decode(new byte[]{},
                    new byte[]{})))
                    || !StringDecoder.decode(new byte[]{},
                    new byte[]{})
                    .equals(object.get(StringDecoder.decode(new byte[]{},
                    new byte[]{})))
                    || !StringDecoder.decode(new byte[]{},
                    new byte[]{})
                    .equals(object.get(StringDecoder.decode(new byte[]{},
                    new byte[]{})))
                    || !StringDecoder.decode(new byte[]{},
                    new byte[]{})
                    .equals(object.get(StringDecoder.decode(new byte[]{},
                    new byte[]{})))
                    || !MANIFEST_NAME
                    .equals(object.get(StringDecoder.decode(new byte[]{},
                    new byte[]{}))))
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));

            // Get the size
            final Object object3 = object.get(StringDecoder.decode(new byte[]{},
                    new byte[]{}));

            // Make sure it is an integral number
            if (object3 instanceof Integer == false && object3 instanceof Long == false)
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));

            // Confirm the size is positive, but not above 64 MiB
            size = ((Number) object3).longValue();

            if (size <= 0 || size > 64L << 20)
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));

            // Get the digest
            final Object object5 = object.get(StringDecoder.decode(new byte[]{},
                    new byte[]{}));

            // Only accept strings matching the expected pattern
            if (object5 instanceof String == false || !((String) object5).matches(StringDecoder.decode(new byte[]{},
                    new byte[]{})))
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));

            // Return the new entity
            return new BundleManifest(size, (String) object5);
        } catch (final JSONException exception) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}), exception);
        }
    }

    /**
     * Checks the file's name, size and digest against this manifest.
     *
     * @throws IOException if the file is invalid.
     */
    public final void verify(final File localAsset) throws IOException {
        if (!MANIFEST_NAME.equals(localAsset.getName()) || !localAsset.isFile() || localAsset.length() != size)
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));

        // Build the message digest algorithm
        final MessageDigest complete;
        final String algorithm = StringDecoder.decode(new byte[]{},
                new byte[]{});

        try {
            complete = MessageDigest.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException exception) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}), exception);
        }

        // Hash the file while counting its bytes
        long size = 0;
        final byte[] array = new byte[256 * 256];

        try (final InputStream stream = new FileInputStream(localAsset)) {
            for (int x; (x = stream.read(array)) != -1; ) {
                size += x;

                if (size > this.size)
                    throw new IOException(StringDecoder.decode(new byte[]{},
                            new byte[]{}));

                complete.update(array, 0, x);
            }
        }

        // Convert the digest to a lowercase hex string
        final StringBuilder value;

        {
            value = new StringBuilder(64);

            for (byte i : complete.digest()) {
                value.append((Character.forDigit((i & 0xFF) >>> 4, 16)));
                value.append((Character.forDigit((i & 0xF), 16)));
            }
        }

        // Compare the result with the digest
        if (size != this.size || !digest.equals(value.toString()))
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
    }
}
