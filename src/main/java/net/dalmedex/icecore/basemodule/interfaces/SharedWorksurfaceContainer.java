/*
 * Declares a container type, itself a TypeableInterface, that answers WorksurfaceIntersection
 * queries by point, by point plus Rotation, or by ILineInterface. It can merge another container
 * into itself and build a WorksurfaceInterface from a collection of WorksurfaceSegmentIntent.
 * WorksurfaceIntersection points back here through getSharedWorksurfaceContainer, so the two types
 * refer to each other.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.WorksurfaceSegmentIntent;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;

public interface SharedWorksurfaceContainer extends TypeableInterface
{


	public Vector<WorksurfaceIntersection> getWorksurfaceIntersectionFromContainerAndCache(Point3f point);


	/**
	 * Returns nothing, so results reach the caller only through the Collection passed in.
	 */
	public void getWorksurfaceIntersectionsForILine(ILineInterface iLine, Collection<WorksurfaceIntersection> collection);


	/**
	 * The point-only lookup yields a Vector, so several intersections can match one point; the
	 * overload below adds a Rotation and yields a single intersection.
	 */
	public Vector<WorksurfaceIntersection> getWorksurfaceIntersection(Point3f point);


	public WorksurfaceIntersection getWorksurfaceIntersection(Point3f point, Rotation rotation);


	public void merge(SharedWorksurfaceContainer otherSharedWorksurfaceContainer);


	/**
	 * Exposes the concrete GeneralSharedWorksurfaceContainer type rather than this interface.
	 */
	public GeneralSharedWorksurfaceContainer getGeneralSharedWorksurfaceContainer();

public WorksurfaceInterface getWorksurface(Collection<WorksurfaceSegmentIntent> allLeftSegments);
}
