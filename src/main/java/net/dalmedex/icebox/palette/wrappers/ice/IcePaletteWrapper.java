/*
 * Declares the ice palette operations: handling session solutions, resetting the palette on a
 * cancel, and looking up a stamp's solution by its path.
 */
package net.dalmedex.icebox.palette.wrappers.ice;

import java.util.Collection;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.Solution;

public abstract class IcePaletteWrapper {
	public abstract void refreshSessionSolutions(boolean b);
	public abstract Collection<Solution> getSessionITEs();
	public abstract void populateSessionITEs(Collection<Solution> solutions);
	public abstract void handleCancel(Render2D render2d);
	public abstract Solution getStampableSolution(String stampable);
}
