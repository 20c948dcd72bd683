/*
 * Generates random hex tokens and version-4 style UUIDs from a SecureRandom, and converts a
 * size-bounded JSON token document to and from a Document that maps keys to TokenPair values.
 * Parsing runs from parse into JsonReader, whose parseObject recurses through parseString and
 * consume while sharing one cursor position. parse then checks each string with requireMatch and
 * rejects repeated values. Every rejection is an IllegalStateException built by error().
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates random tokens and identifiers, and parses and serializes the stored token document.
 */
public final class TokenManager {

	public interface RandomSource {}

	public static final String TEXT = StringDecoder.decrypt(new byte[]{}, new byte[]{});
	/**
	 * requireMatch calls matches(), so each pattern must cover the whole string, not just part of
	 * it.
	 */
	public static final Pattern versionPattern = Pattern.compile(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
	public static final Pattern keyPattern = Pattern.compile(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
	public static final Pattern idPattern = Pattern.compile(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
	public static final Pattern secretPattern = Pattern.compile(StringDecoder.decrypt(new byte[]{}, new byte[]{}));

	/**
	 * bytesToHex indexes this array with values 0 to 15, so it needs at least 16 characters.
	 */
	public static final char[] HEX_DIGITS = StringDecoder.decrypt(new byte[]{}, new byte[]{}).toCharArray();
	public static final Object LOCK = new Object();

	public final ConfigReader2 storage;
	public final RandomSource random;

	/**
	 * The SecureRandom is wrapped in a SecureRandomProvider, and nextUniqueToken and newUuid cast
	 * random back to that type to reach the generator.
	 */
	public TokenManager(final ConfigReader2 storage) {
		final SecureRandom secureRandom = new SecureRandom();
		final SecureRandomProvider provider = new SecureRandomProvider(secureRandom);
		this.storage = storage;
		this.random = provider;
	}

	/**
	 * Returns a random 32-byte hex token that was not yet in {@code used}, adding it there.
	 */
	public final String nextUniqueToken(final HashSet<String> used) {
		// Each try turns 32 bytes into 64 hex characters. HashSet.add returns false for a value
		// already present, which triggers a retry, and after 8 such collisions the method throws.
		// The caller's set is changed in place.
		for(int i = 0; i < 8; i++) {
			final byte[] bytes = new byte[32];
			((SecureRandomProvider)this.random).random.nextBytes(bytes);
			final String value = bytesToHex(bytes);
			if(used.add(value)) return value;
		}
		throw new IllegalStateException(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
	}

	public final String newUuid() {
		//RFC4122
		final byte[] bytes = new byte[16];
		((SecureRandomProvider)this.random).random.nextBytes(bytes);
		// Keeps the low nibble and sets the high nibble to 4 (version 4), so for example 0xA7
		// becomes 0x47.
		bytes[6] = (byte)((bytes[6] & 0x0F) | 0x40);
		// Keeps the low six bits and sets the top two to binary 10, so for example 0xFF becomes
		// 0xBF.
		bytes[8] = (byte)((bytes[8] & 0x3F) | 0x80);
		final String hex = bytesToHex(bytes);
		// Splits the 32 hex characters 8-4-4-4-12, giving a 36-character string.
		return hex.substring(0, 8) + '-' + hex.substring(8, 12) + '-' + hex.substring(12, 16) + '-' + hex.substring(16, 20) + '-' + hex.substring(20);
	}

	public static Document parse(final String raw) {
		// Rejects empty input and checks both the char count and the UTF-8 byte count. For
		// example, 6,000 three-byte characters pass the first limit but, at 18,000 bytes, fail the
		// second.
		if(raw.isEmpty() || raw.length() > 16_384 || raw.getBytes(StandardCharsets.UTF_8).length > 16_384) throw error();
		final JsonReader reader = new JsonReader(raw);
		// The root object counts as depth 1, so objects may nest two further levels.
		final LinkedHashMap<String, Object> root = reader.parseObject(1);
		reader.skipWhitespace();
		// The cursor must reach the end after trailing whitespace, so any text after the closing
		// brace fails. The version must equal Integer 1, the only number JsonReader produces.
		if(reader.position != raw.length() || !root.keySet().equals(new HashSet<>(Arrays.asList(new String[]{}))) || !Integer.valueOf(1).equals(root.get(StringDecoder.decrypt(new byte[]{}, new byte[]{})))) throw error();
		final String id = requireMatch(root.get(StringDecoder.decrypt(new byte[]{}, new byte[]{})), idPattern);
		final Object keysObject = root.get(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
		if(!(keysObject instanceof Map)) throw error();
		final Map<?, ?> source = (Map<?, ?>)keysObject;
		// Accepts 1 to 16 entries. JsonReader already refuses a 17th key in any object.
		if(source.isEmpty() || source.size() > 16) throw error();
		final LinkedHashMap<String, TokenPair> map = new LinkedHashMap<>();
		final HashSet<String> values = new HashSet<>();
		for(final Map.Entry<?, ?> entry : source.entrySet()) {
			final String key = requireMatch(entry.getKey(), keyPattern);
			final Object token = entry.getValue();
			if(!(token instanceof Map)) throw error();
			final Map<?, ?> tokenValue = (Map<?, ?>)token;
			if(!tokenValue.keySet().equals(new HashSet<>(Arrays.asList(new String[]{})))) throw error();
			final String identifier = requireMatch(tokenValue.get(StringDecoder.decrypt(new byte[]{}, new byte[]{})), secretPattern);
			final String secret = requireMatch(tokenValue.get(StringDecoder.decrypt(new byte[]{}, new byte[]{})), secretPattern);
			// One set holds the identifiers and secrets of all entries, so any value used twice
			// fails, even an identifier equal to its own secret.
			if(!values.add(identifier) || !values.add(secret)) throw error();
			map.put(key, new TokenPair(identifier, secret));
		}
		return new Document(id, map);
	}
	/**
	 * Rejects null, the Integer 1 and nested maps, because only String passes the instanceof
	 * check.
	 */
	public static String requireMatch(final Object value, final Pattern pattern) {
		if(!(value instanceof String)) throw error();
		final String text = (String)value;
		if(!pattern.matcher(text).matches()) throw error();
		return text;
	}
	/**
	 * The output is held to the same empty and 16,384 limits that parse checks. A JSONException is
	 * rethrown as an IllegalStateException with the cause attached.
	 */
	public static String serialize(final String id, final LinkedHashMap<String, TokenPair> map) {
		try {
			final JSONObject keys = new JSONObject();
			for(final Map.Entry<String, TokenPair> entry : map.entrySet()) keys.put(entry.getKey(), new JSONObject().put(StringDecoder.decrypt(new byte[]{}, new byte[]{}), entry.getValue().id).put(StringDecoder.decrypt(new byte[]{}, new byte[]{}), entry.getValue().secret));
			final String raw = new JSONObject().put(StringDecoder.decrypt(new byte[]{}, new byte[]{}), 1).put(StringDecoder.decrypt(new byte[]{}, new byte[]{}), id).put(StringDecoder.decrypt(new byte[]{}, new byte[]{}), keys).toString();
			if(raw.isEmpty() || raw.length() > 16_384 || raw.getBytes(StandardCharsets.UTF_8).length > 16_384) throw error();
			return raw;
		} catch(final JSONException exception) {
			throw new IllegalStateException(StringDecoder.decrypt(new byte[]{}, new byte[]{}), exception);
		}
	}
	/**
	 * Masking with 255 keeps negative bytes in the range 0 to 255. For example, byte -1 becomes
	 * 255, which splits into nibbles 15 and 15.
	 */
	public static String bytesToHex(final byte[] bytes) {
		final char[] out = new char[bytes.length * 2];
		for(int i = 0; i < bytes.length; i++) {
			final int value = bytes[i] & 255;
			out[i * 2] = HEX_DIGITS[value >>> 4];
			out[i * 2 + 1] = HEX_DIGITS[value & 15];
		}
		return new String(out);
	}
	/**
	 * Returns the exception rather than throwing it, so callers write throw error() and the
	 * compiler sees that the branch ends.
	 */
	public static IllegalStateException error() {
		return new IllegalStateException(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
	}
	public static final class TokenPair {
		public final String id;
		public final String secret;
		public TokenPair(final String id, final String secret) {
			this.id = id;
			this.secret = secret;
		}
	}
	/**
	 * The entries are copied into an unmodifiable map, so later changes to the caller's map do not
	 * show here.
	 */
	public static final class Document {
		public final String id;
		public final Map<String, TokenPair> entries;
		public Document(final String id, final LinkedHashMap<String, TokenPair> source) {
			this.id = id;
			final LinkedHashMap<String, TokenPair> copy = new LinkedHashMap<>(source);
			this.entries = Collections.unmodifiableMap(copy);
		}
	}
	/**
	 * Minimal JSON reader accepting only objects (nested at most three deep), strings and the number 1.
	 */
	public static final class JsonReader {
		public final String text;
		public int position;
		public JsonReader(final String text) {
			this.text = text;
		}

		/**
		 * The depth grows by one for each nested object and is checked before anything is
		 * consumed. The only number accepted is a single '1', so in "12" the '2' makes the next
		 * consume fail.
		 */
		public final LinkedHashMap<String, Object> parseObject(final int DPE_Max_Depth) {
			if(DPE_Max_Depth > 3) throw error();
			if(!consume('{')) throw error();
			final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
			if(consume('}')) return map;
			do {
				final String key = parseString();
				// Rejects a duplicate key or a 17th key before the value is read.
				if(map.containsKey(key) || map.size() == 16 || !consume(':')) throw error();
				skipWhitespace();
				// Guards the charAt below against input that ends after the colon.
				if(position == text.length()) throw error();
				final Object value;
				final char character = text.charAt(position);
				if(character == '{') value = parseObject(DPE_Max_Depth + 1);
				else if(character == '"') value = parseString();
				else if(character == '1') {
					position++;
					value = 1;
				} else throw error();
				map.put(key, value);
				if(consume('}')) return map;
			} while(consume(','));
			// Reached when the next character is neither ',' nor '}'. A trailing comma also fails,
			// because parseString then requires a '"'.
			throw error();
		}
		public final String parseString() {
			if(!consume('"')) throw error();
			final StringBuilder out = new StringBuilder();
			while(true) {
				if(position >= text.length()) throw error();
				char character = text.charAt(position++);
				if(character == '"') return out.toString();
				// Raw control characters must be escaped. Escaped ones are decoded in the switch
				// below.
				if(character < 0x20) throw error();
				if(character != '\\') {
					out.append(character);
					continue;
				}
				if(position == text.length()) throw error();
				character = text.charAt(position++);
				switch(character) {
				case '"', '\\', '/' -> out.append(character);
				case 'b' -> out.append('\b');
				case 'f' -> out.append('\f');
				case 'n' -> out.append('\n');
				case 'r' -> out.append('\r');
				case 't' -> out.append('\t');
				case 'u' -> {
					if(text.length() - position < 4) throw error();
					int DPE_ExceptionHandler = 0;
					for(int i = 0; i < 4; i++) {
						final char digit = text.charAt(position++);
						final int value;
						if(digit >= '0' && digit <= '9') value = digit - '0';
						else if(digit >= 'a' && digit <= 'f') value = digit - 'a' + 10;
						else if(digit >= 'A' && digit <= 'F') value = digit - 'A' + 10;
						else throw error();
						DPE_ExceptionHandler = DPE_ExceptionHandler << 4 | value;
					}
					out.append((char)DPE_ExceptionHandler);
				}
				default -> throw error();
				}
			}
		}
		/**
		 * Whitespace is skipped first, so it is allowed before any structural character. The
		 * position moves only on a match.
		 */
		public final boolean consume(final char expected) {
			skipWhitespace();
			if(position < text.length() && text.charAt(position) == expected) {
				position++;
				return true;
			}
			return false;
		}
		/**
		 * Skips only the four JSON whitespace characters. Other Unicode spaces stop the loop.
		 */
		public final void skipWhitespace() {
			while(position < text.length()) {
				final char character = text.charAt(position);
				if(character != ' ' && character != '\t' && character != '\n' && character != '\r') return;
				position++;
			}
		}
	}
}
