/*
 * Wall entity that behaves as a single fixed run with no sub-walls: the CoreWallSet sub-wall hooks
 * are emptied, and its geometry comes only from its X, Y and Z dimensions and world matrix. It
 * draws a styled line in plan, a filled rectangle in elevation when the FixedWallColor attribute
 * is set, and in 3D two textured faces of a unit box scaled by an ASE matrix built from its
 * dimensions. Each draw pass runs only while the entity is dirty for that mode and clears the flag
 * at the end. Snapping starts from the two-point, one-edge template in hackSnappingData, which
 * updateSnappingPoint then moves to the wall's ends. The add methods attach panel snap sets,
 * three-form snap sets and baseboards and place them on the side of the wall where they already
 * sit.
 */
package net.dalmedex.industry.walls;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.TexturePolygon;
import net.lanmerex.icebox.ice3dviewer.WallShadow;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.generic.GenericPanel;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.ILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.ILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.FixedArchWallInterface;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.walls.sheetgoods.GenericBaseboard;
import net.dalmedex.industry.walls.sheetgoods.GenericILine;
import net.dalmedex.industry.walls.sheetgoods.GenericPanelSnapSet;
import net.dalmedex.industry.walls.sheetgoods.GenericSnapSet;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Switch;

public class FixedWall extends CoreWallSet implements ProductEditableILine, FixedArchWallInterface

{
    /**
     * Label that getToolTip puts after "Style - ".
     */
    private static String FIXED_WALL_TOOL_TIP_TEXT = "Fixed Wall";

    /**
     * Cleared in destroy2DAsset and detached from its parent in cutFromTree2D.
     */
    private Ice2DShapeNode paintableNode;
    /**
     * draw3D fills slots 0 and 1 with the two faces of the wall each time it rebuilds.
     */
    private TexturePolygon[] wallPolygons = new TexturePolygon[5];

    /**
     * Uses the type's default option, so the type must not be null.
     */
    public FixedWall(String name, TypeObject type)
    {
        this(name, type, type.getDefaultOption());
    }

    public FixedWall(String name, TypeObject type, OptionObject option)
    {
        super(name, type, option);
    }

    /**
     * No-op override of a CoreWallSet sub-wall hook. The four overrides below are no-ops too, so
     * any segment, bucket or intersection work the parent does in these hooks is skipped for this
     * wall.
     */
    protected void validateSubWalls(float zOfLine)
    {
        return;
    }

    public void validateChildTypes()
    {
        return;
    }

    protected void collectSegmentsFromAllSubWalls(float zOfLine)
    {
        return;
    }

    protected void emptyBuckets(Collection<AbstractWallSegment> lowerLeft, Collection<AbstractWallSegment> lowerRight, Collection<AbstractWallSegment> upperLeft, Collection<AbstractWallSegment> upperRight)
    {
        return;
    }

    protected void setChangedIntersectionsModified()
    {
        return;
    }

    /**
     * Children are drawn on every call, but the wall's own line is built or updated only while the
     * entity is dirty for drawMode. The line runs in entity space from (0,0) to (xDimension,0) and
     * is placed by the world matrix, so a wall 1200 wide draws from (0,0) to (1200,0).
     */
    public void draw2D(int drawMode, Ice2DContainer container, SolutionSetting drawSetting)
    {
        // draw the children.
        drawChildren2D(drawMode, container, drawSetting);

        if (isDirty(drawMode))
        {
            // if the line node does not exist then we create it.
            if (paintableILineNode == null)
            {
                // The line node is built only once and kept in paintableILineNode; later dirty
                // passes take the update branch.
                paintableILineNode = new Ice2DILineNode(getLayerName(), this, getEntWorldSpaceMatrix(), false);

                paintableILineNode.setStartPoint(0.0f, 0.0f);
                paintableILineNode.setEndPoint(getXDimension(), 0.0f);
                paintableILineNode.setSelectedStroke(3.0f);
                paintableILineNode.setSelectedColor(Color.ORANGE);
                // The line is hidden when unselected, so setForceVisible(true) after the add is
                // what keeps it drawn.
                paintableILineNode.setUnSelectedVisible(false);
                paintableILineNode.setStroke(2.0f);
                paintableILineNode.setColor(Color.BLACK);
                container.add(paintableILineNode);

                paintableILineNode.setForceVisible(true);

            }
            else // if the paintable node exists then we need to update it.
            {
                // The existing node is reused: its endpoints and matrix are reset so a resized or
                // moved wall redraws correctly. It is added again if the container no longer holds
                // it.
                paintableILineNode.setStartPoint(0.0f, 0.0f);
                paintableILineNode.setEndPoint(getXDimension(), 0.0f);
                paintableILineNode.setMatrix(getEntWorldSpaceMatrix());
                if (!container.containsNode(paintableILineNode))
                {
                    container.add(paintableILineNode);
                }
            }
            // Debug overlays are redrawn on every dirty pass.
            drawDebug(container);
            drawBoundingCubeNode(container);
            drawNamedPointsDebug(container);
            // The dirty flag is cleared only after all 2D nodes have been added, so a pass that
            // throws runs again on the next call.
            setNotDirty(drawMode);
        }
    }

