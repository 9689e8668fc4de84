package net.lanmerex.icebox.com;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the temporary option/type tree that DataUtilities builds: it holds an option or a type
 * id.
 */
public class TempNode extends DefaultMutableTreeNode {

	private final String id;
	/**
	 * @param id the option or type id
	 * @param kind 0 for an option, 1 for a type
	 */
	public TempNode(String id, int kind) {
		super(id);
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
