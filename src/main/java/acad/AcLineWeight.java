/*
 * Line weight codes whose values repeat the digits in each name, from 0 to 211.
 */
package acad;

public interface AcLineWeight
	{
	int acLnWt000 = 0;
	int acLnWt005 = 5;
	int acLnWt009 = 9;
	int acLnWt013 = 13;
	int acLnWt015 = 15;
	int acLnWt018 = 18;
	int acLnWt020 = 20;
	int acLnWt025 = 25;
	int acLnWt030 = 30;
	int acLnWt035 = 35;
	int acLnWt040 = 40;
	int acLnWt050 = 50;
	int acLnWt053 = 53;
	int acLnWt060 = 60;
	int acLnWt070 = 70;
	int acLnWt080 = 80;
	int acLnWt090 = 90;
	int acLnWt100 = 100;
	int acLnWt106 = 106;
	int acLnWt120 = 120;
	int acLnWt140 = 140;
	int acLnWt158 = 158;
	int acLnWt200 = 200;
	int acLnWt211 = 211;
	/**
	 * Negative codes -1 to -3 name by-layer, by-block and default weights, kept apart from the
	 * non-negative values above.
	 */
	int acLnWtByLayer = -1;
	int acLnWtByBlock = -2;
	int acLnWtByLwDefault = -3;
	}
