/*
 * Drives a two-click cable stamp in the 2D draw view, for solutions with two connections of which
 * one carries the cable. setStampableSolution strips the stamp down to a single end and shows a
 * line preview. The first stamp add records the location and rotation of the cable-less connection
 * in the snappable solution, then swaps in a full clone of the original. While that end is known,
 * preSnap pins it and moves the second end to the snap point, saving the prior positions so
 * undoLastSnap can restore them. The second add places the stamp and starts over.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icebox.canvas2d.userinteraction.Render2DCanvas;
import net.lanmerex.icebox.canvas3d.Render3DCanvas;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.undo.UndoManager;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;

public class CableStampAssistant extends StampAssistant
{

    /**
     * First-end base point and rotation, set by the first stamp add. Both being non-null switches
     * handleStampableAdd and preSnap to their second-click behaviour.
     */
    private Point3f c1Location;
    private Vector3f c1Rotation;
    /**
     * Positions saved by preSnap, for both the snappable and stampable solutions, and restored by
     * undoLastSnap; null when there is nothing to restore.
     */
    private Vector3f previousC1Rotation;
    private Point3f previousC1SnappableLocation;
    private Point3f previousC2SnappableLocation;
    private Point3f previousC1StampableLocation;
    private Point3f previousC2StampableLocation;
    private CableStampAssistant(Solution originalSolution, Render2D render2d)
    {
        super(originalSolution, render2d);
    }
    /**
     * Returns null outside DRAW mode or for a solution that fails isCableSolution.
     */
    public static CableStampAssistant getStampAssistant(DrawMode drawMode, Solution originalSolution, Render2D render2D)
    {
        if ((drawMode == DrawMode.DRAW) && isCableSolution(originalSolution))
            return new CableStampAssistant(originalSolution, render2D);
        return null;
    }
    /**
     * True when the solution has exactly two TransformableEntity descendants and exactly two
     * CableConnection descendants, with the same search flags used for both counts.
     */
    public static boolean isCableSolution(Solution solution)
    {
        return ((solution.getChildrenByClass(TransformableEntity.class, false, true).size() == 2) && (solution.getChildrenByClass(
                                                                                                                                CableConnection.class,
                                                                                                                                false, true).size() == 2));
    }

    @Override
    public void setStampableSolution(Solution stampableSolution)
    {
        // Undo recording is suspended for the setup below; the earlier setting is restored at the
        // end rather than forced on.
        boolean undoOn = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);
        // Clearing all state returns the assistant to the first-click stage and discards any saved
        // snap.
        c1Location = null;
        c1Rotation = null;
        previousC1Rotation = null;
        previousC1SnappableLocation = null;
        previousC2SnappableLocation = null;
        previousC1StampableLocation = null;
        previousC2StampableLocation = null;
        Render2D render2d = this.getRender2D();
        // The assistant is detached while the stampable solution is replaced and reattached once
        // the preview is installed.
        render2d.setStampAssistant(null);
        Solution clone = (Solution) stampableSolution.clone();
        // The cable-less end is unlinked and destroyed. The cable under the other end is destroyed
        // after its colour is read, leaving a single connection to stamp. That colour is used for
        // the preview line.
        CableConnection c2 = this.getC2(clone);
        c2.setConnetion(null);
        c2.destroy();
        CableConnection c1 = this.getC1(clone);
        Cable cable = c1.getFirstChildByClass(Cable.class, true);
        Color color = cable.get2DColor();
        cable.destroy();
        clone.solve();
        render2d.setStampableSolutionNoClone(clone, true);
        C1StampPreview preview = new C1StampPreview(color);
        render2d.addPreview(preview);
        render2d.setStampAssistant(this);
        render2d
        .setCursorText("Select First Connection Location");
        UndoManager.setUndoOn(undoOn);
    }
    /**
     * Returns the first CableConnection that has a Cable child, or null; getC2 returns the first
     * one without a Cable child. Order follows getChildrenByClass.
     */
    private CableConnection getC1(Solution solution)
    {
        for (CableConnection connection : solution.getChildrenByClass(CableConnection.class, false, true))
            if (connection.getChildrenByClass(Cable.class, false, true).size() != 0)
                return connection;
        return null;
    }
    private CableConnection getC2(Solution solution)
    {
        for (CableConnection connection : solution.getChildrenByClass(CableConnection.class, false, true))
            if (connection.getChildrenByClass(Cable.class, false, true).size() == 0)
                return connection;
        return null;
    }

    @Override
    public void handleStampableAdd()
    {
        Render2D render2D = this.getRender2D();
        // A stored first end means this is the second click; otherwise it is the first.
        if ((this.c1Location != null) && (this.c1Rotation != null)) {
            Point3f endPoint = render2D.getMousePressedWorldPoint();
            Point3f cableC2Point = new Point3f(endPoint);
            // For a stamp whose first-level children move only in Z, the end height comes from the
            // current 3D line height. Example: a picked point of (8,2,0) with line height 1.5
            // gives (8,2,1.5).
            if ((render2D.getStampableSolution() != null) && render2D.getStampableSolution().hasOnlyZMoveablesFirstLevel())
                cableC2Point = new Point3f(endPoint.x, endPoint.y, render2D.getCurrent3DLineHeight());
            render2D.addStampToSolution(render2D.getStampableSolution(), cableC2Point);
            // Resets to the stripped first-click stamp, ready for the next cable.
            this.setStampableSolution(this.getOriginalSolution());
        } else {
            boolean undoOn = UndoManager.isUndoOn();
            UndoManager.setUndoOn(false);
            // The first end comes from the snappable solution's cable-less connection at its
            // snapped position, not from the raw mouse point.
            CableConnection c2 = this.getC2(render2D.getSnappableSolution());
            this.c1Location = c2.getBasePoint3f();
            this.c1Rotation = c2.getRotationVector3f();
            // A full, solved clone of the original, with both ends and the cable, replaces the
            // stripped stamp for the second click.
            Solution clone = (Solution) this.getOriginalSolution().clone();
            clone.solve();
            render2D.setStampableSolutionNoClone(clone);
            render2D.calculateSnapPreview();
            render2D
            .setCursorText("Select Second Connection Location");
            UndoManager.setUndoOn(undoOn);
        }
    }

    @Override
    public void preSnap(Point3f snapLocation)
    {
        // Does nothing until the first end has been stored.
        if ((this.c1Location != null) && (this.c1Rotation != null)) {
            boolean undoOn = UndoManager.isUndoOn();
            UndoManager.setUndoOn(false);
            Render2D render2D = this.getRender2D();
            CableConnection c1 = this.getC1(render2D.getSnappableSolution());
            CableConnection c2 = this.getC2(render2D.getSnappableSolution());
            // Positions are saved before the connections move, so undoLastSnap can put them back.
            this.previousC1Rotation = new Vector3f(c1.getRotationVector3f());
            this.previousC1SnappableLocation = new Point3f(c1.getBasePoint3f());
            this.previousC2SnappableLocation = new Point3f(c2.getBasePoint3f());
            // World connection points are read before any move and kept as pre-snap locations.
            // C1StampPreview uses c2's pre-snap location as the start of its line.
            Point3f worldSourcePoint = c1.getWorldConnectionPoint();
            Point3f worldSecondPoint = c2.getWorldConnectionPoint();
            c1.setPreSnapLocation(worldSourcePoint);
            c1.setBasePoint(this.c1Location);
            c1.setRotationVector(this.c1Rotation);
            c1.calculate();
            c2.setPreSnapLocation(worldSecondPoint);
            // Only x and y follow the snap; z keeps the saved height.
            c2.setBasePoint(snapLocation.x, snapLocation.y, this.previousC2SnappableLocation.z);
            c2.calculate();
            // The stampable copy is laid out relative to the snap location: c2 sits at x,y zero
            // and c1 is offset by c1Location minus snapLocation. Its z is measured from the
            // current line height, because sub also altered z. Example: c1Location (10,5,3), snap
            // (4,1,0) and line height 2 give a c1 base of (6,4,1).
            c1 = this.getC1(render2D.getStampableSolution());
            c2 = this.getC2(render2D.getStampableSolution());
            this.previousC1StampableLocation = new Point3f(c1.getBasePoint3f());
            this.previousC2StampableLocation = new Point3f(c2.getBasePoint3f());
            c1.setPreSnapLocation(worldSourcePoint);
            Point3f c1Point = new Point3f(this.c1Location);
            c1Point.sub(snapLocation);
            c1.setBasePoint(c1Point.x, c1Point.y, (this.c1Location.z - render2D.getCurrent3DLineHeight()));
            c1.setRotationVector(this.c1Rotation);
            c1.calculate();
            c2.setPreSnapLocation(worldSecondPoint);
            c2.setBasePoint(new Point3f(0, 0, this.previousC2StampableLocation.z));
            c2.calculate();
            UndoManager.setUndoOn(undoOn);
        }
    }

    @Override
    public void postSnap(Point3f snapLocation)
    {
        // Do Nothing
    }

    @Override
    public void undoLastSnap()
    {
        // Restores both solutions only when preSnap has saved positions. The saved values are then
        // cleared, so a second undo takes the other branch.
        if ((this.previousC1Rotation != null) && (this.previousC1SnappableLocation != null) && (this.previousC1SnappableLocation != null) &&
        (this.previousC1StampableLocation != null) && (this.previousC2StampableLocation != null)) {
            boolean undoOn = UndoManager.isUndoOn();
            UndoManager.setUndoOn(false);
            Render2D render2D = this.getRender2D();
            CableConnection c1 = this.getC1(render2D.getSnappableSolution());
            CableConnection c2 = this.getC2(render2D.getSnappableSolution());
            c1.setRotationVector(this.previousC1Rotation);
            c1.setBasePoint(this.previousC1SnappableLocation);
            c1.setPreSnapLocation(null);
            c1.calculate();
            c2.setBasePoint(this.previousC2SnappableLocation);
            // With c2's pre-snap location cleared, C1StampPreview starts and ends its line at the
            // same point.
            c2.setPreSnapLocation(null);
            c2.calculate();
            c1 = this.getC1(render2D.getStampableSolution());
            c2 = this.getC2(render2D.getStampableSolution());
            c1.setRotationVector(this.previousC1Rotation);
            c1.setBasePoint(this.previousC1StampableLocation);
            c1.setPreSnapLocation(null);
            c1.calculate();
            c2.setBasePoint(this.previousC2StampableLocation);
            c2.setPreSnapLocation(null);
            c2.calculate();
            this.previousC1Rotation = null;
            this.previousC1SnappableLocation = null;
            this.previousC2SnappableLocation = null;
            this.previousC1StampableLocation = null;
            this.previousC2StampableLocation = null;
            UndoManager.setUndoOn(undoOn);
        } else {
            // Without saved positions, only the pre-snap location on the snappable c2 is cleared,
            // if that connection exists.
            CableConnection c2 = this.getC2(this.getRender2D().getSnappableSolution());
            if (c2 != null)
                c2.setPreSnapLocation(null);
        }
    }

    @Override
    public void handleCancelPath()
    {
        // nothing to do
    }

    /**
     * Line preview between the snappable solution's cable-less connection and its pre-snap
     * location. It is drawn in the cable colour on the 2D canvas and also on a 3D canvas when a 3D
     * renderer exists. On creation it registers as a Render2D listener and disables the 3D render
     * clock; destroy reverses both.
     */
    class C1StampPreview implements Preview, Render2DEventListener
    {

        Point3f c2Location;
        Point3f c1Location;
        Color color;
        Render2DCanvas canvas = new Render2DCanvas(getRender2D());
        private Render3DCanvas canvas3D = null;
        private ControlView3D controlView3D;
        C1StampPreview(Color color)
        {
            this.color = color;
            getRender2D().addEventListener(this);
            // The 3D canvas and clock control are optional, and every 3D call below checks for
            // null.
            Render3D render3D = getRender2D().getIce2dPanel().getMainPanel().getRender3D();
            if (render3D != null) {
                this.canvas3D = new Render3DCanvas(render3D);
                this.controlView3D = render3D.getControlView3D();
                if (null != this.controlView3D)
                    this.controlView3D.setDisableRenderClock(true);
            }
        }
        @Override
        public void actionCanceled()
        {
            // nothing to do
        }
        @Override
        public void calculatePreview()
        {
            // Despite the variable name, this is the connection returned by getC2. Its world
            // connection point is the line end. Its pre-snap location is the start, or a copy of
            // the end when none is set, which gives a zero-length line.
            Solution snappableSolutionNoClone = getRender2D().getSnappableSolution();
            CableConnection c1 = getC2(snappableSolutionNoClone);
            if (c1 != null) {
                this.c2Location = c1.getWorldConnectionPoint();
                this.c1Location = c1.getPreSnapLocation();
                if (this.c1Location == null)
                    this.c1Location = new Point3f(this.c2Location);
            }
        }
        @Override
        public void destroy()
        {
            getRender2D().removeEventListener(this);
            if (this.canvas3D != null)
                this.canvas3D.destroyPreviewLines();
            if (null != this.controlView3D)
                this.controlView3D.setDisableRenderClock(false);
        }
        @Override
        public void keyPressed(KeyEvent e)
        {
            // nothing to do
        }
        @Override
        public void paintComponent(
                                   Point3f mouseHandlePoint,
                                   Graphics2D g,
                                   Transform3D xform)
        {
            this.canvas.setGraphicsAndTransform(g, xform);
            // Nothing is drawn until calculatePreview has found a connection.
            if (this.c2Location != null) {
                this.canvas.drawLine(this.c1Location, this.c2Location,this. color);
                if (this.canvas3D != null)
                    this.canvas3D.drawLine(
                                           this.c1Location, this.c2Location,
                                           this.color);
            }
        }
        @Override
        public void boxSelectReleased(
                                      MouseEvent e,
                                      Rectangle2D selectBox)
        {
            // nothing to do
        }
        @Override
        public void delete()
        {
            // nothing to do
        }
        @Override
        public void handleKeyPressedHeightChange(boolean isUp)
        {
            // nothing to do
        }
        @Override
        public void mouseClicked(Point3f worldPoint, MouseEvent e)
        {
            // nothing to do
        }
        @Override
        public void mouseDragged(MouseEvent e)
        {
            // nothing to do
        }
        @Override
        public void mouseMoved(Point3f worldPoint, MouseEvent e)
        {
            // nothing to do
        }
        @Override
        public void mousePressed(Point3f worldPoint, MouseEvent e)
        {
            // nothing to do
        }
        @Override
        public void mouseReleased(Point3f worldPoint, MouseEvent e)
        {
            // nothing to do
        }
        @Override
        public void confirmMove(Point3f confirmMovePoint)
        {
            // nothing to do
        }
    }

}
