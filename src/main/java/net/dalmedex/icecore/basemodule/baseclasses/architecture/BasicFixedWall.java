/*
 * Represents a fixed architectural wall as a zero-thickness line entity, and draws it in plan,
 * elevation and 3D. The 2D plan draw rebuilds a black line node (orange when selected) from the
 * local origin to the wall length. Elevation fills a rectangle with the FixedWallColor attribute
 * and then draws every line mounted to this wall. The 3D build scales two unit light-mapped
 * polygons by the wall dimensions and tints the branch with the same color. Snapping uses two end
 * points and one edge, plus two side snap lines read from named points. Those named points are
 * registered in the constructor and placed by calculateNamedPoints before addSimpleSnapTargets
 * reads them.
 */
package net.dalmedex.icecore.basemodule.baseclasses.architecture;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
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
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.ILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.ILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.FixedArchWallInterface;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerSpaceManager;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;

/**
 * Wall entity whose getThickness and getILineThickness both report 0, so panels using
 * getRealPanelDepthForPanels get no depth from it.
 */
public class BasicFixedWall extends BasicILine implements FixedArchWallInterface
{
    /**
     * Light map texture file loaded for both the front and the back face in draw3D.
     */
    public static final String BASIC_WALL_LIGHTMAP_FILE = "WallLightMap_Final4.jpg";

    private Ice2DShapeNode paintableNode;

    /**
     * draw3D fills only indices 0 (front) and 1 (back), and only those two are added to the model
     * group.
     */
    private TexturePolygon[] wallPolygons = new TexturePolygon[5];

    /**
     * Bound to this wall. solve, collectTriggerDebugInfo and cutTriggers each pass their work on
     * to it after the base class has done its part.
     */
    private TriggerSpaceManager triggerSpaceManager = new TriggerSpaceManager(this);

    public BasicFixedWall(String id, TypeObject type) {
        // Uses the type's default option when no option is given.
        this(id, type, type.getDefaultOption());
    }

    public BasicFixedWall(String id, TypeObject type, OptionObject oo) {
        super(id, type, oo);
        // Registers the four wall-mount names at the origin. Their real positions are set later by
        // calculateNamedPoints.
        setupNamedPoints();
    }

    public void validateChildTypes() {
        //NOP
    }
    
    protected void setChangedIntersectionsModified() {
        //NOP
    }

    /**
     * Draws child entities first, then rebuilds this wall's own plan line only when the given
     * dirty flag is set.
     */
    public void draw2D(int dirtyFlagIndex, Ice2DContainer parent, SolutionSetting settings)
    {
        drawChildren2D(dirtyFlagIndex,parent,settings);

        if (isDirty(dirtyFlagIndex))
        {
            // Detaches and drops any earlier node, so a dirty redraw always builds a fresh node
            // from the current length and world matrix.
            if (paintableILineNode != null)
            {
                paintableILineNode.removeFromParent();
                paintableILineNode = null;
            }

            if (paintableILineNode == null)
            {
                paintableILineNode = new Ice2DILineNode(this.getLayerName(), this,
                                                        this.getEntWorldSpaceMatrix());
                // The line runs in local space from 0 to the wall length along X, and the world
                // matrix places it. For example, a length of 1200 gives a segment (0,0)-(1200,0).
                paintableILineNode.setStartPoint(0, 0);
                paintableILineNode.setEndPoint(getXDimension(), 0);
                paintableILineNode.setSelectedStroke(3);
                paintableILineNode.setSelectedColor(Color.ORANGE);
                paintableILineNode.setUnSelectedVisible(false);
                paintableILineNode.setStroke(2);
                paintableILineNode.setColor(Color.BLACK);
                parent.add(paintableILineNode);
                paintableILineNode.setForceVisible(true);
            }
            else
            {
                paintableILineNode.setStartPoint(0, 0);
                paintableILineNode.setEndPoint(getXDimension(), 0);
                paintableILineNode.setMatrix(getEntWorldSpaceMatrix());
                if (paintableILineNode.getParent() == null)
                {
                    parent.add(paintableILineNode);
                }
            }
            drawDebug(parent);
            drawBoundingCubeNode(parent);
            drawNamedPointsDebug(parent);
            // Clearing the flag makes later calls with the same index skip the rebuild until the
            // wall is marked dirty again.
            setNotDirty(dirtyFlagIndex);
        }
    }

