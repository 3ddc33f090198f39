/*
 * What the HTTP transaction tracer reads from a server request.
 */
package valvadex.agent.api.trace;

public interface Request {
	String getMethod();

	String getRequestURI();

	String getCookie(String name);
}
