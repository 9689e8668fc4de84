/*
 * Holds one named DXF block definition: its lines, lightweight polylines, arcs, circles and texts,
 * plus the references to nested blocks grouped by block name. It paints, picks, exports, explodes
 * and builds 3D geometry for that content relative to the block's insert point. Each of those
 * paths composes getBlockTransform, a translation by the negated insert point, so setIP must be
 * called before any of them. Painting and exploding push a caller's matrix down through the
 * elements and then into each child reference, which works on its own block. Picking runs the
 * other way, inverting the matrix to bring the query into block-local space. The block also caches
 * one 3D line shape and attaches its elements once to each of two CAD trees, guarded by node
 * fields that the destroy methods clear.
 */
package net.lanmerex.icelib.main.DXFUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Geometry2DUtils;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;

public class DXFBlock implements CADPaintable
{

    /**
     * Class-wide log4j logger; no method in this class writes to it.
     */
    private static Logger logger = Logger.getLogger(DXFBlock.class);

    /**
     * Compile-time switch; nothing in this class reads it.
     */
    public static final boolean DEBUG_NESTED_BLOCK_PICK = false;

    /**
     * Static and mutable, so changing it affects every block at once. Debug rectangles are only
     * allocated for blocks constructed while it is true.
     */
    public static boolean DEBUG_BLOCK_BOX_SELECT = false;

    /**
     * First corner of the last box-pick rectangle in block-local coordinates.
     * pickInCubeForInstance sets it, and drawLines draws it when DEBUG_BLOCK_BOX_SELECT is on.
     */
    private Point3f debugBoxPickP1 = null;

    private Point3f debugBoxPickP2 = null;

    //instance fields
    private String blockName = null;

    /**
     * Insert point of the block definition; null until setIP is called. getBlockTransform
     * dereferences it.
     */
    private Point3f blockIp = null;

    /**
     * Each element list holds objects that the add methods have marked as nested and bound to
     * dxfEntity.
     */
    private ArrayList<DXFLine> lines = new ArrayList<DXFLine>();

    private ArrayList<DXFLWPolyLine> lwPolyLines = new ArrayList<DXFLWPolyLine>();

    private ArrayList<DXFArc> arcs = new ArrayList<DXFArc>();

    private ArrayList<DXFCircle> circles = new ArrayList<DXFCircle>();

    private ArrayList<DXFText> texts = new ArrayList<DXFText>();

    /**
     * Static scratch matrices are shared by every block. drawText resets all five to identity
     * before each text, so no value carries over between texts.
     */
    private static Matrix4f textFlipMtrx = new Matrix4f();

    private static Matrix4f textViewMtrx = new Matrix4f();

    private static Matrix4f textFinalMtrx = new Matrix4f();

    private static Matrix4f textRotMatrix = new Matrix4f();

    private static Matrix4f textTransMatrix = new Matrix4f();

    // iceShape fields
    private HashMap<String, ArrayList<DXFBref>> childBlockRefs = new HashMap<String, ArrayList<DXFBref>>();

    /**
     * 3D line geometry built once by createBlock3DShape and then handed out only as shared clones.
     */
    private Node blockShapes = null;

    // cad node tree
    private DXFEntity dxfEntity;//this is the data set that all blocks get added to, a sort of placeholder

    private ICadBlockNode cadBlockNode;

    private IceCadCompositeBlock iceCadBlock;

    public DXFBlock(String blockName)
    {
        // The debug corners exist only if the flag was set before construction; otherwise they
        // stay null until a box pick assigns them.
        if (DEBUG_BLOCK_BOX_SELECT)
        {
            debugBoxPickP1 = new Point3f();
            debugBoxPickP2 = new Point3f();
        }

        this.blockName = blockName;
    }

    /**
     * Stores the reference itself, not a copy, so a caller that later mutates the point moves the
     * block.
     */
    public void setIP(Point3f blockIp)
    {
        this.blockIp = blockIp;
    }

    /**
     * Binds the line to the current dxfEntity and marks it nested before storing it. setDxfEntity
     * should therefore run before elements are added; lines added earlier keep the older entity.
     */
    public void addLine(DXFLine line)
    {
        line.setDxfEntity(this.dxfEntity);
        line.setNested(true);
        this.lines.add(line);
    }

    /**
     * @return the dxfEntity
     */
    public DXFEntity getDxfEntity()
    {
        return dxfEntity;
    }

    /**
     * @param dxfEntity the dxfEntity to set
     */
    public void setDxfEntity(DXFEntity dxfEntity)
    {
        this.dxfEntity = dxfEntity;
    }

    /**
     * Dispatches on runtime type to the matching add method. Any DXFObject of another kind is
     * silently ignored.
     */
    public void addObject(DXFObject dxfobj)
    {
        if (dxfobj instanceof DXFLine)
        {
            this.addLine((DXFLine) dxfobj);
        }
        else if (dxfobj instanceof DXFArc)
        {
            this.addArc((DXFArc) dxfobj);
        }
        else if (dxfobj instanceof DXFCircle)
        {
            this.addCircle((DXFCircle) dxfobj);
        }
        else if (dxfobj instanceof DXFLWPolyLine)
        {
            this.addLWPLine((DXFLWPolyLine) dxfobj);
        }
        else if (dxfobj instanceof DXFText)
        {
            this.addText((DXFText) dxfobj);
        }
    }

    public void addLWPLine(DXFLWPolyLine lwpLine)
    {
        lwpLine.setDxfEntity(this.dxfEntity);
        lwpLine.setNested(true);
        this.lwPolyLines.add(lwpLine);
    }

    public void addArc(DXFArc arcIn)
    {
        arcIn.setDxfEntity(this.dxfEntity);
        arcIn.setNested(true);
        this.arcs.add(arcIn);
    }

    public void addCircle(DXFCircle circleIn)
    {
        circleIn.setDxfEntity(this.dxfEntity);
        circleIn.setNested(true);
        this.circles.add(circleIn);
    }

    public void addText(DXFText dxfText)
    {
        dxfText.setDxfEntity(this.dxfEntity);
        dxfText.setNested(true);
        this.texts.add(dxfText);
    }

    /**
     * Appends to the list for blockName, creating and registering that list on first use. The same
     * reference added twice is stored twice.
     */
    public void addChildBref(String blockName, DXFBref childRef)
    {
        ArrayList<DXFBref> brefsWithBlockName = this.childBlockRefs.get(blockName);
        if (brefsWithBlockName == null)
        {
            brefsWithBlockName = new ArrayList<DXFBref>();//init this container
            this.childBlockRefs.put(blockName, brefsWithBlockName);
        }
        brefsWithBlockName.add(childRef);
    }

