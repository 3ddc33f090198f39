/*
 * Turns a list of Class.method patterns into one HookingSet per class pattern, each holding its
 * method patterns. isA then asks whether a method name, or its name plus descriptor, matches any
 * of them. Patterns that name the same class join one set.
 */
package valvadex.agent.asm.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import valvadex.util.StrMatch;

public class HookingSet {
	public StrMatch classMatch;
	private List<StrMatch> methods = new ArrayList<StrMatch>();

	/** A method pattern matches the name alone or the name with its descriptor. */
	public void add(String methodPattern) {
		methods.add(new StrMatch(methodPattern));
	}

	public boolean isA(String name, String desc) {
		for (StrMatch m : methods) {
			if (m.include(name) || m.include(name + desc))
				return true;
		}
		return false;
	}

	/** One set per class pattern, in the list's order. */
	public static List<HookingSet> getHookingMethodSet(String patterns) {
		return new ArrayList<HookingSet>(getHookingClassMethodSet(patterns).values());
	}

	public static HashMap<String, HookingSet> getHookingClassMethodSet(String patterns) {
		HashMap<String, HookingSet> sets = new LinkedHashMap<String, HookingSet>();
		for (String pattern : HookingSetUtil.split(patterns)) {
			int dot = pattern.lastIndexOf('.');
			// A pattern with no dot, or one that starts with a dot, has no class part and is
			// skipped.
			if (dot <= 0)
				continue;
			// The split is at the last dot, so com.x.Svc.find gives class com/x/Svc and method
			// find.
			String className = pattern.substring(0, dot).replace('.', '/');
			HookingSet set = sets.get(className);
			if (set == null) {
				set = new HookingSet();
				set.classMatch = new StrMatch(className);
				sets.put(className, set);
			}
			set.add(pattern.substring(dot + 1));
		}
		return sets;
	}
}
