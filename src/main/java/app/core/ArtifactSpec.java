/*
 * Validates and holds one immutable spec, and converts it to and from text Properties. Each
 * constructor check throws IllegalArgumentException, and requireNonBlank is the shared helper that
 * trims mandatory text and builds the error message. fromProperties first checks the format
 * marker, then parses the lifetime, the enabled literal and the optional limit, and passes
 * everything to the full constructor, which validates again. toProperties writes every field as
 * text and skips a null limit or filter.
 */
package app.core;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Immutable spec that is validated on construction and can be read from and written to
 * {@link Properties}.
 */
public final class ArtifactSpec {
	/** Pattern that names must match. */
	public static final Pattern NAME_PATTERN = Pattern
			.compile(StringDecoder.decode(new byte[] {}, new byte[] {}));
	/**
	 * Stored trimmed; it must fully match NAME_PATTERN and must not equal one reserved decoded
	 * value.
	 */
	public final String name;
	public final String title;
	public final String category;
	public final String location;
	public final long lifetime;
	public final boolean enabled;
	public final Long limit;
	public final String filter;

	/**
	 * Creates an enabled spec with a lifetime of 1, no limit and no filter.
	 */
	public ArtifactSpec(String name, String title, String category, String location) {
		// Delegates so that the four text values go through the same validation as the full
		// constructor.
		this(name, title, category, location, 1, true, null, null);
	}

