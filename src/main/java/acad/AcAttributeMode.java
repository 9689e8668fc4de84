/*
 * Attribute mode codes; the nonzero ones are single bits, so 1 | 4 = 5 keeps both.
 */
package acad;

public interface AcAttributeMode
	{
	int acAttributeModeNormal = 0;
	int acAttributeModeInvisible = 1;
	int acAttributeModeConstant = 2;
	int acAttributeModeVerify = 4;
	int acAttributeModePreset = 8;
	}
