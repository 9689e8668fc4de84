/*
 * Type filter that accepts only BasicSubILine instances and casts a matched object to that type.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.utilities.TypeFilter;

public class BasicSubILineFilter implements TypeFilter<BasicSubILine>{
	public boolean matches(Object obj){
		return obj instanceof BasicSubILine;
	}
    
	public BasicSubILine get(Object obj){
		return (BasicSubILine)obj;
	}
}
