/*
 * Menu group codes: base 0, partial 1.
 */
package acad;

public interface AcMenuGroupType
	{
	int acBaseMenuGroup = 0;
	int acPartialMenuGroup = 1;
	}
