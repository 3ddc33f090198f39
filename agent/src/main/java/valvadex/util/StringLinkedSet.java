/*
 * Set of strings kept in first-insertion order; put is add, so a duplicate is ignored.
 */
package valvadex.util;

import java.util.LinkedHashSet;

public class StringLinkedSet extends LinkedHashSet<String> {
	public void put(String value) {
		add(value);
	}
}
