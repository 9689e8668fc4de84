/*
 * Marker type with no methods, used to tag electrical products by type.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

public interface Version3ElectricalProduct
{	
}
