/*
 * Method-statistics pattern keys, set from the configuration by field name when the class first
 * initializes.
 */
package valvadex.agent.conf;

import valvadex.agent.Configure;

public class ConfMethodStat {
	public static String hook_method_stat_patterns = "";
	public static String hook_method_stat_supers = "";
	public static String hook_method_stat_interfaces = "";

	static {
		Configure.getInstance().apply(ConfMethodStat.class);
	}
}
