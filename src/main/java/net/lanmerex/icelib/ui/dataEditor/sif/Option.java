package net.lanmerex.icelib.ui.dataEditor.sif;

import java.util.ArrayList;
import java.util.List;

/**
 * An option of a SIF type: its option id, its database row id, its attributes and the
 * lightweight types it requires.
 */
public class Option {

	private final String optionId;
	private final Long id;
	private List<Attribute> attributes = new ArrayList<Attribute>();
	private List<String> lwTypes = new ArrayList<String>();

	public Option(String optionId, Long id) {
		this.optionId = optionId;
		this.id = id;
	}

	public String getOptionId() {
		return optionId;
	}

	public Long getId() {
		return id;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = (attributes == null) ? new ArrayList<Attribute>() : attributes;
	}

	public List<String> getLwTypes() {
		return lwTypes;
	}

	public void setLwTypes(List<String> lwTypes) {
		this.lwTypes = (lwTypes == null) ? new ArrayList<String>() : lwTypes;
	}
}
