package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputShapeNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.CADUtilities;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

/**
 * This class will draw a line and has the ability to be be drawn in various
 * drawing realms. It can be added to a EntityPaintableCollection or can be
 * painted directly into a Entity.
 */
public class IceLine implements EntityPaintable {

    // Painting data.
    protected TransformableEntity entity;
    protected String layerName;
    protected Point3f start;
    protected Point3f end;
    protected Color color;

    // 3D State.
    protected boolean isTransparent3D = false;

    // State data (Used during 2D).
    protected boolean canBeSelected = false;

    // Entity data.
    protected Switch layer3DSwitch;

    // 3D Data
    protected String shapeName;
    /**
     * Pixel width of the 2D line. It is only applied when draw2D first creates the 2D node, so a
     * later setLineThickness has no effect until destroy2D.
     */
    private int thickness = 2;

    //
    // 2D Data
    //
    // Drawing 2D state.
    private Ice2DLineNode node2D = null;

    //
    // 3D Data
    //
    // Drawing 3D state.
    protected TransformGroup entityMainTG;
    protected Transform3D entityMainT;
    protected IceBranchGroup iceBranch;
    protected TransformGroup cylinderTG;
    protected Transform3D t;

    //
    // CAD Data
    //
    private ICadLineNode nodeCad = null;

    //
    // IceCad Data
    //
    private IceCadLineNode iceNodeCad;


    /**
     * Optional. When it is null, getOutputNode builds the output node without a plot matrix.
     */
    private Matrix4f plotMatrix;

    /**
     * The constructor takes all the variables required to paint a line.
     *
     * @param entity The parent enitty, this is important for detaching the entity.
     * @param layerName The layer that the object will be drawn on
     * @param start The local start point of the line.
     * @param end The local end point of the line.
     * @param color The color of the line (awt Color)
     * @param shapeName The name given to the 3D shape.
     */
    public IceLine(TransformableEntity entity, String layerName, Point3f start, Point3f end, Color color, String shapeName) {
        // start and end are kept as the given objects, so changing those points later changes what
        // the next draw uses.
        this.entity = entity;
        this.layerName = layerName;
        this.start = start;
        this.end = end;
        this.color = color;
        this.shapeName = shapeName;
    }

    /**
     * Uses more of a non-visual data set and overloads IceLine.
     * @param entity
     * @param layerName
     * @param start
     * @param end
     * @param color
     */
    public IceLine(TransformableEntity entity, String layerName, Point3f start, Point3f end, Color color) {
        // "Shadow" is the default name given to the 3D shape.
        this(entity, layerName, start, end, color, "Shadow");
    }

    /**
     * See IceLine(), but also passes in a value that indicates if the line can be selected or not.  If you aren't creating a IceNamePoint this is probably useless to you.
     * @param entity
     * @param layerName
     * @param start
     * @param end
     * @param color
     * @param canBeSelected
     */
    public IceLine(TransformableEntity entity, String layerName, Point3f start, Point3f end, Color color, boolean canBeSelected) {
        this(entity, layerName, start, end, color);
        setCanBeSelected(canBeSelected);
    }

    /**
     * draws the 2D graphical items to the provided container for the given design mode.  It creates its own node and places it into the provided container.  If a node already exists, it just sets the Start and End of the node.
     * @param designMode
     * @param C2D
     * @param solution
     */
    public void draw2D(int designMode, Ice2DContainer C2D, SolutionSetting solution) {
        // If something is drawn already, we will just modify the representation.
        if (node2D == null) {
            // The node is created only on the first call. Later calls just move its endpoints, so
            // colour, thickness or canBeSelected set afterwards never reach an existing 2D node.
            node2D = new Ice2DLineNode(layerName, entity, entity.getEntWorldSpaceMatrix(), start, end, canBeSelected);
            node2D.setUnSelectedVisible(false);
            node2D.setColor(color);
            node2D.setLineThickness(thickness);
            node2D.setVisible(true);
        } else {
            node2D.setOriginalP1(start);
            node2D.setOriginalP2(end);
        }

        // Repeated draw2D calls on the same container must not add the node a second time.
        if (!C2D.containsNode(node2D))
            C2D.add(node2D);
    }

