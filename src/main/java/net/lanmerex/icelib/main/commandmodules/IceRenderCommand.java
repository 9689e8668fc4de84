/*
 * Undoable command for final rendering: doAction hands all work to the render object's
 * translateScene and always returns true. The constructor passes the solution up and keeps the 3D
 * view and render object.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.finalrender.FinalRenderTest;

/** This is our final rendering command. */
public class IceRenderCommand extends Command {
    private Solution solution;
    private ControlView3D cv3d;
    private FinalRenderTest frRendering;

    public IceRenderCommand(Solution solution, ControlView3D cv3d, FinalRenderTest frRendering) {
        super(solution, true);
        this.cv3d = cv3d;
        this.frRendering = frRendering;
    }

    protected boolean doAction() {
        frRendering.translateScene();

        return true;
    }
}
