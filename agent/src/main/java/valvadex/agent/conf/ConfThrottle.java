/*
 * One key read from the configuration at class initialization, with default text/html.
 */
package valvadex.agent.conf;

import valvadex.agent.Configure;

public class ConfThrottle {
	public static String throttle_rejected_html_content_type = "text/html";

	static {
		Configure.getInstance().apply(ConfThrottle.class);
	}
}
