/*
 * Validates and converts license data in two forms: a nested JSON document, which parse reads into
 * an immutable LicenseRecord, and a seven-line US-ASCII text, which encode writes and verify
 * checks. Both paths pass each of the five fields through checkToken, so the same length and
 * character rules hold for either form. verify relies on encode: it pulls the five values out of
 * the text and accepts the input only if encoding them again gives identical bytes. Every failure
 * surfaces as IllegalArgumentException, including JSON errors caught inside parse.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class LicenseRecord {
    /**
     * Size limit in bytes for the text form in verify; a 513-byte input is rejected before any
     * line is split.
     */
    private static final int MAX_LICENSE_BYTES = 512;
    /**
     * Size limit for the JSON form in parse: 8 * 1024 * 1024 = 8,388,608 bytes.
     */
    private static final int MAX_DOCUMENT_BYTES = 8 * 1024 * 1024;

    public final String licenseId;
    public final String product;
    public final String customer;
    public final String issuedAt;
    public final String expiresAt;
    public final String json;
    /**
     * True only when parse found all three cross-check fields in their strict form; the
     * constructor stores whatever it is given.
     */
    public final boolean valid;

    static {
        StringDecoder.decode(new byte[]{  }, new byte[]{  });
    }

    public LicenseRecord(String licenseId, String product, String customer, String issuedAt, String expiresAt, String json, boolean valid) {
        this.licenseId = licenseId;
        this.product = product;
        this.customer = customer;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        this.json = json;
        this.valid = valid;
    }

    /**
     * Every value is checked before anything is written, so the US-ASCII conversion below never
     * meets a character it would replace. No value can contain a line break that would shift
     * verify's line split. Only issuedAt may hold inner spaces.
     */
    public static byte[] encode(String licenseId, String product, String customer, String issuedAt, String expiresAt) {
        checkToken(licenseId, StringDecoder.decode(new byte[]{  }, new byte[]{  }), false);
        checkToken(product, StringDecoder.decode(new byte[]{  }, new byte[]{  }), false);
        checkToken(customer, StringDecoder.decode(new byte[]{  }, new byte[]{  }), false);
        checkToken(issuedAt, StringDecoder.decode(new byte[]{  }, new byte[]{  }), true);
        checkToken(expiresAt, StringDecoder.decode(new byte[]{  }, new byte[]{  }), false);
        StringBuilder sb = new StringBuilder();
        StringDecoder.appendDecodedLine(new byte[]{  }, new byte[]{  }, sb, licenseId);
        StringDecoder.appendDecodedLine(new byte[]{  }, new byte[]{  }, sb, product);
        StringDecoder.appendDecodedLine(new byte[]{  }, new byte[]{  }, sb, customer);
        StringDecoder.appendDecodedLine(new byte[]{  }, new byte[]{  }, sb, issuedAt);
        sb.append(StringDecoder.decode(new byte[]{  }, new byte[]{  }));
        sb.append(expiresAt);
        sb.append('\n');
        byte[] bytes = sb.toString().getBytes(StandardCharsets.US_ASCII);
        return bytes;
    }

    /**
     * Case-sensitive string equality; a null value throws NullPointerException rather than the
     * message that names the field.
     */
    public static void checkEquals(String value, String expected, String field) {
        if (!value.equals(expected)) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }).concat(field));
    }

    /**
     * Reads the document, checks that fields stored in more than one place agree, and rewrites
     * three fields before returning the record.
     */
    public static LicenseRecord parse(byte[] data) {
        if (data == null || data.length == 0 || data.length > MAX_DOCUMENT_BYTES) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }));
        try {
            JSONTokener tok = new JSONTokener(BytesReader.decodeUtf8(data));
            Object val = tok.nextValue();
            // nextClean returns 0 only at end of input, so a top-level array or scalar, or any
            // non-whitespace after the object, is rejected.
            if (!(val instanceof JSONObject) || tok.nextClean() != 0) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            JSONObject doc = (JSONObject) val;
            // getJSONObject throws JSONException when the key is missing or not an object, and the
            // catch below turns that into IllegalArgumentException.
            JSONObject product = doc.getJSONObject(StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            JSONObject subject = product.getJSONObject(StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            JSONObject license = doc.getJSONObject(StringDecoder.decode(new byte[]{  }, new byte[]{  })).getJSONObject(StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            String idKey = StringDecoder.decode(new byte[]{  }, new byte[]{  });
            String id = getString(idKey, license);
            checkToken(id, idKey, false);
            String productKey = StringDecoder.decode(new byte[]{  }, new byte[]{  });
            String prod = getString(productKey, subject);
            checkToken(prod, productKey, false);
            String customerKey = StringDecoder.decode(new byte[]{  }, new byte[]{  });
            String cust = getString(customerKey, product);
            checkToken(cust, customerKey, false);
            String issuedKey = StringDecoder.decode(new byte[]{  }, new byte[]{  });
            String issued = getString(issuedKey, license);
            checkToken(issued, issuedKey, true);
            String expiresKey = StringDecoder.decode(new byte[]{  }, new byte[]{  });
            String expires = getString(expiresKey, product);
            checkToken(expires, expiresKey, false);
            // Each value read above must match its copy elsewhere in the document; for example,
            // the id taken from license must equal the one in subject.
            checkEquals(getString(StringDecoder.decode(new byte[]{  }, new byte[]{  }), subject), id, StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            checkEquals(getString(StringDecoder.decode(new byte[]{  }, new byte[]{  }), license), cust, StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            checkEquals(getString(StringDecoder.decode(new byte[]{  }, new byte[]{  }), subject), cust, StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            checkEquals(getString(StringDecoder.decode(new byte[]{  }, new byte[]{  }), license), expires, StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            String lid = getString(StringDecoder.decode(new byte[]{  }, new byte[]{  }), license);
            String lexpires = getString(StringDecoder.decode(new byte[]{  }, new byte[]{  }), subject);
            String lperiod = getString(StringDecoder.decode(new byte[]{  }, new byte[]{  }), subject);
            // These three fields may take a relaxed form. lid may equal a fixed decoded value
            // instead of prod, and lexpires likewise. lperiod may be issued and expires joined by
            // one space instead of issued alone. Any other value fails in checkEquals.
            if (!lid.equals(StringDecoder.decode(new byte[]{  }, new byte[]{  }))) checkEquals(lid, prod, StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            if (!lexpires.equals(StringDecoder.decode(new byte[]{  }, new byte[]{  }))) checkEquals(lexpires, expires, StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            if (!lperiod.equals(issued + " " + expires)) checkEquals(lperiod, issued, StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            // Only the strict forms count; with issued "A" and expires "B", an lperiod of "A B"
            // passes the check above but makes ok false.
            boolean ok = lid.equals(prod) && lexpires.equals(expires) && lperiod.equals(issued);
            // These writes come after ok is computed, so the json kept in the record carries them
            // even when valid is false.
            license.put(StringDecoder.decode(new byte[]{  }, new byte[]{  }), prod);
            subject.put(StringDecoder.decode(new byte[]{  }, new byte[]{  }), expires);
            subject.put(StringDecoder.decode(new byte[]{  }, new byte[]{  }), issued);
            return new LicenseRecord(id, prod, cust, issued, expires, doc.toString(), ok);
        } catch (JSONException error) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }), error);
        }
    }

    /**
     * A missing name throws JSONException from get, while a present non-string value such as a
     * number throws IllegalArgumentException naming the key.
     */
    public static String getString(String name, JSONObject object) throws JSONException {
        Object val = object.get(name);
        if (!(val instanceof String)) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }).concat(name));
        return (String) val;
    }

    /**
     * Accepts 1 to 64 printable ASCII characters (0x20 to 0x7E) with no space at either end, and
     * inner spaces only when spaces is true. For example, "A B" passes with spaces true and fails
     * with false, and a 65-character value fails on length.
     */
    public static void checkToken(String value, String field, boolean spaces) {
        if (value == null || value.isEmpty() || value.length() > 64 || value.charAt(0) == ' ' || value.charAt(value.length() - 1) == ' ') throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }).concat(field));
        for (int index = 0; index < value.length(); index++) {
            char ch = value.charAt(index);
            if (ch < 0x20 || ch > 0x7E || (!spaces && ch == ' ')) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }).concat(field));
        }
    }

    public static void verify(byte[] data) {
        if (data == null || data.length == 0 || data.length > MAX_LICENSE_BYTES) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }));
        // The -1 limit keeps trailing empty strings, so text ending in a newline yields an empty
        // last element; seven elements mean a first line, five field lines and nothing after the
        // final newline.
        String[] lines = new String(data, StandardCharsets.US_ASCII).split("\n", -1);
        String[] prefixes = {};
        if (lines.length != 7 || !lines[0].equals(StringDecoder.decode(new byte[]{  }, new byte[]{  })) || !lines[6].isEmpty()) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }));
        String[] fields = new String[5];
        for (int index = 0; index < fields.length; index++) {
            String line = lines[index + 1];
            String prefix = prefixes[index];
            if (!line.startsWith(prefix)) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }));
            // The value is everything after its prefix; its content is checked by encode in the
            // next step.
            fields[index] = line.substring(prefix.length());
        }
        // the input must match its own canonical re-encoding byte for byte
        byte[] expected = encode(fields[0], fields[1], fields[2], fields[3], fields[4]);
        // Arrays.equals compares length and every byte, so extra spaces, a different label or a
        // missing final newline all fail here.
        if (!Arrays.equals(data, expected)) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{  }, new byte[]{  }));
    }
}
