/*
 * Adapts Undertow's servlet request to the agent's Request view: method, URI and cookie lookup by
 * name.
 */
package valvadex.agent.undertow;

import io.undertow.servlet.spec.HttpServletRequestImpl;

import jakarta.servlet.http.Cookie;

import valvadex.agent.api.trace.Request;

public class RequestUndertow implements Request {

	HttpServletRequestImpl request;

	public RequestUndertow(HttpServletRequestImpl request) {
		super();
		this.request = request;
	}

	public String getMethod() {
		return request.getMethod();
	}

	public String getRequestURI() {
		return request.getRequestURI();
	}

	public String getCookie(String name) {
		Cookie[] cookies = request.getCookies();
		// Returns null when the request has no cookies or none has the name, and the first match
		// wins; name must not be null.
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			if (name.equals(cookies[i].getName()))
				return cookies[i].getValue();
		}
		return null;
	}
}
