package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Vector;

/**
 * The Overhead Segment is available above a simple line or wall segment to be used for panel mount and other task light positions.
 *
 */
public interface OverheadSegment extends SegmentBase {
	/**
	 * Lets the factory know whether there is an available location for a Panel Mount to be created.
	 * @return
	 */
	public boolean isAvailable();
	/**
	 * Call isAvailable first. Then go with this. It will create a tasklight overhead and return it. Make sure you set a location on the returned Overhead!
	 * @return Panel Mount
	 */
	public OverheadInterface getNewOverhead();
	/**
	 * Identifies this segment as available to the left or right side of a worksurface.
	 * @return
	 */
	public ILineSide getSide();
	/**
	 * Returns true if this intersection segment is set by an intersection. Useful to know if you are afsingle lineSegment or the intersection segment comprised of several lines.
	 * @return
	 */
	public boolean isIntersectionSegment();
	/**
	 * Is set when this Segment is an Intersections Segment. The task light may be linked here to become a part of the overall permitter of the segment if support exists at that point.
	 * @return
	 */
	public GeneralIntersectionInterface getPanelIntersectionAtStart();
	/**
	 * Is set when this Segment is an Intersections Segment. The task light may be linked here to become a part of the overall permitter of the segment if support exists at that point.
	 * @return
	 */
	public GeneralIntersectionInterface getPanelIntersectionAtEnd();
	/**
	 * Assuming that you now have an Overhead, if you created one, get it with this and know you are updating the one you want.
	 * @return null if no Overhead, your current Overhead otherwise.
	 */
	public OverheadInterface getMyOverhead();
	/**
	 * This returns the static nature of this overhead segment. This may be used by any class that needs to return the static dimensions of a stick.
	 * @return
	 */
	public Vector<String> getStickLengthValues();
	/**
	 * This should be checked before trying to give a module priority to stick off wall ends
	 * @return
	 */
	public boolean isOffModuleValid();
	/**
	 * This returns the maximum height limit of the panel if a Mount were to be created below it.
	 * @return
	 */
	public float getMaxMountablePanelHeightLimit();
}
