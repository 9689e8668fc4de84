package net.dalmedex.icebox.dataimport.sif;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * A search on one SIF token (tag) of the parts, shown to the user under a name. The search
 * parameter is matched against the token's value: as a regular expression when regular
 * expressions are used, otherwise as text the value must contain ('*' matching any text).
 */
public class TokenComparator {
	private static Logger logger = Logger.getLogger(TokenComparator.class);

	private final String token;
	private final String name;
	private boolean enabled = false;
	private boolean caseSensitive = false;
	private boolean useRegularExpressions = false;
	private String searchParameter = "";
	private Pattern pattern = null;

	/**
	 * @param token the SIF tag whose values are searched.
	 * @param name the name shown for the search.
	 */
	public TokenComparator(String token, String name) {
		this.token = token;
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
		pattern = null;
	}

	public void setUseRegularExpressions(boolean useRegularExpressions) {
		this.useRegularExpressions = useRegularExpressions;
		pattern = null;
	}

	public void setSearchParameter(String searchParameter) {
		this.searchParameter = searchParameter == null ? "" : searchParameter.trim();
		pattern = null;
	}

	/**
	 * True when the value matches the search parameter. A null value never matches.
	 */
	public boolean matches(String value) {
		if (value == null) {
			return false;
		}
		Pattern p = getPattern();
		if (p == null) {
			return false;
		}
		return useRegularExpressions ? p.matcher(value).matches() : p.matcher(value).find();
	}

	private Pattern getPattern() {
		if (pattern == null) {
			int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
			try {
				if (useRegularExpressions) {
					pattern = Pattern.compile(searchParameter, flags);
				} else {
					StringBuilder sb = new StringBuilder();
					for (String part : searchParameter.split("\\*", -1)) {
						if (sb.length() > 0 || searchParameter.startsWith("*")) {
							sb.append(".*");
						}
						sb.append(Pattern.quote(part));
					}
					pattern = Pattern.compile(sb.toString(), flags);
				}
			} catch (PatternSyntaxException e) {
				logger.warn("Invalid search expression '" + searchParameter + "' for " + name, e);
				pattern = null;
			}
		}
		return pattern;
	}

	public String toString() {
		return name;
	}
}
