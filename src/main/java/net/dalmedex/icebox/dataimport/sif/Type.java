package net.dalmedex.icebox.dataimport.sif;

import java.util.LinkedList;
import java.util.List;

/**
 * A type (option group) of a catalog: its name, its own attributes and its options. The lists
 * are live; brokers fill them while they read.
 */
public class Type {
	private String typeName;
	private List<Attribute> attributes;
	private List<Option> options;

	public Type(String typeName) {
		this.typeName = typeName;
		this.attributes = new LinkedList<Attribute>();
		this.options = new LinkedList<Option>();
	}

	public String getTypeName() {
		return typeName;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public List<Option> getOptions() {
		return options;
	}

	public void addOption(Option option) {
		options.add(option);
	}

	/**
	 * The value of the first of the type's own attributes with this name, or the default.
	 */
	public String getAttributeValue(String attName, String defaultVal) {
		for (Attribute att : attributes) {
			if (att.getName().equals(attName)) {
				return att.getValue();
			}
		}
		return defaultVal;
	}

	public String toString() {
		return typeName;
	}
}
