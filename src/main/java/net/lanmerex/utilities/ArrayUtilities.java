/*
 * Case-insensitive name lookups over Priority arrays, Priority vectors and string arrays, plus a
 * check that every element of a collection is an instance of a given class.
 */
package net.lanmerex.utilities;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.Priority;

public class ArrayUtilities {
	
	public static int locationOfElementWithinArray(Priority[] array, String name) {
		
		int location = -1;
		
		// A null array gives -1, the same result as no match.
		if(array == null) { return location;}
	
		for( int index = 0; index < array.length; index++) {
			Priority priority = array[index];
			// name is the receiver, so a null name throws; the first matching index is returned.
			if( name.equalsIgnoreCase(priority.getAttributeID())) {
				return index;
			}
		}
		
		return location;
	}
	
	public static boolean doesTheArrayContain(String[] array, String name) {
		
		boolean foundAttribute = false;
		
		// A null array counts as not containing the name.
		if(array == null) { return foundAttribute; }
		
		/* If it ends up being necessary for performance we can change the array to a Map
		 * indexed my standard name.
		 */
		for( int index = 0; index < array.length; index++) {
			String standardName = array[index];
			if( name.equalsIgnoreCase(standardName)) {
				foundAttribute =  true;
				break;
			}
		}
		
		return foundAttribute;
	}
	
	public static boolean contains( Vector<Priority> priorityVector, String attributeID ) {
		
		boolean priorityExists = false;
		if( priorityVector != null ) {
			for( Priority priority : priorityVector ) {
				if( priority != null ) {
					// Null entries count as non-matches and the scan goes on.
					priorityExists = priority.getAttributeID().equalsIgnoreCase( attributeID );
				} else {
					priorityExists = false;
				}
				
				if( priorityExists ) {
					return true;
				}
			}
		}
		
		return false;
		
	}

	
	/**
	 * An empty collection returns true; a null collection throws.
	 */
	public static boolean allInstanceOf(Collection<?> set , Class<?> clazz){
		for(Object o : set){
			if(!clazz.isInstance(o))
				return false;
		}
		
		return true;
	}
	
}
