/*
 * Insertion unit codes numbered consecutively from 0, unitless, to 20.
 */
package acad;

public interface AcInsertUnits
	{
	int acInsertUnitsUnitless = 0;
	int acInsertUnitsInches = 1;
	int acInsertUnitsFeet = 2;
	int acInsertUnitsMiles = 3;
	int acInsertUnitsMillimeters = 4;
	int acInsertUnitsCentimeters = 5;
	int acInsertUnitsMeters = 6;
	int acInsertUnitsKilometers = 7;
	/**
	 * Codes 0 to 7 run from unitless through kilometers; from 8 onward, units are not sorted by
	 * size, for example yards (10) sit between mils (9) and angstroms (11).
	 */
	int acInsertUnitsMicroinches = 8;
	int acInsertUnitsMils = 9;
	int acInsertUnitsYards = 10;
	int acInsertUnitsAngstroms = 11;
	int acInsertUnitsNanometers = 12;
	int acInsertUnitsMicrons = 13;
	int acInsertUnitsDecimeters = 14;
	int acInsertUnitsDecameters = 15;
	int acInsertUnitsHectometers = 16;
	int acInsertUnitsGigameters = 17;
	int acInsertUnitsAstronomicalUnits = 18;
	int acInsertUnitsLightYears = 19;
	int acInsertUnitsParsecs = 20;
	}
