/*
 * Extension codes 0 to 3: none, this entity, other entity, both.
 */
package acad;

public interface AcExtendOption
	{
	int acExtendNone = 0;
	int acExtendThisEntity = 1;
	int acExtendOtherEntity = 2;
	int acExtendBoth = 3;
	}
