package net.lanmerex.icelib.report.freight.nodes;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.report.freight.nodes.item.Item;

public class FreightRootNode extends DefaultMutableTreeNode {

	/**
	 * Pallets are tried in order. The first one that accepts the item keeps it; otherwise a new
	 * pallet is created.
	 */
	public void addItemToReport(Item item, boolean force) {	
		PalletNode palletNode = null; 
		int i = 0;
		Vector<PalletNode> pallets;
		
		pallets = getChildren();
		
		/*
		 * Search through all pallet nodes to look for a suitable pallet node
		 * to contain this item object.
		 * 
		 * If no current pallet node fits the item object, a new pallet node will
		 * be created.
		 */
		for(PalletNode child: pallets) {
			palletNode = child.getNodeandAdd(item, force);
			if(palletNode != null)
				break;
		}
		
		if(palletNode == null)
			addToReport(item);
	}		
	
	private Vector<PalletNode> getChildren() {
		Vector<PalletNode> pallets = new Vector<PalletNode>();
		
		for(int i = 0; i < getChildCount(); i++) {
			// Every child must be a PalletNode, or the cast throws ClassCastException.
			pallets.add((PalletNode) getChildAt(i));
		}
		
		return pallets;
	}
	
	public void addToReport(Item item) {
		PalletNode palletNode = new PalletNode(item);
		// The item is placed on the pallet before the pallet is attached to the root.
		palletNode.addToReport(item);
		add(palletNode);
	}	

}