    /**
     * The parent draws its elevation first, then the colour fill is added on top.
     */
    public void draw2DElevation(int drawMode, Ice2DContainer container, boolean firstGen, SolutionSetting drawSetting)
    {
        super.draw2DElevation(drawMode, container, firstGen, drawSetting);
        drawElevationImage(container);
    }

    private void drawElevationImage(Ice2DContainer container)
    {
        // FixedWallColor holds "r,g,b" as integers, so "200,180,150" fills with
        // Color(200,180,150). With no attribute nothing is added. Fewer than three tokens,
        // non-integers or values outside 0 to 255 throw.
        String colorString = this.getAttributeValueAsString("FixedWallColor");
        if (colorString != null){

            // The rectangle is in entity-local units, width by height from the origin.
            Rectangle2D.Float shape = new Rectangle2D.Float(0.0f, 0.0f, this.getWidth(), this.getHeight());
            StringTokenizer tk = new StringTokenizer(colorString, ",");
            int r = Integer.parseInt(tk.nextToken());
            int g = Integer.parseInt(tk.nextToken());
            int b = Integer.parseInt(tk.nextToken());

            // Identity times world times the elevation transform, so points are moved by the
            // elevation transform first and then by the world matrix.
            Matrix4f mat = new Matrix4f();
            mat.setIdentity();
            mat.mul(getEntWorldSpaceMatrix());
            mat.mul(getEntitySVGElevationTransformMatrix());

            // A new node is added on every call; it is not cached like the plan line.
            Ice2DShapeNode icenode = new Ice2DShapeNode("Fixed", this, mat, shape);
            icenode.setFillColor(new Color(r,g,b));
            container.add(icenode);
        }
    }

    /**
     * The image is taken from the container's cache by file name and only created through
     * GuiUtilities when the container has none. The result is null when the option names no file.
     */
    public BufferedImage getElevationImage(Ice2DContainer container)
    {
        String filename = this.getImageFileName();
        BufferedImage img = null;
        if (filename != null){
            img = container.getBufferedImage(filename);
            if (img == null){

                img = GuiUtilities.createNewElevationImage(container, filename, 1.0f, 1.0f, 0);
            }
        }
        return img;
    }

    public String getImageFileName()
    {
        String result = null;

        // The name comes from the current option under the two SVG elevation keys; null means no
        // elevation image.
        String calloutFileName= currentOption.getSVGElevationFilename("SVG_Elevation_Path", "SVG_Elevation_File");
        if (calloutFileName != null)
        {
            result = calloutFileName;
        }

        return result;
    }

    /**
     * Builds and adds a new plan line on every call, with the same styling as draw2D, without a
     * dirty check and without keeping a reference to it.
     */
    public void drawPlanDetail(int drawMode, Ice2DContainer container, SolutionSetting drawSetting)
    {
        Ice2DILineNode planDetailNode = new Ice2DILineNode(getLayerName(), this, getEntWorldSpaceMatrix(), false);

        planDetailNode.setStartPoint(0.0f, 0.0f);
        planDetailNode.setEndPoint(getXDimension(), 0.0f);
        planDetailNode.setSelectedStroke(3.0f);
        planDetailNode.setSelectedColor(Color.ORANGE);
        planDetailNode.setUnSelectedVisible(false);
        planDetailNode.setStroke(2.0f);
        planDetailNode.setColor(Color.BLACK);
        container.add(planDetailNode);

        planDetailNode.setForceVisible(true);
    }

