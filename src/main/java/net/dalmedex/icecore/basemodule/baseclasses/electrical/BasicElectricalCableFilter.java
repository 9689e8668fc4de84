/*
 * Type filter that accepts any BasicElectricalCable, including subclasses, and returns it cast to
 * that type.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import net.lanmerex.utilities.TypeFilter;

public class BasicElectricalCableFilter implements TypeFilter<BasicElectricalCable> {

	public boolean matches(Object o) {
		return o instanceof BasicElectricalCable;
	}

	public BasicElectricalCable get(Object o) {
		return (BasicElectricalCable)o;
	}
	
}
