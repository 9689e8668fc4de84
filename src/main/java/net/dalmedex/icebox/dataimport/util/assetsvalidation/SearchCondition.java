/*
 * Counts occurrences of a search string in text that arrives one character at a time.
 * charactersMatchCount holds how much of the string's start matches the latest input. A completed
 * match resets it to zero, so overlapping occurrences count once.
 */
package net.dalmedex.icebox.dataimport.util.assetsvalidation;

public class SearchCondition {
	
	private String searchString;
	private char[] searchStringChars;
	private int entriesCount;
	
	private int charactersMatchCount;
	
	public SearchCondition(final String searchString) {
		this.searchString = searchString;
		searchStringChars = searchString.toCharArray();
		
		entriesCount = 0;
		charactersMatchCount = 0;
	}
	
	public String getSearchString() {
		return searchString;
	}
	
	public int getEntriesCount() {
		return entriesCount;
	}
	
	public void processCharacter(final char currentChar) {
		if (searchStringChars[charactersMatchCount] == currentChar) {
			charactersMatchCount += 1;
			if (charactersMatchCount == searchStringChars.length) {
				entriesCount += 1;
				charactersMatchCount = 0;
			}
		} else {
			charactersMatchCount = longestPrefixAfterMismatch(charactersMatchCount, currentChar);
		}
	}
	
	/**
	 * Tries each length L from matched down to 1. L fits when the new char equals char L-1 and the
	 * first L-1 chars equal the last L-1 matched ones. For "aab" with "aa" matched, an arriving
	 * 'a' returns 2.
	 */
	private int longestPrefixAfterMismatch(final int matched, final char currentChar) {
		for (int length = matched; length > 0; length--) {
			if (searchStringChars[length - 1] != currentChar) {
				continue;
			}
			boolean prefixMatches = true;
			for (int i = 0; i < length - 1; i++) {
				if (searchStringChars[i] != searchStringChars[matched - length + 1 + i]) {
					prefixMatches = false;
					break;
				}
			}
			if (prefixMatches) {
				return length;
			}
		}
		return 0;
	}
	
	@Override
	public String toString() {
		String result = "\"" + searchString + "\":";
		result += " Entries - " + entriesCount;
		return result;
	}
}
