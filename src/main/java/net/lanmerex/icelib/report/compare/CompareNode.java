package net.lanmerex.icelib.report.compare;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.utilities.CompareNodeValue;
import net.lanmerex.utilities.FloatCompare;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.frames.LinearDivisionInterface;

import org.apache.log4j.Logger;

/**
 * This class represents nodes holding the values compared during report
 * generation
 */
public final class CompareNode extends DefaultMutableTreeNode {
	private static Logger logger = Logger.getLogger(CompareNode.class);

	HashMap<String, Object> values = new HashMap<String, Object>();
	boolean alreadyMatched = false;
	
	// Keys that are no longer loaded from XML
	private static Collection<String> expiredKeys = new Vector<String>();
	
	static {
		expiredKeys.add("ItemCount");
	}

	/**
	 * Adds a field to the object along with an associated value for that field
	 * 
	 * @param field
	 *            the field specified
	 * @param value
	 *            the value for the field
	 */
	public void addCompareValue(String field, Object value) {
		values.put(field, value);
	}

	/**
	 * Remove a field from this compare node object.
	 * 
	 * @param field The field to remove.
	 */
	public void removeCompareValue(String field) {
		values.remove(field);
	}

	/**
	 * Removes the values from this node as well as all children in its branch of the tree.
	 * 
	 * @param fields The fields to remove.
	 */
	public void removeCompareValuesFromTree(String ... fields) {
		for (String field : fields) {
			removeCompareValue(field);
		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			((CompareNode)getChildAt(i)).removeCompareValuesFromTree(fields);
		}
	}

	/**
	 * Returns true if the field specified is set and its value is equal to the
	 * object specified
	 * 
	 * @param field
	 *            The field to check
	 * @param obj
	 *            the object to check
	 */
	public boolean compareRequiredValue(String field, Object obj) {
		boolean result = false;
		Object val = values.get(field);

		if (val == null && obj == null) {
			result = true;
		} else if (values.containsKey(field) && obj != null && val != null) {
			// both object aren't null, make see if they match
			if (obj.getClass().isInstance(val)) {
				result = val.equals(obj);
			}
		}

		return result;
	}

	/**
	 * Returns the value for the given key
	 * 
	 * @param key
	 *            the key for the value
	 * @return the value of the key specified
	 */
	public Object getCompareValue(String key) {
		return values.get(key);
	}

	/**
	 * Clears all the attributes from this object
	 */
	public void clearCompareValues() {
		values.clear();
	}

	/**
	 * This object is used to determine if this node has already been matched
	 * while comparing two trees
	 * 
	 * 
	 * @return whether the node has already been matched
	 */
	public boolean isAlreadyMatched() {
		return alreadyMatched;
	}

	public void setAlreadyMatched(boolean alreadyMatched) {
		this.alreadyMatched = alreadyMatched;
	}

	public void resetAlreadyMatched() {
		setAlreadyMatched(false);
		for(int i = 0; i < getChildCount(); ++i) {
			((CompareNode)getChildAt(i)).resetAlreadyMatched();
		}
	}

