/*
 * A fixed set of named attributes, each with a default value string. Each constant registers
 * itself by name in a shared map as it is built, so attributes can be looked up by name or listed.
 */
package net.dalmedex.icebox.dataimport.finishmapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PossibleAttribute {
	private final String attributeName;
	private final String defaultValue;
	
	/**
	 * This map must be declared above the constants. Static fields initialize in text order, so
	 * below them it would still be null when their constructors call put.
	 */
	private static final Map<String,PossibleAttribute> attributes = new HashMap<String,PossibleAttribute>();

	public static final PossibleAttribute TRANSPARENCY_ATTRIBUTE = new PossibleAttribute("Transparency","0.7");
	public static final PossibleAttribute UV_ROTATION_ATTRIBUTE = new PossibleAttribute("UV_Rotation","1.57");
	public static final PossibleAttribute U_SCALE = new PossibleAttribute("U_Scale","1");
	public static final PossibleAttribute V_SCALE = new PossibleAttribute("V_Scale","1");
	public static final PossibleAttribute PRESET_MATERIAL_ID = new PossibleAttribute("PresetMaterialID","Chrome");
	
	private PossibleAttribute(final String attributeName, final String defaultValue){
		this.attributeName= attributeName;
		this.defaultValue= defaultValue;
		// A later attribute with the same name replaces the earlier one in the map.
		attributes.put(attributeName, this);
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getAttributeName() {
		return attributeName;
	}
	
	@Override
	public String toString() {
		return attributeName+'='+defaultValue+" (default)";
	}
	
	/**
	 * Returns null for a name that no constant registered.
	 */
	public static PossibleAttribute getAtributeByName(final String name){
		return attributes.get(name);
	}
	
	/**
	 * Returns a new list in HashMap order, not declaration order; changing the list does not touch
	 * the registry.
	 */
	public static List<PossibleAttribute> getPosibleAttributes(){
		return new ArrayList<PossibleAttribute>(attributes.values());
	}
	
	
}
