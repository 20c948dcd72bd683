/*
 * Loads a configuration from two files in a subdirectory of a base directory and accepts it only
 * when it matches a digest held in the header file. load reads the header, then the payload, then
 * the header again. It parses the payload as JSON and copies exactly the required string keys, and
 * the optional set and signed section when present, into a KeyedText. It then compares
 * FileStore.computeDigest of that result with the single prefixed line that extractSignature takes
 * from the header. Any failure along the way surfaces as an IllegalStateException.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader {
    public final File headerFile;
    public final File payloadFile;
    /**
     * The whole extracted value must match, since extractSignature uses matches() rather than
     * find().
     */
    public static final Pattern signaturePattern = Pattern.compile(StringDecoder.decode(new byte[]{
    }, new byte[]{
    }));
    /**
     * Typed as FileIo.FileReader, but load casts it to AppUtils3 to call readFileBytes, so the
     * stored object must be an AppUtils3.
     */
    public final FileIo.FileReader fileAccess;

    public ConfigLoader(File baseDir) {
        AppUtils3 fileAccess = FileIo.reader;
        // A null base directory fails here, before any File is built.
        if (baseDir == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{
            }, new byte[]{
            }));
        }
        File configDir = new File(baseDir, StringDecoder.decode(new byte[]{
        }, new byte[]{
        }));
        this.headerFile = new File(configDir, StringDecoder.decode(new byte[]{
        }, new byte[]{
        }));
        this.payloadFile = new File(configDir, StringDecoder.decode(new byte[]{
        }, new byte[]{
        }));
        this.fileAccess = fileAccess;
    }

    // Returns the value of the single prefixed line in the header; fails if it is missing, repeated or malformed.
    public static String extractSignature(String headerXml) {
        String signature = null;
        // A limit of -1 keeps trailing empty entries; they are still skipped unless they start
        // with the prefix.
        String[] lines = headerXml.split(StringDecoder.decode(new byte[]{
        }, new byte[]{
        }), -1);
        String linePrefix = StringDecoder.decode(new byte[]{
        }, new byte[]{
        });
        for (String line : lines) {
            if (!line.startsWith(linePrefix)) {
                continue;
            }
            // A second prefixed line throws instead of replacing the first, so a header carrying
            // two values is rejected.
            if (signature != null) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{
                }, new byte[]{
                }));
            }
            signature = line.substring(linePrefix.length());
        }
        if (signature == null || !signaturePattern.matcher(signature).matches()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{
            }, new byte[]{
            }));
        }
        return signature;
    }

    public final KeyedText load() {
        FileIo.FileReader fileAccess = this.fileAccess;
        File headerFile = this.headerFile;
        try {
            // The size arguments are 16 * 1024 = 16384 for the header and 8 * 1024 * 1024 =
            // 8388608 for the payload.
            byte[] headerBytes = ((AppUtils3) fileAccess).readFileBytes(headerFile, 16 * 1024);
            byte[] payloadBytes = ((AppUtils3) fileAccess).readFileBytes(this.payloadFile, 8L * 1024L * 1024L);

            // Reject if the header changes while reading.
            byte[] headerAgain = ((AppUtils3) fileAccess).readFileBytes(headerFile, 16 * 1024);
            if (!Arrays.equals(headerBytes, headerAgain)) {
                throw new IllegalStateException(StringDecoder.decode(new byte[]{
                }, new byte[]{
                }));
            }
            String headerStr = new String(headerBytes, StandardCharsets.UTF_8);
            JSONObject payload = new JSONObject(new String(payloadBytes, StandardCharsets.UTF_8));
            JSONObject configObj = payload.getJSONObject(StringDecoder.decode(new byte[]{
            }, new byte[]{
            }));
            // The size check works together with the get loop below. JSONObject.get throws on a
            // missing key, so an equal count with every required key present rules out extra keys.
            // For example, three required keys against three entries where one is misnamed fails
            // in get.
            if (configObj.length() != KeyedText.getRequiredKeys().size()) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{
                }, new byte[]{
                }));
            }
            // A LinkedHashMap iterates in the order of getRequiredKeys.
            AbstractMap<String, String> requiredValues = new LinkedHashMap<>();
            for (String key : KeyedText.getRequiredKeys()) {
                Object value = configObj.get(key);
                // This rejects numbers, booleans, nested objects and JSON null.
                if (!(value instanceof String)) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{
                    }, new byte[]{
                    }) + key);
                }
                requiredValues.put(key, (String) value);
            }
            AbstractMap<String, String> optionalValues = new LinkedHashMap<>();
            // If the optional section is absent, optionalValues stays empty. If it is present, it
            // must hold exactly the optional keys.
            if (payload.has(StringDecoder.decode(new byte[]{
            }, new byte[]{
            }))) {
                JSONObject optionalObj = payload.getJSONObject(StringDecoder.decode(new byte[]{
                }, new byte[]{
                }));
                List<String> optionalKeys = KeyedText.optionalKeys;
                if (optionalObj.length() != optionalKeys.size()) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{
                    }, new byte[]{
                    }));
                }
                for (String key : optionalKeys) {
                    Object value = optionalObj.get(key);
                    if (!(value instanceof String)) {
                        throw new IllegalArgumentException(StringDecoder.decode(new byte[]{
                        }, new byte[]{
                        }));
                    }
                    optionalValues.put(key, (String) value);
                }
            }
            // The third argument is null when the payload has no signed section.
            KeyedText result = new KeyedText(
                    requiredValues,
                    optionalValues,
                    payload.has(StringDecoder.decode(new byte[]{
                    }, new byte[]{
                    }))
                    ? SignedPayload.fromJson(payload.getJSONObject(StringDecoder.decode(new byte[]{
                    }, new byte[]{
                    })))
                    : null
            );

            String signature = extractSignature(headerStr);
            // The comparison is exact and case-sensitive, and it is made against the digest of the
            // built result rather than the raw payload bytes.
            if (!signature.equals(FileStore.computeDigest(result))) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{
                }, new byte[]{
                }));
            }
            return result;
        } catch (IOException | JSONException | RuntimeException e) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{
            }, new byte[]{
            }), e);
        }
    }
}
