/*
 * Reverts the last step through the solution's undo manager. It then refreshes the libraries,
 * rebuilds the solution and cleans the 3D view if one exists. The selection is cleared before and
 * after the undo, and the redo stack is kept so the undone step can be redone.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.main.user.action.Render2DAction;
import net.lanmerex.icelib.undo.UndoManager;

public class UndoCommand extends Command
{
	public static String version = "$Revision$";
	
	public UndoCommand(Solution solution)
    {
    	super(solution, true);
		setNeedCleanView(true);
       	CommandModule.commandCalledName = 1;
    }
	
	protected boolean doAction()
	{
		// deselect with undo recording switched off, then restore the previous undo state
		boolean undoWasOn = UndoManager.isUndoOn();
		UndoManager.setUndoOn(false);
		solution.deselectChildren();
		UndoManager.setUndoOn(undoWasOn);
		UndoManager.getInstance(solution).performUndo();
		IceLibraries.getInstance().refreshAfterUndo();
		solution.rebuildAfterUndo();
		
		ControlView3D controlView3D = ControlView3D.getControlView3D();
		if(controlView3D != null)
		{
			controlView3D.cleanView(solution);
		}
		
		
        
        // Deselecting again after the rebuild leaves nothing selected once the undo finishes.
        solution.deselectChildren();
		// The undo is recorded as a user action only while recording is active.
		if(UserActionManager.shouldRecord())
		{
			UserActionManager.record("performAction",Render2DAction.undo.getAction());
		}
        return true;
	}
	
	@Override
	protected void clearRedoStack()
	{
		//don't clear redo
	}
}
