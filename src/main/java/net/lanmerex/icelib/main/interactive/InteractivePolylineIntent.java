/*
 * Lets the user draw a polyline by passing mouse events and painting to a PolylineShapeEditTool,
 * then commits the drawn points as a new entity. The shape is committed on a second right-button
 * press, or on a release after which the tool reports it is starting another intent. Committing
 * removes consecutive near-duplicate points and checks the point count. It then schedules a
 * Command that re-expresses the points in a frame anchored at the first point, clones the original
 * entity to hold them, and adds the clone to the main solution.
 */
package net.lanmerex.icelib.main.interactive;

import com.dalmedex.icebox.icecore.aspects.IcePolylineAspect;
import com.dalmedex.linetools.PolylineShapeEditTool;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.MathUtilities;

public class InteractivePolylineIntent extends BasicInteractiveIntent {
    private PolylineShapeEditTool drawTool;
    private TransformableEntity originalEntity;
    private Solution mainSolution;
    /**
     * Fewest points a shape needs to be committed, checked both before and after duplicate points
     * are removed.
     */
    private int minPoints = 2;
    /**
     * Counts right-button presses: one stops presses reaching the draw tool, a second commits the
     * shape.
     */
    private int button3HitPreviously = 0;

    public InteractivePolylineIntent(TransformableEntity originalEntity, double syncLineThickness, List<String> snapIDs) {
        super((InteractiveIntentClient) originalEntity);
        this.originalEntity = originalEntity;
        drawTool = new PolylineShapeEditTool((float)syncLineThickness);
        drawTool.setShouldSnapToGrid(true);
        drawTool.setPaintPathCloseLoop(false);
        drawTool.setSnapIDs(snapIDs);
        mainSolution = IceBoxApp.getMainPanel().getSolution();
    }

    public void setMinPoints(int min) {
        minPoints = min;
    }

    public Point3f mouseMoved(Point3f worldTarget, Solution s, MouseEvent me) {
        Point3f snappedPosition = null;
        // While the tool shows its arrows, movement goes to mouseMovedGetSide instead; either way
        // the tool's returned point is passed back.
        if (drawTool.getShowArrowsSetup() == false) {
            snappedPosition = drawTool.mouseMoved(worldTarget, s, me);
        } else {
            snappedPosition = drawTool.mouseMovedGetSide(worldTarget, s, me);
        }
        return snappedPosition;
    }

    /**
     * Trace: the first right press makes the count 1, so neither branch runs; the second makes it
     * 2 and commits. While the count is 1, left presses are ignored.
     */
    public void mousePressed(Point3f worldTarget, Solution s, MouseEvent me) {
        if (me.getButton() == MouseEvent.BUTTON3) {
            button3HitPreviously++;
        }
        if (button3HitPreviously >= 2) {
            finishCurrentIntent();
        } else if (button3HitPreviously < 1) {
            drawTool.mousePressed(worldTarget, s, me);
        }
    }

    public void mouseReleased(Point3f worldTarget, Solution s, MouseEvent me) {
        drawTool.mouseReleased(worldTarget, s, me);
        if (drawTool.isStartingAnotherIntent()) {
            finishCurrentIntent();
        }
    }

    public void mouseDragged(Point3f worldTarget, Solution s, MouseEvent me) {
        drawTool.mouseDragged(worldTarget, s, me);
    }

    public void paint(Graphics2D g2D, Transform3D worldToScreen) {
        drawTool.paint(g2D, worldToScreen);
    }

    public boolean reset2DTool() {
        return false;
    }

    public boolean isStartingAnotherIntent() {
        return drawTool.isStartingAnotherIntent();
    }

