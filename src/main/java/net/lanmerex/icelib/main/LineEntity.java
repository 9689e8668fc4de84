/*
 * Models a line by two undo-tracked endpoints and derives the rest from them: the length becomes
 * the X dimension, the start point becomes the base point, and the start-to-end direction becomes
 * the rotation, which the superclass world-space matrix uses for shapes, hit tests and 3D
 * placement. Each point setter writes both the endpoint field and the inherited iLine, so they
 * agree unless the iLine is swapped or a returned undo point is changed directly. The geometry is
 * drawn to 2D, a 3D scene graph, a CAD tree node and an IceCad delegate, each gated by a per-view
 * dirty flag, and is stored in XML as two point strings.
 */
package net.lanmerex.icelib.main;

import acad.IAcadLine;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.dimensions.AlignmentPoint;
import com.dalmedex.icebox.icecore.dimensions.DefaultIceAlignmentAspect;
import com.dalmedex.icebox.icecore.dimensions.IceAlignmentAspect;

import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.ice3dviewer.Line3D;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.util.IceCadILineDelegate;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

public class LineEntity extends GeometricEntity implements ILinePaintable, InstaWallable {

    /**
     * Tolerance in radians for isAlmostHorizontal and isAlmostVertical; for example a rotation of
     * 1.5 is within about 0.071 of PI/2 and counts as vertical.
     */
    public static final float DIFFERENCE = 0.10f;
    public static final float HORIZONTAL_ROTATION = (float)Math.PI;
    public static final float VERTICAL_ROTATION = (float)(Math.PI / 2d);

    /**
     * Compared with a squared distance in endContains and startContains, so the pick radius is
     * about 2.24 units (the square root of 5), not 5.
     */
    protected static final float LINE_EXTEND_CUBE_SIZE = 5.0f;

    /**
     * Read these through getStartPoint3f and getEndPoint3f and change them only through the
     * setters, so the iLine follows every change.
     */
    private Point3fWithUndo startPoint = new Point3fWithUndo(0f, 0f, 0f);
    private Point3fWithUndo endPoint = new Point3fWithUndo(0f, 0f, 0f);

