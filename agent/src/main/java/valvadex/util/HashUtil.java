/*
 * Hashes a string by String.hashCode, so equal text gives the same int.
 */
package valvadex.util;

public class HashUtil {
	public static int hash(String value) {
		return value.hashCode();
	}
}
