/*
 * Builds a tree of string values in which each node keeps its parent and a lazily created child
 * list. addChild links each new node back to this one, and getRoot follows parent links upward.
 * getNode looks only at this node and its direct children, while printStructure and toString walk
 * the whole subtree.
 */
package net.dalmedex.icebox.catalogWizard.pojo;

import java.util.ArrayList;

public class Tree {
	private Tree parent;
	private ArrayList<Tree> children;
	private String value;

	public Tree() {

	}

	public Tree(Tree parent, String value) {
		this.parent = parent;
		this.value = value;
	}

	public Tree getParent() {
		return parent;
	}

	public void setParent(Tree parent) {
		this.parent = parent;
	}

	public ArrayList<Tree> getChildren() {
		if (children == null) {
			children = new ArrayList<Tree>();
		}
		return children;
	}

	public void setChildren(ArrayList<Tree> children) {
		this.children = children;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void addChild(String value) {
		this.getChildren().add(new Tree(this, value));
	}

	public Tree getNode(String value) {
		// Checks this node and then only its direct children; grandchildren are not searched.
		if (this.value != null) {
			if (this.value.equals(value)) {
				return this;
			}
		}
		for (int i = 0; i < getChildren().size(); i++) {
			if (getChildren().get(i).getValue().equals(value)) {
				return getChildren().get(i);
			}
		}
		return null;
	}

	public void printStructure(Tree node, int level) {
		// Prints values in pre-order, one per line, with no indentation.
		if (node != null) {
			if (node.getChildren().size() == 0) {
				System.out.println(node.getValue());
			} else {
				if (node != null) {
					System.out.println(node.getValue());
					for (int i = 0; i < node.getChildren().size(); i++) {
						printStructure(node.getChildren().get(i), level + 1);
					}
				}
			}
		}
	}

	public String toString() {
		// Every node's line begins with "Root:", and because only the start of each child's text
		// gets a tab, children and all deeper descendants appear indented by one tab.
		String msg = "";
		msg = msg + "Root: " + this.value + "\n";
		for (int i = 0; i < this.getChildren().size(); i++) {
			msg = msg + "\t" + this.getChildren().get(i).toString();
		}
		return msg;
	}

	public Tree getRoot() {
		// A node without a parent is its own root; otherwise the loop stops at the first ancestor
		// whose parent is null.
		if (this.getParent() == null) {
			return this;
		} else {
			Tree t;
			// walk up until the topmost ancestor
			for (t = this.getParent(); t.getParent() != null; t = t.getParent()) {

			}
			return t;
		}
	}
}
