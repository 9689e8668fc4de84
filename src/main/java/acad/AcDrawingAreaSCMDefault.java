/*
 * Codes choosing repeat last command (0) or SCM (1) as the default.
 */
package acad;

public interface AcDrawingAreaSCMDefault
	{
	int acRepeatLastCommand = 0;
	int acSCM = 1;
	}