    /**
     * Appends the block transform to ctm in place, so the caller's matrix keeps the insert-point
     * shift after this returns. The view transform is inverted once here and passed to every draw
     * helper as their vTrans. Drawing order is lines, polylines, arcs, circles, text, then
     * children, so later kinds paint over earlier ones.
     */
    public void paint(Graphics2D g2d, Transform3D vTrans,
        Matrix4f ctm, ArrayList<DXFBref> cachedBrefs, DXFBref currBref)
    {
        ctm.mul(this.getBlockTransform());
        Transform3D invViewMtrx = new Transform3D(vTrans);
        invViewMtrx.invert();
        this.drawLines(g2d, ctm, cachedBrefs, currBref, invViewMtrx);
        this.drawPolyLines(g2d, ctm, cachedBrefs, currBref, invViewMtrx);
        this.drawArcs(g2d, ctm, cachedBrefs, currBref, invViewMtrx);
        this.drawCircles(g2d, ctm, invViewMtrx);
        this.drawText(g2d, ctm, invViewMtrx);
        this.drawChildrenBlocks(g2d, vTrans, ctm, cachedBrefs);
    }

    /**
     * Each child reference receives the ctm that already includes this block's insert-point shift.
     * Bounds drawing is switched off on the child first, so nested inserts paint only their
     * geometry.
     */
    public void drawChildrenBlocks(Graphics2D g2d, Transform3D vTrans,
        Matrix4f ctm, ArrayList<DXFBref> cachedBrefs)
    {
        Iterator it = this.childBlockRefs.keySet().iterator();
        while (it.hasNext())
        {
            String currChildBlockName = (String) it.next();
            ArrayList<DXFBref> currChildList = this.childBlockRefs.get(currChildBlockName);
            Iterator brefIt = currChildList.iterator();

            while (brefIt.hasNext())
            {
                DXFBref currChildBref = (DXFBref) brefIt.next();
                // Disables outline drawing for nested references before each paint.
                currChildBref.setDrawBounds(false);
                currChildBref.paint(g2d, vTrans, ctm, cachedBrefs);
            }
        }
    }

    /**
     * Copies both corners so the caller's points are not moved, maps them through vTrans and lets
     * Render2D test the box given as {minX, minY, maxX, maxY}.
     */
    protected boolean boundsInView(Point3f min, Point3f max, Transform3D vTrans)
    {
        Point3f minP = new Point3f(min);
        Point3f maxP = new Point3f(max);
        vTrans.transform(minP);
        vTrans.transform(maxP);

        return Render2D.boundsInView(new float[] { minP.x, minP.y, maxP.x, maxP.y });
    }

