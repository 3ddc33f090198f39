/*
 * Matches whole names against a pattern in which each * stands for any run of characters, slashes
 * included, and every other character is literal.
 */
package valvadex.util;

import java.util.regex.Pattern;

public class StrMatch {
	private String pattern;
	private Pattern regex;

	public StrMatch(String pattern) {
		this.pattern = pattern;
		this.regex = Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q"));
	}

	public boolean include(String name) {
		return regex.matcher(name).matches();
	}

	public String getPattern() {
		return pattern;
	}

	public String toString() {
		return pattern;
	}
}