    /**
     * Draws a red debug outline only when verbose boxes are on. It reuses the existing shape node
     * and re-adds it if it was detached.
     */
    public void drawDebug(Ice2DContainer parent)
    {
        if (IceBoxApp.VERBOSE_BOXES)
        {
            if (shapeNode == null)
            {
                // The identity matrix means the bounds from getRealBounds(0) are drawn exactly as
                // returned, with no entity transform applied.
                shapeNode = new Ice2DShapeNode("Box Debug", this, IDENTITY_MATRIX4F,
                                               getRealBounds(0));
                shapeNode.setColor(Color.RED);
                parent.add(shapeNode);
            }
            else
            {
                shapeNode.setShape(getRealBounds(0));
                shapeNode.setMatrix(IDENTITY_MATRIX4F);
                if (shapeNode.getParent() == null) parent.add(shapeNode);
            }
        }
    }

    /**
     * Short form that always includes the lines mounted to this wall.
     */
    public void draw2DElevation(int dirtyFlagIndex, Ice2DContainer parent, boolean reSVG, SolutionSetting ss)
    {
        // By default draw all lines mounted to wall
        draw2DElevation(dirtyFlagIndex, parent, reSVG, ss, true);
    }

    public void draw2DElevation(int dirtyIndex, Ice2DContainer parent, boolean reSVG, SolutionSetting ss, boolean drawMountedLines)
    {
        // Base elevation first, then the color fill, then the mounted lines, so the mounted items
        // are added to the container after the wall fill.
        super.draw2DElevation(dirtyIndex, parent, reSVG, ss, drawMountedLines);

        drawElevationImage(parent);

        // We also draw mounted items unless drawMountedLines is false
        if (drawMountedLines)
        {
            for (BasicILine bl : getMountedILines())
            {
                // Each mounted line is drawn through its own four-argument elevation method with
                // the same dirty index and settings.
                bl.draw2DElevation(dirtyIndex, parent, reSVG, ss);
            }
        }

        return;
    }

    /**
     * Adds nothing when FixedWallColor is absent. Otherwise it expects "r,g,b" integers; for
     * example "200,180,160" gives Color(200,180,160). Fewer than three tokens or non-numeric text
     * throws, and values outside 0-255 are rejected by Color.
     */
    private void drawElevationImage(Ice2DContainer parent)
    {
        String c = getAttributeValueAsString("FixedWallColor");
        if (c != null)
        {
            // Rectangle of width by height in the wall's own elevation space.
            Rectangle2D.Float imageRect = new Rectangle2D.Float(0, 0, getWidth(), getHeight());

            StringTokenizer st = new StringTokenizer(c, ",");
            int r = Integer.parseInt(st.nextToken());
            int g = Integer.parseInt(st.nextToken());
            int b = Integer.parseInt(st.nextToken());

            // Product is world matrix times elevation transform, so points go through the
            // elevation transform first and the world matrix second.
            Matrix4f internalTrans = new Matrix4f();
            internalTrans.setIdentity();
            internalTrans.mul(this.getEntWorldSpaceMatrix());
            internalTrans.mul(getEntitySVGElevationTransformMatrix());
            Ice2DShapeNode isn = new Ice2DShapeNode("Fixed", this, internalTrans, imageRect);
            isn.setFillColor(new Color(r, g, b));
            parent.add(isn);
        }
    }

    /**
     * Returns null when the option names no elevation file. Otherwise it takes the container's
     * image for that name, or creates a new one when the container has none.
     */
    public BufferedImage getElevationImage(Ice2DContainer parent)
    {
        String imageFileName = getImageFileName();

        BufferedImage bi = null;
        if (imageFileName != null)
        {
            bi = parent.getBufferedImage(imageFileName);
            if (bi == null)
            {
                bi = GuiUtilities.createNewElevationImage(parent, imageFileName, 1, 1, 0);
            }
        }

        return bi;
    }

    public String getImageFileName()
    {
        // File name comes from the current option's elevation path and file keys.
        return currentOption.getSVGElevationFilename("SVG_Elevation_Path", "SVG_Elevation_File");
    }

    /**
     * Builds a plan line styled like the one in draw2D. Each call adds a new node and does not
     * remove earlier ones.
     */
    public void drawPlanDetail(int dirtyIndex,
                               Ice2DContainer parent,
                               SolutionSetting ss)
    {
        Ice2DILineNode n = new Ice2DILineNode(this.getLayerName(), this, this.getEntWorldSpaceMatrix());
        n.setStartPoint(0, 0);
        n.setEndPoint(getXDimension(), 0);
        n.setSelectedStroke(3);
        n.setSelectedColor(Color.ORANGE);
        n.setUnSelectedVisible(false);
        n.setStroke(2);
        n.setColor(Color.BLACK);
        parent.add(n);
        n.setForceVisible(true);
    }

