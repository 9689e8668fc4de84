/*
 * Undoable command that flips the 2D panel's main view on its Y axis using the stored rotation
 * value. A static helper applies a rotation about an origin directly to a given solution instead.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.main.Solution;

public class FlipOnYCommand extends Command {
    private Ice2dPanel panel2d;
    private float rotation;
    public static String version = "$Revision$";

    public FlipOnYCommand(Solution solution, Ice2dPanel panel2d, float rotation) {
        super(solution, true);
        this.panel2d = panel2d;
        setRotation(rotation);
    }

    public boolean doAction() {
        panel2d.getMainView2D().flipOnY(rotation);
        return true;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Independent of any instance state: it acts on the passed solution, not on the panel held by
     * the command.
     */
    public static void rotateSolution(Solution s, Point3f origin, float rotation) {
        s.changeRotation(rotation, origin);
    }
}
