/*
 * Plot policy codes: named 0, legacy 1.
 */
package acad;

public interface AcPlotPolicy
	{
	int acPolicyNamed = 0;
	int acPolicyLegacy = 1;
	}
