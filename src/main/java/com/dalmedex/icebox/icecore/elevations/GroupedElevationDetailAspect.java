/*
 * Elevation behaviour for a GroupedDetailEntity host: each operation walks the host's entities to
 * detail and passes drawing, dimensioning and tool-tip work to them. A click point just off the
 * host on the requested side lets every ElevationPaintable member choose its own side. That side
 * is swapped into the container or elevation before the member draws and is put back afterwards.
 * drawElevationCadDotNet records the pre-draw side in originalSide, which
 * getElevationSpaceCorrectionMatrixForCAD later restores for the length of its call.
 */
package com.dalmedex.icebox.icecore.elevations;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.details.GroupedDetailEntity;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimensionInterface;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class GroupedElevationDetailAspect extends BaseIceElevationDetailAspect {

	/**
	 * Side the elevation had when drawElevationCadDotNet last started; 0 until that method runs.
	 */
	private int originalSide = 0; //For CAD only

	public void gatherDimensions(ElevationEntity elevation, IceDimensionUpdater updater ,
			Map<Object, IceDimensionInterface> newDimensionTracker, BitSet sidesOfDimensions) {
		
		GroupedDetailEntity host = (GroupedDetailEntity) getHostEntity();
		int side2D = elevation.getSide();
		
		Point3f clickPoint = getClickPointForSide(host, side2D);
		
		for (IceEntity e : host.getEntitiesToDetail()) {
			// Each member starts from the elevation's side and, if it is ElevationPaintable,
			// replaces it with its own side as seen from the click point; only AutoDimensionable
			// members add dimensions, using their own X and Y offsets.
			int side = elevation.getSide();
			if (e instanceof ElevationPaintable) {
				side = ((ElevationPaintable) e).getElevationSide(clickPoint);
			}
			if (e instanceof AutoDimensionable) {
				AutoDimensionable ad = (AutoDimensionable) e; 
				ad.populateDimensionForElevation(host, updater, side, sidesOfDimensions, ad.getOffsetX(), ad.getOffsetY());
			}
		}
	}
	
	public Point3f getClickPointForSide(TransformableEntity host, int side2D) {
		Point3f clickPoint = new Point3f();
		// Side 0 picks the host-local point (0, -5, 0) and any other side picks (0, 5, 0), each
		// mapped to world space: a point 5 units from the host's origin along its local Y axis, on
		// opposite sides.
		if (side2D == 0) {
			clickPoint = host.convertPointToWorldSpace(new Point3f(0, -5, 0));
		} else {
			clickPoint = host.convertPointToWorldSpace(new Point3f(0, 5, 0));
		}
		return clickPoint;
	}
	
	public Point3f calculateDetailCenter() {
		GroupedDetailEntity host = (GroupedDetailEntity) getHostEntity();
		Point3f minPoint = new Point3f(Float.MAX_VALUE, 0, 0);
		Point3f maxPoint = new Point3f(-(Float.MAX_VALUE), 0, 0);
		
		//We need to convert all points into the space of one of the objects inside the 
		// group so we pick the first one
		Point3f pointInLocalSpace, pointInGroupedSpace;
		Matrix4f mat2World = null;
		TransformableEntity groupedSpaceEnt = null;
		for (IceEntity e : host.getEntitiesToDetail()) {
			if (!(e instanceof TransformableEntity)) {
				continue;
			} else {
				TransformableEntity te = (TransformableEntity) e;
				// The first TransformableEntity becomes the reference space, and mat2World being
				// non-null marks that it has been chosen; members of other types are ignored.
				if (mat2World == null ) {
					groupedSpaceEnt = te;
					mat2World = new Matrix4f();
					mat2World.setIdentity();
					mat2World.mul(te.getEntWorldSpaceMatrix());
					mat2World.invert();
				}
				// Each member contributes two x values, its local origin and its far end at
				// XDimension, both expressed in the reference member's space; only x is tracked.
				pointInLocalSpace = new Point3f(0, 0, 0);
				Point3f rightPoint = new Point3f(te.getXDimension(), 0, 0);
				
				pointInGroupedSpace = MathUtilities.convertSpaces(pointInLocalSpace, te, groupedSpaceEnt);
				rightPoint = MathUtilities.convertSpaces(rightPoint, te, groupedSpaceEnt);
				
				if (pointInGroupedSpace.x > maxPoint.x) {
					maxPoint.x = pointInGroupedSpace.x;
				}
				if (pointInGroupedSpace.x < minPoint.x) {
					minPoint.x = pointInGroupedSpace.x;
				}
				if (rightPoint.x > maxPoint.x) {
					maxPoint.x = rightPoint.x;
				}
				if (rightPoint.x < minPoint.x) {
					minPoint.x = rightPoint.x;
				}
			}
		}
		// The center is min plus half width. For example, members spanning 0..10 and 10..16 in
		// reference space give min 0, max 16 and half width 8, so the center is at x 8; that point
		// is then mapped back to world space with y and z at 0 in the reference space. At least
		// one member must be a TransformableEntity, otherwise groupedSpaceEnt is still null here.
		float halfWidth = (maxPoint.x - minPoint.x) / 2;
		
		Point3f reverseConvertPt = groupedSpaceEnt.convertPointToWorldSpace(new Point3f(minPoint.x + halfWidth, 0, 0));
		
		return reverseConvertPt;
		
	}
	
	public void drawElevation2D(int side2D, Ice2DElevationNode elevationContainer, boolean clickable, SolutionSetting solution) {
		
		
		GroupedDetailEntity host = (GroupedDetailEntity) getHostEntity();
		// The container's own side is saved because each ElevationPaintable member overwrites it;
		// a member that is not ElevationPaintable draws with whatever side the previous member
		// left.
		int trueSide = elevationContainer.getSide();
		Point3f clickPoint = getClickPointForSide(host, elevationContainer.getSide());

		for (IceEntity ne : host.getEntitiesToDetail()) {
			if (ne instanceof ElevationPaintable) {
				elevationContainer.setSide(((ElevationPaintable) ne).getElevationSide(clickPoint));		
			}
			if (ne instanceof EntityObject) {
				((EntityObject) ne).draw2DElevation(side2D, elevationContainer, clickable, solution);
			}
		}	
		// Restores the saved side so later users of the container see its own side again.
		elevationContainer.setSide(trueSide);
	}

	public void validateReferences() {
		GroupedDetailEntity host = (GroupedDetailEntity) getHostEntity();
		boolean shouldDelete = false;
		
		// Checks run only when the host has a main solution. With a member list, one EntityObject
		// lacking a solution is enough and the loop stops there, while an empty list deletes
		// nothing. Without a list, the host is deleted when it has no child nodes.
		if (host.getMainSolution() != null) {
			Collection c = host.getEntitiesToDetail();
			if (c!=null) {
				for (Iterator i = c.iterator(); i.hasNext() && !shouldDelete;) {
					IceEntity e = (IceEntity) i.next();
					if ((e instanceof EntityObject) && 
							(((EntityObject) e).getMainSolution() == null)) {
						shouldDelete = true;						
					}
				}
			} else {
				if (NodeAspectUtilities.getChildCount(host) == 0) {
					shouldDelete=true;
				}
			}
		}
		if (shouldDelete) {
			host.destroy();
		}
	}

	public String getElevationToolTip(ElevationEntity elevation, Point3f pickPoint) {
		
		
		// The absolute local x of the pick point is used as a point on the host's x axis. It is
		// mapped into each member's space and tested against 0 < x ≤ XDimension, e.g. 12 falls in
		// a member that starts at host x 10 with width 5 (local x 2). The first match supplies the
		// text, and with no match the generic label is returned.
		Point3f p = elevation.convertPointToLocal(pickPoint);
		float distFromY = Math.abs(p.x);
		GroupedDetailEntity host = (GroupedDetailEntity) getHostEntity();
		
		Point3f clickPoint = getClickPointForSide(host, elevation.getSide());
		
		for (IceEntity e : host.getEntitiesToDetail()) {
			if ( e instanceof TransformableEntity) {
				TransformableEntity te = (TransformableEntity) e;
				Point3f finalPoint = MathUtilities.convertSpaces(new Point3f(distFromY, 0, 0), host, te);
				
				if (finalPoint.x > 0 && finalPoint.x <= te.getXDimension()) {
					String sideString = "";
					// Members that are not ElevationPaintable get an empty side label.
					if (e instanceof ElevationPaintable) {
						if (((ElevationPaintable) e).getElevationSide(clickPoint) == 0) {
							sideString = "Side A";
						} else {
							sideString = "Side B";
						}
					}
					return "Elevation " + sideString + "  -  " + te.getToolTip(pickPoint); 
				}
			}
		}
		return "Elevation Group";
		
	}

	public void drawElevationCadDotNet(ElevationEntity elevation, int side2D,
			IceCadNodeContainer nodeGroup, IceCadIceApp app, IceCadCompositeBlock cb) {
		
		GroupedDetailEntity host = (GroupedDetailEntity) getHostEntity();
		// Kept in a field rather than a local so getElevationSpaceCorrectionMatrixForCAD can use
		// the side the elevation had before members changed it.
		originalSide = elevation.getSide();

		Point3f clickPoint = getClickPointForSide(host, elevation.getSide());

		for (IceEntity ne : host.getEntitiesToDetail()) {
			if (ne instanceof ElevationPaintable) {
				// Unlike drawElevation2D, this changes the elevation entity itself rather than a
				// 2D container; the side is reset after the loop.
				elevation.setSide(((ElevationPaintable) ne).getElevationSide(clickPoint));		
			}
			if (ne instanceof EntityObject) {
				((EntityObject) ne).drawIceCadElevationDotNet(elevation, app, nodeGroup, cb, side2D);
			}
		}	
		elevation.setSide(originalSide);
	}
	
	public Matrix4f getElevationSpaceCorrectionMatrixForCAD(ElevationEntity elevationEntity, TransformableEntity entity)
	{
		//Allow the isComponent... method to acquire the correct side
		int side = elevationEntity.getSide();
		// Swaps in originalSide only for the length of the call, then restores the side the
		// elevation had, so callers see no lasting change.
		elevationEntity.setSide(originalSide);
	
		Matrix4f m = entity.getElevationSpaceCorrectionMatrix(elevationEntity);
				
		elevationEntity.setSide(side);
		
		return m;

	}

}
