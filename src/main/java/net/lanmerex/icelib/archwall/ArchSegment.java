/*
 * Models one piece of an architectural wall, such as a window, doorway, framed doorway, door,
 * plain wall or column, and picks its behaviour by comparing the current option's id. solve()
 * first runs validateParent, which can move a segment into the nearest wall set, build a wall set
 * for a lone column, or destroy the segment. Then setLocalVariables reads the size from attributes
 * and modifyCurrentOption clears size attributes when the option changes. calculate() runs the
 * geometry steps in a fixed order: column offset, matrices, named points, scales and rotations,
 * bounding shapes. The 3D model is bent to fit the segment: each vertex is tied to its nearest
 * "Resting" corner point and moved by that point's offset to its live counterpart, while windows
 * take a separate proportional stretch. The fields geometryFloats and mappingFloats carry vertex
 * data between these methods, and cadBlockOffset, set while computing the 2D outline, is read
 * later by the CAD output.
 */
package net.lanmerex.icelib.archwall;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.shaders.GlassShader;
import net.lanmerex.icebox.ice3dviewer.shaders.WallShader;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailDimensionMover;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.testparametrics.PointVertexRefList;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.CeilingLengthHostable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.AbstractFrameFilter;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.CoreWallSegment;
import net.dalmedex.industry.walls.frames.CoreFrameStructureInterfaceTypeFilter;
import net.dalmedex.industry.walls.warnings.WarningReason0132;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TriangleArray;

/**
 * The kind of a segment comes only from case-insensitive id checks in isWindow, isDoorway,
 * isArchDoor, isWallSegment and isColumn. An option whose id matches none of them fails every one
 * of these tests and takes the generic branches throughout.
 */
public class ArchSegment extends CoreWallSegment implements CeilingLengthHostable {
    public static final float SEGMENT_LENGTH_TOLERANCE = 1e-5f;
    public static final float DEFAULT_ARCH_WALL_THICKNESS = 4;
    public static final float DEFAULT_ARCH_WALL_HEIGHT = 108;

    public static final float MINIMUM_DRYWALL_DOOR_HEADER_HEIGHT = 3.5f;
    public static final float DRYWALL_DOOR_HEADER_HEIGHT_EXCEPTION = 1.5f;


    /**
     * Returned by getWallBottomGap. calculateNamedPoints divides it by 25.4 and negates it, so P5
     * and P6 sit at z = -(-47.6 / 25.4) ≈ 1.874 above the segment base.
     */
    public static final float DRYWALL_DOOR_BOTTOM_GAP = -47.6f;
    public static final float REQUIRED_WIDTH_OFFSET = .75f;

    public static float IMAGE_ICON_SIZE = 256.0f;

    /**
     * applyLightMap divides by this to scale and shift the light-map U coordinate. A segment 100
     * wide gets a U scale of 100 / 400 = 0.25, so the texture repeats once every 400 units along
     * the wall.
     */
    private static final float LIGHTMAP_U_WALL_REPITION = 400.0f;

    private static final String STYLE_NAME = "ArchSegment";

    /**
     * Created on the first dirty draw2D and afterwards reshaped and re-matrixed in place.
     * getIce2DNode exposes it. destroy2DAsset drops the reference, so the next dirty draw creates
     * a fresh node.
     */
    private Ice2DShapeNode paintableNode;
    /**
     * Exists only while IceBoxApp.VERBOSE_LINES is set, and shows the assembly index at the middle
     * of the segment's length.
     */
    private Ice2DTextNode debugNode;
    /**
     * For segments that are not shippable, this and userTagNode are removed and rebuilt on every
     * refreshTextNodes call, and at most one of the two exists at a time.
     */
    private Ice2DTextNode manufactureTagNode;
    private Ice2DTextNode userTagNode;
    private Ice2DTextNode hashCodeNode = null;

    /**
     * Scratch group that setupParametric3DModel clears and refills with one new Shape3D per
     * parametric source shape. The returned model is a share clone of it, and modifyModel edits
     * the coordinates of its shapes in place.
     */
    private Group localModel = new Group();

    /**
     * Working buffers for the shape being processed. applyLightMap and transformModelforWindow
     * read these fields rather than parameters, so makeIndexingData or generateModelForWindow must
     * load them first. applyOffsetToFloats also reassigns geometryFloats while it walks the
     * shapes.
     */
    private float[] geometryFloats;
    private float[] mappingFloats;
    /**
     * Set by validateParent: true when a column found no wall nearby and was given a wall set of
     * its own. While true, validateArchWallSetForFreeStandingColumn keeps that wall set as long as
     * the segment's width attribute.
     */
    boolean freeStandingColumn = false;

    /**
     * Keyed by point name with the "Resting" prefix removed, e.g. "PP13". Each list alternates a
     * vertex's float index and the name of the shape that owns it, and is filled by
     * makeIndexingData and read by modifyModel.
     */
    private HashMap<String, PointVertexRefList> pointRefMap = new HashMap<String, PointVertexRefList>();

    /**
     * Left at -1, 1 or 0 by calculateRectToDraw or calculateCircleToDraw as a side effect. drawCad
     * and getIceCadPosition add it to the x of a wall segment's insertion point. It keeps its last
     * value when no connection is found.
     */
    private float cadBlockOffset = 0.0f;

    /**
     * The last column offset applied and the base point it produced. calcColumnOffset uses the
     * pair to undo the previous shift before applying a new one.
     */
    private float appliedColumnOffset = 0;
    private Point3f offsetBasePoint = null;

    public ArchSegment(String id, TypeObject type) {
        this(id, type, type.getDefaultOption());
    }

    /**
     * Registering the named scales, rotations and points here is what lets the calculate*
     * overrides fetch them by name later. setLocalVariables does its dimension work only when a
     * parent sub wall already exists.
     */
    public ArchSegment(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
        setLocalVariables();
        setupNamedScales();
        setupNamedRotations();
        setupNamedPoints();
    }

    /**
     * Copies only id, type and option. Any further state is left to buildClone and its super
     * implementation.
     */
    public ArchSegment(ArchSegment source) {
        this(source.getId(), source.getCurrentType(), source.getCurrentOption());
    }

    public ArchSegment buildClone(ArchSegment target) {
        super.buildClone(target);
        return target;
    }

    @Override
    public Object clone() {
        return buildClone(new ArchSegment(this));
    }

    @Override
    protected void setupNamedPoints() {
        super.setupNamedPoints();
        addNamedPoint("ArchWindowInsertPt", new Point3f(0, 0, 0));

        addNamedPoint("PP9", new Point3f(0, 0, 0));
        addNamedPoint("PP10", new Point3f(0, 0, 0));

        addNamedPoint("PP11", new Point3f(0, 0, 0));
        addNamedPoint("PP12", new Point3f(0, 0, 0));

        addNamedPoint("PP13", new Point3f(0, 0, 0));
        addNamedPoint("PP14", new Point3f(0, 0, 0));

        addNamedPoint("PP15", new Point3f(0, 0, 0));
        addNamedPoint("PP16", new Point3f(0, 0, 0));

        addNamedPoint("PP17", new Point3f(0, 0, 0));
        addNamedPoint("PP18", new Point3f(0, 0, 0));
        addNamedPoint("PP19", new Point3f(0, 0, 0));
        addNamedPoint("PP20", new Point3f(0, 0, 0));

        addNamedPoint("RestingPP9", new Point3f(0, 0, 0));
        addNamedPoint("RestingPP10", new Point3f(0, 0, 0));

        addNamedPoint("RestingPP11", new Point3f(0, 0, 0));
        addNamedPoint("RestingPP12", new Point3f(0, 0, 0));

        addNamedPoint("RestingPP13", new Point3f(0, 0, 0));
        addNamedPoint("RestingPP14", new Point3f(0, 0, 0));

        addNamedPoint("RestingPP15", new Point3f(0, 0, 0));
        addNamedPoint("RestingPP16", new Point3f(0, 0, 0));

        addNamedPoint("RestingPP17", new Point3f(0, 0, 0));
        addNamedPoint("RestingPP18", new Point3f(0, 0, 0));
        addNamedPoint("RestingPP19", new Point3f(0, 0, 0));
        addNamedPoint("RestingPP20", new Point3f(0, 0, 0));

        addNamedPoint("Window_IP", new Point3f(0, 0, 0));

        addNamedPoint("SVG_IP", new Point3f());
        addNamedPoint("SVG_ElevationIP", new Point3f());
        addNamedPoint("CAD_IP", new Point3f());
        addNamedPoint("ASE_IP", new Point3f());
    }

    @Override
    protected void calculateNamedPoints() {
        // The window insert height falls back to 40 when the segment has no ArchWindowMountHeight
        // attribute.
        float windowHeight = 40.0f;
        FloatAttribute windowHeightAttr = (FloatAttribute) getAttributeObject("ArchWindowMountHeight");
        if(windowHeightAttr != null)
          windowHeight = windowHeightAttr.getCurrentValue();
        
        getNamedPointLocal("Window_IP").set(0, 0, windowHeight);
        getNamedPointLocal("P1").set(0, 0, 0);
        getNamedPointLocal("P2").set(getXDimension(), 0, 0);
        getNamedPointLocal("P3").set(getXDimension(), 0, getZDimension());
        getNamedPointLocal("P4").set(0, 0, getZDimension());

        // A frame value of 2 gives an adjustment of -1. P5 and P8 then sit at x = -1 and P6 and P7
        // at x = X + 1, so the outline grows by half the value on each side.
        CoreFrameStructureInterface frameStructure = getFirstFrameStructureChild();
        float drywallDoorAdjustmentValue = 0.0f;
        if (frameStructure != null) {
            drywallDoorAdjustmentValue = -frameStructure.getDrywallDoorAdjustmentValue() / 2;
        }
        // With the fixed gaps, the bottom corners rise to z ≈ 1.874 and the top corners drop to z
        // = Z + (-11.95 / 25.4) ≈ Z - 0.470.
        getNamedPointLocal("P5").set(drywallDoorAdjustmentValue, 0, -(getWallBottomGap() / 25.4f));
        getNamedPointLocal("P6").set(getXDimension() - drywallDoorAdjustmentValue, 0, -(getWallBottomGap() / 25.4f));
        getNamedPointLocal("P7").set(getXDimension() - drywallDoorAdjustmentValue, 0, getZDimension() + getWallTopGap() / 25.4f);
        getNamedPointLocal("P8").set(drywallDoorAdjustmentValue, 0, getZDimension() + getWallTopGap() / 25.4f);

        // P9 and P12 lie on the +Y face and P10 and P11 on the -Y face, each at half the
        // thickness.
        getNamedPointLocal("P9").set(getXDimension(), getYDimension() / 2, 0);
        getNamedPointLocal("P10").set(0, -getYDimension() / 2, 0);
        getNamedPointLocal("P11").set(getXDimension(), -getYDimension() / 2, 0);
        getNamedPointLocal("P12").set(0, getYDimension() / 2, 0);

        // Besides returning the outline, this call updates cadBlockOffset. Its x range becomes
        // xMin and xMax, so a segment that butts a connected wall at its start or end gets its
        // live corners stretched into that wall.
        Rectangle2D.Float rectToDraw = calculateRectToDraw();

        getNamedPointLocal("ArchWindowInsertPt").set(0, getYDimension() / 2, 0);

        float xMin;
        float xMax;
        float zMax;

        //set default sizes that we will need
        float arch3dActualWindowWidth = 40.0f;
        float arch3dActualWindowHeight = 2.0f;
        float arch3dActualDoorHeight = getZDimension();

        // By default the live corner box follows the drawn outline in x and runs to the segment
        // height in z.
        xMin = (float) rectToDraw.getMinX();
        xMax = (float) rectToDraw.getMaxX();
        zMax = getZDimension();

        // These values are the sizes the model was authored at. A window or wall segment rests 60
        // wide. A doorway rests at its own width unless framed, and its "window height" of 1.75
        // becomes the ±Y half-thickness of the resting box, since calculateRestingPoints takes
        // that argument as its y extent.
        if (isWindow() || isWallSegment()) {
            arch3dActualWindowWidth = 60; //default width
        }
        else if (isDoorway()) {
            if (!isFramedDoorWay()) {
              arch3dActualWindowWidth = getWidth();
            }
            arch3dActualWindowHeight = 1.75f;
        }
        else if (isArchDoor()) {
            // An arch door rests 108 high, and its live corners ignore the drawn outline: x spans
            // 0..X and z reaches the wall set's height, or 108 when there is no wall set.
            arch3dActualDoorHeight = 108.0f;
            float arch3dActualDoorWidth = arch3dActualDoorHeight;
            
            ArchWallSet wallSet = getArchWallSet();
            if(wallSet != null) {
              arch3dActualDoorWidth  = wallSet.getZDimension();
            }

            xMin = 0.0f;
            xMax = getXDimension();
            zMax = arch3dActualDoorWidth;
        }

        //set allowable points and default values
        calculatePP9ToPP20Points(xMin, xMax, getYDimension() / 2, zMax, getZDimension());

        //set up default openings for all items with insert points
        calculateRestingPoints(arch3dActualWindowWidth, arch3dActualWindowHeight, arch3dActualDoorHeight);

        // The plan and elevation insert points move to the far end (x = X) exactly when one, but
        // not both, of "flipped" and "left hand" holds. This matches the sign flips in
        // getIceCadScale.
        if (isArchDoor()) {
            Point3f SVG_IP = new Point3f();
            Point3f ElevationPoint = new Point3f();
            Point3f ASE_IP = new Point3f(20.0f, 0, 0);
            //compensate opening and door swing
            if (isFlipped()) {
                if (!isLeftHandDoor()) {
                    SVG_IP.x = getXDimension();
                    ElevationPoint.x = getXDimension();
                }
            }
            else {
                if (isLeftHandDoor()) {
                    SVG_IP.x = getXDimension();
                    ElevationPoint.x = getXDimension();
                }
            }

            getNamedPointLocal("SVG_IP").set(SVG_IP);
            getNamedPointLocal("SVG_ElevationIP").set(ElevationPoint);
            getNamedPointLocal("ASE_IP").set(ASE_IP);

        }

        // A doorway's model is inserted at the middle of its width and at the top of its own
        // height. calculateNamedScales then stretches it up to the wall set height.
        if (isDoorway()) {
          getNamedPointLocal("ASE_IP").set(getXDimension()/2,0,getHeight());
        }


        // Only a doorway that holds a frame child gets an elevation CAD insert point.
        if (isShippableItem()) {
            calcCADElevIP();
        }
    }
    
