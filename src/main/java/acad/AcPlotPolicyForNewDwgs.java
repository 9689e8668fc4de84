/*
 * Plot policy codes for new drawings: default 0, legacy 1.
 */
package acad;

public interface AcPlotPolicyForNewDwgs
	{
	int acPolicyNewDefault = 0;
	int acPolicyNewLegacy = 1;
	}
