/*
 * Integer codes 0 to 2 for disabled, on-detect and on-command demand loading.
 */
package acad;

public interface AcARXDemandLoad
	{
	int acDemanLoadDisable = 0;
	int acDemandLoadOnObjectDetect = 1;
	int acDemandLoadCmdInvoke = 2;
	}
