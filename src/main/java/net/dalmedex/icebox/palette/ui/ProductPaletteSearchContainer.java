/*
 * Wraps a map of search settings, keyed by the constants below, and compares two containers by the
 * contents of their maps.
 */
package net.dalmedex.icebox.palette.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class ProductPaletteSearchContainer {
	public static final String NAME = "Name";
	public static final String DESCRIPTION = "Desc";
	public static final String REGEX = "Regex";
	public static final String CASE = "Case";
	
	public static final String RESULT_LIMIT = "ResultLimit";
	public static final String RESULTS = "Results";
	
	public static final String LOCATION = "Location";
	
	/**
	 * The map is stored as given, not copied, so changes the caller makes later alter equality and
	 * hash.
	 */
	private HashMap<String, Object> values;
	
	public ProductPaletteSearchContainer(HashMap<String, Object> values){
		this.values = values;
	}
	
	public HashMap<String, Object> getHistoryMap(){
		return values;
	}
	
	@SuppressWarnings("unchecked")
	public boolean equals(Object other){
		if(other instanceof ProductPaletteSearchContainer){
			HashMap<String, Object> otherContents = ((ProductPaletteSearchContainer)other).getHistoryMap();
		
			Set<String> keys = values.keySet();
			// Key sets are compared first because get returns null for an absent key; without this
			// check, a key mapped to null on only one side would pass the value loop.
			if(!keys.equals(otherContents.keySet())){
				return false;
			}
			
			Iterator<String> iter = keys.iterator();
			while(iter.hasNext()){
				String key = iter.next();
				if(!Objects.equals(otherContents.get(key), values.get(key))){
					return false;
				}
			}
		}
		else{
			// For anything that is not a container, including null, the fallback is Object
			// identity, which yields false.
			return super.equals(other);
		}
		
		return true;
	}
	
	public int hashCode(){
		// HashMap's hash depends on its contents, which fits the content-based equals; a null map
		// hashes to 0.
		return Objects.hashCode(values);
	}

}
