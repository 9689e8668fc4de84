/*
 * Mirrors the drawing by handing the stored Mirror to the 2D panel's main view, as an undoable
 * command that always reports success.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.util.Mirror;

public class MirrorCommand extends Command
{
    private Ice2dPanel panel2d;
    private Mirror mirror;
    public static String version = "$Revision$";

    public MirrorCommand(Solution solution, Ice2dPanel panel2d, Mirror mir ) {
        super(solution,true);
        this.panel2d=panel2d;
        mirror=mir;
    }

    protected boolean doAction() {        
		panel2d.getMainView2D().mirror(mirror);
        return true;
    }
}
