/*
 * Searches an element's child nodes by tag name, delegating the walk below each child to Node
 * methods and combining the results in the children's stored order.
 */
package net.dalmedex.icebox.utilities;

import java.util.ArrayList;

public class Element extends Node {
	public Element() {
	}
	
	public NodeList getElementsByTagName(String tagName) {		
		ArrayList<Node> nodeList = new ArrayList<Node>();
		
		// With no children the result is an empty NodeList, never null.
		if (childrenNodes != null)
			for(Node childNode: childrenNodes)
				childNode.getNodesDownTheTree(nodeList, tagName);
			
		return new NodeList(nodeList);
	}

	public Node getFirstElementByTagName(String string) {
		Node node = null;
		
		if (childrenNodes != null)
			for(Node childNode: childrenNodes)
				if ((node = childNode.findFirstNodeDownTree(string)) != null)
					break;

		return node;
	}
}
