/*
 * Hook settings, each set from the configuration key that matches its field name when the class
 * first initializes. A missing key keeps the default shown, and a boolean key is true only for the
 * text true in any case.
 */
package valvadex.agent.conf;

import valvadex.agent.Configure;
import valvadex.agent.asm.util.HookingSetUtil;

public class ConfHook {
	public static boolean hook_methods_enabled = true;
	public static String hook_method_patterns = "";
	public static String hook_method_supers = "";
	public static String hook_method_interfaces = "";
	public static String hook_method_ignore_classes = "";
	public static String hook_method_ignore_class_patterns = "";
	public static String hook_method_ignore_prefixes = "";
	public static boolean hook_method_access_public_enabled = true;
	public static boolean hook_method_access_protected_enabled = true;
	public static boolean hook_method_access_private_enabled = false;
	public static boolean hook_method_access_none_enabled = true;

	public static String hook_method_error_patterns = "";
	public static String hook_method_error_supers = "";
	public static String hook_method_error_interfaces = "";

	public static String hook_mlog_patterns = "";
	public static String hook_mlog_supers = "";
	public static String hook_mlog_interfaces = "";

	/** Statement classes hooked beside those of H2, PostgreSQL and MariaDB. */
	public static String hook_jdbc_pstmt_classes = "";
	public static boolean hook_pstmt_1 = true;
	public static boolean hook_pstmt_2 = true;
	public static boolean hook_pstmt_3 = true;
	public static boolean hook_pstmt_4 = true;
	public static boolean hook_pstmt_5 = true;
	public static boolean hook_pstmt_6 = true;
	public static boolean hook_pstmt_7 = true;
	public static boolean hook_pstmt_8 = true;
	public static boolean hook_pstmt_9 = true;
	public static boolean hook_pstmt_debug = false;

	/**
	 * Comma list of plugin jar paths, read by WeavingASM.load.
	 */
	public static String weaving_plugins = "";

	static {
		Configure.getInstance().apply(ConfHook.class);
	}

	public static boolean isIgnoreMethodClass(String className) {
		// Internal names are dotted first and compared whole, so com/x/Svc is checked against the
		// item com.x.Svc; the list is split again on each call.
		return HookingSetUtil.split(hook_method_ignore_classes).contains(className.replace('/', '.'));
	}

	public static boolean isIgnoreMethodPrefix(String name) {
		// A plain prefix test; an empty list matches nothing.
		for (String prefix : HookingSetUtil.split(hook_method_ignore_prefixes)) {
			if (name.startsWith(prefix))
				return true;
		}
		return false;
	}
}
