/*
 * Keeps one HTTP transaction per thread in TraceContext.local: startHttpTx creates and registers
 * it, and endHttpTxAnyway removes, ends and logs it. The end method needs the non-null context
 * that startHttpTx returned.
 */
package valvadex.agent.api.trace;

import java.util.concurrent.ThreadLocalRandom;

import valvadex.agent.Logger;
import valvadex.agent.trace.TraceContext;
import valvadex.util.Hexa32;

public class TxTrace {
	/** Returns null when a transaction already runs on this thread: only the outermost call traces. */
	public static TraceContext startHttpTx(Request request, Response response) {
		if (TraceContext.local.get() != null)
			return null;
		TraceContext ctx = new TraceContext(request.getMethod() + " " + request.getRequestURI());
		ctx.response = response;
		ctx.wclient = request.getCookie("VALVADEX");
		// A client without the VALVADEX cookie gets a random 64-bit id, which is sent as a new
		// cookie and kept as Hexa32 text.
		if (ctx.wclient == null) {
			long wclientid = ThreadLocalRandom.current().nextLong();
			response.setNewClientCookie(wclientid);
			ctx.wclient = Hexa32.toString32(wclientid);
		}
		TraceContext.local.set(ctx);
		return ctx;
	}

	public static void endHttpTxAnyway(TraceContext ctx, Throwable thr) {
		TraceContext.local.remove();
		ctx.end(thr != null ? thr : ctx.error);
		Logger.println("TX", ctx.toString());
	}
}
