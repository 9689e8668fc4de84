/*
 * Builds a product tree in which each node has a sku string, optional ProductInformation, a parent
 * link, a lazily created child list and a level one higher than its parent's. addChildAt turns a
 * category path into a chain of intermediate nodes by consuming the path list from the front and
 * then hangs the product beneath it. Lookups either scan direct children, follow a path of skus,
 * or run a depth-first search. The counting methods and toString walk the subtree recursively.
 */
package net.dalmedex.icebox.catalogWizard.pojo;

import java.util.ArrayList;

import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

@SuppressWarnings("null")
public class ProductNode {
	private ProductNode parent;
	private ProductInformation information;
	private String sku;
	private ArrayList<ProductNode> children;
	private int level = 0;
	/**
	 * Starts at -1 and is only read and written through its accessors here.
	 */
	private int sdbMainIndex = -1;

	/**
	 * A root node has no parent, a null sku and level 0.
	 */
	public ProductNode() {
		this.parent = null;
	}

	public ProductNode(ProductNode parent, String sKU, ProductInformation information) {
		sku = sKU;
		this.parent = parent;
		this.information = information;
		// parent must not be null. A child of the root gets level 1, and that child's child gets
		// level 2.
		level = parent.getLevel() + 1;
	}

	public void addChild(String sKU, ProductInformation information) {
		getChildren().add(new ProductNode(this, sKU, information));
	}

	public void addBranch(ProductNode node) {
		getChildren().add(node);
	}

	public void addChildAt(String sKU, ProductInformation information, ArrayList<String> categories) {
		// Consumes categories from the front. For ["A","B"] it finds or creates child "A", removes
		// "A" from the list and recurses into "A" with ["B"], continuing until the list is empty,
		// where the product becomes a leaf. The caller's list ends up empty. Category nodes
		// created along the way get the same information object as the product.
		if (categories.size() == 0) {
			addChild(sKU, information);
		} else {
			ProductNode pNode = findImmediateChild(categories.get(0));
			if (pNode == null) {
				pNode = new ProductNode(this, categories.get(0), information);
				getChildren().add(pNode);
			}
			categories.remove(0);
			pNode.addChildAt(sKU, information, categories);
		}
	}

	/**
	 * Builds the same path as the three-argument version, and the recursion continues through that
	 * version.
	 */
	public void addChildAt(String sKU, ProductInformation information, ArrayList<String> categories,
			ProductNode masterNode) {
		if (categories.size() == 0) {
			addChild(sKU, information);
		} else {
			ProductNode pNode = findImmediateChild(categories.get(0));
			if (pNode == null) {
				pNode = new ProductNode(this, categories.get(0), information);
				getChildren().add(pNode);
			}
			categories.remove(0);
			pNode.addChildAt(sKU, information, categories);
		}
	}

	/**
	 * Only direct children are checked; the first one with an equal sku wins.
	 */
	public ProductNode findImmediateChild(String sku) {
		for (int i = 0; i < getChildren().size(); i++) {
			if (getChildren().get(i).sku.equals(sku)) {
				return getChildren().get(i);
			}
		}
		return null;
	}

	/**
	 * Treats deepChildren as a path of child skus and removes each step from the caller's list
	 * while descending. Descent stops when this node matches, the path is empty, or no child
	 * matches the next step. For example, node X with ["A","B"] and sKU "B" moves X, A, B and
	 * returns B; if the path ends short of a match, it returns null.
	 */
	public ProductNode findChild(ArrayList<String> deepChildren, String sKU) {
		if (!this.sku.equals(sKU) && deepChildren.size() > 0) {
			for (int i = 0; i < getChildren().size(); i++) {
				if (getChildren().get(i).getSku().equals(deepChildren.get(0))) {
					deepChildren.remove(0);
					return getChildren().get(i).findChild(deepChildren, sKU);
				}
			}
		}
		if (this.sku.equals(sKU)) {
			return this;
		} else {
			return null;
		}
	}

