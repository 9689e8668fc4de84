package net.lanmerex.xmlFiles;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.xml.XMLConstants;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.lanmerex.utilities.Pair;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Reads values back from the XML of plan and catalog files. A value is the text of a child
 * element named by its key ({@code <key>value</key>}, as {@link XMLWriter#writeTextElement} writes
 * it). A missing element gives the default; a number that does not parse throws
 * NumberFormatException. Both the program's own node tree (net.dalmedex.icebox.utilities) and W3C
 * DOM nodes are read.
 */
public class XmlFileUtilities {

	private static Logger logger = Logger.getLogger(XmlFileUtilities.class);

	/** Escapes the delimiter (and itself) in colon delimited records. */
	private static final char ESCAPE = '\\';
	private static final char DELIMITER = ':';
	private static final String POINT_TAG = "point";

	private XmlFileUtilities() {
	}

	// ------------------------------------------------------------------ program node tree

	/**
	 * @return the first child of the node with the given name, or null (also for a null node)
	 */
	public static Node findChildNodeByName(String name, Node node) {
		if (node == null || name == null) {
			return null;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (name.equals(child.getNodeName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return the text of the first child with the given name, or null when there is none
	 */
	public static String getChildElementValue(String tag, Node node) {
		Node child = findChildNodeByName(tag, node);
		return (child == null) ? null : child.getTextContent();
	}

	/**
	 * Sets the text of the first child with the given name, adding the child when there is none.
	 */
	public static void setChildElementValue(String tag, Node node, String value) {
		Node child = findChildNodeByName(tag, node);
		if (child == null) {
			Element element = new Element();
			element.setTagName(tag);
			node.addChild(element);
			child = element;
		}
		child.setNodeValue(value);
	}

	public static String getStringValueFromXML(String key, Node node, String defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : value;
	}

	/**
	 * @return the values of the children named prefix0, prefix1, ... up to the first one missing
	 */
	public static Vector<String> getStringValueVectorFromXML(String prefix, Node node) {
		Vector<String> values = new Vector<String>();
		for (int i = 0;; i++) {
			String value = getChildElementValue(prefix + i, node);
			if (value == null) {
				return values;
			}
			values.add(value);
		}
	}

	public static int getIntValueFromXML(String key, Node node, int defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : Integer.parseInt(value.trim());
	}

	public static Integer getIntValueFromXML(String key, Node node, Integer defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : Integer.valueOf(value.trim());
	}

	public static long getLongValueFromXML(String key, Node node, long defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : Long.parseLong(value.trim());
	}

	public static Long getLongValueFromXML(String key, Node node, Long defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : Long.valueOf(value.trim());
	}

	public static float getFloatValueFromXML(String key, Node node, float defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : Float.parseFloat(value);
	}

	public static Float getFloatValueFromXML(String key, Node node, Float defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : Float.valueOf(value);
	}

	public static double getDoubleValueFromXML(String key, Node node, double defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : Double.parseDouble(value);
	}

	/**
	 * A present value is true only when it reads "true" (in any case).
	 */
	public static boolean getBooleanValueFromXML(String key, Node node, boolean defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : Boolean.parseBoolean(value.trim());
	}

	public static Boolean getBooleanValueFromXML(String key, Node node, Boolean defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : Boolean.valueOf(value.trim());
	}

	/**
	 * Reads a point written as "x,y,z" or "(x, y, z)".
	 *
	 * @throws IllegalArgumentException when the text does not hold three numbers
	 */
	public static Point3f getTuple3fValueFromXML(String key, Node node, Point3f defaultVal) {
		String value = getChildElementValue(key, node);
		if (value == null) {
			return defaultVal;
		}
		double[] numbers = parseNumbers(value, 3);
		return new Point3f((float) numbers[0], (float) numbers[1], (float) numbers[2]);
	}

	/**
	 * Reads a matrix written as its sixteen numbers, row by row (as Matrix4f.toString writes it).
	 *
	 * @throws IllegalArgumentException when the text does not hold sixteen numbers
	 */
	public static Matrix4f getMatrix4fValueFromXML(String key, Node node, Matrix4f defaultVal) {
		String value = getChildElementValue(key, node);
		if (value == null) {
			return defaultVal;
		}
		double[] numbers = parseNumbers(value, 16);
		float[] values = new float[16];
		for (int i = 0; i < 16; i++) {
			values[i] = (float) numbers[i];
		}
		return new Matrix4f(values);
	}

	/**
	 * Reads a matrix written as its sixteen numbers, row by row (as Matrix4d.toString writes it).
	 *
	 * @throws IllegalArgumentException when the text does not hold sixteen numbers
	 */
	public static Matrix4d getMatrix4dValueFromXML(String key, Node node, Matrix4d defaultVal) {
		String value = getChildElementValue(key, node);
		if (value == null) {
			return defaultVal;
		}
		return new Matrix4d(parseNumbers(value, 16));
	}

	/**
	 * Writes a list of points as an element holding one "point" element for each point.
	 */
	public static void writeListOfPoints(XMLWriter writer, String key, ArrayList<Point3d> points) throws IOException {
		writer.writeElement(key);
		if (points != null) {
			for (Point3d point : points) {
				writer.writeTextElement(POINT_TAG, point.x + "," + point.y + "," + point.z);
			}
		}
		writer.closeElement(key);
	}

	/**
	 * Reads a list written by {@link #writeListOfPoints(XMLWriter, String, ArrayList)}.
	 */
	public static ArrayList<Point3d> getListOfPoints(String key, Node node, ArrayList<Point3d> defaultVal) {
		Node listNode = findChildNodeByName(key, node);
		if (listNode == null) {
			return defaultVal;
		}
		ArrayList<Point3d> points = new ArrayList<Point3d>();
		NodeList children = listNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (POINT_TAG.equals(child.getNodeName()) && child.getTextContent() != null) {
				double[] numbers = parseNumbers(child.getTextContent(), 3);
				points.add(new Point3d(numbers[0], numbers[1], numbers[2]));
			}
		}
		return points;
	}

	// ------------------------------------------------------------------ W3C DOM

	/**
	 * @return the first child element of the node with the given name, or null
	 */
	public static org.w3c.dom.Node findChildNodeByName(String name, org.w3c.dom.Node node) {
		if (node == null || name == null) {
			return null;
		}
		org.w3c.dom.NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			org.w3c.dom.Node child = children.item(i);
			if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && name.equals(nameOf(child))) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return the text of the first child element with the given name, or null when there is none
	 */
	public static String getChildElementValue(String tag, org.w3c.dom.Node node) {
		org.w3c.dom.Node child = findChildNodeByName(tag, node);
		return (child == null) ? null : child.getTextContent();
	}

	public static boolean getBooleanValueFromXML(String key, org.w3c.dom.Node node, boolean defaultVal) {
		String value = getChildElementValue(key, node);
		return (value == null) ? defaultVal : Boolean.parseBoolean(value.trim());
	}

	/**
	 * @return the value of the node's attribute, or the default when the node has no such
	 *         attribute
	 */
	public static String getAttributeAsString(org.w3c.dom.Node node, String name, String defaultVal) {
		if (node == null || node.getAttributes() == null) {
			return defaultVal;
		}
		org.w3c.dom.Node attribute = node.getAttributes().getNamedItem(name);
		return (attribute == null) ? defaultVal : attribute.getNodeValue();
	}

	/**
	 * @return the value of the node's attribute as a number, or the default when the node has no
	 *         such attribute or it is not a whole number
	 */
	public static int getAttributeAsInt(org.w3c.dom.Node node, String name, int defaultVal) {
		String value = getAttributeAsString(node, name, null);
		if (value == null) {
			return defaultVal;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			logger.warn("Attribute " + name + " is not a whole number: " + value);
			return defaultVal;
		}
	}

	/**
	 * Reads an attribute element: its key and value, as attributes "key" and "value" or as child
	 * elements of those names.
	 */
	public static Pair<String, String> readAttribute(org.w3c.dom.Node node) {
		String key = getAttributeAsString(node, "key", null);
		if (key == null) {
			key = getChildElementValue("key", node);
		}
		String value = getAttributeAsString(node, "value", null);
		if (value == null) {
			value = getChildElementValue("value", node);
		}
		return new Pair<String, String>(key, value);
	}

	/**
	 * Reads a point element: attributes x, y and z, or its text as "x,y,z".
	 *
	 * @throws IllegalArgumentException when neither form holds three numbers
	 */
	public static Point3f readPoint3f(org.w3c.dom.Node node) {
		String x = getAttributeAsString(node, "x", null);
		String y = getAttributeAsString(node, "y", null);
		String z = getAttributeAsString(node, "z", null);
		if (x != null && y != null && z != null) {
			return new Point3f(Float.parseFloat(x.trim()), Float.parseFloat(y.trim()), Float.parseFloat(z.trim()));
		}
		double[] numbers = parseNumbers(node.getTextContent(), 3);
		return new Point3f((float) numbers[0], (float) numbers[1], (float) numbers[2]);
	}

	/**
	 * Checks a document against an XML schema file.
	 *
	 * @return true when the document is valid; false when it is not, or the schema can not be
	 *         read
	 */
	public static boolean isXMLValid(org.w3c.dom.Document document, String schemaFile) {
		try {
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = factory.newSchema(new File(schemaFile));
			schema.newValidator().validate(new DOMSource(document));
			return true;
		} catch (SAXException e) {
			logger.warn("XML is not valid against " + schemaFile + ": " + e.getMessage());
			return false;
		} catch (IOException e) {
			logger.warn("XML could not be checked against " + schemaFile + ": " + e.getMessage());
			return false;
		}
	}

	private static String nameOf(org.w3c.dom.Node node) {
		return (node.getLocalName() != null) ? node.getLocalName() : node.getNodeName();
	}

	// ------------------------------------------------------------------ text forms

	/**
	 * Escapes the colon delimiter (and the escape character) in a field of a colon delimited
	 * record, so that {@link #splitColonDelimitedString(String)} gets the field back. Example:
	 * "a:b" becomes "a\:b". Null stays null.
	 */
	public static String escapeColonDelimiter(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ESCAPE || c == DELIMITER) {
				escaped.append(ESCAPE);
			}
			escaped.append(c);
		}
		return escaped.toString();
	}

	/**
	 * Splits a colon delimited record at the colons that are not escaped and removes the escapes.
	 * Like String.split, trailing empty fields are dropped.
	 */
	public static String[] splitColonDelimitedString(String text) {
		ArrayList<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ESCAPE && i + 1 < text.length()) {
				field.append(text.charAt(++i));
			} else if (c == DELIMITER) {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		fields.add(field.toString());
		int size = fields.size();
		while (size > 1 && fields.get(size - 1).isEmpty()) {
			size--;
		}
		return fields.subList(0, size).toArray(new String[size]);
	}

	/**
	 * Reads a point written as "x,y,z" or "(x, y, z)".
	 *
	 * @return the point, or null when the text does not hold three numbers
	 */
	public static Point3f stringToPoint3f(String text) {
		if (text == null) {
			return null;
		}
		try {
			double[] numbers = parseNumbers(text, 3);
			return new Point3f((float) numbers[0], (float) numbers[1], (float) numbers[2]);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * @return the colour as "red,green,blue" on the 0-255 scale, or null for no colour
	 */
	public static String colorTOrgbString(Color color) {
		if (color == null) {
			return null;
		}
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	/**
	 * Reads exactly the given count of numbers separated by commas and/or white space, ignoring
	 * enclosing parentheses.
	 */
	private static double[] parseNumbers(String text, int count) {
		if (text == null) {
			throw new IllegalArgumentException("No text to read " + count + " numbers from.");
		}
		String[] parts = text.replace('(', ' ').replace(')', ' ').trim().split("[,\\s]+");
		if (parts.length != count) {
			throw new IllegalArgumentException("Expected " + count + " numbers in [" + text + "]");
		}
		double[] numbers = new double[count];
		for (int i = 0; i < count; i++) {
			numbers[i] = Double.parseDouble(parts[i]);
		}
		return numbers;
	}
}
