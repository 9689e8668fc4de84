package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.Solution;

/**
 * This aspect provides a generic way to attach an indivisible entity stamp/sticker/placart to a solution. Furthermore, it can become a solution occupant
 * through a specific channel of contributors.
 *
 */
public interface SolutionOccupantAspect extends IceAspect
{
	public String getOccupantID();

	public void joinSolution(Solution solution, IceEntity solutionContainer);

	public void exitSolution();

	public Solution getSolution();

	/**
	 * Contributors have the same join and exit signatures as this aspect, so an occupant can
	 * forward both calls to them.
	 */
	public void addContributor(SolutionOccupantContributor contributor);

}