    /**
     * PP9–PP16 are the eight corners of a box spanning xMin..xMax, ±xyMax and 0..zMax. PP17–PP20
     * sit at zHeight and run from xMin to the full X dimension rather than to xMax. Example: a 100
     * × 4 × 108 wall segment with no connections gives the box 0..100, ±2, 0..108.
     */
    private void calculatePP9ToPP20Points(float xMin, float xMax, float xyMax, float zMax, float zHeight) {
        getNamedPointLocal("PP9").set(xMin, -xyMax, 0);
        getNamedPointLocal("PP10").set(xMin, xyMax, 0);
        getNamedPointLocal("PP11").set(xMin, -xyMax, zMax);
        getNamedPointLocal("PP12").set(xMin, xyMax, zMax);
        getNamedPointLocal("PP13").set(xMax, -xyMax, zMax);
        getNamedPointLocal("PP14").set(xMax, xyMax, zMax);
        getNamedPointLocal("PP15").set(xMax, -xyMax, 0);
        getNamedPointLocal("PP16").set(xMax, xyMax, 0);
    
        getNamedPointLocal("PP17").set(xMin, xyMax, zHeight);
        getNamedPointLocal("PP18").set(getXDimension(), xyMax, zHeight);
        getNamedPointLocal("PP19").set(xMin, -xyMax, zHeight);
        getNamedPointLocal("PP20").set(getXDimension(), -xyMax, zHeight);
    }

    /**
     * Same corner layout as the live points, but starting at x = 0 with the authored sizes, and
     * with PP17–PP20 fixed at z = 84. A window rests as the box 0..60, ±2, 0..Z.
     */
    private void calculateRestingPoints(float xMax, float xyMax, float zMax) {
        getNamedPointLocal("RestingPP9").set(0, -xyMax, 0);
        getNamedPointLocal("RestingPP10").set(0, xyMax, 0);
        getNamedPointLocal("RestingPP11").set(0, -xyMax, zMax);
        getNamedPointLocal("RestingPP12").set(0, xyMax, zMax);
        getNamedPointLocal("RestingPP13").set(xMax, -xyMax, zMax);
        getNamedPointLocal("RestingPP14").set(xMax, xyMax, zMax);
        getNamedPointLocal("RestingPP15").set(xMax, -xyMax, 0);
        getNamedPointLocal("RestingPP16").set(xMax, xyMax, 0);

        getNamedPointLocal("RestingPP17").set(0, xyMax, 84.0f);
        getNamedPointLocal("RestingPP18").set(xMax, xyMax, 84.0f);
        getNamedPointLocal("RestingPP19").set(0, -xyMax, 84.0f);
        getNamedPointLocal("RestingPP20").set(xMax, -xyMax, 84.0f);
    }

    public float getWallBottomGap() {
        return DRYWALL_DOOR_BOTTOM_GAP;
    }

    public float getWallTopGap() {
        return -11.95f;
    }

