/*
 * Scans every world type in Solution and returns those whose entity class is the given class or a
 * subtype of it, skipping types with no entity class.
 */
package net.dalmedex.icebox.utilities;

import java.util.LinkedList;
import java.util.List;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

public class SolutionUtilities {

	public static List<TypeObject> getTypesForClass (Class<?> typeClass ){
		List<TypeObject> typeObjects = new LinkedList<TypeObject>();
		
		Object test = null;
		for(TypeObject type : Solution.getWorldTypes().values())
		{
			Class<?> clazz = type.getEntityClass();
			if (clazz != null && typeClass.isAssignableFrom(clazz))
			{
				typeObjects.add(type);
			}
		}
		
		return typeObjects;
	}
}
