/*
 * Keeps callbacks by name, so a later add under the same name replaces the earlier one. run calls
 * each callback, logs any throwable under CONF and goes on to the next.
 */
package valvadex.lang.conf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import valvadex.agent.Logger;

public class ConfObserver {
	private static Map<String, Runnable> observers = new ConcurrentHashMap<String, Runnable>();

	public static void add(String name, Runnable observer) {
		observers.put(name, observer);
	}

	public static void run() {
		for (Runnable observer : observers.values()) {
			try {
				observer.run();
			} catch (Throwable t) {
				Logger.println("CONF", t.toString());
			}
		}
	}
}
