package com.dalmedex.icebox.icecore.concurrent;

/**
 * A solve category based on a Class.  
 * 
 * The compare mechanism returns true if the other SolveCategory
 * of the same type and has the same Class type.
 * 
 *
 */
public class ClassSolveCategory implements SolveCategory {

	private final Class<?> clazz;
		
	public ClassSolveCategory(Class<?> clazz) {
		this.clazz = clazz;
	}
	
	@Override
	public boolean matches(SolveCategory other) {
		boolean match = false;
		// Matches only another ClassSolveCategory with an equal Class, so subclasses of that class
		// do not match. A null other gives false.
		if (    other != null 
				&& other instanceof ClassSolveCategory 
				&& ((ClassSolveCategory)other).getSolveClass().equals(clazz)
				) {
			match = true;
		}
		return match;
	}

	public Class<?> getSolveClass() {
		return clazz;
	}

}
