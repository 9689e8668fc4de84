/*
 * Replays the next redo step through the undo manager. It then refreshes library entities,
 * rebuilds the solution, cleans the 3D view when one exists, and records a redo action if user
 * actions are being recorded. `doAction` returns true in all cases.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.main.user.action.Render2DAction;
import net.lanmerex.icelib.undo.UndoManager;

/**
 *  Redo Command
 */

public class RedoCommand extends Command {

    public static String version = "$Revision$";

    public RedoCommand(Solution solution) {
        super(solution, true);
        setNeedCleanView(true);
        // Sets a shared static field on `CommandModule` each time a redo command is built.
        CommandModule.commandCalledName = 2;

    }

    /**
     * Left empty so that running a redo does not discard the remaining redo steps.
     */
    protected void clearRedoStack() {
        //do nothing for REDO
    }

    protected boolean doAction() {
        UndoManager.getInstance(solution).performRedo();

        // refresh the library entities after the redo
        IceLibraries.getInstance().refreshAfterRedo();
        solution.rebuildAfterUndo();
		final ControlView3D controlView3d = ControlView3D.getControlView3D();
		if (controlView3d != null)
		{
			controlView3d.cleanView(solution);
		}
		//log to the User Action Manager
		if (UserActionManager.shouldRecord())
		{
			UserActionManager.record("performAction", Render2DAction.redo.getAction());
		}
		return true;
    }

}
