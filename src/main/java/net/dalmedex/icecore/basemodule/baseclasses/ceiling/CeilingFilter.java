/*
 * Type filter for BasicCeiling objects: matches tests with instanceof, and get casts an object
 * that already matched.
 */
package net.dalmedex.icecore.basemodule.baseclasses.ceiling;

import net.lanmerex.utilities.TypeFilter;

public class CeilingFilter implements TypeFilter<BasicCeiling>{

	/**
	 * Instantiate
	 */
	public CeilingFilter(){
		
	}
	
	public BasicCeiling get(Object object) {
		return (BasicCeiling) object;
	}

	public boolean matches(Object object) {
		return (object instanceof BasicCeiling);
	}

}