    /**
     * Rebuilds the whole 3D branch only while dirty for mode: it tears down the old one, draws
     * children into wallGroup, sets up the transforms, builds the two faces, and wraps them in a
     * layer switch under a new IceBranchGroup.
     */
    public void draw3D(Group group, int mode)
    {
        // if we are dirty we will have to refresh the 3d if not they will keep their old 3d.
        if(isDirty(mode))
        {
            // Removes the previous 3D assets so the new branch does not sit beside the old one.
            destroy3D();

            // Child 3D goes into wallGroup, which hangs from iceBranch outside entityMainTG, so
            // the ASE scale does not apply to it.
            wallGroup = new Group();
            for (int i = 0; i < getChildCount(); i++)
            {
                EntityObject child = getChildEntityAt(i);
                child.draw3D(wallGroup, mode);
            }

            // The shadow is optional and is added only when one is built.
            WallShadow shape = createWallShadow();
            if (shape != null)
                wallGroup.addChild(shape);

            entityMainTG = new TransformGroup();
            entityMainT = new Transform3D();


            // m2 starts as view times world. The debug transform takes a clone before the scale is
            // added, so debug geometry stays unscaled.
            Matrix4f viewMat = Xith3DViewTransform.getViewMatrix();

            Matrix4f m2 = new Matrix4f();
            m2.setIdentity();
            m2.mul(viewMat);
            m2.mul(getEntWorldSpaceMatrix());

            entityDebugTG = new TransformGroup();

            debugSwitch = new Switch();

            entityDebugT = new Transform3D();
            entityDebugT.set((Matrix4f) m2.clone());


            // Appends the dimension scale so the unit-sized faces grow to the wall's size.
            m2.mul(getEntityASETransformMatrix());
            entityMainT.set(m2);

            entityMainTG.setTransform(entityMainT);
            
            iceBranch = new IceBranchGroup(this);
            iceBranch.addChild(wallGroup);



            // In unit space the faces sit at y = ±0.025, which the Y scale turns into the actual
            // offset. For example Y = 100 puts them at ±2.5.
            float wallThickz = 0.025f;

            try{
                // Both faces span x and z from 0 to 1 and are listed in opposite winding, face 0
                // on the negative y side and face 1 on the positive.
                wallPolygons[0] = new TexturePolygon(
                        new Point3f(1, -wallThickz, 0),
                        new Point3f(1, -wallThickz, 1),
                        new Point3f(0, -wallThickz, 1),
                        new Point3f(0, -wallThickz, 0),
                        true, 
                         ImagePool.getImagePool().getTexture(Path.THREE_D_POLYGON, "WallLightMap_Final4.jpg", true),
                        false, getXDimension()/1000f, 1);
                wallPolygons[1] = new TexturePolygon(
                        new Point3f(0, wallThickz, 0),
                        new Point3f(0, wallThickz, 1),
                        new Point3f(1, wallThickz, 1),
                        new Point3f(1, wallThickz, 0),
                        false, 
                         ImagePool.getImagePool().getTexture(Path.THREE_D_POLYGON, "WallLightMap_Final4.jpg", true),
                        false, getXDimension()/1000f, 1);

                this.model3D = new Group();
                this.model3D.addChild(wallPolygons[0]);
                this.model3D.addChild(wallPolygons[1]);

                // The colour is applied after both faces are in model3D so the traversal reaches
                // both.
                this.applyColor(this.model3D);


            }catch(IOException ex){
                ex.printStackTrace();
            }

            // The global transparency toggle lowers the whole model to the app-wide 3D level.
            if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
                Utility3D.traverseSetTransparency(model3D, IceBoxApp.TRANSPARENCY_LEVEL_3D);


            entityMainTG.addChild(model3D);

            // Child 0 is an empty group and child 1 the wall, so setWhichChild(1) shows the wall
            // and 0 would hide it.
            layer3DSwitch = new Switch();
            layer3DSwitch.addChild(new Group());
            layer3DSwitch.addChild(entityMainTG);
            layer3DSwitch.setWhichChild(1);
            iceBranch.addChild(layer3DSwitch);
            group.addChild(iceBranch);

            // Transparency is reloaded after the branch is in the scene so the new nodes get the
            // current settings.
            reload3DTransparencySettings();
            transparencyLevelToggle();

            // The ILine draws straight into the caller's group, not under iceBranch.
            this.getILine().draw3D(group, mode);
            syncSelections();
            setNotDirty(mode);
        }
        // we conditionally draw any children.
        drawChildren3D(group, mode);
    }

