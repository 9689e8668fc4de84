package net.dalmedex.icebox.dataimport.sif;

/**
 * One line of a SIF based data file, "KEY=value". A missing line (end of file) or the line
 * "END" ends a block. A line without '=' has the whole line as key and an empty value.
 */
public class Token {
	private static final String END = "END";

	private final String key;
	private final String value;
	private final boolean end;

	public Token(String line) {
		if (line == null) {
			key = END;
			value = "";
			end = true;
		} else {
			String trimmed = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
			int equals = trimmed.indexOf('=');
			if (equals < 0) {
				key = trimmed.trim();
				value = "";
			} else {
				key = trimmed.substring(0, equals).trim();
				value = trimmed.substring(equals + 1);
			}
			end = key.equals(END);
		}
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean isEnd() {
		return end;
	}

	public String toString() {
		return key + "=" + value;
	}
}
