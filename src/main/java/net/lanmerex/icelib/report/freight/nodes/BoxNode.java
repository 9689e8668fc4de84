package net.lanmerex.icelib.report.freight.nodes;

import net.lanmerex.icelib.report.freight.nodes.item.Item;
import net.lanmerex.icelib.report.freight.nodes.item.ItemNode;

/**
 * A box on a pallet. Its remaining space starts at the box max amount of the item it was created
 * for.
 */
public class BoxNode extends InfoNode  {
	
	private boolean force = false;
	
	public BoxNode(Item item) {
		super(item);		
	}
	
	private boolean doesItemFit(Item item) {
		
		// Unless forced, only items with the same box and pallet selection share a box.
		if(!force && !compareItem(item)) return false;
		
		float item_max_amount = 0, unit_size = 0;
		
		item_max_amount = item.getBoxMaxAmount();
		// Each item takes box max / item max. In a box made for an item with max 10, an item with
		// max 4 takes 2.5, so four fit.
		unit_size = getBoxMaxAmount() / item_max_amount;
		
		/*
		 * Specify if the item will fit into the remaining space
		 * in the box node.
		 */	
		if(getBoxRemainingSpace() >= unit_size)
			return true;
		else
			return false;
	}	
	
	public boolean comparePalletNode(BoxNode node) {			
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
	
	public boolean compareItem(Item item) {			
		/*
		 * Compares the selected box item.
		 */	
		
		if(!getBoxSelectedItem().equals(item.getBoxSelectedItem()))
			return false;
					
		/*
		 * Compares the selected pallet item.
		 */				
		if(!getPalletSelectedItem().equals(item.getPalletSelectedItem()))
			return false;
						
		return true;
	}	
	
	@Override
	public BoxNode getNodeandAdd(Item item, boolean force) {
		// The flag stays on the node and also applies to later addItemToReport calls.
		this.force = force;
		
		if(doesItemFit(item)) {
			addToReport(item);
			
			return this;
		}
		else
			return null;
	}	
	
	private void updateRemainer(Item item) {
		float item_max_amount = 0, unit_size = 0;
		
		item_max_amount = item.getBoxMaxAmount();		

		unit_size = getBoxMaxAmount() / item_max_amount;			
		
		/*
		 * Update the remaining space from the box node.
		 */
		setBoxRemainingSpace(getBoxRemainingSpace() - unit_size);
			
		/*
		 * Update the unit size for the item.
		 */
		item.setBoxUnitSize(unit_size);
	}	
	
	/**
	 * Checks the fit but, unlike addToReport, neither reduces the remaining space nor sets the
	 * item's unit sizes.
	 */
	public BoxNode addItemToReport(Item item) {
		if(doesItemFit(item)) {
			ItemNode itemNode = new ItemNode(item);
			add(itemNode);
			
			return this;
		}
		else
			return null;
	}	
	
	public void addToReport(Item item) {
		updateRemainer(item);	
		// The item takes the pallet unit size that this box was given by its pallet.
		item.setPalletUnitSize(getPalletUnitSize());
		ItemNode itemNode = new ItemNode(item);
		add(itemNode);
	}		
	
}
