/*
 * Holds one catalog product: its SKU, description, three price strings, weight, finishes,
 * attributes, options, categories, mapped 2D and 3D file names, variant candidates and a link to
 * its ProductNode. The collection getters create empty containers on first use, so callers can add
 * to them straight away. compareTo orders products by SKU, clone builds a new instance from these
 * fields, and toString renders a multi-line summary.
 */
package net.dalmedex.icebox.catalogWizard.pojo;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ProductInformation implements Comparable {
	/**
	 * String fields start empty rather than null, so toString prints blanks for anything never
	 * set.
	 */
	private String sku = "";
	private String description = "";
	private String price1 = "";
	private String price2 = "";
	private String price3 = "";
	private String weight = "";
	/**
	 * These collections stay null until their getter first runs; read them through the getters,
	 * not the fields.
	 */
	private IceSet<String> finishes;
	private IceMap attributes;
	private IceSet<String> options;
	private ArrayList<String> categories;
	private String mapped2DFile = "";
	private String mapped3DFile = "";
	private ArrayList<String> possible2DVariants;
	private ArrayList<String> possible3DVariants;
	private String parentNodeSku;
	private ProductNode parentNode;

	public String getSKU() {
		return sku;
	}

	public void setSKU(String sKU) {
		sku = sKU;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public IceSet<String> getOptions() {
		if (options == null) {
			options = new IceSet<String>();
		}
		return options;
	}

	public void setOptions(IceSet<String> options) {
		this.options = options;
	}

	public ArrayList<String> getCategories() {
		if (categories == null) {
			categories = new ArrayList<String>();
		}
		return categories;
	}

	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	@Override
	public int compareTo(@SuppressWarnings("unchecked") Object arg0) {
		// The argument's SKU is compared against this one, which reverses natural order. For
		// example, with this "A100" and the other "B200", "B200".compareTo("A100") is positive, so
		// a sort places A100 after B200. A String argument is compared the same way, and any other
		// type counts as equal (0).
		int result = 0;
		if (arg0 instanceof ProductInformation) {
			result = ((ProductInformation) arg0).sku.compareTo(this.sku);
		} else if (arg0 instanceof String) {
			result = ((String) arg0).compareTo(this.sku);
		}
		return result;
	}

	public String getMapped2DFile() {
		return mapped2DFile;
	}

	public void setMapped2DFile(String mapped2dFile) {
		mapped2DFile = mapped2dFile;
	}

	public String getMapped3DFile() {
		return mapped3DFile;
	}

	public void setMapped3DFile(String mapped3dFile) {
		mapped3DFile = mapped3dFile;
	}

	public ArrayList<String> getPossible2DVariants() {
		if (possible2DVariants == null) {
			possible2DVariants = new ArrayList<String>();
		}
		return possible2DVariants;
	}

	public void setPossible2DVariants(ArrayList<String> possible2DVariants) {
		this.possible2DVariants = possible2DVariants;
	}

	public ArrayList<String> getPossible3DVariants() {
		if (possible3DVariants == null) {
			possible3DVariants = new ArrayList<String>();
		}
		return possible3DVariants;
	}

	public void setPossible3DVariants(ArrayList<String> possible3dVariants) {
		possible3DVariants = possible3dVariants;
	}

	@Override
	public ProductInformation clone() {
		ProductInformation pi = new ProductInformation();
		pi.setSKU(this.sku);
		pi.setDescription(this.getDescription());
		pi.setPrice1(this.getPrice1());
		pi.setPrice2(this.getPrice2());
		pi.setPrice3(this.getPrice3());
		// Finishes, attributes and options are copied entry by entry into the new instance's
		// lazily created containers. getList is rebuilt on every pass, so each loop grows
		// quadratically with the number of entries.
		for (int i = 0; i < this.getFinishes().size(); i++) {
			pi.addFinish(getFinishes().getList().get(i));
		}
		for (int i = 0; i < this.getAttributes().size(); i++) {
			pi.getAttributes().add(getAttributes().getList().get(i));
		}
		for (int i = 0; i < this.getOptions().size(); i++) {
			pi.getOptions().add(getOptions().getList().get(i));
		}
		// Categories, the mapped file names, both variant lists and the parent links are handed
		// over as the same references, so the clone and the original share those objects.
		pi.setCategories(categories);
		pi.setMapped2DFile(mapped2DFile);
		pi.setMapped3DFile(mapped3DFile);
		pi.setOptions(options);
		pi.setPossible2DVariants(possible2DVariants);
		pi.setPossible3DVariants(possible3DVariants);
		pi.setParentNodeSku(parentNodeSku);
		pi.setParentNode(parentNode);
		return pi;
	}

	/**
	 * getSku/setSku and getSKU/setSKU read and write the same sku field.
	 */
	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getPrice1() {
		return price1;
	}

	public void setPrice1(String price1) {
		this.price1 = price1;
	}

	public String getPrice2() {
		return price2;
	}

	public void setPrice2(String price2) {
		this.price2 = price2;
	}

	public String getPrice3() {
		return price3;
	}

	public void setPrice3(String price3) {
		this.price3 = price3;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public IceSet<String> getFinishes() {
		if (finishes == null) {
			finishes = new IceSet<String>();
		}
		return finishes;
	}

	/**
	 * Goes through getFinishes so the set exists first; a finish already present is absorbed by
	 * the HashSet.
	 */
	public void addFinish(String name) {
		getFinishes().add(name);
	}

	public IceMap getAttributes() {
		if (attributes == null) {
			attributes = new IceMap();
		}
		return attributes;
	}

	public void setAttributes(IceMap attributes) {
		this.attributes = attributes;
	}

	public String toString() {
		// Writes one line each for SKU, description, the three prices and weight, then one line
		// per finish and one per attribute as "name = value". Options and categories are not
		// included.
		String msg = "";
		msg = msg + "SKU: " + sku + "\n";
		msg = msg + "Desc: " + description + "\n";
		msg = msg + "Price: " + price1 + ", " + price2 + ", " + price3 + "\n";
		msg = msg + "Weight: " + weight + "\n";

		for (int i = 0; i < getFinishes().size(); i++) {
			msg = msg + "Finish: " + getFinishes().getList().get(i) + "\n";
		}
		for (int i = 0; i < getAttributes().size(); i++) {
			msg = msg + "Attribute: " + getAttributes().getList().get(i).getName() + " = "
					+ getAttributes().getList().get(i).getValue() + "\n";
		}
		return msg;
	}

	public String getParentNodeSku() {
		return parentNodeSku;
	}

	public void setParentNodeSku(String parentNodeSku) {
		this.parentNodeSku = parentNodeSku;
	}

	public ProductNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(ProductNode parentNode) {
		this.parentNode = parentNode;
	}

}
