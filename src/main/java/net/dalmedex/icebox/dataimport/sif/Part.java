/*
 * Models a catalog part whose name alone decides equality, hashing and ordering. It holds a sorted
 * set of attributes, a list of PartType entries that link finish branches to types, and a map of
 * structural options and a list of defaults that are handed to callers to fill.
 */
package net.dalmedex.icebox.dataimport.sif;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.dalmedex.icebox.catalog.Default;
import net.dalmedex.icebox.catalog.StructuralOption;

import org.apache.log4j.Logger;

public class Part implements Comparable<Part> {
	private static Logger logger = Logger.getLogger(Part.class);
	private String partName;
	private SortedSet<Attribute> attributes;
	private Map<String,StructuralOption> structuralOptions;
	private List<Default> defaults;
	private List<PartType> options;
	
	public Part(String partName) {
		this.partName = partName;
		// A TreeSet, so attributes stay in Attribute's natural order and duplicates are judged by
		// compareTo, not equals.
		this.attributes = new TreeSet<Attribute>();
		this.options = new LinkedList<PartType>();
		this.structuralOptions = new HashMap<String, StructuralOption>();
		this.defaults = new LinkedList<Default>();
	}
	
	public int compareTo(Part part) {
		return this.partName.compareTo(part.getPartName());
	}
	
	@Override
	public int hashCode() {
		return this.partName.hashCode();
	}	 
	
	@Override
	public boolean equals(Object otherPart) {
		return (otherPart instanceof Part && this.partName.equals(((Part)otherPart).getPartName()));
	}
	
	public String getPartName() {
		return this.partName;
	}
	
	/**
	 * Renaming changes hashCode, so a Part held in a hash-based collection must not be renamed
	 * while it is there.
	 */
	public void setPartName(String partCode) {
		this.partName = partCode;
	} 
	
	/**
	 * Returns the value of the first attribute in sorted order with this name, or defaultVal when
	 * none matches.
	 */
	public String getAttributeValue(String attName, String defaultVal) {
		String value = defaultVal;

		for (Attribute att : this.attributes) {
			if (att.getName().equals(attName)) {
				return att.getValue();
			}
		}
		
		return value;
		
	}
	
	
	/**
	 * Removes every attribute with the name and reports whether any was removed.
	 */
	public boolean removeAttribute(String name) {

		boolean removed = false;
		Iterator<Attribute> iter = attributes.iterator();
		
		while (iter.hasNext()) {
			Attribute cur = iter.next();
			if (cur.getName().equals(name)) {
				iter.remove();
				removed = true;
			}
		}
		
		return removed;
	}
	
	/**
	 * Returns false and logs when an attribute that compares equal is already present; the
	 * existing one is kept.
	 */
	public boolean addAttribute(Attribute attribute) {
		if (this.attributes.contains(attribute)) {
			logger.debug("Part " + 
					this.partName + 
					" already contains attribute " + 
					attribute.getName() + 
					". Duplicate being droped.");
			return false;
		} else {
			return this.attributes.add(attribute);
		}
	} 
	
	/**
	 * Returns a new copy in sorted order, so changes to it do not reach the part; use addAttribute
	 * and removeAttribute instead.
	 */
	public List<Attribute> getAttributes() {
		List<Attribute> list = new LinkedList<Attribute>();
		for (Attribute curValue : attributes) {
			list.add(curValue);
		}
		return list;
	} 
	
	
	/**
	 * Returns the live list, unlike getAttributes; LegacyXLSBroker.createType appends to it
	 * directly.
	 */
	public List<PartType> getOptions() {
		return options;
	}
	
	public void removeOption(PartType option) {
		if (!options.remove(option)) {
			logger.debug("Type[" + option.getTypeName() + "] for " +
					"branch [" + option.getBranch() + "] could not be removed because it was " +
							"not in the Options List");
		} else {
			logger.debug("Type[" + option.getTypeName() + "] for " +
					"branch [" + option.getBranch() + "] was " +
							"successfully removed from the Part[" + 
							getPartName() + "]'s Option list.");
		}
	}
	
	/**
	 * Keeps the given list itself, so later changes through either reference are shared.
	 */
	public void setOptions(List<PartType> options) {
		this.options = options;
	}
	
	public String toString() {
		return this.partName;
	}



    /**
     * Returns the live map, which callers fill directly.
     */
    public Map<String, StructuralOption> getStructuralOptions() {
        return structuralOptions;
    }



    public List<Default> getDefaults() {
        return defaults;
    }
}
