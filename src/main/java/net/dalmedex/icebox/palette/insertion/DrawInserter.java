package net.dalmedex.icebox.palette.insertion;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;

/**
 * Inserter that enables drawing a non-parametric item, any object that needs to be drawn
 * and is not valid for stamp assistant or stamp.
 */
public class DrawInserter extends Inserter{
	public DrawInserter(DrawMode[] enabledDrawModes) {
		super(enabledDrawModes);
	}

	@Override
	public void insert(Solution toInsert, Render2D render2D) {
		// Listeners run before the copy, so any replacement a listener returns is what gets copied
		// onto the canvas.
		Solution processedToInsert = InserterUtilities.handlePreProcessInsertSolution(getSelectedDrawMode(), toInsert);
		render2D.createStampableSolutionWithCopy(processedToInsert);
	}

	@Override
	public DrawMode getSelectedDrawMode() {

		return DrawMode.DRAW;
	}

}
