/*
 * Angle unit codes 0 to 3: degrees, degree-minute-seconds, grads and radians.
 */
package acad;

public interface AcAngleUnits
	{
	int acDegrees = 0;
	int acDegreeMinuteSeconds = 1;
	int acGrads = 2;
	int acRadians = 3;
	}
