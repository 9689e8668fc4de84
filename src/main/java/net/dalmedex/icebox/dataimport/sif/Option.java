/*
 * Holds one choice within a type: a name, a list of attribute name-value pairs and a list of
 * required type names, plus a numeric id that is -1 until set. Attribute lookup by name returns
 * the first match. Ordering compares ids when both options have one and falls back to hash codes
 * otherwise.
 */
package net.dalmedex.icebox.dataimport.sif;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class Option implements Comparable<Option> {
	private static Logger logger = Logger.getLogger(Option.class);
	private String optionName;
	private List<String> requiredTypes;
	private List<Attribute> attributes;
	private long id;
	
	public Option(String name) {
		optionName = name;
		attributes = new LinkedList<Attribute>();
		requiredTypes = new LinkedList<String>();
		id = -1;
	}
	
	public String getOptionName() {
		return optionName;
	} 
	
	public void setOptionName(String name) {
		optionName = name;
	}
	
	public List<String> getRequiredTypes() {
		return requiredTypes;
	} 
	
	public boolean hasRequiredType() {
		return (requiredTypes != null && !requiredTypes.isEmpty());
	}

	/**
	 * Returns the first required type; LinkedList.get(0) throws IndexOutOfBoundsException on an
	 * empty list, so check hasRequiredType first.
	 */
	public String getRequiredType(){
		return this.requiredTypes.get(0);
	}
	
	public void addRequiredType(String reqType) {
		requiredTypes.add(reqType);
	}
	
	public void removeRequiredType(String reqType) {
		// Removes only the first equal entry; the outcome is logged and not reported to the
		// caller.
		if (!requiredTypes.remove(reqType)) {
			logger.debug("Required Type[" + reqType + "] " +
					"could not be removed because it is not in the Required Types list.");
		} else {
			logger.debug("Required Type[" + reqType + "] was successfully removed.");
		}
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}
	
	/**
	 * Returns the value of the first attribute with this name, or defaultVal when none matches.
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
	 * Keeps the caller's list itself, so later changes through either reference are shared.
	 */
	public void setAttributes(List<Attribute> atts) {
		attributes = atts;
	} 
	
	/**
	 * Duplicates are detected through Attribute.equals; a duplicate is logged and dropped without
	 * an exception.
	 */
	public void addAttributes(Attribute att) {
		if (att == null) {
			throw new IllegalArgumentException("Cannot add NULL attribute to option[" + getId() + "]"); 
		} else if (!attributes.contains(att)){
            attributes.add(att);
		} else {
			logger.debug("Duplicate Attribute[" + att.getName() + "," + att.getValue() +
					"] cannot be added to Option[" + getId() + "]");
		}
	}
	
	/**
	 * Unlike the lookup, which stops at the first match, this removes every attribute with the
	 * name.
	 */
	public void removeAttribute(String attName) {
		for (Iterator<Attribute> it = this.attributes.iterator(); it.hasNext() ; ) {
			Attribute att = it.next();
			if ( att.getName().equals(attName)) {
				it.remove();
			}
		}
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public int compareTo(Option compareOption) {
		long result;
		// Ids are compared only when both options have one assigned, since -1 marks an unassigned
		// id.
		if (this.id != -1 && compareOption.getId() != -1) {
			result = this.id - compareOption.getId();
		} else {
			result = hashCode() - compareOption.hashCode();
		}
		return (int) result;
	}
	
	public String toString() {
		return this.optionName;
	}
}