	/**
	 * Validates and stores all values.
	 *
	 * @param filter optional value that must match a fixed pattern.
	 * @param limit optional positive limit.
	 * @param lifetime positive lifetime.
	 */
	public ArtifactSpec(String name, String title, String category, String location, long lifetime,
			boolean enabled, Long limit, String filter) {
		// Kept in a local because it labels both the blank check and the pattern error.
		final String nameCaption = StringDecoder.decode(new byte[] {}, new byte[] {});
		this.name = requireNonBlank(name, nameCaption);
		// The reserved value is rejected even when it matches the pattern.
		if (!NAME_PATTERN.matcher(this.name).matches()
				|| StringDecoder.decode(new byte[] {}, new byte[] {}).equals(this.name)) {
			throw new IllegalArgumentException(
					StringDecoder.decode(new byte[] {}, new byte[] {}) + nameCaption);
		}
		this.title = requireNonBlank(title, StringDecoder.decode(new byte[] {}, new byte[] {}));
		this.category = requireNonBlank(category, StringDecoder.decode(new byte[] {}, new byte[] {}));
		this.location = requireNonBlank(location, StringDecoder.decode(new byte[] {}, new byte[] {}));
		// Zero and negative values throw, so a lifetime of 0 is rejected.
		if (lifetime <= 0) {
			throw new IllegalArgumentException(
					StringDecoder.decode(new byte[] {}, new byte[] {}));
		}
		this.lifetime = lifetime;
		this.enabled = enabled;
		// Null means no limit; 0 or any negative value throws.
		if (limit != null && limit.longValue() <= 0) {
			throw new IllegalArgumentException(
					StringDecoder.decode(new byte[] {}, new byte[] {}));
		}
		this.limit = limit;
		// The filter is not trimmed, and String.matches needs the whole string to match.
		if (filter != null && !filter.matches(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
			throw new IllegalArgumentException(
					StringDecoder.decode(new byte[] {}, new byte[] {}));
		}
		this.filter = filter;
	}

	/**
	 * Reads a spec from properties.
	 *
	 * <p>The format marker must be {@code 1}. Mandatory fields are trimmed before storage.</p>
	 */
	public static ArtifactSpec fromProperties(Properties properties) {
		// If the key is missing, the decoded default is compared instead. The comparison is exact,
		// so " 1" fails.
		if (!Integer.toString(1).equals(properties.getProperty(
				StringDecoder.decode(new byte[] {}, new byte[] {}),
				StringDecoder.decode(new byte[] {}, new byte[] {})))) {
			throw new IllegalArgumentException(
					StringDecoder.decode(new byte[] {}, new byte[] {}));
		}
		final long lifetime;
		try {
			// requireNonBlank trims first, so " 5 " parses to 5; "5x" is rethrown as
			// IllegalArgumentException with the parse error as cause. The sign check is left to
			// the constructor.
			lifetime = Long.parseLong(requireNonBlank(
					properties.getProperty(StringDecoder.decode(new byte[] {}, new byte[] {})),
					StringDecoder.decode(new byte[] {}, new byte[] {})));
		} catch (NumberFormatException error) {
			throw new IllegalArgumentException(
					StringDecoder.decode(new byte[] {}, new byte[] {}), error);
		}
		// A missing key falls back to a decoded default before trimming.
		final String enabledLiteral = properties
				.getProperty(StringDecoder.decode(new byte[] {}, new byte[] {}),
						StringDecoder.decode(new byte[] {}, new byte[] {}))
				.trim();
		// Only the two accepted literals are allowed for the enabled flag.
		if (!StringDecoder.decode(new byte[] {}, new byte[] {}).equals(enabledLiteral)
				&& !StringDecoder.decode(new byte[] {}, new byte[] {}).equals(enabledLiteral)) {
			throw new IllegalArgumentException(
					StringDecoder.decode(new byte[] {}, new byte[] {}));
		}
		final String limitText = properties.getProperty(
				StringDecoder.decode(new byte[] {}, new byte[] {}));
		final Long limit;
		// A missing or blank limit counts as absent rather than as an error.
		if (limitText == null || limitText.trim().isEmpty()) {
			limit = null;
		} else {
			try {
				limit = Long.parseLong(limitText.trim());
			} catch (NumberFormatException error) {
				throw new IllegalArgumentException(
						StringDecoder.decode(new byte[] {}, new byte[] {}), error);
			}
			// Rejects 0 and negatives here, before the constructor repeats the same check.
			if (limit.longValue() <= 0) {
				throw new IllegalArgumentException(
						StringDecoder.decode(new byte[] {}, new byte[] {}));
			}
		}
		// Mandatory values arrive already trimmed; the filter is passed raw and may be null.
		// Boolean.parseBoolean returns true only for "true" in any letter case, so it decides
		// which accepted literal enables the spec.
		return new ArtifactSpec(
				requireNonBlank(properties.getProperty(
						StringDecoder.decode(new byte[] {}, new byte[] {})),
						StringDecoder.decode(new byte[] {}, new byte[] {})),
				requireNonBlank(properties.getProperty(
						StringDecoder.decode(new byte[] {}, new byte[] {})),
						StringDecoder.decode(new byte[] {}, new byte[] {})),
				requireNonBlank(properties.getProperty(
						StringDecoder.decode(new byte[] {}, new byte[] {})),
						StringDecoder.decode(new byte[] {}, new byte[] {})),
				requireNonBlank(properties.getProperty(
						StringDecoder.decode(new byte[] {}, new byte[] {})),
						StringDecoder.decode(new byte[] {}, new byte[] {})),
				lifetime, Boolean.parseBoolean(enabledLiteral), limit,
				properties.getProperty(StringDecoder.decode(new byte[] {}, new byte[] {})));
	}

	/** Returns the trimmed value, or throws if it is null or blank. */
	public static String requireNonBlank(String value, String caption) {
		// A whitespace-only value such as "  " throws, with the caption appended to the message; "
		// a " returns "a".
		if (value == null || value.trim().isEmpty()) {
			throw new IllegalArgumentException(
					StringDecoder.decode(new byte[] {}, new byte[] {}) + caption);
		}
		return value.trim();
	}

	/**
	 * Writes the spec to properties, omitting absent optional fields.
	 */
	public final Properties toProperties() {
		// A new Properties is built on each call, so changes by the caller never reach this spec.
		final Properties result = new Properties();
		result.setProperty(StringDecoder.decode(new byte[] {}, new byte[] {}),
				Integer.toString(1));
		result.setProperty(StringDecoder.decode(new byte[] {}, new byte[] {}), name);
		result.setProperty(StringDecoder.decode(new byte[] {}, new byte[] {}), title);
		result.setProperty(StringDecoder.decode(new byte[] {}, new byte[] {}), category);
		result.setProperty(StringDecoder.decode(new byte[] {}, new byte[] {}), location);
		result.setProperty(StringDecoder.decode(new byte[] {}, new byte[] {}),
				Long.toString(lifetime));
		result.setProperty(StringDecoder.decode(new byte[] {}, new byte[] {}),
				Boolean.toString(enabled));
		// Absent optional fields are left out entirely, so reading them back yields null.
		if (limit != null) {
			result.setProperty(StringDecoder.decode(new byte[] {}, new byte[] {}),
					limit.toString());
		}
		if (filter != null) {
			result.setProperty(StringDecoder.decode(new byte[] {}, new byte[] {}), filter);
		}
		return result;
	}
}
