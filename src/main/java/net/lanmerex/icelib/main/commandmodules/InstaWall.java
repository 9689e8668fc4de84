/*
 * Places a copy of a template chosen from the line tool palette onto each selected plan line and
 * removes the line. Undo stays off for the work, except while each line is destroyed. The placed
 * copies are gathered in a temporary solution, merged into the main solution in one step and
 * solved.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.IceInstawallAspect;

import java.util.Collection;
import java.util.Iterator;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.InstaWallUtility;
import net.lanmerex.icelib.main.InstaWallable;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.undo.UndoManager;

/**
 * Command to place a instawallable entity between lines
 */
public class InstaWall extends Command {
	
	private AppView appView = null;
    public static String version = "$Revision$";

	public InstaWall(AppView appView) {
		super(appView.getCommandIteractor(), true);
		this.appView = appView;
	}

	@Override
	public boolean doAction() {
		boolean result = true;

		// The caller's undo state is saved here and restored both after each line is destroyed and
		// at the end.
		boolean undoOn = UndoManager.isUndoOn();
		UndoManager.setUndoOn(false);
		
		Solution template = InstaWallUtility.showILineToolPalette(appView.getMainFrame());
		
		// A null template, such as a cancelled palette, leaves the model untouched, and the
		// command still reports success.
		if (template != null) {
			instaWallDoAction(appView.getPlanInteractor().getSelectedLines(), solution, template, undoOn);
			
			// notify geometry has been modified
			solution.fireModelEvents();
		}
		UndoManager.setUndoOn(undoOn);
		return result;
	}
	
	private void instaWallDoAction(Collection<SimplePlanLine> lines, Solution solution, Solution template, boolean undoOn) {
		
		
		// make sure a lazily loaded template is loaded before cloning it
		if (template instanceof LazySolution) {
			final LazySolution lazySolution = (LazySolution) template;
			if (!lazySolution.isCorrupt() && !lazySolution.isLoaded()) {
				lazySolution.load();
			}
		}
		
		Solution tempSolution = new Solution("InstaWallSolution", "An InstaWall Solution", Solution.typeObjectByName("SolutionType"));
		Iterator iterator = lines.iterator();
		while (iterator.hasNext()) {
			// Each line gets its own clone, and only the clone's first child is fitted to the
			// line.
			Solution instance = (Solution) template.clone();
		
			EntityObject child = instance.getChildEntityAt(0);
			SimplePlanLine line = (SimplePlanLine) iterator.next();
			IceInstawallAspect aspect = child.findAspect(IceInstawallAspect.class);
			
			// The aspect takes priority, then InstaWallable, then ILinePaintable endpoints. A
			// child matching none is still added unplaced, and its line is still destroyed.
			if (aspect != null && aspect.isInstaWallable() ) {
				aspect.doInstawall(solution, line);
			} else 
			if (child instanceof InstaWallable) {
				((InstaWallable)child).doInstaWall(line);
			} else
			if (child instanceof ILinePaintable) {
				ILinePaintable itemOnLine = (ILinePaintable) child;
				child.setModified(true);
				child.setChildrenModified(true);
				itemOnLine.setStartPoint(line.getStartPoint3f().x, line.getStartPoint3f().y, line.getStartPoint3f().z);
				itemOnLine.setEndPoint(line.getEndPoint3f().x, line.getEndPoint3f().y, line.getEndPoint3f().z);
			}

			// Undo is turned back on only around the destroy, so removing the line is recorded
			// when undo was on before.
			UndoManager.setUndoOn(undoOn);
			line.destroy();
			UndoManager.setUndoOn(false);

			tempSolution.addSolution(instance, true, false, false);
		}
		tempSolution.refreshSnappableBounds();
		UndoManager.setUndoOn(undoOn);
		
		solution.addSolution(tempSolution, false, false, false);
		solution.solve();
	}

	
}
