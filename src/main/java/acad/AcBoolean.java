/*
 * Integer false and true codes, 0 and 1.
 */
package acad;

public interface AcBoolean
	{
	int acFalse = 0;
	int acTrue = 1;
	}
