package net.lanmerex.icelib.ui;

import java.util.Vector;

import javax.vecmath.Point3f;

/**
 * This interface provides methods needed by the StyleDropDownMenu to determine
 * valid options for the thumbnail substitution for the segment.
 */
public interface StyleEditableSegment {
	
	/**
	 * This method returns the elevation height of the segment. This value should 
	 * not include any border.
	 * @return The default height of the elevation.
	 */
	float getElevationHeight();
	
	/**
	 * This method returns the elevation width of the segment. This value should 
	 * not include any border.
	 * @return The default width of the elevation.
	 */
	float getElevationWidth();
	
	/**
	 * This method returns the elevation base point in the drawing of the 
	 * segment. This point should just past the border and other features 
	 * that are not displayed in the GUI.
	 * @return The elevation base point.
	 */
	Point3f getElevationBasePoint();
	
	/**
	 * This method returns true if the segment has a frame set, otherwise
	 * it will return false and hide the frame line settings in the GUI.
	 * @return True if the segment has a frameset, false if not.
	 */
	boolean hasFrameSet();
	
	/**
	 * This method returns a simple list of the frame admissible widths.
	 * @return The separated widths for the frame pieces.
	 */
	Vector<String> getTemplateWidths();
	
	/**
	 * This method returns a simple list of the frame admissible heights.
	 * @return The separated heights of the frame pieces. 
	 */
	Vector<String> getTemplateHeights();
	
	
	/**
	 * This method returns the temporary overall width of the part.
	 * @return The width.
	 */
	float getWidth();
	
	/**
	 * This method returns the temporary overall height of the part.
	 * @return The height.
	 */
	float getHeight();
	
	/**
	 * This method provides for the Style dropdown to enable the Side B elevation if the part is double-sided.
	 * @return True for part provides double-sided side B elevation drawing.
	 */
	boolean drawSideBElevation();
}
