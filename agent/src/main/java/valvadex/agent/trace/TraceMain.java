/*
 * Static entry points for hooked code. startMethod appends a named Step to the current thread's
 * TraceContext and returns it, or returns null when the thread has none. startSql labels that step
 * with the parameters, or with the statement when there are none.
 */
package valvadex.agent.trace;

import valvadex.agent.Logger;

public class TraceMain {
	/**
	 * One shared instance with no text; its end sets the context's error only when both a context
	 * and a throwable exist.
	 */
	private static final Step ERROR = new Step(null) {
		public void end(Throwable thr) {
			TraceContext ctx = TraceContext.local.get();
			if (ctx != null && thr != null)
				ctx.error = thr;
		}
	};

	public static void log(String fullname) {
		Logger.println("MLOG", fullname);
	}

	public static Object startMethod(String fullname) {
		TraceContext ctx = TraceContext.local.get();
		if (ctx == null)
			return null;
		Step step = new Step(fullname);
		ctx.steps.add(step);
		return step;
	}

	/** Its end makes a throw out of the hooked method the transaction's error. */
	public static Object startError() {
		return ERROR;
	}

	public static Object startSql(Object stmt, SqlParameter param) {
		return startMethod("SQL " + (param != null ? param : stmt));
	}
}
