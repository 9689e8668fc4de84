package net.lanmerex.xmlFiles;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Writes XML as it goes to a {@link Writer}: elements are opened and closed in order and text
 * elements are written whole. Attributes are added first and belong to the element written next.
 * Text and attribute values are escaped, and characters that XML 1.0 does not allow are left
 * out. No white space is added between elements, because the reader keeps such white space as the
 * text of the enclosing element.
 */
public class XMLWriter {

	private static Logger logger = Logger.getLogger(XMLWriter.class);

	private final Writer writer;
	private final Deque<String> openElements = new ArrayDeque<String>();
	/** Attributes waiting for the next element, in the order they were added. */
	private final Map<String, String> pendingAttributes = new LinkedHashMap<String, String>();

	public XMLWriter(Writer writer) {
		if (writer == null) {
			throw new IllegalArgumentException("A writer is required.");
		}
		this.writer = writer;
	}

	/**
	 * Writes the XML declaration, naming the encoding of the writer when it has one.
	 */
	public void writeHeader() throws IOException {
		String encoding = null;
		if (writer instanceof OutputStreamWriter) {
			try {
				encoding = Charset.forName(((OutputStreamWriter) writer).getEncoding()).name();
			} catch (RuntimeException e) {
				encoding = null;
			}
		}
		writer.write("<?xml version=\"1.0\"" + (encoding != null ? " encoding=\"" + encoding + "\"" : "") + "?>");
	}

	/**
	 * Adds an attribute to the element written next (by writeElement or writeTextElement). An
	 * attribute added again before that replaces the earlier value; a null value is written empty.
	 */
	public void addAttribute(String name, String value) {
		pendingAttributes.put(name, (value == null) ? "" : value);
	}

	/**
	 * Opens an element, with the attributes added since the last element; close it with
	 * {@link #closeElement(String)}.
	 */
	public void writeElement(String name) throws IOException {
		writeElement(name, false);
	}

	/**
	 * Writes the start of an element with the attributes added since the last element.
	 *
	 * @param empty true for an element without content, which is complete at once (and is not
	 *            closed later); false to open it
	 */
	public void writeElement(String name, boolean empty) throws IOException {
		writeStartTag(name);
		if (empty) {
			writer.write("/>");
		} else {
			writer.write('>');
			openElements.push(name);
		}
	}

	/**
	 * Writes an element holding only the given text, with the attributes added since the last
	 * element. A null value gives an empty element.
	 */
	public void writeTextElement(String name, String value) throws IOException {
		writeStartTag(name);
		if (value == null) {
			writer.write("/>");
			return;
		}
		writer.write('>');
		writer.write(escapeText(value));
		writer.write("</");
		writer.write(name);
		writer.write('>');
	}

	private void writeStartTag(String name) throws IOException {
		writer.write('<');
		writer.write(name);
		for (Map.Entry<String, String> attribute : pendingAttributes.entrySet()) {
			writer.write(' ');
			writer.write(attribute.getKey());
			writer.write("=\"");
			writer.write(escapeAttribute(attribute.getValue()));
			writer.write('"');
		}
		pendingAttributes.clear();
	}

	/**
	 * Closes the element opened last. Should the name differ, the element opened last is the one
	 * closed (so the document stays well formed) and the mistake is logged.
	 *
	 * @throws IllegalStateException when no element is open
	 */
	public void closeElement(String name) throws IOException {
		if (openElements.isEmpty()) {
			throw new IllegalStateException("No element is open to close as " + name + ".");
		}
		String open = openElements.pop();
		if (!open.equals(name)) {
			logger.error("Closing element " + name + " while " + open + " is the one open; " + open + " is closed.");
		}
		writer.write("</");
		writer.write(open);
		writer.write('>');
	}

	/**
	 * Ends the document: flushes what was written and, when asked, closes the writer. Elements
	 * left open and attributes left without an element are logged.
	 *
	 * @param closeWriter true to close the writer too (leave it false when more is written to
	 *            the stream underneath, such as further entries of a zip file)
	 */
	public void closeDocument(boolean closeWriter) throws IOException {
		if (!openElements.isEmpty()) {
			logger.warn("The XML document ends with elements still open: " + openElements);
		}
		if (!pendingAttributes.isEmpty()) {
			logger.warn("The XML document ends with attributes that no element took: " + pendingAttributes.keySet());
			pendingAttributes.clear();
		}
		writer.flush();
		if (closeWriter) {
			writer.close();
		}
	}

	/**
	 * @return the writer underneath, for XML text written as it is, in the content of the element
	 *         opened last
	 */
	public Writer getWriter() {
		return writer;
	}

	/**
	 * Replaces the characters that XML reserves (&amp; &lt; &gt; &quot; &apos;) by their
	 * entities. A null text gives null.
	 */
	public static String replaceReserved(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				result.append("&amp;");
				break;
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\'':
				result.append("&apos;");
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Undoes {@link #replaceReserved(String)}. A null text gives null.
	 */
	public static String unReplaceReserved(String text) {
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	/**
	 * @return true when XML 1.0 allows the character (given as a code point)
	 */
	public static boolean isValidXml10Character(int codePoint) {
		return codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD
				|| (codePoint >= 0x20 && codePoint <= 0xD7FF)
				|| (codePoint >= 0xE000 && codePoint <= 0xFFFD)
				|| (codePoint >= 0x10000 && codePoint <= 0x10FFFF);
	}

	private static String escapeText(String text) {
		// A carriage return is kept as a character reference; written as it is, a reader would
		// turn it into a line feed.
		return replaceReserved(dropInvalidCharacters(text)).replace("\r", "&#13;");
	}

	private static String escapeAttribute(String text) {
		String escaped = replaceReserved(dropInvalidCharacters(text));
		// Line breaks and tabs in an attribute are kept as character references; written as
		// they are, a reader would turn them into spaces.
		return escaped.replace("\t", "&#9;").replace("\n", "&#10;").replace("\r", "&#13;");
	}

	private static String dropInvalidCharacters(String text) {
		StringBuilder result = null;
		for (int i = 0; i < text.length();) {
			int codePoint = text.codePointAt(i);
			int length = Character.charCount(codePoint);
			if (!isValidXml10Character(codePoint)) {
				if (result == null) {
					result = new StringBuilder(text.length());
					result.append(text, 0, i);
				}
			} else if (result != null) {
				result.appendCodePoint(codePoint);
			}
			i += length;
		}
		return (result == null) ? text : result.toString();
	}
}
