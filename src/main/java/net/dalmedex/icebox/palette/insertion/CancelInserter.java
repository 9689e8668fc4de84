package net.dalmedex.icebox.palette.insertion;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;

/**
 * Inserter that does not actually perform an insert into the canvas.
 */
public class CancelInserter extends Inserter {

	public CancelInserter(DrawMode[] enabledDrawModes) {
		super(enabledDrawModes);
	}
	
	/**
	 * Only the canvas cancel runs and the solution is never touched, so a null solution from the
	 * factory is fine here.
	 */
	@Override
	public void insert(Solution toInsert, Render2D render2D) {
		//No insert is necessary, just handle cancel.
		render2D.handleCancel();
	}
	/**
	 * As much as it seems hacky, the drawMode.none still carries with the data
	 * necessary to just escape the process.
	 */
	@Override
	public DrawMode getSelectedDrawMode() {
		// NONE also matches the only mode the factory gives this inserter.
		return DrawMode.NONE;
	}

}
