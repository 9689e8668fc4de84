/*
 * Holds one titled section of a settings category: its name, an ordered list of properties,
 * optional description text and a flag for showing its heading. The dialog walks the property list
 * to lay out editors, and sortProperties orders that list by IceProperty's natural ordering.
 */
package com.dalmedex.icebox.icecore.system.settings.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanmerex.icelib.ui.userpreferences.IceProperty;

public class ICESettingsSubCategory {
	
	 private String name;	 
	 private List<IceProperty> properties = new ArrayList<IceProperty>();
	 private String descriptionText;
	 private boolean showHeading = true;
	 
	 public ICESettingsSubCategory(String name) {
		 this.name = name;
	 }
	 
	 public String getName() {
			return name;
	 }

		public void setName(String name) {
			this.name = name;
	}
	 
	/**
	 * Reads the same field as getDescriptionText, so the two accessor pairs can be used
	 * interchangeably.
	 */
	public String getDescText() {
		return descriptionText;
	 }

	public void setDescText(String descText) {
		this.descriptionText = descText;
	}
	 
	public List<IceProperty> getProperties() {
		return properties;
	}
	 
	public void addProperty(IceProperty prop) {
		properties.add(prop);
	}

	public String getDescriptionText() {
		return descriptionText;
	}

	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}
	
	public boolean isShowHeading() {
		return showHeading;
	}
	
	public void setShowHeading(boolean showHeading) {
		this.showHeading = showHeading;
	}

	/**
	 * Stores the given list by reference rather than copying it; a null list is skipped by
	 * sortProperties.
	 */
	public void setProperties(List<IceProperty> properties) {
		this.properties = properties;
	}
	
	 public String toString() {
		 return name; 
	}
	 
	 /**
	  * Sorts in place and keeps the order of equal elements, which requires the properties to be
	  * mutually Comparable.
	  */
	 public void sortProperties() {
		if (properties != null)
			Collections.sort(properties);
	}
}
