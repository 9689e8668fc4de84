/*
 * Applies an edit to an ILine through the shared command helper, fires model events only when the
 * helper reports a change, and always reports success.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.Solution;

public class ModifyILineCommand extends Command {
    private ILinePaintable iLineEntity;
    private ILine iLine;

    public static String version = "$Revision$";

    public ModifyILineCommand(Solution solution, ILine entity) {
        super(solution, true);

        iLine = entity;
        // The paintable is taken once at construction; a null one is only logged and is still
        // passed to the helper later.
        iLineEntity = iLine.getILinePaintable();

        if (iLineEntity == null) System.out.println("ERROR [ModifyILineCommand:<constructor>] ILine entity is null");
    }

    protected boolean doAction() {
        if (CommandModuleWork.modifyILineDoAction(solution, iLineEntity, iLine)) {
            solution.fireModelEvents();
        }

        return true;
    }

}