    //*******************************************************
    // BUILD 3D
    //*******************************************************
    public void draw3D(org.xith3d.scenegraph.Group group, int dirtyFlagIndex)
    {
        // On a dirty flag the previous 3D assets are destroyed and the whole branch is rebuilt.
        // Children are drawn afterwards in every case.
        if (isDirty(dirtyFlagIndex))
        {
            destroy3D();

            wallGroup = new org.xith3d.scenegraph.Group();

            // Child entities render into wallGroup, which becomes part of this wall's branch.
            for (int i = 0; i < getChildCount(); i++)
            {
                // draw the children as a renderer.
                getChildEntityAt(i).draw3D(wallGroup, dirtyFlagIndex);
            }

            // Create ShadowAppearance
            if (endShadowApp == null)
            {
                // Shadow appearances are created only while null and then reused on later
                // rebuilds.
                endShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallEndShadow.tga");
            }
            if (middleShadowApp == null)
            {
                middleShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallCenterShadow.tga");
            }

            // Create a WallShadow object.
            WallShadow shadowObject = new WallShadow(
                    getStartPoint3f(),
                    getEndPoint3f(),
                    1,
                    4.0f,
                    20.0f,
                    middleShadowApp,
                    endShadowApp,
                    endShadowApp);

            // Add the wall shadow to the wall root.
            wallGroup.addChild(shadowObject);

            // CREATE THE ENTITY
            entityMainTG = new TransformGroup();
            
            Matrix4f mxViewWorld;        
            entityMainT = new Transform3D();
            // The entity transform is view matrix times world matrix, so the wall is placed in
            // view space.
            mxViewWorld = Xith3DViewTransform.getViewMatrix();
            
            // Calculate Entity Transform
            Matrix4f mxViewEntity = new Matrix4f();
            mxViewEntity.setIdentity();
            mxViewEntity.mul( mxViewWorld );
            mxViewEntity.mul( getEntWorldSpaceMatrix() );

            //Set the debug transform group
            entityDebugTG = new TransformGroup();
            debugSwitch = new Switch();
            entityDebugT = new Transform3D();
            // The debug transform takes a copy made before the ASE scale is applied, so it holds
            // placement only and no scaling.
            entityDebugT.set(( Matrix4f )mxViewEntity.clone() );
            
            // Calculate ASE Transform
            mxViewEntity.mul(getEntityASETransformMatrix());

            // Set the entity transform
            entityMainT.set(mxViewEntity);

            // Add the Transform to the Entity Main TG
            entityMainTG.setTransform(entityMainT);


            iceBranch = new IceBranchGroup(this);

            iceBranch.addChild(wallGroup);

            // Offset in unit space, later scaled by the Y dimension. For example, a Y dimension of
            // 4 puts the faces 0.1 either side of the line.
            float wallHalfThickness = 0.025f;

            Texture2D tex1 = null;
            Texture2D tex2 = null;

            // Light Map Front
            try
            {
                // Loads the light map; on IOException it falls back to the pool's not-found
                // texture so the polygon still gets a texture.
                tex1 = ImagePool.getImagePool().getTexture(Path.THREE_D_POLYGON, BASIC_WALL_LIGHTMAP_FILE, true);
            }
            catch (IOException ioe)
            {
                // Fall back to the not-found texture
                tex1 = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", BASIC_WALL_LIGHTMAP_FILE);
            }

            // Light Map Back
            try
            {
                tex2 = ImagePool.getImagePool().getTexture(Path.THREE_D_POLYGON, BASIC_WALL_LIGHTMAP_FILE, true);
            }
            catch (IOException ioe)
            {
                // Fall back to the not-found texture
                tex2 = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", BASIC_WALL_LIGHTMAP_FILE);
            }

            // Front
            wallPolygons[0] = new TexturePolygon(
                    new Point3f(1, -wallHalfThickness, 0),
                    new Point3f(1, -wallHalfThickness, 1),
                    new Point3f(0, -wallHalfThickness, 1),
                    new Point3f(0, -wallHalfThickness, 0),
                    true,
                    tex1,
                    false,
                    getXDimension() / 1000,
                    1.0f);

            // Back
            wallPolygons[1] = new TexturePolygon(
                    new Point3f(0, wallHalfThickness, 0),
                    new Point3f(0, wallHalfThickness, 1),
                    new Point3f(1, wallHalfThickness, 1),
                    new Point3f(1, wallHalfThickness, 0),
                    false,
                    tex2,
                    false,
                    getXDimension() / 1000,
                    1.0f);

            // Add the Polygons to the 3DGroup
            model3D = new org.xith3d.scenegraph.Group();

            for (int i = 0; i < 2; i++)
            {
                model3D.addChild(wallPolygons[i]);
            }

            // Applies the global 3D transparency level to the wall polygons only when the toggle
            // is on.
            if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
            {
                Utility3D.traverseSetTransparency(model3D, IceBoxApp.TRANSPARENCY_LEVEL_3D);
            }

            entityMainTG.addChild(model3D);

            // Child 0 is an empty group and child 1 is the wall. Selecting 1 shows the wall, and
            // switching to 0 would hide it without rebuilding.
            layer3DSwitch = new Switch();
            layer3DSwitch.addChild(new org.xith3d.scenegraph.Group());
            layer3DSwitch.addChild(entityMainTG);
            layer3DSwitch.setWhichChild(1);

            iceBranch.addChild(layer3DSwitch);

            group.addChild(iceBranch);

            // Runs after the branch is attached to the group.
            transparencyLevelToggle();
            
            // The underlying ILine draws itself into the same parent group.
            getILine().draw3D(group, dirtyFlagIndex);

            // Applies the wall color to the freshly built branch. It must run after iceBranch
            // exists, since it colors that branch.
            syncSelections();

            setNotDirty(dirtyFlagIndex);

        }

        //DRAW THE CHILDREN
        drawChildren3D(group, dirtyFlagIndex);
    }