    /**
     * Reads the same "r,g,b" attribute as the elevation fill and colours every node below model3D.
     * Parts after the third are ignored, and fewer than three parts throw.
     */
    public void applyColor(Node model3D) {
        Attribute attrib = this.getAttributeObject("FixedWallColor");
        if (attrib != null){

            String[] colorParts = attrib.getValueAsString().split(",");
            int r = Integer.parseInt(colorParts[0]);
            int g = Integer.parseInt(colorParts[1]);
            int b = Integer.parseInt(colorParts[2]);

            Colorf color = new Colorf(new Color(r,g,b));

            Utility3D.traverseSetColor(model3D, color);
        }
    }

    /**
     * Scale-only matrix with no rotation or translation. Dimensions (1200, 100, 2400) give
     * diag(1200, 100, 2400, 1).
     */
    public Matrix4f getEntityASETransformMatrix()
    {
        Transform3D transform = new Transform3D();
        transform.setScale(new javax.vecmath.Vector3d(getXDimension(), getYDimension(), getZDimension()));

        Matrix4f result = new Matrix4f();
        transform.get(result);

        return result;
    }

    /**
     * Template snapping data: two ILine snap points on the x axis at 0 and 48 share the group tag
     * IL.FWSP.1 and are joined by edge IL.FWSE.1. The rules allow point-to-point snaps within
     * IL.FWSP.1 and point-to-line snaps from those points onto IL.FWSE.1 edges.
     */
    protected SnappingData hackSnappingData()
    {
        Vector<SnappingEdge> edges = new Vector<SnappingEdge>(1);

        Vector<SnapPoint> points = new Vector<SnapPoint>(2);
        Vector snapRules = new Vector();


        ILineSnapPoint p1 = new ILineSnapPoint("P3", new Point3f(0, 0, 0), "IL.FWSP.1");
        ILineSnapPoint p2 = new ILineSnapPoint("P4", new Point3f(48, 0, 0), "IL.FWSP.1");

        SnappingEdge e1 = new SnappingEdge(p1, p2, "IL.FWSE.1", "E1");
        points.add(p1);
        points.add(p2);
        edges.add(e1);

        snapRules.add(new ILinePointToPointSnappingRule("IL.FWSP.1", "IL.FWSP.1", false, "ILinePointToPoint Rule", 3));

        snapRules.add(new ILinePointToLineSnappingRule("IL.FWSP.1", "IL.FWSE.1", "ILinePointToLine Rule", 3));

        return new SnappingData(edges, points, snapRules);
    }

    /**
     * Expects the world-space lists to hold the template's two points and one edge in order. Local
     * points are recentred to ±X/2, so X = 1200 gives -600 and 600. World points follow the wall's
     * start and end, the edge is rejoined to them, and all three are marked free and owned by this
     * wall.
     */
    protected void updateSnappingPoint()
    {
        SnapPoint sp1 = (SnapPoint)this.worldSpaceSnappingPoints.get(0);
        SnapPoint sp2 = (SnapPoint)this.worldSpaceSnappingPoints.get(1);

        sp1.setLocalPoint(new Point3f(-0.5f * (this.getXDimension()), 0, 0));
        sp2.setLocalPoint(new Point3f(0.5f * (this.getXDimension()), 0, 0));

        sp1.setWorldPoint(this.getStartPoint3f());
        sp2.setWorldPoint(this.getEndPoint3f());

        SnappingEdge se1 = (SnappingEdge)this.worldSpaceSnappingEdges.get(0);
        se1.setStartPoint(sp1);
        se1.setEndPoint(sp2);

        sp1.setFree(true);
        sp2.setFree(true);
        se1.setFree(true);

        //Set the owners
        sp1.setOwner(this);
        sp2.setOwner(this);
        se1.setOwner(this);
    }
    
    /**
     * The parent copies state into the given entity, and the same instance is returned.
     */
    public FixedWall buildClone(FixedWall entity)
    {
        super.buildClone(entity); 
        return entity;
    }

    /**
     * Attribute name read by setDimensionFromAttributes.
     */
    public String getWallHeightAttributeName(){
        return "FixedWallHeight";
    }

    /**
     * Without the attribute the Z dimension is left as it is; a non-numeric value throws
     * NumberFormatException.
     */
    protected void setDimensionFromAttributes()
    {
    	String value = getAttributeValueAsString(getWallHeightAttributeName());
        if ( value != null )
        	setZDimension(Float.parseFloat(value));
    }

