package net.dalmedex.icebox.dataimport.sif;

/**
 * A tag of a SIF record and its value, e.g. "PN" and a part number. Attributes order by name,
 * then by value; equal attributes have equal names and values.
 */
public class Attribute implements Comparable<Attribute> {
	private final String name;
	private final String value;

	public Attribute(String name, String value) {
		this.name = name == null ? "" : name;
		this.value = value == null ? "" : value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int compareTo(Attribute other) {
		int result = name.compareTo(other.name);
		if (result == 0) {
			result = value.compareTo(other.value);
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Attribute && name.equals(((Attribute) obj).name) && value.equals(((Attribute) obj).value);
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + value.hashCode();
	}

	public String toString() {
		return name + "=" + value;
	}
}
