package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.QuadCurve2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputShapeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

/**
 * This is a QuadLine with support for painting 2D, 3D and CAD. This breaksup
 * the curve into line segments and draws the line segments. This method is not
 * optimized for speed it draws all lines into a new GeneralPath();
 */
public class IceQuadLine implements EntityPaintable {

    /**
     * The control point of the quadratic curve, between start and end.
     */
    protected Point3f mid;
    protected QuadCurve2D.Float quadLine = new QuadCurve2D.Float();

    protected Ice2DShapeNode shapeNode;

    // Painting data.
    protected TransformableEntity entity;
    protected String layerName;
    protected Point3f start;
    protected Point3f end;
    protected Color color;

    // 3D Data.
    protected int numBreaks = 10;

    // curve data
    Collection<Point3f> curve = new Vector<Point3f>();

    // List of all curve pieces.
    Collection<IceLine> curveLines = new Vector<IceLine>();

    /**
     * This will draw a Quadratic Line with a solid color.
     *
     * @param entity The entity that this line is painted onto.
     * @param layerName
     * @param start
     * @param mid
     * @param end
     * @param color
     * @param numBreaks The number of breaks that the curve will be broken into.
     */
    public IceQuadLine(TransformableEntity entity, String layerName, Point3f start, Point3f mid, Point3f end, Color color, int numBreaks) {
        // The segments are built once here, so later changes to start, mid, end or colour do not
        // reshape or recolour them.
        this.entity = entity;
        this.layerName = layerName;
        this.start = start;
        this.end = end;
        this.color = color;
        this.mid = mid;
        this.numBreaks = numBreaks;

        initializeLines();
    }

    /**
     * Will generate a logical instance of each line that is then rendered to a
     * particular drawing realm.
     */
    protected void initializeLines() {
        // end is appended after the computed points so the last segment reaches it. If the
        // computed list already ends at end, that last segment has zero length.
        curve = MathUtilities.calculateQuadraticBezierCurve(start, mid, end, numBreaks);
        curve.add(end);

        // n points give n - 1 segments. With two points or fewer, no segment is made, even though
        // two points could form one line, and then nothing is drawn in any realm.
        if (curve.size() > 2) {
            Iterator iterator = curve.iterator();
            Point3f previous = null;
            while (iterator.hasNext()) {
                Point3f current = (Point3f) iterator.next();
                if (previous == null)
                    previous = current;
                else {
                    // Each point after the first joins the one before it, so segments run in curve
                    // order from start to end.
                    IceLine iceLine = createNewLine(previous, current);
                    curveLines.add(iceLine);
                    previous = current;
                }
            }
        }
    }

    /**
     * Subclasses can override this to change how each segment is painted. Every segment of the
     * curve goes through here.
     */
    protected IceLine createNewLine(Point3f p1, Point3f p2) {
        return new IceLine(entity, layerName, p1, p2, color);
    }

    /**
     * Will draw into this Ice2DContainer the actual objects required to paint
     * this realm.
     */
    public void draw2D(int designMode, Ice2DContainer Ice2D, SolutionSetting solution) {
        Iterator iterator = curveLines.iterator();
        while (iterator.hasNext()) {
            IceLine iceLine = (IceLine) iterator.next();
            iceLine.draw2D(designMode, Ice2D, solution);
        }
    }

    /**
     * For each and every line to set the Pseudo Translate Matrix that is used
     * to offset items.
     */
    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f M) {
        Iterator iterator = curveLines.iterator();
        while (iterator.hasNext()) {
            IceLine iceLine = (IceLine) iterator.next();
            iceLine.setPseudoTranslateMatrixOn2DNodes(M);
        }
    }

    /**
     * Removes any 2D objects related to this object.
     */
    public void destroy2D() {
        Iterator iterator = curveLines.iterator();
        while (iterator.hasNext()) {
            IceLine item = (IceLine) iterator.next();
            item.destroy2D();
        }
    }

    /**
     * Removes any 3D objects related to this object.
     */
    public void destroy3D() {
        Iterator iterator = curveLines.iterator();
        while (iterator.hasNext()) {
            IceLine iceLine = (IceLine) iterator.next();
            iceLine.destroy3D();
        }
    }

    /**
     * Removes any Cad objects related to this object.
     */
    public void destroyCad() {
        Iterator iterator = curveLines.iterator();
        while (iterator.hasNext()) {
            IceLine iceLine = (IceLine) iterator.next();
            iceLine.destroyCad();
        }
    }

    /**
     * Removes any Cad objects related to this object;
     * finalDestroy = true (this is just called for the ice cad thing).
     */
    public void finalDestroyCad() {
        Iterator iterator = curveLines.iterator();
        while (iterator.hasNext()) {
            IceLine iceLine = (IceLine) iterator.next();
            iceLine.finalDestroyCad();
        }
    }

    /**
     * Destroys all 3D, 2D, Cad objects when a a EntityPaintableMap should be
     * purged.
     */
    public void destroyAll() {
        // As in IceLine, finalDestroyCad is not included and has to be called on its own for
        // IceCad nodes.
        destroy2D();
        destroy3D();
        destroyCad();
    }

    /**
     * Will draw into this branch graph, the actual objects required to paint
     * this realm.
     */
    public void draw3D(Group nBG, int designMode) {
        Iterator iterator = curveLines.iterator();
        while (iterator.hasNext()) {
            IceLine iceLine = (IceLine) iterator.next();
            iceLine.draw3D(nBG, designMode);
        }
    }

    /**
     * This call will draw each line into the Node set with the intent for the
     * provided design mode.
     */
    public void drawCad(ICadTreeNode node, int designMode) {
        Iterator iterator = curveLines.iterator();
        while (iterator.hasNext()) {
            IceLine iceLine = (IceLine) iterator.next();
            iceLine.drawCad(node, designMode);
        }
    }

    /**
     * designMode and the IceCad objects are passed straight to each segment. Each segment creates
     * its IceCad node on its first call and afterwards only moves it.
     */
    public void drawIceCadDotNet(int designMode, IceCadNodeContainer dotNetIceCadNodeContainer, IceCadIceApp dotNetIceCadIceApp) {
        Iterator iterator = curveLines.iterator();
        while (iterator.hasNext()) {
            IceLine iceLine = (IceLine) iterator.next();
            iceLine.drawIceCadDotNet(designMode, dotNetIceCadNodeContainer , dotNetIceCadIceApp);
        }
    }

    /**
     * Appends the shapes of all lines that makeup the curve into one path and
     * returns it as a single IceOutputShapeNode.
     */
    public IceOutputNode getOutputNode() {
        // Segments are appended unconnected, so each one is its own subpath. z is dropped, and any
        // plot matrix set on a segment is not applied here. With no segments, the path is empty.
        GeneralPath localPath = new GeneralPath();
        Iterator iterator = curveLines.iterator();
        while (iterator.hasNext()) {
            IceLine childLine = (IceLine) iterator.next();
            localPath.append(childLine.getShape(), false);
        }

        IceOutputShapeNode parentShapeNode = new IceOutputShapeNode(entity, localPath);

        return parentShapeNode;
    }

}