    /**
     * Sets the pseudo translate matrix on the 2D node, if the 2D has been drawn already.
     */
    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f M) {
        if (node2D != null)
            node2D.setPseudoTranslateMatrix(M);
    }


    /**
     * draws the 3D graphical items into the provided group for the given design mode.
     * @param sceneGraph
     * @param designMode
     */
    public void draw3D(Group sceneGraph, int designMode){
    	// Delete if already one.
    	destroy3D();

    	// Make main TransformGroup
        entityMainTG = new TransformGroup();
        // Any earlier 3D branch is removed first, then everything is rebuilt. The transform is
        // view matrix times entity world matrix, so the world matrix acts on a point first. The
        // line's local start and end therefore go into the LineArray untransformed.
        entityMainT = new Transform3D();
        Matrix4f camProj = Xith3DViewTransform.getViewMatrix();
        Matrix4f BOX = new Matrix4f();
        BOX.setIdentity();
        BOX.mul(camProj);
        BOX.mul(entity.getEntWorldSpaceMatrix());

    	Point3f p1 = start;
    	Point3f p2 = end;

    	// Make Line array
        LineArray lineArray = new LineArray(2);

        Point3f[] pts = new Point3f[2];

        pts[0] = p1;
        pts[1] = p2;

        lineArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pts));

        // Create Appearance
        Appearance ap = new Appearance();

        // Create Polygon attributes
        PolygonAttributes polygonAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(
                                       PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE,
                                       0.0f);
        ap.setPolygonAttributes(polygonAttributes);

        // Create Rendering attributes (depends on isTransparent field)
        RenderingAttributes renderingAttributes = null;
        // Opaque and transparent lines differ only in the first flag here. Transparent lines also
        // get 0.25 transparency attributes below.
        if (!isTransparent3D())
             renderingAttributes = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, true, 0, RenderingAttributes.LESS_OR_EQUAL);
        else renderingAttributes = Ice3dAppearance.getNewOrExistingRenderingAttributes(false, true, 0, RenderingAttributes.LESS_OR_EQUAL);

        // Create Transparency attributes (depends on isTransparent field)
        if (isTransparent3D())
            ap.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes(.25f));

    	//Create Line attributes
    	LineAttributes la = new LineAttributes(3, LineAttributes.PATTERN_SOLID, false);
    	// The width used is 4, which replaces the 3 passed to the constructor.
    	la.setLineWidth(4);
        Shape3D shape = new Shape3D(lineArray, ap);
        shape.setName(shapeName);

    	// Set the transform
        entityMainT.set(BOX);
        entityMainTG.setTransform(entityMainT);

        // Make IceBranchGroup
        iceBranch = new IceBranchGroup(entity);
        entityMainTG.addChild(shape);

        // Child 0 is an empty Group and child 1 holds the line. set3DLayer switches between them,
        // so 0 hides the line and 1 shows it.
        layer3DSwitch = new Switch();
        layer3DSwitch.addChild(new Group());
        layer3DSwitch.addChild(entityMainTG);
        layer3DSwitch.setWhichChild(1);

        iceBranch.addChild(layer3DSwitch);
        sceneGraph.addChild(iceBranch);

    	ap.setRenderingAttributes(renderingAttributes);
    	update3DColorCore(ap);
    	ap.setLineAttributes(la);
    }

    private void update3DColorCore(Appearance Ap){
    	// AWT components 0 to 255 are scaled to 0 to 1, so 255 becomes 1.0 and 128 becomes about
    	// 0.502. Alpha is not passed on.
    	ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f), ColoringAttributes.FASTEST);
        Ap.setColoringAttributes(ca);
    }

    /**
     * This acts only once draw3D has built the branch. Otherwise the new colour is picked up at
     * the next draw3D.
     */
    private void update3DColor(){
    	if (entityMainTG != null){
    		Vector ShapeList = new Vector();
    		Utility3D.getAllShapes(entityMainTG, ShapeList);

    		for (Iterator iterator = ShapeList.iterator(); iterator.hasNext();) {
    			Shape3D shape3D = (Shape3D) iterator.next();
    			Appearance Ap = shape3D.getAppearance();
    			if (Ap != null) update3DColorCore(Ap);
    		}
    	}
    }

    /**
     * draws the CAD graphical items to the provided nodeCadTreeNode for the
     * given design mode.
     * @param nCTN
     * @param designMode
     */
    public void drawCad(ICadTreeNode nCTN, int designMode) {
        // If something is drawn already, we will just modify the representation.
        Point3f P1 = entity.convertPointToWorldSpace(start);
        Point3f P2 = entity.convertPointToWorldSpace(end);
        // The endpoints are converted to world space on every call. nCTN is only used on the first
        // call, to attach the node under the entity's CAD layer node. Later calls reuse that node,
        // refresh its points and colour, and give it action 2 instead of 0.
        if (nodeCad == null) {
            nodeCad = new ICadLineNode(entity, P1, P2);
            nodeCad.setScheduledAction(0);
            nodeCad.setColor(CADUtilities.getCADColor(color));
            entity.getMyCadLayerNode(nCTN).addChild(nodeCad);
        } else {
            nodeCad.setStartPoint(P1);
            nodeCad.setEndPoint(P2);
            nodeCad.setColor(CADUtilities.getCADColor(color));
            nodeCad.setScheduledAction(2);
        }
    }


    public void drawIceCadDotNet(int designMode, IceCadNodeContainer dotNetIceCadNodeContainer, IceCadIceApp dotNetIceCadIceApp) {
        // If something is drawn already, we will just modify the representation.
        Point3f P1 = entity.convertPointToWorldSpace(start);
        Point3f P2 = entity.convertPointToWorldSpace(end);
        // The container is used only on the first call, and the layer is always "ICE Architectural
        // Walls" whatever layerName is. Later calls only move the endpoints.
        if (iceNodeCad == null) {
            iceNodeCad = new IceCadLineNode(dotNetIceCadNodeContainer,dotNetIceCadNodeContainer.getLayer("ICE Architectural Walls"), P1, P2);
        } else {
        	iceNodeCad.setStartPoint(P1);
        	iceNodeCad.setEndPoint(P2);
        }
    }

    /**
     * The node is not kept in the field, so destroyCad does not touch it, and each call adds
     * another node to nCTN.
     */
    public void drawCadElevation(ICadTreeNode nCTN, int designMode, final ElevationEntity elvationEntUsedToTransform) {
        ElevationPoints elevationPoints = new ElevationPoints(elvationEntUsedToTransform);

        ICadLineNode nodeCad = new ICadLineNode(elvationEntUsedToTransform, elevationPoints.getStartPoint(), elevationPoints.getEndPoint());
        nodeCad.setScheduledAction(0);
        nodeCad.setColor(CADUtilities.getCADColor(color));
        nCTN.addChild(nodeCad);
    }

    public void drawIceCadElevationDotNet(ElevationEntity elvationEntUsedToTransform, IceCadNodeContainer dotNetIceCadNodeContainer, IceCadBlock parentBlock, int designMode) {
        ElevationPoints elevationPoints = new ElevationPoints(elvationEntUsedToTransform);

        // The created node is not kept, so destroyCad and finalDestroyCad do not reach it.
        new IceCadLineNode(dotNetIceCadNodeContainer, parentBlock, elevationPoints.getStartPoint(), elevationPoints.getEndPoint());
    }

    /**
     * Maps start and end into the elevation's 2D frame. They go to world space first, then through
     * the inverse of the parent's elevation offset matrix, and finally z is moved into y.
     */
    private class ElevationPoints {

        final Point3f startPoint;
        final Point3f endPoint;

        public ElevationPoints(ElevationEntity entity) {
            Matrix4f tempTransform = new Matrix4f();
            tempTransform.setIdentity();

            startPoint = IceLine.this.entity.convertPointToWorldSpace(IceLine.this.start);
            endPoint = IceLine.this.entity.convertPointToWorldSpace(IceLine.this.end);

            // The parent for detail must be a TransformableEntity, or this cast throws
            // ClassCastException.
            TransformableEntity parentTransformableEnt = (TransformableEntity)entity.getParentForDetail();
            // This is a copy, so the invert below leaves the parent's matrix untouched.
            Matrix4f elevationMatrix = new Matrix4f(parentTransformableEnt.getElevationOffsetMatrix());
            
            if (entity.getSide() == 1){
            	// Flip around both the X and Y axes for this side.
            	Matrix4f MA = new Matrix4f();
            	MA.setIdentity();
            	MA.rotX((float)Math.PI);
            	Matrix4f MB = new Matrix4f();
            	MB.setIdentity();
            	MB.rotY((float)Math.PI);

            	// rotX(π) then rotY(π) equals a half turn about Z. It maps (x, y, z) to (-x, -y,
            	// z), so side 1 is viewed from the other face.
            	elevationMatrix.mul(MA);
            	elevationMatrix.mul(MB);
            }

            // The world points move into the elevation frame. A singular matrix makes invert throw
            // SingularMatrixException.
            elevationMatrix.invert();

            elevationMatrix.transform(startPoint);
            elevationMatrix.transform(endPoint);

            // The elevation's vertical axis becomes the 2D y. For example, (3, 0, 7) becomes (3,
            // 7, 7), and z keeps its old value.
            startPoint.y = startPoint.z;
            endPoint.y = endPoint.z;
        }

        public Point3f getStartPoint() {
            return startPoint;
        }

        public Point3f getEndPoint() {
            return endPoint;
        }
    }

    /**
     * Removes any 2D object representation of this object. Does not have to be
     * explicitly called. If not called the destroyAll() method will call it.
     */
    public void destroy2D() {
        if (node2D != null) {
            node2D.removeFromParent();
            node2D = null;
        }
    }

    /**
     * Removes any 3D object representation of this object.
     */
    public void destroy3D() {
        if (iceBranch != null) {
            // While the branch has a parent, it is detached and the field is kept. Only a call
            // that finds no parent clears the field.
            if (iceBranch.getParent() != null) {
                ((Group) iceBranch.getParent()).removeChild(iceBranch);
            } else
                iceBranch = null;
        }
    }

    /**
     * Removes any CAD object representation of this object.
     */
    public void destroyCad() {
        if (nodeCad != null) {
            // The CAD node gets action 1 and is released. iceNodeCad is only erased and kept, so
            // finalDestroyCad can still destroy it.
            nodeCad.setScheduledAction(1);
            nodeCad = null;
        }

        if (iceNodeCad != null)
        	iceNodeCad.erase();
    }

    public void finalDestroyCad() {
        if (iceNodeCad != null) {
            iceNodeCad.destroy();
            iceNodeCad = null;
        }
    }

    /**
     * Destroys any 3D, 2D, and CAD objects that this object is responsible
     * for. Called during dispose of a EntityPaitable container.
     */
    public void destroyAll() {
        // finalDestroyCad is not part of this, so the IceCad node must be destroyed separately.
        destroy2D();
        destroy3D();
        destroyCad();
    }

    public boolean isTransparent3D() {
        return isTransparent3D;
    }

    public void setTransparent3D(boolean isTransparent) {
        isTransparent3D = isTransparent;
    }

    /**
     * Sets the matrix used for plotting the output node.
     */
    public void setPlotMatrix(Matrix4f PM) {
        plotMatrix = PM;
    }

    /**
     * This returns a output node that contains the line's shape data.
     */
    public IceOutputNode getOutputNode() {
        // Only x and y are used, so z is dropped from the output shape.
        Shape line = new Line2D.Double(start.x, start.y, end.x, end.y);
        if (plotMatrix != null)
            return new IceOutputShapeNode(entity, line, plotMatrix);
        else
            return new IceOutputShapeNode(entity, line);
    }

    public Shape getShape() {
        return new Line2D.Double(start.x, start.y, end.x, end.y);
    }


    public void setCanBeSelected(boolean canBeSelected) {
        this.canBeSelected = canBeSelected;
    }

    public Point3f getStart() {
        return start;
    }

    public void setStart(Point3f start) {
        this.start = start;
    }

    public Point3f getEnd() {
        return end;
    }

    public void setEnd(Point3f end) {
        this.end = end;
    }

    public void setColor(Color color) {
        this.color = color;
        // Only 3D is updated at once. CAD gets the colour at the next drawCad, and an existing 2D
        // node never does.
        update3DColor();
    }

    public void set3DLayer(String layerName, int layer) {
        // Layer names match ignoring case. Nothing happens before draw3D or when this line has no
        // layer name.
        if (this.layer3DSwitch != null && this.layerName != null && this.layerName.equalsIgnoreCase(layerName)) {
            this.layer3DSwitch.setWhichChild(layer);
        }
    }

    public void set3DTransparency(String layerName, float trans) {
        if (this.layerName != null && this.layerName.equalsIgnoreCase(layerName) && this.layer3DSwitch != null) {
            Utility3D.traverseSetLayerTransparency(this.layer3DSwitch, trans);
        }
    }

    /**
     * Set the pixel size of the line
     * @param thickness
     */
    public void setLineThickness(int thickness) {
        this.thickness = thickness;
    }
}
