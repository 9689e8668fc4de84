/*
 * Declares what a grid host exposes: the reference polygon and its reference point, the origin, X
 * and Y spacings, thickness, rotation, polygon id, layer name, line colour and thickness, seam
 * filter tolerances, and the host entity with its world-space matrix.
 */
package com.dalmedex.icebox.icecore.gridtool;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonReferencePoint;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;

import java.awt.Color;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.TransformableEntity;

public interface GridToolHost extends IceEntity
{
	SimplePolygon getReferencePolygon();
	GridToolOrigin getOrigin();
	float getXSpacing();
	float getYSpacing();
	float getGridThickness();
	PolygonReferencePoint getPolygonReferencePoint();
	float getRotation();
	String getPolygonID();
	String getLayerName();
	float getGridLineThickness();
	java.awt.Color getGridColor();
	net.lanmerex.icelib.main.TransformableEntity getHostEntity();
	javax.vecmath.Matrix4f getEntWorldSpaceMatrix();
	float getInnerXSeamFilterTolerance();
	float getInnerYSeamFilterTolerance();
}
