package net.lanmerex.icelib.dataimport;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class TOCItem extends DefaultMutableTreeNode {
	/** The product code for this item. */
	private String prodId = null;

	/** Flag whether this item is a leaf object. */
	private boolean leafItem = false;

	/** The parent of this TOCItem, or null if it is the root */
	private TOCItem parent = null;

	/** The level of this item. */
	private int level = 0;

	/** The description for this item */
	private String productDescription = "";

	/** Vector of associated option references */
	private Vector associatedOptionReferences = new Vector();

	/** Hash of price data. */
	private HashMap<String, String> prices = new HashMap<String, String>();

	/** Holds the weight of this object, or null if not yet initialized. */
	private String weight = null;

	/** Flag - whether this item is a solution set item. */
	private boolean solutionSetItem = true;

	private Vector children = new Vector();

	/**
	 * Constructs a new TOCItem with the specified ID and parent.
	 */
	public TOCItem(String prodId, TOCItem parent, int level, boolean leafItem) {
		this.prodId = prodId;
		this.leafItem = leafItem;
		this.parent = parent;
		this.level = level;
	}

	/** Returns the product code associated with this item. */
	public String getProdId() {
		return prodId;
	}

	/** Sets the product code associated with this item. */
	public void setProdId(String prodId) {
		this.prodId = prodId;
	}

	/** Returns the level this TOCItem is on. */
	public int getLevel() {
		return level;
	}

	public TOCItem getChildAt(int index) {
		return (TOCItem)children.elementAt(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public void addChild(TOCItem child) {
		children.addElement(child);
	}

	public boolean isLeaf() {
		return leafItem;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String description) {
		this.productDescription = description;
	}

	public String toString() {
		String result = null;

		if (leafItem) {
			result = prodId + " (" + this.productDescription + ")";
		} else {
			result = prodId;
		}

		return result;
	}

	/**
	 * Find the root of the specified level for the specified leaf item.
	 */
	public TOCItem findLevelRoot(int level) {
		TOCItem result = null;
		if (level > 1) {
			result = getLastChild().findLevelRoot(level - 1);
		} else if (level == 0) {
			result =  getLastChild().getParent();
		} else {
			result = getLastChild();
		}

		return result;
	}

	/**
	 * Returns the last child of this TOCItem.
	 */
	public TOCItem getLastChild() {
		TOCItem result = this;
		if (children.size() > 0) {
			result = (TOCItem)children.elementAt(children.size() - 1);
		}

		return result;
	}

	public TOCItem getParent() {
		return parent;
	}

	/** Return the full path to this item. */
	public String getFullPath() {
		String result = "";
		if (getParent() != null) {
			result = getParent().getFullPath() + "/" + getProdId();
		} else {
			result = getProdId();
		}

		return result;
	}

	/** Find a product by ID and return a reference to it. */
	public TOCItem findProductById(String _prodId) {
		TOCItem result = null;
		if (getProdId().equalsIgnoreCase(_prodId)) {
			result = this;
		} else {
			for (int i = 0; i < children.size() && result == null; i++) {
				result = ((TOCItem)children.elementAt(i)).findProductById(_prodId);
			}
		}

		return result;
	}

	/** This recursive method performs the actual adding of this type. */
	public void addToTypeContainer(TemporaryTypeContainer container) {
		if (isLeaf()) {
			container.addNewTypeObject(prodId + "_Type", productDescription);
		}

		for (int i = 0; i < children.size(); i ++) {
			((TOCItem)children.elementAt(i)).addToTypeContainer(container);
		}
	}

	/** Builds and returns the price string. */
	public String getPrice() {
		String result = "";
		String currentKey = "";
		for (String key : prices.keySet()) {
			currentKey = key;
			result += key + "=" + prices.get(currentKey) + ";";
		}
		return result;
	}

	/** Attempt to add a price code */
	public void addPrice(String key, String value) {
		prices.put(key, value);
	}

	/** Sets the weight for this product. */
	public void setWeight(String newWeight) {
		weight = newWeight;
	}

	/** Recursively passes the container on to all children. */
	public void addAsSolutionSet(SQLContainer sql) {
		for (int i = 0; i < children.size(); i ++) {
			getChildAt(i).addAsSolutionSet(sql);
		}

	}

	public int getIndex(TreeNode aChild){
		return children.indexOf(aChild);
	}

	public boolean getAllowsChildren(){
		return true;
	}

	public Enumeration children() {
		return children.elements();
	}

	public boolean isSolutionSetItem() {
		return solutionSetItem;
	}

	public void setSolutionSetItem(boolean solutionSetItem) {
		this.solutionSetItem = solutionSetItem;
	}

	public String getId() {
		return getProdId();
	}
}
