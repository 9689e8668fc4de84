/*
 * Rotates by a set angle through the 2D view's quick-key rotation. When user actions are being
 * recorded, it first records the angle under the name rotateStampable.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.user.UserActionManager;

public class RotateCWCommand
extends Command
{
    private Render2D render2D;
    private float rotation;

    public static String version = "$Revision$";

    public RotateCWCommand(Solution solution, Render2D render2D, float rotation)
    {
        super(solution, true);
        this.render2D = render2D;
        setRotation(rotation);
    }

    protected boolean doAction()
    {
        if (UserActionManager.shouldRecord())
        {
            UserActionManager.record("rotateStampable", rotation);
        }

        // The recorder gets the field as stored, but the view gets it negated. For example, a
        // rotation of 90 is recorded as 90 and passed to the view as -90.
        render2D.rotateFromQuickKey(-rotation);

        return true;
    }

    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    /**
     * A static helper that rotates the solution about a point directly, without using render2D or
     * the recorder.
     */
    public static void rotateSolution(Solution solution, Point3f rotationPoint, float rotation)
    {
        solution.changeRotation(rotation, rotationPoint);
    }
}