    /**
     * Tints every node under iceBranch with the FixedWallColor attribute. It does not read the
     * selected state, so setSelected applies the same color in both branches.
     */
    protected void syncSelections()
    {
        String c = getAttributeValueAsString("FixedWallColor");
        Utility3D.traverseSetColor(iceBranch, ConversionUtilities.stringToColor3f(c));
        return;
    }

    /**
     * Pure scale matrix of X, Y and Z dimensions, with no rotation or translation. It turns the
     * unit polygons into wall-sized geometry.
     */
    public Matrix4f getEntityASETransformMatrix()
    {
        Transform3D t = new Transform3D();
        t.setScale(new Vector3d(getXDimension(), getYDimension(), getZDimension()));

        Matrix4f m = new Matrix4f();
        t.get(m);

        return m;
    }

    /**
     * Builds one edge between two end snap points, P3 at 0 and P4 at 48 on X, plus two rules. One
     * lets an end point snap to another end point, and one lets it snap onto an edge.
     */
    protected SnappingData hackSnappingData()
    {
        ILineSnapPoint snapPointA = null;
        ILineSnapPoint snapPointB = null;

        Vector<SnappingEdge> snapEdges = new Vector<SnappingEdge>(1);
        Vector<ILineSnapPoint> snapPoints = new Vector<ILineSnapPoint>(2);
        Vector snapRules = new Vector();

        // Both points share the same type tag, which is the tag the rules refer to.
        snapPoints.add(snapPointA = new ILineSnapPoint("P3", new Point3f(0, 0, 0), "IL.FWSP.1"));
        snapPoints.add(snapPointB = new ILineSnapPoint("P4", new Point3f(48, 0, 0), "IL.FWSP.1"));

        SnappingEdge edge = new SnappingEdge(snapPointA, snapPointB, "IL.FWSE.1", "E1");
        snapEdges.add(edge);

        // Adjacent Rules
        snapRules.add(new ILinePointToPointSnappingRule("IL.FWSP.1", "IL.FWSP.1", false, "ILinePointToPoint Rule", 3));
        snapRules.add(new ILinePointToLineSnappingRule("IL.FWSP.1", "IL.FWSE.1", "ILinePointToLine Rule", 3));

        SnappingData snappingData = new SnappingData(snapEdges, snapPoints, snapRules);

        return snappingData;
    }

