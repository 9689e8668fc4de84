/*
 * A single setter taking a Solution, declared as the no-clone variant.
 */
package net.lanmerex.icebox.canvas2d;

import net.lanmerex.icelib.main.Solution;

public interface StampableSolutionInterface
{
	public void setStampableSolutionNoClone(Solution sol);
}
