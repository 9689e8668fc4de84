package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.Solution;

/**
 * This is an (optional) base implementation for someone who wants to implement {@link SolutionOccupantContributor} and doesn't want
 * to take the time to plug in a couple of methods for a one time use.
 * 
 * 
 */
public class BaseSolutionOccupantContributor implements SolutionOccupantContributor {

	/**
	 * Both hooks are no-ops, so the class can be used as it is, or extended by overriding only the
	 * hook needed.
	 */
	@Override
	public void joinSolution(Solution solution, IceEntity hostEntity) { 
		// Doesn't do anything by default
	}

	@Override
	public void exitSolution() {
		// Doesn't do anything by default
	}

}
