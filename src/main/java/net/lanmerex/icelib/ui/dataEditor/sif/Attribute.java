package net.lanmerex.icelib.ui.dataEditor.sif;

/**
 * An attribute line of a SIF type or option: its id and value.
 */
public class Attribute {

	private final String attributeId;
	private final String value;

	public Attribute(String attributeId, String value) {
		this.attributeId = attributeId;
		this.value = value;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public String getValue() {
		return value;
	}
}
