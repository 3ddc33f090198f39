/*
 * Holds one traced request as a Step with its response, client id and ordered child steps. Hooks
 * on the same thread reach it through the per-thread slot, and response must be set before it is
 * printed.
 */
package valvadex.agent.trace;

import java.util.ArrayList;
import java.util.List;

import valvadex.agent.api.trace.Response;

public class TraceContext extends Step {
	public static final ThreadLocal<TraceContext> local = new ThreadLocal<TraceContext>();

	public Response response;
	public String wclient;
	public List<Step> steps = new ArrayList<Step>();

	public TraceContext(String text) {
		super(text);
	}

	public String toString() {
		StringBuilder record = new StringBuilder(super.toString());
		record.append(" status=").append(response.getStatus()).append(" client=").append(wclient);
		for (Step step : steps)
			record.append("\n  ").append(step);
		return record.toString();
	}
}
