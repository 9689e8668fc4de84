package net.lanmerex.xmlFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lanmerex.utilities.IceFileUtilities;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a few values out of a plan file without loading the plan. The values wanted are
 * registered first by their element path from the root, with the element names joined by '/'
 * (for example "net.lanmerex.icelib.main.Solution/fields/id"). The file is then read as a stream
 * (zipped, gzipped or plain, as plan files are saved) and reading stops once every registered
 * value is known. A value not in the file is null, or its default when one was registered.
 */
public class RegisteredEntityParser {

	private static Logger logger = Logger.getLogger(RegisteredEntityParser.class);

	private static final class Entity {
		final boolean hasDefault;
		final String defaultValue;
		final String parentPath;
		String value;
		boolean resolved;

		Entity(boolean hasDefault, String defaultValue, String parentPath) {
			this.hasDefault = hasDefault;
			this.defaultValue = defaultValue;
			this.parentPath = parentPath;
		}
	}

	/** Thrown to stop reading once every value is known. */
	private static final class AllResolved extends SAXException {
		AllResolved() {
			super("All registered entities are resolved.");
		}
	}

	private final Map<String, Entity> entities = new LinkedHashMap<String, Entity>();

	/**
	 * Registers a value without a default.
	 */
	public void registerEntity(String path) {
		entities.put(path, new Entity(false, null, null));
	}

	/**
	 * Registers a value.
	 *
	 * @param path the element path of the value
	 * @param hasDefault true when the value is to be the default if the file does not hold it
	 * @param defaultValue the default
	 * @param parentPath the path of the element the value would be in: once that element ends
	 *            without the value, the default is taken (without reading further)
	 */
	public void registerEntity(String path, boolean hasDefault, String defaultValue, String parentPath) {
		entities.put(path, new Entity(hasDefault, defaultValue, parentPath));
	}

	/**
	 * @return the value found for the path: the text of its element, the default, or null
	 */
	public String getEntityValue(String path) {
		Entity entity = entities.get(path);
		if (entity == null) {
			return null;
		}
		if (!entity.resolved && entity.hasDefault) {
			return entity.defaultValue;
		}
		return entity.value;
	}

	/**
	 * Reads the registered values from the file.
	 *
	 * @throws java.io.FileNotFoundException when the file does not exist
	 * @throws SAXException when the file is not well formed XML
	 */
	public void parseXML(File file) throws FileNotFoundException, SAXException {
		for (Entity entity : entities.values()) {
			entity.value = null;
			entity.resolved = false;
		}
		if (entities.isEmpty()) {
			return;
		}
		SAXParser parser;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new SAXException("No XML parser is available.", e);
		}
		// A missing file is reported as such; any other read error as a fault of the document.
		try (InputStream in = IceFileUtilities.openStreamToFile(file)) {
			parser.parse(in, new Handler());
		} catch (AllResolved done) {
			logger.trace("Stopped reading " + file + " once all values were found.");
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new SAXException("Could not read " + file + ": " + e.getMessage(), e);
		}
	}

	private boolean allResolved() {
		for (Entity entity : entities.values()) {
			if (!entity.resolved) {
				return false;
			}
		}
		return true;
	}

	private final class Handler extends DefaultHandler {
		private final StringBuilder path = new StringBuilder();
		private final Map<String, StringBuilder> texts = new HashMap<String, StringBuilder>();
		private StringBuilder text = null;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (path.length() > 0) {
				path.append('/');
			}
			path.append(qName);
			Entity entity = entities.get(path.toString());
			if (entity != null && !entity.resolved) {
				text = new StringBuilder();
				texts.put(path.toString(), text);
			} else {
				text = null;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (text != null) {
				text.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String current = path.toString();
			StringBuilder collected = texts.remove(current);
			if (collected != null) {
				Entity entity = entities.get(current);
				entity.value = collected.toString();
				entity.resolved = true;
			}
			for (Entity entity : entities.values()) {
				if (!entity.resolved && entity.hasDefault && current.equals(entity.parentPath)) {
					entity.value = entity.defaultValue;
					entity.resolved = true;
				}
			}
			int cut = path.lastIndexOf("/");
			path.setLength(cut < 0 ? 0 : cut);
			text = null;
			if (allResolved()) {
				throw new AllResolved();
			}
		}
	}
}
