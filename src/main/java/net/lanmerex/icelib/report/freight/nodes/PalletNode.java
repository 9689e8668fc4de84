/*
 * Fills one pallet of the freight tree, either with loose items or with box nodes that share the
 * pallet's selection. getNodeandAdd tries to place an item and returns this pallet, or null when
 * it does not fit so that a caller can try another pallet. addToReport places the seeding item
 * without a fit check. Each placement on the pallet costs its max amount divided by the item's
 * pallet max amount.
 */
package net.lanmerex.icelib.report.freight.nodes;

import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.freight.nodes.item.Item;
import net.lanmerex.icelib.report.freight.nodes.item.ItemNode;
import net.lanmerex.icelib.report.freight.nodes.item.SubItemNode;

public class PalletNode extends InfoNode {
	
	/**
	 * Set on each getNodeandAdd call and read by both doesItemFit methods; when true, the
	 * selection match is skipped and only the space is checked.
	 */
	boolean force = false;
	
	public PalletNode(Item item) {
		super(item);		
	}

	public boolean comparePalletNode(PalletNode node) {			
		/*
		 * Compares the selected box item.
		 */	
		
		if(!getBoxSelectedItem().equals(node.getBoxSelectedItem()))
			return false;
					
		/*
		 * Compares the selected pallet item.
		 */				
		if(!getPalletSelectedItem().equals(node.getPalletSelectedItem()))
			return false;
						
		return true;
	}	
	
	public boolean compareItem(BoxNode node) {			
		/*
		 * Compares the selected pallet item.
		 */				
		if(!getPalletSelectedItem().equals(node.getPalletSelectedItem()))
			return false;
						
		return true;
	}	
	
	public boolean compareItem(Item item) {			
		/*
		 * Compares the selected pallet item.
		 */				
		if(!getPalletSelectedItem().equals(item.getPalletSelectedItem()))
			return false;
						
		return true;
	}		
	
	@Override
	public PalletNode getNodeandAdd(Item item, boolean force) {
		this.force = force;
		
		PalletNode palletNode = null;
		BoxNode boxNode = null;
		int i = 0;
		
		// Items with no box selection go straight onto the pallet, each with a sub-node for every
		// report child whose quantity is above zero; if such an item does not fit, null is
		// returned at once and no box is tried.
		if (item.getBoxSelectedItem() == null) { 
			ItemNode itemNode = new ItemNode(item);
			if (doesItemFit(item)) {
				updateRemainer(item);	
				itemNode.setPalletUnitSize(getPalletUnitSize());
				add(itemNode);
				ReportNode report = item.getReportNode();
				for (int j = 0; j < report.getChildCount(); j++) {
					ReportNode p = report.getChildAt(j);
					if (p.getQuantity() > 0) {
						itemNode.add(new SubItemNode(p.getAEntity()));
					}
				}
				return this;
			} else {
				return null;
			}
		} else {
			// The first existing box that accepts the item ends the search; on this path only that
			// box's space is charged.
			for(InfoNode child: getChildren()) {		
				boxNode = (BoxNode) child.getNodeandAdd(item, force);
				if(boxNode != null)
					return this;	
			}		
		}

		boxNode = new BoxNode(item);
		
		// If no existing box node takes the item, create a new box node.
		if(doesItemFit(boxNode)) {
			updateRemainer(item);	
			boxNode.setPalletUnitSize(getPalletUnitSize());
			boxNode.addToReport(item);
			add(boxNode);				
			return this;
		}
		else	
			return null;	
	}
	
	/**
	 * Worked example: a pallet with max 10 and 4 units left, given a box whose pallet max is 5,
	 * costs 10 / 5 = 2 and fits; with 1 unit left it does not.
	 */
	private boolean doesItemFit(BoxNode item) {
		float item_max_amount = 0, unit_size = 0;
		
		item_max_amount = item.getPalletMaxAmount();
		
		if(!force && !compareItem(item)) return false;
		
		unit_size = getPalletMaxAmount() / item_max_amount;		

		/*
		 * Specify if the item will fit into the remaining space
		 * in the pallet node.
		 */	
		if(getPalRemainingSpace() >= unit_size)
			return true;
		else
			return false;
	}	
	
	/**
	 * Same space rule as the box overload, with the pallet max read from the item itself.
	 */
	private boolean doesItemFit(Item item) {
		float pal_max_amount = 0, unit_size = 0;
		
		pal_max_amount = item.getPalMaxAmount();
		
		if(!force && !compareItem(item)) return false;
		
		unit_size = getPalletMaxAmount() / pal_max_amount;		

		/*
		 * Specify if the item will fit into the remaining space
		 * in the pallet node.
		 */	
		if(getPalRemainingSpace() >= unit_size)
			return true;
		else
			return false;
	}		
	
	/**
	 * Also stores the last cost as this pallet's unit size, which callers copy onto the new item
	 * or box node before adding it.
	 */
	private void updateRemainer(Item item) {
		float item_max_amount = 0, unit_size = 0;
		
		item_max_amount = item.getPalMaxAmount();		

		unit_size = getPalletMaxAmount() / item_max_amount;
		
		/*
		 * Update the unit size for the pallet node.
		 */
		setPalletUnitSize(unit_size);
			
		/*
		 * Update the remaining space from the pallet node.
		 */
		setPalRemainingSpace(getPalRemainingSpace() - unit_size);

	}	
	
	/**
	 * There is no fit check because this seeds a pallet built from the same item, so the cost is
	 * max / max = 1; a pallet max of 4 leaves 3 units.
	 */
	public void addToReport(Item item) {
		if (item.getBoxSelectedItem() == null) { 
			ItemNode itemNode = new ItemNode(item);
			updateRemainer(item);	
			itemNode.setPalletMaxAmount(getPalletMaxAmount());
			itemNode.setPalletUnitSize(getPalletUnitSize());
			add(itemNode);
			ReportNode report = item.getReportNode();
			for (int i = 0; i < report.getChildCount(); i++) {
				ReportNode p = report.getChildAt(i);
				if (p.getQuantity() > 0) {
					itemNode.add(new SubItemNode(p.getAEntity()));
				}
			}

		} else {
			BoxNode boxNode = new BoxNode(item);
			updateRemainer(item);	
			boxNode.setPalletUnitSize(getPalletUnitSize());			
			boxNode.addToReport(item);
			add(boxNode);
		}	
	}					
		
}
