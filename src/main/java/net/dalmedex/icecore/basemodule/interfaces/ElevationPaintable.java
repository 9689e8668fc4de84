/*
 * Contract for a transformable entity drawn in elevation views: it reports which side a point
 * falls on, adds and lists elevations, gives its length and height, and says which boundary lines
 * and whether single or multiple elevations to draw.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ElevationEntity;

public interface ElevationPaintable extends TransformableInterface, ClusterElevationPaintable 
{
	/**
	 * Default marker pull-back shared by implementers; getElevationMarkerPullback takes a side, so
	 * the value can differ per side.
	 */
	public static final float DEFAULT_ELEVATION_MARKER_PULLBACK = 5f;
	int getElevationSide(Point3f point);		
	ElevationEntity addElevation(int elevationStartStatus, Point3f startPt, int side);		
	Iterator<ElevationEntity> getElevations();
	
	@Deprecated
	void setElevationsDirty();
	
	float getLength();
	float getHeight();
	boolean drawElevationCeilingLine();
	boolean drawElevationFloorLine();
	boolean drawElevationStartLine();
	boolean drawElevationEndLine();	
	void setElevationsModified();
	boolean shouldDrawSingleElevation();
	boolean shouldDrawMultipleElevation();
	float getElevationMarkerPullback(int side);
}
