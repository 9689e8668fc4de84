/*
 * A named, sortable group of settings subcategories, kept in the order they were added. The dialog
 * shows a category through toString and builds its page from these subcategories.
 */
package com.dalmedex.icebox.icecore.system.settings.objects;

import java.util.ArrayList;
import java.util.List;

public class ICESettingsCategory implements Comparable<ICESettingsCategory>{
	
	 private String categoryName;
	 private List<ICESettingsSubCategory> subCategories = new ArrayList<ICESettingsSubCategory>();
	 
	 
	 public ICESettingsCategory(String categoryName) {
		 this.categoryName = categoryName;
	 }
	 
	 public void addSubCategory(ICESettingsSubCategory subCategory) {
		 subCategories.add(subCategory);
	 }
	 
	 public String getName() {return categoryName;}
	 	 
	 /**
	  * Returns the live list, so a caller that adds to it changes this category.
	  */
	 public List<ICESettingsSubCategory> getSubCategories() {
		 return subCategories;
	 }
	 
	 /**
	  * An index at or past the end yields null instead of an exception; a negative index still
	  * reaches get and throws.
	  */
	 public ICESettingsSubCategory getSubCategory(int i) {
		 if (i >= subCategories.size())
			 return null;
		 else
			 return subCategories.get(i);
	 }
	 
	 public String toString() {
		 return categoryName; 
	 }

	@Override
	public int compareTo(ICESettingsCategory sCategory) {	
		// A null name on this side sorts first. A null name on the other side reaches
		// String.compareTo and throws.
		if (getName() == null)
			return -1;
		return getName().compareTo(sCategory.getName());
	}

}
