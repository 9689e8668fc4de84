package net.lanmerex.icebox.com;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the temporary option/type tree that DataUtilities builds: it holds an id and the
 * kind of the id ({@link #OPTION} or {@link #TYPE}).
 */
public class TempNode extends DefaultMutableTreeNode {

	public static final int OPTION = 0;
	public static final int TYPE = 1;

	private final String id;
	private final int kind;

	public TempNode(String id, int kind) {
		super(id);
		this.id = id;
		this.kind = kind;
	}

	public String getId() {
		return id;
	}

	public int getKind() {
		return kind;
	}
}
