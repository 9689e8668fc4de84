/*
 * Line spacing codes: at least 1, exactly 2; no code is 0.
 */
package acad;

public interface AcLineSpacingStyle
	{
	int acLineSpacingStyleAtLeast = 1;
	int acLineSpacingStyleExactly = 2;
	}
