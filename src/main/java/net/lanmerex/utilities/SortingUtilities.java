/*
 * Static helpers: an in-place bubble sort of entity objects by the z of their base point, and a
 * linear search for a string.
 */
package net.lanmerex.utilities;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;

public class SortingUtilities {
	
	/**
	 * Swaps only on strictly greater z, so equal z keep their order; every element must be an
	 * EntityObject.
	 */
	public static Vector sortByZPoint(Vector vectorToSort) {
		EntityObject eo1, eo2;
		for (int i = vectorToSort.size() - 1; i >= 0; i--) {
			for (int j = 0; j < i; j++) {
				eo1 = (EntityObject)vectorToSort.get(j);
				eo2 = (EntityObject)vectorToSort.get(j + 1);
				if (eo1.getBasePoint3f().z > eo2.getBasePoint3f().z) {
					vectorToSort.setElementAt(eo1, j + 1);
					vectorToSort.setElementAt(eo2, j);
				}
			}
		}
		return vectorToSort;
	}
	
	/**
	 * Returns -10, not -1, when nothing matches.
	 */
	public static int findIndex(String[] array, String stringToFind) {
		int i;
		for (i = 0; i < array.length; i++) {
			if (array[i].equals(stringToFind)) {
				return i;
			}
		}
		// not found
		return -10;
	}
	
}
