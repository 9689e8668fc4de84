/*
 * Attribute names that BasicIMTCabinet reads for its unit code and base style.
 */
package net.dalmedex.catalogs.imt;

public interface SimoImtAttributeNameConstants
{
	String SIMO_IMT_UNIT_CODE = "SIMO_IMT_Unit_Code";
	String SIMO_IMT_CABINET_BASE = "SIMO_IMT_Cabinet_Base";
}
