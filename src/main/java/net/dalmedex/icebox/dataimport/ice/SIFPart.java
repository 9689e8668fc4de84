/*
 * Represents one catalog part as a tree leaf that is its own user object and may already be linked
 * to an option. The constructor looks that option up by a key made from the catalog's manufacturer
 * and produce codes and the part name. Equality and ordering go only by part name, and toString
 * joins the name and description for display and text search.
 */
package net.dalmedex.icebox.dataimport.ice;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.dataimport.SIFImportable;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;

public class SIFPart extends DefaultMutableTreeNode implements SIFImportable, Comparable<SIFPart> {
	
	private OptionObject option;
	
	private String partName;
	private String description;
	private Catalog catalog;	
	private boolean filtered;
	
	public SIFPart(Catalog cat, String partName, String desc, Map<String, OptionObject> existingOptions){
		super();
		this.partName = partName;
		this.description = desc;
		this.catalog = cat;
		// The key is manufacturer code, "_", produce code, ":" and part name. For example, "M",
		// "P" and "X1" give "M_P:X1"; with no entry the option stays null and the part counts as
		// not yet imported.
		this.option = existingOptions.get(cat.getManufacturerCode() + "_" + cat.getProduceCode() + ":" + partName);
	}
	
	public String toString(){return partName + " (" + description + ")";}
	
	
	public Object getUserObject(){return this;}
	
	public HashMap<String,String> getAttributes(){return new HashMap<String,String>();}
	public String getDescription(){return description;}
	public String getId(){return partName;}
	
	
	
	public Catalog getCatalog() {return catalog;}

	public OptionObject getOption() {return option;}
	public void setOption(OptionObject option) {
		this.option = option;
	}
	
	public int compareTo(SIFPart part){return this.partName.compareTo(part.partName);}
	
	/**
	 * Two parts with the same name are equal even when their catalogs or descriptions differ.
	 */
	public boolean equals(Object o){if(o instanceof SIFPart){
		return ((SIFPart)o).partName.equals(this.partName);
	} return false;}
	public boolean isFiltered() {
		return filtered;
	}
	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}
	
}
