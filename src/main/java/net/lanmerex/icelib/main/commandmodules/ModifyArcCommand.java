/*
 * Sets an existing arc's center, start point, end point and radius, then solves and fires model
 * events.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.Solution;

public class ModifyArcCommand extends Command {

    public ArcEntity oldArc;
    private Point3f startPoint;
    private Point3f endPoint;
    private Point3f center;

    private float radius;


    /**
     * The radius is derived as the center-to-start distance, not from the end point; center
     * (0,0,0) and start (3,4,0) give a radius of 5.
     */
    public ModifyArcCommand(CommandInterator frame, ArcEntity oldArc, Point3f start, Point3f end, Point3f center) {
        super(frame, true);
        this.center = center;
        this.radius = center.distance(start);
        this.startPoint = start;
        this.endPoint = end;
        this.oldArc = oldArc;
    }

    /**
     * Captures the arc's current geometry, so running this command writes back the values held
     * when it was built.
     */
    public ModifyArcCommand(Solution solution, ArcEntity oldArc) {
        super(solution, true);
        this.center = oldArc.getBasePoint3f();
        this.radius = oldArc.getRadius();
        this.startPoint = oldArc.getPLine().getStartPoint();
        this.endPoint = oldArc.getPLine().getEndPoint();
        this.oldArc = oldArc;

    }

    protected boolean doAction() {

        oldArc.setBasePoint(center);
        oldArc.setSecondPoint(startPoint);
        oldArc.setPointFromCad(2, endPoint);
        oldArc.setRadius(radius);
        solution.solve();
        solution.fireModelEvents();
        System.err.println("ArcCommand: Solved and fired model events");

        return true;
    }
}
