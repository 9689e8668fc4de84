package net.lanmerex.icelib.ui.dataEditor.sif;

import java.util.ArrayList;
import java.util.List;

/**
 * A SIF type (a PO block) with its attributes and options, and whether it has been filled in.
 * The lists are live and are filled by adding to them.
 */
public class Type {

	private final String typeId;
	private boolean processed;
	private final List<Attribute> attributes = new ArrayList<Attribute>();
	private final List<Option> options = new ArrayList<Option>();

	public Type(String typeId, boolean processed) {
		this.typeId = typeId;
		this.processed = processed;
	}

	public String getTypeId() {
		return typeId;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public List<Option> getOptions() {
		return options;
	}
}
