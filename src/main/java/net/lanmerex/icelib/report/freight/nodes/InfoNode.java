/*
 * Holds the packing figures of one freight tree node, copied from the item it was built for, and
 * serves as the base of pallet and box nodes. The subclasses treat the copied max amounts as
 * capacity: remaining space starts equal to the max amount, and each placed item lowers it by the
 * node's max divided by that item's own max. getNodeandAdd is the placement hook.
 */
package net.lanmerex.icelib.report.freight.nodes;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.report.freight.nodes.item.Item;

public class InfoNode extends DefaultMutableTreeNode {
	
	private float box_max_amount;
	private float pal_max_amount;	
	private String pal_selected_item_string;		
	private String box_selected_item_string;
	private float pal_unit_size;
	private float item_unit_size;	
	/**
	 * Despite the name, this holds the remaining pallet space, starting at the pallet max amount.
	 */
	private float pal_used_item_space; 	
	private float box_used_item_space; 
	private String id;
	private String altId;
	private Item item;
	
	/**
	 * Copies each value out of the item once, so later setter calls on the item do not reach this
	 * node; an item with box max 12 gives a node with 12 units of remaining box space.
	 */
	public InfoNode(Item item) {
		
		this.item = item;
		this.id = item.getId();
		this.altId = item.getAltId(); 
		this.pal_selected_item_string = item.getPalletSelectedItem();
		this.box_selected_item_string = item.getBoxSelectedItem();
		this.pal_max_amount = item.getPalMaxAmount();
		this.box_max_amount = item.getBoxMaxAmount();
		this.pal_unit_size = item.getPalletUnitSize();
		this.item_unit_size = item.getBoxUnitSize();
		this.pal_used_item_space = item.getPalMaxAmount(); 	
		this.box_used_item_space = item.getBoxMaxAmount(); 		
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAltId() {
		return altId;
	}

	public void setAltId(String altId) {
		this.altId = altId;
	}	
	
	public float getBoxRemainingSpace() {
		return box_used_item_space;
	}

	public void setBoxRemainingSpace(float used_item_space) {
		this.box_used_item_space = used_item_space;
	}
	
	public float getPalRemainingSpace() {
		return pal_used_item_space;
	}

	public void setPalRemainingSpace(float used_item_space) {
		this.pal_used_item_space = used_item_space;
	}	
	
	public float getBoxMaxAmount() {
		return box_max_amount;
	}

	public void setBoxMaxAmount(float max_amount) {
		this.box_max_amount = max_amount;
	}	

	public String getPalletSelectedItem() {
		return pal_selected_item_string;
	}

	public void setPalletSelectedItem(String selected_item_string) {
		this.pal_selected_item_string = selected_item_string;
	}
	
	public String getBoxSelectedItem() {
		return box_selected_item_string;
	}

	public void setBoxSelectedItem(String selected_item_string) {
		this.box_selected_item_string = selected_item_string;
	}	
		
	public float getPalletUnitSize() {
		return pal_unit_size;
	}

	public void setPalletUnitSize(float unit_size) {
		this.pal_unit_size = unit_size;
	}
	
	public float getPalletMaxAmount() {
		return pal_max_amount;
	}

	public void setPalletMaxAmount(float max_amount) {
		this.pal_max_amount = max_amount;
	}		
	
	public float getBoxUnitSize() {
		return item_unit_size;
	}

	public void setBoxUnitSize(float unit_size) {
		this.item_unit_size = unit_size;
	}	

	/**
	 * Builds a new vector on each call, and every child must be an InfoNode or the cast throws
	 * ClassCastException.
	 */
	public Vector<InfoNode> getChildren() {
		Vector<InfoNode> children = new Vector<InfoNode>();
		
		for(int i = 0; i < getChildCount(); i++) {
			children.add((InfoNode) getChildAt(i));
		}
		
		return children;
	}	
	
	
	/**
	 * Null means this node did not take the item, so a caller such as PalletNode moves on to the
	 * next child.
	 */
	public InfoNode getNodeandAdd(Item item, boolean force) {
		return null;
	}

	public Item getItem() {
		return item;
	}

}
