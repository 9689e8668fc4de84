/*
 * Holds five string-keyed lookup tables as public HashMaps that callers read and fill directly.
 * The constructor creates them empty, and clear() empties all five while keeping the same map
 * instances, so references held elsewhere stay valid.
 */
package net.lanmerex.icelib.main;

import java.util.HashMap;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class CoreDataGroup
{
	public HashMap<String, LightWeightTypeObject> LWTypes;
	public HashMap<String, OptionObject> options;
	public HashMap<String, TypeObject> types;
	public HashMap<String, AttributeProxy> attributeProxies;
	public HashMap<String, Attribute> attributes;
	
	public CoreDataGroup()
	{
		LWTypes = new HashMap<String, LightWeightTypeObject>();
		options = new HashMap<String, OptionObject>();
		types = new HashMap<String, TypeObject>();
		attributeProxies = new HashMap<String, AttributeProxy>();
		attributes = new HashMap<String, Attribute>();
	}

	public void clear()
	{
		LWTypes.clear();
		options.clear();
		types.clear();
		attributeProxies.clear();
		attributes.clear();
	}
}
