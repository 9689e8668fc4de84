/*
 * Loads a saved list of text operations from an XML file into one TextTranslatorContainer, created
 * when the reader is built. read parses the file with a DOM builder that does not fetch external
 * entities or DTDs, then passes the root element to parseRootNode. parseRootNode walks the
 * children and turns each recognized element into an operation through the four parse methods,
 * appending them in document order. read never clears the container, so each successful call adds
 * to what earlier calls loaded.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.xmlFiles.XmlFileUtilities;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class TextTranslatorContainerReader {
	private static Logger logger = Logger.getLogger(TextTranslatorContainerReader.class);

	/**
	 * Created once by the constructor and filled only by parseRootNode; getTranslator hands out
	 * this same instance, not a copy.
	 */
	protected TextTranslatorContainer translator;

	public TextTranslatorContainerReader() {
		translator = new TextTranslatorContainer();
	}

	/**
	 * @return the translator
	 */
	public TextTranslatorContainer getTranslator() {
		return translator;
	}

	/*
	 * Section: XML Read Functionality
	 */

	public boolean read(File file) {
		// Every checked failure is logged at debug level with the file name and turned into a
		// false result, so callers see no exception.
		try {
			InputStream is = new FileInputStream(file);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, getNodeName returns each element name exactly as
			// written, which is what parseRootNode compares against.
			dbFactory.setNamespaceAware(false);
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Entity references stay as their own nodes, and parseRootNode skips them because it
			// matches only the listed element names.
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			// The root element's own name is never checked; only its children are examined, such
			// as the Translator element under the writer's doc root.
			parseRootNode(doc.getDocumentElement());
			is.close();
			return true;
		} catch (FileNotFoundException e) {
			logger.debug("Could not find file " + file.getName());
			return false;
		} catch (ParserConfigurationException e) {
			logger.debug("Error parsing xml file " + file.getName());
			return false;
		} catch (SAXException e) {
			logger.debug("Error parsing xml file " + file.getName());
			return false;
		} catch (IOException e) {
			logger.debug("Error parsing xml file " + file.getName());
			return false;
		}

	}

	/**
	 * Direct children are read, in document order, which becomes the order of the operations; a
	 * Translator element, as the writer nests under the root, is read the same way in its place.
	 * Text nodes, comments and other element names are skipped.
	 */
	public void parseRootNode(Node node) {
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node channel = node.getChildNodes().item(i);

			// Nested Translator elements are flattened into this one container. For example, doc
			// holding Translator holding Prefix then Replace yields two operations, Prefix first
			// and Replace second.
			if (channel.getNodeName().equals("Translator")) {
				parseRootNode(channel);
			} else if (channel.getNodeName().equals("Prefix")) {
				translator.addOperation(parsePrefix(channel));
			} else if (channel.getNodeName().equals("Postfix")) {
				translator.addOperation(parsePostfix(channel));
			} else if (channel.getNodeName().equals("Replace")) {
				translator.addOperation(parseReplace(channel));
			} else if (channel.getNodeName().equals("Capture")) {
				translator.addOperation(parseCapture(channel));
			}
		}
	}

	public TextPrefixer parsePrefix(Node node) {
		String prefix = XmlFileUtilities.getAttributeAsString(node, "text", "");
		return new TextPrefixer(prefix);
	}

	public TextPostfixer parsePostfix(Node node) {
		String postfix = XmlFileUtilities.getAttributeAsString(node, "text", "");
		return new TextPostfixer(postfix);
	}

	/**
	 * The old and new attribute names must match the ones writeTextReplacer emits, or a saved file
	 * loses its replacement pairs on reload.
	 */
	public TextReplacer parseReplace(Node node) {
		String oldText = XmlFileUtilities.getAttributeAsString(node, "old", "");
		String newText = XmlFileUtilities.getAttributeAsString(node, "new", "");
		return new TextReplacer(oldText, newText);
	}

	/**
	 * Capture elements take their text from the same attribute name as Prefix and Postfix.
	 */
	public TextCapture parseCapture(Node node) {
		String captureText = XmlFileUtilities.getAttributeAsString(node, "text", "");
		return new TextCapture(captureText);
	}

}
