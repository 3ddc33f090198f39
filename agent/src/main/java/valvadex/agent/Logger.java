/*
 * Prints agent messages to standard output as VALVADEX, an id and the text. The three-argument
 * form drops a repeat of the same id within interval seconds by keeping each id's last print time.
 */
package valvadex.agent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Logger {
	private static Map<String, Long> lastPrinted = new ConcurrentHashMap<String, Long>();

	public static void println(String id, String message) {
		System.out.println("VALVADEX " + id + " " + message);
	}

	/** Prints the id at most once per interval seconds. */
	public static void println(String id, int interval, String message) {
		long now = System.currentTimeMillis();
		Long last = lastPrinted.get(id);
		if (last != null && now - last < interval * 1000L)
			return;
		lastPrinted.put(id, now);
		println(id, message);
	}
}
