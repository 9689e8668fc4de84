/*
 * Integer off and on codes, 0 and 1.
 */
package acad;

public interface AcOnOff
	{
	int acOff = 0;
	int acOn = 1;
	}
