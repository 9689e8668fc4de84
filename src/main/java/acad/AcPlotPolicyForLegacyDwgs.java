/*
 * Plot policy codes for legacy drawings: default 0, query 1, legacy 2.
 */
package acad;

public interface AcPlotPolicyForLegacyDwgs
	{
	int acPolicyLegacyDefault = 0;
	int acPolicyLegacyQuery = 1;
	int acPolicyLegacyLegacy = 2;
	}
