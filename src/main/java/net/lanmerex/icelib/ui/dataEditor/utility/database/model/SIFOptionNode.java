/*
 * Option node whose required-type child is loaded through the shared filter on demand and removed
 * again on collapse.
 */
package net.lanmerex.icelib.ui.dataEditor.utility.database.model;

import net.lanmerex.icelib.ui.dataEditor.utility.database.data.SIFDatabaseFilter;

public class SIFOptionNode extends SIFAttributeNode {

	public SIFOptionNode(Object o) {
		super(o);
	}

	public String infoHeading() {
		return "Option Information";
	}

	public void addChildren () {
		try {
			// Without a filter instance, no child is added.
			SIFDatabaseFilter.getInstance().loadOption(this);
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	public boolean removeOnCollapse() {
		return true;
	}
}
