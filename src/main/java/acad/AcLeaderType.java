/*
 * Leader codes 0 to 3, pairing line or spline with or without an arrow.
 */
package acad;

public interface AcLeaderType
	{
	int acLineNoArrow = 0;
	int acSplineNoArrow = 1;
	int acLineWithArrow = 2;
	int acSplineWithArrow = 3;
	}
