/*
 * Keeps one row per stat name, holding call count, total milliseconds and error count. index gives
 * a name its row, start returns a Step that adds to that row when it ends, and a shutdown hook
 * prints every row.
 */
package valvadex.agent.trace;

import java.util.ArrayList;
import java.util.List;

import valvadex.agent.Logger;

public class MethodStat {
	private static List<String> names = new ArrayList<String>();
	private static List<long[]> rows = new ArrayList<long[]>();

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(MethodStat::print));
	}

	public static synchronized int index(String name) {
		int i = names.indexOf(name);
		if (i < 0) {
			names.add(name);
			rows.add(new long[3]);
			i = names.size() - 1;
		}
		return i;
	}

	public static Object start(int index) {
		return new Step(null) {
			public void end(Throwable thr) {
				super.end(thr);
				synchronized (MethodStat.class) {
					long[] row = rows.get(index);
					row[0]++;
					// For example, calls of 5 and 7 ms, one of which threw, print count=2
					// time=12ms errors=1.
					row[1] += elapsed;
					if (thr != null)
						row[2]++;
				}
			}
		};
	}

	/** Ends what any hook's start returned; null when it had nothing to record. */
	public static void end(Object step, Throwable thr) {
		if (step != null)
			((Step) step).end(thr);
	}

	private static synchronized void print() {
		for (int i = 0; i < names.size(); i++) {
			long[] row = rows.get(i);
			Logger.println("MSTAT", names.get(i) + " count=" + row[0] + " time=" + row[1] + "ms errors=" + row[2]);
		}
	}
}
