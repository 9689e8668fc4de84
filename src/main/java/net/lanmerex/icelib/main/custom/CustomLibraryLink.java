/*
 * Supplies attribute values for a CustomControlEntity from an entity in a custom library. The
 * control entity's attribute control map lists the controlled attribute keys and, for each one,
 * the key to read on the custom entity. The library name and the name of the attribute that holds
 * the entity key come from the control entity's attributes, with defaults when they are absent.
 * Resolution goes from the solution to its custom library groups, then to the library by name,
 * then to the entity by key.
 */
package net.lanmerex.icelib.main.custom;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;

public class CustomLibraryLink implements CustomLibraryLinkObject {
	CustomControlEntity controlEntity;
	public CustomLibraryLink(CustomControlEntity controlEntity) {
		super();
		this.controlEntity = controlEntity;
	}
	
	/**
	 * Writes the resolved value as a string and returns true. When nothing resolves, the attribute
	 * is left untouched and false is returned.
	 */
	public boolean setValueFromCustomEntity(Attribute attributeObject) {
		String value = getValueFromControlMap(attributeObject);
		if (value != null) {
			attributeObject.setCurrentValueAsString(value);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the value of the Attribute Object on the linked custom entity.
	 */
	public String getValueFromControlMap(Attribute attributeObject) {
		if (attributeObject != null && isInControlMap(attributeObject.getKey())) {
			CustomEntity customEntity = getCustomEntity();
			
			if (customEntity != null) {
				// Both containsKey and a non-null get are required, because the map may hold a
				// controlled key whose value is null.
				String controlKey = getAttributeControlMap().get(attributeObject.getKey());
				if (controlKey != null) {
					Attribute customAttribute = customEntity.getAttributeObject(controlKey);
					if (customAttribute != null) {
						return customAttribute.getValueAsString();
					}
				}
			}
		}
		
		return null;
	}
	

	/**
	 * Returns true if the attributeKey is in control of the custom link.
	 */
	public boolean isInControlMap(String attributeKey) {
		return getAttributeControlMap().containsKey(attributeKey);
	}
	
	public Map<String, String> getAttributeControlMap() {
		return controlEntity.getAttributeControlMap();
	}
	
	/**
	 * Returns the Custom Entity that is linked by this object.
	 * 
	 * @return The CustomEntity
	 */
	public CustomEntity getCustomEntity() {
		// Returns null when no group holds the named library; otherwise the library decides what
		// an unknown key gives.
		CustomLibrary customLibrary = getCustomLibrary();
		if (customLibrary != null) {
			return customLibrary.getCustomEntity(getCustomEntityKey());
		}
				
		return null;
	}
	
	public CustomLibrary getCustomLibrary() {
		CustomLibrary customLibrary = null;
		List customLibraryGroups = getCustomLibraryGroups();
		if (customLibraryGroups != null) {
			for (Iterator it = customLibraryGroups.iterator(); it.hasNext();) {
				// The first group that holds a library with the configured name wins, and later
				// groups are not searched.
				customLibrary = ((CustomLibraryGroup) it.next()).getCustomLibrary(getCustomLibraryName());
				if (customLibrary != null) {
					return customLibrary;
				}
			}
		}
	
		return customLibrary;
	}
	
	private List<CustomLibraryGroup> getCustomLibraryGroups() {
		Solution solution = getSolution();
		if (solution != null) {
			return solution.getCustomLibraryGroups();
		}
		
		return null;
	}
	
	private Solution getSolution() {
		Solution solution = controlEntity.getSolution();
		// Falls back to the application's current solution when the control entity has no solution
		// or its solution is not the main one.
		if (solution == null || !solution.isMainSolution()) {
			solution = IceBoxApp.getCurrentSolution();
		}
		
		return solution;
	}
	

	public String getCustomEntityKeyName() {
		String customEntityKeyName = null;
		
		customEntityKeyName = controlEntity.getAttributeValueAsString("CustomEntityKeyName");
		// For example, if the control entity has no "CustomEntityKeyName" value,
		// getCustomEntityKey reads the attribute named "CustomMaterialKey".
		if (customEntityKeyName == null) {
			return "CustomMaterialKey";
		}
		
		return customEntityKeyName;
	}
	
	private String getCustomLibraryName() {
		String customLibraryName = null;
		
		customLibraryName = controlEntity.getAttributeValueAsString("CustomLibraryName");
		// The library name falls back to "Custom Order Materials" when the control entity does not
		// set one.
		if (customLibraryName == null) {
			return "Custom Order Materials";
		}
		return customLibraryName;
	}
	
	public String getCustomEntityKey() {
		String customEntityName = controlEntity.getAttributeValueAsString(getCustomEntityKeyName());
		return customEntityName;
	}
	
	/**
	 * Intentionally does nothing, because the key is always read from the control entity's
	 * attributes.
	 */
	public void setCustomEntityKey(String customEntityKey) {
		// This is already set on the Control Entity. This is where it is looked up.
	}

	public CustomControlEntity getControlEntity() {
		return controlEntity;
	}
}