    /**
     * Because && binds tighter than ||, an arch door qualifies for bending on its own, while the
     * other three kinds need a non-null model. All of them also need both a parent and a
     * grandparent. Any exception is printed, and the method returns whatever model it had reached.
     */
    private Group calculateParametric3dModel() {
        Group parametric3dObject = null;
        try {
            parametric3dObject = currentOption.get3dModel(null, null);
            if ((parametric3dObject != null && (isWindow() || isDoorway() || isWallSegment()) || isArchDoor())
                    && getParentEntity() != null
                    && getParentEntity().getParentEntity() != null) {
                parametric3dObject = setupParametric3DModel(parametric3dObject);
            }
        }
        catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ArchSegment.java,408)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }
        return parametric3dObject;
      }
    private void setupNamedRotations() {
        addNamedRotation("SVG_Rotation", new Vector3f());
        addNamedRotation("SVG_ElevationRotation", new Vector3f());
        addNamedRotation("CAD_Rotation", new Vector3f());
        addNamedRotation("ASE_Rotation", new Vector3f());

    }

    @Override
    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
        if (isArchDoor()) {
            Vector3f SVG_rotation = new Vector3f();
            Vector3f SVG_Elevation_rotation = new Vector3f();
            Vector3f ASE_Rotation = new Vector3f(MathUtilities.HALF_PI, MathUtilities.HALF_PI, 0);
            if (isFlipped()) {
                if (isLeftHandDoor()) {
                    SVG_rotation.y += (float) Math.PI;
                    SVG_rotation.z += (float) Math.PI;
                }
                else {
                    SVG_rotation.z = (float) Math.PI;
                    SVG_Elevation_rotation.z = (float) Math.PI;
                    ASE_Rotation.y = -MathUtilities.HALF_PI;

                }
            }
            else {
                if (isLeftHandDoor()) {
                    SVG_rotation.y = (float) Math.PI;
                    SVG_Elevation_rotation.z = (float) Math.PI;
                    ASE_Rotation.y = -MathUtilities.HALF_PI;
                }
            }
            getNamedRotationLocal("SVG_Rotation").set(SVG_rotation);
            getNamedRotationLocal("SVG_ElevationRotation").set(SVG_Elevation_rotation);
            getNamedRotationLocal("ASE_Rotation").set(ASE_Rotation);
        }
    }

    public boolean isArchDoor() {
        return currentOption.getId().equalsIgnoreCase("Arch_Door_Segment");
    }

    /**
     * calcColumnOffset runs after the auto dimension and before the parent-space matrix. That way
     * the shifted base point is already in place when the matrix is built and when the later steps
     * read it.
     */
    public void calculate() {
        calculateLocalSpace();
        calcColumnOffset();
        calculateEntityParentSpaceMatrix();
        calculateDimensionsCenterPoint();
        calculateNamedData();
        calculateBoundingRect();
        calculateBoundingCube();
        calculateShape();
        calculateAllAssetTransforms();
    }

    @Override
    protected void registerWarnings(IceReviewAspect ice) {
        super.registerWarnings(ice);
        ice.register(WarningReason0132.class);
    }

    /**
     * Rebuilds localModel from every shape whose name contains "Parametric" and returns a share
     * clone of the result. The returned clone is searched again so shapes with "Glass" in their
     * name get a reflection.
     */
    private Group setupParametric3DModel(Group origin) {
        Group updatedOBj = null;
        Vector parametricModelVector = new Vector();
        // The search collects shapes by substring, so shape names decide what is bent.
        Utility3D.findShapesBySubstring(origin, "Parametric", parametricModelVector);

        // Both are cleared so vertex references and shapes left from a previous build cannot leak
        // into this one.
        pointRefMap.clear();
        localModel.removeAllChildren();

        // Windows are stretched by proportional rules in generateModelForWindow. Every other kind
        // is indexed against the resting points and then moved by modifyModel.
        if (isWindow()) {
            for (final Iterator iterator = parametricModelVector.iterator(); iterator.hasNext();) {
                final Shape3D next = (Shape3D) iterator.next();
                generateModelForWindow(next);
            }
            updatedOBj = Utility3D.shareClone(localModel);
        }
        else {
            for (final Iterator iterator = parametricModelVector.iterator(); iterator.hasNext();) {
                final Shape3D next = (Shape3D) iterator.next();
                makeIndexingData(next);
            }
            updatedOBj = modifyModel(localModel);
        }
        // Reflection strength is 0.7. Non-glass shapes are left as built.
        parametricModelVector.clear();
        Utility3D.findShapesBySubstring(updatedOBj, "Parametric", parametricModelVector);
        for (final Iterator iterator = parametricModelVector.iterator(); iterator.hasNext();) {
            final Shape3D next = (Shape3D) iterator.next();
            if (next.getName().indexOf("Glass") != -1) {
                Ice3dAppearance.addGlassReflection(next, .7f, true, false);
            }
        }
        return updatedOBj;
    }

    /**
     * Transforms the source vertices by the ASE matrix and writes them back into geometryFloats.
     * It then builds a new shape of the same name whose coordinates are reshaped by
     * transformModelforWindow. Which branch runs depends on whether the name contains "LightMap"
     * or "Glass".
     */
    private void generateModelForWindow(Shape3D origin) {
        geometryFloats = ((TriangleArray) origin.getGeometry()).getCoordinatesData().getData();
        Point3f pointToTransform = new Point3f();

        for (int index = 0; index < geometryFloats.length; index += 3) {

            pointToTransform.set(geometryFloats[index], geometryFloats[index + 1], geometryFloats[index + 2]);
            getEntityASETransformMatrix().transform(pointToTransform);
            geometryFloats[index + 2] = pointToTransform.z;
            geometryFloats[index + 1] = pointToTransform.y;
            geometryFloats[index] = pointToTransform.x;

        }
        TriangleArray triangleArray = new TriangleArray(geometryFloats.length / 3);
        Appearance appearance = new Appearance();
        Shape3D subShape = new Shape3D(triangleArray, appearance);
        subShape.setName(origin.getName());
        // applyLightMap runs twice for light-map shapes. The first call sets coordinates and UVs
        // from the fields. The second, after transformModelforWindow has rewritten the V values in
        // mappingFloats, pushes the updated mapping.
        if (origin.getName().indexOf("LightMap") != -1) {
            //setup floats for applying
            mappingFloats = ((TriangleArray) origin.getGeometry()).getTexCoordsData(0).getData();
            //do light map apply
            applyLightMap(subShape, true);
            //prepare texture colors
            applyColor(subShape);
        }
        else if (origin.getName().indexOf("Glass") == -1) {
            mappingFloats = ((TriangleArray) origin.getGeometry()).getTexCoordsData(0).getData();
            triangleArray.setCoordinates(0, geometryFloats);
            triangleArray.setTextureCoordinates(0, 0, 2, mappingFloats);
            // The colour is read as "r,g,b" integers, e.g. "200,180,150". A malformed value
            // throws, and calculateParametric3dModel catches it.
            Attribute colorAttr = getAttributeObject("Arch_Window_Color");
            if (colorAttr != null) {
                String colorValues = colorAttr.getValueAsString();
                String[] colorVal = colorValues.split(",");
                int r = Integer.parseInt(colorVal[0]);
                int g = Integer.parseInt(colorVal[1]);
                int b = Integer.parseInt(colorVal[2]);
                Colorf colorToSet = new Colorf(new Color(r, g, b));
                appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(colorToSet));
            }
        }
        // transformModelforWindow writes only x and z into this array, so each vertex keeps the y
        // value the array already holds.
        float[] data = triangleArray.getCoordinatesData().getData();
        transformModelforWindow(subShape.getName(), geometryFloats, data);
        if (origin.getName().indexOf("LightMap") != -1) {
            applyLightMap(subShape, true);
        }
        triangleArray.setCoordinates(0, data);
        localModel.addChild(subShape);
    }

    /**
     * Maps a window authored 60 wide and 108 high, with its opening from z = 40 to z = 84, onto
     * the segment's width and height. The opening runs from the mount height up to mount height
     * plus window height.
     */
    private void transformModelforWindow(String type, float[] source, float[] target) {

        float fromWidth = 60.0f;
        float fromHeight = 108.0f;
        float fromBottom = 40.0f;
        float fromTop = 84.0f;

        float toWidth = getXDimension();
        float toHeight = getHeight();
        float toBottom = 40.0f;
        float toTop = 84.0f;

        FloatAttribute mountHeightAttr = (FloatAttribute) getAttributeObject("ArchWindowMountHeight");
        if(mountHeightAttr != null)
          toBottom = mountHeightAttr.getCurrentValue();

        FloatAttribute windowHeightAttr = (FloatAttribute) getAttributeObject("ArchWindowHeight");
        if(windowHeightAttr != null)
          toTop = toBottom + windowHeightAttr.getCurrentValue();


        // Example with width 90, mount 30, window height 50 and total height 120: x is scaled by
        // 1.5, z = 20 becomes 20 × 30 / 40 = 15, and z = 96 becomes 80 + 12 × 40 / 24 = 100. Each
        // vertex's V is set to its new z divided by the height, and index / 3 * 2 + 1 is that
        // vertex's V slot.
        if (type.indexOf("LightMap") != -1) {
            for (int index = 0; index < source.length; index += 3) {

                float x = source[index];
                float z = source[index + 2];

                target[index] = x * (toWidth / fromWidth);
                if (z < 64) {
                    target[index + 2] = z * (toBottom / fromBottom);
                }
                else {
                    target[index + 2] = toTop + (z - fromTop) * ((toHeight - toTop) / (fromHeight - fromTop));
                }
                mappingFloats[index / 3 * 2 + 1] = (target[index + 2] / toHeight);

            }
        }
        else if (type.indexOf("Glass") != -1) {
            // Maps the authored opening 40..84 onto mount..top. With mount 30 and top 80, z = 62
            // becomes 30 + 22 × 50 / 44 = 55, and x is scaled by the width ratio.
            for (int index = 0; index < source.length; index += 3) {
                float x = source[index];
                float z = source[index + 2];

                float newX = x * (toWidth / fromWidth);
                float newZ = toBottom + (z - fromBottom) * ((toTop - toBottom) / (fromTop - fromBottom));

                target[index] = newX;
                target[index + 2] = newZ;

            }
        }
        else if (type.indexOf("Baked") != -1) {
            // Vertices within 2 of the left edge stretch only vertically. Those within 2 of the
            // right edge also shift by the width change. A bottom strip (z ≤ 2) only scales in x.
            // Everything else scales in x and rises by the change in the opening top.
            float cornerSize = 2.0f;
            float yTopScale = (toTop - toBottom) / (fromTop - fromBottom);
            float xTopScale = toWidth / fromWidth;
            Transform3D rightCornerTrans = new Transform3D();
            rightCornerTrans.setIdentity();
            rightCornerTrans.setTranslation(new Vector3f(0, 0, toBottom - fromBottom));

            Transform3D rightCornerGlueToWallTrans = new Transform3D();
            rightCornerGlueToWallTrans.setIdentity();
            rightCornerGlueToWallTrans.setTranslation(new Vector3f(toWidth - fromWidth, 0, toBottom - fromBottom));

            Transform3D leftCornerTrans = new Transform3D();
            leftCornerTrans.setIdentity();
            leftCornerTrans.setTranslation(new Vector3f(0, 0, toBottom - fromBottom));

            Transform3D topPartTrans = new Transform3D();
            topPartTrans.setIdentity();
            topPartTrans.setTranslation(new Vector3f(0, 0, toTop - fromTop));

            for (int index = 0; index < source.length; index += 3) {
                float x = source[index];
                float y = source[index + 1];
                float z = source[index + 2];


                Point3f from = new Point3f(x, y, z);

                // side pieces stretch vertically, the right one is also moved out; the top follows the new height
                if (x <= cornerSize) {
                    from.z = toBottom + (z - fromBottom) * yTopScale;
                }
                else if (x >= (fromWidth - cornerSize)) {
                    from.z = toBottom + (z - fromBottom) * yTopScale;
                    from.x = from.x + (toWidth - fromWidth);
                }
                else if (z <= cornerSize) {
                    from.x = from.x * xTopScale;
                }
                else {
                    from.x = from.x * xTopScale;
                    from.z = from.z + (toTop - fromTop);
                }

                target[index] = from.x;
                target[index + 2] = from.z;
            }

        }
    }

    /**
     * Each offset is resting minus live, and applyOffsetToFloats subtracts it, so a vertex moves
     * by live minus resting. Example: RestingPP13 at x = 60 and PP13 at x = 100 give an offset of
     * -40, so every vertex tied to PP13 gains 40 in x.
     */
    public Group modifyModel(Group model) {
        for (Iterator i = pointRefMap.keySet().iterator(); i.hasNext();) {
            String vetexName = (String) i.next();
            Point3f currentPoint = getNamedPointLocal(vetexName);
            Point3f restingPoint = getNamedPointLocal("Resting" + vetexName);
            float x = restingPoint.x - currentPoint.x;
            float y = restingPoint.y - currentPoint.y;
            float z = restingPoint.z - currentPoint.z;
            applyOffsetToFloats(model, new Point3f(x, y, z), pointRefMap.get(vetexName).getReferences());
        }
        return Utility3D.shareClone(model);
    }

    /**
     * Moves every vertex into segment space with the ASE matrix, records which resting corner it
     * lies nearest, and adds a rebuilt copy of the shape to localModel.
     */
    public void makeIndexingData(Shape3D shapeObject) {
        geometryFloats = ((TriangleArray) shapeObject.getGeometry()).getCoordinatesData().getData();
        mappingFloats = ((TriangleArray) shapeObject.getGeometry()).getTexCoordsData(0).getData();
        float closeA = Float.MAX_VALUE;
        float closeB = Float.MAX_VALUE;
        String closePointKey = null;
        Point3f lookUp = new Point3f();
        // For windows, wall segments and doorways only the box corners 9–16 count. Other kinds
        // also match PP17–PP20.
        boolean skipRedundantPoints = (isWindow() || isWallSegment() || isDoorway());
        for (int index = 0; index < geometryFloats.length; index += 3) {
            closeA = Float.MAX_VALUE;
            closeB = Float.MAX_VALUE;
            lookUp.set(geometryFloats[index], geometryFloats[index + 1], geometryFloats[index + 2]);
            getEntityASETransformMatrix().transform(lookUp);
            geometryFloats[index + 2] = lookUp.z;
            geometryFloats[index + 1] = lookUp.y;
            geometryFloats[index] = lookUp.x;
            // The strict < keeps the first of two equally near points, so a tie depends on the
            // HashMap's iteration order.
            for (String s : (Set<String>) getNamedPointsHashMap().keySet()) {
                if (isValidRestingPoint(s, skipRedundantPoints)) {
                    float distTmp = lookUp.distance(getNamedPointLocal(s));
                    if (distTmp < closeA) {
                        closeA = distTmp;
                        // substring(7) drops "Resting", so the key names the live point that
                        // modifyModel reads.
                        closePointKey = s.substring(7);
                    }
                }
            }
            PointVertexRefList pointVertices = pointRefMap.get(closePointKey);
            if (pointVertices == null) {
                PointVertexRefList refList = new PointVertexRefList(closePointKey);
                refList.addRefIndex(index);
                refList.addRefIndex(shapeObject.getName());
                pointRefMap.put(closePointKey, refList);
            }
            else {
                pointVertices.addRefIndex(index);
                pointVertices.addRefIndex(shapeObject.getName());
            }
        }
        TriangleArray triangleArray = new TriangleArray(geometryFloats.length / 3);
        Appearance appearance = new Appearance();
        Shape3D subShape = new Shape3D(triangleArray, appearance);
        subShape.setName(shapeObject.getName());
        // Light-map shapes get their coordinates and UVs through applyLightMap plus the wall
        // colour. Other non-glass shapes copy the source texture under a shared unit.
        if (shapeObject.getName().indexOf("LightMap") != -1) {
            applyLightMap(subShape, true);
            applyColor(subShape);
        }
        else if (shapeObject.getName().indexOf("Glass") == -1) {

            triangleArray.setCoordinates(0, geometryFloats);
            triangleArray.setTextureCoordinates(0, 0, 2, mappingFloats);
            TextureAttributes ta = shapeObject.getAppearance().getTextureAttributes();
            appearance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(shapeObject.getAppearance().getTexture(), ta));
        }

        localModel.addChild(subShape);
    }

    /**
     * Reads geometryFloats and mappingFloats, so they must hold this shape's data. Any failure,
     * including a missing parent, is printed and the shape keeps its old appearance.
     */
    public void applyLightMap(Shape3D sourceShape, boolean staticLightMap) {
        try {
            TriangleArray triangleArray = ((TriangleArray) sourceShape.getGeometry());
            PolygonAttributes polygonAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0);
            triangleArray.setCoordinates(0, geometryFloats);
            triangleArray.setTextureCoordinates(0, 0, 2, mappingFloats);
            TextureAttributes[] tatts = new TextureAttributes[1];
            Transform3D ttc = new Transform3D();
            Transform3D ctt = new Transform3D();
            Transform3D cts = new Transform3D();
            Transform3D ttw = new Transform3D();
            Transform3D wtt = new Transform3D();
            Transform3D wts = new Transform3D();
            EntityObject parent2D = getParentEntity().getParentEntity();
            if (parent2D != null && parent2D instanceof ArchWallSet) {
                ArchWallSet wall = (ArchWallSet) parent2D;
                float aUWW = wall.getXDimension();
                float aUWS = getXDimension();
                Point3f p = getBasePoint3f();
                // The translation reduces to base x / 400. A segment at x = 200 and 100 wide gets
                // U scale 0.25 and U offset 0.5, which continues the light map from the segment
                // before it. Without an ArchWallSet grandparent the transform stays identity.
                cts.setScale(new Vector3d(aUWS / LIGHTMAP_U_WALL_REPITION, 1.0, 1.0));
                ctt.setTranslation(new Vector3f(p.x / aUWW * (aUWW / LIGHTMAP_U_WALL_REPITION), 0f, 0f));

                wts.setScale(new Vector3d(getXDimension() / 20f, getZDimension() / 20f, 1.0));
                wtt.setTranslation(new Vector3f(p.x / aUWS * (aUWS / 20f), 0f, 0f));

                ttc.setIdentity();
                ttc.mul(ctt);
                ttc.mul(cts);

                ttw.setIdentity();
                ttw.mul(wtt);
                ttw.mul(wts);

            }

            // MODULATE multiplies the light-map texture by the shape's colour, so the wall colour
            // applied afterwards still shows.
            tatts[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE, ttc);
            TextureUnit[] tunits = new TextureUnit[1];
            tunits[0] = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool()
                    .getTexture(Path.THREE_D_POLYGON, "WallLightMap_Final4.jpg", true), tatts[0]);
            sourceShape.getAppearance().setTextureUnits(tunits);
            sourceShape.getAppearance().setPolygonAttributes(polygonAttributes);
        }
        catch (Exception e1) {
            System.out.println("Automatically Generated Exception Log(ArchSegment.java,913)[" + e1.getClass() + "]: "
                    + e1.getMessage());
            e1.printStackTrace();
        }
    }

    /**
     * Walks the (index, shape name) pairs from startIndex and moves each matching vertex once.
     * Both slots of a pair are marked in hits so the vertex is not moved again.
     */
    private void applyOffsetToFloats(Point3f offset, int startIndex, ArrayList sets, String shapeName, float[] floats, boolean[] hits) {
        for (int index = startIndex; index < sets.size(); index += 2) {
            if (!hits[index] && shapeName.equals((String) sets.get(index + 1))) {
                int vertexIndex = (Integer) sets.get(index);
                hits[index] = true;
                hits[index + 1] = true;
                floats[vertexIndex] = floats[vertexIndex] - offset.x;
                floats[vertexIndex + 1] = floats[vertexIndex + 1] - offset.y;
                floats[vertexIndex + 2] = floats[vertexIndex + 2] - offset.z;
            }
        }
    }

    /**
     * The hit array has one slot per list entry so it lines up with the pairs. Each shape's
     * coordinates are fetched, edited for all its pairs in one pass, and written back once.
     */
    public void applyOffsetToFloats(Group model, Point3f offset, ArrayList sets) {
        boolean[] bs = new boolean[sets.size()];
        for (int index = 0; index < sets.size(); index += 2) {
            if (!bs[index]) {
                String shapeName = (String) sets.get(index + 1);
                Shape3D target = Utility3D.findShape(model, shapeName);
                Geometry g = target.getGeometry();
                geometryFloats = g.getCoordinatesData().getData();
                applyOffsetToFloats(offset, index, sets, shapeName, geometryFloats, bs);
                g.setCoordinates(0, geometryFloats);
            }

        }
    }

    public void calculateLocalSpace() {
        calculateAutoDimension();
    }

    /**
     * changeOptionObject decides the new option. A change is detected by reference. Unless the new
     * option's "Arch_Segment_TryToSave" is "true", the width and bottom and top height attributes
     * are dropped so the new option's defaults apply. The method then re-solves the parent wall
     * set, which assumes a parent sub wall and wall set exist.
     */
    public void modifyCurrentOption() {
    	OptionObject oldOption = getCurrentOption();
        setCurrentOption(changeOptionObject());
        if ((oldOption != getCurrentOption())) {
            // Boolean.valueOf gives false for null or any text other than "true" in any case.
            boolean isTryToSaveSize = Boolean.valueOf(getCurrentOption().getAttributeValueAsString("Arch_Segment_TryToSave"));
            if (!isTryToSaveSize) {
                getAttributeHashMap().remove("ArchSegmentBottomHeight");
                getAttributeHashMap().remove("ArchSegmentTopHeight");
                getAttributeHashMap().remove("ArchSegmentWidth");
            }

            String oldType = oldOption.getAttributeValueAsString("Arch_TypeOfSegment");
            String newType = getCurrentOption().getAttributeValueAsString("Arch_TypeOfSegment");

            // Further rules: window to door drops the bottom height, leaving a door kind drops the
            // door height, and leaving either column kind drops width and thickness.
            if ((oldType != null && newType != null)
                    && (oldType.equalsIgnoreCase("Window") && newType.equalsIgnoreCase("Door"))) {
                getAttributeHashMap().remove("ArchSegmentBottomHeight");
            }
            if ((oldType != null && newType != null)
                    && (oldType.indexOf("Door") != -1 && newType.indexOf("Door") == -1)) {
                getAttributeHashMap().remove("ArchDoorHeight");
            }
            if ((oldType != null && newType != null)
                    && (oldType.equalsIgnoreCase("Square Column"))) {
                getAttributeHashMap().remove("ArchSegmentWidth");
                getAttributeHashMap().remove("ArchSegmentThickness");

            }
            if ((oldType != null && newType != null)
                    && (oldType.equalsIgnoreCase("Round Column"))) {
                getAttributeHashMap().remove("ArchSegmentWidth");
                getAttributeHashMap().remove("ArchSegmentThickness");

            }

            // When sizes are not kept, a selected segment hands its selection to the wall set's
            // first segment.
            if (!isTryToSaveSize && isSelected()) {
                getParentArchSubWall().getParentArchWallSet().setFirstWallSegmentSelected();
            }
            getParentArchSubWall().getParentArchWallSet().solve();
        }
    }

    /**
     * validateParent may destroy the segment and return false, and then nothing else runs.
     * setLocalVariables comes before modifyCurrentOption so the dimensions are read from the
     * attributes that are still present.
     */
    public void solve() {
        if (validateParent()) {
            if (isModified()) {
                setLocalVariables();
                modifyCurrentOption();

                validateCeilingItems();
                validateChildTypes();

            }
            super.solve();
        }

    }

    /**
     * Always false here.
     */
    public boolean validateStyle() {
        return false;
    }

    protected boolean isStyleAttributeChanged() {
        return false;
    }

    public String getCurrentFrameStyleName() {
        return STYLE_NAME;
    }


    /**
     * Only the first AbstractFrame child found has its door trims checked against this segment.
     */
    private void validateCeilingItems() {
        AbstractFrame ceilingItem = getChildByType(new AbstractFrameFilter());
        if (ceilingItem != null) {
            ceilingItem.validateDoorTrims(this);
        }

    }


    /**
     * Acts only when the segment sits directly under a Solution that has more than one child. A
     * nearby wall set adopts the segment. Otherwise a column gets a new wall set and any other
     * kind is destroyed. The return is false only after destroy.
     */
    public boolean validateParent() {
        EntityObject parent = getParentEntity();
        if ((parent != null && parent instanceof Solution)) {
            if (parent.getChildCount() != 1) {
                setFreeStandingColumn(false);
                ArchWallSet wallSet = getSolution().findClosestArchWallSet(getBasePointWorldSpace());
                if (wallSet != null) {
                    //just keep the arch segment move it in to the closest wall
                    ArchSubWall subWall = wallSet.getFirstArchSubWall();
                    if (subWall != null) {
                        Point3f wallPoint = wallSet.getBasePointWorldSpace();
                        // Takes points 10 units along each rotation so the two headings can be
                        // compared as direction vectors.
                        Point3f wallNext = MathUtilities.calculateNextPoint(wallSet.getRotationWorldSpace(), 10, wallPoint);
                        Point3f segmentPoint = getBasePointWorldSpace();
                        Point3f segmentNext = MathUtilities.calculateNextPoint(getRotationWorldSpace(), 10, segmentPoint);
                        Vector3f wallAboutVector = new Vector3f(wallNext.x - wallPoint.x, wallNext.y - wallPoint.y, 0.0f);
                        Vector3f segmentAboutVector = new Vector3f(segmentNext.x - segmentPoint.x, segmentNext.y - segmentPoint.y, 0.0f);
                        wallAboutVector.normalize();
                        segmentAboutVector.normalize();
                        // Both vectors are normalised, so acos of their dot product is the angle
                        // between the headings, from 0 to π.
                        float angle = (float) Math.acos(wallAboutVector.dot(segmentAboutVector));

                        subWall.addToTree(this);
                        boolean needFlip = false;
                        // facing away from the wall direction: flip the segment
                        if (angle > 1.7707963297751288) {
                            needFlip = true;
                            modifyAttributeValue("Segment_Flip", (!getSegmentFlip()) + "");
                        }

                        // After a flip, the base moves to the far end (X, 0, 0) in sub wall space
                        // so the reversed segment covers the same span.
                        Point3f newLoc = MathUtilities.convertSpaces(this, (TransformableEntity) getParentEntity());
                        if (needFlip) {
                            newLoc = MathUtilities.convertSpaces(new Point3f(getXDimension(), 0, 0), this, subWall);
                        }
                        setBasePoint(newLoc);
                        // The segment is recalculated first, so the wall set's solve sees its new
                        // place.
                        calculate();
                        wallSet.setImmediateChildrenModified(true);
                        wallSet.solve();

                    }

                }
                else {
                    // no wall nearby: only a column may stand alone, in a wall set of its own
                    if (!isColumn()) {
                        // Destroying and returning false makes solve skip everything else for this
                        // segment.
                        destroy();
                        return false;
                    }

                    // The new wall set is as long as the width attribute, as thick as the
                    // thickness attribute, and runs along +x from the base point. Example: base
                    // (10, 5) and width 24 give an end at (34, 5, 0).
                    setFreeStandingColumn(true);
                    ArchWallSet wallSetEntity = new ArchWallSet("Arch Wall", Solution.typeObjectByName("Arch_WallSetType"), Solution.optionObjectByName("Arch_WallSet"));
                    SnapSetEntity wallSetSnapSet = wallSetEntity.getSnapSet();

                    ArchSubWall subWall = new ArchSubWall("Arch AbstractSubWall", Solution.typeObjectByName("Arch_SubWallType"));

                    float thickness = Float.parseFloat(getAttributeObject("ArchSegmentThickness").getUserValueAsString());
                    float width = Float.parseFloat(getAttributeObject("ArchSegmentWidth").getUserValueAsString());

                    Point3f basePoint3f = getBasePoint3f();
                    float x = basePoint3f.x + width;
                    Point3f endPoint = new Point3f(x, basePoint3f.y, 0.0f);

                    wallSetEntity.setXDimension(width);
                    wallSetEntity.setYDimension(thickness);
                    wallSetEntity.setBasePoint(basePoint3f);
                    wallSetEntity.setStartPoint(basePoint3f);
                    wallSetEntity.setEndPoint(endPoint);
                    wallSetEntity.setOldStartPoint(basePoint3f);
                    wallSetEntity.setOldEndPoint(endPoint);
                    calculate();
                    subWall.addToTree(this);
                    wallSetEntity.addToTree(subWall);
                    // The Solution receives the wall set's snap set, not the wall set itself.
                    parent.addToTree(wallSetSnapSet);
                    wallSetEntity.setImmediateChildrenModified(true);
                    wallSetEntity.solve();
                }
            }


        }
        return true;
    }

    /**
     * Works only under a sub wall. Thickness and height come from attributes or fall back to the
     * sub wall, and width changes only when its attribute exists. setDoorSwingHack runs in every
     * case.
     */
    public void setLocalVariables() {
        ArchSubWall parentArchSubWall = getParentArchSubWall();
        if (parentArchSubWall != null) {
            Attribute thicknessAttr = getAttributeObject("ArchSegmentThickness");
            if(thicknessAttr != null)
              setYDimension(Float.parseFloat(thicknessAttr.getValueAsString()));
            else
              setYDimension(parentArchSubWall.getYDimension());
            
            Attribute segmentWidthAttr = getAttributeObject("ArchSegmentWidth");
            if(segmentWidthAttr != null)
              setXDimension(Float.parseFloat(segmentWidthAttr.getValueAsString()));
            
            Attribute heightAttr = getAttributeObject("ArchDoorHeight");
            if(heightAttr != null)
              setZDimension(Float.parseFloat(heightAttr.getValueAsString()));
            else
              setZDimension(parentArchSubWall.getZDimension());
          
            // Runs after the width is set so a lone column's wall set follows the same width.
            validateArchWallSetForFreeStandingColumn();

            // Marking the frame child modified makes it re-solve to the new size.
            CoreFrameStructureInterface frameStructure = getFirstFrameStructureChild();
            if (frameStructure != null) {
                frameStructure.setModified(true);
            }

        }
        setDoorSwingHack();
    }

    /**
     * Example: width 24 and a start at x = 10 move the end to x = 34. The end keeps its old y and
     * z.
     */
    public void validateArchWallSetForFreeStandingColumn() {
        if (!isFreeStandingColumn()) {
            return;
        }
        if (getParentArchSubWall() == null) {
            return;
        }
        ArchWallSet wallSet = getParentArchSubWall().getParentArchWallSet();
        if (wallSet != null) {
            if (containsAttributeKey("ArchSegmentWidth")) {
                float width = Float.parseFloat(getAttributeObject("ArchSegmentWidth").getValueAsString());
                wallSet.setXDimension(width);
                wallSet.validateArchSubWall();
                Point3f startPoint3f = wallSet.getStartPoint3f();
                Point3f endPoint3f = wallSet.getEndPoint3f();
                // Only x moves, so the wall set stays along its start point's x axis rather than
                // its own rotation.
                float x = startPoint3f.x + width;
                endPoint3f = new Point3f(x, endPoint3f.y, endPoint3f.z);
                wallSet.setEndPoint(endPoint3f);
            }
        }
    }

    public float getThickness() {
        return getYDimension();
    }

    public ArchSubWall getParentArchSubWall() {
        EntityObject parent = getParentEntity();
        if ((parent != null && parent instanceof ArchSubWall)) {
            return (ArchSubWall) parent;
        }
        return null;
    }

    public ArchWallSet getArchWallSet() {
        ArchSubWall subWall = getParentArchSubWall();
        if (subWall != null) {
            return subWall.getParentArchWallSet();
        }
        return null;
    }


    /**
     * Children are drawn on every call. The segment's own nodes are built or refreshed only while
     * it is dirty for this index. A "round" Shape attribute swaps the rectangle for an ellipse
     * with the same extents.
     */
    public void draw2D(int assemblyIndex, Ice2DContainer container, SolutionSetting settings) {
        StringAttribute shapeAttr = (StringAttribute) getAttributeObject("Shape");

        drawChildren2D(assemblyIndex, container, settings);
        if (isDirty(assemblyIndex)) {
            drawGVTPlan(assemblyIndex, container);
            // The first dirty draw creates the node. Later ones reuse it and add it back only if
            // the container no longer holds it.
            if (paintableNode == null) {

                if (shapeAttr != null && shapeAttr.getCurrentValue().equalsIgnoreCase("round")) {
                    paintableNode = new Ice2DShapeNode(getLayerName(),
                            this, getEntWorldSpaceMatrix(), calculateCircleToDraw());
                }
                else {
                    paintableNode = new Ice2DShapeNode(getLayerName(),
                            this, getEntWorldSpaceMatrix(), calculateRectToDraw());
                }


                paintableNode.setColor(Color.GRAY);
                container.add(paintableNode);
            }
            else {
                if (shapeAttr != null && shapeAttr.getCurrentValue().equalsIgnoreCase("round")) {
                    paintableNode.setShape(calculateCircleToDraw());
                }
                else {
                    paintableNode.setShape(calculateRectToDraw());
                }
                paintableNode.setMatrix(getEntWorldSpaceMatrix());
                if (!container.containsNode(paintableNode)) {
                    container.add(paintableNode);
                }
            }
            if (IceBoxApp.VERBOSE_LINES) {
                if (debugNode == null) {
                    debugNode = new Ice2DTextNode("Debug", this, getEntWorldSpaceMatrix(),
                            this.getAssemblyIndex() + "", Color.blue, new Point3f(getXDimension() / 2f, getYDimension(), 0));
                    container.add(debugNode);
                }
                else {
                    debugNode.setText(this.getAssemblyIndex() + "");
                    debugNode.setInsertPoint(new Point3f(getXDimension() / 2f, getYDimension(), 0));
                    if (debugNode.getParent() == null) {
                        container.add(debugNode);
                    }
                }
            }
            drawIceDimension(assemblyIndex, container, settings);
            drawBoundingCubeNode(container);

            drawNamedPointsDebug(container);
            if (IceBoxApp.MATERIAL_DEBUG) {
                drawHashCodeString(container);
            }
            drawWarning(container);

            refreshTextNodes(assemblyIndex, container, settings);

            setNotDirty(assemblyIndex);
        }
    }


    /**
     * Same extents and connection rules as calculateRectToDraw, returned as the ellipse inside
     * that box. It also updates cadBlockOffset.
     */
    private Ellipse2D.Float calculateCircleToDraw() {
        Point3f center = getNamedPointLocal("geometricCenterPoint");
        Ellipse2D.Float circle = new Ellipse2D.Float(0, -.5f * getThickness() + center.y, getXDimension(), getThickness());
        if (getParentArchSubWall() != null) {
            ArchWallSet wallSet = getParentArchSubWall().getParentArchWallSet();
            if (getSnapSet() != null) {
                Iterator children = getSnapSet().getChildren();
                while (children.hasNext()) {
                    Object o = children.next();
                    if (o instanceof ArchWallSet) {
                        ArchWallSet wall = (ArchWallSet) o;
                        if (wallSet != wall) {
                            Point3f iPoint = wallSet.getArchWallIntersectionPoint(wall);
                            if (iPoint != null) {
                                //update the rect dependent on connection
                                if (MathUtilities.isSamePoint(iPoint, wallSet.getStartPoint3f(), 3.0f) && isStartSegment()) {
                                    circle.x = circle.x - wall.getYDimension() / 2;
                                    circle.width = circle.width + wall.getYDimension() / 2;
                                    cadBlockOffset = -1.0f;
                                }
                                if (MathUtilities.isSamePoint(iPoint, wallSet.getEndPoint3f(), 3.0f) && isEndSegment()) {
                                    circle.width = circle.width + wall.getYDimension() / 2;
                                    cadBlockOffset = 1.0f;
                                }
                            }
                        }
                        // The float equality resets the offset only when the outline equals the
                        // wall length plus one connected wall's thickness.
                        if (circle.width == wallSet.getXDimension() + wall.getYDimension()) {
                            cadBlockOffset = 0.0f;
                        }
                    }
                }
            }
        }
        return circle;
    }

    /**
     * The outline starts as X by thickness, centred on the centre point's y. Example with a
     * 4-thick wall meeting the start: x becomes -2, width grows by 2 and the offset is -1. At the
     * end, width grows by 2 and the offset is 1.
     */
    private Rectangle2D.Float calculateRectToDraw() {
        Point3f center = getNamedPointLocal("geometricCenterPoint");
        Rectangle2D.Float rect = new Rectangle2D.Float(0, -.5f * getThickness() + center.y, getXDimension(), getThickness());

        if (getParentArchSubWall() != null)
        {
            ArchWallSet wallSet = getParentArchSubWall().getParentArchWallSet();
            if (getSnapSet() != null) {
                Iterator children = getSnapSet().getChildren();
                while (children.hasNext()) {
                    Object o = children.next();
                    if (o instanceof ArchWallSet) {
                        ArchWallSet wall = (ArchWallSet) o;
                        if (wallSet != wall) {
                            Point3f iPoint = wallSet.getArchWallIntersectionPoint(wall);
                            if (iPoint != null) {
                                //update the rect dependent on connection
                                if (MathUtilities.isSamePoint(iPoint, wallSet.getStartPoint3f(), 3.0f) && isStartSegment()) {
                                    // The start test needs the intersection within 3 units of the
                                    // wall set's start and this segment's base at x ≈ 0.
                                    rect.x = rect.x - wall.getYDimension() / 2;
                                    rect.width = rect.width + wall.getYDimension() / 2;
                                    cadBlockOffset = -1.0f;
                                }
                                if (MathUtilities.isSamePoint(iPoint, wallSet.getEndPoint3f(), 3.0f) && isEndSegment()) {
                                    rect.width = rect.width + wall.getYDimension() / 2;
                                    cadBlockOffset = 1.0f;
                                }

                            }
                        }
                        // Example: a segment spanning a whole 100 wall with a 4-thick wall at each
                        // end reaches width 104 = 100 + 4, which resets the offset to 0.
                        if (rect.width == wallSet.getXDimension() + wall.getYDimension()) {
                            cadBlockOffset = 0.0f;
                        }
                    }
                }
            }
        }
        return rect;


    }

    /**
     * Builds new nodes on every call without a dirty check, and only for segments that are not
     * shippable. Shippable doorways leave plan detail to their children.
     */
    public void drawPlanDetail(int layerIndex, Ice2DContainer container,SolutionSetting settings) {
        drawPlanDetailChildren(layerIndex, container, settings);
        if (!isShippableItem()) {
            IceGVTObject gvtObject = currentOption.getIcePlanGVTObject();
            if (gvtObject != null) {
                container.add(new Ice2DGVTPlanNode(getLayerName(), this, getEntWorldSpaceMatrix(), gvtObject));
            }
            Point3f rectCenter = getNamedPointLocal("geometricCenterPoint");
            Rectangle2D.Float rect = new Rectangle2D.Float(0, -.5f * getThickness() + rectCenter.y, getXDimension(), getThickness());
            Ice2DShapeNode shapeNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), rect);
            shapeNode.setColor(Color.GRAY);
            container.add(shapeNode);
        }
    }

    public void draw2DElevation(int assemblyIndex, Ice2DContainer container, boolean flipScene,SolutionSetting settings) {
        super.draw2DElevation(assemblyIndex, container, flipScene,settings);
        drawElevationImage(container);

    }

    /**
     * The image is sized to the segment's width and height and cannot be selected.
     */
    private void drawElevationImage(Ice2DContainer container) {
        BufferedImage elevationImage = getElevationImage(container);
        if (elevationImage != null) {
            Ice2DImageNode node = new Ice2DImageNode("Architectural", this, getEntWorldSpaceMatrix(), elevationImage,
                    getWidth(), getHeight());
            container.add(node);
            node.setSelectable(false);
        }
    }

    /**
     * Images are cached in the container by file name and created only on a miss. Without an
     * elevation file the result is null and nothing is drawn.
     */
    public BufferedImage getElevationImage(Ice2DContainer container) {
        BufferedImage elevationImage = null;
        String fileName = getImageFileName();
        if (fileName != null) {

            if ((elevationImage = container.getBufferedImage(fileName)) == null) {
                elevationImage = GuiUtilities.createNewElevationImage(container, fileName, 1.0f, 1.0f, 0.0f);
            }
        }
        return elevationImage;
    }


    private String getImageFileName() {
        String fileName = currentOption.getSVGElevationFilename("SVG_Elevation_Path",
                "SVG_Elevation_File");

        if (fileName != null) {

            return fileName;

        }
        return null;
    }

    /**
     * Both column builders lease a cached asset and tint it with the wall set colour.
     */
    private Group createSquareSegment() {
        Group result = AssetCache.getAssetCache().leaseASE(Path.THREE_D_BOX, "ColumnSquare.ASE");
        applyColor(result);
        return result;
    }

    private Group createRoundSegment() {
        Group result = AssetCache.getAssetCache().leaseASE(Path.THREE_D_BOX, "ColumnRound.ASE");

        applyColor(result);
        return result;
    }

    /**
     * view × world, so a model point goes to world space first and then to view space.
     */
    private Matrix4f createPaintMatrix(){
        Matrix4f viewT = Xith3DViewTransform.getViewMatrix();
        Matrix4f temp = new Matrix4f();
        temp.setIdentity();
        temp.mul(viewT);
        temp.mul(getEntWorldSpaceMatrix());
        return temp;
    }

    /**
     * Applied to a vertex right to left: move 0.5 along x, rotate a quarter turn about x, then
     * scale by X, Y and Z. The origin therefore lands at (0.5·X, 0, 0).
     */
    private Matrix4f scalePaintMatrix(Matrix4f temp){
        Transform3D scaleTrans = new Transform3D();
        scaleTrans.setScale(new Vector3d(getXDimension(), getYDimension(), getZDimension()));
        Matrix4f temp3 = new Matrix4f();
        Matrix4f temp4  = new Matrix4f();
        Matrix4f temp2  = new Matrix4f();
        temp2.setIdentity();
        temp2.rotX((float)(Math.PI*0.5));
        temp3.setIdentity();
        temp3.setTranslation(new Vector3f(.5f, 0, 0));
        scaleTrans.get(temp4);
        temp.mul(temp4);
        temp.mul(temp2);
        temp.mul(temp3);
        return temp;
    }

    /**
     * Rebuilds only while dirty, and clears the flag before rebuilding. Switch child 0 is an empty
     * group and child 1 holds the model, which is shown. Children are drawn on every call.
     */
    public void draw3D(Group entityGroup, int assemblyIndex) {
        if (isDirty(assemblyIndex)) {
            setNotDirty(assemblyIndex);
            destroy3D();
            model3D = calculateParametric3dModel();
            entityMainTG = new TransformGroup();
            entityMainT = new Transform3D();

            Matrix4f temp = createPaintMatrix();
            entityDebugTG = new TransformGroup();
            debugSwitch = new Switch();
            entityDebugT = new Transform3D();

            entityDebugT.set((Matrix4f) temp.clone());
            // Columns drop the bent model and use a scaled cached asset whose REPLACE textures are
            // switched to MODULATE so the tint shows.
            if (getCurrentOption().getId().equalsIgnoreCase("Arch_Column_Segment")) {
                model3D = createSquareSegment();
                fixTextureAttributes();
                temp = scalePaintMatrix(temp);
            }
            else if (getCurrentOption().getId().equalsIgnoreCase("Arch_Round_Column_Segment")) {
                model3D = createRoundSegment();
                fixTextureAttributes();
                temp=scalePaintMatrix(temp);
            }else{
                // The bent model is detached from any previous parent before the new transform
                // group adopts it.
                if(model3D != null)
                { model3D.removeFromParentGroup();  }
            }
            entityMainT.set(temp);
            entityMainTG.setTransform(entityMainT);
            iceBranch = new IceBranchGroup(this);

            if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
                Utility3D.traverseSetTransparency(model3D, IceBoxApp.TRANSPARENCY_LEVEL_3D);
            }
            if (model3D != null) {
                entityMainTG.addChild(model3D);
            }
            layer3DSwitch = new Switch();
            layer3DSwitch.addChild(new Group());
            layer3DSwitch.addChild(entityMainTG);
            layer3DSwitch.setWhichChild(1);
            iceBranch.addChild(layer3DSwitch);
            entityGroup.addChild(iceBranch);
            reload3DTransparencySettings();
            transparencyLevelToggle();
            syncSelections();
        }
        drawChildren3D(entityGroup, assemblyIndex);
    }


    /**
     * Only shapes that already carry colouring attributes are changed. The texture transform is
     * kept and only the mode changes.
     */
    private void fixTextureAttributes() {
        if (isColumn()) {
            Utility3D.forEachShape(model3D, new Utility3D.ShapeCallback() {
                public void function(Shape3D shape) {
                    Appearance app = shape.getAppearance();
                    if (app != null) {
                        if (app.getColoringAttributes() != null) {
                            TextureAttributes texa = app.getTextureAttributes(0);
                            if (texa != null && texa.getTextureMode() == TextureMode.REPLACE) {
                                TextureAttributes texB = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE, MathLibraryConversions.toJavaTransform3D(texa.getTextureTransform()));
                                app.setTextureAttributes(0, texB);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same build as draw3D, but into local objects, so the entity's own 3D fields stay untouched.
     * It also requires draw3D() and skips the texture fix and selection sync.
     */
    public void draw3DForProxyEntity(Group entityGroup, int assemblyIndex) {
        if (isDirty(assemblyIndex) && draw3D()) {
            setNotDirty(assemblyIndex);
            Group model3DLocal = calculateParametric3dModel();
            TransformGroup entityMainTG = new TransformGroup();
            Transform3D entityMainT = new Transform3D();

            Matrix4f temp = createPaintMatrix();
            TransformGroup entityDebugTG = new TransformGroup();
            if (getCurrentOption().getId().equalsIgnoreCase("Arch_Column_Segment")) {
                model3DLocal = createSquareSegment();
                temp = scalePaintMatrix(temp);
            }
            else if (getCurrentOption().getId().equalsIgnoreCase("Arch_Round_Column_Segment")) {
                model3DLocal = createRoundSegment();
                temp=scalePaintMatrix(temp);
            }
            else{
                if(model3DLocal != null)
                {
                    model3DLocal.removeFromParentGroup();
                }
                
            }
            entityMainT.set(temp);
            entityMainTG.setTransform(entityMainT);


            IceBranchGroup iceBranch = new IceBranchGroup(this);

            if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
                Utility3D.traverseSetTransparency(model3DLocal, IceBoxApp.TRANSPARENCY_LEVEL_3D);
            }
            if (model3DLocal != null) {
                entityMainTG.addChild(model3DLocal);
            }
            Switch layer3DSwitch = new Switch();
            layer3DSwitch.addChild(new Group());
            layer3DSwitch.addChild(entityMainTG);
            layer3DSwitch.setWhichChild(1);
            iceBranch.addChild(layer3DSwitch);
            entityGroup.addChild(iceBranch);
            reload3DTransparencySettings();
            transparencyLevelToggle();
        }
        drawChildren3DForProxyEntity(entityGroup, assemblyIndex);

    }

    /**
     * The wall set's "ArchWallColor" must be "r,g,b" integers. Without a wall set or that
     * attribute the node keeps its colours.
     */
    public void applyColor(Node group) {
        ArchWallSet set = getArchWallSet();
        if (set != null) {
            Attribute colorAttr = set.getAttributeObject("ArchWallColor");
            if (colorAttr != null) {
                String colorValues = colorAttr.getValueAsString();
                // A malformed value throws NumberFormatException or ArrayIndexOutOfBoundsException
                // here.
                String[] colorVal = colorValues.split(",");
                int r = Integer.parseInt(colorVal[0]);
                int g = Integer.parseInt(colorVal[1]);
                int b = Integer.parseInt(colorVal[2]);
                Colorf colorToSet = new Colorf(new Color(r, g, b));
                Utility3D.traverseSetColor(group, colorToSet, false);

            }
        }
    }


    /**
     * Shippable doorways use the inherited tags. Other segments drop both tags and rebuild at most
     * one, with the manufacture tag taking precedence over the user tag.
     */
    protected void refreshTextNodes(int assemblyIndex, Ice2DContainer container, SolutionSetting settings) {

        if (isShippableItem()) {
            super.refreshTextNodes(assemblyIndex, container, settings);
        }
        else {

            if (manufactureTagNode != null) {
                manufactureTagNode.removeFromParent();
                manufactureTagNode = null;
            }
            if (userTagNode != null) {
                userTagNode.removeFromParent();
                userTagNode = null;
            }

            if (settings.isShownManufactureAssemblyIDTag()) {
                manufactureTagNode = new Ice2DTextNode("Manufacture Info", this, getEntWorldSpaceMatrix(), getManufactureAssemblyIDTag(), Color.blue, new Point3f(getXDimension() / 2f, getYDimension(), 0));
                container.add(manufactureTagNode);
                manufactureTagNode.showWithWhiteBackground(true);
                manufactureTagNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
                manufactureTagNode.setCentered(true);
            }
            else if (settings.isShownUserTag()) {
                userTagNode = new Ice2DTextNode("Manufacture Info", this, getEntWorldSpaceMatrix(), getTagNameAttribute(), Color.blue, new Point3f(getXDimension() / 2f, getYDimension(), 0));
                container.add(userTagNode);
                userTagNode.showWithWhiteBackground(true);
                userTagNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
                userTagNode.setCentered(true);
            }
        }
    }

    @Override
    protected void calculateNamedScales() {
        super.calculateNamedScales();
        if (isDoorway()) {
            ArchWallSet wall = getParent(ArchWallSet.class);
            if (wall != null) {
                float height = wall.getHeight();
                // The doorway's model is stretched to fill the wall above it. A wall 108 high over
                // a doorway 84 high gives a z scale of 24.
                getNamedScaleLocal("ASE_scale").set(getWidth(), 1, height - getHeight());
            }
        }
        if (isWallSegment()) {
            // A wall segment 96 high gets a z scale of 96 / 108 ≈ 0.889.
            getNamedScaleLocal("ASE_scale").set(1, 1, getHeight() / DEFAULT_ARCH_WALL_HEIGHT);
        }
        Vector3f cadLengthScale = getNamedScaleLocal("CAD_length_scale");
        cadLengthScale.x = getZDimension();
        cadLengthScale.y = getYDimension();
        cadLengthScale.z = 1.0f;

        Vector3f cadLengthWindow = getNamedScaleLocal("Arch_window_scale");
        cadLengthWindow.x = getXDimension();
        cadLengthWindow.y = getYDimension();
        cadLengthWindow.z = 1.0f;


        Vector3f cadLengthDoor = getNamedScaleLocal("Arch_door_scale");
        cadLengthDoor.x = getXDimension();
        // The door scale uses X for both x and y, so the plan block stays square.
        cadLengthDoor.y = getXDimension();
        cadLengthDoor.z = 1.0f;

        Vector3f cadLengthDoorwayfront = getNamedScaleLocal("Arch_doorway_scale");
        cadLengthDoorwayfront.x = getXDimension();
        cadLengthDoorwayfront.y = 1.0f;
        cadLengthDoorwayfront.z = 1.0f;

        float windowHeight = 40.0f;
        FloatAttribute heightAttribute = (FloatAttribute) getAttributeObject("ArchWindowHeight");
        if(heightAttribute != null)
          windowHeight = heightAttribute.getCurrentValue();
        
        Vector3f doorXY = getNamedScaleLocal("Window_elev_scale");
        // With no window height attribute and Z = 108 this is 40 / 108 ≈ 0.370.
        doorXY.set(1, 1, windowHeight / getZDimension());
    }

    @Override
    protected void setupNamedScales() {
        super.setupNamedScales();
        addNamedScale("CAD_length_scale", new Vector3f(1, 1, 1));
        addNamedScale("Arch_door_scale", new Vector3f(1, 1, 1));
        addNamedScale("Arch_doorway_scale", new Vector3f(1, 1, 1));
        addNamedScale("Arch_window_scale", new Vector3f(1, 1, 1));
        addNamedScale("Window_elev_scale", new Vector3f(1, 1, 1));
        addNamedScale("ASE_scale", new Vector3f(1, 1, 1));
    }

    /**
     * Shippable doorways draw through the parent class. With the wall set's ADT override nothing
     * is drawn, children included. Wall segments insert at their centre shifted by cadBlockOffset,
     * with the outline width as x scale. Other kinds use the block scale and the world centre at z
     * = 0.
     */
    public void drawCad(ICadTreeNode cadTree, int svnIndex) {
        if (isShippableItem()) {
            super.drawCad(cadTree, svnIndex);
        }
        else {
            // Assumes a parent sub wall and wall set. Without them this throws.
            if (getParentArchSubWall().getParentArchWallSet().isADTOverride()) {
                return;
            }
            Point3f insertionPoint = new Point3f();
            float rotation;
            float scaleX;
            float scaleY;
            if (isWallSegment()) {
                scaleX = calculateRectToDraw().width;
                scaleY = getYDimension();
                rotation = getRotationWorldSpace();
                insertionPoint = getWorldPointFromLocal(new Point3f(getGeometricCenterPointLocal().x + cadBlockOffset, getGeometricCenterPointLocal().y, getGeometricCenterPointLocal().z));
            }
            else if (getCurrentOption().getId().equalsIgnoreCase("Arch_Door_Segment")) {
                rotation = getRotationWorldSpace() + blockRotation.y;
                scaleX = getXDimension() * blockScale.x;
                scaleY = getXDimension() * blockScale.y;
                insertionPoint.x = getGeometricCenterPointWorld().x;
                insertionPoint.y = getGeometricCenterPointWorld().y;
            }
            else {
                rotation = getRotationWorldSpace() + blockRotation.y;
                scaleX = getXDimension() * blockScale.x;
                scaleY = getYDimension() * blockScale.y;
                insertionPoint.x = getGeometricCenterPointWorld().x;
                insertionPoint.y = getGeometricCenterPointWorld().y;
            }
            float scaleZ = 1.0f;
            // The dirty flag is cleared, but the block reference is created or updated whether or
            // not it was set.
            if (isDirty(svnIndex)) {
                setNotDirty(svnIndex);
            }
            ICadLayerTreeNode layerNode = getMyCadLayerNode(cadTree);
            if (blockRefNode == null) {
                blockRefNode = new ICadBlockRefNode(this,
                        get2DCadBlockFileName(), get2DCadBlockPathAndFile(),
                        insertionPoint, rotation,
                        scaleX, scaleY, scaleZ);
                blockRefNode.setScheduledAction(ICadTreeNode.SCHEDULE_ADD);

                layerNode.addChild(blockRefNode);
            }
            else {
                if (optionChangedCadFlag) {
                    blockRefNode.setBlockName(get2DCadBlockFileName());
                    blockRefNode.setBlockPathFileName(get2DCadBlockPathAndFile());

                }
                blockRefNode.setInsertionPoint(insertionPoint);
                blockRefNode.setRotation(rotation);
                blockRefNode.setXScale(scaleX);
                blockRefNode.setYScale(scaleY);
                blockRefNode.setZScale(scaleZ);
                blockRefNode.setScheduledAction(ICadTreeNode.SCHEDULE_UPDATE);
            }
            drawChildrenCad(cadTree, svnIndex);
        }
    }

    /**
     * Unlike drawCad, children are drawn in every case, even under an ADT override.
     */
    public void drawIceCadDotNet(int assemblyIndex, IceCadNodeContainer container, IceCadIceApp cad) {
        if (isShippableItem()) {
            super.drawIceCadDotNet(assemblyIndex, container, cad);
        }
        else {
            if (!getParentArchSubWall().getParentArchWallSet().isADTOverride()) {
                if (isDirty(assemblyIndex)) {
                    setNotDirty(assemblyIndex);
                }
                updateIceCadBlockRefNode(container, cad);
            }
        }
        drawChildrenIceCadDotNet(assemblyIndex, container, cad);
    }

    protected IceCadLayer getCadLayer(IceCadNodeContainer container) {
        return container.getLayer("ICE Architectural Walls");
    }

    /**
     * Matches the insertion point drawCad uses for each kind.
     */
    public Point3f getIceCadPosition() {
        if (isWallSegment()) {
            return getWorldPointFromLocal(new Point3f(getGeometricCenterPointLocal().x + cadBlockOffset, getGeometricCenterPointLocal().y, getGeometricCenterPointLocal().z));
        }
        return new Point3f(getGeometricCenterPointWorld().x, getGeometricCenterPointWorld().y, 0.0f);
    }

    protected float getIceCadRotation() {
        if (isWallSegment()) {
            return getRotationWorldSpace();
        }
        return getRotationWorldSpace() + blockRotation.y;
    }

    /**
     * Door blocks are mirrored by sign. Not flipped and left hand negates x. Flipped negates y,
     * and also x when right-handed. Example: X = 36, block scale (1, 1), flipped right hand gives
     * (-36, -36, 1).
     */
    protected Point3f getIceCadScale() {
        float scaleX;
        float scaleY;
        if (isWallSegment()) {
            scaleX = calculateRectToDraw().width;
            scaleY = getYDimension();
        }
        else if (getCurrentOption().getId().equalsIgnoreCase("Arch_Door_Segment")) {
            scaleX = getXDimension() * blockScale.x;
            scaleY = getXDimension() * blockScale.y;

            if (isFlipped()) {
                scaleY = -scaleY;
                if (!isLeftHandDoor()) {
                    scaleX = -scaleX;
                }
            }
            else {
                if (isLeftHandDoor()) {
                    scaleX = -scaleX;
                }
            }
        }
        else {
            scaleX = getXDimension() * blockScale.x;
            scaleY = getYDimension() * blockScale.y;
        }
        return new Point3f(scaleX, scaleY, 1.0f);
    }

    /**
     * The tag embeds hashCode(), so it differs between instances unless hashCode is overridden.
     */
    public Object[] getXDataValues() {
        Object[] cadData = new Object[2];
        cadData[0] = "Ice_Application";
        cadData[1] = "Ice_ArchSegment_" + hashCode();
        return cadData;
    }

    /**
     * Drops the node references without detaching them. cutFromTree2D is the method that removes
     * them from their parents.
     */
    public void destroy2DAsset() {
        super.destroy2DAsset();
        paintableNode = null;
        debugNode = null;
        manufactureTagNode = null;
        userTagNode = null;
        hashCodeNode = null;
    }

    public void cutFromTree2D() {
        super.cutFromTree2D();
        if (hashCodeNode != null) {
            hashCodeNode.removeFromParent();
        }
        if (paintableNode != null) {
            paintableNode.removeFromParent();
        }
        if (debugNode != null) {
            debugNode.removeFromParent();
        }
        if (manufactureTagNode != null) {
            manufactureTagNode.removeFromParent();
        }
        if (userTagNode != null) {
            userTagNode.removeFromParent();
        }
    }

    /**
     * Walks a selection cycle over wall set, sub wall and segment.
     */
    public void handleSelect(boolean addToSelected, boolean selectAll, boolean forceSelected) {
        // A plain click is left to the parent class. Select-all selects every segment of the wall
        // set and deselects this one.
        if (!addToSelected && !selectAll) {
            super.handleSelect(addToSelected, selectAll, forceSelected);
        }
        else {
            ArchSubWall subWall = getParentArchSubWall();
            ArchWallSet wallSet = null;
            if (subWall != null) {
                wallSet = subWall.getParentArchWallSet();
            }
            if (subWall != null && wallSet != null) {
                // Without a sub wall and wall set, the segment simply becomes selected.
                if (selectAll) {
                    wallSet.selectAllArchSegments();
                    setSelected(false);
                }
                else {
                    // A click on an already selected wall set narrows the selection: to the sub
                    // wall when there are several, otherwise to the sub wall when adding or to
                    // this segment when not.
                    if (wallSet.isSelected()) {
                        wallSet.setSelected(false);
                        if (wallSet.getSubWallCount() > 1) {
                            subWall.setSelected(true);
                        }
                        else {
                            if (addToSelected) {
                                subWall.setSelected(true);
                            }
                            else {
                                setSelected(true);
                            }
                        }
                    }
                    else if (subWall.isSelected()) {
                        //deselect that subItem
                        subWall.setSelected(false);
                        setSelected(true);
                    }
                    else if (this.isSelected()) {
                        if (!addToSelected) {
                            wallSet.setSelected(true);
                        }
                        else {
                            setSelected(false);
                        }
                    }
                    else {
                        // When nothing is selected yet, a plain click selects the whole wall set.
                        // An adding click picks the sub wall or this segment depending on what is
                        // already selected nearby.
                        if (!addToSelected == true) {
                            wallSet.setSelected(true);
                        }
                        else {
                            if (wallSet.areAnySubWallsSelected()) {
                                if (!subWall.areAnyChildrenSelected()) {
                                    subWall.setSelected(true);
                                }
                                else {
                                    setSelected(true);
                                }
                            }
                            else {
                                if (subWall.isSelected() || subWall.areAnyChildrenSelected()) {
                                    setSelected(true);
                                }
                                else {
                                    if (wallSet.areAnyChildrenSelected()) {
                                        subWall.setSelected(true);
                                    }
                                    else {
                                        wallSet.setSelected(true);
                                    }
                                }
                            }
                        }
                    }

                }
            }
            else {
                setSelected(true);
            }
        }

    }

    /**
     * Centred along length and height, and on the centre line in y.
     */
    @Override
    protected void calculateDimensionsCenterPoint() {
        setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, 0f, getZDimension() * 0.5f));
    }

    public Ice2DNode getIce2DNode() {
        return paintableNode;
    }

    public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> panels) {
        super.populateCollapsibleInfoPanel(panels);

        CollapsibleInfoPanel infoPanel = new CollapsibleInfoPanel("Arch Segment");
        populateInfoPanel(infoPanel.getInfoPanel());
        panels.add(infoPanel);
    }

    @Override
    public void populateInfoPanel(JPanel infoPanel) {
        Font panelFont = infoPanel.getFont();
        GridBagLayout layout = new GridBagLayout();
        int[] columnWidths = {20, 70, 70, 20};
        double[] columnWeights = {0, 0, 0, 1};
        int[] rowHeights = {0, 70, 15, 15, 15, 0};
        layout.rowWeights = new double[]{0, 0, 0, 0, 0, 0};
        layout.rowHeights = rowHeights;
        layout.columnWeights = columnWeights;
        layout.columnWidths = columnWidths;
        infoPanel.setLayout(layout);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;

        //add style image to panel
        ImageIcon styleImageIcon = CoreFrameFactory.getStyleImage("");
        JLabel styleLabel = new JLabel(styleImageIcon);
        styleLabel.setBackground(IceBoxConstants.FOREVER_BLUE);

        GuiUtilities.addLabelToPanelUsingGBC("Style :", infoPanel, panelFont, gbc);
        gbc.gridx = 2;
        GuiUtilities.addComponentToPanelUsingGBC(styleLabel, infoPanel, panelFont, gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
        GuiUtilities.addLabelToPanelUsingGBC("Length: ", infoPanel, panelFont, gbc);
        gbc.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getLength()), infoPanel, panelFont, gbc);
        gbc.gridx = 1;
        gbc.gridy = 3;
        GuiUtilities.addLabelToPanelUsingGBC("Height: ", infoPanel, panelFont, gbc);
        gbc.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getHeight()), infoPanel, panelFont, gbc);
        gbc.gridx = 1;
        gbc.gridy = 4;
        GuiUtilities.addLabelToPanelUsingGBC("Thickness: ", infoPanel, panelFont, gbc);
        gbc.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getThickness()), infoPanel, panelFont, gbc);
    }

    /**
     * P1 and P2 flattened to z = 0 give the length dimension along the base.
     */
    public Vector getDimensionPoints() {
        Vector dimPoints = new Vector();
        Point3f p1R = new Point3f(getNamedPointWorld("P1"));
        p1R.z = 0;
        Point3f p2R = new Point3f(getNamedPointWorld("P2"));
        p2R.z = 0;
        dimPoints.add(p1R);
        dimPoints.add(p2R);
        return dimPoints;
    }

    /**
     * 0 when the segment has no width attribute.
     */
    public float getDesiredSegmentLength() {
        FloatAttribute att = (FloatAttribute) getAttributeObject("ArchSegmentWidth");
        if (att != null) {
            return att.getCurrentValue();
        }
        return 0;
    }

    public String toString() {
        return "ArchSegment - " + super.toString();
    }

    public boolean contains(Ray clickRay) {
        return cubeContains(clickRay);
    }

    /**
     * Subtracts the offset from the base point's y; a base point still at the last offset result
     * is taken back to its unshifted y first.
     */
    public void calcColumnOffset() {
        Attribute offsetAttr = getAttributeObject("ArchColumnOffset");
        if(offsetAttr != null) {
          float newOffset = Float.parseFloat(offsetAttr.getValueAsString());
          float baseY = getBasePoint().getCopyPoint().y;
          // Example: base y 10 and offset 2 give 8, and (x, 8, z) is stored. A later offset of 3
          // with the base still at (x, 8, z) restores 10 and gives 7. If the base was moved, e.g.
          // to y = 20, the old offset is not added back and the result is 17.
          if (offsetBasePoint != null && offsetBasePoint.equals(getBasePoint3f())) baseY += appliedColumnOffset;
          setBasePoint(getBasePoint().getCopyPoint().x, baseY - newOffset, getBasePoint().getCopyPoint().z);
          appliedColumnOffset = newOffset;
          offsetBasePoint = new Point3f(getBasePoint3f());
        }
    }

    public CoreFrameStructureInterface getFirstFrameStructureChild() {
        return getChildByType(new CoreFrameStructureInterfaceTypeFilter());
    }

    /**
     * Framed doorways count as doorways too.
     */
    public boolean isDoorway() {
        return currentOption.getId().equalsIgnoreCase("Arch_Doorway_Segment") ||
                isFramedDoorWay();
    }

    private boolean isFramedDoorWay() {
        return currentOption.getId().equalsIgnoreCase("Arch_DoorwayFramed_Segment");
    }

    private boolean isColumn() {
        return currentOption.getId().equalsIgnoreCase("Arch_Column_Segment") ||
                currentOption.getId().equalsIgnoreCase("Arch_Round_Column_Segment");
    }

    public boolean isWindow() {
        return currentOption.getId().equalsIgnoreCase("Arch_Window_Segment");
    }

    public boolean isLowWall() {
        return false;
    }

    public String getDefaultLayerName() {
        ArchSubWall subWall = getParentArchSubWall();
        if (subWall != null) {
            return subWall.getDefaultLayerName();
        }
        return super.getDefaultLayerName();
    }

    /**
     * A segment holding a frame structure stops quoting at itself and reports at level 1.
     */
    public boolean isItemQuoteStopper() {
        CoreFrameStructureInterface frameStructure = getFirstFrameStructureChild();
        return frameStructure != null;
    }

    public int getQuoteReportLevel() {
        int reportLevel;
        if (isItemQuoteStopper()) {
            reportLevel = 1;
        }
        else {
            //call super for continuing levels
            reportLevel = super.getQuoteReportLevel();
        }
        return reportLevel;
    }

    public String getProductManufacturer() {
        return "DWL";
    }

    public String getStyleDescription() {
        String styleName = getFrameStyleNameLastClone();
        StyleInterface styleData = StyleUtilities.getFrameStyleByName(styleName);
        if (styleData != null) {
            return styleData.getStyleDesc();
        }
        return ("");
    }

    /**
     * Example: style description "Standard" with electrical gives "Drywall Standard Electrical".
     */
    public String getQuoteDescription() {
        String styleName = getStyleDescription();
        if (hasElectrical()) {
            styleName += " Electrical";
        }
        return ("Drywall " + styleName);
    }

    public String getDescriptionForReport() {
        return getStyleDescription();
    }

    public String getQuoteDetailLine() {
        CoreFrameStructureInterface frameStructure = getFirstFrameStructureChild();
        if (frameStructure != null) {

            return ("Width: " + MeasurementUtility.parseUnitToString(frameStructure.getXDimension()) + " x Height: " + MeasurementUtility.parseUnitToString(getZDimension()));
        }
        return ("");
    }

    /**
     * Double doors are never left-handed. Otherwise only the attribute value "Left Hand", in any
     * case, makes this true.
     */
    public boolean isLeftHandDoor() {
        if (isDoubleDoor()) {
            return false;
        }
        Attribute doorConfigAtt = getAttributeObject("ArchDoorConfiguration");
        if (doorConfigAtt != null) {
            return "Left Hand".equalsIgnoreCase(doorConfigAtt.getValueAsString());
        }
        return false;
    }

    public boolean isFlipped() {
        return super.isFlipped();
    }

    /**
     * addDynamicAttributeForDoor runs first. Without a configuration attribute the answer is "Left
     * Hand".
     */
    public String getDoorConfiguration() {
        addDynamicAttributeForDoor();
        if (isDoubleDoor()) {
            return "Double";
        }
        Attribute doorConfigAtt = getAttributeObject("ArchDoorConfiguration");
        if (doorConfigAtt != null) {
            return doorConfigAtt.getValueAsString();
        }
        return "Left Hand";
    }

    public void setDoorConfiguration(String config) {
        if (!containsAttributeKey("ArchDoorConfiguration")) {
            createNewAttribute("ArchDoorConfiguration", config);
        }
        else {
            modifyAttributeValue("ArchDoorConfiguration", config);
        }
    }

    /**
     * With lighting off no shader is used. Window glass with an environment map gets the glass
     * shader, light-map shapes get the wall shader, and anything else goes to the parent class.
     */
    public GLSLContext createShaderProgramContext(Shape3D shape3D) {
        if (LightingOptions.isLightingEnabled()) {
            if (Ice3dAppearance.getEnvMapIndex(shape3D.getAppearance()) != -1 && isWindow()
                    && shape3D.getName().indexOf("Glass") != -1) {
                return new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(GlassShader.class));
            }
            if (shape3D.getName().indexOf("LightMap") != -1) {
                return new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(WallShader.class));
            }
            return super.createShaderProgramContext(shape3D);
        }
        return null;
    }



    /**
     * For a single door each step cycles (configuration, flip): (type0, f) → (type1, ¬f) → (type0,
     * ¬f) → (type1, f) → (type0, f). rotateDoorCCW walks the same cycle backwards. A double door
     * only toggles its flip.
     */
    public void rotateDoorCW() {
        if (isDoubleDoor()) {
            //toggles the flip state
            modifyAttributeValue("Segment_Flip", "" + (!getSegmentFlip()));
        }
        else {
            // getDoorConfiguration also adds the dynamic door attribute before it is compared.
            if (getDoorConfiguration().equals(doorConfigurationType[0])) {
                modifyAttributeValue("Segment_Flip", "" + (!getSegmentFlip()));
                modifyAttributeValue("ArchDoorConfiguration", doorConfigurationType[1]);
            }
            else {
                modifyAttributeValue("ArchDoorConfiguration", doorConfigurationType[0]);
            }
        }
        setModified(true);
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            if (frame.isBarnDoor() || frame.isDoor()) {
                frame.setModified(true);
            }
        }
    }

    /**
     * Inverse of rotateDoorCW: from type0 only the configuration changes, and from any other value
     * the flip toggles and type0 is restored.
     */
    public void rotateDoorCCW() {
        if (isDoubleDoor()) {
            //toggles the flip state
            modifyAttributeValue("Segment_Flip", "" + (!getSegmentFlip()));
        }
        else {
            if (getDoorConfiguration().equals(doorConfigurationType[0])) {
                modifyAttributeValue("ArchDoorConfiguration", doorConfigurationType[1]);
            }
            else {
                modifyAttributeValue("Segment_Flip", "" + (!getSegmentFlip()));
                modifyAttributeValue("ArchDoorConfiguration", doorConfigurationType[0]);
            }
        }
        setModified(true);
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            if (frame.isBarnDoor() || frame.isDoor()) {
                frame.setModified(true);
            }
        }
    }

    public boolean isFreeStandingColumn() {
        return freeStandingColumn;
    }

    public void setFreeStandingColumn(boolean freeStandingColumn) {
        this.freeStandingColumn = freeStandingColumn;
    }

    /**
     * Only shippable doorways add a width dimension, offset by dimOffset. The mover listener is
     * attached once. Children are asked for their own dimensions either way.
     */
    public void populateDimensionForPlanDetail(PlanDetailEntity planDetailEntity, IceDimensionUpdater updater) {
        if (isShippableItem()) {
            Point3f _dimPoint = new Point3f(getWidth() / 2f, planDetailEntity.getFirstDimensionLineOffset(), 0);
            MathUtilities.point3fAdd(_dimPoint, dimOffset);
            IceDimension idWidth = updater.addDimension(this, this, new Point3f(0, 0, 0), new Point3f(this.getWidth(), 0, 0), _dimPoint, this.getWidth());
            idWidth.calculateDimensionShapes();
            // The listener check stops a repeated call from stacking movers.
            if (idWidth.getIceNodesListeners() == null) {
                idWidth.addIceNodeListener(new PlanDetailDimensionMover(planDetailEntity, this, dimOffset));
            }
        }

        for (Iterator itr = getChildren(); itr.hasNext();) {
            Object object = itr.next();
            if (object instanceof AutoDimensionable) {
                ((AutoDimensionable) object).populateDimensionForPlanDetail(planDetailEntity, updater);
            }
        }
    }


    /**
     * The height is measured along local x from the origin, and is added on every call before the
     * inherited dimensions.
     */
    public void populateDimensionForElevation(TransformableEntity space, IceDimensionUpdater updater, int type, BitSet set, float ceilingHeight, float segmentTop) {

            IceDimension id = updater.addDimension(this, this, new Point3f(0, 0, 0), new Point3f(this.getHeight(), 0, 0), new Point3f(0, 0, 0), this.getHeight());
            id.calculateDimensionShapes();

        super.populateDimensionForElevation(space, updater, type, set, ceilingHeight, segmentTop);

    }

    public void quoteSummaryAdd(QuoteSummary quoteSummary) {
        if (isShippableItem()) {
            super.quoteSummaryAdd(quoteSummary);
        }
    }

    /**
     * Only a doorway holding an AbstractFrame child counts. That child switches quoting, CAD, tags
     * and plan detail over to the inherited behaviour.
     */
    public boolean isShippableItem() {
        return isDoorway() && getChildByType(new AbstractFrameFilter()) != null;
    }

    public boolean isDoor() {
        return isArchDoor() || isShippableItem();
    }

    public boolean isWallSegment() {
        return getCurrentOption().getId().equalsIgnoreCase("Arch_Wall_Segment");
    }

    /**
     * True when the base lies within 0.001 of the sub wall's start.
     */
    public boolean isStartSegment() {
        if (getParentSubWall() != null) {
            return MathUtilities.isSameFloat(getBasePoint3f().x, 0.0f, 0.001f);
        }
        return false;
    }

    /**
     * True when the base plus length comes within 0.001 of the sub wall's length.
     */
    public boolean isEndSegment() {
        AbstractSubWall subWall = getParentSubWall();
        if (subWall != null) {
            return MathUtilities.isSameFloat(getBasePoint3f().x + getLength(), subWall.getLength(), 0.001f);
        }
        return false;
    }

    public String getToolTip(Point3f mousePoint) {
        String styleName;
        String toolTip = "";
        styleName = getDescription();
        if (styleName == null) {
            styleName = "";
        }
        toolTip = "Style - " + styleName + "\nSize - " + MeasurementUtility.parseUnitToString((double) getXDimension());

        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            // Falls back to the segment's description, and underscores become spaces.
            String framedStyleName = getAttributeValueAsString("DWL_Frame_Style_Name", styleName);
            framedStyleName = framedStyleName.replace('_', ' ');
            toolTip += "\n\n Style - " + framedStyleName +
                "\nSize - " + MeasurementUtility.parseUnitToString((double) frame.getXDimension());
        }
        return toolTip;
    }

    public String getStringWidth() {
        return MeasurementUtility.parseUnitToString(getICEcycleWidth().floatValue(), 0);
    }

    /**
     * Uses the bottom frame's width when there is one, and the inherited width otherwise.
     */
    public Float getICEcycleWidth() {
        AbstractFrame frame = getBottomFrame();
        if (frame == null) {
            return super.getICEcycleWidth().floatValue();
        }
        else {
            return frame.getWidth();
        }
    }

    public DrawMode[] getInsertionTypes(){
        return new DrawMode[]{DrawMode.STAMP};
    }

    /**
     * Only names starting with "RestingPP" count. In skip mode the list is limited to
     * RestingPP9–RestingPP16.
     */
    private boolean isValidRestingPoint(String s, boolean skipRedundantPoints) {
        if (!s.startsWith("RestingPP")) {
            return false;
        }
        if (skipRedundantPoints) {
            return s.equals("RestingPP9") ||
                    s.equals("RestingPP10") ||
                    s.equals("RestingPP11") ||
                    s.equals("RestingPP12") ||
                    s.equals("RestingPP13") ||
                    s.equals("RestingPP14") ||
                    s.equals("RestingPP15") ||
                    s.equals("RestingPP16");
        }
        return true;
    }

    @Override
    public float getRequiredDoorWidth(){
        return super.getRequiredDoorWidth() + 1.5f;
    }
}
