package com.dalmedex.icebox.canvas2d.elevations;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;

/**
 * Read-only inputs for one elevation draw pass. isTemporary decides whether contributors keep
 * track of what they add. The basic implementation reports temporary when the container has no
 * root node.
 */
public interface Ice2DElevationProvisionalDrawContext {

	/**
	 * Returns an identifier of the listener related to this context.
	 * 
	 * @return A 32-bit signed integer.
	 */
	public int getListenerID();

	/**
	 * Returns the container to which contributions should be draw.
	 * 
	 * @return An instance of {@link Ice2DContainer}.
	 */
	public Ice2DContainer getContainer();

	/**
	 * Indicates if contributors should draw tile images.
	 * 
	 * @return True if the caller is requesting the draw for only tile images.
	 */
	public boolean isDrawTile();

	/**
	 * Gets the context of the {@link SolutionSetting} for which the elevation
	 * contribution should be made.
	 * 
	 * @return An instance of {@link SolutionSetting} if a context exists;
	 *         otherwise null, if the caller isn't concerned about
	 *         SolutionSetting of the context.
	 */
	public SolutionSetting getSettings();

	/**
	 * Gets the value indicating if the target node for the elevation to be
	 * contributed into the scene graph is temporary.
	 * 
	 * <p>
	 * If the node is temporary, the provisional draw contributor will not need
	 * to do any bookkeeping of the contribution made to the node. Otherwise,
	 * the node is not temporary and does not serve solely as a drawing target;
	 * the scene graph of the node will be part of the Icebox workflow.
	 * </p>
	 * 
	 * @return true if it's a temporary contribution; otherwise false.
	 */
	public boolean isTemporary();
}
