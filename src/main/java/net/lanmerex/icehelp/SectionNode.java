/*
 * A table-of-contents node for a section; toString returns the stored title when one is set and
 * otherwise the superclass text, and JTree uses this text as the row label.
 */
package net.lanmerex.icehelp;

public class SectionNode extends TOCNode {
	/**
	 * Package-visible so ResultSetFrame can read it directly.
	 */
	String title;

	public SectionNode(String sectionTitle) {
		super();
		this.title = sectionTitle;
	}

	public SectionNode() {
		super();
	}

	public SectionNode(Object userObject) {
		super(userObject);
	}

	public SectionNode(Object userObject, boolean all) {
		super(userObject, all);
	}

	public String toString() {
		return title != null ? title : super.toString();
	}

}