    /**
     * Same copy-and-transform approach as boundsInView, but Render2D tests the segment itself
     * rather than a box.
     */
    protected boolean lineInView(Point3f sp, Point3f ep, Transform3D vTrans)
    {
        Point3f p1 = new Point3f(sp);
        Point3f p2 = new Point3f(ep);
        vTrans.transform(p1);
        vTrans.transform(p2);
        return Render2D.lineInView(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Each text is culled by its cached bounds mapped through ctm. It is drawn only if those
     * bounds are in view and their diagonal is longer than 3.0 units, so tiny labels are skipped.
     */
    public void drawText(Graphics2D g2d, Matrix4f ctm, Transform3D vTrans)
    {
        for (int i = 0; i < this.texts.size(); i++)
        {
            DXFText currText = this.texts.get(i);
            float[] bounds = currText.getBounds();
            Point3f p1 = new Point3f(bounds[0], bounds[1], 0);
            Point3f p2 = new Point3f(bounds[2], bounds[3], 0);
            ctm.transform(p1);
            ctm.transform(p2);

            if (this.boundsInView(p1, p2, vTrans) &&
                p1.distance(p2) > 3.0f)
            {
                AffineTransform oldTrans = g2d.getTransform();
                AffineTransform finalTrans = new AffineTransform();
                // All five static matrices are reset here because the mul calls below accumulate
                // into them.
                textFlipMtrx.setIdentity();
                textViewMtrx.setIdentity();
                textFinalMtrx.setIdentity();
                textRotMatrix.setIdentity();
                textTransMatrix.setIdentity();

                // flip the text so that it is upside down with respect to model
                // space, this corrects for how java does y-down.
                textFlipMtrx.m11 = -1.0f;
                // getRotation is taken as degrees and converted for rotZ.
                textRotMatrix.rotZ((float) Math.toRadians(currText.getRotation()));
                textTransMatrix.setTranslation(currText.getBasePointVector());
                // build the matrix
                textFinalMtrx.mul(ctm);
                textFinalMtrx.mul(textTransMatrix);
                textFinalMtrx.mul(textRotMatrix);
                textFinalMtrx.mul(textFlipMtrx);
                // textViewMtrx starts as identity, so after this mul it equals textFinalMtrx.
                textViewMtrx.mul(textFinalMtrx);
                MathUtilities.setAffineTransform(finalTrans, textViewMtrx);

                Font savedFont = g2d.getFont();
                // Replaces DXF control codes in either case: %%C becomes a diameter sign, %%D a
                // degree sign, %%P a plus-minus sign, and %%U is removed. Example: "%%c50 %%p0.1"
                // becomes "Ø50 ±0.1".
                String currentText =
                       currText.getText().replace("%%C", "Ø").replace("%%c", "Ø").replace("%%U",
                           "").replace("%%u", "").replace("%%D", "°").replace("%%d", "°").replace(
                           "%%P", "±").replace("%%p", "±");
                // The font is derived at the text's own height, and the string is drawn at (0,0)
                // because the position lives in finalTrans.
                g2d.setFont(g2d.getFont().deriveFont(currText.getIceBoxTextHeight()));
                g2d.setTransform(finalTrans);
                g2d.drawString(currentText, 0, 0);
                // Restores the Graphics2D transform and font so the next element and the caller
                // are unaffected.
                g2d.setTransform(oldTrans);
                g2d.setFont(savedFont);
            }
        }
    }

    /**
     * Circles are drawn from their flattened polygon, getFloats as x,y pairs. Culling uses the
     * same visibility and 3.0 diagonal rule as text. Circles do not register currBref in
     * cachedBrefs.
     */
    public void drawCircles(Graphics2D g2d, Matrix4f ctm, Transform3D vTrans)
    {
        for (int i = 0; i < this.circles.size(); i++)
        {
            float[] cachedBounds = this.circles.get(i).getBounds();
            Point3f p1 = new Point3f(cachedBounds[0], cachedBounds[1], 0);
            Point3f p2 = new Point3f(cachedBounds[2], cachedBounds[3], 0);
            ctm.transform(p1);
            ctm.transform(p2);
            if (this.boundsInView(p1, p2, vTrans) &&
                p1.distance(p2) > 3.0f)
            {
                float[] circlePoly = this.circles.get(i).getFloats();
                // A point count of n yields n−1 segments joining consecutive points. Example: 8
                // floats give 4 points and 3 drawLine calls. The polygon closes only if its last
                // point repeats the first.
                int numSegs = circlePoly.length / 2;
                for (int j = 0; j < numSegs - 1; j++)
                {
                    Point3f p = new Point3f(circlePoly[j * 2], circlePoly[j * 2 + 1], 0);
                    Point3f np = new Point3f(circlePoly[j * 2 + 2], circlePoly[j * 2 + 3], 0);
                    ctm.transform(p);
                    ctm.transform(np);
                    // Coordinates are truncated to int, not rounded.
                    g2d.drawLine((int) p.x, (int) p.y,
                        (int) np.x, (int) np.y);

                }
            }
        }
    }

    /**
     * Same culling and segment drawing as drawCircles. An arc that passes the culling test also
     * records currBref as visible in cachedBrefs, once only thanks to the contains check.
     */
    public void drawArcs(Graphics2D g2d, Matrix4f ctm, ArrayList<DXFBref> cachedBrefs, DXFBref currBref, Transform3D vTrans)
    {
        for (int i = 0; i < this.arcs.size(); i++)
        {
            float[] cachedBounds = this.arcs.get(i).getBounds();
            Point3f p1 = new Point3f(cachedBounds[0], cachedBounds[1], 0);
            Point3f p2 = new Point3f(cachedBounds[2], cachedBounds[3], 0);
            ctm.transform(p1);
            ctm.transform(p2);
            if (this.boundsInView(p1, p2, vTrans) &&
                p1.distance(p2) > 3.0f)
            {
                // A null cachedBrefs means the caller is not tracking visible references.
                if (cachedBrefs != null)
                {
                    if (!cachedBrefs.contains(currBref))
                    {
                        cachedBrefs.add(currBref); //now visible, so add it as visible
                    }
                }
                float[] lwp = this.arcs.get(i).getFloats();
                int numSegs = lwp.length / 2;
                for (int j = 0; j < numSegs - 1; j++)
                {
                    Point3f p = new Point3f(lwp[j * 2], lwp[j * 2 + 1], 0);
                    Point3f np = new Point3f(lwp[j * 2 + 2], lwp[j * 2 + 3], 0);
                    ctm.transform(p);
                    ctm.transform(np);
                    g2d.drawLine((int) p.x, (int) p.y,
                        (int) np.x, (int) np.y);

                }
            }
        }
    }

    /**
     * Mirrors drawArcs for lightweight polylines: culled by cached bounds, marks currBref visible,
     * then draws consecutive vertex pairs as segments.
     */
    public void drawPolyLines(Graphics2D g2d, Matrix4f ctm, ArrayList<DXFBref> cachedBrefs, DXFBref currBref, Transform3D vTrans)
    {
        // draw new poly line
        for (int i = 0; i < this.lwPolyLines.size(); i++)
        {
            float[] cachedBounds = this.lwPolyLines.get(i).getBounds();
            Point3f p1 = new Point3f(cachedBounds[0], cachedBounds[1], 0);
            Point3f p2 = new Point3f(cachedBounds[2], cachedBounds[3], 0);
            ctm.transform(p1);
            ctm.transform(p2);
            if (this.boundsInView(p1, p2, vTrans) &&
                p1.distance(p2) > 3.0f)
            {
                if (cachedBrefs != null)
                {
                    if (!cachedBrefs.contains(currBref))
                    {
                        cachedBrefs.add(currBref); //now visible, so add it as visible
                    }
                }
                float[] lwp = this.lwPolyLines.get(i).getFloats();
                int numSegs = lwp.length / 2;
                for (int j = 0; j < numSegs - 1; j++)
                {
                    Point3f p = new Point3f(lwp[j * 2], lwp[j * 2 + 1], 0);
                    Point3f np = new Point3f(lwp[j * 2 + 2], lwp[j * 2 + 3], 0);
                    ctm.transform(p);
                    ctm.transform(np);
                    g2d.drawLine((int) p.x, (int) p.y,
                        (int) np.x, (int) np.y);

                }
            }
        }
    }

    /**
     * Lines are culled with lineInView instead of a bounding box, and only lines longer than 3.0
     * after ctm are drawn or mark currBref visible. sp and ep are transformed in place, so they
     * are whatever objects getStartPoint and getEndPoint return.
     */
    public void drawLines(Graphics2D g2d, Matrix4f ctm, ArrayList<DXFBref> cachedBrefs, DXFBref currBref, Transform3D vTrans)
    {
        for (int i = 0; i < this.lines.size(); i++)
        {
            Point3f sp = this.lines.get(i).getStartPoint();
            Point3f ep = this.lines.get(i).getEndPoint();
            ctm.transform(sp);
            ctm.transform(ep);

            if (this.lineInView(sp, ep, vTrans))
            {

                // Debug overlay: draws the last box-pick rectangle in blue, dots at both corners,
                // and the block name in orange at a random offset. It runs once for each visible
                // line, not once per block.
                if (DEBUG_BLOCK_BOX_SELECT)
                {
                    Point3f dxfP1 = new Point3f(this.debugBoxPickP1);
                    Point3f dxfP2 = new Point3f(this.debugBoxPickP2);
                    ctm.transform(dxfP1);
                    ctm.transform(dxfP2);
                    Color oldColor = g2d.getColor();
                    g2d.setColor(Color.BLUE);
                    Rectangle2D selBox = new Rectangle2D.Float();
                    selBox.setFrameFromDiagonal((int) dxfP1.x, (int) dxfP1.y, (int) dxfP2.x,
                        (int) dxfP2.y);
                    g2d.draw(selBox);
                    g2d.fillOval((int) (dxfP1.x - 2.0f), (int) (dxfP1.y - 2.0f), 4, 4);
                    g2d.fillOval((int) (dxfP2.x - 2.0f), (int) (dxfP2.y - 2.0f), 4, 4);
                    Point3f labelP = new Point3f(dxfP1.x + (int) (100.0 * Math.random()),
                        dxfP1.y + (int) (100.0 * Math.random()), 0.0f);
                    g2d.drawLine((int) dxfP1.x, (int) dxfP1.y, (int) labelP.x, (int) labelP.y);
                    g2d.setColor(Color.ORANGE);
                    g2d.drawString(this.blockName, labelP.x, labelP.y);
                    g2d.setColor(oldColor);
                }

                // Length is tested after the ctm transform, so short model lines can pass at high
                // zoom and fail when zoomed out.
                if (sp.distance(ep) > 3.0f)
                {
                    if (cachedBrefs != null)
                    {
                        if (!cachedBrefs.contains(currBref))
                        {
                            cachedBrefs.add(currBref); //now visible, so add it as visible
                        }
                    }
                    g2d.drawLine((int) sp.x, (int) sp.y, (int) ep.x, (int) ep.y);
                }
            }

        }
    }

    /**
     * Returns the smallest scaled pick distance among this block's elements and child references
     * that falls under the tolerance 2.0 / Render2D.viewScaleModified, or Float.MAX_VALUE when
     * none does. Example: with viewScaleModified 4 the tolerance is 0.5, and an element at
     * distance 0.3 with scale 1 gives 0.3.
     */
    public float pickForInstance(Matrix4f m, Point3f p)
    {
        // these deltas and distances are in world space of the current branch
        float delta = Float.MAX_VALUE;
        Object closestObj = null;
        // Local distances are multiplied by m's scale so they can be compared with the tolerance
        // in the caller's units.
        float sx = m.getScale();
        Matrix4f invM = (Matrix4f) m.clone();
        invM.invert();
        Point3f worldP = new Point3f(p);
        Matrix4f invBlockTMatrix = this.getInverseBlockTransform();

        // The point is brought into block-local space by undoing m and then the insert-point
        // shift. Example: with m identity and insert point (10,5,0), p (1,1,0) becomes (11,6,0).
        invM.transform(worldP);

        invBlockTMatrix.transform(worldP);

        for (DXFObject currObj : this.lines)
        {
            float pickDelta = currObj.pick(null, worldP) * sx;
            if (pickDelta < 2.0f / Render2D.viewScaleModified)
            {
                if (pickDelta < delta)
                {
                    delta = pickDelta;
                    closestObj = currObj;
                }
            }
        }

        for (DXFObject currObj : this.lwPolyLines)
        {
            float pickDelta = currObj.pick(null, worldP) * sx;
            if (pickDelta < 2.0f / Render2D.viewScaleModified)
            {
                if (pickDelta < delta)
                {
                    delta = pickDelta;
                    closestObj = currObj;
                }
            }
        }

        for (DXFObject currObj : this.arcs)
        {
            float pickDelta = currObj.pick(null, worldP) * sx;
            if (pickDelta < 2.0f / Render2D.viewScaleModified)
            {
                if (pickDelta < delta)
                {
                    delta = pickDelta;
                    closestObj = currObj;
                }
            }
        }

        for (DXFObject currObj : this.circles)
        {
            float pickDelta = currObj.pick(null, worldP) * sx;
            if (pickDelta < 2.0f / Render2D.viewScaleModified)
            {
                if (pickDelta < delta)
                {
                    delta = pickDelta;
                    closestObj = currObj;
                }
            }
        }

        for (DXFObject currObj : this.texts)
        {
            float pickDelta = currObj.pick(null, worldP) * sx;
            if (pickDelta < 2.0f / Render2D.viewScaleModified)
            {
                if (pickDelta < delta)
                {
                    delta = pickDelta;
                    closestObj = currObj;
                }
            }
        }

        // Child references take part in the minimum delta but never set closestObj.
        Iterator it = this.childBlockRefs.keySet().iterator();

        while (it.hasNext())
        {
            String currChildBlockName = (String) it.next();
            ArrayList<DXFBref> currChildList = this.childBlockRefs.get(currChildBlockName);
            Iterator brefIt = currChildList.iterator();

            while (brefIt.hasNext())
            {
                DXFBref currChildBref = (DXFBref) brefIt.next();
                float pickDelta = currChildBref.pick(null, worldP) * sx;
                if (pickDelta < 2.0f / Render2D.viewScaleModified)
                {
                    if (pickDelta < delta)
                    {
                        delta = pickDelta;
                    }
                }
            }
        }

        return delta;
    }

    /**
     * Transforms the selection shape by m's inverse and then by the inverse block transform. Each
     * element and child reference can then test against it in block-local coordinates, appending
     * hits to picked.
     */
    public void pickInCubeForInstance(Matrix4f m, Shape cube, ArrayList<DXFObject> picked)
    {
        m.getScale();
        Matrix4f invM = (Matrix4f) m.clone();
        invM.invert();

        //correct for the ip
        Matrix4f invBlockTMatrix = this.getInverseBlockTransform();
        Shape cubeLocalBlock =
               Geometry2DUtils.createTransformedShape(Geometry2DUtils.createTransformedShape(cube,
                   invM), invBlockTMatrix);

        // Corners are captured only when the transformed shape is still an axis-aligned rectangle;
        // they serve the debug overlay in drawLines.
        if (cubeLocalBlock instanceof Rectangle2D)
        {
            Rectangle2D r = (Rectangle2D) cubeLocalBlock;
            Point3f cubeP1 = new Point3f((float) r.getX(), (float) r.getY(), 0.0f);
            Point3f cubeP2 =
                   new Point3f((float) r.getX() + (float) r.getWidth(),
                       (float) r.getY() + (float) r.getHeight(), 0.0f);

            if (DEBUG_BLOCK_BOX_SELECT)
            {
                this.debugBoxPickP1 = new Point3f(cubeP1);
                this.debugBoxPickP2 = new Point3f(cubeP2);
            }
        }

        for (DXFObject currObj : this.lines)
        {
            currObj.pickInCube(cubeLocalBlock, picked);
        }

        for (DXFObject currObj : this.lwPolyLines)
        {
            currObj.pickInCube(cubeLocalBlock, picked);
        }

        for (DXFObject currObj : this.arcs)
        {
            currObj.pickInCube(cubeLocalBlock, picked);
        }

        for (DXFObject currObj : this.circles)
        {
            currObj.pickInCube(cubeLocalBlock, picked);
        }

        for (DXFObject currObj : this.texts)
        {
            currObj.pickInCube(cubeLocalBlock, picked);
        }

        Iterator it = this.childBlockRefs.keySet().iterator();

        while (it.hasNext())
        {
            String currChildBlockName = (String) it.next();
            ArrayList<DXFBref> currChildList = this.childBlockRefs.get(currChildBlockName);
            Iterator brefIt = currChildList.iterator();

            while (brefIt.hasNext())
            {
                DXFBref currChildBref = (DXFBref) brefIt.next();
                currChildBref.pickInCube(cubeLocalBlock, picked);
            }
        }
    }

    /**
     * Adds every element of this block and, recursively, of each referenced child block, without
     * any geometry test. A child block inserted several times contributes its elements once per
     * reference, so picked can hold duplicates.
     */
    public void pickAll(ArrayList<DXFObject> picked)
    {
        for (DXFObject line : this.lines)
        {
            picked.add(line);
        }

        for (DXFObject lwpLine : this.lwPolyLines)
        {
            picked.add(lwpLine);
        }

        for (DXFObject arc : this.arcs)
        {
            picked.add(arc);
        }

        for (DXFObject circle : this.circles)
        {
            picked.add(circle);
        }

        for (DXFObject text : this.texts)
        {
            picked.add(text);
        }

        Iterator it = this.childBlockRefs.keySet().iterator();

        while (it.hasNext())
        {
            String currChildBlockName = (String) it.next();
            ArrayList<DXFBref> currChildList = this.childBlockRefs.get(currChildBlockName);
            Iterator brefIt = currChildList.iterator();

            while (brefIt.hasNext())
            {
                DXFBref currChildBref = (DXFBref) brefIt.next();
                // collect the elements of the child block as well
                currChildBref.getBlock().pickAll(picked);
            }
        }
    }

    public String getBlockName()
    {
        return this.blockName;
    }

    /**
     * Lists the block name and, for each child block name, the toString of its reference list,
     * followed by a separator line.
     */
    public String toString()
    {
        String dataString = "\n    Block: " + this.blockName + "\n    ChildBrefs:";

        Iterator it = this.childBlockRefs.keySet().iterator();
        while (it.hasNext())
        {
            String currChildBlockName = (String) it.next();
            dataString =
                   dataString + "\n          CurrChild: " + currChildBlockName + ":" +
                       this.childBlockRefs.get(currChildBlockName);
        }

        dataString = dataString + "\n-----------------------------------------------------------------";
        return dataString;
    }

    /**
     * @return a translation that moves the block insert point to the origin
     */
    public Matrix4f getBlockTransform()
    {
        Matrix4f ipT = new Matrix4f();
        ipT.setIdentity();

        ipT.setTranslation(new Vector3f(-this.blockIp.x,
                                -this.blockIp.y,
                                -this.blockIp.z));

        return ipT;
    }

    /**
     * Returns a copy, so callers cannot move the stored insert point through it.
     */
    public Point3f getInsertPoint()
    {
        return new Point3f(this.blockIp);
    }

    /**
     * @return the inverseBlockTransform
     */
    public Matrix4f getInverseBlockTransform()
    {
        Matrix4f m = (Matrix4f) this.getBlockTransform().clone();
        m.invert();
        return m;
    }

    // vertices of the block's lines, skipping lines on "2D-" layers
    public ArrayList<Point3f> getAllVerticesForEmagine()
    {
        // Only lines are collected here; polylines, arcs, circles, texts and child blocks are not.
        // Each line's layer is looked up through its own dxfEntity, which must therefore be set.
        ArrayList<Point3f> vertices = new ArrayList<Point3f>();

        for (DXFLine dxfLine : this.lines)
        {
            String layerName =
                   dxfLine.getDxfEntity().getLayerNameById(dxfLine.getLayerId());
            if (layerName != null && layerName.contains("2D-"))
            {
                continue;
            }
            vertices.addAll(dxfLine.getVertices());
        }

        return vertices;
    }

    // vertices of all elements and child blocks, transformed by the block transform
    public ArrayList<Point3f> getAllVertices()
    {
        // Child reference vertices come first; then copies of every own element's vertices are
        // added. The final loop shifts the whole list by the block transform, the child points
        // included.
        ArrayList<Point3f> vertices = new ArrayList<Point3f>();

        Iterator it = this.childBlockRefs.keySet().iterator();
        while (it.hasNext())
        {
            String currChildBlockName = (String) it.next();
            ArrayList<DXFBref> currChildList = this.childBlockRefs.get(currChildBlockName);
            Iterator brefIt = currChildList.iterator();

            while (brefIt.hasNext())
            {
                DXFBref currChildBref = (DXFBref) brefIt.next();
                vertices.addAll(currChildBref.getAllVertices());
            }
        }

        for (DXFLine line : this.lines)
        {
            Point3f e = new Point3f(line.getStartPoint());
            vertices.add(e);
            e = new Point3f(line.getEndPoint());
            vertices.add(e);
        }

        for (DXFLWPolyLine pline : this.lwPolyLines)
        {
            ArrayList<Point3f> pVerts = pline.getVertices();
            for (Point3f p3f : pVerts)
            {
                vertices.add(new Point3f(p3f));
            }
        }

        for (DXFArc arc : this.arcs)
        {
            ArrayList<Point3f> aVerts = arc.getVertices();
            for (Point3f p3f : aVerts)
            {
                vertices.add(new Point3f(p3f));
            }
        }

        for (DXFCircle circle : this.circles)
        {
            ArrayList<Point3f> cVerts = circle.getVertices();
            for (Point3f p3f : cVerts)
            {
                vertices.add(new Point3f(p3f));
            }
        }

        for (DXFText text : this.texts)
        {
            ArrayList<Point3f> tVerts = text.getVertices();
            for (Point3f p3f : tVerts)
            {
                vertices.add(new Point3f(p3f));
            }
        }

        // getBlockTransform builds a new matrix for every point; the shift is the same each time.
        for (Point3f p : vertices)
        {
            this.getBlockTransform().transform(p);
        }

        return vertices;
    }

    /**
     * @param writer
     */
    public void writeXMLFields(XMLWriter writer) throws IOException
    {
        //write the lines
        Iterator it = this.lines.iterator();
        while (it.hasNext())
        {
            DXFLine currLine = (DXFLine) it.next();
            if (currLine != null)
            {
                if (!currLine.isDeleted())
                {
                    writer.writeTextElement("DXFObject", currLine.getXMLWriterString());
                }
            }
        }

        it = this.lwPolyLines.iterator();
        while (it.hasNext())
        {
            DXFLWPolyLine currObj = (DXFLWPolyLine) it.next();
            if (currObj != null)
            {
                if (!currObj.isDeleted())
                {
                    writer.writeTextElement("DXFObject", currObj.getXMLWriterString());
                }
            }
        }

        it = this.arcs.iterator();
        while (it.hasNext())
        {
            DXFArc currObj = (DXFArc) it.next();
            if (currObj != null)
            {
                if (!currObj.isDeleted())
                {
                    writer.writeTextElement("DXFObject", currObj.getXMLWriterString());
                }
            }
        }

        it = this.circles.iterator();
        while (it.hasNext())
        {
            DXFCircle currObj = (DXFCircle) it.next();
            if (currObj != null)
            {
                if (!currObj.isDeleted())
                {
                    writer.writeTextElement("DXFObject", currObj.getXMLWriterString());
                }
            }
        }

        it = this.texts.iterator();
        while (it.hasNext())
        {
            DXFText currObj = (DXFText) it.next();
            if (currObj != null)
            {
                if (!currObj.isDeleted())
                {
                    writer.writeTextElement("DXFObject", currObj.getXMLWriterString());
                }
            }
        }

        it = this.childBlockRefs.keySet().iterator();
        while (it.hasNext())
        {
            String currChildBlockName = (String) it.next();
            ArrayList<DXFBref> currChildList = this.childBlockRefs.get(currChildBlockName);
            Iterator brefIt = currChildList.iterator();

            while (brefIt.hasNext())
            {
                DXFBref currChildBref = (DXFBref) brefIt.next();
                writer.writeTextElement("DXFBref", currChildBref.getXMLWriterString());
            }
        }
    }

    /**
     * The last three tokens are parsed as the insert point x, y, z. Tokens 1 to length−4 are
     * concatenated with no separator to form the name, and token 0 is skipped. Example:
     * {"B","Door","A","1","2","0"} gives name "DoorA" and insert point (1,2,0). Fewer than three
     * tokens throws ArrayIndexOutOfBoundsException, and non-numeric coordinates throw
     * NumberFormatException.
     */
    public static DXFBlock parseBlock(String[] toks)
    {
        int numToks = toks.length;
        // the last three toks are the floats of the block origin ie: ip.
        float zip = Float.parseFloat(toks[numToks - 1]);
        float yip = Float.parseFloat(toks[numToks - 2]);
        float xIp = Float.parseFloat(toks[numToks - 3]);
        String blockName = "";
        for (int i = 1; i < numToks - 3; i++)
        {
            blockName += toks[i];
        }
        DXFBlock block = new DXFBlock(blockName);
        block.setIP(new Point3f(xIp, yip, zip));
        return block;
    }

    /**
     * Colon-separated name and insert point coordinates, for example "Door:1.0:2.0:0.0".
     */
    public String getXMLWriterString()
    {
        return this.blockName + ":" +
        this.blockIp.x + ":" +
        this.blockIp.y + ":" +
        this.blockIp.z;
    }

    /**
     * Counts only this block's own elements; child references are checked separately by
     * hasChildBlocks.
     */
    public boolean hasElements()
    {

        return (this.lines.size() +
            this.lwPolyLines.size() +
            this.arcs.size() +
            this.circles.size() +
            this.texts.size() > 0);
    }

    /**
     * True when at least one block name is registered, even if its list was emptied through the
     * live map.
     */
    public boolean hasChildBlocks()
    {
        return this.childBlockRefs.size() > 0;
    }

    /**
     * Builds one TransformGroup carrying the insert-point shift, adds a shared clone of the cached
     * geometry, and lets each child reference attach below it. The group joins parent only if it
     * ended up with children, so a block with no geometry adds no empty node.
     */
    public void draw3D(TransformGroup parent)
    {
        Transform3D blockT3D = new Transform3D();
        blockT3D.set(this.getBlockTransform());
        TransformGroup blockInstanceTG = new TransformGroup();
        // make my local tranform on the bracnch
        blockInstanceTG.setTransform(blockT3D);
        // add my shape on the branch

        if (this.hasElements())
        {
            Node blockShape = this.createBlock3DShape();
            if (blockShape != null)
            {
                // The clone is detached first in case it is already attached to another group.
                if (blockShape.getParent() != null)
                {
                    blockShape.removeFromParentGroup();
                }
                blockInstanceTG.addChild(blockShape);
            }
        }
        // add my children on the branch
        if (this.hasChildBlocks())
        {
            Iterator it = this.childBlockRefs.keySet().iterator();
            while (it.hasNext())
            {
                String currChildBlockName = (String) it.next();
                ArrayList<DXFBref> currChildList = this.childBlockRefs.get(currChildBlockName);
                Iterator brefIt = currChildList.iterator();

                while (brefIt.hasNext())
                {
                    DXFBref currChildBref = (DXFBref) brefIt.next();
                    currChildBref.draw3D(blockInstanceTG);
                }
            }
        }
        if (blockInstanceTG.getTotalNumChildren() > 0)
        {
            parent.addChild(blockInstanceTG);
        }
    }

    /**
     * Appearance for the block's line geometry: polygon-line mode, no face culling, black colour,
     * line width 0.1, and attributes taken from the Ice3dAppearance caches where available.
     */
    private Appearance createBlockAppearance()
    {
        Appearance blockShapeAppearance = new Appearance();

        PolygonAttributes filledPolysPL = 
               Ice3dAppearance.getNewOrExistingPolygonAttributes(
                   PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0.0f);
        LineAttributes lineA = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
        // Overrides the 3.0 width passed to the constructor just above.
        lineA.setLineWidth(0.1f);
        ColoringAttributes colorA = 
               Ice3dAppearance.getNewOrExistingColoringAttributes(
                   new Colorf(0.0f, 0.0f, 0.0f), ColoringAttributes.NICEST);
        RenderingAttributes invisibleRayPick = 
               Ice3dAppearance.getNewOrExistingRenderingAttributes(
                   true, true, 0.0f, RenderingAttributes.LESS_OR_EQUAL);
        blockShapeAppearance.setPolygonAttributes(filledPolysPL);
        blockShapeAppearance.setRenderingAttributes(invisibleRayPick);

        blockShapeAppearance.setColoringAttributes(colorA);
        blockShapeAppearance.setLineAttributes(lineA);
        blockShapeAppearance.setColoringAttributes(colorA);
        blockShapeAppearance.setLineAttributes(lineA);
        blockShapeAppearance.setTransparencyAttributes(
            Ice3dAppearance.getNewOrExistingTransparencyAttributes());

        return blockShapeAppearance;
    }

    /**
     * Gathers line segments from every element kind on the first call only and builds the cached
     * shape from them. Elements added after that first build do not appear in later 3D output.
     * Each call returns a shared clone of the cache.
     */
    private Node createBlock3DShape()
    {
        Node geometrySet;

        ArrayList lineSegments = new ArrayList();

        if (this.blockShapes == null)
        {
            {
                for (DXFLine line : this.lines)
                {
                    line.get3DGeometry(lineSegments);
                }

                for (DXFLWPolyLine pline : this.lwPolyLines)
                {
                    pline.get3DGeometry(lineSegments);
                }

                for (DXFArc arc : this.arcs)
                {
                    arc.get3DGeometry(lineSegments);
                }

                for (DXFCircle circle : this.circles)
                {
                    circle.get3DGeometry(lineSegments);
                }

                for (DXFText text : this.texts)
                {
                    text.get3DGeometry(lineSegments);
                }

                // With no segments the cache stays null, and the next call will try to build it
                // again.
                if (lineSegments.size() > 0)
                {
                    this.blockShapes = Utility3D.getOptimalLineShapesFromLineSegs(
                        lineSegments,
                        this.createBlockAppearance());

                }
            }
        }
        geometrySet = (Node) Utility3D.shareClone(this.blockShapes);

        return geometrySet;
    }

    /**
     * Appends the block transform to m in place, returns transformed clones of every element, and
     * recursively explodes each child reference with that same combined m. The caller's matrix is
     * therefore changed on return.
     */
    public ArrayList<DXFObject> explodeInstance(Matrix4f m)
    {
        ArrayList<DXFObject> allObjs = new ArrayList<DXFObject>();
        m.mul(this.getBlockTransform());
        for (DXFLine line : this.lines)
        {
            allObjs.add(line.getTransformedClone(m));
        }

        for (DXFLWPolyLine pline : this.lwPolyLines)
        {
            allObjs.add(pline.getTransformedClone(m));

        }

        for (DXFArc arc : this.arcs)
        {
            allObjs.add(arc.getTransformedClone(m));
        }

        for (DXFCircle circle : this.circles)
        {
            allObjs.add(circle.getTransformedClone(m));
        }

        for (DXFText text : this.texts)
        {
            allObjs.add(text.getTransformedClone(m));
        }

        Iterator it = this.childBlockRefs.keySet().iterator();
        while (it.hasNext())
        {
            String currChildBlockName = (String) it.next();
            ArrayList<DXFBref> currChildList =
                                 this.childBlockRefs.get(currChildBlockName);
            Iterator brefIt = currChildList.iterator();

            while (brefIt.hasNext())
            {
                DXFBref currChildBref = (DXFBref) brefIt.next();
                ArrayList<DXFObject> childObjs = currChildBref.explode(m);
                for (DXFObject childObj : childObjs)
                {
                    allObjs.add(childObj);
                }
            }
        }

        return allObjs;
    }

    /*
     * Cad
     */
    public void addToCad(ICadTreeNode iceCadParent)
    {
        // make sure that one is only added once
        if (this.cadBlockNode == null)
        {
            this.cadBlockNode = new ICadBlockNode(this);
            // Action 0 marks the node for adding; destroyCad uses 1 to mark it for removal.
            this.cadBlockNode.setScheduledAction(0);
            iceCadParent.addChild(this.cadBlockNode);

            // Only direct elements become children here; child block references are not attached
            // by this method.
            this.addAsChildrenToCadBlock(this.lines);
            this.addAsChildrenToCadBlock(this.lwPolyLines);
            this.addAsChildrenToCadBlock(this.arcs);
            this.addAsChildrenToCadBlock(this.circles);
            this.addAsChildrenToCadBlock(this.texts);
        }
    }

    /*
     * DotNet
     */
    public void drawIceCadDotNet(IceCadNodeContainer container)
    {
        // The composite block is created once per block, and only elements that report valid data
        // for that tree are attached to it.
        if (this.iceCadBlock == null)
        {
            this.iceCadBlock = new IceCadCompositeBlock(container);

            this.addAsChildrenToCadBlockDotNet(this.lines, container);
            this.addAsChildrenToCadBlockDotNet(this.lwPolyLines, container);
            this.addAsChildrenToCadBlockDotNet(this.arcs, container);
            this.addAsChildrenToCadBlockDotNet(this.circles, container);
            this.addAsChildrenToCadBlockDotNet(this.texts, container);
        }
    }

    /**
     * @return the cadBlockNode
     */
    public ICadBlockNode getCadBlockNode()
    {
        return this.cadBlockNode;
    }

    /**
     * @return the iceCadBlock
     */
    public IceCadCompositeBlock getIceCadBlockNode()
    {
        return this.iceCadBlock;
    }

    /**
     * @return the cadBlockName
     */
    public String getCadBlockName()
    {
        // Null until addToCad has run, and again after destroyCad.
        return this.cadBlockNode != null ? this.cadBlockNode.getBlockName() : null;
    }

    /**
     * Requires cadBlockNode to exist, so it is only called from addToCad right after the node is
     * created.
     */
    private void addAsChildrenToCadBlock(List<? extends DXFObject<?, ?>> leafNodes)
    {
        for (DXFObject<?, ?> child : leafNodes)
        {
            ICadTreeNode newChildNode = child.constructCadNode();
            newChildNode.setScheduledAction(0);
            this.cadBlockNode.addChild(newChildNode);
        }

    }

    /*
    * IceCadDotNet
    */
    private void addAsChildrenToCadBlockDotNet(List<? extends DXFObject<?, ?>> leafNodes,
        IceCadNodeContainer container)
    {
        for (DXFObject<?, ?> child : leafNodes)
        {
            if (child.isDxfDataValidForIceCad())
            {
                child.constructCadNodeDotNet(container, this.iceCadBlock);
            }
        }

    }

    /**
     * Schedules the node's removal and drops the reference. The elements' own CAD nodes are not
     * touched here.
     */
    public void destroyCad()
    {
        if (this.cadBlockNode != null)
        {
            this.cadBlockNode.setScheduledAction(1);
            this.cadBlockNode = null;
        }
    }

    /**
     * Destroys the composite block immediately, unlike destroyCad which only schedules removal,
     * and clears the reference so drawIceCadDotNet can rebuild it.
     */
    public void finalDestroyCad()
    {
        if (this.iceCadBlock != null)
        {
            this.iceCadBlock.destroy();
            this.iceCadBlock = null;
        }
    }

    /**
     * Unlike draw3D(TransformGroup), this overload and destroy3D do nothing.
     */
    public void draw3D(Group entTG, int options)
    {
        //stub
    }

    public void destroy3D()
    {
        //stub
    }

    public void handleCadSelection()
    {
    }

    public void handleSelect(boolean clearSelected, boolean extendSelect, boolean skipOptimizer)
    {
        //stub method
    }

    public void setSelected(boolean selected)
    {
        //stub method
    }

    public void handleSelectAll()
    {
        //This method has nothing to do except be included in this class so that it may fulfill the interface from the CADPaintable interface
    }

    /**
     * No tooltip; blocks are not hovered directly.
     */
    public String getToolTip(Point3f drawPoint)
    {
        return null;
    }

    /**
     * This method returns whether or not this DXFBlock contains the ray passed
     * in as a parameter
     *
     * @param testRay  the ray to test against the bounding box
     *
     * @return boolean  always false because the block does not contain any local bounds and is not pickable in 2D as a block
     *
     *
     */
    public boolean contains(Ray testRay)
    {
        return false;
    }

    /**
     * This method returns whether or not this DXFBlock contains the BoundingCube
     * passed in as a parameter
     *
     * @param testCube  the BoundingCube to test against the bounding box
     *
     * @return boolean  always false because the block does not contain any local bounds and is not pickable in 2D as a block
     *
     *
     */
    public boolean contains(BoundingCube testCube)
    {
        return false;
    }

    /**
     * This method returns whether or not this DXFBlock should be added to the Solution as a picked object
     *
     * @param testRay the ray to test against.
     *
     * @return boolean  always false because the block does not handle picking itself
     */
    public boolean cubeContains3D(Ray testRay)
    {
        return false;
    }

    /**
     * Does nothing, consistent with cubeContains3D returning false.
     */
    public void addToPickedArray(Solution solution, Ray testRay, Point3f isect)
    {
    }

    public JPopupMenu getPopup(JPopupMenu parentMenu, IceBoxMainPanel icePanel)
    {
        return null;
    }

    /**
     * This method returns whether or not this DXFBlock belongs in the set of picked objects
     *
     * @return always false
     */
    public boolean shouldSelect()
    {
        return false;
    }

    public boolean isSelected()
    {
        // no selection-status as a Block. handled as a property of its child elements
        return false;
    }

    public void setSelected(boolean b, Solution s)
    {
        // no selection-status as a Block. handled as a property of its child elements
    }

    public String getId()
    {
        return null;
    }

    public EntityObject getParentEntity()
    {
        return null;
    }

    public Solution getSolution()
    {
        return null;
    }

    /**
     * Returns false in every case.
     */
    public boolean allowEmptyIceBranch()
    {
        return false;
    }

    /**
     * This method returns null. A DXFBlock does not own a selection group of its own.
     * Since a DXFBlock cannot be selected directly, the selection groups of its children are used in the gui to select blocks.
     *
     */
    public SelectionGroup[] createOwnSelectionGroups()
    {
        // Returns null, consistent with the javadoc above.
        return null;
    }

    public String getDefaultLayerName()
    {
        return null;
    }

    public IceBranchGroup getIceBranch()
    {
        return null;
    }

    public String getLayerName()
    {
        return null;
    }

    /**
     * No per-block transform is exposed through this interface; callers needing one use
     * getBlockTransform instead.
     */
    public Matrix4f getTransformMatrix(Paintable.PaintingTransform transform)
    {
        return null;
    }

    public Shape getWorldBoundingShape()
    {
        return null;
    }

    public boolean is3DInteractive()
    {
        return false;
    }

    /**
     * Visibility is decided per element during paint, not per block.
     */
    public boolean isInView(Rectangle2D.Float clipRegion)
    {
        return false;
    }

    public boolean isTooSmall(Transform3D vTrans)
    {
        return false;
    }

    public Matrix4f getEntWorldSpaceMatrix()
    {
        return null;
    }

    public boolean isSuppressedOrInvalid()
    {
        return false;
    }

    public void destroy2D()
    {
        // stub
    }

    public void draw2D(int zPos, Ice2DContainer container, SolutionSetting ropt)
    {
        // stub
    }

    public boolean touchCube(BoundingCube cube)
    {
        return false;
    }

    public boolean touch(Ray ray)
    {
        return false;
    }

    /**
     * Returns true, unlike most other interface queries here, which return false or null.
     */
    public boolean allowsScrollSnap()
    {
        return true;
    }

    /**
     * Stores the given map by reference, so later addChildBref calls and getChildrenBrefs work
     * directly on the caller's map.
     */
    public void setChildrenBrefs(HashMap<String, ArrayList<DXFBref>> childBlockRefs)
    {
        this.childBlockRefs = childBlockRefs;
    }

    /**
     * Returns the live map; changes made by the caller affect painting, picking and export.
     */
    public HashMap<String, ArrayList<DXFBref>> getChildrenBrefs()
    {
        return this.childBlockRefs;
    }

    public boolean canBeRotated()
    {
        return true;
    }

    /**
     * gets all the block dxf objects as a List
     *
     * @return
     */
    public List<DXFObject> getAllObjects()
    {
        List<DXFObject> dxfObjects = new ArrayList<DXFObject>();
        dxfObjects.addAll(this.lines);
        dxfObjects.addAll(this.texts);
        dxfObjects.addAll(this.lwPolyLines);
        dxfObjects.addAll(this.circles);
        dxfObjects.addAll(this.arcs);
        return dxfObjects;
    }

    public Vector3d getWorldScaleVector()
    {
        return null;
    }

    public Point3f getBasePointWorldSpace()
    {
        return null;
    }

    /**
     * Returns null, unlike getInsertPoint, which returns the stored insert point.
     */
    public Point3f getInsertionPoint()
    {
        return null;
    }

    public Point3f getBlockRotation()
    {
        return null;
    }

    public Point3f getBlockScale()
    {
        return null;
    }

    public float getCadWorldRotation()
    {
        return 0;
    }

    public TransformableEntity getSnapParent()
    {
        return null;
    }

    public Point3f getNamedPointLocal(String pointName)
    {
        return null;
    }

    public Vector3f getNamedRotationLocal(String rotationName)
    {
        return null;
    }

    public Vector3f getNamedScaleLocal(String scaleName)
    {
        return null;
    }

    public boolean normalizeSVGPositionToMatchCAD()
    {
        return false;
    }

    public OptionObject getCurrentOption()
    {
        return null;
    }

    /**
     * Delegates to setSelected(false, s), which does nothing for a block.
     */
    public void handleUnSelect(Solution s)
    {
        this.setSelected(false, s);
    }

    public GLSLContext createShaderProgramContext(Shape3D target)
    {
        return null;
    }

    public void prepareShapeForLighting(Shape3D target)
    {
    }
}
