/*
 * Contract for entities tied to a custom library through a link, letting callers read their
 * attributes, control map, solution and option id, and attach warnings to them.
 */
package net.lanmerex.icelib.main.custom;

import java.util.Map;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.warnings.WarningReason;

public interface CustomControlEntity {
	public CustomLibraryLink getCustomLibraryLink();

	public Map<String, String> getAttributeControlMap();

	public String getAttributeValueAsString(String string);

	public Attribute getAttributeObject(String string);

	public Solution getSolution();

	public void addWarning(WarningReason reason);

	/**
	 * Returns the option id of this entity.
	 */
	public String getOptionId();
}