    /**
     * Rebuilt in place by updateBounds on each getRealBounds call, so callers get this same object
     * back each time.
     */
    protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0.0f,0.0f,0.0f,0.0f);
    private Point3f pseudoILineStartPoint;
    private Point3f pseudoILineEndPoint;
    private boolean startSelected = false;
    private boolean endSelected = false;

    private IAcadLine acadILine;
    private net.lanmerex.acad.acax.IAcadLine cadILine;
    private IceCadILineDelegate iceCadILineDelegate;

    /**
     * Created on the first dirty drawCad and released by destroyCad; while it is null, the next
     * drawCad adds a new node to the layer.
     */
    protected ICadLineNode lineCadNode = null;

    public LineEntity(TypeObject t) {
        this("Line Entity", t);
    }

    public LineEntity(String shortDescription, TypeObject t) {
        this(shortDescription, t, t.getDefaultOption());
    }

    public LineEntity(String shortDescription, TypeObject t, OptionObject o) {
        super(shortDescription, t, o);

        // Each instance gets its own iLine before any point is set, because every point setter
        // writes into it.
        iLine = new ILine();

        if (UndoManager.enableDetailDebug) {
            startPoint.setDebugName("F-SP(L): " + hashCode() + ", " + shortDescription);
            endPoint.setDebugName("F-EP(L): " + hashCode() + ", " + shortDescription);
        }
    }

    /**
     * Copies endpoint coordinates, not the undo point objects, into the target through its
     * setters, so the clone's iLine is set as well and the two entities can then move
     * independently.
     */
    public LineEntity buildClone(LineEntity le) {
        super.buildClone(le);
        le.setStartPoint(startPoint);
        le.setEndPoint(endPoint);
        le.setSnapping(isSnapping());
        return le;
    }

    @Override
    public Object clone() {
        // The id is passed where the other constructors take a short description.
        return buildClone(new LineEntity(getId(), currentType, currentOption));
    }

    @Override
    public void draw2D(int view, Ice2DContainer container, SolutionSetting setts) {
        // A layer named None, in any letter case, is renamed Line before the superclass draws, so
        // the superclass draw sees the Line layer.
        if (getLayerName().equalsIgnoreCase("None")) {
            setLayerName("Line");
        }
        super.draw2D(view, container, setts);
    }

    @Override
    public void draw3D(Group rootBranch, int view) {
        if (IceBoxApp.DRAW_EXTRA_NODES) {
            // The 3D branch is rebuilt only while this view is dirty, and destroy3D runs before
            // the new transform groups, switches and branch are created.
            if (isDirty(view)) {
                destroy3D();
                entityMainTG = new TransformGroup();
                entityMainT = new Transform3D();
                Matrix4f worldSpaceAdjust = Xith3DViewTransform.getViewMatrix();
                Matrix4f mT1 = new Matrix4f();
                mT1.setIdentity();
                mT1.mul(worldSpaceAdjust);
                // The line transform is the view matrix times the entity world-space matrix; the
                // debug transform takes a copy at this point, before the offset matrix (identity
                // in this class) is applied.
                mT1.mul(getEntWorldSpaceMatrix());

                entityDebugTG = new TransformGroup();
                debugSwitch = new Switch();
                entityDebugT = new Transform3D();
                entityDebugT.set((Matrix4f)mT1.clone());
                Matrix4f entityOffsetMatrix = getEntityASETransformMatrix();
                mT1.mul(entityOffsetMatrix);
                entityMainT.set(mT1);
                entityMainTG.setTransform(entityMainT);
                iceBranch = new IceBranchGroup(this);
                // Both endpoints go to local space and the Line3D runs from the local origin to
                // their difference; for example local start (2,1,0) and end (7,1,0) give a segment
                // from (0,0,0) to (5,0,0), which entityMainTG then places in the scene.
                Point3f ep1 = convertPointToLocal(endPoint.getCopyPoint());
                Point3f sp1 = convertPointToLocal(startPoint.getCopyPoint());
                float startX = 0;
                float startY = 0;
                float startZ = 0;
                float xEndLength = ep1.x - sp1.x;
                float yEndLength = ep1.y - sp1.y;
                float zEndLength = ep1.z - sp1.z;
                Line3D lineShape = new Line3D(new Vector3f(startX, startY, startZ), new Vector3f(xEndLength, yEndLength, zEndLength), new Colorf(0,0,0));
                entityMainTG.addChild(lineShape);
                // Child 0 is an empty group and child 1 holds the line, so selecting 1 shows the
                // line and selecting 0 hides it without removing it from the branch.
                layer3DSwitch = new Switch();
                layer3DSwitch.addChild(new Group());
                layer3DSwitch.addChild(entityMainTG);
                layer3DSwitch.setWhichChild(1);
                iceBranch.addChild(layer3DSwitch);
                rootBranch.addChild(iceBranch);
                // This is the reverse of the layer switch: child 1 is empty and is the one
                // selected, so the debug transform group starts hidden.
                debugSwitch.addChild(entityDebugTG);
                debugSwitch.addChild(new Group());
                debugSwitch.setWhichChild(1);
                iceBranch.addChild(debugSwitch);

                transparencyLevelToggle();
                syncSelections();
                setNotDirty(view);
            }
        }
        // Children are drawn on every call, even when this entity was not rebuilt.
        drawChildren3D(rootBranch, view);
    }

    @Override
    public Matrix4f getEntityASETransformMatrix() {

        // Identity, so draw3D places the line with the view and world-space matrices alone.
        Matrix4f retValue = new Matrix4f();
        retValue.setIdentity();

        return retValue;

    }

    @Override
    public void calculateShape() {
        super.calculateShape();

        // The world shape is a local segment from the origin along X for the line's length, moved
        // into world space by the entity matrix. The selection box runs from -0.75 to the length
        // in X and from -0.75 to the Y dimension (5) in Y, so a 10-unit line gets a local pick box
        // from (-0.75,-0.75) to (10,5).
        AffineTransform at = new AffineTransform();
        MathUtilities.setAffineTransform(at, getEntWorldSpaceMatrix());

        // set shape
        worldShape = MathUtilities.getTransformedShape(at, new Line2D.Float(0f, 0f,
                                                                             getXDimension(), 0));
        // set selection shape
        selectionShape = MathUtilities.getTransformedShape(at, new Rectangle2D.Float(-0.75f, -0.75f,
                                                                                      getXDimension() + 0.75f, getYDimension() + 0.75f));

    }

    @Override
    public void calculateGeometricCenter() {
        // With the fixed Z dimension of 1, a 10-unit line has its local center at (5, 0, 0.5).
        setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, 0f, getZDimension() * 0.5f));
    }

    @Override
    public void calculateDimensions() {
        // Length is the only measured dimension; Y and Z are fixed at 5 and 1 whatever the
        // endpoints are, and Y sizes the selection box in calculateShape.
        setXDimension(MathUtilities.calculateLength(getStartPoint3f(), getEndPoint3f()));
        setYDimension(5.0f);
        setZDimension(1);
    }

    @Override
    public void calculateLocalSpace() {
        // The start point becomes the local origin and the rotation follows the start-to-end
        // direction, which matches calculateShape and shapeContains treating the line as a segment
        // from the origin to (length,0) in local space.
        super.calculateLocalSpace();

        // set base point
        setBasePoint(getStartPoint3f());

        // set rotation
        setRotation(MathUtilities.calculateRotation(getStartPoint3f(), getEndPoint3f()));
    }

    @Override
    public boolean contains(Point3f point) {
        return super.contains(point);
    }

    @Override
    public void translateBasePoint(float x, float y, float z, boolean worldSpace) {
        // Both endpoints move by x and y only; z and worldSpace are not used, and the world shape
        // is set to the plain endpoint segment.
        setStartPoint(startPoint.getX() + x, startPoint.getY() + y, startPoint.getZ());
        setEndPoint(endPoint.getX() + x, endPoint.getY() + y, endPoint.getZ());

        worldShape = new Line2D.Float(startPoint.getX(), startPoint.getY(),
                                       endPoint.getX(), endPoint.getY());
    }

    public boolean isAlmostHorizontal() {
        boolean retValue = false;

        // True near 0 or near PI of either sign; for example a rotation of -3.10 gives a gap of
        // about 0.042 from PI, which is within 0.10.
        if ((Math.abs(getRotation()) <= DIFFERENCE) || (Math.abs(
                Math.abs(getRotation()) - HORIZONTAL_ROTATION) <= DIFFERENCE)) {
            retValue = true;
        }

        return retValue;
    }

    public boolean isAlmostVertical() {
        boolean retValue = false;

        // Taking the absolute value lets one check against PI/2 cover both the upward and the
        // downward direction.
        if (Math.abs(Math.abs(getRotation()) - VERTICAL_ROTATION) <= DIFFERENCE) {
            retValue = true;
        }

        return retValue;
    }

    @Override
    protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter out) throws IOException {
        super.writeXMLFields(writer, out);

        // Points are stored as their Point3f string form and read back by getPoint3fValueFromXML
        // in setFieldInfoFromXML.
        writer.writeTextElement("startPoint", getStartPoint3f() + "");
        writer.writeTextElement("endPoint", getEndPoint3f() + "");
    }

    @Override
    protected void setFieldInfoFromXML(Node elementNode, DefaultMutableTreeNode nodeNeedingCurrentRead, PersistentFileManager.FileReader reader) {
        super.setFieldInfoFromXML(elementNode, nodeNeedingCurrentRead, reader);

        // A missing element falls back to the origin, and going through the setters keeps the
        // iLine in step with the loaded values.
        setStartPoint(getPoint3fValueFromXML("startPoint", elementNode, new Point3f(0f, 0f, 0f)));
        setEndPoint(getPoint3fValueFromXML("endPoint", elementNode, new Point3f(0f, 0f, 0f)));
    }

    @Override
    @Deprecated
    // Can't use this anymore
    public void setDragPoint(Point3f p) {
        setEndPoint(p);
    }

    @Override
    public Point3f getStartPoint3f() {
        return startPoint.getCopyPoint();
    }

    /**
     * Returns the live field, not a copy, so setting values on it changes the entity without
     * updating the iLine.
     */
    public Point3fWithUndo getStartPoint() {
        return startPoint;
    }

    @Override
    public void updateBounds() {
        // Starting from the opposite extremes lets the first point replace them. The box is then
        // padded by 15 on every side: start (0,0) and end (10,-5) give x from -15 to 25 and y from
        // -20 to 15.
        float x2 = -Float.MAX_VALUE;
        float y2 = -Float.MAX_VALUE;
        float x1 = Float.MAX_VALUE;
        float y1 = Float.MAX_VALUE;

        Point3f sp1 = getStartPoint3f();
        Point3f ep1 = getEndPoint3f();

        if (sp1.x > x2) {
            x2 = sp1.x;
        }

        if (sp1.x < x1) {
            x1 = sp1.x;
        }

        if (sp1.y > y2) {
            y2 = sp1.y;
        }

        if (sp1.y < y1) {
            y1 = sp1.y;
        }

        if (ep1.x > x2) {
            x2 = ep1.x;
        }

        if (ep1.x < x1) {
            x1 = ep1.x;
        }

        if (ep1.y > y2) {
            y2 = ep1.y;
        }

        if (ep1.y < y1) {
            y1 = ep1.y;
        }



        realBounds.setFrameFromDiagonal(x1 - 15.0f, y1 - 15.0f,
                                         x2 + 15.0f, y2 + 15.0f);

    }

    @Override
    public Rectangle2D.Float getRealBounds(float scaleView) {
        // scaleView is not used, so the 15-unit padding is the same at every zoom.
        updateBounds();

        return realBounds;
    }

    @Override
    public void setStartPoint(float x, float y, float z) {
        // Both copies are written in the same call, so the undo point and the iLine agree after
        // each setter.
        startPoint.set(x,y,z);
        iLine.setStartPoint(x,y,z);
    }

    public void setStartPoint(Point3fWithUndo p) {
        setStartPoint(p.getX(), p.getY(), p.getZ());
    }

    @Override
    public void setStartPoint(Point3f p) {
        setStartPoint(p.x, p.y, p.z);
    }

    @Override
    public Point3f getEndPoint3f() {
        return endPoint.getCopyPoint();
    }

    public Point3fWithUndo getEndPoint() {
        return endPoint;
    }

    @Override
    public void setEndPoint(float x, float y, float z) {
        endPoint.set(x,y,z);
        iLine.setEndPoint(x,y,z);
    }

    @Override
    public void setEndPoint(Point3f p) {
        setEndPoint(p.x, p.y, p.z);
    }

    public void setEndPoint(Point3fWithUndo p) {
        setEndPoint(p.getX(), p.getY(), p.getZ());
    }

    @Override
    public ILine getILine() {
        // The back-reference is set on every fetch, so an iLine installed through setILine also
        // points back at this entity once it is fetched here.
        iLine.setILinePaintable(this);
        return iLine;
    }

    @Override
    public void setFromILine() {
        // Copies the iLine into the endpoints; rebuildMajorFields copies in the other direction.
        setStartPoint(iLine.getStartPoint());
        setEndPoint(iLine.getEndPoint());
    }

    public boolean isEndSelected() {
        return endSelected;
    }

    public void setEndSelected(boolean endSelected) {
        this.endSelected = endSelected;
    }

    public Point3f getPseudoILineEndPoint() {
        return pseudoILineEndPoint;
    }

    public void setPseudoILineEndPoint(Point3f psEndPoint) {
        this.pseudoILineEndPoint = psEndPoint;
    }

    public Point3f getPseudoILineStartPoint() {
        return pseudoILineStartPoint;
    }

    public void setPseudoILineStartPoint(Point3f psStartPoint) {
        this.pseudoILineStartPoint = psStartPoint;
    }

    public boolean isStartSelected() {
        return startSelected;
    }

    public void setStartSelected(boolean startSelected) {
        this.startSelected = startSelected;
    }

    @Override
    public void setILine(ILine iLine) {
        // Replaces the iLine without copying endpoints in either direction; setFromILine or
        // rebuildMajorFields brings the two back in step.
        this.iLine = iLine;
    }

    public void setCADILine(net.lanmerex.acad.acax.IAcadLine cadILine) {
        this.cadILine = cadILine;
    }

    public net.lanmerex.acad.acax.IAcadLine getCADILine() {
        return cadILine;
    }

    public IAcadLine getAcadILine() {
        return acadILine;
    }

    public void setAcadILine(IAcadLine acadILine) {
        this.acadILine = acadILine;
    }

    @Override
    public void changeRotation(float deltaRotation, Point3f axis) {
        // The stored rotation is advanced first. Each endpoint then keeps its distance from axis,
        // has deltaRotation added to its angle from axis, and is rebuilt with calculateNextPoint
        // before going through the setters.
        setRotation(getRotation() + deltaRotation);

        Point3f sp1 = new Point3f(getStartPoint3f());
        Point3f ep1 = new Point3f(getEndPoint3f());

        float sp1Rot = MathUtilities.calculateRotation(axis, sp1) + deltaRotation;
        float ep1Rot = MathUtilities.calculateRotation(axis, ep1) + deltaRotation;
        float sp1Len = MathUtilities.calculateLength(axis, sp1);
        float ep1Len = MathUtilities.calculateLength(axis, ep1);

        sp1 = MathUtilities.calculateNextPoint(sp1Rot, sp1Len, axis);
        ep1 = MathUtilities.calculateNextPoint(ep1Rot, ep1Len, axis);

        setStartPoint(sp1.x, sp1.y, sp1.z);
        setEndPoint(ep1.x, ep1.y, ep1.z);

    }

    @Override
    protected boolean shapeContains(BoundingCube bc) {
        // Only the X and Y of the cube are used, and the test is an intersection, so a cube that
        // crosses any part of the line counts.
        org.openmali.vecmath2.Point3f l = bc.getLower();
        org.openmali.vecmath2.Point3f u = bc.getUpper();
        Rectangle2D.Float rect = new Rectangle2D.Float();
        rect.setFrameFromDiagonal(l.getX(), l.getY(), u.getX(), u.getY());

        Point3f p1 = new Point3f();
        // The line's two ends in local space, the origin and (length,0,0), are taken to world
        // space by the entity matrix.
        Point3f p2 = new Point3f(getXDimension(), 0f, 0f);

        getEntWorldSpaceMatrix().transform(p1);
        getEntWorldSpaceMatrix().transform(p2);
        Line2D.Float line = new Line2D.Float(p1.x, p1.y, p2.x, p2.y);

        return rect.intersectsLine(line);
    }

    @Override
    public void getExtremePoints(float[] extremes) {

        //Call super method.
        super.getExtremePoints(extremes);
    }

    @Override
    public String toString() {
        return super.toString() + " SP: " + getStartPoint3f() + " EP: " + getEndPoint3f();
    }

    @Override
    public boolean isValidForInstaWall() {
        return true;
    }

    @Override
    public boolean isRealTimeSolve() {
        return false;
    }

    public boolean isCloseEnough() {
        return false;
    }

    @Override
    public Object[] getXDataValues() {
        Object[] xDataValues = new Object[2];
        xDataValues[0] = "Ice_Application";
        // The second value is built from the hash code, so it ties the data to this object
        // instance.
        xDataValues[1] = "Ice_LineEntity_" + this.hashCode();
        return xDataValues;
    }

    @Override
    public int getCadColor() {
        return 6;
    }

    @Override
    public String getDescription() {
        return "Line";
    }

    @Override
    public void rebuildMajorFields() {
        super.rebuildMajorFields();

        iLine.setStartPoint(getStartPoint3f());
        iLine.setEndPoint(getEndPoint3f());
    }

    public boolean endContains(Point3f point) {
        return getStartPoint3f().distanceSquared(point) <= LineEntity.LINE_EXTEND_CUBE_SIZE;
    }

    public boolean startContains(Point3f point) {
        return getEndPoint3f().distanceSquared(point) <= LineEntity.LINE_EXTEND_CUBE_SIZE;
    }

    @Override
    public boolean isInView(Rectangle2D.Float visTrap) {

        // Inside a block the endpoints are relative to the parent, so they go through the parent's
        // world-space matrix before the test against the visible rectangle; otherwise the iLine
        // answers.
        if(isInBlock()) {
            Point3f sp1 = new Point3f(getStartPoint3f());
            Point3f ep1 = new Point3f(getEndPoint3f());

            getParentEntity().getEntWorldSpaceMatrix().transform(sp1);
            getParentEntity().getEntWorldSpaceMatrix().transform(ep1);
            return visTrap.intersectsLine(sp1.x, sp1.y, ep1.x, ep1.y);

        } else {
            return iLine.isInView(visTrap);
        }

    }

    @Override
    public boolean isTooSmall(Transform3D pixelToLinear) {
        return iLine.isTooSmall(pixelToLinear);
    }

    @Override
    public boolean isSelectedOnMouseDrag() {
        return true;
    }

    @Override
    public void realTimeSolveLength(boolean b) {
    }

    @Override
    public ILinePaintable getStampableILine() {
        return this;
    }

    @Override
    public void drawCad(ICadTreeNode root, int view) {
        // Nothing happens unless this view is dirty, and the flag is cleared first; the line
        // always goes to the layer at index 2 of the root's layer list.
        if (this.isDirty(view)) {
            this.setNotDirty(view);

            ICadLayerTreeNode lN = ((ICadRootNode) root).getLayers().get(2);
            // The first draw adds a node scheduled with action 0; later draws reuse it, copy in
            // the new endpoints and schedule action 2.
            if (lineCadNode == null) {
                lineCadNode = new ICadLineNode(this, getStartPoint3f(), getEndPoint3f());
                lineCadNode.setScheduledAction(0);
                lN.addChild(lineCadNode);
            }
            else {
                lineCadNode.setStartPoint(getStartPoint3f());
                lineCadNode.setEndPoint(getEndPoint3f());
                lineCadNode.setScheduledAction(2);
            }
        }
    }

    @Override
    public void destroyCad() {
        if (lineCadNode != null) {
            // Scheduling action 1 hands removal to the node, and clearing the field makes a later
            // drawCad build a new one; the delegate is kept here and is dropped only in
            // finalDestroyCad.
            lineCadNode.setScheduledAction(1);
            lineCadNode = null;
        }

        if (iceCadILineDelegate != null) {
            iceCadILineDelegate.destroyCad();
        }

        super.destroyCad();
    }

    @Override
    public void finalDestroyCad() {
        if (iceCadILineDelegate != null) {
            iceCadILineDelegate.finalDestroyCad();
            iceCadILineDelegate = null;
        }

        super.finalDestroyCad();
    }

    @Override
    public BoundingCube getEndSelectionCube() {
        return null;
    }

    @Override
    public BoundingCube getStartSelectionCube() {
        return null;
    }

    @Override
    public void modifyIntersections() {
    }

    @Override
    public void doInstaWall(SimplePlanLine ls) {
        // Marks this entity and its children modified, then copies the plan line's endpoints
        // through the setters, which also move the iLine.
        final ILinePaintable l = this;
        setModified(true);
        setChildrenModified(true);
        l.setStartPoint(ls.getStartPoint3f().x, ls.getStartPoint3f().y, ls.getStartPoint3f().z);
        l.setEndPoint(ls.getEndPoint3f().x, ls.getEndPoint3f().y, ls.getEndPoint3f().z);
    }

    @Override
    public Ice2DILineNode get2DILineNode() {
        return null;
    }

    @Override
    public ILinePaintable getILineToResize(Point3f mouseLocation) {
        return this;
    }

    @Override
    public float getPreviewLength(float length) {
        return length;
    }

    @Override
    public void drawIceCadDotNet(int view, IceCadNodeContainer rootNode, IceCadIceApp app) {
        // The delegate is created on the first dirty draw and reused afterwards; children are
        // drawn whatever the dirty state.
        if (isDirty(view)) {
            setNotDirty(view);

            if (iceCadILineDelegate == null) {
                iceCadILineDelegate = new IceCadILineDelegate(this, getCadLayer(rootNode, true));
            }

            iceCadILineDelegate.drawIceCadDotNet(rootNode, app);
        }

        drawChildrenIceCadDotNet(view, rootNode, app);
    }

    @Override
    protected IceCadLayer getCadLayer(final IceCadNodeContainer rootNode) {
        // Lines are placed on the layer named ICE Geometry.
        return rootNode.getLayer("ICE Geometry");
    }

    @Override
    protected void createAspects() {
        super.createAspects();

        putAspect(IceAlignmentAspect.class, buildAlignmentAspect());
    }

    private IceAspect buildAlignmentAspect() {
        // Offers the start and end points, each with the entity's world rotation, as reference
        // points, and reports that this line itself cannot be aligned.
        return new DefaultIceAlignmentAspect() {
            @Override
            public Collection<AlignmentPoint> getReferencePoints() {
                Collection<AlignmentPoint> alignment_points = new ArrayList<AlignmentPoint>();
                double object_rotation = LineEntity.this.getRotationWorldSpace();
                alignment_points.add(new AlignmentPoint(new Point3d(LineEntity.this.getStartPoint3f()), object_rotation));
                alignment_points.add(new AlignmentPoint(new Point3d(LineEntity.this.getEndPoint3f()), object_rotation));
                return alignment_points;
            }
            @Override
            public boolean canBeAligned() {
                return false;
            }
        };
    }
}
