/*
 * Codes 0 to 2 for union, intersection and subtraction operations.
 */
package acad;

public interface AcBooleanType
	{
	int acUnion = 0;
	int acIntersection = 1;
	int acSubtraction = 2;
	}
