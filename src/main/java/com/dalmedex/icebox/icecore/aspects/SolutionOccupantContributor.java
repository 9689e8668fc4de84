package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.Solution;

/**
 * Implement this interface when you want to be able to create an entity that can join a solution. The "joinSolution" call requires that a solution is provided,
 * as well as the solution's container entity.
 *
 */
public interface SolutionOccupantContributor
{
	/**
	 * exitSolution receives no arguments, so anything it needs must be kept from the join call.
	 */
	public void joinSolution(Solution solution, IceEntity solutionContainer);
	public void exitSolution();
}
