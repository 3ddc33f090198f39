/*
 * Cookie-domain key from the configuration, plus a flag fixed at initialization that tells whether
 * the key is set.
 */
package valvadex.agent.conf;

import valvadex.agent.Configure;

public class ConfUser {
	public static String wclient_cookie_domain = "";
	public static boolean _has_wclient_cookie_domain;

	static {
		Configure.getInstance().apply(ConfUser.class);
		_has_wclient_cookie_domain = wclient_cookie_domain.length() > 0;
	}
}
