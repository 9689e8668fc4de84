/*
 * Stamps a solution into the canvas: it checks the default heights of any 3D lines in the
 * solution, lets an InserterListener child rework it under STAMP mode, then hands it to the
 * render.
 */
package net.dalmedex.icebox.palette.insertion;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;

/**
 * Inserter for holding the standard message of stamping a solution into the canvas.
 */
public class StampInserter extends Inserter {

	public StampInserter(DrawMode[] enabledDrawModes) {
		super(enabledDrawModes);
	}
	
	@Override
	public void insert(Solution toInsert, Render2D render2D) {
		Basic3DILine.validate3DIlineDefaultHeights(toInsert);
		
		Solution processedToInsert = InserterUtilities.handlePreProcessInsertSolution(getSelectedDrawMode(), toInsert);
		// The processed solution is passed without a clone, so later changes to it reach what the
		// render holds.
		render2D.setStampableSolutionNoClone(processedToInsert);
	}
	
	@Override
	public DrawMode getSelectedDrawMode() {
		return DrawMode.STAMP;
	}

}
