package net.lanmerex.icelib.ui;

import java.util.Vector;

import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Results come back through the two caller-supplied vectors, not through a return value.
 */
public interface IndicatorAttributeValidator {
	
	
	// if the given attribute is an indicator attribute, populate the proxy and value vectors with the 
	//   appropriate values.  If it isn't, leave the vectors untouched
	public void getIndicatorAttributeValues(Attribute attribute, Vector<OptionProxyValue> proxyValues, Vector values);

}
