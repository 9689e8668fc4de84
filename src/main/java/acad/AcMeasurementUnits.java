/*
 * Measurement system codes: English 0, metric 1.
 */
package acad;

public interface AcMeasurementUnits
	{
	int acEnglish = 0;
	int acMetric = 1;
	}
