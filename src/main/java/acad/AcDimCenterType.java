package acad;

/**
 * "None" is the highest code, 2, not 0.
 */
public interface AcDimCenterType
	{
	int acCenterMark = 0;
	int acCenterLine = 1;
	int acCenterNone = 2;
	}
