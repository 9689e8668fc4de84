/*
 * Codes choosing prompt (0) or automatic assignment (1) of insertion units.
 */
package acad;

public interface AcInsertUnitsAction
	{
	int acInsertUnitsPrompt = 0;
	int acInsertUnitsAutoAssign = 1;
	}
