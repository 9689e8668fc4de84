/*
 * Contract for an aspect that shows a detail host in elevations. Implementations draw it on the 2D
 * canvas and in CAD, collect its dimensions, find its center, supply a tool tip and check that its
 * references still hold. Through its parent interfaces it also carries IceAspect and
 * initialization behaviour.
 */
package com.dalmedex.icebox.icecore.elevations;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;

import java.util.BitSet;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.IceDimensionInterface;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public interface IceElevationDetailAspect extends IceAspect, IceAspectInitialization{

	/**
	 * An implementation may destroy the host when its references no longer hold, as
	 * GroupedElevationDetailAspect does.
	 */
	public void validateReferences();
	
	public void gatherDimensions(ElevationEntity elevation, IceDimensionUpdater updater ,
			Map<Object, IceDimensionInterface> newDimensionTracker, BitSet sidesOfDimensions);
	
	public Point3f calculateDetailCenter();
	public void drawElevation2D(int side2D, Ice2DElevationNode elevationContainer, boolean clickable, SolutionSetting solution);
	
	public void drawElevationCadDotNet(ElevationEntity elevation, int side2D,
			IceCadNodeContainer nodeGroup, IceCadIceApp app,
			IceCadCompositeBlock cb);
	
	/**
	 * In the grouped implementation, the result depends on the side recorded by the latest
	 * drawElevationCadDotNet call.
	 */
	public Matrix4f getElevationSpaceCorrectionMatrixForCAD(ElevationEntity elevationEntity, TransformableEntity entity);
	
	
	public String getElevationToolTip(ElevationEntity elevation, Point3f pickPoint);
}
