package com.dalmedex.icerealdwg.dwgdxfimport;

/**
 * The unit of a drawing's coordinates, with its factor to inches.
 */
public enum DwgDxfDrawingUnit
{
	/** No unit given; coordinates are taken as inches. */
	Unitless(1.0),
	Inches(1.0),
	Feet(12.0),
	Millimeters(1.0 / 25.4),
	Centimeters(1.0 / 2.54),
	Meters(1.0 / 0.0254);

	private final double factor;

	private DwgDxfDrawingUnit(double factor)
	{
		this.factor = factor;
	}

	/**
	 * What a coordinate in this unit is multiplied by to give inches.
	 */
	public double getFactor()
	{
		return factor;
	}
}
