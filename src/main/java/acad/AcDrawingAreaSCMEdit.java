/*
 * Edit-mode codes: repeat last command 0, SCM 1.
 */
package acad;

public interface AcDrawingAreaSCMEdit
	{
	int acEdRepeatLastCommand = 0;
	int acEdSCM = 1;
	}
