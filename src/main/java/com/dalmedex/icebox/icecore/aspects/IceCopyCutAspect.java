package com.dalmedex.icebox.icecore.aspects;

import java.util.Vector;

import net.lanmerex.icelib.main.Solution;

/**
 * Aspect that specifies if an Ice entity class can be saved if a solution was copied and then pasted.
 * 
 *
 */
public interface IceCopyCutAspect extends IceAspect
{
	/** returns if the given instance of an IceEntity has the capability to be copied and pasted to another location. 
	 * @return true iff the Aspect should be included in the copy or cut definition.
	 */
	public boolean isUserCopyCutEnabled();
	
	/** Copies the children of the entity that are able to be copied in the same manner as a single entity being pulled wholesale. 
	 * Invokes the undelete state upon parent return, so if the operation is to be cancelled, so should this chain of entries be.
	 * @param selectedEnts The list of items to be copied (should not need to be filtered)
	 * @param entityClips A collection of saved entities that stores the state through calls of the copy/cut chain
	 * @param solution The solution that is being copied from
	 */
	public void copy(Vector selectedEnts, Vector entityClips, Solution solution);
	
	/** Cuts the children of the entity that are able to be cuts in the same manner as a single entity being pulled wholesale.
	 * @param selectedEnts The list of items to be cut (should not need to be filtered)
	 * @param entityClips A collection of saved entities that stores the state through calls of the copy/cut chain
	 * @param solution The solution that is being cut from
	 */
	public void cut(Vector selectedEnts, Vector entityClips, Solution solution);
}
