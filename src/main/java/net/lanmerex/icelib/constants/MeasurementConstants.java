package net.lanmerex.icelib.constants;

/**
 * Interface fields are implicitly static. The tackable span works out to 609.6 / 25.4 = 24 inches,
 * and 39.37 inches is about 1000 mm.
 */
public interface MeasurementConstants {
	/**
	 * A standard multiplier for converting inches to millimeters.
	 */
	public final float INCH_TO_MM_MULTIPLIER = 25.4f;
	
	/**
	 * Should be used anytime an area is being compared against another
	 * area value.  There may be small errors in accuracy that cause
	 * seemingly identical areas between panels to in reality have
	 * small decimal offsets.
	 */
	public final float AREA_COMPARISON_TOLERANCE = 0.25f;
	
	/**
	 * Maximum panels span s/h - measured in inches. 
	 */
	public final float MAXIMUM_PANEL_SPAN = 39.37f;

	/**
	 * Maximum tackable (internal) panels span s/h - measured in inches. 
	 */
	public final float MAXIMUM_TACKABLE_PANEL_SPAN = 609.6f / INCH_TO_MM_MULTIPLIER;

}
