/*
 * Integer codes selecting paper space (0) or model space (1).
 */
package acad;

public interface AcActiveSpace
	{
	int acPaperSpace = 0;
	int acModelSpace = 1;
	}
