/*
 * Splits comma lists, trimming items and dropping empty ones, so a, ,b, gives a and b.
 * getMatchList also turns dots into slashes to match internal names.
 */
package valvadex.agent.asm.util;

import java.util.ArrayList;
import java.util.List;

import valvadex.util.StrMatch;

public class HookingSetUtil {
	public static List<String> split(String list) {
		List<String> items = new ArrayList<String>();
		for (String item : list.split(",")) {
			if (item.trim().length() > 0)
				items.add(item.trim());
		}
		return items;
	}

	/** Dotted class patterns as matches of internal names. */
	public static List<StrMatch> getMatchList(String patterns) {
		List<StrMatch> list = new ArrayList<StrMatch>();
		for (String pattern : split(patterns))
			list.add(new StrMatch(pattern.replace('.', '/')));
		return list;
	}
}
