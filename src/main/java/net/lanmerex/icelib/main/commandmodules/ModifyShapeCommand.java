/*
 * Re-solves the solution and fires model events as a command, yet doAction reports false after
 * doing so.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;

public class ModifyShapeCommand extends Command {
    private InteractiveIntentClient client = null;

    public ModifyShapeCommand(Solution solution, boolean updateUndoStack, InteractiveIntentClient client) {
        super(solution, updateUndoStack);
        this.client = client;
    }

    protected boolean doAction() {
        solution.solve();
        solution.fireModelEvents();
        return false;
    }
}
