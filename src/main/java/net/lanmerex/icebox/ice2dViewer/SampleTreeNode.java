package net.lanmerex.icebox.ice2dViewer;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class SampleTreeNode extends DefaultMutableTreeNode {
	/**
	 * This is static, so every SampleTreeNode shares one flag, and setting it changes it for all
	 * trees at once.
	 */
	private static boolean solutionChildrenVisible = false;

	public SampleTreeNode() {
		super();
	}


	public SampleTreeNode(Object userObject) {
		super(userObject);
	}


	public SampleTreeNode(Object userObject, boolean allowsChildren) {
		super(userObject, allowsChildren);
	}


	/**
	 * Returns true if this node is a leaf.
	 */
	public boolean isLeaf() {
		return super.isLeaf();
	}


	/**
	 * Returns this node's children
	 * @return all of this node's children
	 */
	public Enumeration children() {
		return super.children();
	}


	public static boolean isSolutionChildrenVisible() {
		return solutionChildrenVisible;
	}


	public static void setSolutionChildrenVisible(boolean solutionChildrenVisible) {
		SampleTreeNode.solutionChildrenVisible = solutionChildrenVisible;
	}
}
