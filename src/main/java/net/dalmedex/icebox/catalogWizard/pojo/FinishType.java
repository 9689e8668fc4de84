package net.dalmedex.icebox.catalogWizard.pojo;

import java.util.ArrayList;

/**
 * A finish type (option group) as read from a SIF: its name, description, options and other
 * tags.
 */
public class FinishType {
	private String name;
	private String description;
	private ArrayList<FinishOption> options = new ArrayList<FinishOption>();
	private ArrayList<ValuePair> attributes = new ArrayList<ValuePair>();

	public FinishType() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The live list of options, in the order they were read.
	 */
	public ArrayList<FinishOption> getOptions() {
		return options;
	}

	/**
	 * The live list of the type's other tags.
	 */
	public ArrayList<ValuePair> getAttributes() {
		return attributes;
	}

	public String toString() {
		return name;
	}
}
