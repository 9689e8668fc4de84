/*
 * Wraps a call to the solution's fireModelEvents in a command whose undoability the caller
 * chooses; doAction always reports success.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class FireModelEventsCommand extends Command{

    public FireModelEventsCommand(Solution solution, boolean undoable) {
        super(solution, undoable);
    }

    @Override
    protected boolean doAction() throws CommandException {
        solution.fireModelEvents();
        return true;
    }

}
