/*
 * Codes choosing automatic (0) or shift-to-acquire (1) alignment point acquisition.
 */
package acad;

public interface AcAlignmentPointAcquisition
	{
	int acAlignPntAcquisitionAutomatic = 0;
	int acAlignPntAcquisitionShiftToAcquire = 1;
	}