	/**
	 * Depth-first, pre-order search of the whole subtree; the first node whose sku equals sKU is
	 * returned, and null if none does.
	 */
	public ProductNode getChildNode(String sKU) {
		ProductNode found = null;
		if (this.sku != null && this.sku.equals(sKU)) {
			return this;
		} else {
			for (int i = 0; i < getChildren().size(); i++) {
				found = getChildren().get(i).getChildNode(sKU);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Same search as getChildNode, but returns that node's information.
	 */
	public ProductInformation getChild(String sKU) {
		if (this.sku != null && this.sku.equals(sKU)) {
			return getInformation();
		} else {
			for (int i = 0; i < getChildren().size(); i++) {
				ProductInformation data = getChildren().get(i).getChild(sKU);
				if (data != null) {
					return data;
				}
			}
		}
		return null;
	}

	public ProductNode getParent() {
		return parent;
	}

	public void setParent(ProductNode parent) {
		this.parent = parent;
	}

	public ProductInformation getInformation() {
		return information;
	}

	public void setInformation(ProductInformation information) {
		this.information = information;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sKU) {
		sku = sKU;
	}

	public ArrayList<String> getChildrenSKUsAsArray() {
		ArrayList<String> skus = new ArrayList<String>();
		for (int i = 0; i < getChildren().size(); i++) {
			skus.add(getChildren().get(i).getSku());
		}
		return skus;
	}

	public ArrayList<ProductNode> getChildren() {
		if (this.children == null) {
			this.children = new ArrayList<ProductNode>();
		}
		return children;
	}

	public void setChildren(ArrayList<ProductNode> children) {
		this.children = children;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String toString() {
		String msg = "";
		String tab = "\t";
		// Each node prints its sku on its own line, with padding built from its level, and then
		// each child subtree follows in order.
		String pad = WizardUtility.padText(tab, getLevel());
		msg = msg + pad + this.sku + "\n";
		for (int i = 0; i < getChildren().size(); i++) {
			msg = msg + getChildren().get(i).toString();
		}
		return msg;
	}

	public int getDeepChildrenCount() {
		// Counts leaves. A leaf returns 1, and an inner node returns the sum over its children; a
		// node with a leaf A and a child B holding two leaves gives 3.
		int count = 0;
		if (getChildren().size() > 0) {

		} else {
			count = 1;
		}
		for (int i = 0; i < getChildren().size(); i++) {
			count = count + getChildren().get(i).getDeepChildrenCount();
		}
		return count;
	}

	public int getMaxLevel() {
		if (getChildren().size() > 0) {

		} else {
			return level;
		}
		if (getChildren().size() > 0) {
			return getChildren().get(0).getMaxLevel();
		} else {
			return level;
		}
	}

	public int getCategoriesCount() {
		// Counts inner nodes, this one included. A leaf gives 0, and an inner node gives 1 plus
		// its children's counts; the same example gives 2 (this node and B).
		int count = 1;
		if (getChildren().size() > 0) {

		} else {
			count = 0;
		}
		for (int i = 0; i < getChildren().size(); i++) {
			count = count + getChildren().get(i).getCategoriesCount();
		}
		return count;
	}

	public ArrayList<String> getListedCategoryStructure() {
		// Needs information to be set, and returns that object's own categories list.
		ArrayList<String> list = getInformation().getCategories();
		return list;
	}

	public int getIndexInParent() {
		// Siblings are matched by sku, so the first sibling with an equal sku decides the index. A
		// root returns -1.
		int index = -1;
		if (getParent() != null) {
			ArrayList<ProductNode> nodes = getParent().getChildren();
			for (int i = 0; i < nodes.size(); i++) {
				if (nodes.get(i).getSku().equals(this.getSku())) {
					return i;
				}
			}
		}
		return index;
	}

	public boolean isLeaf() {
		if (getChildren().size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getParentCategory() {
		// Returns the last entry of the information's category path, or null when the path is
		// empty.
		String parent = null;
		int size = getInformation().getCategories().size();
		if (size > 0) {
			parent = getInformation().getCategories().get(size - 1);
		}
		return parent;
	}

	public int getSdbMainIndex() {
		return sdbMainIndex;
	}

	public void setSdbMainIndex(int sdbMainIndex) {
		this.sdbMainIndex = sdbMainIndex;
	}

}
