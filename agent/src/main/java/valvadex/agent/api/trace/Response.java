/*
 * What the tracer may do to a server response; each action returns a boolean.
 */
package valvadex.agent.api.trace;

public interface Response {
	int getStatus();

	boolean setNewClientCookie(long wclientid);

	boolean sendRedirect(String url);

	boolean sendMessage(String message);

	boolean sendHtml(String html);
}
