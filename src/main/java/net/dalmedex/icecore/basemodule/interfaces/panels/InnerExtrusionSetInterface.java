/*
 * Contract for an inner extrusion set, which is both an extrusion and a stick line. It carries the
 * full stick-line geometry along with settable start and end points. It adds validity and
 * duplicate checks, per-side break and user-created flags, per-side access to internal extrusions,
 * and a move that takes an x offset, an x location and a zero-location flag.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicInternalExtrusion;
import net.dalmedex.icecore.basemodule.baseclasses.panels.ExtrusionPoint;

public interface InnerExtrusionSetInterface extends ExtrusionInterface,
		StickLineInterface {
	public void fixMe();

	public boolean isDuplicate(InnerExtrusionSetInterface anotherExtrusionSet);

	public boolean isInvalid();

	public void solveExtrusion();

	/**
	 * setDeletedByFrame and isDeletedByFrame repeat StickLineInterface signatures, so one
	 * implementation satisfies both interfaces.
	 */
	public void setDeletedByFrame(boolean b);

	public boolean isDeletedByFrame();

	public void setParentPanelNotIntegrated();

	public boolean isNotBrokenTile();

	public boolean projectionInsideExtrusion(Point3f point3f);

	public void setStartPoint(ExtrusionPoint startPoint);

	public void setEndPoint(ExtrusionPoint endPoint);

	public void setBreakAttributes(int side, boolean value);

	public boolean isInBeltLineArea();

	public boolean breakSide(int side);

	public BasicInternalExtrusion getInternalExtrusion(int side);

	public void saveReferenceForInnerExtrusionSet();

	public boolean isNeeded();

	public void deleteForBothSides();

	public void setSideACreatedByUser(boolean b);

	public boolean isSideACreatedByUser();

	public void setSideBCreatedByUser(boolean b);

	public boolean isSideBCreatedByUser();

	/**
	 * Takes the side as an argument, where the two setters above name side A and side B.
	 */
	public void setCreatedByUser(int side, boolean b);

	public boolean checkTileSplit();

	public void transferBreakAttributes();

	public void setCurrentLocation(float valueOf);

	public void deleteAnyLinkedExtrusion();

	public void moveableMove(float xOffset, float xLocation, boolean zeroLocation);

	public boolean isReferenceTo(boolean b, ExtrusionInterface anotherExtrusion);
}
