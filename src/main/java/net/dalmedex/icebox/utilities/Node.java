/*
 * Forms a small in-memory element tree in which each Node has a tag name, an optional text value,
 * and a child list and attribute map that are created lazily. Both collections stay null until the
 * first addChild or setAttribute, so each reader checks for null and falls back to the shared
 * empty NodeList or NamedNodeMap, or a fresh empty iterator. Searches walk depth-first in child
 * insertion order. asString serializes a node and all its descendants recursively as markup.
 */
package net.dalmedex.icebox.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Node implements Iterable<Node> {
    protected String tagName = null;
    protected String tagValue = null;
    protected List<Node> childrenNodes = null;
    protected HashMap<String, String> attributes = null;
    public static final int TEXT_NODE = 1;


    public Node() {

    }
    protected Node(String inName, String inValue) {
        this.tagName = inName;
        this.tagValue = inValue;
    }

    public void setTagName(String inName) {
        this.tagName = inName;
    }

    public void setTagValue(String inValue) {
        this.tagValue = inValue;
    }

    public void addChild(Node childNode) {
        if (childrenNodes == null)
            childrenNodes = new ArrayList<Node>();

        childrenNodes.add(childNode);
    }

    /**
     * A node without children returns the shared empty list; otherwise the result is a NodeList
     * built from the live child list.
     */
    public NodeList getChildNodes() {
        if (childrenNodes == null)
            return emptyNodeList;

        return new NodeList(childrenNodes);
    }
    public String getNodeName() {
        return tagName;
    }

    public void setAttribute(String inName, String inValue) {
        if (attributes == null)
            attributes = new HashMap<String, String>();

        attributes.put(inName, inValue);
    }

    public NamedNodeMap getAttributes() {
        if (attributes == null)
            return emptyNodeMap;

        return new NamedNodeMap(attributes);
    }

    public Node getFirstChild() {
        if (childrenNodes == null || childrenNodes.size() <= 0)
            return null;
        if (childrenNodes.size() > 0)
            return childrenNodes.get(0);

        return null;
    }

    /**
     * The localName attribute is a DOM Level 2 feature. In most cases it is the
     * same as the tagname.
     *
     * @return a string representing the unqualified local part of the qualified
     *         name
     */
    public String getLocalName() {
        return tagName;
    }

    /**
     * An int constant representing the node type.
     */
    public int getNodeType() {
        // Every node reports TEXT_NODE (1), whether or not it has children.
        return TEXT_NODE;
    }

    public String getNodeValue() {
        return tagValue;
    }

    /**
     * The node's own value wins. Failing that, the value is taken from the child only when there
     * is exactly one child, and only one level deep. Zero or two or more children give null.
     */
    public String getTextContent() {
        if (tagValue != null) {
            return tagValue;
        }
        if (childrenNodes != null && childrenNodes.size() == 1) {
            return childrenNodes.get(0).getNodeValue();
        }
        return null;
    }

    public Iterator<Node> iterator() {
        if (childrenNodes == null) {
            ArrayList<Node> emptyList = new ArrayList<Node>();
            return emptyList.iterator();
        }

        return childrenNodes.iterator();
    }

    public void setNodeValue(String inValue){
        tagValue = inValue;
    }
    /**
     * These same two instances are returned by every node that has no children or no attributes.
     */
    private static NodeList emptyNodeList = new NodeList(new ArrayList<Node>(0));
    private static NamedNodeMap emptyNodeMap = new NamedNodeMap(
            new HashMap<String, String>(0));

/**
 * Collects matches in pre-order, parent before children. "*" matches any node with a non-null tag
 * name, and a null tagname argument throws a NullPointerException from equals.
 */
protected void getNodesDownTheTree(ArrayList<Node> results, String tagname) {
	if (tagname.equals(this.tagName) || ("*".equals(tagname) && this.tagName != null)) {
		results.add(this);
	}
    if (childrenNodes != null) {
        for(Node child: childrenNodes) {
        	child.getNodesDownTheTree(results, tagname);
        }
	}
}

/**
 * Uses the same matching rule but stops at the first pre-order hit, returning this node itself if
 * it matches, or null when nothing matches.
 */
protected Node findFirstNodeDownTree(String tagname) {
    if (tagname.equals(this.tagName) || ("*".equals(tagname) && this.tagName != null)) {
        return this;
    }
    if (childrenNodes != null) {
        for (Node child : childrenNodes) {
            Node selectedChild = child.findFirstNodeDownTree(tagname);
            if (selectedChild != null) {
                return selectedChild;
            }
        }
    }
    return null;
}

    public void removeChild(Node nodeToRemove) {
        if (childrenNodes != null) {
            // List.remove(Object) drops only the first equal element; Node does not override
            // equals, so that means the same instance.
            childrenNodes.remove(nodeToRemove);
        }
    }

    /**
     * Attributes appear in HashMap iteration order and the value comes before the children, so tag
     * "a" with x="1", value "t" and an empty child "b" gives <a x="1">t<b></b></a>. Values are
     * written exactly as stored.
     */
    public String asString() {
        StringBuilder nodeAsString = new StringBuilder();
        nodeAsString.append("<").append(tagName);
        if (attributes != null) {
            Set<String> attributeNames = attributes.keySet();
            for(String attributeName: attributeNames) {
                nodeAsString.append(" ").append(attributeName).append("=\"").append(attributes.get(attributeName)).append("\"");
            }
        }
        nodeAsString.append(">");
        if (tagValue != null) {
            nodeAsString.append(tagValue);
        }
        if (childrenNodes != null) {
            for(Node child: childrenNodes) {
                nodeAsString.append(child.asString());
            }
        }
        nodeAsString.append("</").append(tagName).append(">");

        return nodeAsString.toString();
    }
}
