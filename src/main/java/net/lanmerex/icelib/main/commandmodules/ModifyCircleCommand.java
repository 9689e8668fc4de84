/*
 * Updates a circle's center, radius and color in place, then solves and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.CircleEntity;

public class ModifyCircleCommand extends Command {

    public CircleEntity oldCircle;
    public float newRadius;
    public Point3f newCenter;
    public int newColor;

    public ModifyCircleCommand(CommandInterator frame, CircleEntity oldCircle,
                             float newRadius, Point3f newCenter , int newColor) {
        super(frame, true);
        this.oldCircle = oldCircle;
        this.newRadius = newRadius;
        this.newCenter = newCenter;
        this.newColor = newColor;
    }

    protected boolean doAction() {
        oldCircle.setStartPoint(newCenter);
        // The end point lies one radius to the left of the center: center (10,5,0) with radius 2
        // gives (8,5,0).
        Point3f endPoint = new Point3f(newCenter);
        endPoint.x -= newRadius;
        oldCircle.setEndPoint(endPoint);
        oldCircle.setRadius(newRadius);
        oldCircle.setColor(newColor);
        solution.solve();
        solution.fireModelEvents();
        return true;
    }
}
