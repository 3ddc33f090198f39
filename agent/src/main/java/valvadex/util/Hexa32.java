/*
 * Writes a long in base 32, with digits 0-9 then a-v and a leading minus when negative.
 */
package valvadex.util;

public class Hexa32 {
	public static String toString32(long value) {
		return Long.toString(value, 32);
	}
}
