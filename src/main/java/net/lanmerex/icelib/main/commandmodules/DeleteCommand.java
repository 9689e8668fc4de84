/*
 * Deletes the current selection through CommandModuleWork.deleteDoAction and reports how many
 * entities it removed, for example "DELETE 3 entities".
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.iceconsole.IceConsole;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

public class DeleteCommand extends Command {
    private EntityObject entityToDelete = null;

    public static String version = "$Revision$";

    public DeleteCommand(Solution s) {
        super(s, true);
    }

    @Override
    protected boolean doAction() {
        // With an empty selection nothing is deleted and no model events fire, but the command
        // still succeeds.
        if ( solution.getSelectedEntities().size() > 0 ) {
            numSelectedEntities = CommandModuleWork.deleteDoAction(solution, entityToDelete);
            solution.fireModelEvents();
        }
        return true;
    }

    @Override
    public void run(IceConsole ic) {
        // A false result from waitForSelection means proceed: the selection count is taken and the
        // command is scheduled. A true result prints the cancel message. In both cases the console
        // command is finished.
        if ( !waitForSelection(ic) ) {
            numSelectedEntities = solution.getSelectedEntityCount();
            setStartFromConsole(true);
            scheduleExecute(ic);
        }
        else
            ic.updateOutput("Delete Command Cancelled");
        ic.finishCommand(true);
    }

    @Override
    public String getCommandResult() {
        return getCommandName() + " " + numSelectedEntities + " entities";
    }

    @Override
    public String getCommandName() {
        return "DELETE";
    }

}
