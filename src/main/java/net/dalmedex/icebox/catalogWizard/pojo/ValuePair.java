package net.dalmedex.icebox.catalogWizard.pojo;

/**
 * A name with its value, such as a SIF tag and the text after it.
 */
public class ValuePair {
	private final String name;
	private final Object value;

	public ValuePair(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
