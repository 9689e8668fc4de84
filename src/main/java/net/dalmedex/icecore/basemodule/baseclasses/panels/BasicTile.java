package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.test3d.BasicRectangle;
import net.lanmerex.icebox.ice3dviewer.test3d.RectangularPolygon;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

public class BasicTile extends TransformableTriggerUser implements TileInterface, Splitable, InfoPaintable,
        AutoDimensionable, PanelChildrentInterface {
    /*
     * ----------------------------------------------------------------------------------------------------
     * Constants
     * ----------------------------------------------------------------------------------------------------
     */
    private static Logger logger = Logger.getLogger(BasicTile.class);

    public static final String PANELTILE_FINISH = "PANELTILE-FINISH";
    public static final String EXTRUSION_BOX = "EXTRUSION-BOX";
    /** Size that the tile dimensions will be decreased by for drawing purposes */
    public static float TILE_PAINTING_SHRINK_SIZE = 0.5f;
    /**
     * Texture repeat size in model units, used to tile the finish across the width and height.
     */
    public static final float PANEL_TEX_DEFAULT_X = 19f;
    public static final float PANEL_TEX_DEFAULT_Y = 19f;
    public static final float PANEL_LIGHTMAP_DEFAULT_X = 240f;
    public static final float PANEL_LIGHTMAP_DEFAULT_Y = 150f;
    private float originalTileWidth;
    private float originalTileHeight;
    /**
     * One instance shared by every tile. Its reflection group is added to each tile's model when
     * reflections are on.
     */
    private static RectangularPolygon panelReflection = new RectangularPolygon();
    private boolean invalid = false;
    /*
     * ----------------------------------------------------------------------------------------------------
     * Geometric Data
     * ----------------------------------------------------------------------------------------------------
     */
    /**
     * These corners start from the bottom left of the tile's front face
     */
    private Vector<Point3f> corners = new Vector<Point3f>(4, 1);
    /**
     * These corners start from the bottom left of the tile's front face
     */
    private Vector<Point3f> realCorners = new Vector<Point3f>(4, 1);
    /**
     * These edges are indexed as start0, top1, end2, bottom3
     */
    protected VectorWithUndo<StickLineInterface> edges = new VectorWithUndo<StickLineInterface>(4, 1);
    private BoundingCube elevationCube = new BoundingCube();
    private BoundingCube sideBSelectionCube;
    /*
     * ----------------------------------------------------------------------------------------------------
     * Drawing Data
     * ----------------------------------------------------------------------------------------------------
     */
    private Ice2DImageNode imageNode;
    private Ice2DTextNode customDescNode = null;
    private Ice2DImageNode sideBImageNode;
    private Ice2DSelectionLabelNode selectionLabelNode;
    private Ice2DShapeNode tileShapeNode;
    private Color tintColor;
    private boolean isTiled = false;
    private float alpha = 1.0f;
    private float uScale = 1.0f;
    private float vScale = 1.0f;
    private float uvRotation = 0.0f;
    private Rectangle2D rectangle;
    private Matrix4f shapeMatrix = new Matrix4f();
    /*
     * ----------------------------------------------------------------------------------------------------
     * Insertion Point Data
     * ----------------------------------------------------------------------------------------------------
     */
    protected Point3f svgElevationIP = new Point3f();
    private Point3f svgCenterMountIP = new Point3f();
    private Point3f svgFaceMountIP = new Point3f();
    private Point3f aseCenterMountIP = new Point3f();
    protected Point3f aseFaceMountIP = new Point3f();
    private Vector3f svgElevationScaleVector = new Vector3f(1, 1, 1);
    private Vector3f cadPlanScaleVector = new Vector3f(1, 1, 1);
    private static final String PATH_CONCAT = "../../";
    /*
     * ----------------------------------------------------------------------------------------------------
     * Dimensions
     * ----------------------------------------------------------------------------------------------------
     */
    private IceDimension verticalIceDimension = null;
    private IceDimension horizontalIceDimension = null;
    /*
     * ----------------------------------------------------------------------------------------------------
     * Stickiness
     * ----------------------------------------------------------------------------------------------------
     */
    private BasicInnerExtrusionSet.ReferenceInfo startRefInfo = null;
    private BasicInnerExtrusionSet.ReferenceInfo endRefInfo = null;
    private BasicInnerExtrusionSet.ReferenceInfo topRefInfo = null;
    private BasicInnerExtrusionSet.ReferenceInfo bottomRefInfo = null;
    /*
     * ----------------------------------------------------------------------------------------------------
     * Height Extension
     * ----------------------------------------------------------------------------------------------------
     */
    protected boolean heightExtendedTile = false;
    /*
     * ----------------------------------------------------------------------------------------------------
     * Miscellaneous
     * ----------------------------------------------------------------------------------------------------
     */
    private int tileIndex = -1;
    private int numberOfSpannedTiles = 1;
    private String tileTypeBeforeMerge = null;

    /*
     * ----------------------------------------------------------------------------------------------------
     * Constructors
     * ----------------------------------------------------------------------------------------------------
     */
    public BasicTile(String name, TypeObject typeObject, OptionObject optionObject) {
        super(name, typeObject, optionObject);
        // Tiles made without edges select in orange, and tiles made from edges select in blue.
        selectedColor = new Color(251, 106, 00);
        for (int cornerIndex = 0; cornerIndex < 4; cornerIndex++) {
            corners.add(new Point3f());
            realCorners.add(new Point3f());
            edges.add(null);
        }
        setupNamedPoints();
        setupNamedScales();
    }

    public BasicTile(String name, TypeObject typeObject, StickLineInterface firstEdge, StickLineInterface secondEdge,
            StickLineInterface thirdEdge, StickLineInterface fourthEdge) {
        this(name, typeObject, typeObject.getDefaultOption(), firstEdge, secondEdge, thirdEdge, fourthEdge);
    }

    public BasicTile(String name, TypeObject typeObject, OptionObject optionObject, StickLineInterface firstEdge,
            StickLineInterface secondEdge, StickLineInterface thirdEdge, StickLineInterface fourthEdge) {
        super(name, typeObject, optionObject);
        selectedColor = Color.BLUE;
        // Edges go in as start, top, end and bottom, matching the edge index order.
        edges.add(0, firstEdge);
        edges.add(1, secondEdge);
        edges.add(2, thirdEdge);
        edges.add(3, fourthEdge);
        for (int cornerIndex = 0; cornerIndex < 4; cornerIndex++) {
            corners.add(new Point3f());
            realCorners.add(new Point3f());
        }
        setupNamedPoints();
        setupNamedScales();
        // Corners and named points must exist before this runs, since calculating builds on them.
        calculate();
    }

    /*
     * ----------------------------------------------------------------------------------------------------
     * Methods
     * ----------------------------------------------------------------------------------------------------
     */
    @Override
    public void solve() {
        // A tile whose corner list does not hold exactly four points is destroyed instead of
        // solved. Every constructor here adds four.
        if (corners.size() != 4) {
            IceApp.showLogError("Found tile which did not load properly.\nRemoving it.\n"
                + "Tile Type: " + getOptionId());
            destroy();
            return;
        }
        super.solve();
    }

    @Override
    public void modifyCurrentOption() {
        // The indicators are refreshed before the superclass changes the option, so it sees the
        // current width, height and bottom tile values.
        validateIndicators();
        super.modifyCurrentOption();
        handleGlassTile();
    }

    protected void validateIndicators() {
        // Dimensions are recomputed first so the indicators reflect the current edges.
        calculateDimensionsCenterPoint();
        // Rounds half up for positive widths, for example 23.6 becomes 24 and 23.4 becomes 23.
        modifyAttributeValue("Panel_Width_Indicator", (int) (getXDimension() + .5f)
                + "");
        applyChangesForAttribute("isBottomTile", isBottomTileInBasePanel() + "");
        float height = getYDimension();
        if (isNoTile()) {
            // A no tile always reports a height of 1.
            height = 1.0f;
        }
        modifyAttributeValue("Panel_Height_Indicator", height + "");
    }

    public void calculateCorners() {
        // Corner 0 joins the start and bottom edges, 1 the start and top, 2 the end and top, and 3
        // the end and bottom. So the list runs bottom left, top left, top right, bottom right.
        calculateCorner(0, 0, 3);
        calculateCorner(1, 0, 1);
        calculateCorner(2, 2, 1);
        calculateCorner(3, 2, 3);
    }

    public void calculateCorner(int cornerIndex, int startEdgeIndex, int endEdgeIndex) {
        StickLineInterface firstStickLine = edges.get(startEdgeIndex);
        StickLineInterface secondStickLine = edges.get(endEdgeIndex);
        // If either edge is missing, the corner keeps its previous point. The first constructor
        // fills all four edges with null, so corners stay at the origin until edges are set.
        if ((firstStickLine == null) || (secondStickLine == null)) {
            return;
        }

        Point3f firstStartPoint = firstStickLine.getStartPoint().getPoint();
        Point3f firstEndPoint = firstStickLine.getEndPoint().getPoint();
        Point3f secondStartPoint = secondStickLine.getStartPoint().getPoint();
        Point3f secondEndPoint = secondStickLine.getEndPoint().getPoint();

        Point3f intersection = getIntersectionPoint(firstStartPoint, firstEndPoint, secondStartPoint,
            secondEndPoint);
        // This swaps in the intersection point object itself rather than writing into the existing
        // point.
        corners.setElementAt(intersection, cornerIndex);
    }

    @Override
    protected void calculateDimensionsCenterPoint() {
        super.calculateDimensionsCenterPoint();
        // A sub tile keeps only what the superclass computes and gets no corners, mount points or
        // named points here.
        if (isSubTile()) {
            return;
        }

        calculateCorners();
        Point3f startBottomCorner = new Point3f(0.0f, 0.0f, 0.0f);
        Point3f endBottomCorner = new Point3f(0.0f, 0.0f, 0.0f);
        Point3f startTopCorner = new Point3f(0.0f, 0.0f, 0.0f);
        Point3f endTopCorner = new Point3f(0.0f, 0.0f, 0.0f);
        StickLineInterface startEdge = getStartEdge();
        StickLineInterface endEdge = getEndEdge();
        StickLineInterface topEdge = getTopEdge();
        StickLineInterface bottomEdge = getBottomEdge();
        double startExtVal = getAdjustmentValue(startEdge, 0).getAdjustmentInInchesD();
        double endExtVal = getAdjustmentValue(endEdge, 0).getAdjustmentInInchesD();
        double topExtVal = getAdjustmentValue(topEdge, 1).getAdjustmentInInchesD();
        double bottomExtVal = getAdjustmentValue(bottomEdge, 2).getAdjustmentInInchesD();

        Point3f sbc = corners.get(0);
        Point3f ebc = corners.get(3);
        // The top corners are copied because the height extension below shifts their y. The stored
        // corners and the bottom corners are left unchanged.
        Point3f stc = new Point3f(corners.get(1));
        Point3f etc = new Point3f(corners.get(2));

        // If this is a height extended tile then extend stc and etc
        if (isHeightExtendedTile()) {
            // The extension is worked out from the unextended height between the start corners.
            float height = (stc.y - sbc.y);
            float heightExtension = getExtendedHeight(height);
            stc.y += heightExtension;
            etc.y += heightExtension;
        }

        // Start and end extrusions widen the tile outward, and top and bottom extrusions grow it
        // upward and downward. For example, with corners x 0 to 30 and y 0 to 20, and every
        // adjustment 1, the width is 32 and the height is 22 when the corners are level.
        startBottomCorner.x = (float) (sbc.x - startExtVal);
        startBottomCorner.y = (float) (sbc.y - bottomExtVal);
        endBottomCorner.x = (float) (ebc.x + endExtVal);
        endBottomCorner.y = (float) (ebc.y - bottomExtVal);
        startTopCorner.x = (float) (stc.x - startExtVal);
        startTopCorner.y = (float) (stc.y + topExtVal);
        endTopCorner.x = (float) (etc.x + endExtVal);
        endTopCorner.y = (float) (etc.y + topExtVal);

        float tileWidth = Math.abs(MathUtilities.calculateLength(endBottomCorner, startBottomCorner));
        float tileHeight = Math.abs(MathUtilities.calculateLength(startTopCorner, startBottomCorner));
        // The unadjusted size is recorded before the parent check, so it is set even for a tile
        // with no parent panel.
        originalTileWidth = tileWidth;
        originalTileHeight = tileHeight;
        PanelInterface ci = getParentPanel();
        if (ci == null) {
            return;
        }

        /** Determine the oversized tile tileWidth and tileHeight */
        Point3f center = MathUtilities.calculateMidpoint(startBottomCorner, endTopCorner);
        // The center is taken in panel space and converted into this tile's space. The parent
        // panel must therefore be a TransformableEntity.
        Point3f localtransformed = MathUtilities.convertSpaces(new Point3f(center), (TransformableEntity) ci, this);
        calculateDimensionAndCenterPointForOversizedTile(tileWidth, tileHeight, center, localtransformed);

        // The z coordinate is forced to 0, so the center lies on the tile's plane.
        setGeometricCenterPointLocal(new Point3f(localtransformed.x, localtransformed.y, 0));
        // record the various mount points
        calculateSVGElevationIP(startBottomCorner, endBottomCorner, ci);
        // The x coordinate is the tile's left edge, half the width left of center. The z
        // coordinate is half the depth back.
        svgCenterMountIP = new Point3f(localtransformed.x - getXDimension() / 2f, 0, -getZDimension() / 2f);
        svgFaceMountIP = calculateSVGIP(localtransformed);
        aseCenterMountIP = new Point3f(localtransformed);
        calculateASEFaceMountIP(new Point3f(localtransformed));
        setupRealCornerNamedPoints(startBottomCorner, endBottomCorner, startTopCorner, endTopCorner);
    }

    protected Point3f calculateSVGIP(Point3f localtransformed) {
        return new Point3f(localtransformed.x - getXDimension() / 2f, 0, 0f);
    }

    protected void calculateSVGElevationIP(Point3f startBottomCornerPanelSpace, Point3f endBottomCornerPanelSpace,
        PanelInterface ci) {
        // Side 1 anchors the elevation at the end bottom corner and every other side at the start
        // bottom corner. The point is raised by half the shrink size, 0.25 at the default.
        if (getSide() == 1) {
            svgElevationIP = MathUtilities.convertSpaces(new Point3f(endBottomCornerPanelSpace),
                (TransformableEntity) ci, this);
        } else {
            svgElevationIP = MathUtilities.convertSpaces(new Point3f(startBottomCornerPanelSpace),
                (TransformableEntity) ci, this);
        }
        svgElevationIP.y += TILE_PAINTING_SHRINK_SIZE / 2f;
    }

    protected void calculateASEFaceMountIP(Point3f localtransformed) {
        // This modifies and keeps the given point, so callers pass a copy. It is moved forward by
        // half the panel depth, for example 2 for a panel 4 deep.
        aseFaceMountIP = localtransformed;
        // Needs a parent panel. The only caller here runs it after the null check.
        aseFaceMountIP.add(new Point3f(0, 0, getParentPanel().getZDimension() / 2f));
    }

    @Override
    public PanelInterface getParentPanel() {
        EntityObject ent = getParentEntity();
        // Walks up through every ancestor and returns the nearest one that is a panel, or null if
        // there is none.
        while (ent != null) {
            if (ent instanceof PanelInterface) {
                return (PanelInterface) ent;
            }
            ent = ent.getParentEntity();
        }
        return null;
    }

    protected void setupRealCornerNamedPoints(Point3f startBottomCorner, Point3f endBottomCorner,
        Point3f startTopCorner, Point3f endTopCorner) {
        addNamedPoint("Start Bottom Corner", startBottomCorner);
        addNamedPoint("End Bottom Corner", endBottomCorner);
        addNamedPoint("Start Top Corner", startTopCorner);
        addNamedPoint("End Top Corner", endTopCorner);
    }

    protected void setTileDimensions(float width, float height) {
        setXDimension(width);
        setYDimension(height);
    }

    /**
     * Adjustment 0 reads the edge's extrusion value, 1 its top extrusion value and 2 its bottom
     * extrusion value
     */
    @Override
    public AdjustmentValue getAdjustmentValue(StickLineInterface edge, int adjustment) {
        String currentOptionId = getCurrentOption().getId();
        // A null edge or any other adjustment number yields a zero adjustment with no key. Values
        // are looked up by the current option's id.
        AdjustmentValue value = new AdjustmentValue(null, 0.0f);
        if (edge != null) {
            switch (adjustment) {
            case 0:
                value = edge.getExtrusionAdjValue(currentOptionId);
                break;
            case 1:
                value = edge.getTopExtrusionAdjValue(currentOptionId);
                break;
            case 2:
                value = edge.getBottomExtrusionAdjValue(currentOptionId);
                break;
            default:
                break;
            }
        }

        return value;
    }

    public String getTextureFilePath() {
        String result = "";
        String key = getMaterialKey();
        if (key != null) {
            // This also replaces the tile's current material. The result is empty when there is no
            // key or no material.
            myIceMaterial = getIceMaterial(key);
            if (myIceMaterial != null) {
                result = myIceMaterial.getTextureMapName();
            }
        }
        return result;
    }

    /**
     * Builds the tile's 3D model for a proxy entity, applies its material and then draws its
     * children.
     */
    @Override
    public void draw3DForProxyEntity(Group parentNode, int index) {
        myIceMaterial = null;
        if (isDirty(index) && (shouldDraw())) {
            // A near zero width returns before the children are drawn, so a degenerate tile hides
            // its children in the proxy drawing as well.
            if (getXDimension() < .001f) {
                return;
            }
            // Unlike draw3D, this builds a new branch each time and keeps no references in fields,
            // so nothing is destroyed first.
            TransformGroup tGroup = new TransformGroup();
            Transform3D transformer = new Transform3D();
            Matrix4f layeredWorld = Xith3DViewTransform.getViewMatrix();
            Matrix4f worldTransform = new Matrix4f();
            worldTransform.setIdentity();
            // The model matrix is view, then entity world, then ASE transform, in that order.
            worldTransform.mul(layeredWorld);
            worldTransform.mul(getEntWorldSpaceMatrix());
            TransformGroup evTrans = new TransformGroup();
            Switch evSwitch = new Switch();
            Transform3D evT = new Transform3D();
            // The debug transform is cloned before the ASE matrix is multiplied in. Debug nodes
            // therefore sit in entity space without the model's ASE offset.
            evT.set((Matrix4f) worldTransform.clone());
            worldTransform.mul(getEntityASETransformMatrix());
            transformer.set(worldTransform);
            tGroup.setTransform(transformer);
            IceBranchGroup iceBranchGroup = new IceBranchGroup(this);
            if (getMaterialKey() != null) {
                myIceMaterial = getIceMaterial(getMaterialKey());
            }
            Group group = get3DModel();
            generateMultiTexMapping();

            applyMaterials(group);
            tGroup.addChild(group);
            if (IceBoxApp.REFLECTIONS) {
                Group reflection = panelReflection.getBothSides();
                tGroup.addChild(reflection);
            }

            // Child 0 is an empty group, so switching to 0 hides the tile without rebuilding it.
            // Child 1 holds the tile.
            Switch layerSwitch = new Switch();
            layerSwitch.addChild(new Group());
            layerSwitch.addChild(tGroup);
            layerSwitch.setWhichChild(1);
            iceBranchGroup.addChild(layerSwitch);

            parentNode.addChild(iceBranchGroup);

            // Debugging nodes
            if (IceBoxApp.DRAW_EXTRA_NODES) {
                evTrans.setTransform(evT);
                evTrans.addChild(new Cross3D(new Vector3f(getGeometricCenterPointLocal().x,
                    getGeometricCenterPointLocal().y, 0), new Vector3f(10f, 10f, 10f), new Colorf(1.0f, 1.0f,
                    0.0f)));
                evTrans.addChild(new Ice3DBoundingCube(getBoundingCube(), new Colorf(Color.yellow)));
                evSwitch.addChild(evTrans);
                evSwitch.addChild(new Group());
                // Child 1 is the empty group, so the debug nodes are built but start hidden.
                evSwitch.setWhichChild(1);
                iceBranchGroup.addChild(evSwitch);
            }
            if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
                Utility3D.traverseSetTransparency(group, .75f);
                evTrans.addChild(getUCSIcon().sharedCopy());
            }
            setNotDirty(index);
        } else if (!shouldDraw()) {
        }
        drawChildren3DForProxyEntity(parentNode, index);
    }

    public boolean useTransformablesDraw3D() {
        return false;
    }

    @Override
    public void draw3D(Group parentNode, int index) {
        // When this returns true, drawing goes to the transformable drawing in the superclass and
        // none of the steps below run.
        if (useTransformablesDraw3D()) {
            super.draw3D(parentNode, index);
        } else {
            myIceMaterial = null;
            if (isDirty(index) && (shouldDraw())) {
                destroy3D();
                // destroy3D runs before the width check, so a tile that shrinks below 0.001 drops
                // its old geometry instead of leaving it on screen.
                if (getXDimension() < .001f) {
                    return;
                }
                entityMainTG = new TransformGroup();
                entityMainT = new Transform3D();
                Matrix4f layeredWorld = Xith3DViewTransform.getViewMatrix();
                Matrix4f worldTransform = new Matrix4f();
                worldTransform.setIdentity();
                worldTransform.mul(layeredWorld);
                worldTransform.mul(getEntWorldSpaceMatrix());
                entityDebugTG = new TransformGroup();
                debugSwitch = new Switch();
                entityDebugT = new Transform3D();
                entityDebugT.set((Matrix4f) worldTransform.clone());
                worldTransform.mul(getEntityASETransformMatrix());
                entityMainT.set(worldTransform);
                entityMainTG.setTransform(entityMainT);
                iceBranch = new IceBranchGroup(this);
                if (getMaterialKey() != null) {
                    myIceMaterial = getIceMaterial(getMaterialKey());
                }
                model3D = get3DModel();
                generateMultiTexMapping();
                applyMaterials(model3D);
                entityMainTG.addChild(model3D);
                if (IceBoxApp.REFLECTIONS) {
                    Group reflection = panelReflection.getBothSides();
                    entityMainTG.addChild(reflection);
                }

                layer3DSwitch = new Switch();
                layer3DSwitch.addChild(new Group());
                layer3DSwitch.addChild(entityMainTG);
                layer3DSwitch.setWhichChild(1);
                iceBranch.addChild(layer3DSwitch);
                parentNode.addChild(iceBranch);

                // Debugging nodes
                if (IceBoxApp.DRAW_EXTRA_NODES) {
                    entityDebugTG.setTransform(entityDebugT);
                    entityDebugTG.addChild(new Cross3D(new Vector3f(getGeometricCenterPointLocal().x,
                        getGeometricCenterPointLocal().y, 0), new Vector3f(10f, 10f, 10f), new Colorf(1.0f, 1.0f,
                        0.0f)));
                    entityDebugTG.addChild(new Ice3DBoundingCube(getBoundingCube(), new Colorf(Color.yellow)));
                    debugSwitch.addChild(entityDebugTG);
                    debugSwitch.addChild(new Group());
                    debugSwitch.setWhichChild(1);
                    iceBranch.addChild(debugSwitch);
                }
                if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
                    Utility3D.traverseSetTransparency(model3D, .75f);
                    entityDebugTG.addChild(getUCSIcon().sharedCopy());
                }
                // Selections are synced after the new nodes exist, so the selection display
                // attaches to the rebuilt branch.
                syncSelections();
                setNotDirty(index);
            } else if (!shouldDraw()) {
                destroy3D();
            }
            drawChildren3D(parentNode, index);
        }
    }

    protected boolean isASEDefault() {
        // True only when the ASE file attribute is exactly this name.
        if ("WoodSegment.ASE".equals(getAttributeValueAsString("ASE_File"))) {
            return true;
        }
        return false;
    }

    protected void applyMaterials(Group group) {
        applyMaterialsTo3DModel(group);
    }

    /**
     * A shape whose name carries a UV3 finish signature key gets the material for that key
     * instead of the given one
     */
    @Override
    public void oldApplyMaterialsTo3DShape(String shapeName, IceMaterial material, Shape3D shape) {
        String finishSignatureKey = Utility3D.getUV3FinishSignatureKeyFromShapeName(shapeName);
        if (finishSignatureKey != null) {
            material = getActualIceMaterial(finishSignatureKey);
        }
        // Shapes with no material are left as they are.
        if (material != null) {
            material.applyTo(shape);
        }
    }

    @Override
    public Group get3DModel() {
        if (!useTransformablesDraw3D()) {
            model3D = new Group();
            // Polygon tiles are built from rectangles here. Others come from the current option's
            // model.
            if (shouldUsePolygon()) {
                model3D = create3DGeometry();
            } else {
                model3D = currentOption.get3dModel(null, null);
            }
            return model3D;
        }
        return super.get3DModel();
    }

    /**
     * Builds the tile from a finish rectangle and an extrusion box rectangle set back behind it
     */
    protected Group create3DGeometry() {
        model3D = new Group();
        float depth = 0.0f;
        float finishWidth = getWidth() - TILE_PAINTING_SHRINK_SIZE;
        float finishHeight = getHeight() - TILE_PAINTING_SHRINK_SIZE;
        // The texture repeats once per 19 units, so a width of 38 gives 2 repeats across.
        float uRepeat = getWidth() / PANEL_TEX_DEFAULT_X;
        float vRepeat = getHeight() / PANEL_TEX_DEFAULT_Y;
        // The finish sits at depth 0, shrunk by the paint shrink size, in front of a full size
        // extrusion box set back by the same amount. The box shows as a border around the finish.
        // Each shape name is the constant, then "_UV3_", then the constant again, so
        // oldApplyMaterialsTo3DShape can find a finish signature key in it.
        BasicRectangle finishRectangle = new BasicRectangle("PANELTILE-FINISH_UV3_PANELTILE-FINISH",
            new Point3f(finishWidth, -finishHeight, depth), new Point3f(finishWidth, finishHeight, depth),
            new Point3f(-finishWidth, finishHeight, depth), new Point3f(-finishWidth, -finishHeight, depth),
            uRepeat, vRepeat);
        BasicRectangle extrusionRectangle = new BasicRectangle("EXTRUSION-BOX_UV3_EXTRUSION-BOX",
            new Point3f(getWidth(), -getHeight(), depth - TILE_PAINTING_SHRINK_SIZE),
            new Point3f(getWidth(), getHeight(), depth - TILE_PAINTING_SHRINK_SIZE),
            new Point3f(-getWidth(), getHeight(), depth - TILE_PAINTING_SHRINK_SIZE),
            new Point3f(-getWidth(), -getHeight(), depth - TILE_PAINTING_SHRINK_SIZE), uRepeat, vRepeat);
        model3D.addChild(finishRectangle);
        model3D.addChild(extrusionRectangle);
        return model3D;
    }

    protected boolean shouldUsePolygon() {
        // Glass tiles use the option's own 3D model rather than the built rectangles.
        if (isGlassTile()) {
            return false;
        }
        return true;
    }

    @Override
    public String getMultiTags(SolutionSetting setting) {
        return super.getMultiTags(setting);
    }
}