	/**
	 * Prints the keys and values for which to display in the compare view
	 * 
	 * @return the display string
	 */
	public String getDisplayInfo() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ID: ");
		buffer.append(hashCode());
		buffer.append("\n");
		for (String key : values.keySet()) {
			buffer.append(key);
			buffer.append("=");
			buffer.append(values.get(key));

			// output the class names of the objects
			buffer.append("  (");
			buffer.append(values.get(key).getClass().getName().substring(
					values.get(key).getClass().getName().lastIndexOf('.') + 1,
					values.get(key).getClass().getName().length()));
			buffer.append(")");
			buffer.append("\n");
		}
		return buffer.toString();
	}

	@Override
	public String toString() {
		String ret = "CN:" + hashCode() + " {";
		for (String key : new TreeMap<String,Object>(values).keySet()) {
			ret = ret + key + "=" + values.get(key) + ", ";
		}
		ret = ret + "}";

		return hashCode() + " " + ret;
	}

	/**
	 * This method is used to write a compare node to xml file
	 */
	public void writeToXMLFile(XMLWriter writer) throws IOException {
		writer.writeElement(this.getClass().getName());
		writer.writeElement("fields");
		writeXMLFields(writer);
		writer.closeElement("fields");
		writer.writeElement("children");
		writeXMLChildren(writer);
		writer.closeElement("children");
		writer.closeElement(this.getClass().getName());
	}

	/**
	 * Writes a value to the XML file
	 */
	public void writeValueToXMLFile(XMLWriter writer, String key, String value)
			throws IOException {
		writer.writeTextElement(key, value);
	}

	/**
	 * writes the field values to file, these are stored by the classname of the
	 * object being written to file
	 */
	private void writeXMLFields(XMLWriter writer) throws IOException {
		for (Object obj : values.keySet()) {
			String key = (String) obj;
			Object objValue = values.get(key);

			// bad, ignore this
			if (objValue == null)
				continue;

			String className = objValue.getClass().getName();
			writer.writeElement(className);
			writer.writeTextElement("key", key);
			if (objValue instanceof Attribute) {
				objValue = (((Attribute) objValue).getValueAsString());
			} else if (objValue instanceof LinearDivisionInterface) {
				writer.writeElement("realLinearDivision");
				((LinearDivisionInterface) objValue).writeFieldToXML(writer);
				writer.closeElement("realLinearDivision");
			} else if (objValue instanceof CompareNodeValue) {
				((CompareNodeValue) objValue).writeFieldToXML(writer);
			}
	
			writer.writeTextElement("value", objValue + "");
			writer.closeElement(className);
		}
	}

	/**
	 * Write the child nodes to file
	 */
	private void writeXMLChildren(XMLWriter writer) throws IOException {
		Enumeration children = null;
		children = children();
		while (children.hasMoreElements()) {
			CompareNode child = (CompareNode) children.nextElement();
			child.writeToXMLFile(writer);
		}
	}

	// generates the node with the appropriate classname
	public static CompareNode newCompareNode(Node xmlNode) {
		CompareNode node = null;
		if (xmlNode != null) {
			String className = xmlNode.getNodeName();
			try {
				Class xmlNodeClass = PluginManager.getIceClassInstantiator().forName(className);
				node = (CompareNode) xmlNodeClass.getConstructor(
						new Class[] {}).newInstance(new Object[] {});
			} catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(CompareNode.java,267)[" + e.getClass() + "]: "
						+ e.getMessage());
				e.printStackTrace();
			}
		}
		return node;
	}

	public static CompareNode addCompareNodeToTree(Node xmlNode,
			DefaultMutableTreeNode parent) {
		CompareNode child = null;
		if (xmlNode.getChildNodes().getLength() > 0) {
			child = newCompareNode(xmlNode);
		}

		if (child != null) {
			if (parent != null) {
				parent.add(child);
			}

			/* Load and get simple field data stored on the compare node */
			Node fields = XmlFileUtilities.findChildNodeByName("fields",
					xmlNode);
			child.setFieldInfoFromXML(fields);

		}
		
		return child;
	}

	public static CompareNode loadCompareNodeFromXML(Node xmlNode) {
		if (xmlNode == null || xmlNode.getChildNodes().getLength() <= 0) {
			return null;
		}

		Node root = xmlNode.getFirstChild();
		CompareNode newNode = addCompareNodeToTree(root, null);
		if (newNode != null) {
			newNode.readChildrenFromXML(root);
		}
		return newNode;
	}

	// gets the values for this node from the XML node
	public void setFieldInfoFromXML(Node node) {
		values = new HashMap<String, Object>();

		// get all the field values
		NodeList valueNodes = node.getChildNodes();
		Node valueNode = null;

		for (int i = 0; i < valueNodes.getLength(); i++) {
			valueNode = valueNodes.item(i);
			newCompareValue(valueNode);
		}
	}

	/**
	 * Creates a new compare value object from the text taken from the xml node
	 * which represents this compare value.
	 * 
	 * @param node
	 *            the information about the object
	 */
	private void newCompareValue(Node node) {
		String className = node.getNodeName();

		// get the key for the value to add
		String key = XmlFileUtilities.getStringValueFromXML("key", node, null);
		if (expiredKeys.contains(key)) {
			return;
		}
		String stringValue = XmlFileUtilities.getStringValueFromXML("value",
				node, "");

		try {
			// figure out what type of object this is going to be
			Class compareValueClass = PluginManager.getIceClassInstantiator().forName(className);

			// see if it is an attribute class
			if (className.indexOf("net.lanmerex.icelib.main.attributes") != -1) {
				// create and store the attribute
				Attribute at = Attribute.createAttributeObject(
						compareValueClass, key, stringValue);

				values.put(key, at);
			} else if (className.indexOf("LinearDivision") != -1) {
				LinearDivisionInterface compareValue = null;
				for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer()
						.getIceCoreExtensionAdapters()) {
					compareValue = adapter.createLinearDivision();
					if (compareValue != null) {
						break;
					}
				}
				if (compareValue != null) {
					Node realLinearNode = XmlFileUtilities
							.findChildNodeByName("realLinearDivision", node);
					compareValue.setFieldInfoFromXML(realLinearNode);
					values.put(key, compareValue);
				}
			} else if (className.equals("net.lanmerex.utilities.FloatCompare")) {
				// save the actual value rather than the float compare class
				values.put(key, new FloatCompare(Float.parseFloat(stringValue)));
			} else if (CompareNodeValue.class.isAssignableFrom(compareValueClass)) {
				CompareNodeValue compareValue = createCompareNodeValue(compareValueClass);
				compareValue.setFieldInfoFromXML(node);
				values.put(key, compareValue);
			} else {
				// create and store the value object
				Object valueObject = createValueObject(compareValueClass, stringValue);
				values.put(key, valueObject);
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(CompareNode.java,371)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
			logger.error(
					"CompareNode.newCompareValue(), cannot create one value: "
					+ e);
		}
	}

	private CompareNodeValue createCompareNodeValue(Class compareValueClass)
		throws SecurityException, NoSuchMethodException, IllegalArgumentException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		CompareNodeValue compareValue = null;
		Constructor constructor = compareValueClass.getConstructor(new Class[]{});
		Object[] cvArgs = new Object[]{};
		compareValue = (CompareNodeValue)constructor.newInstance(cvArgs);
		return compareValue;
	}

	// create the value object from the constructor and the string passed in
	private Object createValueObject(Class compareValueClass, String value) {
		// create a new value object and store it in the collection
		Class[] classes = new Class[1];
		classes[0] = String.class;

		Object[] args = new Object[1];
		args[0] = value;

		Object compareValue = null;

		try {
			Constructor constructor = compareValueClass
					.getConstructor(classes);
			compareValue = constructor.newInstance(args);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(CompareNode.java,388)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
			logger.error("Error: CompareNode.createValueObject() " + e);

			// some problem, store the string object if possible
			compareValue = value;
		}
		return compareValue;
	}

	// reads the children elements from the xml file and adds them to this node
	public void readChildrenFromXML(Node node) {
		Node childrenNode = XmlFileUtilities.findChildNodeByName("children",
				node);
		Node compareNode = null;

		if (childrenNode != null) {
			NodeList childNodes = childrenNode.getChildNodes();

			for (int i = 0; i < childNodes.getLength(); i++) {
				compareNode = childNodes.item(i);
				CompareNode child = CompareNode.addCompareNodeToTree(
						compareNode, this);

				if (child != null) {
					// read in this childs children
					child.readChildrenFromXML(compareNode);
				}
			}
		}
	}

	/**
	 * Compares this Compare node to the compare node specified
	 * 
	 * @param cn
	 *            the node to compare to
	 * 
	 */
	public boolean compareTo(CompareNode cn) {
		boolean result = true;
		if (isEquals(cn)) {
			if (ReportNode.doPrint) {
				System.err.println("isEquals: " + true);
			}
			if (getChildCount() == cn.getChildCount()) {
				resetAlreadyMatched();
				cn.resetAlreadyMatched();
				
				CompareNode child1 = null, child2, child3;
				for (int g = 0; g < cn.getChildCount(); g++) {
					child2 = (CompareNode) cn.getChildAt(g);
					if (child2 != null && !(child2.isAlreadyMatched())) {
						for (int i = 0; i < getChildCount(); i++) {
							child3 = (CompareNode) getChildAt(i);

							// compares child if not already been matched
							if (child3 != null && !child3.isAlreadyMatched()
									&& child3.compareTo(child2)) {
								child3.setAlreadyMatched(true);
								child2.setAlreadyMatched(true);
								break;
							}
						}
					}
				}

				// were all nodes processed above
				for (int k = 0; k < getChildCount(); k++) {
					child1 = (CompareNode) getChildAt(k);
					if (!child1.isAlreadyMatched()) {
						if (ReportNode.doPrint) {
							logger.trace("failing because child not matched");
							logger
									.trace("child is: " + child1.hashCode());
						}
						return false;
					}
				}
			} else {
				if (ReportNode.doPrint) {
					logger.trace("failing because child counts don't match");
				}
				// child counts differ
				return false;
			}
		} else {
			result = false;
			if (ReportNode.doPrint) {
				logger.trace("isEquals: " + false);
			}
		}
		return result;
	}

	/**
	 * @param cn the node to compare to
	 * @return true if both nodes hold equal values
	 */
	private boolean isEquals(CompareNode cn) {
		boolean result = values.equals(cn.values);
		if(!result && ReportNode.doPrint && Objects.equals((String)values.get("Option"), (String)cn.values.get("Option"))) {
			logger.trace("Nodes don't match: ");
			logger.trace(this.hashCode());
			logger.trace(cn.hashCode());
			printNonMatches(this.values, cn.values);
		}
		return result;
	}

	private static void printNonMatches(Map aMap, Map anotherMap) {
		Map map1 = null, map2 = null;
		if (aMap.size() > anotherMap.size()) {
			map1 = aMap;
			map2 = anotherMap;
		} else {
			map1 = anotherMap;
			map2 = aMap;
		}

		Object key;
		Object val1;
		Object val2;
		for( Object obj : map1.keySet()){
			key = obj;
			val1 = map1.get(key);
			val2 = map2.get(key);
			
			if( !val1.equals(val2)){
				logger.trace("\tVAlues not matching for key: " + key);
				logger.trace("\tVAlue 1: " + val1);
				logger.trace("\tVAlue 2: " + val2);
			}
		}
	}

	/**
	 * This is the test for the compare node tree match operation
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		CompareNode root1 = new CompareNode(), root2 = new CompareNode();

		CompareNode n1 = new CompareNode(), n9 = new CompareNode();
		CompareNode n10 = new CompareNode(), n15 = new CompareNode();
		CompareNode n21 = new CompareNode(), n3 = new CompareNode();
		CompareNode n6 = new CompareNode(), n7 = new CompareNode();
		CompareNode n8 = new CompareNode(), n21a = new CompareNode();
		CompareNode n21b = new CompareNode(), n21ai = new CompareNode();

		root1.addCompareValue("Root", new Float(25));
		root2.addCompareValue("Root", new Float(25));

		n1.addCompareValue("---->", new String("Root1"));
		n3.addCompareValue("", new String("Check2"));
		n8.addCompareValue("", new Boolean(true));

		n9.addCompareValue("----><----", new String("Root2"));
		n15.addCompareValue("", new Boolean(true));
		n7.addCompareValue("", new String("Test"));

		n10.addCompareValue("---->", new String("Root1"));
		n21.addCompareValue("", new Boolean(true));
		n21a.addCompareValue("", new String("Check2"));

		n6.addCompareValue("----><----", new String("Root2"));
		n21ai.addCompareValue("", new String("Test"));
		n21b.addCompareValue("", new Boolean(true));

		n1.add(n3);
		n1.add(n8);
		n9.add(n15);
		n9.add(n7);
		n6.add(n21ai);
		n6.add(n21b);
		n10.add(n21);
		n10.add(n21a);

		root1.add(n9);
		root1.add(n1);
		root2.add(n6);
		root2.add(n10);

		boolean same = root1.compareTo(root2);

		logger.trace("\t\tFinal : " + same);
	}

	public HashMap<String, Object> getAttributes() {
		return values;
	}

	public HashMap<String, Object> getValues() {
		return values;
	}
	
	/**
	 * Tree must clone itself via clone method
	 */
	public CompareNode cloneTree(){
		CompareNode newChild;
		CompareNode clonedNode = cloneNode();
		CompareNode currChild;
		int nbChild = getChildCount();
		for(int i = 0; i < nbChild; ++i){
			currChild = (CompareNode)getChildAt(i);
			newChild = currChild.cloneTree();
			clonedNode.add(newChild);
		}
		return clonedNode;
	}

	/**
	 * Clone node only
	 */
	public CompareNode cloneNode(){
		CompareNode clone = new CompareNode();
		clone.values = new HashMap<String, Object>(this.values);
		return clone;
	}

	/**
	 * 
	 * @return a shallow copy of the children vector, so later changes to this
	 * node's children don't affect the returned vector
	 */
	@SuppressWarnings("unchecked")
	public Vector<CompareNode> getclonedChildVector(){
		// a leaf node has no children vector yet
		if (children == null) {
			return new Vector<CompareNode>();
		}
		Vector<CompareNode> clonedChildVector = (Vector<CompareNode>) children.clone();		
		return clonedChildVector;
	}
}
