/*
 * Sets the contract for an aspect that holds a host entity's 2D grip contributors by ID. It covers
 * adding, finding, listing, drawing and destroying those grips, reporting the active grip and
 * passing pseudo transforms or their cancellation to every grip. It also takes part in aspect
 * initialization and cleanup through the interfaces it extends.
 */
package com.dalmedex.icebox.icecore.aspects.grips;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectCleanup;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;

import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;

public interface Ice2DGripAspect extends IceAspect, IceAspectInitialization, IceAspectCleanup
{
	public boolean areGripsEnabled();
	
	public void addGrip(Ice2DGripContributor grip);
	
	/**
	 * In BasicIce2DGripAspect this returns the removed contributor, or null if no contributor has
	 * that ID.
	 */
	public Ice2DGripContributor removeGrip(String contributorID);
	
	public Ice2DGripContributor getGrip(String contributorID);
	
	public List<Ice2DGripContributor> listGrips();
	
	public void destroyGrips();
	
	public void drawGrips(int gripIdx, Ice2DContainer container);
	
	/**
	 * Null means that no grip is active. BasicIce2DGripContributor.isVisible relies on this to
	 * show every grip.
	 */
	public String getActiveGripID();
	
	public void applyPseudoMatrices(Matrix4f pseudoMove, Vector3f pseudoRotate);
	
	public void cancelAllPseudoActions();
}
