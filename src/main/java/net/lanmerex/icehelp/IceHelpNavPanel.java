package net.lanmerex.icehelp;

import com.l2fprod.common.swing.JOutlookBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.Pair;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds one JOutlookBar tab per readable XML catalog in xmlPath, each holding a JTree of section
 * and topic nodes. Selecting a topic sends its URL to every HelpNavListener.
 */
public class IceHelpNavPanel implements TreeSelectionListener {
	/** Serial ID for serialization */
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static Logger logger = Logger.getLogger(IceHelpNavPanel.class);

	/** Base Path of the help files */
	private final String basePath;
	/** XML Path to the help files */
	private final String xmlPath;

	private JOutlookBar comp;

	private Vector<HelpNavListener> helpNavListeners = new Vector<HelpNavListener>();

	// A list of the locations to add to the tabs.
	Collection<TabContainer> tabs = new Vector<TabContainer>();

	/**
	 * Set when more than one XML catalog is found, or when a catalog whose file name starts with
	 * "ice" has any child nodes.
	 */
	private boolean isWhatsNew = false;

	/** Constructor that initiates the catalogs, then builds tabs for each catalog. */
	IceHelpNavPanel(String basePath, String xmlPath) {
		this.basePath = basePath;
		this.xmlPath = xmlPath;

		comp = new JOutlookBar();
		// Switching tabs reloads that tab's selected topic, or selects its first topic if none is
		// selected.
		comp.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				int index = ((JOutlookBar) evt.getSource()).getSelectedIndex();
				switchedToPane(index);
			}
		});

		// tabIndex follows the order tabs are added to comp, and switchedToPane and showTopic rely
		// on that match.
		int tabIndex = 0;

		Collection<HeaderNode> headers = loadXML();

		for (HeaderNode headerNode : headers) {
			TabContainer container = new TabContainer();
			container.headerNode = headerNode;
			container.title = headerNode.toString();
			container.tabIndex = tabIndex++;

			container.tree = new JTree(headerNode);
			// The header appears only as the tab title, so its tree root is hidden.
			container.tree.setRootVisible(false);
			container.tree.getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
			container.tree.addTreeSelectionListener(this);

			JScrollPane tocScroller = new JScrollPane(container.tree);
			tocScroller.setBorder(null);

			comp.add(container.title, tocScroller);
			tabs.add(container); // add to the list of TabContainers
		}

		comp.setAllTabsAlignment(SwingConstants.LEFT);
	} /* end IceHelpNavPanel(...) */

	public void setTabBGColor(Color color) {
		comp.setBackground(color);
	}

	/**
	 * Unreadable files and catalogs lacking Header or SortNumber are skipped. Parse errors are
	 * printed and that file is skipped. The result is sorted in HeaderNode's natural order, so tab
	 * order does not depend on directory listing order.
	 */
	private Collection<HeaderNode> loadXML() {
		ArrayList<HeaderNode> headers = new ArrayList<HeaderNode>();

		// Loads and parses the file into a Document Object.
		Vector<String> fileList = getXMLFileList(xmlPath);
		for (String filename : fileList) {
			// xmlPath is concatenated directly, so it must end with a path separator.
			File file = new File(xmlPath + filename);
			try {
				if (file != null && file.canRead()) {
					InputStream stream = new FileInputStream(file);
					DocumentBuilderFactory factory = IceApp.getDocumentBuilderFactory();
					factory.setNamespaceAware(true);
					Document doc = factory.newDocumentBuilder().parse(stream);
					Element topElement = doc.getDocumentElement();
					HeaderNode mainNode = beginNewTree(topElement);
					if (filename.startsWith("ice") && mainNode != null
							&& mainNode.getChildCount() > 0) {
						this.isWhatsNew = true;
					}
					if (mainNode != null) {
						headers.add(mainNode);
					}
					stream.close();
					stream = null;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(headers);
		return headers;
	}

	/**
	 * Scans only the root's direct children for Header/headerName and SortNumber/sortNumber,
	 * stopping once both are found. Returns null if either is missing. A non-integer sortNumber
	 * throws NumberFormatException, which loadXML does not catch.
	 */
	private HeaderNode beginNewTree(Node topElement) {
		String title = null;
		String number = null;

		NodeList topElementNodes = topElement.getChildNodes();
		String nodeName;
		Node currentNode = null;
		for (int i = 0; (title == null || number == null) && i < topElementNodes.getLength(); i++) {
			currentNode = topElementNodes.item(i);
			nodeName = currentNode.getNodeName();
			if ("Header".equals(nodeName)) {
				title = getAttributeValue("headerName", currentNode);
			} else if ("SortNumber".equals(nodeName)) {
				number = getAttributeValue("sortNumber", currentNode);
			}
		}
		if (title != null && number != null) {
			int sortNumber = Integer.parseInt(number);
			HeaderNode headerNode = new HeaderNode(title, sortNumber);
			// build out the tree
			if (currentNode != null) {
				// The root element is neither Section nor Topic, so headerNode itself receives the
				// top-level sections and topics.
				buildTree(topElement, headerNode); // get the parent level of nodes.
			}

			return headerNode;
		} else {
			return null;
		}
	}

	/** Recursive method for creating a tree. */
	private static TOCNode buildTree(Node currentNode, TOCNode currentTreeChild) {
		TOCNode node = currentTreeChild; // use the node that was passed in.

		String nodeName = currentNode.getNodeName();
		if (isValidNode(nodeName)) {
			String sectionTitle = getAttributeValue("title", currentNode);
			String topicNumber = getAttributeValue("number", currentNode);
			String topicDesc = getAttributeValue("description", currentNode);
			if (sectionTitle != null) {
				node = new SectionNode(sectionTitle);
			} else if (topicNumber != null && topicDesc != null) {
				node = new TopicNode(topicNumber, topicDesc);
			}
			/* if title and number are null then we don't make any change. */
		}
		if (node == null) {
			return null;
		}

		// Run this method for every child node and add them to this
		// node's children
		NodeList childNodes = currentNode.getChildNodes();
		int length = childNodes.getLength(); // cache the size
		for (int i = 0; i < length; i++) {
			Node childNode = childNodes.item(i); // get i-th child
			if (isValidNode(childNode.getNodeName())) {
				TOCNode childTreeNode = buildTree(childNode, null); // null initial value
				if (childTreeNode != null) {
					node.add(childTreeNode); // add to the current node.
				}
			}
		}

		return node;
	}

	/** check to see whether the node should be included. */
	private static boolean isValidNode(String nodeName) {
		boolean passesCriteria = false;
		if (nodeName.equals("Section")) {
			passesCriteria = true;
		}/* end if Section */
		else if (nodeName.equals("Topic")) {
			passesCriteria = true;
		}/* end if Topic */
		return passesCriteria;
	}

	/**
	 * Returns the value of the attribute with the given name on the node, or null if
	 * the node has no such attribute.
	 */
	private static String getAttributeValue(String tag, Node currentNode) {
		String nameValue = null;
		NamedNodeMap attributesList = currentNode.getAttributes();

		// Check to make sure that there are attributes. If so then go
		if (attributesList != null) {
			for (int i = 0; i < attributesList.getLength(); i++) {

				Node current = attributesList.item(i);
				if (current.getNodeName().equals(tag)) {
					nameValue = current.getNodeValue();
					break;
				}/* end if current is the desired stat. */
			}/* end iterating through the attributes. */
		}/* end if attributes not null */
		return nameValue;
	}

	/** Action listener for when a section or tree row is clicked on. */
	public void valueChanged(TreeSelectionEvent e) {

		// Null when the selection is cleared.
		TreePath selection = e.getNewLeadSelectionPath();
		if (selection == null) {
			return;
		}
		Object node = selection.getLastPathComponent();

		JTree tree = null;
		if (e.getSource() != null) {
			tree = (JTree) e.getSource();
		}

		if (tree != null) {
			// Only topics load a page. Header and section selections change nothing.
			if (node instanceof TopicNode) {
				loadNode((TopicNode) node);
			}
			else {
				// You clicked on a header node or a section for
				// example.
			}
		}

	}/* end valueChanged(...) */

	/**
	 * Does nothing when no tab contains a topic with this number.
	 */
	public void showTopic(int topicNumber) {
		Pair<TabContainer, TopicNode> firstInstanceOf = this.getFirstInstanceOf(topicNumber
				+ "");
		if (firstInstanceOf != null) {
			showTopic(firstInstanceOf);
		}
	}

	private void switchedToPane(int i) {
		// Depending on the tab that is selected
		TabContainer container = null;
		// Indices are unique, so at most one container matches.
		for (TabContainer current : tabs) {
			if (current.tabIndex == i) {
				container = current;
			}
		}

		if (container != null) {
			TreePath selectionPath = container.tree.getSelectionPath();
			// Selecting the tab's first topic fires valueChanged, which loads it.
			if (selectionPath == null) {
				loadDefaultNodeForTab(container);
			} else {
				Object treeNode = selectionPath.getLastPathComponent();
				if (treeNode instanceof TopicNode) {
					loadNode((TopicNode) treeNode);
				}
			}
		}
	}

	/**
	 * Checks through the tabs to see whether or not any of the tab JTrees contain a
	 * TopicNode with a number that matches the given value.
	 * 
	 * @param queryNumber
	 *            The number to search for.
	 * @return The tab and TopicNode of the first match, or NULL if one was not found.
	 */
	private Pair<TabContainer, TopicNode> getFirstInstanceOf(String queryNumber) {
		Pair<TabContainer, TopicNode> pair = null;

		// Left pad the given String with zeros to five characters, "00000".
		String buffer = "";
		// Left-pads to five digits, so "42" becomes "00042" and "123456" is unchanged. Null
		// queries and queries of 20 or more characters leave buffer empty.
		if (queryNumber != null && queryNumber != "" && queryNumber.length() < 20) {
			String tempNumber = queryNumber;
			for (int i = queryNumber.length(); i < 5; i++) {
				tempNumber = "0" + tempNumber;
			}
			queryNumber = tempNumber;
			buffer = queryNumber;
		}

		// Tabs are searched in order, each breadth-first, so a repeated number resolves to the
		// earliest tab and the shallowest topic.
		for (TabContainer container : tabs) {
			@SuppressWarnings("rawtypes")
			Enumeration children = container.headerNode.breadthFirstEnumeration();
			while (children.hasMoreElements()) {
				Object node = children.nextElement();
				if (node instanceof TopicNode) {
					TopicNode topicNode = (TopicNode) node;
					if ((topicNode).getNumber().equals(buffer)) {
						return new Pair<TabContainer, TopicNode>(container, topicNode);
					}
				}
			}
		}
		return pair;
	}

	private void showTopic(Pair<TabContainer, TopicNode> pair) {
		if (pair != null) {
			TabContainer first = pair.first;
			TopicNode second = pair.second;
			JTree tree = first.tree;

			// Changing the tab can fire switchedToPane and load that tab's current topic before
			// the target is selected below.
			comp.setSelectedIndex(first.tabIndex);
			tree.setSelectionRow(0); // Set to the root node so that the display is in a
			// known state.

			SectionNode sectionNode = second.getSection();
			// collapse all rows, then expand the topic's section to show its location.
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.collapseRow(i);
			}
			tree.expandPath(new TreePath(sectionNode.getPath())); // expand parent section node.

			TreePath path = new TreePath(second.getPath());
			Rectangle r = tree.getPathBounds(path);
			tree.scrollRectToVisible(r);

			// Fires valueChanged, which sends the topic URL to the listeners.
			tree.setSelectionPath(path);
		}
	}

	/** Selects the first topic found in the given tab. */
	private void loadDefaultNodeForTab(TabContainer container) {

		TopicNode topicNode = null;
		HeaderNode node = container.headerNode;
		@SuppressWarnings("rawtypes")
		Enumeration breadthFirstEnumeration = node.breadthFirstEnumeration();
		while (breadthFirstEnumeration.hasMoreElements()) {
			Object object = breadthFirstEnumeration.nextElement();
			if (object instanceof TopicNode) {
				topicNode = (TopicNode) object;
				break;
			}
		}

		if (topicNode != null) {
			TreePath treePath = new TreePath(topicNode.getPath());
			container.tree.setSelectionPath(treePath);
		}

	}

	/** Handles the event of when a topic Node is clicked. */
	private void loadNode(TopicNode node) {
		if (node == null) {
			logger.trace("ICEHelp loading topic: " + node);

		} else {
			String topicNumber = node.getNumber();
			URL url = node.getTopicURL(basePath);
			logger.trace("ICEHelp loading topic: " + topicNumber + ": "
					+ node);

			for (HelpNavListener helpNavListener : helpNavListeners) {

				helpNavListener.setURL(url);

			}
		}
	}

	public void addHelpNavListener(HelpNavListener helpNavListener) {
		helpNavListeners.add(helpNavListener);
	}

	public void removeHelpNavListener(HelpNavListener helpNavListener) {
		helpNavListeners.remove(helpNavListener);
	}

	/** Scans the xmlPath for a list of all xml files. */
	private Vector<String> getXMLFileList(String xmlPath) {
		File dir = new File(xmlPath);
		Vector<String> fileList = new Vector<String>();
		if (dir.isDirectory() && dir.canRead()) {
			String[] fileArray = dir.list();
			for (String filename : fileArray) {
				if (filename.endsWith(".xml")) {
					fileList.add(filename + "");
				}
			}
		}
		if (fileList.size() > 1) {
			this.isWhatsNew = true;
		}
		return fileList;
	}

	/** private helper class that holds a tree and index for the tab. */
	private class TabContainer {
		int tabIndex;
		JTree tree;
		HeaderNode headerNode;
		String title;

		/**
		 * Returns null when the header holds no topic.
		 */
		private Pair<TabContainer, TopicNode> getFirstNode() {
			Pair<TabContainer, TopicNode> pair = null;
			if (this.headerNode != null) {
				HeaderNode node = this.headerNode;
				@SuppressWarnings("rawtypes")
				Enumeration breadthFirstEnumeration = node.breadthFirstEnumeration();
				while (breadthFirstEnumeration.hasMoreElements()) {
					Object object = breadthFirstEnumeration.nextElement();
					if (object instanceof TopicNode) {
						TopicNode topicNode = (TopicNode) object;
						pair = new Pair<TabContainer, TopicNode>(this, topicNode);
						break;
					}
				}
			} else {
				logger.error("Error finding first node in a Tab without any nodes.");
			}
			return pair;
		}

	}

	Vector<String> getCatalogNames() {
		Vector<String> labels = new Vector<String>();
		for (TabContainer container : tabs) {
			labels.add(container.title);
		}
		return labels;
	}

	public Component getContentPanel() {
		return comp;
	}

	/**
	 * Falls back to the first tab when no default topic is found. With no tabs, switchedToPane(0)
	 * does nothing.
	 */
	public void loadDefault() {
		Pair<TabContainer, TopicNode> defaultTab = getDefaultTabTopic();
		if (defaultTab != null) {
			this.showTopic(defaultTab);
		} else {
			this.switchedToPane(0);
		}
	}

	private Pair<TabContainer, TopicNode> getDefaultTabTopic() {
		Pair<TabContainer, TopicNode> firstTopic = null;
		Properties defaultTabProps = IceApp.getProperties("Property_Files/whatsNew.properties");
		if (defaultTabProps != null) {
			String sectionName = defaultTabProps.getProperty("default.section");
			if (sectionName != null) {
				for (TabContainer container : tabs) {
					// Titles match case-insensitively. If several tabs share a title, the last one
					// wins.
					if (sectionName.equalsIgnoreCase(container.title)) {
						firstTopic = container.getFirstNode();
					}
				}
			}
		}
		return firstTopic;
	}

	public Vector<HeaderNode> getHeaderNodes() {
		Vector<HeaderNode> headerNodes = new Vector<HeaderNode>();
		for (TabContainer container : tabs) {
			headerNodes.add(container.headerNode);
		}
		return headerNodes;
	}

	public boolean isWhatsNew() {
		return this.isWhatsNew;
	}
}/* end class IceHelpNavPanel */