    public void finishCurrentIntent() {
        final LinkedList<Point3f> shape = drawTool.getShape();

        // A missing shape or one with too few points is left uncommitted and the method just
        // returns.
        if (shape == null) {
            return;
        }
        if (shape.size() < minPoints) {
            return;
        }
        //Nuke consecutive duplicated points
        for (int i = 0; i < shape.size() - 1; i++) {
            // Compares each point with its next neighbour within 1E-3 per coordinate; after a
            // removal i steps back so the same point meets its new neighbour, e.g. A,A,A,B shrinks
            // to A,B.
            if (shape.get(i).epsilonEquals(shape.get(i + 1), 1E-3f)) {
                shape.remove(i + 1);
                i--;
            }
        }
        // Removal can push a shape under the minimum, e.g. A,A with minPoints 2 becomes A, so the
        // count is checked again.
        if (shape.size() < minPoints) {
            return;
        }
        //Convert all points to double precision world points
        final ArrayList<Point3d> shapeWorld = new ArrayList<Point3d>(shape.size());
        for (Point3f p : shape) {
            shapeWorld.add(new Point3d(p));
        }
        // The change runs as a Command scheduled on the console rather than at once, so doAction
        // reads the captured final lists when that command executes.
        new Command(mainSolution, true){
            @Override
            protected boolean doAction() throws CommandException {
                //The point where the front end of the shape, i.e. where in space the beginning of the shape should be placed in local coordinates
                Point3f shapeBasePoint = new Point3f(shapeWorld.get(0));
                //The rotation that is necessary to "re rotate" the shape to whatever orientation it should start as
                Vector3d reRotationForShape = new Vector3d();
                //Translate the shape from one that was drawn on a host to what it should be within it's host. i.e. the first point
                //should become the origin, and all the other points places accordingly (transformed into the host's coordinate system)
                ArrayList<Point3d> shapeLocal = getLocalShapeFromWorldShape(shapeWorld, reRotationForShape);
                boolean makeClosedLoop = false;
                // A shape of three or more points whose last point matches the first within 0.001
                // becomes a closed loop without the repeated end, so a square drawn A,B,C,D,A
                // keeps four points.
                if (shapeLocal.size() > 2 && shapeLocal.get(0).epsilonEquals(shapeLocal.get(shapeLocal.size() - 1), 0.001f)) {
                    makeClosedLoop = true;
                    shapeLocal.remove(shapeLocal.size() - 1);
                }
                // The points go onto a clone, so originalEntity stays unchanged as the template
                // for later commits.
                TransformableEntity entity = (TransformableEntity)originalEntity.clone();
                IcePolylineAspect pl = entity.getAspect(IcePolylineAspect.class);
                pl.setPolylinePoints(shapeLocal);
                pl.setSideOfLine(drawTool.getSideOfLine());
                pl.setClosedLoop(makeClosedLoop);
                Solution s = getSolution();
                s.addToTree(entity);
                // The first world point becomes the base point, matching the local origin, and the
                // frame's rotation is set so the local points map back to where they were drawn.
                entity.setBasePoint(shapeBasePoint);
                entity.setRotationVector(new Vector3f(reRotationForShape));
                s.solve();
                s.fireModelEvents();
                return true;
            }
        }.scheduleExecute(CommandModule.getIceConsole());
    }

    public boolean readyToCancel() {
        return button3HitPreviously >= 2;
    }

    /**
     * Builds a frame with its origin at the first point, x toward the second point and z fixed at
     * world up, and writes its rotation into reRotationForShape. It then returns each point in
     * that frame and needs at least two points; e.g. (2,3,0) to (2,5,0) gives x = (0,1,0) and y =
     * z cross x = (-1,0,0).
     */
    public static ArrayList<Point3d> getLocalShapeFromWorldShape(ArrayList<Point3d> shapeWorld, Vector3d reRotationForShape) {

        Vector3d local_x = new Vector3d(new Point3d(shapeWorld.get(1)));
        local_x.sub(new Point3d(shapeWorld.get(0)));
        local_x.normalize();
        Vector3d local_z = new Vector3d(0, 0, 1);
        Vector3d local_y = new Vector3d();
        local_y.cross(local_z, local_x);
        local_y.normalize();

        Matrix4d value_shape2WorldMatrix = MathUtilities.getMatrixToNewSpace(shapeWorld.get(0), local_x, local_y, local_z);

        MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(value_shape2WorldMatrix, null, reRotationForShape, null);

        // Inverting the shape-to-world matrix gives the world-to-shape mapping applied to each
        // point below.
        value_shape2WorldMatrix.invert();
        ArrayList<Point3d> value_shapeLocal = new ArrayList<Point3d>();
        for (Point3d p : shapeWorld) {
            Point3d pLocal = new Point3d(p);
                value_shape2WorldMatrix.transform(pLocal);
            value_shapeLocal.add(pLocal);
        }
        return value_shapeLocal;
    }
}
