/*
 * Turns a macro file back into a Macro object. read parses the file and checks that the root
 * element is the one MacroWriter writes. build then picks the macro class from the root's type
 * attribute and fills its constructor from child elements through text and number. A parse
 * failure, wrong root, unknown type or bad setting is logged and makes read return false with
 * getMacro null, so callers check read's result before using getMacro.
 */
package net.lanmerex.icelib.ui.dataEditor.macro;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainerReader;
import net.lanmerex.xmlFiles.XmlFileUtilities;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a macro file written by {@link MacroWriter}.
 */
public class MacroReader {
	private static Logger logger = Logger.getLogger(MacroReader.class);

	private Macro macro = null;

	public MacroReader() {
	}

	/**
	 * @return the macro read last, or null
	 */
	public Macro getMacro() {
		return macro;
	}

	/**
	 * @return true when the file held a macro of a known kind with readable settings
	 */
	public boolean read(File file) {
		// Cleared first, so a failed read never leaves the macro of an earlier file behind.
		macro = null;
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			// With this feature set, the parser rejects any document that has a DOCTYPE
			// declaration; such a file ends in the SAXException branch and read returns false.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			root = builder.parse(file).getDocumentElement();
		} catch (ParserConfigurationException e) {
			logger.warn("No XML parser for " + file + ": " + e.getMessage());
			return false;
		} catch (SAXException e) {
			logger.warn("The macro file " + file + " is not valid XML: " + e.getMessage());
			return false;
		} catch (IOException e) {
			logger.warn("The macro file " + file + " could not be read: " + e.getMessage());
			return false;
		}
		if (!MacroWriter.ROOT.equals(root.getNodeName())) {
			logger.warn(file + " is not a macro file.");
			return false;
		}
		// number throws IllegalArgumentException for a missing tag, and Integer.parseInt throws
		// its subclass NumberFormatException for text such as "three"; this catch turns both into
		// a logged false instead of an exception for the caller.
		try {
			macro = build(root.getAttribute(MacroWriter.TYPE), root);
		} catch (RuntimeException e) {
			logger.warn("The settings of the macro in " + file + " are not valid: " + e.getMessage());
			macro = null;
		}
		return macro != null;
	}

	private Macro build(String type, Node root) {
		// The type strings must equal the simple class names MacroWriter stores with
		// getSimpleName, so renaming a macro class makes files of that kind unreadable.
		if ("AttributeAdd".equals(type)) {
			return new AttributeAdd(text(root, "attrId"), text(root, "attrValue"), number(root, "level"));
		} else if ("AttributeRemove".equals(type)) {
			return new AttributeRemove(text(root, "attrId"), number(root, "level"));
		} else if ("AttributeValueChange".equals(type)) {
			// Without a Translator child, the macro still gets an empty translator rather than
			// null.
			TextTranslatorContainer translator = new TextTranslatorContainer();
			Node translatorNode = XmlFileUtilities.findChildNodeByName("Translator", root);
			if (translatorNode != null) {
				TextTranslatorContainerReader reader = new TextTranslatorContainerReader();
				reader.parseRootNode(translatorNode);
				translator = reader.getTranslator();
			}
			return new AttributeValueChange(text(root, "attrId"), number(root, "level"), translator);
		} else if ("AttributeValueCopy".equals(type)) {
			return new AttributeValueCopy(text(root, "firstAttrId"), text(root, "secondAttrId"), number(root, "level"));
		} else if ("TriggerAttributeValueCopy".equals(type)) {
			return new TriggerAttributeValueCopy(text(root, "attrId"), text(root, "triggerAttrId"), text(root, "triggerId"),
					number(root, "level"));
		} else if ("AttributeCombine".equals(type)) {
			return new AttributeCombine(text(root, "firstAttrId"), text(root, "secondAttrId"), text(root, "resultAttrId"),
					number(root, "level"));
		} else if ("OptionReparent".equals(type)) {
			return new OptionReparent(text(root, "newParentId"), number(root, "level"));
		} else if ("AddLightWeightTypeType".equals(type)) {
			// Stays null when the file has no typeIds element, which leaves the macro working on
			// the viewed item; an empty typeIds element gives an empty list instead, which takes
			// the inventory path with no types.
			Vector<String> typeIds = null;
			Node list = XmlFileUtilities.findChildNodeByName("typeIds", root);
			if (list != null) {
				typeIds = new Vector<String>();
				NodeList children = list.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					if ("typeId".equals(children.item(i).getNodeName())) {
						typeIds.add(children.item(i).getTextContent());
					}
				}
			}
			return new AddLightWeightTypeType(typeIds, number(root, "side"), number(root, "position"), number(root, "level"));
		} else if ("CompositeMacro".equals(type)) {
			CompositeMacro composite = new CompositeMacro();
			// Only direct children named location count; the listed files are read each time the
			// composite runs, not here, and with no locations the composite changes nothing and
			// returns true.
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if ("location".equals(children.item(i).getNodeName())) {
					composite.addLocation(new File(children.item(i).getTextContent()));
				}
			}
			return composite;
		}
		logger.warn("Unknown kind of macro: " + type);
		return null;
	}

	private static String text(Node root, String tag) {
		return XmlFileUtilities.getChildElementValue(tag, root);
	}

	/**
	 * Reads an integer setting: " 3 " gives 3 after trim, and a missing tag throws instead of
	 * defaulting to zero.
	 */
	private static int number(Node root, String tag) {
		String value = text(root, tag);
		if (value == null) {
			throw new IllegalArgumentException("No " + tag + " is given.");
		}
		return Integer.parseInt(value.trim());
	}
}
