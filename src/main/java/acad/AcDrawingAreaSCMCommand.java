/*
 * Codes 0 to 2 for the drawing area SCM command setting.
 */
package acad;

public interface AcDrawingAreaSCMCommand
	{
	int acEnter = 0;
	int acEnableSCMOptions = 1;
	int acEnableSCM = 2;
	}
