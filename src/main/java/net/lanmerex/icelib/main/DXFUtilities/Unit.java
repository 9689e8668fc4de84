package net.lanmerex.icelib.main.DXFUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The length unit a DXF/DWG drawing is drawn in, with the factor that turns its lengths into
 * inches (the unit plans are kept in). Inch and millimetre are the units offered first; the
 * others are offered on request.
 */
public enum Unit {
	inch("Inches", 1.0),
	millimeter("Millimeters", 1.0 / 25.4),
	centimeter("Centimeters", 1.0 / 2.54),
	decimeter("Decimeters", 10.0 / 2.54),
	meter("Meters", 100.0 / 2.54),
	foot("Feet", 12.0),
	yard("Yards", 36.0),
	mil("Mils", 0.001);

	private final String name;
	private final double factor;

	private Unit(String name, double factor) {
		this.name = name;
		this.factor = factor;
	}

	/**
	 * @return the name shown to the user
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the number of inches in one of this unit
	 */
	public double getFactor() {
		return factor;
	}

	/**
	 * @return the units offered first: inches and millimetres
	 */
	public static Unit[] getInitialSelection() {
		return new Unit[] { inch, millimeter };
	}

	/**
	 * @return every unit except those of {@link #getInitialSelection()}
	 */
	public static Unit[] getAllUnitsButInitial() {
		List<Unit> others = new ArrayList<Unit>(Arrays.asList(values()));
		others.removeAll(Arrays.asList(getInitialSelection()));
		return others.toArray(new Unit[others.size()]);
	}

	@Override
	public String toString() {
		return name;
	}
}
