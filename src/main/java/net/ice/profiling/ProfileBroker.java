package net.ice.profiling;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.ice.profiling.items.ProfileItem;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Collects the usage profile of a session: a fixed set of named items (registered once with
 * {@link #initializeItems(ProfileItem[])}) that parts of the program add values to. The profile
 * is kept locally: it is written into the plan file while it has data ({@link #needsToReport()}),
 * read back when the file is opened, and turned into CSV text and a summary for a report.
 */
public class ProfileBroker {

	private static Logger logger = Logger.getLogger(ProfileBroker.class);

	private static final String XML_TAG = "profiler";
	private static final String ITEM_TAG = "item";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String VALUE_ATTRIBUTE = "value";
	private static final String ENCODING = "UTF-8";

	private static final ProfileBroker instance = new ProfileBroker();

	private final Map<String, ProfileItem> items = new LinkedHashMap<String, ProfileItem>();
	private boolean autosaveFlag = false;

	private ProfileBroker() {
	}

	public static ProfileBroker getProfileBroker() {
		return instance;
	}

	/**
	 * Registers the items of the profile; an item with the name of one already registered
	 * replaces it.
	 */
	public synchronized void initializeItems(ProfileItem[] profileItems) {
		if (profileItems == null) {
			return;
		}
		for (ProfileItem item : profileItems) {
			if (item != null) {
				items.put(item.getName(), item);
			}
		}
	}

	/**
	 * Adds a value to the named item. A name that was never registered, or a value of the wrong
	 * kind, is logged and otherwise ignored: profiling never stops the work that reports to it.
	 */
	public synchronized void add(String name, Object value) {
		ProfileItem item = items.get(name);
		if (item == null) {
			logger.debug("No profile item named '" + name + "'; the value is not recorded.");
			return;
		}
		try {
			item.add(value);
		} catch (IllegalArgumentException e) {
			logger.warn(e.getMessage());
		}
	}

	/**
	 * Resets every resetable item.
	 */
	public synchronized void reset() {
		for (ProfileItem item : items.values()) {
			if (item.isResetable()) {
				item.reset();
			}
		}
	}

	/**
	 * Resets the named item (whether resetable or not).
	 */
	public synchronized void reset(String name) {
		ProfileItem item = items.get(name);
		if (item != null) {
			item.reset();
		}
	}

	/**
	 * Marks the saves that follow as automatic (true) or made by the user (false). The profile is
	 * written into a file only by a save made by the user.
	 */
	public synchronized void setAutosaveFlag(boolean autosave) {
		this.autosaveFlag = autosave;
	}

	/**
	 * @return true when some resetable item holds a value and the current save is not automatic
	 */
	public synchronized boolean needsToReport() {
		if (autosaveFlag) {
			return false;
		}
		for (ProfileItem item : items.values()) {
			if (item.isResetable() && item.isSet()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the name of the element the profile is written under in a plan file
	 */
	public String getXMLtag() {
		return XML_TAG;
	}

	/**
	 * @return the items holding a value as one element named {@link #getXMLtag()}; names and
	 *         values are URL encoded so that the text stays well formed however it is copied
	 */
	public synchronized String convertPersistentToXML() {
		StringBuilder xml = new StringBuilder();
		xml.append('<').append(XML_TAG).append('>');
		for (ProfileItem item : items.values()) {
			if (item.isSet()) {
				xml.append('<').append(ITEM_TAG).append(' ').append(NAME_ATTRIBUTE).append("=\"").append(encode(item.getName()))
						.append("\" ").append(VALUE_ATTRIBUTE).append("=\"").append(encode(item.getValueAsString())).append("\"/>");
			}
		}
		xml.append("</").append(XML_TAG).append('>');
		return xml.toString();
	}

	/**
	 * Sets the registered items from text written by {@link #convertPersistentToXML()}. Entries
	 * for unknown items or with unreadable values are skipped.
	 */
	public synchronized void restorePersistentFromXML(String xml) {
		if (xml == null || xml.trim().isEmpty()) {
			return;
		}
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			logger.warn("The stored profile could not be read: " + e.getMessage());
			return;
		}
		NodeList entries = document.getElementsByTagName(ITEM_TAG);
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			String name = decode(entry.getAttribute(NAME_ATTRIBUTE));
			ProfileItem item = items.get(name);
			if (item == null) {
				continue;
			}
			try {
				item.setValueFromString(decode(entry.getAttribute(VALUE_ATTRIBUTE)));
			} catch (RuntimeException e) {
				logger.warn("The stored profile value of '" + name + "' could not be read: " + e.getMessage());
			}
		}
	}

	/**
	 * @return two CSV lines: the item names, then their values (empty where nothing is set)
	 */
	public synchronized String convertProfileToCSV() {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (ProfileItem item : items.values()) {
			if (names.length() > 0) {
				names.append(',');
				values.append(',');
			}
			names.append(csvField(item.getName()));
			values.append(csvField(item.getValueAsString()));
		}
		return names.append('\n').append(values).append('\n').toString();
	}

	/**
	 * @return one "name: value" line for each summarizable item
	 */
	public synchronized String getSummary() {
		StringBuilder summary = new StringBuilder();
		for (ProfileItem item : items.values()) {
			if (item.isSummarizable()) {
				summary.append(item.getName()).append(": ").append(item.getValueAsString()).append('\n');
			}
		}
		return summary.toString();
	}

	private static String csvField(String text) {
		if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
			return '"' + text.replace("\"", "\"\"") + '"';
		}
		return text;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
