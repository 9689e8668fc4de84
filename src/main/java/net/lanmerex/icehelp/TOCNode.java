/*
 * A common base type for table-of-contents tree nodes that adds nothing to DefaultMutableTreeNode,
 * so SectionNode and the other node kinds share one tree type.
 */
package net.lanmerex.icehelp;

import javax.swing.tree.DefaultMutableTreeNode;

public class TOCNode extends DefaultMutableTreeNode {


	public TOCNode() {
		super();
	}


	public TOCNode(Object userObject) {
		super(userObject);
	}


	public TOCNode(Object userObject, boolean all) {
		super(userObject, all);
	}
}
