/*
 * ISO pen width codes whose values repeat the digits in each name, plus -1 for unknown.
 */
package acad;

public interface AcISOPenWidth
	{
	int acPenWidth013 = 13;
	int acPenWidth018 = 18;
	int acPenWidth025 = 25;
	int acPenWidth035 = 35;
	int acPenWidth050 = 50;
	int acPenWidth070 = 70;
	int acPenWidth100 = 100;
	int acPenWidth140 = 140;
	int acPenWidth200 = 200;
	int acPenWidthUnk = -1;
	}
