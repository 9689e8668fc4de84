package net.lanmerex.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.TagRegister;

public class StringUtilities {

	public static final String EMPTY = "";
	public static final int INDEX_NOT_FOUND = -1;
	private static final int PAD_LIMIT = 8192;
	private static final String[] PADDING = new String[Character.MAX_VALUE];

	static {
		// Pre-built run of spaces
		PADDING[32] = "                                                                ";
	}

	public static final DecimalFormat df1 = new DecimalFormat("0.0"); //$NON-NLS-1$
	public static final DecimalFormat df2 = new DecimalFormat("0.00"); //$NON-NLS-1$
	public static final DecimalFormat df3 = new DecimalFormat("0.000"); //$NON-NLS-1$
	public static final DecimalFormat df4 = new DecimalFormat("0.0000"); //$NON-NLS-1$

	private static Comparator<String> twoPartSortComparator = null;
	private static Comparator<String> numbersOnlySortComparator = null;

	/**
	 * Checks if the String contains only Unicode letters or digits.
	 */
	public static boolean isAlphanumeric(final String cs) {
		if (cs == null) {
			return false;
		}
		final int sz = cs.length();
		for (int i = 0; i < sz; i++) {
			// Each char is checked on its own, so a letter stored as a surrogate pair fails. An
			// empty string passes.
			if (Character.isLetterOrDigit(cs.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 *
	 * Joins the elements of the provided array into a single String containing
	 * the provided list of elements.
	 *
	 * <p>
	 * No delimiter is added before or after the list. Null objects or empty
	 * strings within the array are represented by empty strings.
	 * </p>
	 *
	 * @param array
	 *            the array of values to join together, may be null
	 * @param separator
	 *            the separator to use, null treated as ""
	 * @return the joined String, {@code null} if null array input
	 */
	public static String join(final Object[] array, String separator)
	{
		if (array == null) {
			return null;
		}
		if (separator == null) {
			separator = "";
		}
		final int arraySize = array.length;

		// ArraySize ==  0: Len = 0
		// ArraySize > 0:   Len = NofStrings *(len(firstString) + len(separator))
		//           (Assuming that all Strings are roughly equally long)
		final int bufSize = arraySize == 0 ? 0 : arraySize * ((array[0] == null ? 16 : array[0].toString().length())
				+ separator.length());
		// Capacity is a guess from the first element. Three items with first "abc" and separator
		// "," reserve 3 * (3 + 1) = 12 chars, and a null first element counts as 16.
		final StringBuffer buf = new StringBuffer(bufSize);

		for (int i = 0; i < arraySize; i++) {
			if (i > 0) {
				buf.append(separator);
			}
			if (array[i] != null) {
				buf.append(array[i]);
			}
		}
		return buf.toString();
	}

	public static boolean isMySQLCopyString(final String str) {

		boolean mysqlCodePattern = false;
		final Vector<String> lines = StringUtilities.splitOnLines(str);
		if (lines.size() > 2) {
			final String line1 = lines.firstElement();
			final String line3 = lines.elementAt(2);
			final String line5 = lines.lastElement();

			// A copy needs more than two lines, with the first, third and last lines all starting
			// with "+". Null or shorter input is never treated as a copy.
			if ((line1.indexOf("+") == 0) && (line3.indexOf("+") == 0) && (line5.indexOf("+") == 0)) {
				mysqlCodePattern = true;
			}
		}
		return mysqlCodePattern;
	}

	public static String removeMySQLMetaData(final String str) {

		if (StringUtilities.isMySQLCopyString(str)) {
			String outStr = "";
			final Vector<String> lines = StringUtilities.splitOnLines(str);

			// Drops lines 0 to 2 and the last line, keeping only the rows between them. Each kept
			// row gets a trailing "\n", and a text of exactly three lines yields "".
			for (int i = 3; i < lines.size() - 1; i++) {
				final String line = lines.elementAt(i);
				outStr += line + "\n";
			}
			return outStr;
		}
		return str;
	}

	public static Vector<String> splitOnLines(final String str) {
		final Vector<String> lines = new Vector<String>();
		if (str != null) {
			// String.split drops trailing empty lines, and a "\r" before each "\n" stays on its
			// line.
			final String[] splitLines = str.split("\n");

			for (int i = 0; i < splitLines.length; i++) {
				final String line = splitLines[i];
				lines.add(line);
			}
		}
		return lines;
	}

	public static Vector<String> parseWords(final String str) {
		final Vector<String> words = new Vector<String>();
		final Vector<String> lines = splitOnLines(removeMySQLMetaData(str));
		for (final String line : lines) {
			final String newLine = line.replace("|", " ");
			// Pipes become spaces so table cells split like words. Runs of spaces yield empty
			// strings, which are kept as "" entries.
			final String[] splitWords = newLine.split(" ");
			for (int j = 0; j < splitWords.length; j++) {
				final String word = splitWords[j];
				words.add(word.trim());
			}
		}
		return words;
	}

	public static Vector<String> getValidOptionIDs(final String str) {
		final Vector<String> validOptionIDs = new Vector<String>();
		final Vector<String> words = parseWords(str);
		final HashMap<?, ?> worldOptions = Solution.getWorldOptions();
		for (final String word : words) {
			// A word counts only when the world options map holds a non-null value for it.
			// Duplicates are kept, in text order.
			if (worldOptions.get(word) != null) {
				validOptionIDs.add(word);
			}
		}
		return validOptionIDs;
	}

	/**
	 * Substitute the length of the specified String for the character specified.
	 * @param str String Submitted
	 * @param size Number of characters necessary for padding string
	 * @param padChar A padded character
	 * @return A string to which the specified string and padded character are combined.
	 *          If the specified string is longer than size, it is truncated to size.
	 */
	public static String padEnd(final String str, final int size, final char padChar) {
		// A null str throws NullPointerException, and a negative size throws from substring.
		if (str.length() > size) {
			return str.substring(0, size);
		} else {
			return str + getPadString(size - str.length(), padChar);
		}
	}

	private static String getPadString(final int length, final char padChar) {
		String str = "";
		for (int i = 0; i < length; i++) {
			str += padChar;
		}
		return str;
	}

	/**
	 * Given some scope of input text, parses it into words (separated by
	 * spaces) and inserts returns (BR) to force wrapped text.
	 *
	 * @param text
	 *            The text to wrap
	 * @param wrapWidth
	 *            The maximum number of characters per line
	 *
	 * @return The wrapped string
	 */
	public static String wrapText(final String text, final int wrapWidth) {
		// A null text throws NullPointerException. Runs of spaces give empty words that still add
		// 1 each to the line count.
		final String[] words = text.split(" ");
		final StringBuffer wrappedText = new StringBuffer("");
		int currentLine = 0;
		for (final String word : words) {
			final int wordLength = word.length();
			// currentLine counts each placed word plus its trailing space. With width 10, "aaaa
			// bbbb cc" is 5 after "aaaa " and 10 after "bbbb ", so "cc" exceeds 10 and is written
			// after "<br>".
			if ((currentLine + wordLength) > wrapWidth) {
				wrappedText.append("<br>");
				wrappedText.append(word);
				// A word at least as wide as the limit also gets a closing "<br>" instead of a
				// space.
				if (wordLength >= wrapWidth) {
					wrappedText.append("<br>");
				} else {
					wrappedText.append(" ");
				}
				currentLine = (wordLength >= wrapWidth) ? 0 : wordLength + 1;
			} else {
				wrappedText.append(word);
				wrappedText.append(" ");
				currentLine = currentLine + wordLength + 1;
			}
		}
		return wrappedText.toString();
	}

	/**
	 * Method wrapText. Wrap the text to multiple lines, breaking between words
	 * when the line length would exceed wrapColumn. The breakOn character forces
	 * a line break. If forceWrap is false, text past wrapColumn is cut off and
	 * ended with "...".
	 * @param text
	 * @param wrapColumn The maximum number of characters per line
	 * @param breakOn
	 * @param forceWrap
	 *
	 * @return the text broken into different line at spaces
	 */
	public static String[] wrapText(final String text, final int wrapColumn, final char breakOn, final boolean forceWrap) {

		if (text == null) {
			return new String[0];
		}

		// Only text longer than a positive wrapColumn is scanned. Anything else comes back whole
		// as a single entry.
		if ((wrapColumn > 0) && (text.length() > wrapColumn)) {
			final char[] inputText = text.toCharArray();

			final Vector<String> result = new Vector<String>();
			StringBuffer currentLine = new StringBuffer();
			StringBuffer currentWord = new StringBuffer();
			final String longWordIndicator = "...";

			for (int i = 0; i < inputText.length; i++) {
				if (inputText[i] == breakOn) {
					if ((currentLine.length() + currentWord.length()) > wrapColumn) {
						result.add(currentLine.toString());
						currentLine.delete(0, currentLine.length());
					}

					// Explicitly add the word and the break
					currentLine.append(currentWord);
					// A breakOn character ends the line even if it is short and adds an empty
					// entry after it. With wrapColumn 4, "ab|cd" split on '|' gives "ab", "", then
					// "cd".
					result.add(currentLine.toString());
					result.add("");
					currentLine.delete(0, currentLine.length());
					currentWord.delete(0, currentWord.length());
				} else {
					currentWord.append(inputText[i]);
					// i counts from the start of the whole text, not the current line. With
					// forceWrap false, the first character past index wrapColumn ends the scan,
					// "..." is appended and everything after it is dropped.
					if (!forceWrap && (i > wrapColumn)) {
						currentLine.append(currentWord + longWordIndicator);
						currentWord.delete(0, currentWord.length());
						result.add(currentLine.toString());
						currentLine.delete(0, currentLine.length());
						break;
					}

					/*
					 * If we have a character that is a space, then we want to
					 * add this word to the line.
					 */
					if (inputText[i] == ' ') {
						if ((currentLine.length() + currentWord.length()) > wrapColumn) {
							result.add(currentLine.toString());
							currentLine.delete(0, currentLine.length());
						}
						currentLine.append(currentWord);
						currentWord.delete(0, currentWord.length());
					}
				}
			}

			// Make sure the final word is added to the line
			if (currentWord.length() > 0) {
				if ((currentLine.length() + currentWord.length()) > wrapColumn) {
					result.add(currentLine.toString());
					currentLine.delete(0, currentLine.length());
				}
				currentLine.append(currentWord);
			}

			// Don't forget to add the final line to the result
			if (currentLine.length() > 0) {
				result.add(currentLine.toString());
			}

			final String[] linesAsArray = new String[result.size()];
			int index = 0;
			for (final Enumeration<String> e = result.elements(); e.hasMoreElements();) {
				linesAsArray[index] = e.nextElement();
				index++;
			}
			return linesAsArray;
		} else {
			return new String[] { text };
		}
	}

	public static String[] wrapText(final String text, final String breakString, final boolean autoWrap) {

		// Return an empty array for a null text
		if (text == null) {
			return new String[0];
		}

		// Only wrap (split) text if autoWrap is turned on.
		if (!autoWrap) {
			return new String[] { text };
		}

		// breakString is a regular expression, so characters such as "|" or "." must be escaped to
		// split literally. Trailing empty pieces are dropped.
		return text.split(breakString);
	}

	/**
	 * This method calculates the case-insensitive levenshtein distance between
	 * two strings.
	 *
	 * @param word1
	 * @param word2
	 * @return
	 */
	public static int levenshteinDistance(final String word1, final String word2) {
		// Lower-casing both words makes the distance case-insensitive. A null word throws
		// NullPointerException.
		final String s = word1.toLowerCase();
		final String t = word2.toLowerCase();

		// d is a table with m+1 rows and n+1 columns
		final int m = s.length();
		final int n = t.length();
		final int[][] d = new int[s.length() + 1][t.length() + 1];
		for (int i = 0; i <= m; i++) {
			d[i][0] = i;
		}
		for (int j = 0; j <= n; j++) {
			d[0][j] = j;
		}
		for (int j = 0; j < n; j++) {
			for (int i = 0; i < m; i++) {
				if (s.charAt(i) == t.charAt(j)) {
					d[i + 1][j + 1] = d[i][j];
				} else {
					// Deletion, insertion and substitution each cost 1, so "Kitten" and "sitting"
					// are 3 apart.
					d[i + 1][j + 1] = Math.min(Math.min(d[i][j + 1] + 1, d[i + 1][j] + 1), d[i][j] + 1);
				}
			}
		}
		return d[m][n];
	}

	/**
	 * Removes the characters found in validChars from the input, or, if
	 * keepValidCharacters is true, keeps only those characters.
	 *
	 * @param input
	 * @param validChars
	 * @param keepValidCharacters
	 * @return
	 */
	public static String cleanUp(final String input, final String validChars, final boolean keepValidCharacters) {

		final int sz = input.length();
		final StringBuffer buffer = new StringBuffer(sz);
		if (keepValidCharacters == false) {
			for (int i = 0; i < sz; i++) {
				if (validChars.indexOf(input.charAt(i)) == -1) {
					buffer.append(input.charAt(i));
				}
			}
		} else {
			for (int i = 0; i < sz; i++) {
				if (validChars.indexOf(input.charAt(i)) != -1) {
					buffer.append(input.charAt(i));
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Formats the value with the number of decimal places specified in decimalPlaces.
	 *
	 * @param value
	 * @param decimalPlaces
	 * @return The formatted value.
	 */
	public static String buildDecimalFormat(final float value, final int decimalPlaces) {
		switch (decimalPlaces) {
			case 1:
				return df1.format(value);
			case 2:
				return df2.format(value);
			case 3:
				return df3.format(value);
			case 4:
				return df4.format(value);
		}
		// Other counts build the pattern on each call: 5 gives "0.00000", so 1.5f becomes
		// "1.50000".
		final StringBuffer df = new StringBuffer();
		for (int i = 0; i < decimalPlaces; i++) {
			df.append("0"); //$NON-NLS-1$
		}
		final DecimalFormat other = new DecimalFormat("0." + df.toString()); //$NON-NLS-1$
		return other.format(value);
	}

	public static boolean isFloat(final String number) {
		try {
			// parseFloat also accepts "NaN", "Infinity", "1e3" and a trailing "f" or "d". Null
			// input lands in the catch as well.
			Float.parseFloat(number);
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	public static Comparator<String> getTwoPartSortComparator() {
		if (twoPartSortComparator == null) {
			twoPartSortComparator = new Comparator<String>() {
				@Override
				public final int compare(final String tag1, final String tag2) {
					final Pair<String, Integer> pair1 = TagRegister.parseTag(tag1);
					final Pair<String, Integer> pair2 = TagRegister.parseTag(tag2);

					// TagRegister.parseTag splits each tag into a text part, compared lexically,
					// and a number used only to break ties.
					int result = pair1.first.compareTo(pair2.first);

					// Sort secondary portion of the tag in the case of a tie ...
					if (result == 0) {
						result = pair1.second - pair2.second;
					}
					return result;
				}
			};
		}
		return twoPartSortComparator;
	}

	public static Comparator<String> getNumbersOnlySortComparator() {
		if (numbersOnlySortComparator == null) {
			numbersOnlySortComparator = new Comparator<String>() {
				@Override
				public final int compare(final String number1Str, final String number2Str) {
					// Any string Double.parseDouble rejects makes compare throw
					// NumberFormatException in the middle of a sort.
					final Double number1 = Double.parseDouble(number1Str);
					final Double number2 = Double.parseDouble(number2Str);
					if (number1.doubleValue() == number2.doubleValue()) {
						return 0;
					} else if (number1 < number2) {
						return -1;
					} else {
						return 1;
					}
				}
			};
		}
		return numbersOnlySortComparator;
	}

	public static String appendStrings(final Collection<String> list) {
		final StringBuffer strBuf = new StringBuffer();
		if (list != null) {
			for (final String it : list) {
				// The comma depends on the buffer length, not the position, so leading empty
				// strings add no comma. ["", "a"] gives "a", while ["a", ""] gives "a,".
				if (strBuf.length() != 0) {
					strBuf.append(",");
				}
				strBuf.append(it);
			}
		}
		return strBuf.toString();
	}

	public static String convertListToString(final List<? extends Object> list, final String separator) {
		final StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (final Object o : list) {
			if (first) {
				first = false;
			} else {
				builder.append(separator);
			}
			// Null elements are appended as "null", and a null list throws.
			builder.append(o);
		}
		return builder.toString();
	}

	/**
	 * Converts the array of ids into a string representation.
	 *
	 * Eg. An array '[1,2,3,4,5,8,10,11,20]' would be converted to the string "1-5,8,10-11,20".
	 * Note: Uses StringUtilities function convertListToString.
	 *
	 * @param ids The ids to convert to a range string.
	 * @return The range String representation of the array.
	 */
	public static String convertIntArrayToRangeString(final int[] ids) {
		// Sorts the caller's array in place. Only steps of exactly 1 join a range, so duplicates
		// split it: [1, 1, 2] gives "1,1-2".
		Arrays.sort(ids);
		final List<String> ranges = new ArrayList<String>();
		for (int i = 0; i < ids.length; i++) {
			final int rangeStart = ids[i];
			int rangeEnd = rangeStart;
			// Check for range ending
			while (((i < ids.length - 1) && (ids[i] - ids[i + 1]) == -1)) {
				i++;
				rangeEnd = ids[i];
			}
			final String range = String.format((rangeEnd == rangeStart) ? "%d" : "%d-%d", rangeStart, rangeEnd);
			ranges.add(range);
		}
		return convertListToString(ranges, ",");
	}

	/**
	 * Convert a string to an int array. 
	 *
	 * @param str The String to be converted.
	 * @return The int array.
	 */
	public static int[] convertRangeStringToIntArray(final String str) {
		final List<Integer> ids = new ArrayList<Integer>();
		for (final String sequence : str.split(",")) {
			final String[] range = sequence.split("-");
			if (range.length == 2) {
				int startId = Integer.parseInt(range[0].trim());
				final int endId = Integer.parseInt(range[1].trim());
				// A reversed range such as "5-3" adds nothing. Duplicates stay, so "1-3,2" gives
				// [1, 2, 2, 3].
				while (startId <= endId) {
					ids.add(startId++);
				}
			} else {
				ids.add(Integer.parseInt(sequence.trim()));
			}
		}
		final int[] result = toIntArray(ids);
		Arrays.sort(result);
		return result;
	}

	private static int[] toIntArray(final List<Integer> list) {
		final int[] ret = new int[list.size()];
		int i = 0;
		for (final Integer e : list) {
			ret[i++] = e.intValue();
		}
		return ret;
	}

	/**
	 * Creates an MD5 hash for the provided input (<code>s</code>)
	 * 
	 * @param s The String to convert to an md5 hash.
	 * @return The hash of the provided String. 
	 */
	public static String getMD5Hash(final String s) {
		final char[] hex = "0123456789ABCDEF".toCharArray();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (final NoSuchAlgorithmException e) {
			throw new RuntimeException("Could not create algorithm for hash", e);
		}
		// getBytes uses the platform default charset, so non-ASCII input can hash differently
		// between systems.
		md.update(s.getBytes());
		final byte[] digest = md.digest();

		final StringBuilder builder = new StringBuilder(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// Masking before the shift keeps the index in 0..15. The result is always 32 uppercase
			// hex chars.
			builder.append(hex[(digest[i] & 0xF0) >> 4]);
			builder.append(hex[digest[i] & 0x0F]);
		}

		return builder.toString();
	}
}