    /**
     * Creates a wall with the same id, type and option, then copies the rest of the state through
     * buildClone.
     */
    public Object clone()
    {
        FixedWall rack = new FixedWall(getId(), currentType, currentOption);
        buildClone(rack);
        return rack;
    }

    /**
     * Includes the hash code so walls that share an id can be told apart.
     */
    public String toString()
    {
        return getId() + " @ " + hashCode() + " StartPoint: " + this.getStartPoint3f() + " EndPoint: " + this.getEndPoint3f();
    }

    public void destroy2DAsset()
    {
        super.destroy2DAsset();     	
    	paintableNode = null;          
    }

    public void cutFromTree2D()
    {
        super.cutFromTree2D();
        if ( paintableNode != null )
            paintableNode.removeFromParent();
    }

    /**
     * Hit testing uses the bounding cube only.
     */
    public boolean contains(Ray mouseRay)
    {
        return cubeContains(mouseRay);
    }

    /**
     * The local bounds are a band 4 units high centred on the line, from x 0 to X, whatever the
     * wall's thickness.
     */
    public void calculateBoundingRect()
    {
        getLocalBoundingRect().setFrame(0, -2, getXDimension(), 4);
    }

    /**
     * Returns the index unchanged, so the wall uses up no manufacture tag; assignAssemblyIndex
     * below does the same for assembly indexes.
     */
    protected int resetManufactureTag(int oldIndex)
    {
        return oldIndex;
    }

    public int assignAssemblyIndex(int oldIndex)
    {
        return oldIndex;
    }

    /**
     * Signature that snapping uses to tell this class apart.
     */
    public String getClassSnapSignature()
    {
        return "Fixed";
    }

	/**
	 * Cutouts can't be hosted, nor wall boxes below.
	 */
	public boolean isCutoutHost()
	{
		return false;
	}

    public boolean isWallBoxHost()
    {
        return false;
    }

    /**
     * Reported thickness is zero, as is getILineThickness.
     */
    public float getThickness()
    {
        return 0;
    }

    /**
     * Each panel's origin is converted into wall space. Panels with y < 0 are marked side 0 and
     * keep their x. Others are marked side 1 and are shifted by their width, so an origin at (500,
     * 30, 0) with width 600 targets (1100, 30, 0). The difference from the panel's base point goes
     * to translateBasePoint. Because setWallSide runs for every panel, the last panel decides the
     * set's side.
     */
    public void addPanelSnapSet(GenericPanelSnapSet snapSet)
    {
        addToTree((EntityObject)snapSet);

        for (GenericPanel genericPanel : snapSet.getGenericPanels())
        {
            float angle = 0;
            float endPointX = 0;
            Point3f gpWallGlobalPoint = MathUtilities.convertSpaces(new Point3f(), (EntityObject)genericPanel, this);
            if (gpWallGlobalPoint.y < 0)
            {
                snapSet.setWallSide(0);
            }
            else
            {
                snapSet.setWallSide(1);
                endPointX = ((TransformableEntity)genericPanel).getWidth();
            }
            gpWallGlobalPoint = new Point3f(gpWallGlobalPoint.x + endPointX, gpWallGlobalPoint.y, gpWallGlobalPoint.z);
            MathUtilities.point3fSubtract(gpWallGlobalPoint, ((EntityObject)genericPanel).getBasePoint3f());

            ((EntityObject)genericPanel).translateBasePoint(gpWallGlobalPoint);
            ((TransformableEntity)genericPanel).changeRotation(angle);
            ((TransformableEntity)genericPanel).calculate();
            ((EntityObject)genericPanel).setModified(true);
        }
        ((SnapSetEntity)snapSet).setRealBounds();
        // Merging runs after the real bounds are set.
        snapSet.mergeSnapSets();
    }

