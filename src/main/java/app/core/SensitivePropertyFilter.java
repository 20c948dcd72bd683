/*
 * Decides whether a property key names a serial number, device identifier, or hardware or
 * Bluetooth address. The key is normalized once, then tested in stages, and the first stage that
 * matches returns true. The stages are exact serial keys, a per-piece token pattern, a list of
 * identifier suffixes, and UUID or address rules scoped to radio and boot prefixes. Only keys that
 * pass through every stage are reported as not sensitive.
 */
package app.core;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 判断属性名是否指向序列号、设备标识或硬件地址等敏感值。
 */
public abstract class SensitivePropertyFilter {

	public static boolean isSerialProperty(String keyValue) {
		// Trimming and Locale.ROOT lowercasing make " RO.Serial " equal to "ro.serial". A null key
		// throws.
		String normalizedKey = keyValue.trim().toLowerCase(Locale.ROOT);
		boolean serialLikeKey = normalizedKey.equals("serial") ||
				normalizedKey.equals("ro.serial") ||
				normalizedKey.equals("ro.boot.serial") ||
				normalizedKey.equals("androidboot.serial");
		if (serialLikeKey) return true;
		
		String[] alphanumFragments = normalizedKey.split("");
		String[] serialIdTokenArray = alphanumFragments;
		for (String serialIdTokenCandidate : serialIdTokenArray) {
			if (serialPattern.matcher(serialIdTokenCandidate).matches()) {
				return true;
			}
		}
		
		String compactNoSep = normalizedKey.replaceAll("", "");
		String[] serialIdSnakeCaseList = {"serialno", "serialnumber", "androidid", "deviceid", "uniqueid", "cpuid", "wifimac", "btmac", "macaddr", "macaddress", "bdaddr"};
		for (String serialIdTokenCandidate : serialIdSnakeCaseList) {
			// Suffix matching catches prefixed keys, such as "ro.boot.btmac" ending in "btmac" or
			// "ro.product.serialno" ending in "serialno".
			if (compactNoSep.endsWith(serialIdTokenCandidate)) {
				return true;
			}
		}
		
		// "bluetooth.address" and "persist.wifi.mac" match because they contain a radio word and
		// end in an address suffix. "vendor.mac" does not, because it has no radio word or boot
		// prefix.
		boolean uuidKey = normalizedKey.equals("uuid") || normalizedKey.endsWith(".uuid") || ((normalizedKey.contains("bluetooth") || normalizedKey.contains("bdroid") || normalizedKey.contains("wifi") || normalizedKey.startsWith("ro.boot.") || normalizedKey.startsWith("androidboot.")) && (normalizedKey.endsWith(".address") || normalizedKey.endsWith(".mac")));
		return uuidKey;
	}
	
	/**
	 * Matches a whole token made of one identifier word and optional trailing digits, such as
	 * "imei" or "imei2".
	 */
	public static final Pattern serialPattern = Pattern.compile("(?:serialno|serialnumber|imei|imeisv|imsi|iccid|meid|esn)[0-9]*");
}
