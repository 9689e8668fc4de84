/*
 * Declares how a side-elevation entity builds its default rectangle for a SideElevationPaintable
 * under an ICadBlockNode, with or without an explicit list of elevation points.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icecad.cadtree.ICadBlockNode;

public interface SideElevationEntity {


	public void createDefaultRectForSideElevationEntities(SideElevationPaintable paintable,ICadBlockNode node);


	/**
	 * Same as the two-argument form, with a caller-supplied List of Point3f added.
	 */
	public void createDefaultRectForSideElevationEntities(SideElevationPaintable paintable,ICadBlockNode node,List<Point3f> elevationPoints);
}