    /**
     * Each form keeps its x and z in wall space, but its y is replaced by the slide track offset.
     * A form with y < 0 is marked side 0 with rotation 0 and y = offset; otherwise it is marked
     * side 1, rotated by π, with y = -offset. With an offset of 10 that gives y = 10 or y = -10.
     */
    public void addThreeFormSnapSet(GenericSnapSet threeFormSnapSet)
    {
        addToTree((EntityObject)threeFormSnapSet);
        for (GenericILine threeForm : threeFormSnapSet.getGenericILines())
        {
            float angle = 0;
            float offset = 0;
            Point3f gpWallGlobalPoint = MathUtilities.convertSpaces(new Point3f(), (EntityObject)threeForm, this);
            if (gpWallGlobalPoint.y < 0)
            {
                threeFormSnapSet.setWallSide(0);
                offset = threeForm.getSlideTrackOffset();
            }
            else
            {
                angle = (float)Math.PI;
                threeFormSnapSet.setWallSide(1);
                offset = -threeForm.getSlideTrackOffset();
            }

            gpWallGlobalPoint = new Point3f(gpWallGlobalPoint.x, offset, gpWallGlobalPoint.z);
            MathUtilities.point3fSubtract(gpWallGlobalPoint, ((EntityObject)threeForm).getBasePoint3f());
            ((EntityObject)threeForm).translateBasePoint(gpWallGlobalPoint);
            ((TransformableEntity)threeForm).changeRotation(angle);

            ((EntityObject)threeForm).setModified(true);
        }
        ((SnapSetEntity)threeFormSnapSet).setRealBounds();
    }

    /**
     * Only the side is taken from the baseboard's current position; its x is discarded. On the y <
     * 0 side it is placed at (0, -Y/2, 0), otherwise at (wall X, Y/2, 0) rotated by π. For example
     * Y = 12 and wall X = 3000 give (3000, 6, 0) on side 1.
     */
    public void addBaseboard(GenericBaseboard baseboard)
    {
        addToTree((EntityObject)baseboard);

        float rotation = 0;
        float basePointX = 0;

        Point3f pointA = MathUtilities.convertSpaces((TransformableEntity)baseboard, this);
        if (pointA.y < 0)
        {
            pointA.y = -((TransformableEntity)baseboard).getYDimension() / 2;
            baseboard.setWallSide(0);
        }
        else
        {
            pointA.y = ((TransformableEntity)baseboard).getYDimension() / 2;
            rotation = (float)Math.PI;
            basePointX = getXDimension();

            baseboard.setWallSide(1);
        }

        ((TransformableEntity)baseboard).setBasePoint(basePointX, pointA.y , 0);
        ((TransformableEntity)baseboard).changeRotation(rotation);
        ((TransformableEntity)baseboard).calculate();
        ((EntityObject)baseboard).setModified(true);
    }

    /**
     * Acts only when the state changes. The solution is updated when it is not null, and
     * selections are synced in both directions.
     */
    public void setSelected(boolean selected, Solution solution)
    {
        if (this.selected != selected)
        {
            this.selected = selected;
            if (selected)
            {
                if (solution != null)
                {
                    solution.addSelectedEntity( this );
                }
                syncSelections();
            }
            else
            {
                if (solution != null)
                {
                    solution.removeSelectedEntity( this );
                }
                syncSelections();
            }
        }
    }

    public float getILineThickness()
    {
        return 0;
    }

    /**
     * The wall height is the Z dimension.
     */
    public float getWallHeight()
    {
        return getZDimension();
    }

    /**
     * Two lines: the style label, and the X dimension formatted by MeasurementUtility.
     */
    public String getToolTip(Point3f tipLoc)
    {
        final String newLine = "\n";

        String size = MeasurementUtility.parseUnitToString(getXDimension());
        return "Style - " + FIXED_WALL_TOOL_TIP_TEXT + newLine + "Size - " + size;
    }

	/**
	 * No width grip, and no height grip below.
	 */
	public boolean isWidthGripEnabled()
	{
		return false;
	}

	public boolean isHeightGripEnabled()
	{
		return false;
	}

    /**
     * Only DRAW insertion is offered.
     */
    public DrawMode[] getInsertionTypes()
    {
        return new DrawMode[] {DrawMode.DRAW};
    }

    /**
     * Both elevation end lines are drawn.
     */
    public boolean drawElevationStartLine()
    {
        return true;
    }
    public boolean drawElevationEndLine()
    {
        return true;
    }

    /**
     * No simple snap targets are added.
     */
    protected void addSimpleSnapTargets(SimpleSnapTargetCollection output)
    {
        //Don't do anything for now...
    }

    /**
     * 2D CAD output goes to the container's "ICE Fixed Walls" layer.
     */
    @Override
    protected IceCadLayer getCadLayer(IceCadNodeContainer container)
    {
        return container.getLayer("ICE Fixed Walls");
    }
}
