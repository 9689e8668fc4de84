/*
 * Keyboard accelerator preference codes: classic 0, custom 1.
 */
package acad;

public interface AcKeyboardAccelerator
	{
	int acPreferenceClassic = 0;
	int acPreferenceCustom = 1;
	}