    /**
     * Index 0 is the start and index 1 is the end. Local points are centered on the wall, so a
     * length of 1200 gives -600 and +600. World points are the actual start and end.
     */
    protected void updateSnappingPoint()
    {
        SnapPoint snapPointA = (SnapPoint) worldSpaceSnappingPoints.get(0);
        SnapPoint snapPointB = (SnapPoint) worldSpaceSnappingPoints.get(1);

        snapPointA.setLocalPoint(new Point3f(-getXDimension() * 0.5f, 0, 0));
        snapPointB.setLocalPoint(new Point3f(getXDimension() * 0.5f, 0, 0));

        snapPointA.setWorldPoint(getStartPoint3f());
        snapPointB.setWorldPoint(getEndPoint3f());

        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setStartPoint(snapPointA);
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setEndPoint(snapPointB);

        snapPointA.setFree(true);
        snapPointB.setFree(true);
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setFree(true);

        snapPointA.setOwner(this);
        snapPointB.setOwner(this);
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setOwner(this);
    }

    /**
     * Delegates all copying to the base class and returns the instance that was passed in.
     */
    public BasicFixedWall buildClone(BasicFixedWall newEuropeanWallEntity)
    {
        super.buildClone((BasicILine) newEuropeanWallEntity);
        return newEuropeanWallEntity;
    }

    // ----------------- PUBLIC STUFF -----------------------
    public String getWallHeightAttributeName()
    {
        return "FixedWallHeight";
    }

    // ----------------- CLONE INTERFACE --------------------
    public Object clone()
    {
        // The copy shares this wall's id, type and option.
        return buildClone(new BasicFixedWall(getId(), currentType, currentOption));
    }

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
        // Also detaches paintableNode when it is present.
        super.cutFromTree2D();

