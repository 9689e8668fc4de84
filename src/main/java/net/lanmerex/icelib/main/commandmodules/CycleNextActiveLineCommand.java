/*
 * Moves the active line in the panel's main 2D view to the next one by delegating to that view,
 * and always reports success.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.main.Solution;

public class CycleNextActiveLineCommand extends Command {
    private Ice2dPanel panel2d;

    public static String version = "$Revision$";

    public CycleNextActiveLineCommand(Solution s, Ice2dPanel panel2d) {
        super(s, true);
        this.panel2d = panel2d;
    }

    @Override
    protected boolean doAction() {
        panel2d.getMainView2D().cycleNextActiveLine();
        return true;
    }

}
