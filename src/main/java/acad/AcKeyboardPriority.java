/*
 * Keyboard priority codes 0 to 2, for object snap versus entry.
 */
package acad;

public interface AcKeyboardPriority
	{
	int acKeyboardRunningObjSnap = 0;
	int acKeyboardEntry = 1;
	int acKeyboardEntryExceptScripts = 2;
	}
