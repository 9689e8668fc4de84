/*
 * A TOCItem subclass whose display text adds the node's Swing user object after the inherited
 * text.
 */
package net.lanmerex.icelib.dataimport;

public class TOCLeafItem extends TOCItem {
	public TOCLeafItem(String prodId, TOCItem parent, int level, boolean leafItem) {
		super(prodId, parent, level, leafItem);
	}

	public String toString() {
		return super.toString() + ", UO: " + getUserObject();
	}
}
