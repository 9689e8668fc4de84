/*
 * Describes a single grip on a host entity. A grip has an ID, an enabled state and an active
 * state, locations, a 2D node and drawing or painting. It also handles mouse events and pseudo
 * transforms. The owning Ice2DGripAspect uses the ID, enabled state and active state to draw,
 * destroy and choose among its grips.
 */
package com.dalmedex.icebox.icecore.aspects.grips;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Render2D;

public interface Ice2DGripContributor
{
	/**
	 * BasicIce2DGripAspect.drawGrips draws an enabled contributor and calls destroy on a disabled
	 * one.
	 */
	public boolean isEnabled();
	
	public void destroy();
	
	public Ice2DNode get2DNode();
	
	public void drawGrip(int gripIdx, Ice2DContainer container);
	
	public int getFadeValue();
	
	public Point3f getLocation();
	
	public Point3f getAnchorLocation();
	
	/**
	 * In BasicIce2DGripContributor, a grip is visible only when no grip is active or when it is
	 * the active one.
	 */
	public boolean isVisible();
	
	public String getDisplayValue();
	
	public void mouseDragged(MouseEvent me, boolean snapMatch, Point3f locMatch);
	
	public void mousePressed(MouseEvent me, boolean snapMatch, Point3f locMatch);
	
	public void mouseReleased(MouseEvent me, boolean snapMatch, Point3f locMatch);
	
	public void mouseOver(Point3f viewPos, Render2D viewRenderer);
	
	public void paint(Graphics2D g, Transform3D bottomToTop);
	
	public void cancel();
	
	/**
	 * Used as the map key in BasicIce2DGripAspect, so a repeated ID replaces the earlier grip.
	 */
	public String getID();
	
	/**
	 * The aspect's getActiveGripID returns the ID of the first contributor it finds that returns
	 * true here.
	 */
	public boolean isActive();
	
	public IceEntity getGripHost();
	
	public void applyPseudoMatrices(Matrix4f pseudoMove, Vector3f pseudoRotate);
	
	public void cancelAllPseudoActions();
}
