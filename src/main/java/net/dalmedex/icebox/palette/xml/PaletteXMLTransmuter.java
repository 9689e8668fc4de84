/*
 * Converts palette trees to and from XML. On export it builds a DOM whose paletteTree element
 * holds a nested chain of paletteNode elements for the selected node and its ancestors. Below that
 * chain it adds either one given node or the filtered subtree, and it serializes the result as
 * indented UTF-16. On import it parses a stream with external entity and DTD loading turned off.
 * It then works out each element's name path and hands the path with the element to a
 * PaletteTransmutable, which builds the tree. An older schema, whose root element is a category,
 * is also read.
 */
package net.dalmedex.icebox.palette.xml;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.commands.ExportSkeletonCommand;
import net.dalmedex.icebox.palette.xml.transmutable.PaletteTransmutable;
import net.dalmedex.icebox.palette.xml.transmutable.XMLTransmutable;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PaletteXMLTransmuter {

	/**
	 * Log output from this class goes under the ExportSkeletonCommand category.
	 */
	private static final Logger logger = Logger.getLogger(ExportSkeletonCommand.class);

	public static final String PALETTE_NODE_PATH = "paletteNodePath";
	/**
	 * Tag of the exported document element, which never stands for a palette node itself.
	 */
	public static final String PALETTE_TREE = "paletteTree";
	/**
	 * Tag of each exported node element, and of the elements read on import under the current
	 * schema.
	 */
	public static final String PALETTE_NODE = "paletteNode";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String CATEGORY = "category";
	public static final String STAMP = "stamp";
	public static final String COLOR = "COLOR";

	/**
	 * Transmutes to the given output stream from the selected branch of the given TreeModel.
	 * The given {@code transmuteUi} is in charge of determining which elements of the tree are
	 * transmuted.
	 */
	public void transmuteToXML(DefaultMutableTreeNode treeNode, PaletteNode node, OutputStream xmlStream, XMLTransmutable transmuteUi)
			throws java.io.IOException {

		Document doc = createXMLDocument(treeNode, node, transmuteUi);

		// Serializer...
		OutputFormat format = new OutputFormat("XML", "UTF-16", true);
		// Writes with XML method, UTF-16 encoding and indentation, starting from the document
		// element.
		XMLSerializer serializer = new XMLSerializer(xmlStream, format);
		serializer.asDOMSerializer();
		serializer.serialize(doc.getDocumentElement());
	}

	/**
	 * Produces the same document as the stream overload, written into a character writer.
	 */
	public void transmuteToXML(DefaultMutableTreeNode treeNode, PaletteNode node, StringWriter writer, XMLTransmutable transmuteUi)
			throws java.io.IOException {

		Document doc = createXMLDocument(treeNode, node, transmuteUi);

		// Serializer...
		OutputFormat format = new OutputFormat("XML", "UTF-16", true);
		XMLSerializer serializer = new XMLSerializer(writer, format);
		serializer.asDOMSerializer();
		serializer.serialize(doc.getDocumentElement());
	}

	private Document createXMLDocument(DefaultMutableTreeNode treeNode, PaletteNode node, XMLTransmutable transmuteUi) {
		DocumentImpl doc = new DocumentImpl();

		Element docRoot = createRootNode(doc, treeNode, transmuteUi);

		// With no PaletteNode given, the filtered subtree below treeNode is written. Otherwise
		// only that node's element is added, and neither shouldTransmute nor the delegate's
		// transmuteToXML runs for it.
		if (node == null) {
			transmuteToElement(doc, treeNode, docRoot, transmuteUi); // copies children nodes of Root
		}
		else {
			createElement(doc, node, docRoot, transmuteUi); // copies just the one node given, doesn't care about children
		}
		return doc;
	}

	private void transmuteToElement(Document document, DefaultMutableTreeNode node, Element parentElement, XMLTransmutable delegate) {

		if (node == null) {
			return;
		}

		// Only children that pass shouldTransmute are written, and only categories are descended
		// into, so rejecting a category drops its whole subtree.
		for (Enumeration<?> childNodes = node.children(); childNodes.hasMoreElements();) {

			DefaultMutableTreeNode childNode = ((DefaultMutableTreeNode) childNodes.nextElement());

			if (delegate.shouldTransmute(childNode)) {
				Element newNode = null;
				newNode = createElement(document, childNode, parentElement, delegate);

				// This cast requires the user object to be a PaletteNode.
				if (((PaletteNode) childNode.getUserObject()).isCategory()) {
					transmuteToElement(document, childNode, newNode, delegate);
				}
			}
		}
	}

	private Element createElement(Document document, DefaultMutableTreeNode node, Node parentNode, XMLTransmutable delegate) {

		Element element = createElement(document, (PaletteNode) node.getUserObject(), parentNode, delegate);
		// The element is already attached and carries the PaletteNode's own attributes before the
		// delegate adds its part.
		delegate.transmuteToXML(node, element);
		return element;
	}

	private Element createElement(Document document, PaletteNode node, Node parentNode, XMLTransmutable delegate) {

		Element element = document.createElement(PALETTE_NODE);
		node.createAttributes(element);
		// The element is appended at once, so callers get an element already placed in the
		// document.
		parentNode.appendChild(element);
		return element;
	}

	/**
	 * The ancestor elements pass through the delegate's transmuteToXML but are never filtered by
	 * shouldTransmute.
	 */
	private Element createRootNode(Document document, DefaultMutableTreeNode node, XMLTransmutable delegate) {

		Element docElement = document.createElement(PALETTE_TREE);
		document.appendChild(docElement);

		LinkedList<DefaultMutableTreeNode> ancestors = new LinkedList<DefaultMutableTreeNode>();
		DefaultMutableTreeNode current = node;

		// Collects the node and then each ancestor up to the tree root, so index 0 is the node and
		// the last index is the root.
		while (current != null) {
			ancestors.add(current);
			current = (DefaultMutableTreeNode) current.getParent();
		}

		Node parentElement = docElement;
		// Nests from root to node. For Root, Doors, Oak with Oak selected, this gives paletteTree,
		// paletteNode(Root), paletteNode(Doors), paletteNode(Oak), and returns Oak's element.
		for (int i = ancestors.size() - 1; i >= 0; i--) {

			DefaultMutableTreeNode treeNode = ancestors.get(i);
			parentElement = createElement(document, treeNode, parentElement, delegate);

			// Tracks the deepest element so far. With a null node the loop does not run and the
			// paletteTree element itself is returned.
			docElement = (Element) parentElement;
		}

		return docElement;
	}

	/**
	 * Reads an xml document from the input stream and populates the given tree model with palette tree
	 * nodes.
	 * 
	 * @param tree
	 *            - the tree to populate
	 * @param stream
	 *            - the stream to read
	 * @param delegate
	 *            - the delegate to respond to the tree creation
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public void transmuteFromXML(PaletteTree tree, InputStream stream, PaletteTransmutable delegate)
			throws IOException {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// keep external entities and DTDs from being resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Features the parser does not support raise ParserConfigurationException, which is
			// rethrown below as an IOException.
			Document document = builder.parse(stream);

			String childNodeTagName = PALETTE_NODE;
			Element root = document.getDocumentElement();
			Element pathRoot = root;

			// In the old schema the root element is itself a category. It is sent first with no
			// root, so its path includes its own name, and its descendant category elements then
			// keep that name at the head of their paths.
			if (isOldSkeletonSchema(document)) {
				transmuteToPaletteNode(null, root, tree, delegate);
				childNodeTagName = CATEGORY;
				pathRoot = null;
			}

			// getElementsByTagName lists all descendants in document order, so each parent reaches
			// the delegate before its children.
			NodeList nodes = root.getElementsByTagName(childNodeTagName);

			for (int i = 0; i < nodes.getLength(); i++) {
				transmuteToPaletteNode(pathRoot, (Element) nodes.item(i), tree, delegate);
			}

		}
		catch (SAXException se) {
			// Parse and configuration failures are logged, printed and rethrown as IOException, so
			// callers handle a single checked type.
			logger.error(se);
			se.printStackTrace();
			throw new IOException(se);
		}
		catch (ParserConfigurationException e) {
			logger.error(e);
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	private boolean isOldSkeletonSchema(Document document) {
		// The match ignores case, so both "category" and "CATEGORY" mark the old schema.
		return document.getDocumentElement().getTagName().equalsIgnoreCase(CATEGORY);
	}

	private void transmuteToPaletteNode(Element root, Element parent, PaletteTree tree, PaletteTransmutable delegate) {

		// collect the name path from below the root down to this element
		Node el = parent;
		LinkedList<String> ancestors = new LinkedList<String>();

		// Stops at the given root, which is excluded from the path, or at the Document node when
		// root is null. For example, paletteTree, paletteNode name=Doors, paletteNode name=Oak
		// gives [Doors, Oak] for Oak.
		while (!el.isSameNode(root) && (el instanceof Element)) {
			ancestors.push(((Element) el).getAttribute(NAME)); // push fills the list in reverse order
			el = el.getParentNode();
		}

		delegate.transmuteToPaletteNode(ancestors, parent, tree);
	}

	/**
	 * Produces decimal red, green and blue values without alpha. For example, new Color(255, 128,
	 * 0) gives "255,128,0".
	 */
	public static String getRGBstring(Color color) {
		StringBuilder builder = new StringBuilder();
		builder.append(color.getRed());
		builder.append(",");
		builder.append(color.getGreen());
		builder.append(",");
		builder.append(color.getBlue());
		return builder.toString();
	}
}
