/*
 * Adapts an Undertow servlet response to the agent's Response interface, so tracing code can read
 * status and headers and can issue a client-id cookie, a redirect, or a text or HTML reply.
 */
package valvadex.agent.undertow;

import io.undertow.servlet.spec.HttpServletResponseImpl;

import jakarta.servlet.http.Cookie;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.Response;
import valvadex.agent.conf.ConfThrottle;
import valvadex.agent.conf.ConfUser;
import valvadex.util.Hexa32;

public class ResponseUndertow implements Response {

	HttpServletResponseImpl response;

	public ResponseUndertow(HttpServletResponseImpl response) {
		super();
		this.response = response;
	}

	public String getHeader(String key) {
		return response.getHeader(key);
	}

	/**
	 * Any throwable from the wrapped response is swallowed and reported as 0, so callers should
	 * read 0 as an unknown status.
	 */
	public int getStatus() {
		try {
			return response.getStatus();
		} catch (Throwable e) {
		}
		return 0;
	}

	/**
	 * Issues a cookie named VALVADEX that carries the id in Hexa32 form. A domain is set only when
	 * ConfUser provides one, and failures here are not caught.
	 */
	public boolean setNewClientCookie(long wclientid) {
		// 처음 wclientid 생성했으면 cookie를 발급 해 준다.
		Cookie c = new Cookie("VALVADEX", Hexa32.toString32(wclientid));
		c.setMaxAge(Integer.MAX_VALUE);
		c.setPath("/");
		if (ConfUser._has_wclient_cookie_domain)
			c.setDomain(ConfUser.wclient_cookie_domain);
		response.addCookie(c);
		return true;
	}
	
	@Override
	public boolean sendRedirect(String url) {
		try {
			response.sendRedirect(url);
		} catch (Throwable e) {
			Logger.println("A501", 10, e.getMessage());
		}
		return true;
	}
	@Override
	public boolean sendMessage(String message) {

		try {
			response.getWriter().println(message);
			
		} catch (Throwable e) {
			Logger.println("A500", 10, e.getMessage());
		}
		return true;
	}

	/**
	 * Like the other send methods, this logs a failed write and still returns true. The content
	 * type comes from the throttle configuration.
	 */
	@Override
	public boolean sendHtml(String html) {
		try {
			response.setContentType(ConfThrottle.throttle_rejected_html_content_type);
			response.setCharacterEncoding("UTF8");
			response.getWriter().println(html);
		} catch (Throwable e) {
			Logger.println("A500", 10, e.getMessage());
		}
		return true;
	}
}