        if (paintableNode != null)
        {
            paintableNode.removeFromParent();
        }
    }

    public boolean contains(Ray worldRay)
    {
        // Hit testing uses the bounding cube.
        return cubeContains(worldRay);
    }

    public void calculateBoundingRect()
    {
        // Local rectangle from X 0 to the length and Y from -2 to 2: a 4-unit band centered on the
        // line.
        getLocalBoundingRect().setFrame(0f, -2f, getXDimension(), 4f);
    }

    protected int resetManufactureTag(int tag)
    {
        // Leaves the tag unchanged.
        return tag;
    }

    public int assignAssemblyIndex(int index)
    {
        // Uses no index and returns the one given.
        return index;
    }

    public String getClassSnapSignature()
    {
        return "Fixed";
    }

    public float getThickness()
    {
        return 0f;
    }

    public void setSelected(boolean state, Solution solution)
    {
        // Acts only on a real change. The solution may be null, in which case only the flag and
        // the color are updated.
        if (selected != state)
        {
            selected = state;
            if (selected)
            {
                if (solution != null) solution.addSelectedEntity(this);
                syncSelections();
            }
            else
            {
                if (solution != null) solution.removeSelectedEntity(this);
                syncSelections();
            }
        }
    }

    public float getWallHeight()
    {
        // Height is the Z dimension, which setDimensionFromAttributes fills from FixedWallHeight.
        return getZDimension();
    }

    public float getILineThickness()
    {
        return 0f;
    }

    public Class getIntersectionFactoryClassName()
    {
        return null;
    }

    public String getIntersectionFactoryTypeName()
    {
        return null;
    }

    public String getSharedSupportContainerTypeName()
    {
        return null;
    }

    public String getSharedWorksurfaceContainerTypeName()
    {
        return null;
    }

    public boolean isUserDeletable()
    {
        return true;
    }

    /**
     * Rejects either end point when it already has snapping targets. Any other point is accepted
     * only when it has no targets.
     */
    public boolean isSecondarySnappable(ILineSnapPoint snapPoint)
    {
        ArrayList worldSnappingPoints = getWorldSnapData().getWorldSnappingPoints();

        if ((((ILineSnapPoint) worldSnappingPoints.get(0)).getSnappingTargetsVector().size() != 0) && (snapPoint == worldSnappingPoints.get(0)))
        {
            return false;
        }

        if ((((ILineSnapPoint) worldSnappingPoints.get(1)).getSnappingTargetsVector().size() != 0) && (snapPoint == worldSnappingPoints.get(1)))
        {
            return false;
        }

        return snapPoint.getSnappingTargetsVector().size() == 0;
    }


    /**
     * Panel depth equals the wall thickness, which is 0.
     */
    public float getRealPanelDepthForPanels()
    {
        return this.getThickness();
    }

    /**
     * Returns the BasicILines of the parent snap set that are mounted to this wall
     * @return A vector
     */
    public Vector<BasicILine> getMountedILines()
    {
        // Scans the parent snap set for BasicILine entries whose mounted wall is this very
        // instance. The result is empty when there is no parent snap set.
        Vector<BasicILine> mountedLines = new Vector<BasicILine>();

        GeneralSnapSet gss = findParentGeneralSnapSet();

        if (gss != null)
        {
            SolutionSetting mySolutionSetting = null;

            for (ILineInterface mountedLine : gss.getILines())
            {
                if (mountedLine instanceof BasicILine)
                {
                    if (((BasicILine) mountedLine).getMountedFixedArchWall() == this)
                    {
                        mountedLines.add((BasicILine) mountedLine);
                    }
                }
            }
        }

        return mountedLines;
    }

    /**
     * The height of this object is taken only from the FixedWallHeight attribute.
     */
    protected void setDimensionFromAttributes()
    {
        // Without a height attribute the Z dimension is left unchanged.
        if (containsAttributeKey("FixedWallHeight"))
        {
            // A value that is not numeric throws NumberFormatException.
            setZDimension(Float.parseFloat(getAttributeValueAsString("FixedWallHeight")));
        }
    }

    public void solve()
    {
        // Base solve runs first, and the modified flag is then handed to the trigger space
        // manager.
        super.solve();

        triggerSpaceManager.handleTriggerSpaces(wasModified);
    }

    public void collectTriggerDebugInfo(Collection<TriggerManager> triggerManagers,
                                        Collection<TriggerInterface> sensorTriggers,
                                        Collection<TriggerInterface> attentionTriggers,
                                        Collection<TriggerRequest> triggerRequests)
    {
        super.collectTriggerDebugInfo(triggerManagers, sensorTriggers, attentionTriggers, triggerRequests);
        triggerSpaceManager.collectTriggerDebugInfo(triggerManagers, sensorTriggers, attentionTriggers, triggerRequests);
    }

    public void cutTriggers()
    {
        super.cutTriggers();
        triggerSpaceManager.cutTriggers();
    }

    // SNAPPING STUFF
    private void setupNamedPoints()
    {
        this.addNamedPoint("WALLMOUNT_BTM_P1", new Point3f(0, 0, 0));
        this.addNamedPoint("WALLMOUNT_BTM_P2", new Point3f(0, 0, 0));

        this.addNamedPoint("WALLMOUNT_BTM_P3", new Point3f(0, 0, 0));
        this.addNamedPoint("WALLMOUNT_BTM_P4", new Point3f(0, 0, 0));
    }

    protected void calculateNamedPoints()
    {
        super.calculateNamedPoints();

        // Each pair spans the base line from 0 to the length, so both pairs hold the same local
        // positions. For example, a 1200 length gives (0,0,0) and (1200,0,0).
        this.getNamedPointLocal("WALLMOUNT_BTM_P1").set(0, 0, 0);
        this.getNamedPointLocal("WALLMOUNT_BTM_P2").set(getXDimension(), 0, 0);

        this.getNamedPointLocal("WALLMOUNT_BTM_P3").set(0, 0, 0);
        this.getNamedPointLocal("WALLMOUNT_BTM_P4").set(getXDimension(), 0, 0);
    }

    protected void addSimpleSnapTargets(SimpleSnapTargetCollection col)
    {
        super.addSimpleSnapTargets(col);

        // Reads the world positions computed by calculateNamedPoints, so it needs those positions
        // to be current.
        Point3f top1 = getNamedPointWorld("WALLMOUNT_BTM_P1");
        Point3f top2 = getNamedPointWorld("WALLMOUNT_BTM_P2");

        Point3f bottom1 = getNamedPointWorld("WALLMOUNT_BTM_P3");
        Point3f bottom2 = getNamedPointWorld("WALLMOUNT_BTM_P4");

        // Two copies of the base line are shifted 0.001 up and down in world Y. They carry
        // rotations of +90° and +270°, one for each side of the wall.
        col.addWorldSpaceSnapLine("Arch_Wall",
                                  new Point3f(top1.x, top1.y + 0.001f, top1.z),
                                  new Point3f(top2.x, top2.y + 0.001f, top2.z),
                                  getRotationWorldSpace() + (float) Math.toRadians(90), this);

        col.addWorldSpaceSnapLine("Arch_Wall",
                                  new Point3f(bottom1.x, bottom1.y - 0.001f, bottom1.z),
                                  new Point3f(bottom2.x, bottom2.y - 0.001f, bottom2.z),
                                  getRotationWorldSpace() + (float) Math.toRadians(270), this);
    }
}
