/*
 * Models one rectangular tile of a panel, bounded by four stick-line edges kept in slots 0 start,
 * 1 top, 2 end and 3 bottom. Corners are the intersections of neighbouring edges, and the tile's
 * size, center and mount points come from those corners pushed outward by each edge's pull back.
 * The tile is drawn as generated 3D rectangles with two-unit texture coordinates, as a plan
 * rectangle, and as elevation images, selection cubes, tags and auto dimensions chosen by the
 * tile's real side and the view side. Splits find or create inner extrusions, clone the tile and
 * re-point its top/bottom or start/end edges before solving the parent panel. Merging marks a
 * master tile with an oversize delta and turns its neighbour into a No Tile slave through the
 * Auto_Spanned_Tile attribute. Corners, real corners, edge references, the height-extension flag
 * and the span count are saved to and read back from XML.
 */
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
import java.awt.Font;
import java.io.IOException;
import java.util.Iterator;
import javax.vecmath.Vector3d;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.main.materials.Material;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.InnerExtrusionSetInterface;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.spatial.bounds.BoundingSphere;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DTiledImageNode;
import net.lanmerex.icelib.main.CatalogMapping;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.UV3Map;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.dataimport.util.UV3Parser;
import net.dalmedex.icebox.selection.parser.MaterialPathParser;
import net.dalmedex.icebox.utilities.Resource;
import javax.swing.tree.DefaultMutableTreeNode;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.ImageCreator;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionGroupInterface;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.util.BitSet;
import java.util.Collection;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.utilities.SelectionUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import java.util.Enumeration;
import java.util.TreeMap;
import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.menus.Menus;
import net.dalmedex.icecore.basemodule.interfaces.panels.BottomExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopExtrusionInterface;
import net.dalmedex.icecore.plugin.util.PluginUtilities;
import java.util.SortedSet;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.attributes.LinearUnitAttribute;
import java.util.TreeSet;
import net.lanmerex.icebox.iceoutput.core.PlotPaintable;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.report.ManufacturingReportable;
import net.lanmerex.utilities.FloatCompare;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

/**
 * A tile bounded by four edge slots (0..3), in which a null slot means that edge is missing.
 *
 * A tile inside a panel: draws its plan rectangle, its elevation image for each side, and its
 * elevation tags.
 */
public class BasicTile extends TransformableTriggerUser implements TileInterface, Splitable, InfoPaintable,
        AutoDimensionable, PanelChildrentInterface {
    /*
     * ----------------------------------------------------------------------------------------------------
     * Constants
     * ----------------------------------------------------------------------------------------------------
     */
    private static Logger logger = Logger.getLogger(BasicTile.class);

    /**
     * The same text appears on both sides of the _UV3_ marker in the name of the finish rectangle
     * that create3DGeometry builds, which is how generateMultiTexMapping finds that shape.
     */
    public static final String PANELTILE_FINISH = "PANELTILE-FINISH";
    public static final String EXTRUSION_BOX = "EXTRUSION-BOX";
    /**
     * Inset shared by several derivations: the finish rectangle shrinks by it, the extrusion box
     * is set back by it, the elevation insertion point is raised by half of it, the SVG elevation
     * scale height loses it and the ASE scale uses it for x and y. It is public and not final, so
     * changing it affects every tile drawn afterwards.
     */
    public static float TILE_PAINTING_SHRINK_SIZE = 0.5f;
    /**
     * Texture repeat divisors: create3DGeometry divides width and height by these, so a 38 by 19
     * tile repeats its texture 2 by 1 times, and generateMultiTexMapping uses the same 19 inline.
     */
    public static final float PANEL_TEX_DEFAULT_X = 19f;
    public static final float PANEL_TEX_DEFAULT_Y = 19f;
    /**
     * Light-map extents; generateMultiTexMapping computes the same 240 (as 640 - 400f) and 150
     * inline when it maps texture unit 0.
     */
    public static final float PANEL_LIGHTMAP_DEFAULT_X = 240f;
    public static final float PANEL_LIGHTMAP_DEFAULT_Y = 150f;
    // remember this panel's orginal height and width, this should be handy when you adjust tiles
    private float originalTileWidth;
    /**
     * Width and height are both set by calculateDimensionsCenterPoint from the pulled-back corners
     * before any span or conceal adjustment widens the tile, so they keep the size the edges alone
     * give.
     */
    private float originalTileHeight;
    /**
     * One reflection polygon shared by every tile; when reflections are on, draw3D and
     * draw3DForProxyEntity add its getBothSides group under each tile's transform.
     */
    private static RectangularPolygon panelReflection = new RectangularPolygon();
    /**
     * Set to true by checkValid when the corners show the tile has collapsed; isInvalid reruns
     * checkValid before reading it, and only setInvalid sets it back.
     */
    private boolean invalid = false;
    /*
     * ----------------------------------------------------------------------------------------------------
     * Geometric Data
     * ----------------------------------------------------------------------------------------------------
     */
    private Vector<Point3f> corners = new Vector<Point3f>(4, 1);
    /**
     * These corners start from the bottom left of the tile's front face
     */
    private Vector<Point3f> realCorners = new Vector<Point3f>(4, 1);
    /**
     * Four edge slots, 0 start, 1 top, 2 end and 3 bottom, as the getters read them. A null slot
     * is a missing edge. Each corner is the intersection of two neighbouring slots, so changing a
     * slot has to be followed by recomputing the corners that touch it, which the named setters do
     * for their two corners.
     */
    protected VectorWithUndo<StickLineInterface> edges = new VectorWithUndo<>(4, 1);
    //sets the bounding area used for selections in the elevation
    private BoundingCube elevationCube = new BoundingCube();
    /**
     * Copy of elevationCube turned and shifted to the mirrored side B position by
     * drawSideBSelectionCube; cubeContains tests rays against it while a side B cube node exists.
     */
    private BoundingCube sideBSelectionCube;
    /*
     * ----------------------------------------------------------------------------------------------------
     * Drawing Data
     * ----------------------------------------------------------------------------------------------------
     */
    private Ice2DImageNode imageNode;
    /**
     * Created by drawCustomItemText when the material has a custom description, and detached and
     * cleared in destroy2DElevation.
     */
    private Ice2DTextNode customDescNode = null;
    /**
     * Replaced on every drawSideB call; it holds the mirrored side B elevation image.
     */
    private Ice2DImageNode sideBImageNode;
    /**
     * Label carrying the option description; drawSelectionLabelNode makes it visible only while
     * selected and setSelected keeps it in step afterwards.
     */
    private Ice2DSelectionLabelNode selectionLabelNode;
    /**
     *  The 2D node representing the tile's shape.
     */
    private Ice2DShapeNode tileShapeNode;
    /**
     * Tint, tiling flag, alpha, UV scales and rotation are written by
     * createElevationImage(Ice2DContainer, int) and read by draw2DImageNode, so in each draw the
     * image has to be created before the image node that uses these values.
     */
    private Color tintColor;
    private boolean isTiled = false;
    private float alpha = 1.0f;
    private float uScale = 1.0f;
    private float vScale = 1.0f;
    private float uvRotation = 0.0f;
    /**
     * Plan footprint built by draw2DShapeNode (x dimension by z dimension) and reused by
     * drawPlanDetail, so plan detail shows the size from the last plan draw.
     */
    private Rectangle2D rectangle;
    /**
     * Returned by calculate2DShapeMatrix on every call, so a caller holding the result sees it
     * overwritten the next time the matrix is computed.
     */
    private Matrix4f shapeMatrix = new Matrix4f();
    /*
     * ----------------------------------------------------------------------------------------------------
     * Insertion Point Data
     * ----------------------------------------------------------------------------------------------------
     */
    protected Point3f svgElevationIP = new Point3f();
    /**
     * Mount points are recomputed in calculateDimensionsCenterPoint and copied into the named
     * points of the same name by calculateNamedPoints.
     */
    private Point3f svgCenterMountIP = new Point3f();
    private Point3f svgFaceMountIP = new Point3f();
    private Point3f aseCenterMountIP = new Point3f();
    protected Point3f aseFaceMountIP = new Point3f();
    /**
     * Registered as named scales at construction; calculateNamedScales sets their values from the
     * current dimensions.
     */
    private Vector3f svgElevationScaleVector = new Vector3f(1, 1, 1);
    private Vector3f cadPlanScaleVector = new Vector3f(1, 1, 1);
    /**
     * The same prefix that populateInfoPanel strips from the model image path, where it is written
     * out as a literal.
     */
    private static final String PATH_CONCAT = "../../";
    /*
     * ----------------------------------------------------------------------------------------------------
     * Dimensions
     * ----------------------------------------------------------------------------------------------------
     */
    private IceDimension verticalIceDimension = null;
    //horizontal tile elevation dimension
    private IceDimension horizontalIceDimension = null;    
    /*
     * ----------------------------------------------------------------------------------------------------
     * Stickiness
     * ----------------------------------------------------------------------------------------------------
     */
    private BasicInnerExtrusionSet.ReferenceInfo startRefInfo = null;
    /**
     * Edge references captured by saveReferenceForTiles before a product conversion;
     * transferFieldsAfterConvertProduct uses them to reconnect the converted tile, and only when
     * all four are non-null.
     */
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
    /**
     * Count of tiles a merged master tile covers. The pairing logic raises it, unmerging and
     * setToNormalTile reset it to 1, and it is written to and read from XML with 1 as the default.
     */
    private int numberOfSpannedTiles = 1;
    /**
     * Material type the tile had before setToNoTile turned it into a No Tile slave;
     * setToNormalTile writes it back when present.
     */
    private String tileTypeBeforeMerge = null;

    /*
     * ----------------------------------------------------------------------------------------------------
     * Constructors
     * ----------------------------------------------------------------------------------------------------
     */
    public BasicTile(String name, TypeObject typeObject, OptionObject optionObject) {
        super(name, typeObject, optionObject);
        selectedColor = new Color(251, 106, 00);
        // Every corner, real-corner and edge slot is filled so index-based access works before any
        // edge is assigned; all four edges start null, meaning missing.
        for (int cornerIndex = 0; cornerIndex < 4; cornerIndex++) {
            corners.add(new Point3f());
            realCorners.add(new Point3f());
            edges.add(null);
        }
        // Named points and scales are registered before any geometry exists, including the
        // insertion-point fields that calculateNamedPoints later refreshes.
        setupNamedPoints();
        setupNamedScales();
    }

    public BasicTile(String name, TypeObject typeObject, StickLineInterface firstEdge, StickLineInterface secondEdge,
            StickLineInterface thirdEdge, StickLineInterface fourthEdge) {
        // Delegates with the type's default option.
        this(name, typeObject, typeObject.getDefaultOption(), firstEdge, secondEdge, thirdEdge, fourthEdge);
    }

    public BasicTile(String name, TypeObject typeObject, OptionObject optionObject, StickLineInterface firstEdge,
            StickLineInterface secondEdge, StickLineInterface thirdEdge, StickLineInterface fourthEdge) {
        super(name, typeObject, optionObject);
        selectedColor = Color.BLUE;
        // The edge list starts empty, so the four arguments land in slots 0 to 3: start, top, end,
        // bottom.
        edges.add(0, firstEdge);
        edges.add(1, secondEdge);
        edges.add(2, thirdEdge);
        edges.add(3, fourthEdge);
        // Corners start at the origin; calculate fills them from the edges.
        for (int cornerIndex = 0; cornerIndex < 4; cornerIndex++) {
            corners.add(new Point3f());
            realCorners.add(new Point3f());
        }
        setupNamedPoints();
        setupNamedScales();
        // Only this edge-based constructor calculates at once, since the option-only constructor
        // has no edges to intersect.
        calculate();
    }

    /*
     * ----------------------------------------------------------------------------------------------------
     * Methods
     * ----------------------------------------------------------------------------------------------------
     */
    @Override
    public void solve() {
        // Corners are read by index 0 to 3 everywhere, so a tile loaded from XML with any other
        // count is reported, destroyed and not solved.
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
        // Indicators are written before the inherited option handling runs, and handleGlassTile
        // runs afterwards so it reads the Glass_tile value of the resulting option.
        validateIndicators();
        super.modifyCurrentOption();
        handleGlassTile();
    }

    protected void validateIndicators() {
        // Dimensions are recomputed first so the indicators reflect the current corners.
        calculateDimensionsCenterPoint();
        // Width is rounded to the nearest whole unit: 23.6 becomes (int)(24.1) = 24. The height
        // indicator is written unrounded.
        modifyAttributeValue("Panel_Width_Indicator", (int) (getXDimension() + .5f)
                + "");
        applyChangesForAttribute("isBottomTile", isBottomTileInBasePanel() + "");
        float height = getYDimension();
        // A No Tile tile reports height 1 whatever its real height.
        if (isNoTile()) {
            height = 1.0f;
        }
        modifyAttributeValue("Panel_Height_Indicator", height + "");
    }

    public void calculateCorners() {
        // Each corner intersects one vertical and one horizontal edge: 0 start with bottom, 1
        // start with top, 2 end with top, 3 end with bottom.
        calculateCorner(0, 0, 3);
        calculateCorner(1, 0, 1);
        calculateCorner(2, 2, 1);
        calculateCorner(3, 2, 3);
    }

    public void calculateCorner(int cornerIndex, int startEdgeIndex, int endEdgeIndex) {
        StickLineInterface firstStickLine = edges.get(startEdgeIndex);
        StickLineInterface secondStickLine = edges.get(endEdgeIndex);
        // With either edge missing the corner keeps its previous value, so stale corners remain
        // until both edges exist.
        if ((firstStickLine == null) || (secondStickLine == null)) {
            return;
        }

        Point3f firstStartPoint = firstStickLine.getStartPoint().getPoint();
        Point3f firstEndPoint = firstStickLine.getEndPoint().getPoint();
        Point3f secondStartPoint = secondStickLine.getStartPoint().getPoint();
        Point3f secondEndPoint = secondStickLine.getEndPoint().getPoint();

        // Only x and y of the edge end points are used; the result's z is 0.
        Point3f intersection = getIntersectionPoint(firstStartPoint, firstEndPoint, secondStartPoint,
            secondEndPoint);
        // The slot gets a new Point3f, so a point taken earlier through getCorner or getCorners
        // keeps its old value.
        corners.setElementAt(intersection, cornerIndex);
    }

    @Override
    protected void calculateDimensionsCenterPoint() {
        super.calculateDimensionsCenterPoint();
        // Sub-tiles stop after the inherited computation and skip the corner-based sizing and
        // mount points below.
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
        // Pull backs per edge in inches: start and end use adjustment 0, top 1 and bottom 2; a
        // missing edge contributes 0.
        double startExtVal = getAdjustmentValue(startEdge, 0).getAdjustmentInInchesD();
        double endExtVal = getAdjustmentValue(endEdge, 0).getAdjustmentInInchesD();
        double topExtVal = getAdjustmentValue(topEdge, 1).getAdjustmentInInchesD();
        double bottomExtVal = getAdjustmentValue(bottomEdge, 2).getAdjustmentInInchesD();

        // Bottom corners are used directly, while the top corners are copied so the height
        // extension below does not alter the stored corners.
        Point3f sbc = corners.get(0);
        Point3f ebc = corners.get(3);
        Point3f stc = new Point3f(corners.get(1));
        Point3f etc = new Point3f(corners.get(2));

        // If this is a height extended tile then extend stc and etc
        if (isHeightExtendedTile()) {
            // The base getExtendedHeight returns 0, so only subclasses that override it raise the
            // top corners.
            float height = (stc.y - sbc.y);
            float heightExtension = getExtendedHeight(height);
            stc.y += heightExtension;
            etc.y += heightExtension;
        }

        // Each corner moves outward by its edges' pull backs: the start edge moves x left, the end
        // edge x right, bottom y down and top y up. Example: start-bottom corner (10, 0) with a
        // start pull back of 0.25 and a bottom pull back of 0.5 becomes (9.75, -0.5).
        startBottomCorner.x = (float) (sbc.x - startExtVal);
        startBottomCorner.y = (float) (sbc.y - bottomExtVal);
        endBottomCorner.x = (float) (ebc.x + endExtVal);
        endBottomCorner.y = (float) (ebc.y - bottomExtVal);
        startTopCorner.x = (float) (stc.x - startExtVal);
        startTopCorner.y = (float) (stc.y + topExtVal);
        endTopCorner.x = (float) (etc.x + endExtVal);
        endTopCorner.y = (float) (etc.y + topExtVal);

        // Width is measured along the bottom and height along the start side; bottom corners at x
        // 9.75 and 58.25 give a width of 48.5.
        float tileWidth = Math.abs(MathUtilities.calculateLength(endBottomCorner, startBottomCorner));
        float tileHeight = Math.abs(MathUtilities.calculateLength(startTopCorner, startBottomCorner));
        originalTileWidth = tileWidth;
        originalTileHeight = tileHeight;
        PanelInterface ci = getParentPanel();
        // Without a parent panel nothing can be converted into tile space, so the dimensions,
        // center and mount points keep their previous values.
        if (ci == null) {
            return;
        }

        /** Determine the oversized tile tileWidth and tileHeight */
        Point3f center = MathUtilities.calculateMidpoint(startBottomCorner, endTopCorner);
        // The center is the midpoint of the start-bottom and end-top corners in panel space,
        // converted into tile space. The oversize step may shift both by the same x offset, and
        // the shifted tile-space point becomes the stored center.
        Point3f localtransformed = MathUtilities.convertSpaces(new Point3f(center), (TransformableEntity) ci, this);
        calculateDimensionAndCenterPointForOversizedTile(tileWidth, tileHeight, center, localtransformed);

        // z is dropped so the geometric center lies on the tile plane.
        setGeometricCenterPointLocal(new Point3f(localtransformed.x, localtransformed.y, 0));
        // record the various mount points
        calculateSVGElevationIP(startBottomCorner, endBottomCorner, ci);
        // Mount points are derived after the oversize step so they follow the adjusted width; the
        // center mount sits at the tile's left edge, half the depth behind the front.
        svgCenterMountIP = new Point3f(localtransformed.x - getXDimension() / 2f, 0, -getZDimension() / 2f);
        svgFaceMountIP = calculateSVGIP(localtransformed);
        aseCenterMountIP = new Point3f(localtransformed);
        calculateASEFaceMountIP(new Point3f(localtransformed));
        // The four corner named points receive panel-space values; verticalSplit,
        // isLocatedAtSameHeight and isLocatedAtSameOffset read them back.
        setupRealCornerNamedPoints(startBottomCorner, endBottomCorner, startTopCorner, endTopCorner);
    }

    protected Point3f calculateSVGIP(Point3f localtransformed) {
        // Face mount: the tile's left edge at the front plane, z 0.
        return new Point3f(localtransformed.x - getXDimension() / 2f, 0, 0f);
    }

    protected void calculateSVGElevationIP(Point3f startBottomCornerPanelSpace, Point3f endBottomCornerPanelSpace,
        PanelInterface ci) {
        // Side 1 tiles are placed from the end-bottom corner and the others from the start-bottom
        // corner; the point is then raised by half the shrink size, 0.25 with the default 0.5.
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
        // The argument itself is kept and moved, so callers pass a fresh copy; it moves forward by
        // half the parent panel's depth.
        aseFaceMountIP = localtransformed;
        aseFaceMountIP.add(new Point3f(0, 0, getParentPanel().getZDimension() / 2f));
    }

    @Override
    public PanelInterface getParentPanel() {
        // Walks up through any groups to the first PanelInterface ancestor; null when there is
        // none.
        EntityObject ent = getParentEntity();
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
        // The option id selects the per-option pull back stored on the edge.
        String currentOptionId = getCurrentOption().getId();
        // Default for a null edge or an unknown adjustment code: no option and zero pull back.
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
        // Empty string when there is no material key or no material found; the lookup also stores
        // its result in myIceMaterial.
        String result = "";
        String key = getMaterialKey();
        if (key != null) {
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
        // The cached material is cleared so a material removed since the last draw is not reused.
        myIceMaterial = null;
        if (isDirty(index) && (shouldDraw())) {
            // Tiles narrower than 0.001 build no geometry and return at once, which also skips the
            // children and leaves the tile dirty.
            if (getXDimension() < .001f) {
                return;
            }
            // Unlike draw3D, the scene nodes here live in local variables: the entity's own 3D
            // fields are not replaced and destroy3D is not called, apart from get3DModel storing
            // the model in model3D.
            TransformGroup tGroup = new TransformGroup();
            Transform3D transformer = new Transform3D();
            // World transform is the view matrix times the entity world matrix; the debug
            // transform copies it before the ASE transform is appended, so debug markers sit in
            // entity space while the model gets the ASE placement.
            Matrix4f layeredWorld = Xith3DViewTransform.getViewMatrix();
            Matrix4f worldTransform = new Matrix4f();
            worldTransform.setIdentity();
            worldTransform.mul(layeredWorld);
            worldTransform.mul(getEntWorldSpaceMatrix());
            TransformGroup evTrans = new TransformGroup();
            Switch evSwitch = new Switch();
            Transform3D evT = new Transform3D();
            evT.set((Matrix4f) worldTransform.clone());
            worldTransform.mul(getEntityASETransformMatrix());
            transformer.set(worldTransform);
            tGroup.setTransform(transformer);
            IceBranchGroup iceBranchGroup = new IceBranchGroup(this);
            if (getMaterialKey() != null) {
                myIceMaterial = getIceMaterial(getMaterialKey());
            }
            Group group = get3DModel();
            // get3DModel also stores the group in model3D, which generateMultiTexMapping searches,
            // so texture coordinates are generated only after the model is built and before
            // materials are applied.
            generateMultiTexMapping();

            applyMaterials(group);
            tGroup.addChild(group);
            if (IceBoxApp.REFLECTIONS) {
                Group reflection = panelReflection.getBothSides();
                tGroup.addChild(reflection);
            }

            // Child 0 is an empty group and child 1 the tile; selecting 1 shows the tile, and
            // switching to 0 hides it without rebuilding.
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
                // The debug switch holds the markers at 0 and an empty group at 1, so selecting 1
                // keeps them hidden until switched.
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
        // Children are drawn even when this tile was clean or not drawn.
        drawChildren3DForProxyEntity(parentNode, index);
    }

    public boolean useTransformablesDraw3D() {
        // false keeps draw3D and get3DModel on the tile-specific path in this class.
        return false;
    }

    @Override
    public void draw3D(Group parentNode, int index) {
        if (useTransformablesDraw3D()) {
            super.draw3D(parentNode, index);
        } else {
            // The cached material is cleared so a removed material is not reused by this rebuild.
            myIceMaterial = null;
            if (isDirty(index) && (shouldDraw())) {
                // The previous branch is removed before the rebuild, and also before the
                // narrow-tile return below, so a tile that became too narrow loses its old 3D.
                destroy3D();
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
                // Selection state is synced onto the new nodes before the tile is marked clean.
                syncSelections();
                setNotDirty(index);
            } else if (!shouldDraw()) {
                destroy3D();
            }
            drawChildren3D(parentNode, index);
        }
    }

    protected boolean isASEDefault() {
        // true only when ASE_File names WoodSegment.ASE exactly.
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
        // A finish signature in the shape name replaces the given material with the one matching
        // that signature; with no material at all the shape is left unchanged.
        String finishSignatureKey = Utility3D.getUV3FinishSignatureKeyFromShapeName(shapeName);
        if (finishSignatureKey != null) {
            material = getActualIceMaterial(finishSignatureKey);
        }
        if (material != null) {
            material.applyTo(shape);
        }
    }

    @Override
    public Group get3DModel() {
        if (!useTransformablesDraw3D()) {
            model3D = new Group();
            // Non-glass tiles use the two generated rectangles; glass tiles load the current
            // option's own 3D model.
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
        // Example with width 20 and height 10: the finish corners are (±19.5, ±9.5, 0) and the
        // extrusion box corners (±20, ±10, -0.5); both use repeats 20/19 ≈ 1.05 and 10/19 ≈ 0.53.
        float finishWidth = getWidth() - TILE_PAINTING_SHRINK_SIZE;
        float finishHeight = getHeight() - TILE_PAINTING_SHRINK_SIZE;
        float uRepeat = getWidth() / PANEL_TEX_DEFAULT_X;
        float vRepeat = getHeight() / PANEL_TEX_DEFAULT_Y;
        // Both rectangle names contain _UV3_, so generateMultiTexMapping picks them up for texture
        // coordinates.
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
        if (isGlassTile()) {
            return false;
        }
        return true;
    }

    @Override
    public String getMultiTags(SolutionSetting setting) {
        return super.getMultiTags(setting);
    }


    /**
     * Sets the texture coordinates and texture units of every "_UV3_" shape of the tile
     * for multi-texturing (material on unit 1, light map on unit 0).
     */
    public void generateMultiTexMapping() {
        Vector shapes = new Vector();
        // Finds every shape under model3D whose name contains _UV3_; model3D must already hold the
        // current model.
        shapes = Utility3D.findShapesBySubstring(model3D, "_UV3_", shapes);

        for (int i = 0; i < shapes.size(); i++) {
            Shape3D currentShape = (Shape3D)shapes.get(i);
            PanelInterface panel = this.getParentPanel();

            Geometry geometry = currentShape.getGeometry();
            // Only QuadArray geometry receives coordinates; any other geometry type is left as it
            // is.
            if (geometry instanceof QuadArray) {
                QuadArray quadArray = (QuadArray)geometry;

                // With a mapping entity the texture origin comes from the tile center in that
                // entity's space, placing all tiles mapped to the same entity in one texture
                // frame; without one the local center is used with z raised by half the height.
                EntityObject mappingEntity = panel.getParentMappingEntity();
                float xPos;
                float zPos;
                Point3f centerPoint = this.getGeometricCenterPointLocal();
                if (centerPoint == null) {
                    centerPoint = new Point3f(0, 0, 0);
                }
                if (mappingEntity == null) {
                    xPos = centerPoint.x;
                    zPos = centerPoint.z + (this.getYDimension() / 2);

                }
                else {
                    Point3f point = MathUtilities.convertSpaces(centerPoint, this, mappingEntity);
                    xPos = point.x;
                    zPos = point.z;
                }
                // Texture offset in 19-unit repeats from the tile's left and lower edges. Example
                // with no mapping entity, center (0, 0, 0) and a 38 by 19 tile: xPos 0, zPos 9.5,
                // uStart (-0 - 19)/19 = -1 and vStart (9.5 - 9.5)/19 = 0.
                float uStart = (-xPos - (this.getXDimension() * .5f)) / 19.0f;
                float vStart = (zPos - (this.getYDimension() * .5f)) / 19.0f;

                //set the side of the tile (which direction it faces) so that we can get the default x scale right
                int side = 1;
                // Side 0 makes the u span negative, so its texture runs mirrored along the tile.
                if (getSide() == 0)
                    side = -1;

                float uScale;
                float vScale;

                TransformAttribute transformAtt = this.getTextureTransformFromOption();
                // A Texture_Transform, from the option or a Material child, replaces the default
                // 19 with its own scale. For the 38 by 19 example without one, uScale is 2 (or -2
                // on side 0) and vScale 1.
                if (transformAtt != null) {
                    Vector3d temp = this.getScaleFromAttribute(transformAtt);
                    uScale = (this.getXDimension() * side) / (float)temp.x;
                    vScale = this.getYDimension() / (float)temp.y;
                }
                else {
                    uScale = (this.getXDimension() * side) / 19.0f;
                    vScale = this.getYDimension() / 19.0f;
                }

                // Material coordinates go to unit 1. Side 1 lists the four vertices with u
                // reversed relative to the other sides, swapping which vertices take the start and
                // end u values.
                if (getSide() == 1) {
                    quadArray.setTextureCoordinates(1, 0,
                            new TexCoord2f[] {new TexCoord2f(uScale + uStart, 0 + vStart),
                            new TexCoord2f(uScale + uStart, vScale + vStart),
                            new TexCoord2f(0 + uStart, vScale + vStart),
                            new TexCoord2f(0 + uStart, 0 + vStart)});
                }
                else {
                    quadArray.setTextureCoordinates(1, 0,
                            new TexCoord2f[] {new TexCoord2f(0 + uStart, 0 + vStart),
                            new TexCoord2f(0 + uStart, vScale + vStart),
                            new TexCoord2f(uScale + uStart, vScale + vStart),
                            new TexCoord2f(uScale + uStart, 0 + vStart)});
                }

                //light map coordinates
                float lightMapuScale = getXDimension() / (640 - 400f);
                // The light map on unit 0 spans 240 by 150 units: the 38 by 19 example gets a u
                // span of about 0.158 and a v span of about 0.127, offset the same way as the
                // material.
                float lightMapvScale = getYDimension() / 150.0f;

                float lightMapuStart = (-xPos - (this.getXDimension() * .5f)) / (640 - 400f);
                float lightMapvStart = (zPos - (this.getYDimension() * .5f)) / 150.0f;

                if (getSide() == 1) {
                    quadArray.setTextureCoordinates(0, 0,
                            new TexCoord2f[] {new TexCoord2f(lightMapuScale + lightMapuStart, 0 + lightMapvStart),
                            new TexCoord2f(lightMapuScale + lightMapuStart, lightMapvScale + lightMapvStart),
                            new TexCoord2f(0 + lightMapuStart, lightMapvScale + lightMapvStart),
                            new TexCoord2f(0 + lightMapuStart, 0 + lightMapvStart)});
                }
                else {
                    quadArray.setTextureCoordinates(0, 0,
                            new TexCoord2f[] {
                            new TexCoord2f(0 + lightMapuStart, 0 + lightMapvStart),
                            new TexCoord2f(0 + lightMapuStart, lightMapvScale + lightMapvStart),
                            new TexCoord2f(lightMapuScale + lightMapuStart, lightMapvScale + lightMapvStart),
                            new TexCoord2f(lightMapuScale + lightMapuStart, 0 + lightMapvStart)});
                }

                // Both units use COMBINE texture attributes obtained from the shared
                // Ice3dAppearance pool.
                TextureAttributes textureAttributes[] = new TextureAttributes[2];
                textureAttributes[0] =
                        Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                textureAttributes[1] =
                        Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                TextureUnit[] diffusTextureUnit = new TextureUnit[2];
                try {
                    // Unit 1 starts with a placeholder image and unit 0 holds the wall light map;
                    // this two-unit array replaces the shape's texture units.
                    diffusTextureUnit[1] =
                            Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(Path.THREE_D, "NoMaterial.jpg", true),
                            textureAttributes[0]);

                    diffusTextureUnit[0] =
                            Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(Path.THREE_D_POLYGON, "WallLightMap_Final4.jpg", true),
                            textureAttributes[1]);

                    // Each shape gets the same fixed bounding sphere rather than one computed from
                    // its vertices.
                    currentShape.setBounds(new BoundingSphere(0, 0, 100, 200));

                    // Filled polygons with back faces culled.
                    PolygonAttributes polygonAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(
                            PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f);

                    currentShape.getAppearance().setPolygonAttributes(polygonAttributes);
                    currentShape.getAppearance().setTextureUnits(diffusTextureUnit);

                }
                catch (IOException e) {
                    // A texture that fails to load skips the remaining setup of this shape only;
                    // the loop continues with the next one.
                    e.printStackTrace();
                }
            }
        }
    }

    public TransformAttribute getTextureTransformFromOption() {
        // The option's attribute is used first; Material children are asked only when the option
        // has none.
        TransformAttribute transformAtt = (TransformAttribute)getCurrentOption().getAttributeObject("Texture_Transform");
        if (transformAtt == null) {
            // The loop does not stop at the first Material, so a later Material child's non-null
            // result replaces an earlier one.
            Iterator children = getChildren();
            while (children.hasNext()) {
                EntityObject child = (EntityObject)children.next();
                if (child instanceof Material) {
                    TransformAttribute childAtt = ((Material)child).getTextureTransformFromOption();
                    if (childAtt != null)
                        transformAtt = childAtt;
                }
            }
        }
        return transformAtt;
    }


    public Point3f getIntersectionPoint(Point3f p1, Point3f p2, Point3f p3, Point3f p4) {
//  Line 1 (p1 to p2) x = x1 + ua(x2-x1) and y = y1 + ua(y2-y1)
//  Line 2 (p3 to p4) x = x3 + ub(x4-x3) and y = y3 + ub(y4-y3)
//  Setting the x's and y's equal and solving for ua gives:
//  ua = [(x4-x3)(y1-y3) - (y4-y3)(x1-x3)] / [(y4-y3)(x2-x1) - (x4-x3)(y2-y1)]

        Point3f resultPoint = new Point3f();
        // The existing formula treats both edges as infinite lines, so the intersection may lie
        // beyond either edge's end points.
        double x1 = p1.x;
        double y1 = p1.y;

        double x2 = p2.x;
        double y2 = p2.y;

        double x3 = p3.x;
        double y3 = p3.y;

        double x4 = p4.x;
        double y4 = p4.y;

        // Example: (0,0)-(10,0) and (5,-5)-(5,5) give ua_top = 0 × 5 - 10 × (-5) = 50 and u_bottom
        // = 10 × 10 - 0 × 0 = 100, so ua is 0.5 and the point is (5, 0).
        double ua_top = (x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
        double u_bottom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);

        //if the determinant is zero then the lines are either coincident (same line), or parallel
        if (u_bottom == 0) {
            //a line given by two equal points yields that point, otherwise (0,0) is returned
            if (MathUtilities.isSamePoint(p1, p2, .01f)) {
                resultPoint.x = (float)x1;
                resultPoint.y = (float)y1;
            }
            else if (MathUtilities.isSamePoint(p3, p4, .01f)) {
                resultPoint.x = (float)x3;
                resultPoint.y = (float)y3;
            }
            return resultPoint;
        }

        // ua is the fraction along the first line from p1 to p2; 0.5 lands half way.
        double ua = ua_top / u_bottom;

        resultPoint.x = (float)(x1 + ua * (x2 - x1));
        resultPoint.y = (float)(y1 + ua * (y2 - y1));


        return resultPoint;
    }

    @Override
    public boolean isInvalid() {
        // Every read reruns checkValid, which can remove edges as a side effect.
        checkValid();
        return invalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public void checkValid() {
        Point3f topRightCorner = corners.get(0);
        Point3f bottomRightCorner = corners.get(1);
        Point3f topLeftCorner = corners.get(2);
        Point3f bottomLeftCorner = corners.get(3);

        // Horizontal collapse: corner 3 (end-bottom) lies at or left of corner 0 (start-bottom) in
        // x, or within 1.5 of it. Example: corner 0 at x 50 and corner 3 at x 49.2 collapses, and
        // the lengths of the start and end edges decide which vertical edge is dropped.
        if ((bottomLeftCorner != null) && (topRightCorner != null)) {
            if ((bottomLeftCorner.x <= topRightCorner.x) ||
                    (Math.abs(bottomLeftCorner.x - topRightCorner.x) <= 1.5f)) {
                float leftXDimension = 0;
                float rightXDimension = 0;
                if (getStartEdge() != null) {
                    leftXDimension = getStartEdge().getStickLength();
                }
                if (getEndEdge() != null) {
                    rightXDimension = getEndEdge().getStickLength();
                }
                // A start edge shorter than the end edge is removed first, provided the end edge
                // is still valid.
                if (leftXDimension < rightXDimension) {
                    //if edge 2 is still valid try to remove edge 0; if edge 0 is a frame extrusion
                    //and cannot be removed, remove edge 2 instead.
                    if ((edges != null) && (edges.size() > 0) && (edges.elementAt(2) != null) && !edges.elementAt(2).isInvalid()) {
                        if (!removeExtrusion(0)) {
                            removeExtrusion(2);
                        }
                    }
                }
                else {
                    // Otherwise the end edge goes first, provided the start edge is still valid.
                    // The tile is marked invalid whether or not any edge could be removed.
                    if ((edges != null) && (edges.size() > 0) && (edges.elementAt(0) != null) && !edges.elementAt(0).isInvalid()) {
                        if (!removeExtrusion(2)) {
                            removeExtrusion(0);
                        }
                    }

                }
                //now set the tile to be invalid.
                invalid = true;
            }
        }

        float topLeftXDimension = 0;
        float topRightXDimension = 0;

        // Vertical collapse: corner 1 (start-top) lies at or below corner 0 (start-bottom) in y,
        // or within 1.5 of it; the lengths of the top and bottom edges then decide which
        // horizontal edge is dropped.
        if ((topRightCorner != null) && (bottomRightCorner != null)) {
            if ((bottomRightCorner.y <= topRightCorner.y) ||
                    (Math.abs(bottomRightCorner.y - topRightCorner.y) <= 1.5f)) {
                float topYDimension = 0;
                float bottomYDimension = 0;
                if (getTopEdge() != null) {
                    topYDimension = getTopEdge().getStickLength();
                }
                if (getBottomEdge() != null) {
                    bottomYDimension = getBottomEdge().getStickLength();
                }
                if (bottomYDimension < topYDimension) {
                    //if edge 1 is still valid try to remove edge 3; if edge 3 is a frame extrusion
                    //and cannot be removed, remove edge 1 instead.
                    if ((edges != null) && (edges.size() > 0) && (edges.elementAt(1) != null) && !edges.elementAt(1).isInvalid()) {
                        if (!removeExtrusion(3)) {
                            removeExtrusion(1);
                        }
                    }
                }
                else {
                    // With the bottom edge at least as long as the top, the top edge goes first,
                    // provided the bottom edge is still valid.
                    if ((edges != null) && (edges.size() > 0) && (edges.elementAt(3) != null) && !edges.elementAt(3).isInvalid()) {
                        if (!removeExtrusion(1)) {
                            removeExtrusion(3);
                        }
                    }
                }
                //now set the tile to be invalid.
                invalid = true;
            }
        }
    }

    /**
     * Frame extrusions are never removed. A removed edge is flagged deleted-by-frame and its slot
     * nulled, so missingEdges and findMissingEdge see it, and other tiles still holding it can
     * drop it through deleteEdgeReference.
     */
    public boolean removeExtrusion(int index) {
        boolean successfullyRemoved = false;
        StickLineInterface edge = edges.get(index);
        if ((edge != null) && !edge.isFrameExtrusion()) {
            edge.setDeletedByFrame(true);
            edges.setElementAt(null, index);
            successfullyRemoved = true;
        }
        return successfullyRemoved;
    }

    @Override
    public void deleteEdgeReference() {
        // Clears every slot whose edge some tile flagged in removeExtrusion, so all tiles sharing
        // that edge lose it, not only the tile that removed it.
        for (int i = 0; i < edges.size(); i++) {
            StickLineInterface tempEdge = edges.get(i);
            if (tempEdge != null) {
                if (tempEdge.isDeletedByFrame()) {
                    edges.setElementAt(null, i);
                }
            }
        }
    }

    @Override
    public int missingEdges() {
        // Counts null slots: edges [a, null, c, null] give 2.
        int edgesMissing = 0;
        Iterator iterator = edges.iterator();
        while (iterator.hasNext()) {
            StickLineInterface tempEdge = (StickLineInterface)iterator.next();
            if (tempEdge == null) {
                edgesMissing++;
            }
        }
        return edgesMissing;
    }

    public int findMissingEdge() {
        // Lowest missing slot, or -1 when all four are present; one call of the edge-filling pass
        // handles only that slot.
        int missingIndex = -1;
        for (int i = 0; i < edges.size(); i++) {
            StickLineInterface findMissingEdge = edges.get(i);
            if (findMissingEdge == null) {
                missingIndex = i;
                break;
            }
        }
        return missingIndex;
    }

    @Override
    public void fixMeTwo() {
        // Each pass fills one missing slot, so two passes can fill two. Any exception marks the
        // parent panel not integrated and destroys the tile.
        try {
            fixMe();
            fixMe();
        }
        catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(BasicTile.java,1233)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            setParentPanelNotIntegrated();
            destroy();
        }
    }

    /**
     * Fills the lowest missing edge slot with the nearest suitable extrusion of the parent panel
     * on this tile's side and recalculates the tile. With no slot missing nothing is assigned, but
     * calculate still runs.
     */
    @Override
    public void fixMe() {
        //get the tiles side because this will decide which way the tile is facing
        int side = getSide();

        //get the index for the missing edge
        int missingEdgeIndex = findMissingEdge();
        //get the parent panel
        PanelInterface panel = getParentPanel();
        //get the horizontal and vertical extrusions, removing any extrusions that may not apply because they
        //don't have a projection inside them for the point inbetween corner 0 and corner 2
        Vector<ExtrusionInterface> newHorizontalExtrusions = removeOutsideRangeExtrusions(panel.getAllHorizontalExtrusions(side));
        // Candidates are limited to extrusions whose projection contains the midpoint of corners 0
        // and 2, the tile's diagonal center.
        Vector<ExtrusionInterface> newVerticalExtrusions = removeOutsideRangeExtrusions(panel.getAllVerticalExtrusions(side));

        //switch on the index of the missing edge and write a custom routine to calculate the extrusion
        switch (missingEdgeIndex) {
            case 0: {
                //keep the valid vertical extrusions starting before edge 2 and pick the one starting farthest along x
                StickLineInterface leftVertical = edges.get(2);
                // Iterates backwards so each removal leaves the unvisited indexes in place.
                for (int i = newVerticalExtrusions.size() - 1; i >= 0; i--) {
                    StickLineInterface vertExtrusion = (StickLineInterface)newVerticalExtrusions.get(i);
                    if (vertExtrusion.isInvalid() || (vertExtrusion.getStickStartExtrusionPoint().getPoint().x >= leftVertical.getStickStartExtrusionPoint().getPoint().x)) {
                        newVerticalExtrusions.remove(i);
                    }
                }

                StickLineInterface rightMostVertical = (StickLineInterface)newVerticalExtrusions.get(0);
                StickLineInterface currentMax = null;
                for (int i = 0; i < newVerticalExtrusions.size(); i++) {
                    StickLineInterface current = (StickLineInterface)newVerticalExtrusions.get(i);
                    if (current.getStickStartExtrusionPoint().getPoint().x > rightMostVertical.getStickStartExtrusionPoint().getPoint().x) {
                        if (!(current instanceof InnerExtrusionSetInterface)) {
                            rightMostVertical = current;
                            continue;
                        }
                        if (!((InnerExtrusionSetInterface)current).isNotBrokenTile()) {
                            rightMostVertical = current;
                        }
                    }
                }
                if (rightMostVertical != null) {
                    edges.setElementAt(rightMostVertical, 0);
                }
                break;
            }
            case 1: {
                //keep the valid horizontal extrusions starting above edge 3 and pick the lowest one
                for (int i = newHorizontalExtrusions.size() - 1; i >= 0; i--) {
                    StickLineInterface horizExtrusion = (StickLineInterface)newHorizontalExtrusions.get(i);
                    StickLineInterface bottomHoriz = edges.get(3);
                    if ((horizExtrusion.isInvalid()) || (horizExtrusion.getStickStartExtrusionPoint().getPoint().y <= bottomHoriz.getStickStartExtrusionPoint().getPoint().y)) {
                        newHorizontalExtrusions.remove(i);
                    }
                }
                // Same selection for the top slot, preferring the candidate with the lowest start
                // y above the bottom edge.
                StickLineInterface closestStartPointHoriz = (StickLineInterface)newHorizontalExtrusions.get(0);
                StickLineInterface currentMax = null;
                for (int i = 0; i < newHorizontalExtrusions.size(); i++) {
                    StickLineInterface current = (StickLineInterface)newHorizontalExtrusions.get(i);
                    if (current.getStickStartExtrusionPoint().getPoint().y < closestStartPointHoriz.getStickStartExtrusionPoint().getPoint().y) {
                        if (!(current instanceof InnerExtrusionSetInterface)) {
                            closestStartPointHoriz = current;
                            continue;
                        }
                        if (!((InnerExtrusionSetInterface)current).isNotBrokenTile()) {
                            closestStartPointHoriz = current;
                        }
                    }
                }
                edges.setElementAt(closestStartPointHoriz, 1);
                break;
            }
            case 2: {
                //keep the valid vertical extrusions starting after edge 0 and pick the one starting nearest along x
                for (int i = newVerticalExtrusions.size() - 1; i >= 0; i--) {
                    StickLineInterface vertExtrusion = (StickLineInterface)newVerticalExtrusions.get(i);
                    StickLineInterface rightVertical = edges.get(0);
                    if ((vertExtrusion.isInvalid()) || (vertExtrusion.getStickStartExtrusionPoint().getPoint().x <= rightVertical.getStickStartExtrusionPoint().getPoint().x)) {
                        newVerticalExtrusions.remove(i);
                    }
                }
                // Same selection for the end slot, preferring the candidate with the smallest
                // start x to the right of the start edge.
                StickLineInterface leftMostVertical = (StickLineInterface)newVerticalExtrusions.get(0);

                StickLineInterface currentMax = null;
                for (int i = 0; i < newVerticalExtrusions.size(); i++) {
                    StickLineInterface current = (StickLineInterface)newVerticalExtrusions.get(i);
                    if (current.getStickStartExtrusionPoint().getPoint().x < leftMostVertical.getStickStartExtrusionPoint().getPoint().x) {
                        if (!(current instanceof InnerExtrusionSetInterface)) {
                            leftMostVertical = current;
                            continue;
                        }
                        if (!((InnerExtrusionSetInterface)current).isNotBrokenTile()) {
                            leftMostVertical = current;
                        }
                    }
                }
                edges.setElementAt(leftMostVertical, 2);
                break;
            }
            case 3: {
                //keep the valid horizontal extrusions starting below edge 1 and pick the highest one
                StickLineInterface topHorizExtrusion = edges.get(1);
                for (int i = newHorizontalExtrusions.size() - 1; i >= 0; i--) {
                    StickLineInterface horizExtrusion = (StickLineInterface)newHorizontalExtrusions.get(i);
                    if ((horizExtrusion.isInvalid()) || (horizExtrusion.getStickStartExtrusionPoint().getPoint().y >= topHorizExtrusion.getStickStartExtrusionPoint().getPoint().y)) {
                        newHorizontalExtrusions.remove(i);
                    }
                }
                // Same selection for the bottom slot, preferring the candidate with the highest
                // start y below the top edge.
                StickLineInterface farthestRightHorizontal = (StickLineInterface)newHorizontalExtrusions.get(0);
                StickLineInterface currentMax = null;
                for (int i = 0; i < newHorizontalExtrusions.size(); i++) {
                    StickLineInterface current = (StickLineInterface)newHorizontalExtrusions.get(i);
                    if (current.getStickStartExtrusionPoint().getPoint().y > farthestRightHorizontal.getStickStartExtrusionPoint().getPoint().y) {
                        if (!(current instanceof InnerExtrusionSetInterface)) {
                            farthestRightHorizontal = current;
                            continue;
                        }
                        if (!((InnerExtrusionSetInterface)current).isNotBrokenTile()) {
                            farthestRightHorizontal = current;
                        }
                    }
                }
                edges.setElementAt(farthestRightHorizontal, 3);
                break;
            }
            // -1 (nothing missing) lands here.
            default:
                break;
        }
        // calculate recomputes corners and dimensions from the newly assigned edge.
        this.calculate();
    }

    private Vector<ExtrusionInterface> removeOutsideRangeExtrusions(Vector<ExtrusionInterface> inList) {
        InnerExtrusionSetInterface extrusion = null;
        // Filters the given list in place and returns the same object.
        Point3f midPoint = MathUtilities.calculateMidpoint(this.corners.get(0), this.corners.get(2));
        for (int i = inList.size() - 1; i >= 0; i--) {
            StickLineInterface tmpEdge = (StickLineInterface)inList.get(i);
            if (!tmpEdge.projectionInsideExtrusion(midPoint)) {
                inList.remove(i);
            }
        }
        return inList;
    }

    public void drawSelectionCubeNode(Ice2DContainer appletPanel, String layerName, Matrix4f matrix) {  	
    	// A new node is created on every call and sized from elevationCube, which calculate keeps
    	// current through calcSelectionCubeSize.
    	selectionCubeNode = new Ice2DCubeNode(layerName, this, matrix);
        appletPanel.add(selectionCubeNode);
        selectionCubeNode.setSize(elevationCube);
        selectionCubeNode.setColor(Color.RED);
        selectionCubeNode.setSelectedColor(new Color(251, 106, 0));
    }

    /**
     * Sets the elevation selection cube to the tile's bounding cube.
     */
    public void calcSelectionCubeSize() {
      // Copies bounds from boundingCube, so it is only as current as the last bounding-cube
      // calculation.
      elevationCube.setLower(boundingCube.getLower());
      elevationCube.setUpper(boundingCube.getUpper());
    }


    
    /*
     * Draw the 2D for Tile Entity. Create and change dimension if option is set.
     */

	@Override
	public void draw2DElevation(int angle, Ice2DContainer appletPanel, boolean recursive, SolutionSetting currentSolutionSettings) {

		// Hidden or sub-tiled tiles skip their own drawing but still reach the inherited call at
		// the end.
		if (shouldDraw()) {
			// Keep old elevation system if new system not in use
			if (!ElevationEntity.USE_NEW_ELEVATION_SYSTEM && !use3DElevation()) {
		    	drawElevation(angle, appletPanel, recursive, currentSolutionSettings);
			}
		    else {
		    	// In the new system only the custom layer name is set here, and no image is drawn
		    	// by this method.
		    	setCustomElevationLayerName(getElevationLayerName());
		    }
		    
		    /* If plan auto dimension is enabled, draw the dimensions. The vertical one gets a matrix with its rotation offset
		     * so the elevation height dimension also shows up in plan.
		     */
		    BooleanAttribute planDimensions = (BooleanAttribute) this.getAttributeObject("PlanAutoDimension");			
			if (planDimensions != null && (Boolean) planDimensions.getCurrentValue()) {
				// Dimensions are created on first use, and calculateAutoDimension runs here only
				// right after creation; existing dimensions are drawn as they are.
				if(verticalIceDimension == null || horizontalIceDimension == null) {
					if (horizontalIceDimension == null) {
						horizontalIceDimension = new IceDimension(this, new Point3f(), new Point3f(getWidth(), 0, 0), new Point3f(getWidth() / 2, getDimLabelDistance(), 0), getWidth());
					}
					if (verticalIceDimension == null) {
						// The vertical dimension is laid out along x like the horizontal one,
						// using the height, and is turned by its rotation offset when drawn.
						verticalIceDimension = new IceDimension(this, new Point3f(), new Point3f(getHeight(), 0, 0), new Point3f(getHeight() / 2, getDimLabelDistance(), 0), getHeight());
					}
					calculateAutoDimension();
				}
				
				 // The vertical dimension gets the world matrix multiplied by a z rotation of its
				 // rotation offset, so it shows as the elevation height in plan.
				 Matrix4f rotatedPlanMatrix =  new Matrix4f(this.getEntWorldSpaceMatrix());
				     
				    Matrix4f rotationMatrix = new Matrix4f();
				    rotationMatrix.setIdentity();
					rotationMatrix.rotZ(verticalIceDimension.getRotationOffset());
					rotatedPlanMatrix.mul(rotationMatrix);
					
				verticalIceDimension.draw2D(angle, appletPanel, currentSolutionSettings, rotatedPlanMatrix);
				verticalIceDimension.setNodeSelectable(false);
	
				horizontalIceDimension.draw2D(angle, appletPanel, currentSolutionSettings, this.getEntWorldSpaceMatrix());
				horizontalIceDimension.setNodeSelectable(false);
			}
			else if(verticalIceDimension != null && horizontalIceDimension != null) {
				// Switching PlanAutoDimension off destroys both dimensions so they leave the view;
				// it needs both to exist.
				verticalIceDimension.destroy();
				verticalIceDimension = null;
				
				horizontalIceDimension.destroy();
				horizontalIceDimension = null;
			}
		}
	    // The inherited elevation draw runs in every case, hidden tiles included.
	    super.draw2DElevation(angle, appletPanel, recursive, currentSolutionSettings);
	  }
	
	
	/**
	 * Check to see if we should render the tile.
	 */		
	public boolean shouldDraw() {
		// A tile flagged Is_Sub_Tiled is not drawn even when draw3D allows it.
		if(!draw3D()) {
			return false;
		}
		return !isSubTiled();
	}

    /**
     * Draw the selection label node with the current option's description.
     */
    protected void drawSelectionLabelNode(Ice2DContainer appletPanel, boolean isMirrored) {
        // The option description becomes the label text.
        String labelText = getCurrentOption().getDescription();
        //create an Ice2DSelectionLabelNode for the labeltext
        boolean mirrored = isMirrored;

        Matrix4f textMatrix = new Matrix4f();
        textMatrix.setIdentity();
        // worldMatrix and textMatrix are the same object, so the identity is built up in place:
        // world matrix, an optional half turn about y, then the offset.
        Matrix4f worldMatrix = textMatrix;

        worldMatrix.mul(getEntWorldSpaceMatrix());

        float xTranslate = 0;
        // A mirrored label is turned half a turn about y before the offset is applied.
        if (mirrored) {
            Matrix4f tempMatrix = new Matrix4f();
            tempMatrix.setIdentity();
            tempMatrix.rotY((float) Math.PI);
            worldMatrix.mul(tempMatrix);
        }

        if (appletPanel.getSide() == 1) {
            xTranslate = -getWidth();
        }

        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();

        Vector3f translationVector = new Vector3f();
        Point3f bottomCorner = getBasePointWorldSpace();
        translationVector.x = 0;
        // The label sits 6 units below the negated z of the base point: a base point with z 30
        // puts it at y -36.
        translationVector.y = -bottomCorner.z - 6f;
        translationVector.z = 0;
        matrix.setTranslation(translationVector);
        worldMatrix.mul(matrix);

        selectionLabelNode = new Ice2DSelectionLabelNode("Elevation Selection", this, worldMatrix, labelText);
        // Visible only while selected; setSelected keeps it in step afterwards.
        selectionLabelNode.setVisible(isSelected());
        selectionLabelNode.setFont(new Font("Arial", Font.PLAIN, 4));
        selectionLabelNode.setSelectionColor(Color.BLACK);
        appletPanel.add(selectionLabelNode);
    }

    /**
     * Draws the elevation image of this tile when the given flag is set.
     */
    private void drawElevation(int pass, Ice2DContainer container, boolean selected, SolutionSetting setting) {
        //side 1 tiles are only drawn in frame mode.
        if (container.isShowFrameMode() || getSide() != 1) {
            // Side 1 tiles reach this point only in frame mode, other sides always. Nothing is
            // drawn unless the third argument is true.
            if (selected) {
                draw2DImageNode(pass, container, setting);
                super.draw2DElevation(pass, container, selected, setting);
            }
        }
    }
    
    
    /**
     * Refreshes this panel's elevation tags.
     */
    protected void refreshTextNodes(int pass, Ice2DContainer container, SolutionSetting setting) {
        Point3f handleLoc = null;
        // Tag font size defaults to 4 when there is no solution.
        int fSize = 4;
        Solution sol = getSolution();
        if (sol != null) {
            fSize = sol.getTagFontSize();
        }
        String tags = getMultiTags(setting);
        // Empty tags add no tag node, but the custom description below is still drawn.
        if (!tags.equals("")) {
            // direction is 1 here, so the scale is the identity and the fallback handle is the
            // tile's center at half width and half height.
            float direction = 1f;
            Point3f geometricCenterPointLocal = getGeometricCenterPointLocal();
            if (geometricCenterPointLocal != null) {
                handleLoc = new Point3f(geometricCenterPointLocal);
            } else {
                handleLoc = new Point3f(direction * getXDimension() / 2f, getYDimension() / 2f, 0);
            }
            Matrix4f sideTransformNode = (Matrix4f) getEntWorldSpaceMatrix().clone();
            
            Transform3D t = new Transform3D();
            t.setScale(new Vector3d(direction, 1, 1));
            Matrix4f m = new Matrix4f();
            t.get(m);
            sideTransformNode.mul(m);
            
            Ice2DMultipleTextNode textNode = new Ice2DMultipleTextNode("Elevation Tags", this, sideTransformNode, tags, Color.blue, handleLoc);
            container.add(textNode);
            textNode.showWithWhiteBackground(true);
            textNode.setFont(new Font("Arial", Font.PLAIN, fSize));
            textNode.setCentered(true);
            
            textNode.setNeedPseudoMoveMatrices(false);
        }
        drawCustomItemText(pass, container, setting);
    }
    
    private void refreshSideBTextNodes(Ice2DContainer container, Matrix4f omatrix, SolutionSetting setting) {
        Point3f handleLoc = null;
        // Side B tags are drawn only once drawSideBSelectionCube has created the side B cube node,
        // which drawSideB does just before calling this.
        if (sideBSelectionCubeNode != null) {
            String tags = getMultiTags(setting);
            if (!tags.equals("")) {
                // Side B tags are mirrored in x (direction -1) except on a flipped segment seen
                // from view side 1. Example: a 24 by 60 tile with direction -1 puts the handle at
                // (-12, 30, 0).
                float direction = -1.0f;
                if (getParentSegment() != null && getParentSegment().isFlipped() && container.getSide() == 1) {
                    direction = 1.0f;
                }
                
                Matrix4f sideTransformNode2 = new Matrix4f();
                sideTransformNode2.setIdentity();
                
                Transform3D t = new Transform3D();
                t.setScale(new Vector3d(direction, 1, 1));
                
                sideTransformNode2.mul(omatrix);
                
                Matrix4f m = new Matrix4f();
                t.get(m);
                sideTransformNode2.mul(m);
                
                handleLoc = new Point3f(direction * getXDimension() / 2f, getYDimension() / 2f, 0);
                
                Ice2DMultipleTextNode tmpTextNode = new Ice2DMultipleTextNode("Elevation Tags", this, sideTransformNode2, tags, Color.blue, handleLoc);
                container.add(tmpTextNode);
                tmpTextNode.showWithWhiteBackground(true);
                tmpTextNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
                tmpTextNode.setCentered(true);
                
                tmpTextNode.setNeedPseudoMoveMatrices(false);
            }
        }
    }
    
    
    
    public Ice2DNode getIce2DNode() {
        return tileShapeNode;
    }
    
    public void draw2D(int pass, Ice2DContainer container, SolutionSetting setting) {
        // Children are drawn before the dirty check, so they refresh even when this tile is clean.
        drawChildren2D(pass, container, setting);
        
        if (isDirty(pass) && shouldDraw()) {
            // The plan rectangle draws only for tiles whose bottom edge is a BasicBottomExtrusion
            // in a core panel (see shouldDraw2D).
            if (shouldDraw2D()) {
                draw2DShapeNode(pass, container);
            }
            if (shouldDrawGVTPlan()) {
                drawGVTPlan(pass, container);
            } else if (gvtPlanNode != null) {
                gvtPlanNode.removeFromParent();
                gvtPlanNode = null;
            }
            drawNamedPointsDebug(container);
            drawBoundingCubeNode(container);
            drawExtraDebugNode(container);
            drawQuestionNodes(container);
            
            setNotDirty(pass);
        } else if (!shouldDraw()) {
            destroy2D();
        }
    }
    
    protected boolean shouldDrawGVTPlan() {
        return false;
    }
    
    protected IceGVTObject getIcePlanGVTObject() {
        return currentOption.getIcePlanGVTObject();
    }
    
    protected void draw2DShapeNode(int pass, Ice2DContainer container) {
        // Plan footprint: tile width by depth at the origin of the shape matrix.
        rectangle = new Rectangle2D.Float(0, 0, getXDimension(), getZDimension());
        
        // The node is created once and then updated in place, and re-added only when the container
        // no longer holds it.
        if (tileShapeNode == null) {
            tileShapeNode = new Ice2DShapeNode(getLayerName(), this, calculate2DShapeMatrix(), rectangle);
            container.add(tileShapeNode);
            
        } else {
            tileShapeNode.setShape(rectangle);
            tileShapeNode.setWorldSpaceMatrix(calculate2DShapeMatrix());
            if (!container.containsNode(tileShapeNode)) {
                container.add(tileShapeNode);
            }
        }
        
        tileShapeNode.setSelectable(false);
        
        Color shapeColor = null;
        
        // Tile2DColor is read as three comma-separated integers with optional parentheses: "(200,
        // 10, 10)" gives red 200, green 10, blue 10. A missing attribute, or a parse or range
        // failure, falls back to grey 226, 226, 226.
        String colorString = getAttributeValueAsString("Tile2DColor");
        
        if (colorString != null) {
            try {
                colorString = colorString.replace("(", "");
                colorString = colorString.replace(")", "");
                StringTokenizer st = new StringTokenizer(colorString, ",");
                String r = st.nextToken().trim();
                int red = Integer.parseInt(r);
                String g = st.nextToken().trim();
                int green = Integer.parseInt(g);
                String b = st.nextToken().trim();
                int blue = Integer.parseInt(b);
                shapeColor = new Color(red, green, blue);
            } catch (Exception e) {
                // Ok, default grey color
                System.out.println("Automatically Generated Exception Log(BasicTile.java,1746)[" + e.getClass() + "]: "
                        + e.getMessage());
                e.printStackTrace();
                shapeColor = new Color(226, 226, 226);
            }
        } else {
            shapeColor = new Color(226, 226, 226);
        }
        tileShapeNode.setFillColor(shapeColor);
    }
    
    public String getDefaultLayerName() {
        return "Panels";
    }
    
    private Matrix4f calculate2DShapeMatrix() {
        // Entity world matrix followed by the SVG plan transform; the plan shape and the plan
        // detail both use it.
        shapeMatrix.setIdentity();
        shapeMatrix.mul(getEntWorldSpaceMatrix());
        
        shapeMatrix.mul(getEntitySVGPlanTransformMatrix());
        
        return shapeMatrix;
    }
    
    public void drawPlanDetail(int pass, Ice2DContainer container, SolutionSetting setting) {
        drawPlanDetailChildren(pass, container, setting);
        
        // Uses the rectangle from the last draw2DShapeNode and adds a new grey node on every call.
        Ice2DShapeNode tileShapeDetailNode = new Ice2DShapeNode(getLayerName(), this, calculate2DShapeMatrix(), rectangle);
        container.add(tileShapeDetailNode);
        tileShapeDetailNode.setFillColor(new Color(226, 226, 226));
    }
    
    public boolean shouldDraw2D() {
        if (isNonVisible()) {
            return false;
        }

        PanelInterface tilePanel = getParentPanel();
        
        // Only bottom-row tiles of core panels appear in plan.
        return getBottomEdge() instanceof BasicBottomExtrusion
        && tilePanel != null && tilePanel.isCorePanel();
    }
    
    public boolean isPlottable() {
        return shouldDraw2D();
    }
    
    public boolean shouldDraw2DFabricCuttingElevationTags() {
        return false;
    }
    
    protected boolean shouldDrawCadPlan() {
        return shouldDraw2D();
    }
    
    
    protected String getElevationLayerName() {
        String layerName = null;
        // Master (merged) tiles go to the face-mount layer, every other tile to center mount.
        if (isMasterTile()) {
            layerName = "Face Mount Elevation Tiles";
        } else {
            layerName = "Center Mount Elevation Tiles";
        }
        return layerName;
    }
    
    private void draw2DElevationImageNode(Ice2DContainer container, BufferedImage image, Matrix4f transform,
    float uScale, float vScale, float rotation, float alpha, Color tint) {
        
        // The image node field is replaced on each call; getElevation later walks this node's 2D
        // parents to find the elevation.
        imageNode = new Ice2DTiledImageNode(getElevationLayerName(), this, transform, image, uScale, vScale, rotation, alpha, tint);
        imageNode.setTiled(isElevationImageNodeTiled());
        container.add(imageNode);
        
        // A visible warning adds the warning marker using the same transform.
        if (hasVisibleWarning()) {
            drawAngryElevation(container, transform);
        }
    }
    
    protected Matrix4f getEntityWarningPlanElevationTransformMatrix() {
        Matrix4f resultMatrix = new Matrix4f();
        resultMatrix.setIdentity();
        
        Transform3D rot = new Transform3D();
        rot.setIdentity();
        rot.rotZ(0);
        rot.rotY(90.0);
        rot.rotX(0);
        Matrix4f rotMat =  new Matrix4f();
        rot.get(rotMat);
        
        Point3f geoCenter = getGeometricCenterPointLocal();
        if (geoCenter == null) {
            geoCenter = new Point3f();
        }
        
        // The warning marker is offset 2 right of and 2 below the geometric center; a missing
        // center counts as the origin.
        Vector3f v3fTranslation = new Vector3f(geoCenter.x + 2.0f, geoCenter.y - 2.0f, geoCenter.z);

        Transform3D transMat =  new Transform3D();
        transMat.setTranslation(v3fTranslation);
        Matrix4f translationMatrix =  new Matrix4f();
        transMat.get(translationMatrix);
        
        resultMatrix.mul(translationMatrix);
        resultMatrix.mul(rotMat);
        return resultMatrix;
    }
    
    protected Matrix4f getEntityQuestionPlanTransformMatrix(Point3f cachedGeoCenter) {
        Matrix4f retMat = super.getEntityQuestionPlanTransformMatrix(cachedGeoCenter);
        retMat.rotX((float) (-Math.PI / 2));
        return retMat;
    }
    
    protected Matrix4f getEntityWarningPlanTransformMatrix() {
        Matrix4f result = new Matrix4f();
        
        Matrix4f transformNode2 = new Matrix4f(); //straightens up the warning icon
        
        Transform3D transformRot = new Transform3D();
        transformRot.setIdentity();
        transformRot.rotZ(-rotationVector.getZ());
        
        transformRot.get(transformNode2);
        transformNode2.rotX((float) (-Math.PI / 2));
        
        Point3f geoCenter = getGeometricCenterPointLocal();
        if (geoCenter == null) {
            geoCenter = new Point3f();
        }
        
        // The warning marker sits 6.8 right, 2 below and 2 in front of the geometric center.
        Vector3f v3fTranslation = new Vector3f(geoCenter.x + 6.8f, geoCenter.y - 2.0f, geoCenter.z + 2.0f);

        Transform3D transformTranslate = new Transform3D();
        transformTranslate.setTranslation(v3fTranslation);
        Matrix4f m3 = new Matrix4f();
        transformTranslate.get(m3);
        
        result.setIdentity();
        result.mul(m3);
        result.mul(transformNode2);
        return result;
    }
    
    
    public void draw2DImageNode(int pass, Ice2DContainer container, SolutionSetting setting) {
        int side = container.getSide();
        
        //check to see if the tile's elevation image exists
        //if not fall back to the image built from the elevation files.
        BufferedImage image = createElevationImage(container, side);
        // The material-based image is tried first, and createElevationImage() supplies the
        // file-based image or a placeholder when it returns null.
        PanelInterface parentPanel = getParentPanel();
        
        if (image == null) {
            image = createElevationImage();
        }
        if (image != null) {
            // Drawing depends on the tile's real side (after any segment flip) and the container's
            // view side; pairs not listed draw nothing.
            int realSide = getRealSide();
            String layerName = getElevationLayerName();
            // Real side 0 draws in views -1 and 0 with the plain world matrix.
            if (realSide == 0) {
                switch (side) {
                case -1:
                case 0:
                    draw2DElevationImageNode(container, image, getEntWorldSpaceMatrix(), uScale, vScale, uvRotation, alpha, tintColor);
                    drawSelectionCubeNode(container, "Elevation Selection", getEntWorldSpaceMatrix());
                    refreshTextNodes(pass, container, setting);
                    drawPortIn2D(container, layerName, getEntWorldSpaceMatrix());
                    drawRailIn2D(container, layerName, getEntWorldSpaceMatrix());
                    break;
                case 1:
                default:
                    break;
                }
            } else if (realSide == 1) {
                // Real side 1 draws in views -1 and 1. In view -1 the tile is turned half a turn
                // about z and shifted right by twice the panel width plus 12, so a 48-wide panel
                // gives 2 × 48 + 12 = 108, placing the back face beside the front.
                Matrix4f transform = new Matrix4f();
                transform.setIdentity();
                float dx = 0.0f;
                if (side == -1) {
                    Matrix4f flipMatrix = new Matrix4f();
                    flipMatrix.setIdentity();
                    flipMatrix.rotZ((float) Math.PI);
                    
                    transform.mul(flipMatrix);
                    if (parentPanel != null) {
                        dx = 2 * parentPanel.getXDimension() + 12.0f;
                    }
                }
                transform.setTranslation(new Vector3f(dx, 0, 0));
                transform.mul(getEntWorldSpaceMatrix());
                
                switch (side) {
                case -1:
                case 1:
                    draw2DElevationImageNode(container, image, transform, uScale, vScale, uvRotation, alpha, tintColor);
                    drawSelectionCubeNode(container, "Elevation Selection", transform);
                    drawSelectionLabelNode(container, false);
                    refreshTextNodes(pass, container, setting);
                    drawPortIn2D(container, layerName, transform);
                    drawRailIn2D(container, layerName, getEntWorldSpaceMatrix());
                    break;
                case 0:
                default:
                    break;
                }
            } else if (realSide == -1) {
                // Real side -1 draws its front and a side B copy in view -1, its front with a
                // divider in view 0, and only the mirrored side B with a mirrored label in view 1.
                switch (side) {
                case -1:
                    draw2DElevationImageNode(container, image, getEntWorldSpaceMatrix(), uScale, vScale, uvRotation, alpha, tintColor);
                    drawSelectionCubeNode(container, layerName, getEntWorldSpaceMatrix());
                    drawSelectionLabelNode(container, false);
                    refreshTextNodes(pass, container, setting);
                    
                    drawSideB(layerName, container, setting, image, uScale, vScale, isTiled, alpha, tintColor);
                    break;
                    
                case 0:
                    draw2DElevationImageNode(container, image, getEntWorldSpaceMatrix(), uScale, vScale, uvRotation, alpha, tintColor);
                    drawTileDivider(container, side);
                    drawSelectionCubeNode(container, "Elevation Selection", getEntWorldSpaceMatrix());
                    drawSelectionLabelNode(container, false);
                    refreshTextNodes(pass, container, setting);
                    break;
                case 1:
                    drawSideB(layerName, container, setting, image, uScale, vScale, isTiled, alpha, tintColor);
                    drawTileDivider(container, side);
                    drawSelectionCubeNode(container, "Elevation Selection", getEntWorldSpaceMatrix());
                    drawSelectionLabelNode(container, true);
                default:
                    break;
                }
            }
            
        }
        // Without a side B in the panel, and outside frame mode, the side B cube reference is
        // dropped so ray tests stop using it.
        if (getParentPanel() != null && !getParentPanel().sideBExist() && sideBSelectionCubeNode != null && !container.isShowFrameMode()) {
            sideBSelectionCubeNode = null;
        }
    }
    
    /**
     * Empty hooks for ports, rails and dividers; subclasses that draw such items override them.
     */
    protected void drawPortIn2D(Ice2DContainer container, String layerName, Matrix4f transform) {
    }
    
    protected void drawRailIn2D(Ice2DContainer container, String layerName, Matrix4f transform) {
    }
    
    protected void drawTileDivider(Ice2DContainer container, int side) {
    }
    
    public BufferedImage createNoElevationImage() {
        // Placeholder 150 by 150 image: dark grey background, a blurred black copy of the id and
        // option id as a shadow, and the same text in cyan 2 pixels up and left.
        BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB);
        BufferedImage temp2 = new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) image.getGraphics();
        g2.setFont(new Font("Arial", Font.PLAIN, 12));
        g2.setColor(Color.BLACK);
        g2.drawString(getId(), 12, 22);
        g2.drawString(getCurrentOption().getId(), 12, 44);
        // The loop fills the first 100 of 400 entries, and the 5 by 5 kernel reads the first 25,
        // all 0.05, so the weights sum to 1.25.
        float[] blurKernel = new float[20 * 20];
        for (int i = 0; i < blurKernel.length / 4; ++i) {
            blurKernel[i] = 0.05f;
        }
        Kernel kernel = new Kernel(5, 5, blurKernel);
        ConvolveOp convolve = new ConvolveOp(kernel);
        // The blur is taken before the background fill, so it holds only the black text on a
        // transparent field.
        convolve.filter(image, temp2);
        g2.setColor(Color.DARK_GRAY);
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.drawImage(temp2, 0, 0, null);
        g2.setColor(Color.CYAN);
        g2.drawString(getId(), 10, 20);
        g2.drawString(getCurrentOption().getId(), 10, 40);
        return image;
    }
    
    
    /**
     * @return if this tile has elevation files in use, the image found
     * in the svg or ase, otherwise a placeholder image
     */
    protected BufferedImage createElevationImage() {
        BufferedImage image = null;
        // The path is the option's SVG_Elevation_Path and SVG_Elevation_File values concatenated.
        File svgFile = new File(getCurrentOption().getAttributeValueAsString("SVG_Elevation_Path") + getCurrentOption().getAttributeValueAsString("SVG_Elevation_File"));
        if (svgFile.exists()) {
            try {
                String svgPath = svgFile.getPath();
                image = ImagePool.getImagePool().getImage(svgPath, true);
            } catch (IOException e) {
                logger.error("Failed to load texture for svg: " + svgFile);
            }
            
        } else {
            //look for ase
            File aseFile = Resource.getFileResource(getCurrentOption(), "ASE_Path", "ASE_File");
            // Without an SVG, the option's ASE file is scanned for UV3 maps. Each map's material
            // is looked up, first with the true flag and then without, and the last texture name
            // and custom color found are kept, or the first match only when
            // usingFirstFinishForTile is true.
            if (aseFile != null && aseFile.exists()) {
                try {
                    String textureMapName = null;
                    String customColor = null;
                    for (String map : UV3Parser.getUV3(aseFile)) {
                        IceMaterial mat = null;
                        if (map != null) {
                            mat = findMaterial(map, true);
                        }
                        if (mat == null) {
                            mat = findMaterial(map);
                        }
                        if (mat != null) {
                            if (mat.getTextureMapName() != null) {
                                textureMapName = mat.getTextureMapName();
                            }
                            if (mat.getCustomColor() != null) {
                                customColor = mat.getCustomColor();
                            }
                            if (usingFirstFinishForTile()) { //just take the first.
                                break;
                            }
                        }
                    }
                    
                    
                    // A texture image wins over a custom color, which becomes a 16 by 16 image of
                    // that color.
                    if (textureMapName != null) {
                        image = ImagePool.getImagePool().getImage(textureMapName, true);
                    }
                    if (image == null && customColor != null) {
                        image = ImagePool.getImagePool().getImage(ConversionUtilities.stringToColor(customColor), 16, 16, true);
                    }
                } catch (IOException e) {
                    logger.error("Failed to load texture for ase: " + aseFile);
                }
            }
        }
        
        // The placeholder covers every failure, so this method never returns null.
        if (image == null) {
            
            image = createNoElevationImage();
        }
        return image;
    }
    
    
    /**
     * override this method if you want the tile to use the first instance of a finished material
     * mapped to a UV3 map found in this tile.
     * @return if you want to use the first
     */
    protected boolean usingFirstFinishForTile() {
        return false;
    }
    
    /**
     * For now,only use material "GLASS FINISH" UV3 sets.
     * @return the image of the first glass instance found in any children entity, or null.
     * @param container the 2D container
     */
    public BufferedImage createNewElevationImage(Ice2DContainer container) {
        // Looks for a glass finish: first through each finish root's material path, then through
        // the GLASS-FINISH UV3 maps applied to the roots' material children, and renders the first
        // finish found as an elevation image; null when none is found.
        BufferedImage image = null;
        String crops = "";
        IceMaterial glassFinish = null;
        List entities = getFinishRoots();
        List untouchableEntities = new LinkedList<>();
        //pass 1 - look for material paths
        for (TypeableEntity root : (List<TypeableEntity>) entities) {
            // The first root whose material path yields a finish ends the pass; roots that yield
            // none are remembered in untouchableEntities.
            glassFinish = MaterialPathParser.getFinishMaterial(root, crops);
            if (glassFinish != null) {
                break;
            }
            untouchableEntities.add(root);
        }
        
        // Without a finish from any root, the crops key is tried with the true flag and then
        // without.
        if (glassFinish == null) {
            if (crops != null) {
                glassFinish = findMaterial(crops, true);
            }
            if (glassFinish == null) {
                glassFinish = findMaterial(crops);
            }
        }
        
        if (glassFinish == null) {
            //pass 2+ - search children of the roots for "Glass Sets"
            search: for (UV3Map glassMap : CatalogMapping.getUV3Map("GLASS-FINISH")) {
                // The labelled break leaves all three loops on the first finish found; a child
                // that is itself one of the remembered roots, or is not a MaterialEntity, is
                // skipped.
                Iterator itr = entities.iterator();
                while (itr.hasNext()) {
                    for (EntityObject rootChild : ((TypeableEntity) itr.next()).getChildrenVector()) {
                        if (untouchableEntities.contains(rootChild) || !(rootChild instanceof MaterialEntity)) {
                            continue;
                        }
                        glassFinish = findFinish((TypeableEntity) rootChild, glassMap, false, 0, true);
                        if (glassFinish != null) {
                            break search; //this is good
                        }
                    }
                }
            }
        }
        // null is returned when no finish was found, and draw2DImageNode then falls back to
        // createElevationImage().
        if (glassFinish != null) {
            image = GuiUtilities.getElevationImage(container, glassFinish);
        }
        return image;
    }

    public BufferedImage createElevationImage(Ice2DContainer helper, int viewSide){
        // Under the new finish system only the glass-finish search is used.
        if (shouldUseNewFinishSystem())return createNewElevationImage(helper);
        String imageFilename=null;

        BufferedImage panelBackground = null;
        String backgroundColor = null;
        String sqlmaterialString = getMaterialKey();
        MaterialEntity myMaterial = getMaterial(sqlmaterialString);
        // getMaterial may return null; the resulting exception is printed and backgroundColor
        // stays null.
        try {
            backgroundColor = myMaterial.getColor();
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(BasicTile.java,2242)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }

        // A material color sets the tint only when the material option's description contains
        // Custom, otherwise the tint is cleared; with no color the previous tint is kept.
        if (backgroundColor != null) {
            if (myMaterial.getCurrentOption().getDescription().indexOf("Custom") != -1) {
                tintColor = ConversionUtilities.stringToColor(backgroundColor);
            } else {
                tintColor = null;
            }
        }

        // First choice: the inherited elevation image file, looked up in the container's cache and
        // loaded and cached on a miss.
        imageFilename=super.getElevationBufferedImageFileName();

        panelBackground = helper.getBufferedImage(imageFilename);
        alpha=1.0f;

        if (panelBackground == null && imageFilename != null) {
            panelBackground = GuiUtilities.createBufferedImage(imageFilename);
            helper.addBufferedImage(imageFilename, panelBackground, 0f);
        }

        // Panel finish image
        if (panelBackground == null && sqlmaterialString != null && getIceMaterial(sqlmaterialString)!=null && sqlmaterialString!=null) {
            // Second choice: the material's texture, which also sets alpha from its transparency,
            // the UV scales and, for a horizontal material area, a quarter-turn rotation. A white
            // texture is not loaded and leads to the defaults below.
            myIceMaterial = getIceMaterial(sqlmaterialString);
            if (myIceMaterial != null){
                imageFilename = myIceMaterial.getTextureMapName();
                alpha=1.0f-myIceMaterial.getTransparency();
                uScale=myIceMaterial.getUScale();
                vScale=myIceMaterial.getVScale();
                uvRotation=0f;
                MaterialAreaEntity materialAreaEntity=getMaterialAreaEntityChild();
                if(materialAreaEntity!=null && materialAreaEntity.isHorizontal()){
                    // A quarter turn so the texture runs along horizontal material areas.
                    uvRotation=MathUtilities.HALF_PI;
                }
                if (!imageFilename.equals(Path.PATH_IMAGES_WHITE_JPG)) {
                    panelBackground = helper.getBufferedImage(imageFilename,uvRotation);
                    if (panelBackground == null) {
                        materialAreaEntity=getMaterialAreaEntityChild();
                        panelBackground = GuiUtilities.createNewElevationImage(helper, imageFilename,uScale,vScale,uvRotation);
                    }
                    isTiled = true;
                }
            }
        }

        // Last choice, also taken for the white texture: getElevationBufferedImageFileName,
        // non-null only with a GlassPanelTexture attribute. SolidPanelTexture tiles get a tiled
        // image; others get a semi-transparent image that is cached with the rotation.
        if (panelBackground == null || (imageFilename != null && imageFilename.equals(Path.PATH_IMAGES_WHITE_JPG))) {
            // Default images
            imageFilename=getElevationBufferedImageFileName();

            panelBackground = helper.getBufferedImage(imageFilename,uvRotation);
            alpha=1.0f;
            if (panelBackground == null && imageFilename != null) {
                if(containsAttributeKey("SolidPanelTexture")){
                    panelBackground = GuiUtilities.createNewElevationImage(helper, imageFilename,uScale,vScale,uvRotation);

                }else{
                    panelBackground = GuiUtilities.createSemiTransparentBufferedImage(imageFilename);
                    helper.addBufferedImage(imageFilename, panelBackground,uvRotation);
                    alpha=1.0f;
                }

            }
        }

        // May return null when no source yields an image.
        return panelBackground;
    }

    private void drawSideB(String imageFileName, Ice2DContainer helper, SolutionSetting games, BufferedImage panelBackground, float width, float height, boolean invertHorizontal, float uvRotation,Color tintColor){
        // In view -1 the node is turned half a turn about z and shifted right by twice the panel
        // width plus 12, as in draw2DImageNode; other views use only the world matrix. The
        // arguments go to the Ice2DImageNode constructor in the order received.
        Matrix4f nodeMatrix = new Matrix4f();
        nodeMatrix.setIdentity();
        float xOffset=0;
        PanelInterface panel=getParentPanel();

        if (helper.getSide() == -1) {
            Matrix4f flipMatrix = new Matrix4f();
            flipMatrix.setIdentity();
            flipMatrix.rotZ((float) Math.PI);
            nodeMatrix.mul(flipMatrix);
            if(panel!=null)xOffset = 2.0F * panel.getXDimension() + 12.0F;
        }
        nodeMatrix.setTranslation(new Vector3f(xOffset, 0, 0));

        nodeMatrix.mul(getEntWorldSpaceMatrix());

        sideBImageNode = new Ice2DImageNode(imageFileName, this, nodeMatrix, panelBackground, width, height, invertHorizontal, uvRotation,tintColor);
        helper.add(sideBImageNode);

        // Draw the side B selection Node
        drawSideBSelectionCube(helper);

        // Tags come after the cube because refreshSideBTextNodes draws only while the side B cube
        // node exists.
        refreshSideBTextNodes(helper, nodeMatrix,games);
    }

    private void drawSideBSelectionCube(Ice2DContainer helper) {
        // The node is sized from elevationCube, while the separate sideBSelectionCube copy is
        // moved to the side B position for ray tests.
        float xOffset=0;
        Matrix4f nodeMatrix = new Matrix4f();
        nodeMatrix.setIdentity();
        PanelInterface panel=getParentPanel();
        if (helper.getSide() == -1) {
            Matrix4f flipMatrix = new Matrix4f();
            flipMatrix.setIdentity();
            flipMatrix.rotZ((float) Math.PI);
            nodeMatrix.mul(flipMatrix);
            if(panel!=null)xOffset = 2.0F * panel.getXDimension() + 12.0F;
        }
        nodeMatrix.setTranslation(new Vector3f(xOffset, 0, 0));
        nodeMatrix.mul(getEntWorldSpaceMatrix());
        sideBSelectionCubeNode = new Ice2DCubeNode("Elevation Selection", this, nodeMatrix);
        sideBSelectionCube= new BoundingCube(elevationCube);
        transformSelectionCubeToSideB(sideBSelectionCube);
        helper.add(sideBSelectionCubeNode);
        sideBSelectionCubeNode.setSize(elevationCube);
        sideBSelectionCubeNode.setColor(Color.RED);
    }

    private void transformSelectionCubeToSideB(BoundingCube boundingCube){
        Transform3D transform3DE = new Transform3D();
        transform3DE.setIdentity();
        // Half turn about y, then a shift right by (panel width - base x) × 2 + 12; a 48-wide
        // panel with base x 10 gives 88.
        transform3DE.setTranslation(new Vector3f((getParentPanel().getXDimension() - getBasePoint3f().x) * 2.0F + 12.0F, 0f, 0f));

        Transform3D transform3DF = new Transform3D();
        transform3DF.setIdentity();
        transform3DF.rotY((float) Math.PI);
        boundingCube.transform(MathLibraryConversions.toXithMatrix4f(transform3DF));
        boundingCube.transform(MathLibraryConversions.toXithMatrix4f(transform3DE));
    }


	protected String getElevationBufferedImageFileName(){
		// null without a GlassPanelTexture attribute; when the sampler name equals the
		// 255255255.jpg entry under IMAGES_COLORS, glass_panel.jpg is used instead.
		String elevationBufferedImageFileName =null;
        if(containsAttributeKey("GlassPanelTexture")){
            elevationBufferedImageFileName = ImageCreator.getColorSampler(ConversionUtilities.stringToColor(getAttributeValueAsString("GlassPanelTexture")));
            if(elevationBufferedImageFileName.equals(Path.IMAGES_COLORS+"255255255.jpg")){
                elevationBufferedImageFileName=Path.IMAGES_COLORS+"glass_panel.jpg";
            }
        }
		return elevationBufferedImageFileName;
	}


    public void destroy2DElevation(){
        // Removes elevation-only nodes and both auto dimensions; draw2DElevation recreates the
        // dimensions while PlanAutoDimension is on.
        super.destroy2DElevation();
        if(imageNode!=null){
            imageNode.removeFromParent();
            imageNode=null;
        }
        if(customDescNode!=null){
            customDescNode.removeFromParent();
            customDescNode=null;
        }
        if(horizontalIceDimension!=null){
            horizontalIceDimension.destroy();
            horizontalIceDimension=null;
        }
        if(verticalIceDimension!=null){
            verticalIceDimension.destroy();
            verticalIceDimension=null;
        }
    }


    public void destroy2DAsset(){
        // Only drops the references; cutFromTree2D is the method that detaches these nodes.
        super.destroy2DAsset();
        tileShapeNode=null;
        selectionLabelNode=null;
    }

    public void cutFromTree2D(){
        super.cutFromTree2D();
        if(tileShapeNode!=null){
            tileShapeNode.removeFromParent();
        }
        if(selectionLabelNode!=null){
            selectionLabelNode.removeFromParent();
        }
    }

     public void drawCustomItemText(int side, Ice2DContainer helper, SolutionSetting games) {
        // Draws nothing without a material or with an empty custom description.
        int fontSize=4;
        float scaleVector=1.f, xOffSet=0f;
        String customDescription = null;
        if(getMaterial(getMaterialKey())!=null)customDescription=getMaterial(getMaterialKey()).getCustomDescription();
        if (customDescription == null || customDescription.equals("")) return;
        // For a side 1 tile in view -1 the text is mirrored in x and shifted by the panel width
        // plus 12, and it sits 10 above the tile's middle. Example: 24 by 60 tile, 48-wide panel:
        // ((24/2) × -1 + 60, 30 + 10, 0) = (48, 40, 0).
        if(getSide()==1 && helper.getSide()==-1){
            scaleVector=-1.f;
            xOffSet=getParentPanel().getXDimension()+12.0F;
        }
        Point3f worldPoint = new Point3f((getXDimension()/2.f)*scaleVector+xOffSet, (getYDimension()/2.f)+10.f, 0f);
        Matrix4f matrix = (Matrix4f) getEntWorldSpaceMatrix().clone();
        Transform3D transform3D = new Transform3D();
        transform3D.setScale(new Vector3d(scaleVector, 1d, 1d));
        Matrix4f scaleMatrix = new Matrix4f();
        transform3D.get(scaleMatrix);
        matrix.mul(scaleMatrix);

        customDescNode = new Ice2DMultipleTextNode("Elevation Tags", this, matrix, customDescription, Color.blue, worldPoint);
        helper.add(customDescNode);
        customDescNode.showWithWhiteBackground(true);
        customDescNode.setFont(new Font("Arial", Font.PLAIN, fontSize));
        customDescNode.setCentered(true);
        customDescNode.setNeedPseudoMoveMatrices(false);
    }

    public StickLineInterface getBottomEdge() {
        if(edges!=null){
            return edges.get(3);
        }else{
            return null;
        }
    }

    public StickLineInterface getEndEdge() {
        return edges.get(2);
    }

    public StickLineInterface getTopEdge() {
        if(edges!=null){
            return edges.get(1);
        }else{
            return null;
        }
    }

    public StickLineInterface getStartEdge() {
        return edges.get(0);
    }

    // Corner indices: 0 start-bottom, 1 start-top, 2 end-top, 3 end-bottom
    public void setBottomEdge(StickLineInterface bottomEdge) {
        // Only the two corners touching the bottom edge are recomputed; dimensions and mount
        // points wait for the next calculate.
        edges.setElementAt(bottomEdge,3);
        calculateCorner(0, 0, 3);
        calculateCorner(3, 2, 3);
    }

    public void setEndEdge(StickLineInterface endEdge) {
        edges.setElementAt(endEdge,2);
        calculateCorner(2, 2, 1);
        calculateCorner(3, 2, 3);
    }

    public void setTopEdge(StickLineInterface topEdge) {
        edges.setElementAt(topEdge, 1);
        calculateCorner(1, 0, 1);
        calculateCorner(2, 2, 1);
    }

    public void setStartEdge(StickLineInterface startEdge) {
        // The start edge touches corners 1 and 0.
        edges.setElementAt(startEdge, 0);
        calculateCorner(1, 0, 1);
        calculateCorner(0, 0, 3);
    }

    public void setEdges(Vector edges) {
        // Wraps the given vector in a new undo vector; no corner is recomputed.
        this.edges =new VectorWithUndo(edges);
    }

    public boolean isDuplicate(TileInterface tile){
        // Two tiles are duplicates when corners 0 and 2 each match within 0.01. An invalid other
        // tile is never a duplicate, and asking runs its checkValid.
        boolean isDuplicate = false;
        if (!tile.isInvalid()) {
            Point3f point1a = corners.get(0);
            Point3f point1b = corners.get(2);
            Point3f point2a = tile.getCorners().get(0);
            Point3f point2b = tile.getCorners().get(2);

            if (MathUtilities.isSamePoint(point1a, point2a, 0.01F)
                 &&  MathUtilities.isSamePoint(point1b, point2b, 0.01F) )
            {
              isDuplicate = true;
            }
        }
        return isDuplicate;
    }

    public EntityObject frameClone(EntityObject p) {
        // Builds a tile with the same id, type and option, then copies geometry and re-references
        // the edges for the new parent p.
        return buildFrameClone(new BasicTile(getId(), getCurrentType(), getCurrentOption()), p);
    }

    public EntityObject buildFrameClone(BasicTile newTile, EntityObject p) {
        super.buildClone(newTile);

        // Corner lists are deep copies; edges are references from cloneReference for p, with
        // missing slots kept null in their positions.
        newTile.invalid        = this.invalid;
        newTile.corners        = ConversionUtilities.point3fVectorClone(corners);
        newTile.realCorners        = ConversionUtilities.point3fVectorClone(realCorners);

        newTile.edges          = new VectorWithUndo(edges.size(), 1);
        StickLineInterface edge;
        Iterator loop          = edges.iterator();
        while (loop.hasNext()) {
          edge = (StickLineInterface)loop.next();
          if (edge != null) {
            newTile.edges.add(edge.cloneReference(p));
          } else {
            newTile.edges.add(null);
          }
        }        
        return newTile;
    }

    public String getDescriptionDetails(int viewSide, int filter) {
        String stat = null;

        // Width X height : area, the lengths formatted as units and getItemQuantity formatted as
        // an area.
        stat = MeasurementUtility.parseUnitToString(getWidth()) +
            " X " +
            MeasurementUtility.parseUnitToString(getHeight()) +
            " : " +
            MeasurementUtility.parseAreaUnitToString(getItemQuantity());

        return stat;
    }

    public void fixTileMissingEdge() {
        // Only when all four slots are empty are the physical frame's four extrusions assigned;
        // partial gaps are left to the missing-edge pass.
        if (getStartEdge() == null && 
          getEndEdge() == null && 
          getTopEdge() == null && 
          getBottomEdge() == null) {
          PanelInterface panel = getParentPanel();
          if(panel!=null){
            FrameInterface frame = panel.getPhysicalFrame();
            if(frame!=null){
                setStartEdge(frame.getStartExtrusion());
                setEndEdge(frame.getEndExtrusion());
                setTopEdge(frame.getTopExtrusion());
                setBottomEdge(frame.getBottomExtrusion());
            }
          }

        }
    }

    public void transformToWorld(Point3f position, float xDim, float yDim, float zDim, float rotation) {
        // The arguments are not used: the base point becomes real corner 0, rotation is cleared
        // and the size is taken from the real corners.
        setBasePoint(realCorners.get(0));
        setRotationVector(0,0,0);
        calculateEntityParentSpaceMatrix();
        setDimensions();
    }

    public int getSide() {        
        // -1 when there is no tile group ancestor.
        int side = -1;
        TileGroupInterface tileGroup = getTileGroup();
        if (tileGroup!= null) {
          side = tileGroup.getSide();
        }
        return side;
    } 

    public TileGroupInterface getTileGroup() {
        return getParent(TileGroupInterface.class);
    }
    
    public int getRealSide() {
        // A flipped parent segment swaps sides 0 and 1; -1 stays -1.
        Segment segment = getParentSegment();
        int returnSide = -1;

        boolean isFlippedSegment = false;
        if (segment != null) {
          isFlippedSegment = segment.isFlipped();
        }
        
        if (isFlippedSegment) {
          int currentSide = getSide();

          if (currentSide == 0) {
            returnSide = 1;
          } else if (currentSide == 1) {
            returnSide = 0;
          }
        } else {
          returnSide = getSide();
        }

        return returnSide;
    }
        
    public Segment getParentSegment()
    {
      EntityObject parent = getParentEntity();
      EntityObject returnParent = null;
      while (returnParent == null && parent != null) {
        if (parent instanceof Segment) {
          returnParent = parent;
        } else {
          parent = parent.getParentEntity();
        }
      }
      return (Segment)returnParent;
    }

    public void setDimensions() {
        // Width is real corner 3 x minus real corner 0 x and height real corner 1 y minus real
        // corner 0 y; a result within 0.01 of zero becomes 1, and depth is fixed at 0.5511.
        // Example: x 10 to 58 gives width 48.
        float diffX = realCorners.get(3).x - realCorners.get(0).x;
        setXDimension(diffX);
        if(MathUtilities.isSameFloat(getXDimension(), 0f, 0.01F)){
            setXDimension(1);
        }
        float diffY = realCorners.get(1).y - realCorners.get(0).y;
        setYDimension(diffY);
        if(MathUtilities.isSameFloat(getYDimension(), 0f, 0.01F)){
            setYDimension(1);
        }
        setZDimension(0.5511F);
        
    }

    protected void calculateDimensions() {        
        // Each dimension is replaced only when an attribute is found under its _Static name or its
        // plain name.
        FloatAttribute fa = (FloatAttribute) getAttributeObject("XDimension_Static",
                                                                "XDimension");
        if (fa != null) { setXDimension(fa.getCurrentValue()); }

        fa = (FloatAttribute) getAttributeObject("YDimension_Static",
                                                                 "YDimension");
        if (fa != null) { setYDimension(fa.getCurrentValue()); }

        fa = (FloatAttribute) getAttributeObject("ZDimension_Static",
                                                                 "ZDimension");
        if (fa != null) { setZDimension(fa.getCurrentValue()); }
    }

    protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter writer)
          throws IOException {

      // Element order: inherited fields, corners, real corners, edges, height-extended flag, then
      // numberOfSpannedTiles; setFieldInfoFromXML reads them back by tag.
      super.writeXMLFields(xmlWriter,writer);

      saveCornersAndEdges(xmlWriter);
      saveHeighExtendedFlag(xmlWriter);

       xmlWriter.writeTextElement("numberOfSpannedTiles", numberOfSpannedTiles+"");
    }

    protected void saveCornersAndEdges(XMLWriter xmlWriter)
        throws IOException {
      xmlWriter.writeElement("corners");
      savePoint3fVectorToXML(xmlWriter, corners);
      xmlWriter.closeElement("corners");

      xmlWriter.writeElement("realCorners");
      savePoint3fVectorToXML(xmlWriter, realCorners);
      xmlWriter.closeElement("realCorners");

      xmlWriter.writeElement("edges");
      saveExtrusionVectorToXML(xmlWriter, edges);
      xmlWriter.closeElement("edges");
    }

    protected void saveHeighExtendedFlag(XMLWriter xmlWriter)
        throws IOException {
      xmlWriter.writeTextElement("heightExtendedTile", heightExtendedTile ? "true" : "false");
    }

    private void savePoint3fVectorToXML(XMLWriter xmlWriter, Vector vec)
        throws IOException {
      // Each point is written through its string form inside a corner<i> element and read back
      // with getTuple3fValueFromXML.
      for (int i = 0; i < vec.size(); i++) {
        xmlWriter.writeElement("corner" + i);
        xmlWriter.writeTextElement("value", vec.get(i) + "");
        xmlWriter.closeElement("corner" + i);
      }
    }

    private void saveExtrusionVectorToXML(XMLWriter xmlWriter, Vector vec)
        throws IOException {
      for (int i = 0; i < vec.size(); i++) {
        // Null edges are skipped, so a tile missing an edge saves fewer than four edge elements,
        // and the loader then leaves all four slots null.
        if (vec.get(i) != null) {
          xmlWriter.writeElement("edge" + i);
          ( (StickLineInterface) vec.get(i)).writeReferenceToXML(xmlWriter);
          xmlWriter.closeElement("edge" + i);
        }
      }
    }

    protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode mutableTreeNode, PersistentFileManager.FileReader reader){
        super.setFieldInfoFromXML(node, mutableTreeNode, reader);

        loadCornersAndEdges(node,mutableTreeNode);
        loadHeightExtendedFlag(node,mutableTreeNode);
        numberOfSpannedTiles=getIntValueFromXML("numberOfSpannedTiles",node,1);
    
    }

    protected void loadCornersAndEdges(Node node,DefaultMutableTreeNode mutableTreeNode){

        // The lists are replaced wholesale and the corner count follows the file; solve destroys a
        // tile whose count is not four.
        corners = loadPointVectorFromXML(node,mutableTreeNode,"corners");

        realCorners = loadPointVectorFromXML(node,mutableTreeNode,"realCorners");

        Vector extrusionvec= loadExtrusionVectorFromXML(node,mutableTreeNode);
        edges =new VectorWithUndo(extrusionvec);
    }

	private Vector loadExtrusionVectorFromXML(Node node, DefaultMutableTreeNode rootCut){
		// Starts with four nulls so a missing or partial edges element still yields four empty
		// slots.
		Vector retVector = new Vector(4, 1);
		for(int i=0;i<4;i++){
			retVector.add(null);
		}
		
		NodeList nodeList = ((Element) node).getElementsByTagName("edges");
		try{
			if (nodeList.getLength() > 0) {
				nodeList = nodeList.item(0).getChildNodes();
				Node valuesChildNode = null;
				int cornerCount = nodeList.getLength();
				// Only an edges element with exactly four children is read; each child's reference
				// type, index and side are resolved against rootCut.
				if(cornerCount == 4){
					for (int i = 0; i < cornerCount; i++) {
						valuesChildNode = nodeList.item(i);
						retVector.setElementAt(BasicExtrusion.getReferenceToExtrusion(rootCut, 
								XmlFileUtilities.getBooleanValueFromXML("referenceExtrusionType", valuesChildNode, true),
								XmlFileUtilities.getIntValueFromXML("referenceExtrusionIndex", valuesChildNode, 0),
								XmlFileUtilities.getIntValueFromXML("referenceExtrusionSide", valuesChildNode, 0)
									), i);
					}
				}
			}
		}catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicTile.java,3008)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.error("Exception caught in Tile.loadExtrusionVectorFromXML():");
			e.printStackTrace();
		}
		return retVector;
	}

	private Vector loadPointVectorFromXML(Node node, DefaultMutableTreeNode rootCut, String tag){
		Vector retVector = new Vector(4, 1);
		NodeList nodeList = ((Element) node).getElementsByTagName(tag);
		if (nodeList.getLength() > 0) {
			nodeList = nodeList.item(0).getChildNodes();
			Node valuesChildNode = null;
			for (int i = 0; i < nodeList.getLength(); i++) {
				valuesChildNode = nodeList.item(i);
				// One point per child of the tag; a child without a readable value becomes (0, 0,
				// 0).
				retVector.add(XmlFileUtilities.getTuple3fValueFromXML("value", valuesChildNode, new Point3f(0, 0, 0)));
			}
		}
		return retVector;
	}

	protected void loadHeightExtendedFlag(Node node, DefaultMutableTreeNode rootCut){
		// Any value other than true, in any letter case, clears the flag.
		String sHeightExtendedTile = getStringValueFromXML("heightExtendedTile", node, "");
		if( "true".equalsIgnoreCase(sHeightExtendedTile)){
			heightExtendedTile = true;
		}	
		else{
			heightExtendedTile = false;
		}
	}
	
	public void horizontalSplit(int splitCount) {
		horizontalSplit(splitCount, false);
	}
	
	/*
	 * The createdByUser parameter indicates that the split is initiated by the user manually.
	 * The parent is always updated after the split.
	 */
	public void horizontalSplit(int splitCount, boolean createdByUser) {
		// No explicit points or split type, and the parent is updated afterwards.
		horizontalSplit(splitCount, null, null, null, true, createdByUser);
	}
	
	public void horizontalSplit(int splitCount, Point3f startPoint, Point3f endPoint, TypeObject iObject, boolean updateParent,boolean createdByUser) {
		
		// a height extended tile is not split; it is reverted
		// to a regular tile and the parent panel is solved again
		if(isHeightExtendedTile()){
			setHeightExtendedTile(false);
			PanelInterface panel = getParentPanel();
			panel.setResized(true);
			panel.setModified(true);
			panel.setChildrenModified(true);
			panel.solve();
			Segment segment = panel.getSegment();
			if(segment!=null){
				segment.solve();
			}
			return;
		}
		
		
		
		try {
			int startIndex = 0;
			// One split measures its position as an absolute distance (1); several use a fraction
			// of the edge length (0).
			int pointSwitch = splitCount > 1 ? 0 : 1;
			int selector = 0;
			Point3f startPoints[];
			// Explicit start and end points replace the computed ones and provide a single entry.
			if (startPoint != null) {
				Point3f temp[] = { startPoint };
				startPoints = temp;
			}
			else{
				startPoints = getSplitStartPoints(splitCount);
			}

			// The start and end edges anchor both ends of each split, so without them nothing is
			// split.
			if (getStartEdge() == null || getEndEdge() == null) return;
			
			Point3f edgeStartPoint = getStartEdge().getStickStartExtrusionPoint().getPoint();
			Point3f edgeEndPoint = getStartEdge().getStickEndExtrusionPoint().getPoint();
			
			Point3f endPoints[];
			if (endPoint != null) {
				Point3f temp[] = { endPoint };
				endPoints = temp;
			}
			else{
				endPoints = getSplitEndPoints(splitCount);
			}
			
			Point3f edgeEndStartPoint = getEndEdge().getStickStartExtrusionPoint().getPoint();
			Point3f edgeEndEndPoint = getEndEdge().getStickEndExtrusionPoint().getPoint();
			
			ExtrusionPoint s, e;
			PanelInterface tempPanel = getParentPanel();
			TileGroupInterface tileGroup = getTileGroup();
			

			ExtrusionGroupInterface extrusionGroup = tempPanel.getExtrusionGroup();
			InnerExtrusionSetInterface iesi;
			for (int i = 0; i < splitCount; i++) {
				
				// Positions are measured from each edge's start point. Example: a point 30 along a
				// 90-long start edge gives 30 for one split, or 30/90 ≈ 0.33 when several splits
				// use ratios.
				float startSplitLocationValue =	calculateExtrusionPointValue(pointSwitch, selector, startPoints[i], edgeStartPoint, edgeEndPoint);
				s = new ExtrusionPoint(pointSwitch, startSplitLocationValue, selector, getStartEdge());
					
				float endSplitLocationValue =	calculateExtrusionPointValue(pointSwitch, selector, endPoints[i],	edgeEndStartPoint, edgeEndEndPoint);
				e = new ExtrusionPoint(pointSwitch, endSplitLocationValue, selector, getEndEdge());

				
				
					// An existing inner extrusion at the same positions is reused; otherwise one
					// is created, and failing that the split ends without updating the parent.
					iesi = extrusionGroup.findExtrusionAt(s, e);

					if (iesi == null) {
						iesi = createNewSplitExtrusion(extrusionGroup, s, e, iObject);
						if(iesi == null)
							return;
					}
					
					iesi.setBreakAttributes(getSide(),true);
					iesi.setCreatedByUser(getSide(), createdByUser);
					// The clone is taken before this tile's top moves, so it keeps the old top
					// edge; this tile then ends at the new extrusion and the clone begins there.
					BasicTile t = (BasicTile) frameClone((EntityObject) tileGroup);
					setTopEdge(iesi);
					t.setBottomEdge(iesi);
					
					// The extrusion's location is the start point's y.
					iesi.setCurrentLocation(s.getPoint().y);
					tileGroup.addToTree(t);
			}
			
			// The panel is flagged resized, modified and children-modified before solving, and its
			// segment is solved too.
			if (updateParent){
				tempPanel.setResized(true);
				tempPanel.setModified(true);
				tempPanel.setChildrenModified(true);
				tempPanel.solve();
				
				Segment segment = tempPanel.getSegment();
				if(segment!=null)
					segment.solve();
			}
			
		} catch (NullPointerException npe) {
			// A NullPointerException anywhere in the split is printed and logged as a missing
			// option for the split extrusion instead of propagating.
			npe.printStackTrace();
			logger
					.error("WARNING [BasicTile:horizontalSplit] Could not get an option for the split extrusion.");
		}
		
	}

	public InnerExtrusionSetInterface createNewSplitExtrusion(ExtrusionGroupInterface parent, ExtrusionPoint startX, ExtrusionPoint endX){
		return createNewSplitExtrusion(parent, startX, endX, null);
	}
	
	public InnerExtrusionSetInterface createNewSplitExtrusion(ExtrusionGroupInterface parent, ExtrusionPoint startX, ExtrusionPoint endX, TypeObject iObject){
		// default if parameter is null
		if(iObject==null){			
			iObject = Solution.typeObjectByName(getSplitInnerExtrusionTypeName());
		}
			
		// The type comes from the argument or, when null, from Split_InnerExtrusion_Type with
		// Base_InnerExtrusion_Type as the default; a created extrusion is added to the extrusion
		// group.
		InnerExtrusionSetInterface tExtrusion = (BasicInnerExtrusionSet)getTypeableEntityInstance("", iObject, iObject.getDefaultOption());
		if(tExtrusion != null){
			tExtrusion.setStartPoint(startX);
			tExtrusion.setEndPoint(endX);
			
			parent.addToTree((EntityObject) tExtrusion);
			return tExtrusion;
		}
		return null;
	}
	
	/*
	 * No assumption is made on the direction in which it is going to span, so all the 
	 * location data is passed in.
	 */
	
	public InnerExtrusionSetInterface createUniversalVerticalExtrusion(ExtrusionGroupInterface parent, ExtrusionPoint startX, ExtrusionPoint endX){
		// Like createNewSplitExtrusion, but the type comes from
		// Split_Vertical_InnerExtrusion_Type, default Base_Vertical_InnerExtrusion_Type.
		TypeObject iObject = Solution.typeObjectByName(getSplitVerticalInnerExtrusionTypeName());
		
		InnerExtrusionSetInterface tExtrusion = (BasicInnerExtrusionSet)getTypeableEntityInstance("", iObject, iObject.getDefaultOption());
		if(tExtrusion != null){
			tExtrusion.setStartPoint(startX);
			tExtrusion.setEndPoint(endX);
			
			parent.addToTree((EntityObject) tExtrusion);
			return tExtrusion;
		}
		return null;
	}
	
	
	protected String getSplitInnerExtrusionTypeName(){
		// The attribute's value, when present, overrides the base type name.
		String name = "Base_InnerExtrusion_Type";
		
		Attribute att = getAttributeObject("Split_InnerExtrusion_Type");
		if(att!=null)
			name = att.getValueAsString();
			
		return name;
		
	}
	
	protected String getSplitVerticalInnerExtrusionTypeName(){
		String name = "Base_Vertical_InnerExtrusion_Type";
		
		Attribute att = getAttributeObject("Split_Vertical_InnerExtrusion_Type");
		if(att!=null)
			name = att.getValueAsString();
			
		return name;
		
	}

	protected Point3f[] getSplitStartPoints(int splitCount) {
		if (isCalculateFixedLocations()){
			return calculateNextSplitPoint(1);
		}
		
		// Default points lie between corner 1 and corner 0, the start side, as computed by
		// calculateInbetweenPoints; fixed-location tiles return one point instead.
		return MathUtilities.calculateInbetweenPoints(getCorner(1), getCorner(0), splitCount);
		
	}

	protected Point3f[] getSplitEndPoints(int splitCount) {
		if (isCalculateFixedLocations()){
			return calculateNextSplitPoint(2);
		}
		// End-side points lie between corner 2 and corner 3.
		return MathUtilities.calculateInbetweenPoints(getCorner(2), getCorner(3), splitCount);
		
	}
	
	public boolean isCalculateFixedLocations(){
		return false;
	}
	
	protected Point3f[] calculateNextSplitPoint(int refCornerIndex){
		// Takes the smallest fixed location for the tile height (TreeSet order) and steps that far
		// from the reference corner in direction -HALF_PI; with no fixed location the distance is
		// 0 and the point is the corner itself.
		Point3f[] splitPointArray = new Point3f[1];
		float nextLocation = 0;
		String fixedLocationName = "Panel_Height_Indicator";
		
		float tileLength = getYDimension();
		
		TreeSet<Float> vFixedLocations = BasicInnerExtrusionSet.calculateFixedLocations(
				fixedLocationName, tileLength, tileLength, 
				getPossibleOptionsVectorExcludingNoneOption(), getPossibleOptionsVectorExcludingNoneOption());
		Iterator<Float> locIter = vFixedLocations.iterator();
		
		if(locIter.hasNext()){
			nextLocation = locIter.next();
		}
		
		Point3f currentCorner = getCorner(refCornerIndex);
		Point3f nextPoint = MathUtilities.calculateNextPoint(-MathUtilities.HALF_PI, nextLocation, currentCorner);
		
		splitPointArray[0] = nextPoint;
		
		return splitPointArray;
	}
	
	public Vector<OptionObject> getPossibleOptionsVectorExcludingNoneOption(){
		Vector<OptionObject> possOptVector = getCurrentType().getPossibleOptionVector();
		// skip the options whose tile material is "No Tile"
		Vector <OptionObject> validTypeVector = new Vector<OptionObject>();
		for(OptionObject opt : possOptVector){
			if(!"No Tile".equals(opt.getAttributeValueAsString(getTileMaterialKey()))){
				validTypeVector.add(opt);
			}
		}
		
		return validTypeVector;
	}
	
	protected boolean isHorizontallySplitableBasedOnCalculatedLocations(){

		String fixedLocationName = "Panel_Height_Indicator";

		// use the attribute value as the tile length
		float tileLength = Float.parseFloat(getAttributeValueAsString(fixedLocationName));

		// Splittable only when at least one fixed location exists for that length.
		TreeSet<Float> vFixedLocations = BasicInnerExtrusionSet.calculateFixedLocations(
				fixedLocationName, tileLength, tileLength, 
				getCurrentType().getPossibleOptionVector(), getCurrentType().getPossibleOptionVector());

		return (vFixedLocations.size() > 0);
	}
	
	public void calculateLocalSpace() {
		super.calculateLocalSpace();
		
		if(isSubTile()) 
			return;
		
		try {
			// The base point is corner 0, or corner 3 on side 1, converted from panel space into
			// the parent's space with z cleared.
			Point3f p0 = new Point3f(getCorner(0));
			int side = getSide();
			if(side == 1)
				p0 = new Point3f(getCorner(3));

			EntityObject parentE = getParentEntity();
			PanelInterface panel = getParentPanel();
			if(parentE != null && panel != null){
				// the base point is relative to the parent object
				p0 = MathUtilities.convertSpaces(p0, (EntityObject) panel, parentE);
			}
			p0.z = 0;
			
			setBasePoint(p0);
		}catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicTile.java,3417)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.error("Exception caught in Tile.calculateLocalSpace():");
			logger.error ("  Tile: " + getOptionId());
			e.printStackTrace();
		}

		// The parent-space matrix is rebuilt even when the base-point step failed.
		calculateEntityParentSpaceMatrix();
	}

	public String getStringCutWidth() {
		return super.getStringCutWidth();
	}

	public String getStringCutLength() {
		return super.getStringCutLength();
	}
	
	public void verticalSplit(List<Float> splitLocations, int normalizeType) {
		
		// The split runs between the bottom and top edges, measured from each edge's start point.
		Point3f edgeStartPointBottom = getBottomEdge().getStickStartExtrusionPoint().getPoint();
		Point3f edgeEndPointBottom = getBottomEdge().getStickEndExtrusionPoint().getPoint();
		
		Point3f edgeStartPointTop = getTopEdge().getStickStartExtrusionPoint().getPoint();
		Point3f edgeEndPointTop = getTopEdge().getStickEndExtrusionPoint().getPoint();
		

		PanelInterface tempPanel = getParentPanel();
		TileGroupInterface tileGroup = getTileGroup();

		Point3f newStartLocation;
		ExtrusionGroupInterface extrusionGroup = tempPanel.getExtrusionGroup();

		for(float splitLocation : splitLocations){ 
			// Split locations are offsets from the start-bottom corner's x: location 24 with that
			// corner at x 10 splits at x 34 on both edges.
			Point3f delta = getNamedPointLocal("Start Bottom Corner");
			newStartLocation = new Point3f(splitLocation + delta.x, edgeStartPointBottom.y, 0);
			Point3f newEndLocation = new Point3f(splitLocation + delta.x, edgeStartPointTop.y, 0);
				
				// The normalize type chooses a fraction (0) or an absolute distance (1) along the
				// bottom and top edges.
				float bottomSplitLocationValue =	calculateExtrusionPointValue(normalizeType, 0, newStartLocation, edgeStartPointBottom, edgeEndPointBottom);
				ExtrusionPoint bottom = new ExtrusionPoint(normalizeType, bottomSplitLocationValue, 0, getBottomEdge());

				float topSplitLocationValue =	calculateExtrusionPointValue(normalizeType, 0, newEndLocation,	edgeStartPointTop, edgeEndPointTop);
				ExtrusionPoint top = new ExtrusionPoint(normalizeType, topSplitLocationValue, 0, getTopEdge());

				InnerExtrusionSetInterface iesi = extrusionGroup.findExtrusionAt(bottom, top);

				if (iesi == null) {
					iesi = createUniversalVerticalExtrusion(extrusionGroup, bottom, top);
					if(iesi == null)
						return;
				}
				
				iesi.setBreakAttributes(getSide(),true);
				// Cloned before the end edge changes, so the clone keeps the old end edge; this
				// tile ends at the new extrusion and the clone starts there.
				BasicTile newTile = (BasicTile) frameClone((EntityObject) tileGroup);
				setEndEdge(iesi);
				newTile.setStartEdge(iesi);

				tileGroup.addToTree(newTile);
			
		}

		// The parent panel is always solved here; its segment is not.
		tempPanel.setResized(true);
		tempPanel.setModified(true);
		tempPanel.setChildrenModified(true);
		
		tempPanel.solve();
		
	}
	
	/*
	 * Master and slave tiles do not allow a vertical split, so the call is ignored for them.
	 * 
	 * 	@see net.dalmedex.icecore.basemodule.interfaces.Splitable#verticalSplit(float)
	 */
	public void verticalSplit(float length) {
		if(isMasterTile() || isSlaveTile()){
			return;
		}
		
		try {
			int normalizeType = 0;
			// 1 measures the given length as an absolute distance.
			normalizeType = 1;

			if (getStartEdge() == null || getBottomEdge() == null)	return;
			List<Float> vSplitLocations = new Vector<Float>();
			vSplitLocations.add(length);
			verticalSplit(vSplitLocations, normalizeType);

		} catch (NullPointerException npe) {
			logger.error("WARNING [BasicTile:verticalSplit] Could not get an option for the split extrusion.");
			npe.printStackTrace();
		} 
	}

	public void verticalSplit(int maxVerticalSubDivisions) {

		try {
			// Fraction mode when more than one subdivision is allowed, absolute mode otherwise.
			int pointSwitch = maxVerticalSubDivisions > 1 ? 0 : 1;

			if (getStartEdge() == null || getBottomEdge() == null)
				return;

			List<Float> vSplitLocations = new Vector<Float>();
			vSplitLocations.add(getVerticalSplitLocation());
			verticalSplit(vSplitLocations, pointSwitch);
		} catch (NullPointerException npe) {
			logger
					.error("WARNING [BasicTile:verticalSplit] Could not get an option for the split extrusion.");
			npe.printStackTrace();
		}
	}

	protected Float getVerticalSplitLocation() {
		float splitLocation = 0;
		// Leaves the piece after the split one minimum width wide: a 48-wide envelope with the
		// default 12 splits at 36.
		splitLocation = getEnvelopeWidth() - getTileMinWidth();
		return splitLocation;
	}
	
	
	public Point3f getCorner(int index) {
		return corners.get(index);
	}

	private Point3f calculateMidPointOfOneEdge (Point3f startPoint, Point3f endPoint){
		return MathUtilities.calculateMidpoint(startPoint, endPoint);
	}
	
	/**
	 * Distance from the edge start (selector 0) or end (any other selector), divided by the edge
	 * length when type is 0. Example: a point 3 from the start of a 12-long edge gives 3 for type
	 * 1 and 0.25 for type 0.
	 */
	public static float calculateExtrusionPointValue(int type, int selector,	Point3f point, Point3f start, Point3f end) {

		float returnValue = 0.0f;

		switch (selector) {
		case 0:
			returnValue = MathUtilities.calculate3DLength(point, start);
			break;

		default:
			returnValue = MathUtilities.calculate3DLength(point, end);
			break;
		}

		if (type == 0)// it is a ratio
		{
			returnValue = returnValue / MathUtilities.calculate3DLength(start, end);
		}

		return returnValue;
	}
	
	public boolean isHorizontallySplitable() {
		
		// Master and slave tiles never split horizontally; fixed-location tiles also need at least
		// one fixed location.
		if(isCalculateFixedLocations()){
			return (isHorizontallySplitableBasedOnCalculatedLocations() && ! isMasterTile() && !isSlaveTile());
		}
		
		return (! isMasterTile() && !isSlaveTile());
	}

	public boolean isVerticallySplitable() {
		return (allowSplitVertically() && !isMasterTile() && !isSlaveTile());
	}
	
	protected boolean allowSplitVertically(){
		return false;
	}

	public boolean allowSpanHorizontally() {
		return false;
	}

	public boolean contains(Ray ray) {
		// For side 0 with no elevation cube, the inherited cube test is combined with this class's
		// test while a side B cube node exists; every other case uses cubeContains alone.
		if(getSide() == 0 && elevationCube == null){
			if(sideBSelectionCubeNode==null)
				return super.cubeContains(ray);
			
			return super.cubeContains(ray) || cubeContains(ray);
		}

		return cubeContains(ray);
	}
	
	public String toString(){
		
		return getManufactureAssemblyTypeTag() + getTagNameAttribute() + getId() + " @ " + hashCode() + " LeftLowerCorner:" + getCorner(0) + " RightUpperCorner:" + getCorner(2) + " StartEdge: " + getStartEdge() + " TopEdge: " + getTopEdge() + " EndEdge: " + getEndEdge() + " BottomEdge: " + getBottomEdge();
	}

	protected boolean cubeContains(Ray ray) {
		// Rebuilds the drawn transform (side 1 turned half a turn about z and moved right by twice
		// the panel width plus 12, 108 for a 48-wide panel), inverts it and tests the ray in tile
		// space against the elevation cube, and the side B cube while its node exists.
		Matrix4f m = new Matrix4f();
		m.setIdentity();
		
		PanelInterface panel= getParentPanel();
	
		int side = getSide();
		
		
		if(side == 1){
			float xOffset = 0;
			Matrix4f rotation = new Matrix4f();
			rotation.setIdentity();
			rotation.rotZ((float)Math.PI);
			
			m.mul(rotation);
			if(panel!=null){
				xOffset = panel.getXDimension();
				xOffset +=xOffset;
				xOffset +=12.0F; 
			}
			Vector3f offsetTranslation = new Vector3f(xOffset, 0,0);
			m.setTranslation(offsetTranslation);
		}
		
		m.mul(getEntWorldSpaceMatrix());
		
		m.invert();
		if (sideBSelectionCubeNode != null ){
			return sideBSelectionCube.intersect(ray.transform(m),true) || elevationCube.intersect(ray.transform(m),true);
		}else{
			return elevationCube.intersect(ray.transform(m),true);
		}
		
	}

	public void calculate() {
		super.calculate();
		// The selection cube follows every calculation, so elevation hit tests use the current
		// bounds.
		calcSelectionCubeSize();
	}

	public void calculateEdges() {
		if (getEndEdge() != null)
			edges.set(2, getEndEdge());
		if (getStartEdge() != null)
			edges.set(0, getStartEdge());
		if (getTopEdge() != null)
			edges.set(1, getTopEdge());
		if (getBottomEdge() != null)
			edges.set(3, getBottomEdge());
	}

	public void calculateBoundingCube() {
		super.calculateBoundingCube();
		Point3f geometricCenterPoint = getGeometricCenterPointLocal();

		if (geometricCenterPoint == null)
			geometricCenterPoint = new Point3f();
	}

    protected void setupNamedPoints() {
        // The first five names are registered with the insertion-point field objects; the others
        // start at the origin and are set by calculateNamedPoints or by subclasses.
        addNamedPoint("svgCenterMountIP", svgCenterMountIP);
        addNamedPoint("svgFaceMountIP", svgFaceMountIP);
        addNamedPoint("svgElevationIP", svgElevationIP);
        addNamedPoint("aseCenterMountIP", aseCenterMountIP);
        addNamedPoint("aseFaceMountIP", aseFaceMountIP);
        addNamedPoint("P1", new Point3f(0, 0, 0));
        addNamedPoint("P11", new Point3f(0, 0, 0));
        addNamedPoint("CADELP1", new Point3f(0, 0, 0));
        addNamedPoint("CADELP2", new Point3f(0, 0, 0));
        addNamedPoint("CADELP3", new Point3f(0, 0, 0));
        addNamedPoint("CADELP4", new Point3f(0, 0, 0));
        addNamedPoint("CADELP5", new Point3f(0, 0, 0));
        addNamedPoint("CADELP6", new Point3f(0, 0, 0));
        addNamedPoint("TT", new Point3f());

        addNamedPoint("GL1", new Point3f(0, 0, 0));
        addNamedPoint("GL2", new Point3f(0, 0, 0));
        addNamedPoint("GL3", new Point3f(0, 0, 0));
        addNamedPoint("GL4", new Point3f(0, 0, 0));
        addNamedPoint("GL5", new Point3f(0, 0, 0));
        addNamedPoint("GL6", new Point3f(0, 0, 0));
        addNamedPoint("GL7", new Point3f(0, 0, 0));
        addNamedPoint("GL8", new Point3f(0, 0, 0));
        addNamedPoint("aseGlassTileIP", new Point3f(0, 0, 0));

        addNamedPoint("SUBTILE_A", new Point3f(0, 0, 0));
        addNamedPoint("SUBTILE_B", new Point3f(0, 0, 0));
        addNamedPoint("SUBTILE_C", new Point3f(0, 0, 0));
        addNamedPoint("SUBTILE_D", new Point3f(0, 0, 0));

        addNamedPoint("ASE_IP1", new Point3f(0, 0, 0));
        addNamedPoint("ASE_IP2", new Point3f(0, 0, 0));
        addNamedPoint("ASE_IP3", new Point3f(0, 0, 0));
        addNamedPoint("ASE_IP4", new Point3f(0, 0, 0));
    }

    protected void setupNamedScales() {
        addNamedScale("SVG_elevation_scale", svgElevationScaleVector);
        addNamedScale("SVG_PD_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("SVG_BD_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("CAD_BD_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("CAD_plan_scale", cadPlanScaleVector);
        addNamedScale("ASE_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("CADELWIDTH", new Vector3f(1f, 1f, 1f));
        addNamedScale("CADARCPARAMS", new Vector3f(1f, 1f, 1f));
    }

    /**
     * Values are copied with set, since calculateDimensionsCenterPoint assigns new Point3f objects
     * to the insertion-point fields after registration.
     */
    @Override
    protected void calculateNamedPoints() {
        // updating svg elevation recording mount point
        getNamedPointLocal("svgCenterMountIP").set(svgCenterMountIP);
        getNamedPointLocal("svgFaceMountIP").set(svgFaceMountIP);
        getNamedPointLocal("svgElevationIP").set(svgElevationIP);
        getNamedPointLocal("aseCenterMountIP").set(aseCenterMountIP);
        getNamedPointLocal("aseFaceMountIP").set(aseFaceMountIP);

        Point3f centerPoint = getGeometricCenterPointLocal();
        // P11 is the tile's lower-left in local space, and CADELP1 to CADELP4 are the four corners
        // pushed back by the depth. Example: center (12, 30, 0) and a 24 by 60 by 0.5511 tile give
        // CADELP1 (0, 0, -0.5511) and CADELP3 (24, 60, -0.5511).
        getNamedPointLocal("P11").set(new Point3f(centerPoint.x - getXDimension() / 2, centerPoint.y - getYDimension() / 2, 0));
        Point3f LL = new Point3f(centerPoint.x - getXDimension() / 2f, centerPoint.y - getYDimension() / 2f, centerPoint.z
                - getZDimension());
        Point3f LR = new Point3f(centerPoint.x + getXDimension() / 2f, centerPoint.y - getYDimension() / 2f, centerPoint.z
                - getZDimension());
        Point3f UL = new Point3f(centerPoint.x - getXDimension() / 2f, centerPoint.y + getYDimension() / 2f, centerPoint.z
                - getZDimension());
        Point3f UR = new Point3f(centerPoint.x + getXDimension() / 2f, centerPoint.y + getYDimension() / 2f, centerPoint.z
                - getZDimension());
        getNamedPointLocal("CADELP1").set(LL);
        getNamedPointLocal("CADELP2").set(LR);
        getNamedPointLocal("CADELP3").set(UR);
        getNamedPointLocal("CADELP4").set(UL);
        UL.set(UL.x, centerPoint.y, UL.z);
        getNamedPointLocal("CADELP5").set(centerPoint);
        // CADELP6 sits 9 left of the center, and aseGlassTileIP 0.75 beyond the depth.
        getNamedPointLocal("CADELP6").set(new Point3f(centerPoint.x - 9, centerPoint.y, centerPoint.z));
        getNamedPointLocal("aseGlassTileIP").set(new Point3f(0, 0, getZDimension() + 0.75f));

        // calculating subtile points
        getNamedPointLocal("SUBTILE_A").set(0, 0, 0);
        // Sub-tile anchors: B and C at one and two widths divided by the sub-tile count, D 7 below
        // the top. Example: width 36 with 3 sub-tiles puts B at x 12 and C at x 24.
        getNamedPointLocal("SUBTILE_B").set(new Point3f(getXDimension() / getNumberOfSubTiles(), 0, 0));
        getNamedPointLocal("SUBTILE_C").set(new Point3f(getXDimension() / getNumberOfSubTiles() * 2, 0, 0));
        getNamedPointLocal("SUBTILE_D").set(new Point3f(0, getYDimension() - 7, 0));
    }

    protected void calculateGlassMarksNamedPoints() {
    }

    @Override
    protected void calculateNamedScales() {
        super.calculateNamedScales();

        // Example for a 24 by 60 by 0.5511 tile: SVG_elevation_scale (24, 59.5, 0.5511),
        // CAD_plan_scale (24, 0.5511, 1) and ASE_scale (0.5, 0.5, 0.5511).
        getNamedScaleLocal("SVG_elevation_scale").set(getXDimension(), getYDimension() - TILE_PAINTING_SHRINK_SIZE,
                getZDimension());
        getNamedScaleLocal("SVG_PD_scale").set(getXDimension(), 1, getXDimension());
        getNamedScaleLocal("SVG_BD_scale").set(getXDimension(), 1, 1);
        getNamedScaleLocal("CAD_BD_scale").set(1, getXDimension(), 1);
        getNamedScaleLocal("CAD_plan_scale").set(getXDimension(), getZDimension(), 1);
        getNamedScaleLocal("ASE_scale").set(TILE_PAINTING_SHRINK_SIZE, TILE_PAINTING_SHRINK_SIZE, getZDimension());
        getNamedScaleLocal("CADELWIDTH").set(getXDimension(), 1, 1);
        // CADARCPARAMS packs 0, a quarter turn (π/2) and the width into one vector.
        getNamedScaleLocal("CADARCPARAMS").set(0, (float) (Math.PI / 2), getXDimension());
    }

    @Override
    public String getQuoteDetailLine() {
        return "Width: " + MeasurementUtility.parseUnitToString(getXDimension()) + " x " + "Height: "
                + MeasurementUtility.parseUnitToString(getYDimension());
    }

    private void setEdge(StickLineInterface edge, int index) {
        // Unlike the named setters, all four corners are recomputed.
        edges.setElementAt(edge, index);
        calculateCorners();
    }

    protected StickLineInterface getEdge(int direction) {
        return edges.get(direction);
    }

    @Override
    public Ice2DCubeNode getSideBSelectionCubeNode() {
        return sideBSelectionCubeNode;
    }

    protected String getDescriptionDetails(int unitMode) {
        return MeasurementUtility.parseAreaUnitToString(getItemQuantity());
    }

    @Override
    protected int getQuoteUnitsPower() {
        return 2;
    }

    @Override
    public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> infoPanels) {
        super.populateCollapsibleInfoPanel(infoPanels);

        // create collapsible info panel.
        CollapsibleInfoPanel collapsibleInfoPanel = new CollapsibleInfoPanel("Tile");
        populateInfoPanel(collapsibleInfoPanel.getInfoPanel());
        infoPanels.add(collapsibleInfoPanel);
    }

    @Override
    public void populateInfoPanel(JPanel infoPanel) {
        Font fontWithFont = infoPanel.getFont();
        // Build
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Five columns and six rows; column 3 and row 5 take any extra space.
        gridBagLayout.columnWidths = new int[] { 20, 70, 70, 20, 20 };
        gridBagLayout.rowHeights = new int[] { 0, 70, 15, 15, 15, 70 };
        gridBagLayout.columnWeights = new double[] { 0, 0.0, 0.0, 1.0, 0.0 };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
        // Layout
        infoPanel.setLayout(gridBagLayout);
        GridBagConstraints gbcImage = new GridBagConstraints();
        gbcImage.gridx = 1;
        gbcImage.gridy = 1;
        gbcImage.fill = GridBagConstraints.BOTH;
        // The material list is compiled before the model image path is read.
        compileMaterialList();
        String modelImageString = getXMLImage(true);

        // Only the part after the last ../../ is kept, so a/b/../../images/t.png becomes
        // images/t.png, shown scaled to 40 by 40.
        if (modelImageString.lastIndexOf("../../") != -1)
            modelImageString = modelImageString.substring(modelImageString.lastIndexOf("../../") + "../../".length());
        ImageIcon modelImage = new ImageIcon(modelImageString);
        JLabel modelImageLabel = new JLabel(new ImageIcon(modelImage.getImage().getScaledInstance(40, 40, Image.SCALE_FAST)));
        modelImageLabel.setBackground(IceBoxConstants.FOREVER_BLUE);

        // Add text
        GuiUtilities.addLabelToPanelUsingGBC("Style :", infoPanel, fontWithFont, gbcImage);
        gbcImage.gridx = 2;
        GuiUtilities.addComponentToPanelUsingGBC(modelImageLabel, infoPanel, fontWithFont, gbcImage);

        // Width - label
        gbcImage.gridx = 1;
        gbcImage.gridy = 2;
        GuiUtilities.addLabelToPanelUsingGBC("Width: ", infoPanel, fontWithFont, gbcImage);
        // Value of width
        gbcImage.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getWidth()), infoPanel, fontWithFont, gbcImage);

        // Height - label
        gbcImage.gridx = 1;
        gbcImage.gridy = 3;
        GuiUtilities.addLabelToPanelUsingGBC("Height: ", infoPanel, fontWithFont, gbcImage);
        // Value of Height
        gbcImage.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getHeight()), infoPanel, fontWithFont, gbcImage);

        // Thickness - label
        gbcImage.gridx = 1;
        gbcImage.gridy = 4;
        GuiUtilities.addLabelToPanelUsingGBC("Thickness: ", infoPanel, fontWithFont, gbcImage);
        // Value of Thickness
        gbcImage.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getThickness()), infoPanel, fontWithFont, gbcImage);

        // In manufacturing tag view a read-only HTML pane lists the four pull backs in millimetres
        // and the option each comes from, or null; its links open that option in the editor.
        if (IceBoxConfiguration.isManufacturingTagView()) {
            JTextArea info = new JTextArea();

            gbcImage.gridwidth = 3;
            gbcImage.gridx = 1;
            gbcImage.gridy = 5;

            // Create the pull back html string
            StringBuilder pullbackString = new StringBuilder("");
            pullbackString.append("<html>");

            // Make the sub-title
            pullbackString.append("<p>");
            pullbackString.append("<b>Manufacturing Info for: ");
            pullbackString.append(getCurrentOption().getHyperLinkIDString());
            pullbackString.append("</b>");
            pullbackString.append("</p>");

            pullbackString.append("<p>");
            pullbackString.append("<b>Pull Backs</b>");
            // New line
            pullbackString.append("<BR>");

            StickLineInterface leftEdge = getStartEdge();
            StickLineInterface rightEdge = getEndEdge();
            StickLineInterface topEdge = getTopEdge();
            StickLineInterface bottomEdge = getBottomEdge();

            AdjustmentValue leftAdjust = getAdjustmentValue(leftEdge, 0);
            AdjustmentValue rightAdjust = getAdjustmentValue(rightEdge, 0);
            AdjustmentValue topAdjust = getAdjustmentValue(topEdge, 1);
            AdjustmentValue bottomAdjust = getAdjustmentValue(bottomEdge, 2);

            // Top
            String topOptionString = "null";
            if (topAdjust.getOption() != null)
                topOptionString = topAdjust.getOption().getHyperLinkIDString();

            pullbackString.append("Top:     " + topAdjust.getAdjustmentInMM()
                    + "mm from " + topOptionString);
            // New line
            pullbackString.append("<BR>");

            // Bottom
            String bottomOptionString = "null";
            if (bottomAdjust.getOption() != null)
                bottomOptionString = bottomAdjust.getOption().getHyperLinkIDString();
            pullbackString.append("Bottom:  " + bottomAdjust.getAdjustmentInMM()
                    + "mm from " + bottomOptionString);
            // New line
            pullbackString.append("<BR>");

            // Left
            String leftOptionString = "null";
            if (leftAdjust.getOption() != null)
                leftOptionString = leftAdjust.getOption().getHyperLinkIDString();
            pullbackString.append("Start:   " + leftAdjust.getAdjustmentInMM()
                    + "mm from " + leftOptionString);
            // New line
            pullbackString.append("<BR>");

            // Right
            String rightOptionString = "null";
            if (rightAdjust.getOption() != null)
                rightOptionString = rightAdjust.getOption().getHyperLinkIDString();
            pullbackString.append("End:   " + rightAdjust.getAdjustmentInMM()
                    + "mm from " + rightOptionString);
            // New line
            pullbackString.append("<BR>");

            // Close out html
            pullbackString.append("</p>");
            pullbackString.append("</html>");
            info.setText(pullbackString.toString());
            JEditorPane info2 = new JEditorPane();
            info2.setContentType("text/html");
            info2.setEditable(false);
            info2.setText(pullbackString.toString());
            info2.addHyperlinkListener(BasicReferenceExtrusion.openOptionInEditor(getSolution()));
            infoPanel.add(info2, gbcImage);
        }
    }

    @Override
    public float getHeight() {
        // Height and length are both the y dimension; width is x.
        return getYDimension();
    }

    @Override
    public float getLength() {
        return getYDimension();
    }

    @Override
    public float getWidth() {
        return getXDimension();
    }

    @Override
    public boolean use2DLOD() {
        return true;
    }

    @Override
    public boolean show2DLODBounds() {
        return false;
    }

    public float getTopAdjustmentValue() {
        return (float) (getAdjustmentValue(getTopEdge(), 1).getAdjustmentInInchesD());
    }

    public float getBottomAdjustmentValue() {
        return (float) (getAdjustmentValue(getBottomEdge(), 2).getAdjustmentInInchesD());
    }

    public MaterialAreaEntity getMaterialAreaEntityChild() {
        // Only direct children are searched, and the first MaterialAreaEntity wins.
        EntityObject materialEntity = null;
        for (int i = 0; i < getChildCount(); i++) {
            EntityObject curChild = (EntityObject) getChildAt(i);
            if (curChild instanceof MaterialAreaEntity) {
                return (MaterialAreaEntity) curChild;
            }
        }
        return null;
    }

    @Override
    public void populateDimensionForElevation(TransformableEntity elevation, IceDimensionUpdater dimensionUpdater, int pressedKey,
                                              BitSet angleChange, float userVectorX, float userVectorY) {
        super.populateDimensionForElevation(elevation, dimensionUpdater, pressedKey, angleChange, userVectorX, userVectorY);
    }

    @Override
    public float getDimLabelDistance() {
        return 3f;
    }

    @Override
    public boolean isUserDeletable() {
        return false;
    }

    @Override
    public void handleSelect(boolean isNative, boolean partOfMultiSelection, boolean isFirstObject) {
        Solution sol = getSolution();
        ElevationEntity elevation = getElevation();
        BasicSegment segment = (BasicSegment) getParentSegment();
        BasicPanelSegment panelSegment;
        // A tile without a parent panel ignores the selection.
        if (getParentPanel() == null)
            return;
        panelSegment = (BasicPanelSegment) getParentPanel().getParentPanelSegment();
        BasicILine iLine = getParentILine();
        Point3f clickP = null;
        // With nothing selected yet, the elevation showing this tile is selected instead of the
        // tile.
        if (sol.getSelectedEntities().size() == 0 && elevation != null) {
            elevation.setSelected(true);
            return;
        }

        if (segment != null) {
            BasicSubILine subILine = (BasicSubILine) segment.getMyParentSubILine();
        }

        SelectionGroup tileSelectionGroup = SelectionGroup.createGroup("Tile", this);
        SelectionGroup panelSelectionGroup = SelectionGroup.createGroup("PanelSegment", panelSegment);
        SelectionGroup segmentSelectionGroup = SelectionGroup.createGroup("Segment", segment);
        SelectionGroup iLineSelectionGroup = SelectionGroup.createGroup("ILine", iLine);

        // The groups, from tile up to i-line, are handed to SelectionUtilities.scrollSelect with
        // the elevation.
        SelectionUtilities.scrollSelect(sol, elevation, isNative, tileSelectionGroup, panelSelectionGroup, segmentSelectionGroup,
                iLineSelectionGroup);
    }

    @Override
    public void setSelected(boolean selected, Solution sol) {
        super.setSelected(selected, sol);

        // The selection label follows the selection state.
        if (selectionLabelNode != null)
            selectionLabelNode.setVisible(selected);
    }

    @Override
    public boolean insideElevationAndParentSelected() {
        // true only for a tile shown in an elevation whose panel segment, or that segment's sub
        // i-line, is selected.
        if (getElevation() != null) {
            PanelInterface panel = getParentPanel();
            if (panel != null) {
                PanelSegmentInterface panelSegment = panel.getParentPanelSegment();
                if (panelSegment != null) {
                    PanelSubILineInterface supportSubILine = panelSegment.getParentPanelSubILine();
                    if (panelSegment.isSelected() || supportSubILine.isSelected())
                        return true;
                }
            }
        }

        return false;
    }

    @Override
    public void setDirty() {
        super.setDirty();

        // Marking the tile dirty also dirties the elevations that show it.
        setMyElevationsDirty();
    }

    @Override
    public void setParentPanelNotIntegrated() {
        PanelInterface panel = getParentPanel();
        if (panel != null) {
            panel.setIntegrated(false);
        }
    }

    @Override
    public boolean isAllowedSelectAll() {
        return false;
    }

    @Override
    protected void populateCompareNodeWithExtraValues(Class compareNodeRegistryKey, CompareNode myNode) {
        // Material and tile ids are added before the inherited values.
        if (getMaterialOfTile() != null)
            myNode.addCompareValue("Material_ID", getMaterialOfTile().getComparableNodeMaterialID());
        myNode.addCompareValue("Tile_ID", getCurrentOption().getId());
        super.populateCompareNodeWithExtraValues(compareNodeRegistryKey, myNode);
    }

    @Override
    public Point3f getStartBottomCornerInTileGroupSpace() {
        // Rebuilt from the geometric center and size, not from the corners; a missing center
        // counts as (width/2, height/2), which puts the corner at the origin. Example: center (12,
        // 30) and size 24 by 60 give (0, 0) before conversion to the parent's space.
        Point3f centerPosition = getGeometricCenterPointLocal();
        // Set defaults just in case.
        if (centerPosition == null) {
            centerPosition = new Point3f(getXDimension() / 2, getYDimension() / 2, 0);
        }
        float x = centerPosition.x - getXDimension() / 2;
        float y = centerPosition.y - getYDimension() / 2;
        Point3f pointInPanelGroupSpace = new Point3f(x, y, 0);
        EntityObject parent = getParentEntity();
        if (parent != null)
            pointInPanelGroupSpace = MathUtilities.convertSpaces(pointInPanelGroupSpace, this, parent);
        return pointInPanelGroupSpace;
    }

	public Point3f getEndBottomCornerInTileGroupSpace() {
		// Same construction for the other corners: end corners add half the width, top corners add
		// half the height.
		Point3f offSetPoint = getGeometricCenterPointLocal();
		if (offSetPoint == null)
			offSetPoint = new Point3f(getXDimension() / 2, getYDimension()/2, 0);
		float endBottomCornerX = offSetPoint.x + getXDimension() / 2;
		float endBottomCornerY = offSetPoint.y - getYDimension() / 2;
		Point3f endBottomCornerPoint = new Point3f(endBottomCornerX, endBottomCornerY, 0);
		EntityObject groupEntity = getParentEntity();
		if (groupEntity != null) {
			endBottomCornerPoint = MathUtilities.convertSpaces(endBottomCornerPoint, this, groupEntity);
		}
		return endBottomCornerPoint;
	}

	public Point3f getEndTopCornerInTileGroupSpace() {
		Point3f offSetPoint = getGeometricCenterPointLocal();
		if (offSetPoint == null)
			offSetPoint = new Point3f(getXDimension() / 2, getYDimension()/2, 0);
		float endTopCornerX = offSetPoint.x + getXDimension() / 2;
		float endTopCornerY = offSetPoint.y + getYDimension() / 2;
		Point3f endTopCornerPoint = new Point3f(endTopCornerX, endTopCornerY, 0);
		EntityObject groupEntity = getParentEntity();
		if (groupEntity != null) {
			endTopCornerPoint = MathUtilities.convertSpaces(endTopCornerPoint, this, groupEntity);
		}
		return endTopCornerPoint;
	}

	public Point3f getStartTopCornerInTileGroupSpace() {
		Point3f offSetPoint = getGeometricCenterPointLocal();
		if (offSetPoint == null)
			offSetPoint = new Point3f(getXDimension() / 2, getYDimension()/2, 0);
		float topLeftX = offSetPoint.x - getXDimension() / 2;
		float topLeftY = offSetPoint.y + getYDimension() / 2;
		Point3f topLeftCornerPoint = new Point3f(topLeftX, topLeftY, 0);
		EntityObject groupEntity = getParentEntity();
		if (groupEntity != null) {
			topLeftCornerPoint = MathUtilities.convertSpaces(topLeftCornerPoint, this, groupEntity);

		}
		return topLeftCornerPoint;
	}

	public boolean isManufactureAssemblyPart() {
		return super.isManufactureAssemblyPart();
	}

	/**
	 * Gets the shipping tag for this tile.
	 */
	public String getShippingTag() {
		// ERR without a solution. Otherwise the first glass report is tried, then the glass order
		// exception report; a suspended report contributes no node, and without a node the
		// inherited shipping tag is used.
		String tag = "ERR";
		Solution solution = null;
		StringBuffer error = new StringBuffer();

		if ((solution = getSolution()) != null) {
			ReportNode node = null;
			String suspendedTag = null;
			Report report = null;
			// Try the first glass report.  
			report = PluginUtilities.getFirstGlassReport(solution);
			if (report != null) {
				if (report.isSuspended()) {
					suspendedTag = "GR-Suspended";
				} else {
					node = getBucketInReport(report);
				}
			} else {
				error.append("\n\tGlass Report doesn't exist. " + getOptionId());
			}

			// If we didn't find anything, we can try the exception report
			if (node == null) {
				error.append("\n\tGlass Report doesn't contain the node for " + getOptionId());
				report = PluginUtilities.getFirstGlassOrderExceptionReport(solution);
				if (report != null) {
					if (report.isSuspended()) {
						suspendedTag = "GER-Suspended";
					} else {
						node = getBucketInReport(report);
					}
				} else {

					error.append("\n\tGlass Exception Report doesn't exist");
				}
			}
			// If we found a node, use its tag
			if (node != null) {
				tag = node.getTag();
			} else {
				tag = super.getShippingTag();
				error.append("\n\tDon't have any glass report nodes... Requesting SUPER " + getOptionId());
			}
		} else {
			error.append("\n\tThere is no solution for " + getOptionId() + "");
		}

		return tag;
	}

	public boolean isContributeSplitDimBottom(Vector tiles) {
		// A tile contributes a bottom split dimension when the tile before it in the list does not
		// share a top or bottom edge with it; the first tile, or one not in the list, never
		// contributes.
		boolean shouldContribute = false;
		StickLineInterface s = null;
		int index = tiles.indexOf(this);
		if (index > 0) {
			BasicTile t = (BasicTile) tiles.get(index - 1);
			shouldContribute = !isNeighborTile(t);
		}
		return shouldContribute;
	}

	/**
	 * Gets if this tile and the other tile share a top/bottom edge.
	 */
	private boolean isNeighborTile(BasicTile t) {
		// Edges are compared by identity.
		if ((this.getTopEdge() == t.getBottomEdge()) || (this.getBottomEdge() == t.getTopEdge()))
			return true;
		return false;
	}

	public String getQuoteDescription() {
		return super.getQuoteDescription();
	}

	public void getManufacturingDescription(Collection<String> reportStrings) {
		super.getManufacturingDescription(reportStrings);
	}

	public String getInitialShippingTag() {
		return super.getInitialShippingTag();
	}

	public String getAlternateOptionID() {
		return super.getAlternateOptionID();
	}

	public String solveElevationLabelForTag(String tag, int side, TreeMap<String, String> tagReplacementMap) {
		// The tile's real side is used instead of the given side.
		return super.solveElevationLabelForTag(tag, getRealSide(), tagReplacementMap);
	}

	// DEBUG METHOD
	public void printDebugInfo() {
		super.printDebugInfo();
		logger.trace("\tPull backs (in mm)");
		StickLineInterface ss = getStartEdge();
		StickLineInterface es = getEndEdge();
		StickLineInterface ts = getTopEdge();
		StickLineInterface bs = getBottomEdge();
		String optionId = getCurrentOption().getId();
		if (ts != null) {
			logger.trace("\t\tTop:     " + ts.getTopExtrusionAdjValue(optionId) + "mm from " + ts);
		} else {
			logger.trace("\t\tTop: null");
		}
		if (bs != null) {
			logger.trace("\t\tBottom:  " + bs.getBottomExtrusionAdjValue(optionId) + "mm from " + bs);
		} else {
			logger.trace("\t\tBottom: null");
		}
		if (ss != null) {
			logger.trace("\t\tStart:   " + ss.getExtrusionAdjValue(optionId) + "mm from " + ss);
		} else {
			logger.trace("\t\tStart: null");
		}
		if (es != null) {
			logger.trace("\t\tEnd:     " + es.getExtrusionAdjValue(optionId) + "mm from " + es);
		} else {
			logger.trace("\t\tEnd: null");
		}
	}

	public String getDirection() {
		return "";
	}

	public void addToCutSolution(Vector vTop, Vector vBot, Solution solution, boolean bSolveHeightFromFootToTop) {
	}

	public MaterialAreaEntity getMaterialOfTile() {
		Object m = null;
		MaterialAreaEntity ma = null;
		EntityObject dObj;
		// Breadth-first over the whole subtree, keeping the last MaterialAreaEntity visited.
		for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements();) {
			dObj = (EntityObject) e.nextElement();
			if (dObj instanceof MaterialAreaEntity) {
				ma = (MaterialAreaEntity) dObj;
			}
		}
		return ma;
	}

	//MATERIAL MAPPING CODE
	public void applyMaterialTo3DShape(String textureTag, IceMaterial defaultMat, Shape3D shape) {
		// Material search: by the shape's finish signature with the true flag, then without;
		// failing both, a glass default with Glass_Transparency and the IsNoTile flag, or a
		// NoMaterial placeholder.
		String textureSignature = Utility3D.getUV3FinishSignatureKeyFromShapeName(textureTag);
		IceMaterial iceMaterial = defaultMat;

		if (textureSignature != null) {
			iceMaterial = findMaterial(textureSignature, true);
		}
		if (iceMaterial == null)
			iceMaterial = findMaterial(textureSignature);
		if (iceMaterial == null) {
			if (isGlassTile()) {
				iceMaterial = getDefaultGlassMaterial();
				iceMaterial.setTransparency(getGlassTransparency());
				iceMaterial.setIsNoTile(getIsNoTile());
			} else {
				iceMaterial = new IceMaterial("NoMaterial", textureSignature, 1f, 1f, (float) (.5 * Math.PI), 0f, new Colorf(.5f,.5f,1f));
			}
		}
		float originalRot = iceMaterial.getUvRotation();
		// A grain direction other than -1 sets the rotation to grain minus the material's own
		// rotation for this application only, and the original is restored afterwards. Example:
		// grain π/2 over an original of π/2 applies rotation 0.
		double grainDir = getGrainDirection();
		if (grainDir != -1)
			iceMaterial.setUvRotation((float) (grainDir - originalRot));
		iceMaterial.applyTo(shape, rescaleU(iceMaterial), rescaleV(iceMaterial), this);
		iceMaterial.setUvRotation(originalRot);
	}

	private IceMaterial getDefaultGlassMaterial() {
		return new IceMaterial("", "", 1f, 1f, (float) (.5 * Math.PI), .75f, new Colorf(.5f,.5f,1f));
	}

	private float getGlassTransparency() {
		// 0.75 when Glass_Transparency is missing.
		String transparencyS = getAttributeValueAsString("Glass_Transparency");
		if (transparencyS != null) {
			return Float.parseFloat(transparencyS);
		} else {
			return .75f;
		}
	}

	public boolean getIsNoTile() {
		return getAttributeValueAsBoolean("IsNoTile", false);
	}

	protected Vector<String> getCadElevationScript(ElevationEntity elevation) {
		Solution solution = getSolution();
		Vector<String> script = new Vector();
		// In reference-line mode the script outlines CADELP1 to CADELP4 back to CADELP1 and writes
		// the option id at CADELP5; otherwise the inherited script is used, with the outline and
		// tags as the fallback.
		if (solution != null && Menus.getInstance().referenceLineMode.isChecked(solution)) {
			script.add("PL:SS(5:CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)");
			String label = getCurrentOption().getId();
			script.add("TX:SS(" + label + ":" + 5 + ":" + 0f + ":" + .25f + ":CADELP5)");
			addMultiTagToScript(script);
			return script;
		} else if (shouldDrawInCadElevation()) {
			script = super.getCadElevationScript(elevation);
			if (script != null)
				return script;
			script = new Vector();
			script.add("PL:SS(CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)");
			addMultiTagToScript(script);
			return script;
		} else {
			return script;
		}
	}

	protected void addMultiTagToScript(Vector<String> script) {
		script.add("MTG:SS(CADELP5:CADELWIDTH:" + getMultiTagsFontSize() + ")");
	}

	protected float getMultiTagsFontSize() {
		// The tag size is an int, so halving truncates: 7 gives 3.
		return getSolution().getTagFontSize() / 2;
	}

	protected boolean shouldDrawInCadElevation() {
		return true;
	}

	/**
	 *  Selects the elevation that shows this tile instead of the tile itself.
	 */
	public void setElevationSelectedForMove(Solution solution) {
		// The tile is taken out of the elevation's selection and the elevation itself is selected.
		ElevationEntity elevation = getElevation();
		if (elevation != null) {
			elevation.removeFromSelectedEntities(this);
			elevation.setSelected(true, solution);
		}
	}

	public ElevationEntity getElevation() {
		// Walks the image node's 2D parents to the enclosing elevation node; null without an image
		// node, without such a node, or when the elevation has no solution. The elevation also
		// takes this tile's selected color.
		ElevationEntity elEntity = null;
		if (imageNode != null) {
			Ice2DNode parent = (Ice2DNode) imageNode.getParent();
			while (!(parent instanceof Ice2DElevationNode) && parent != null) {
				parent = (Ice2DNode) parent.getParent();
			}
			if (parent != null) {
				if (parent.getEntity() instanceof ElevationEntity) {
					elEntity = (ElevationEntity) parent.getEntity();
					elEntity.setSelectedColor(selectedColor);
					// An elevation without a solution is not used.
					if (elEntity.getSolution() == null) {
						return null;
					}
				}
			}
		}
		return elEntity;
	}

	public Vector<BasicTile> getAllTiles() {
		Vector<BasicTile> tiles = new Vector();
		tiles.add(this);
		return tiles;
	}

	public void toggleAutoDimension(BitSet component) {
		// The first call creates both dimensions and sets PlanAutoDimension to true. Later calls
		// read the BitSet in order: bit 3 toggles, bit 1 turns on, bit 2 turns off.
		if (verticalIceDimension == null) {
			horizontalIceDimension = new IceDimension(this, new Point3f(), new Point3f(getWidth(), 0, 0), new Point3f(getWidth() / 2, getDimLabelDistance(), 0), getWidth());
			verticalIceDimension = new IceDimension(this, new Point3f(), new Point3f(getHeight(), 0, 0), new Point3f(getHeight() / 2, getDimLabelDistance(), 0), getHeight());
			createNewAttribute("PlanAutoDimension", "true");
		} else if (verticalIceDimension != null && horizontalIceDimension != null) {
			BooleanAttribute autoDimension = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
			if (autoDimension != null) {
				if (component.get(3)) {
					modifyAttributeValue("PlanAutoDimension", ((Boolean) !autoDimension.getCurrentValue()) + "");
				} else if (component.get(1)) {
					modifyAttributeValue("PlanAutoDimension", "true");
				} else if (component.get(2)) {
					modifyAttributeValue("PlanAutoDimension", "false");
				}
			}
		}
	}

	public void calculateAutoDimension() {
		// Both dimensions are rebuilt from the current size, with the label point at mid-length 5
		// units off the line.
		if (horizontalIceDimension != null) {
			horizontalIceDimension.setExtLine1Point(new Point3f());
			horizontalIceDimension.setExtLine2Point(new Point3f(getWidth(), 0, 0));
			horizontalIceDimension.setClickedPoint(new Point3f(getWidth() / 2, 5, 0));
			horizontalIceDimension.setDimension(getWidth());
			horizontalIceDimension.calculateDimensionShapes();
		}
		if (verticalIceDimension != null) {
			verticalIceDimension.setExtLine1Point(new Point3f());
			verticalIceDimension.setExtLine2Point(new Point3f(getHeight(), 0, 0));
			verticalIceDimension.setClickedPoint(new Point3f(getHeight() / 2, 5, 0));
			verticalIceDimension.setDimension(getHeight());
			verticalIceDimension.calculateDimensionShapes();
		}
	}

	public void populateDimensionForPlanDetail(PlanDetailEntity detail, IceDimensionUpdater dimensionUpdater) {
	}

	public float getOffsetX() {
		return 5;
	}

	public float getOffsetY() {
		return 0;
	}

	public boolean is3DInteractive() {
		return false;
	}

	public boolean contributeGeomCenter() {
		return false;
	}

	public Vector<Point3f> getCorners() {
		return corners;
	}

	public void calculateBoundingRect() {
		super.calculateBoundingRect();
		Point3f offSetPoint = getGeometricCenterPointLocal();
		if (offSetPoint == null)
			offSetPoint = new Point3f();
		// Master tiles are inset by 0.195 on left, right and bottom, not at the top. Example: a 48
		// by 60 master centered at (24, 30) gives a rect at (0.195, 0.195) sized 47.61 by 59.805.
		float inset = 0f;
		if (isMasterTile())
			inset = 0.195f;
		localBoundingRect.setFrame((offSetPoint.x - getXDimension() / 2) + inset, (offSetPoint.y - getYDimension() / 2) + inset, (getXDimension()) - 2 * inset, getYDimension() - inset);
	}

	/**
	 * Fill in our tile
	 */
	public void deletedByUser() {
		StickLineInterface top = getTopEdge();
		StickLineInterface bot = getBottomEdge();
		StickLineInterface start = getStartEdge();
		StickLineInterface end = getEndEdge();
		PanelInterface panel = getParentPanel();
		// Acts only when all four edges exist and at least one is not a frame extrusion. Bottom,
		// top, start and end are tried in that order, and the first edge that can be dissolved is
		// used.
		if (start != null && end != null && top != null && bot != null && (!top.isFrameExtrusion() || !bot.isFrameExtrusion() || !start.isFrameExtrusion() || !end.isFrameExtrusion())) {
			TileInterface t;
			boolean updated = false;
			StickLineInterface breakedEdge = null;
			float tileHeight = getEnvelopeHeight();
			float tileWidth = getEnvelopeWidth();
			Vector bottomPrevTiles = bot.findAllTopOrBottomTile(true, getSide());

			Vector bottomNextTiles = bot.findAllTopOrBottomTile(false, getSide());
			// The bottom dissolves when it is not a frame extrusion, its length matches the tile
			// width within 2, and exactly one tile lies on its far side. Each tile below then
			// takes this tile's top edge and grows over this tile's area.
			boolean deleteTile = !bot.isFrameExtrusion() && MathUtilities.isSameFloat(bot.getStickLength(), tileWidth, 2) && bottomNextTiles.size() == 1;
			if (deleteTile) {
				for (Iterator i = bottomPrevTiles.iterator(); i.hasNext();) {
					t = (TileInterface) i.next();
					t.setTopEdge(top);
					t.relinkTileStartOrEndEdge(panel, top, bot, getSide());
					updated = true;
					breakedEdge = bot;
				}
			}
			// Top: tiles above take this tile's bottom edge when the top matches the width within
			// 2 and only this tile lies below it.
			if (!updated && !top.isFrameExtrusion()) {
				Vector topPrevTiles = top.findAllTopOrBottomTile(true, getSide());
				Vector topNextTiles = top.findAllTopOrBottomTile(false, getSide());

				deleteTile = MathUtilities.isSameFloat(top.getStickLength(), tileWidth, 2) && topPrevTiles.size() == 1;
				if (deleteTile) {
					for (Iterator i = topNextTiles.iterator(); i.hasNext();) {
						t = (TileInterface) i.next();
						t.setBottomEdge(bot);
						t.relinkTileStartOrEndEdge(panel, bot, top, getSide());
						updated = true;
						breakedEdge = top;
					}
				}

			}
			Vector startPrevTiles = null;
			Vector startNextTiles = null;
			// Start and end work the same way across the tile, comparing edge length with the tile
			// height.
			if (!updated && !start.isFrameExtrusion()) {
				startPrevTiles = start.findAllStartOrEndTile(true, getSide());
				startNextTiles = start.findAllStartOrEndTile(false, getSide());
				deleteTile = MathUtilities.isSameFloat(start.getStickLength(), tileHeight, 2) && startNextTiles.size() == 1;
				if (deleteTile) {
					for (Iterator i = startPrevTiles.iterator(); i.hasNext();) {
						t = (TileInterface) i.next();
						t.setEndEdge(end);
						t.relinkTileBottomOrTopEdge(panel, end, start, getSide());
						updated = true;
						breakedEdge = start;
					}
				}
			}

			if (!updated && !end.isFrameExtrusion()) {
				Vector endPrevTiles = end.findAllStartOrEndTile(true, getSide());
				Vector endNextTiles = end.findAllStartOrEndTile(false, getSide());
				deleteTile = MathUtilities.isSameFloat(end.getStickLength(), tileHeight, 2) && endPrevTiles.size() == 1;
				if (deleteTile) {
					for (Iterator i = endNextTiles.iterator(); i.hasNext();) {
						t = (TileInterface) i.next();
						t.setStartEdge(start);
						t.relinkTileBottomOrTopEdge(panel, start, end, getSide());
						updated = true;
						breakedEdge = end;
					}
				}
			}
			// The dissolved inner extrusion set no longer breaks a tile on this side.
			if (breakedEdge != null && breakedEdge instanceof BasicInnerExtrusionSet) {
				((BasicInnerExtrusionSet) breakedEdge).setBreakAttributes(getSide(), false);
			}

			// The tile is destroyed only when a neighbour took over its area; a master is unmerged
			// first.
			if (updated) {
				if (isMasterTile()) {
					unmergeTiles(false);
				}
				destroy();
			}
			// The panel is solved once with the solution in loading state, then once more
			// normally.
			Solution solution = panel.getSolution();
			if (solution != null) {
				solution.setLoading(true);
				panel.setModified(true);
				panel.setResized(true);
				panel.solve();
				solution.setLoading(false);
			}
			panel.setModified(true);
			panel.setResized(true);
			panel.solve();
		}
	}

	public Vector<Float> getMoveableLocation(boolean up) {
		Vector<Float> vec = new Vector();
		float start = 0;
		// Steps of the minimum segmented height (13) that fit in height minus 5. Example: height
		// 44 gives 3 steps: down 13, 26, 39; up -39, -26, -13, which removeExtraLocation may trim.
		int max = (int) ((getHeight() - 5) / getSegmentedTileMinHeight());
		if (!up) {
			for (int i = 0; i < max; i++)
				vec.add(new Float((i + 1) * getSegmentedTileMinHeight()));
		} else {
			for (int i = max; i > 0; i--)
				vec.add(new Float(-i * getSegmentedTileMinHeight()));
			removeExtraLocation(vec);
		}
		return vec;
	}

	protected void removeExtraLocation(Vector<Float> locations) {
	}

	protected float getSegmentedTileMinHeight() {
		return 13f;
	}

	protected boolean isInCorePanel() {
		// true only when the parent panel's segment is the base segment.
		boolean bln = false;
		PanelInterface panel = getParentPanel();
		if (panel != null) {
			PanelSegmentInterface panelSegment = panel.getParentPanelSegment();
			bln = (panelSegment != null && panelSegment.isBaseSegment());
		}
		return bln;
	}

	public boolean isBottomTileInBasePanel() {
		// Bottom-row tile of a base panel: bottom edge is a bottom extrusion.
		return getBottomEdge() instanceof BottomExtrusionInterface && isInCorePanel();
	}

	public boolean isTopTileInBasePanel() {
		return getTopEdge() instanceof TopExtrusionInterface && isInCorePanel();
	}

///////////////////////////////////////////// Functional Methods ///////////////////////////////////////////////////////

    @Override
    public boolean isGlassTile() {
        // Reads only the current option's Glass_tile, and only the exact text true counts.
        String tmpGlassTile = currentOption.getAttributeValueAsString("Glass_tile");
        if ( tmpGlassTile == null)
            return false;
        if ( "true".equals( tmpGlassTile) )
            return true;
        else
            return false;
    }

    protected boolean glassTileNeedMoveToCenter() {
        String isGlassTileOwn = getAttributeValueAsString("Glass_tile");
        String isGlassTileOp = this.getCurrentOption().getAttributeValueAsString("Glass_tile");
        // Needs the tile's own or the option's Glass_tile to be true on a tile that has a side
        // (not -1).
        if ( isGlassTileOwn == null && isGlassTileOp==null)
            return false;
        if ( getSide() == -1 )
            return false;
        if (( "true".equals( isGlassTileOwn ) || "true".equals( isGlassTileOp ) ) )
            return true;
        return false;
    }

    protected boolean tileNeedMoveToSide() {
        // Only side -1 tiles qualify, and there it returns false only when both the tile's own and
        // the option's Glass_tile are true. Example: own null and option true gives true.
        if ( getSide() != -1 )
            return false;
        String isGlassTileOwn = getAttributeValueAsString("Glass_tile");
        String isGlassTileOp = this.getCurrentOption().getAttributeValueAsString("Glass_tile");
        if ( isGlassTileOwn == null || !"true".equals(isGlassTileOwn) ||
             !"true".equals(isGlassTileOp) || isGlassTileOp == null )
            return true;
        return false;
    }

    protected void handleGlassTile() {
        // The parent has to be a BasicPanel; any exception here is printed and otherwise ignored.
        try {
            PanelInterface parent = getParentPanel();
            if ( glassTileNeedMoveToCenter() ) {
                ((BasicPanel)parent).TileNeedToMoveCenter(this);
                parent.setResized(true);
                parent.setModified(true);
                parent.setChildrenModified(true);

            } else if ( tileNeedMoveToSide() ) {
                ((BasicPanel)parent).TileNeedToMoveSide(this);
                parent.setResized(true);
                parent.setModified(true);
                parent.setChildrenModified(true);
            }
        } catch(Exception e) {
            System.out.println( "Automatically Generated Exception Log(BasicTile.java,5154)[" + e.getClass() + "]: " + e.getMessage() );
            e.printStackTrace();
        }
    }

    public IceMaterial getIceMaterial( String finishId) {
        IceMaterial iceMtl = null;
        MaterialEntity mt = null;
        EntityObject entity = null;

        int i = 0;
        String notPainted = null;
        // Breadth-first over this tile and its descendants. Among MaterialEntity nodes not marked
        // Material_Not_Painted (on the entity, or on its final material when the entity has no
        // value), the last whose final material has a Material attribute supplies the result.
        for ( Iterator itr = getBreadthFirstEnumerationIterator() ; itr.hasNext() ; ) {
            i++;
            entity = (EntityObject)itr.next();
            notPainted = entity.getAttributeValueAsString("Material_Not_Painted");

            if ( entity instanceof MaterialEntity) {
                mt = ((MaterialEntity)entity).getFinalMaterial();
                if ( notPainted == null ) {
                    notPainted = mt.getAttributeValueAsString("Material_Not_Painted");
                }
                if ( notPainted != null && notPainted.equalsIgnoreCase("true") )
                    continue;

                if ( mt.getAttributeValueAsString("Material") != null )
                    iceMtl = mt.getMaterial();
            }
        }

        return iceMtl;
    }

    public IceMaterial getActualIceMaterial( String finishId) {
        IceMaterial iceMtl = null;
        MaterialEntity mt = null;
        EntityObject entity = null;

        int i = 0;
        // The first MaterialEntity whose final material matches the UV3 id wins; otherwise the
        // getIceMaterial result is used.
        for ( Iterator itr = getBreadthFirstEnumerationIterator() ; itr.hasNext() ; ) {
            i++;
            entity = (EntityObject)itr.next();
            if ( !( entity instanceof MaterialEntity) )
                continue;

            mt = ((MaterialEntity)entity).getFinalMaterial();
            if ( mt.matchesIDFromUV3(finishId) ) {
                iceMtl = mt.getMaterial();
                break;
            }
        }

        if ( iceMtl == null ) {
            iceMtl = getIceMaterial( finishId);
        }

        return iceMtl;
    }

    public BasicILine getParentILine() {
        BasicILine line = null;
        EntityObject parent = getParentEntity();
        for ( ; line == null && parent != null ; parent = parent.getParentEntity() ) {
            if ( parent instanceof ILineInterface)
                line = (BasicILine)parent;
        }

        return line;
    }

    public float getNumberOfSubTiles() {
        // Counts BasicSubTile children as a float.
        List subTiles = getChildrenByClass(BasicSubTile.class,false,true);
        return subTiles.size();
    }

    public boolean isSubTiled() {
        BooleanAttribute is_sub_tiled = (BooleanAttribute)getAttributeObject("Is_Sub_Tiled");
        if ( is_sub_tiled != null) {
            return is_sub_tiled.getCurrentValue();
        } else {
            return false;
        }
    }

    public boolean isSubTile() {
        return false;
    }

    public MaterialEntity getMaterial( String finishId ) {
        MaterialEntity mt = null, target = null;
        EntityObject child = null;
        // Children are checked in order: a MaterialEntity whose Material attribute equals the id,
        // ignoring case, is taken; a typeable child other than a BasicSubTile is searched
        // recursively. The first hit ends the search.
        for ( int i = 0 ; i < getChildCount() ; i++ ) {
            child = getChildEntityAt(i);
            if ( child instanceof MaterialEntity) {
                mt = (MaterialEntity)child;
                Attribute mtBy = mt.getAttributeObject("Material");
                if ( mtBy != null ) {
                    if ( mtBy.getValueAsString().equalsIgnoreCase(finishId) ) {
                        target = mt;
                        break;
                    }
                }
            }
            if ( child instanceof TypeableEntity && !(child instanceof BasicSubTile) ) {
                mt = ((TypeableEntity)child).getMaterial(finishId);
                if ( mt != null )
                    target = mt;
            }

            if ( target != null )
                break;
        }

        return target;
    }

    public Collection<BasicSubTile> getAllSubTiles() {
        // Direct children only.
        Collection s = new Vector<BasicSubTile>();
        Iterator itr = getChildren();
        Object obj = null;
        while (itr.hasNext() ) {
            obj = itr.next();
            if ( obj instanceof BasicSubTile) {
                s.add((BasicSubTile)obj);
            }
        }
        return s;
    }

    public boolean shouldSelect() {
        ElevationEntity e = getElevation();
        if ( e != null && e.isSelected() )
            return false;
        else
            return true;
    }

    public boolean stripTheChildren() {
        return true;
    }

    public void handleWorksheetSelection() {
        super.handleWorksheetSelection();
        setSelected(true);
    }

    protected void drawBoundingCubeNode( Ice2DContainer container) {
        // Created once; later calls refresh its corners, entity, matrix and style, and it is added
        // to the container only while detached.
        if ( boundingCubeNode == null ) {
            boundingCubeNode = new Ice2DCubeNode(getLayerName(),this,getEntWorldSpaceMatrix());
        } else {
            boundingCubeNode.initCorners(this.boundingCube, this.getEntWorldSpaceMatrix());
            boundingCubeNode.setEntity(this);
            boundingCubeNode.setMatrix(getEntWorldSpaceMatrix());
            boundingCubeNode.setMakeVisibleIfEntitySelected(true);
            boundingCubeNode.setLineThickness(2);
            boundingCubeNode.setSelectedColor(new Color(251,106,0));
        }

        if ( boundingCubeNode.getParent() == null )
            container.add(boundingCubeNode);
    }

    public void transferFieldsAfterConvertProduct(EntityObject orig, EntityObject conv) {
        super.transferFieldsAfterConvertProduct(orig, conv);
        if ( !(orig instanceof BasicTile) )
            return;
        BasicTile origOne = (BasicTile)orig;

        // Needs all four references saved by saveReferenceForTiles on the original, otherwise the
        // converted tile keeps its edges; each reference is looked up in conv by frame flag and
        // index.
        if ( origOne.startRefInfo == null ||
             origOne.endRefInfo == null ||
             origOne.topRefInfo == null ||
             origOne.bottomRefInfo == null)
            return;

        setStartEdge( BasicExtrusion.getReferenceToExtrusionAfterConvertProduct(
                conv, origOne.startRefInfo.isFrameExtrusion(), origOne.startRefInfo.getIndex() ) );
        setEndEdge( BasicExtrusion.getReferenceToExtrusionAfterConvertProduct(
                conv, origOne.endRefInfo.isFrameExtrusion(), origOne.endRefInfo.getIndex() ) );
        setTopEdge( BasicExtrusion.getReferenceToExtrusionAfterConvertProduct(
                conv, origOne.topRefInfo.isFrameExtrusion(), origOne.topRefInfo.getIndex() ) );
        setBottomEdge( BasicExtrusion.getReferenceToExtrusionAfterConvertProduct(
                conv, origOne.bottomRefInfo.isFrameExtrusion(), origOne.bottomRefInfo.getIndex() ) );
    }

    public void saveReferenceForTiles() {
        // A missing edge leaves any reference saved earlier in place.
        if ( getStartEdge() != null ) {
            startRefInfo = getStartEdge().saveReferenceInfo();
        }
        if ( getTopEdge() != null ) {
            topRefInfo = getTopEdge().saveReferenceInfo();
        }
        if ( getEndEdge() != null ) {
            endRefInfo = getEndEdge().saveReferenceInfo();
        }
        if ( getBottomEdge() != null ) {
            bottomRefInfo = getBottomEdge().saveReferenceInfo();
        }
    }

    protected boolean isElevationImageNodeTiled() {
        return true;
    }

    public boolean needSolveIntersectionWhenSplit() {
        return false;
    }

    public boolean isVeneerTile() {
        return false;
    }

    public String getVeneerSpecies() {
        return "UNKNOWN";
    }

    public boolean hasSameVeneerSpecies(String species) {
        return false;
    }

    public void setHeightExtendedTile(boolean flag) {
        this.heightExtendedTile = flag;
    }

    public boolean isHeightExtendedTile() {
        return this.heightExtendedTile;
    }

    public float getExtendedHeight(float height) {
        // The base tile has no height extension.
        return 0;
    }

    public float getHeightFromCorners() {
        // Corner 1 y minus corner 0 y; getHeight when either corner is null.
        Point3f leftBottom = corners.get(0);
        Point3f leftTop = corners.get(1);
        if ( leftBottom == null || leftTop == null )
            return getHeight();
        else
            return leftTop.y-leftBottom.y;
    }

    public BasicTile getNextTile( boolean up, boolean insideSide, boolean acrossWalls) {
        StickLineInterface top = null, bottom = null;
        StickLineInterface targetTop = null, targetBottom = null;
        // Within the tile group, up finds the tile whose bottom edge is this tile's top edge, by
        // identity, and down the one whose top edge is this tile's bottom.
        if ( insideSide ) {
            top = getTopEdge();
            bottom = getBottomEdge();
            BasicTileGroup tileGroup = (BasicTileGroup)getTileGroup();
            if ( tileGroup != null ) {
                Iterator itr = tileGroup.getChildren();
                Object tile = null;
                while ( itr.hasNext() ) {
                    tile = itr.next();
                    if ( tile instanceof BasicTile ) {
                        if ( tile != this ) {
                            if ( up ) {
                                targetBottom = ((BasicTile)tile).getBottomEdge();
                                if ( targetBottom == top ) {
                                    return (BasicTile)tile;
                                }
                            } else {
                                targetTop = ((BasicTile)tile).getTopEdge();
                                if ( targetTop == bottom ) {
                                    return (BasicTile)tile;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Across walls, finds a panel segment in the same sub i-line that starts where this tile's
        // panel segment ends (up) or ends where it starts (down), within 0.2, then returns from
        // that panel's same-side tile group the tile with the smallest base y for up or the
        // largest for down.
        if ( acrossWalls ) {
            EntityObject parSegment = null;
            float tileMinX = 0.0f, tileMaxX = 0.0f;
            float segMinX = 0.0f, segMaxX = 0.0f;
            // walk up to the panel segment that holds this tile
            parSegment = this;
            while ( parSegment != null &&
                    !(parSegment instanceof BasicPanelSegment) )
                parSegment = parSegment.getParentEntity();
            if ( parSegment != null ) {
                segMinX = parSegment.getBasePoint3f().x;
                segMaxX = segMinX + ((BasicPanelSegment)parSegment).getXDimension();
            } else {
                return null;
            }

            BasicPanelSubILine parILine = (BasicPanelSubILine)parSegment.getParentEntity();
            Iterator itr = parILine.getChildren();

            while ( itr.hasNext() ) {
                Object segment = itr.next();
                if ( segment instanceof BasicPanelSegment ) {
                    tileMinX = ((BasicPanelSegment)segment).getBasePoint3f().x;
                    tileMaxX = tileMinX + ((BasicPanelSegment)segment).getXDimension();
                    if ( ( up && MathUtilities.isSameFloat(segMaxX,tileMinX,0.2f) ) ||
                         ( !up && MathUtilities.isSameFloat(segMinX,tileMaxX,0.2f) ) ) {
                        BasicPanel nextPanel = (BasicPanel)((BasicPanelSegment)segment).getChildPanel();
                        if ( nextPanel != null ) {
                            BasicSideGroup nextSideGroup = (BasicSideGroup)nextPanel.getSideGroup(this.getSide());
                            if ( nextSideGroup != null ) {
                                BasicTileGroup targetTileGroup = (BasicTileGroup)nextSideGroup.getChildByInterface(BasicTileGroup.class);
                                if ( targetTileGroup != null ) {
                                    BasicTile upTile = null;
                                    BasicTile downTile = null;
                                    Iterator tileItr = targetTileGroup.getChildren();
                                    while ( tileItr.hasNext() ) {
                                        Object nextT = tileItr.next();
                                        if ( !(nextT instanceof BasicTile) )
                                            continue;
                                        BasicTile nextTile = (BasicTile)nextT;
                                        if ( upTile == null ) upTile = nextTile;
                                        if ( downTile == null ) downTile = nextTile;
                                        if ( nextTile.getBasePoint3f().y < upTile.getBasePoint3f().y )
                                            upTile = nextTile;
                                        if ( nextTile.getBasePoint3f().y > downTile.getBasePoint3f().y )
                                            downTile = nextTile;
                                    }
                                    return up?upTile:downTile;
                                } else {
                                    return null;
                                }
                            }
                        }
                        return null;
                    }
                }
            }
            return null;
        }

        return null;
    }

    public IceMaterial getDynamicMaterial() {
        IceMaterial iMat = null;
        // For each finish root and each UV3 map of the formatted finish key, a map whose type
        // description is the text null and that has a default color yields a color-only material
        // at once, named like 200,10,10 for that color.
        List finRoots = getFinishRoots();
        String arg = formatFinishMap("");
        SortedSet s = CatalogMapping.getUV3Map(arg);
        Iterator itr = null;
        UV3Map hook = null;
        outerloop:
        for ( Iterator i = finRoots.iterator() ; i.hasNext() ; ) {
            TypeableEntity root = (TypeableEntity)i.next();
            itr = s.iterator();
            while ( itr.hasNext()  ) {
                hook = (UV3Map)itr.next();
                if ( hook.getTypeDescription().equals("null") && hook.hasDefaultColor() ) {
                    Color c = hook.getDefaultColor();
                    String cName = c.getRed()+","+c.getGreen()+","+c.getBlue();
                    iMat = new IceMaterial(cName,cName,1,1,0,0,new Colorf());
                    iMat.setCustomColor(cName);
                    break outerloop;
                }

                // Otherwise attributes G0 up to Gn, n being the catalog child count, name child
                // types; the first child of that type is searched for a finish, and the first
                // material found ends all loops.
                int subHookCount = root.getCatalogChildCount();
                String value= null;
                List<String> previousTypes = new LinkedList<String>();
                EntityObject subItem = null;
                for ( int j = 0 ; j <= subHookCount ; j++ ) {
                    value = root.getAttributeValueAsString("G"+j);
                    if ( value != null ) {
                        for ( Iterator g = root.getChildrenVector().iterator() ; g.hasNext() ; ) {
                            subItem = (EntityObject)g.next();
                            if ( subItem instanceof TypeableEntity ) {
                                TypeableEntity subRoot = (TypeableEntity)subItem;
                                if ( subRoot.getCurrentType().getId().equals(value) ) {
                                    previousTypes.add(value);
                                    iMat = findFinish(subRoot,hook,false,0, false);
                                    break;
                                }
                            }
                        }
                    }
                    if ( iMat != null )
                        break outerloop;
                }
            }
        }

        return iMat;
    }

    public BufferedImage createBorderedElevationImage(
        Ice2DContainer container, IceMaterial imat1, IceMaterial imat2
    ) {
        // Draws the first material's image over the whole tile and the second inset by 2 pixels on
        // each side, or light grey when the second is missing. Example: a 40 by 20 tile gives a 40
        // by 20 image whose inner area starts at (2, 2) and measures 36 by 16; sizes are truncated
        // to int.
        BufferedImage borderIm = null, centIm = null, resIm = null;
        float tileHeight = getHeight();
        float tileWidth = getWidth();
        float currBorder = 2;
        if ( imat1 != null )
            centIm = GuiUtilities.createNewElevationImage(
                container, imat1.getTextureMapName(), imat1.getUScale(), imat1.getVScale(), imat1.getUvRotation()
            );
        if ( imat2 != null )
            borderIm = GuiUtilities.createNewElevationImage(
                container, imat2.getTextureMapName(), imat2.getUScale(), imat2.getVScale(), imat2.getUvRotation()
            );

        resIm = new BufferedImage((int)tileWidth, (int)tileHeight, BufferedImage.TYPE_INT_ARGB);

        java.awt.Graphics2D g2D = (java.awt.Graphics2D)resIm.getGraphics();
        g2D.drawImage(centIm, 0, 0, (int)tileWidth, (int)tileHeight, null);
        if ( borderIm != null ) {
            g2D.drawImage(
                borderIm,
                (int)currBorder, (int)currBorder,
                (int)(tileWidth-currBorder*2), (int)(tileHeight-currBorder*2),
                null
            );
        } else {
            g2D.setColor(Color.LIGHT_GRAY);
            g2D.fillRect(
                (int)currBorder, (int)currBorder,
                (int)(tileWidth-currBorder*2), (int)(tileHeight-currBorder*2)
            );
        }

        return resIm;
    }

    protected boolean validateEntityParent() {
        // A tile also needs a TileGroupInterface parent.
        boolean isValid = super.validateEntityParent();
        if ( isValid ) {
            isValid = ValidationUtilities.validateParentIsCorrectClass(this, TileGroupInterface.class, TileInterface.class);
        }
        return isValid;
    }

    public Float getHorizontalEdgeYLocation(boolean top) {
        // Top uses corner 0 y plus the minimum tile height, bottom uses corner 1 y minus it; with
        // the base minimum of 0 these are the corners' own y values.
        Float yLoc = null;
        Point3f corner = null;
        if ( top ) {
            corner = getCorner(0);
        }
        else {
            corner = getCorner(1);
        }
        if ( corner != null ) {
            yLoc = (Float) corner.y;
            if ( top )
                yLoc += getMinTileHeight();
            else
                yLoc -= getMinTileHeight();
        }

        return yLoc;
    }

    public Float getVerticalEdgeXLocation(boolean left) {
        // Left is corner 0 x + 12, right corner 2 x - 12: corners at x 0 and 48 give 12 and 36.
        Float xLoc = null;
        Point3f corner = null;
        if ( left ) {
            corner = getCorner(0);
        }
        else {
            corner = getCorner(2);
        }

        if ( corner != null ) {
            xLoc = (Float) corner.x;
            if ( left )
                xLoc += getTileMinWidth();
            else
                xLoc -= getTileMinWidth();
        }
        return xLoc;
    }

    protected float getMinTileHeight() {
        return 0;
    }

    private void calculateDimensionAndCenterPointForOversizedTile(float widthForSpanedTile, float heightForSpanedTile, Point3f centerPng, Point3f startPoint) {
        // Auto_Spanned_Tile picks the branch: 3 expands and shrinks, 2 is a slave, 1 a master.
        // Conceal tiles widen by post widths, and other tiles take the measured size. Shifts of
        // centerPng and startPoint move the center the caller stores next.
        if (allowSpanHorizontally() && isAutoSpannedTile()) {
            if (isAutoSpannedTileExpandAndShrink()) {
                TileInterface paired0 = getPairedTile(false, centerPng);
                TileInterface paired1 = getPairedTile(true, centerPng);
                // A tile that expands and shrinks checks both neighbours. With a spannable
                // auto-spanned previous tile and a slave next tile, it collapses to zero width and
                // hands its width plus its own delta to the previous tile. Example: width 24 and
                // delta 24 give the previous tile a delta of 48.
                if (paired0 != null && paired1 != null && isTileSpannable(paired0) && isTileSpannable(paired1)) {
                    if (paired0.isAutoSpannedTile() && paired1.isSlaveTile()) {
                        setYDimension(heightForSpanedTile);
                        this.setTileDimensions(0, heightForSpanedTile);
                        float oldWidth = widthForSpanedTile;
                        this.setTileDimensions(0, heightForSpanedTile);
                        this.traverseSetEditedByUser(true);
                        paired0.createNewAttribute("Tile_Oversize_Delta", "" + (oldWidth + getOversizedDelta())); // set master tile delta from the other slave
                        paired0.setNumberOfSpannedTiles(numberOfSpannedTiles + 1);
                        paired0.calculate();
                    } else {
                        // Otherwise, unless the solution is loading, it returns to a normal tile
                        // and recalculates both neighbours.
                        Solution currSol = this.getSolution();
                        if ((currSol == null || !currSol.isLoading())) {
                            setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                            this.setToNormalTile();
                            if (paired0 != null) {
                                paired0.calculate();
                            }
                            if (paired1 != null) {
                                paired1.calculate();
                            }
                        }
                    }
                } else {
                    Solution currSol = this.getSolution();
                    if ((currSol == null || !currSol.isLoading())) {
                        setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                        this.setToNormalTile();
                    }

                }

            } else if (isSlaveTile()) { //Slaved
                // A slave with a spannable master before it collapses to zero width and gives its
                // width to the master as Tile_Oversize_Delta, and the master then covers 2 tiles.
                TileInterface paired = getPairedTile(false, centerPng);
                if (paired != null) {
                    setYDimension(heightForSpanedTile);
                    if (isTileSpannable(paired) && paired.isMasterTile()) {
                        float oldWidth = widthForSpanedTile;
                        this.setTileDimensions(0, heightForSpanedTile);
                        this.traverseSetEditedByUser(true);
                        paired.createNewAttribute("Tile_Oversize_Delta", "" + oldWidth); // set master tile delta from the other slave
                        paired.calculate();
                        paired.traverseSetEditedByUser(true);
                        paired.setNumberOfSpannedTiles(2);
                    } else {
                        boolean reCalculate = false;
                        Solution currSol = this.getSolution();
                        // While loading or in a cut solution only the master is recalculated;
                        // otherwise the slave returns to normal and the master's delta is reset to
                        // 0.
                        if ((currSol != null && currSol.isLoading()) || this.isInCutSolution()) {
                            reCalculate = true;
                        }
                        if (reCalculate) {
                            paired.calculate();
                        } else {
                            setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                            this.setToNormalTile();
                            paired.createNewAttribute("Tile_Oversize_Delta", "0");
                            paired.calculate();
                        }
                    }
                } else {
                    Solution currSol = this.getSolution();
                    if ((currSol == null || !currSol.isLoading())) {
                        setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                        this.setToNormalTile();
                    }
                }
            } else if (isMasterTile()) {
                // A master with a spannable slave after it widens by its delta and shifts its
                // center by half the delta, +delta/2 on real side 0 and -delta/2 otherwise; the
                // second term is 0 since oversizeDelta equals realDelta. Example: width 24 and
                // delta 24 on side 0 give width 48 and a shift of +12.
                TileInterface paired = getPairedTile(true, centerPng);
                if (paired != null) {
                    setYDimension(heightForSpanedTile);
                    if (isTileSpannable(paired) && paired.isSlaveTile()) {
                        float realDelta = getOversizedDelta();
                        float oversizeDelta = realDelta;
                        float offset = 0;
                        if (getRealSide() == 0) {
                            offset = (realDelta / 2f) + (realDelta - oversizeDelta);
                        } else {
                            offset = -1f * (realDelta / 2f) - (realDelta - oversizeDelta);
                        }
                        setTileDimensions(widthForSpanedTile + realDelta, heightForSpanedTile);
                        centerPng.x += offset;
                        startPoint.x += offset;
                        this.traverseSetEditedByUser(true);
                    } else {
                        // Without a spannable slave, and unless loading or cutting, the master
                        // resets to a single normal tile and the paired tile is normalised too.
                        Solution currSol = this.getSolution();
                        boolean cutSol = isInCutSolution();
                        if ((currSol == null || !currSol.isLoading()) && !cutSol) {
                            setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                            createNewAttribute("Auto_Spanned_Tile", "0"); // Set to None
                            numberOfSpannedTiles = 1;
                            paired.setToNormalTile();
                        }
                    }
                } else {
                    Solution currSol = this.getSolution();
                    if ((currSol == null || !currSol.isLoading())) {
                        setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                        createNewAttribute("Auto_Spanned_Tile", "0"); // Set to None
                        numberOfSpannedTiles = 1;
                    }
                }
            }
        } else if (isConcealTile()) {
            // Posts are 1.5 wide. End to Center adds 1.5 and shifts +0.75; Center to End adds 1.5
            // and shifts -0.75; Center to Center adds 3 with no shift; End to End doubles the
            // width, adds 3 and shifts by width/2 + 1.5. Example: width 24 End to End gives 51 and
            // a shift of 13.5.
            String postConFig = this.getAttributeValueAsString("Conceal_Post_Config");
            if (postConFig != null) {
                float postWidth = 3.0f / 2.0f;
                if ("End to Center".equals(postConFig)) {    //End to Center
                    this.setTileDimensions(widthForSpanedTile + postWidth, heightForSpanedTile);
                    centerPng.x += postWidth / 2;
                    startPoint.x += postWidth / 2;
                } else if ("Center to End".equals(postConFig)) {    //Center to End
                    this.setTileDimensions(widthForSpanedTile + postWidth, heightForSpanedTile);
                    centerPng.x -= postWidth / 2;
                    startPoint.x -= postWidth / 2;
                } else if ("Center to Center".equals(postConFig)) { //Center to Center
                    this.setTileDimensions(widthForSpanedTile + postWidth * 2, heightForSpanedTile);
                } else if ("End to End".equals(postConFig)) {    //End to End
                    this.setTileDimensions(widthForSpanedTile + widthForSpanedTile + postWidth * 2, heightForSpanedTile);
                    centerPng.x += widthForSpanedTile / 2 + postWidth;
                    startPoint.x += widthForSpanedTile / 2 + postWidth;
                }
            }
        } else {
            this.setTileDimensions(widthForSpanedTile, heightForSpanedTile);
        }
    }

    public void setToNormalTile() {
        // Restores the type saved before merging, or copies it from the nearest typeable ancestor
        // that has it; then the span flag is cleared, the option and child types are re-resolved
        // and the span count returns to 1.
        if (tileTypeBeforeMerge != null) {
            createNewAttribute(this.getTileMaterialKey(), tileTypeBeforeMerge);
        } else {
            TypeableEntity linear = getParent(TypeableEntity.class);
            if (linear != null && linear.containsAttributeKey(this.getTileMaterialKey())) {
                modifyAttributeValue(this.getTileMaterialKey(), linear.getAttributeValueAsString(this.getTileMaterialKey()));
            }
        }
        createNewAttribute("Auto_Spanned_Tile", "0");   // Set to Normal Tile
        modifyCurrentOption();
        validateChildTypes();
        getChildSolver().processChildren();
        numberOfSpannedTiles = 1;
    }

    public int getNumberOfSpannedTiles() {
        return numberOfSpannedTiles;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#setNumberOfSpannedTiles(int)
     */
    public void setNumberOfSpannedTiles(int noSpan) {
        numberOfSpannedTiles = noSpan;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#getMasterTile
     * (boolean)
     */
    public TileInterface getMasterTile(boolean checkExpand) {
        return traverseToMasterTile(new Vector<TileInterface>(), checkExpand);
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#traverseToMasterTile
     * (java.util.Vector, boolean)
     */
    public TileInterface traverseToMasterTile(Vector<TileInterface> traversed, boolean checkExpand) {
        // Follows previous paired tiles until a slave-to-master step is found, the traversed list
        // keeping it from looping. Without checkExpand a previous tile that is both master and
        // slave does not count.
        TileInterface previousTile = getPairedTile(false);
        if (previousTile != null) {
            if (this.isSlaveTile() && previousTile.isMasterTile() && (checkExpand || !previousTile.isSlaveTile())) {
                return previousTile;
            }
            if (!traversed.contains(previousTile)) {
                traversed.add(previousTile);
                return previousTile.traverseToMasterTile(traversed, checkExpand);
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#getSlaveTile
     * (boolean)
     */
    public TileInterface getSlaveTile(boolean checkExpand) {
        return traverseToSlaveTile(new Vector<TileInterface>(), checkExpand);
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#traverseToSlaveTile
     * (java.util.Vector, boolean)
     */
    public TileInterface traverseToSlaveTile(Vector<TileInterface> traversed, boolean checkExpand) {
        // Mirror of the master search: follows next paired tiles until a master-to-slave step is
        // found.
        TileInterface nextTile = getPairedTile(true);
        if (nextTile != null) {
            if (this.isMasterTile() && nextTile.isSlaveTile() && (checkExpand || !nextTile.isMasterTile())) {
                return nextTile;
            }
            if (!traversed.contains(nextTile)) {
                traversed.add(nextTile);
                return nextTile.traverseToSlaveTile(traversed, checkExpand);
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isTileSpannable
     * (net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface)
     */
    public boolean isTileSpannable(TileInterface tile) {
        // Both tiles must allow horizontal spanning and match in envelope height, envelope bottom
        // and real side; their segments, or the segment of either tile's slave, must be adjacent
        // for merging.
        if (allowSpanHorizontally() && tile.allowSpanHorizontally()) {
            boolean pass = true;
            float smallValue = 0.003937008f; // 0.1 mm in inches
            if (!MathUtilities.isSameFloat(this.getEnvelopeHeight(), tile.getEnvelopeHeight(), smallValue)) {
                pass = false;
            }
            Segment thisParent = this.getParent(Segment.class);
            Segment tileParent = tile.getParent(Segment.class);
            boolean goodToGo = thisParent != null && tileParent != null && thisParent.isAdjacentSegmentForMerge(tileParent);
            if (!goodToGo) {
                TileInterface thisSlave = this.getSlaveTile(false);
                if (thisSlave != null) {
                    Segment thisSlaveParent = thisSlave.getParent(Segment.class);
                    if (thisSlaveParent != null && tileParent != null && thisSlaveParent.isAdjacentSegmentForMerge(tileParent)) {
                        goodToGo = true;
                    }
                }
            }
            if (!goodToGo) {
                TileInterface tileSlave = tile.getSlaveTile(false);
                if (tileSlave != null) {
                    Segment tileSlaveParent = tileSlave.getParent(Segment.class);
                    if (tileSlaveParent != null && thisParent != null && tileSlaveParent.isAdjacentSegmentForMerge(thisParent)) {
                        goodToGo = true;
                    }
                }
            }
            if (!goodToGo) {
                pass = false;
            }
            if (this.getRealSide() != tile.getRealSide()) {
                pass = false;
            }
            if (!MathUtilities.isSameFloat(this.getEnvelopeBottomLocation(), tile.getEnvelopeBottomLocation(), smallValue)) {
                pass = false;
            }
            return pass;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isTileAdjacent
     * (net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface)
     */
    public boolean isTileAdjacent(TileInterface tile) {
        return this.isTileAdjacent(tile, 0.001f);
    }

    public boolean isTileAdjacent(TileInterface tile, float adjacentDistance) {
        // Bottom corners of both tiles are converted into the parent i-line's space, and the tiles
        // are adjacent when this tile's end meets the other's start, or its start meets the
        // other's end, within the distance. A tile without a segment or i-line is never adjacent.
        boolean adjacent = false;
        Segment thisParent = this.getParent(Segment.class);
        if (thisParent != null) {
            ILineInterface parentLine = thisParent.getMyParentILine();
            if (parentLine != null) {
                Point3f a0LP = getStartBottomCornerInTileGroupSpace();
                Point3f a1LP = getEndBottomCornerInTileGroupSpace();

                Point3f b0LP = tile.getStartBottomCornerInTileGroupSpace();
                Point3f b1LP = tile.getEndBottomCornerInTileGroupSpace();

                Point3f a0P = MathUtilities.convertSpaces(a0LP, this.getParentEntity(), (EntityObject) parentLine);
                Point3f a1P = MathUtilities.convertSpaces(a1LP, this.getParentEntity(), (EntityObject) parentLine);

                Point3f b0P = MathUtilities.convertSpaces(b0LP, tile.getParentEntity(), (EntityObject) parentLine);
                Point3f b1P = MathUtilities.convertSpaces(b1LP, tile.getParentEntity(), (EntityObject) parentLine);

                adjacent = MathUtilities.isSamePoint(a1P, b0P, adjacentDistance) || MathUtilities.isSamePoint(a0P, b1P, adjacentDistance);
            }
        }
        return adjacent;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#getEnvelopeHeight
     * ()
     */
    public float getEnvelopeHeight() {
        // Envelope sizes come from corners 0 and 2, without pull backs: corners (10, 0) and (58,
        // 60) give width 48 and height 60.
        Point3f firstCorner = corners.get(0);
        return Math.abs(corners.get(2).y - firstCorner.y);
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#getEnvelopeBottomLocation
     * ()
     */
    public float getEnvelopeBottomLocation() {
        return corners.get(0).y;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#getEnvelopeWidth
     * ()
     */
    public float getEnvelopeWidth() {
        // Envelope width: absolute x distance from corner 0 to corner 2.
        Point3f firstCorner = corners.get(0);
        return Math.abs(corners.get(2).x - firstCorner.x);
    }

    protected TileInterface getPairedTile(boolean nextSelection) {
        Point3f pngToTest;
        int desiredSide;
        TileInterface returnValue = null;

        // Probes from this tile's end (next) or start (previous) in its own space, converted into
        // the i-line; side 1 swaps which end is probed. A frame extrusion on the probed edge moves
        // the search into the adjacent segment; sides 0 and 1 swap when exactly one segment is
        // flipped, and the tile is found by height.
        desiredSide = getSide();

        Segment parentSegment = getParent(Segment.class);
        Segment lg = null;
        if (parentSegment != null && this.getGeometricCenterPointLocal() != null) {
            Point3f pngToTrans = MathUtilities.convertSpaces(this.getGeometricCenterPointLocal(), (EntityObject) this, (EntityObject) parentSegment);

            int mult = 0;

            // side 1 is the center side
            if (getSide() != 1) {
                // getExtraExtendValue returns 0 in the base class, so the probe sits exactly at
                // the envelope end.
                if (nextSelection) {
                    mult = getEndEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f(); //set point to origin
                    pngToTest.x += this.getEnvelopeWidth();
                    pngToTest.x += this.getExtraExtendValue(false, getEndEdge()); //Adjust for Flush Posts & Extrusions
                } else {
                    mult = getStartEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f(); //set point to origin
                    pngToTest.x -= this.getExtraExtendValue(true, getStartEdge()); //Adjust for Flush Posts & Extrusions
                }
            } else {

                if (nextSelection) {
                    mult = getEndEdge().isFrameExtrusion() ? 0 : 1;    //Is the next side an extrusion
                    pngToTest = new Point3f(); //set point to origin
                } else {
                    mult = getStartEdge().isFrameExtrusion() ? 0 : 1;  //Is the previous side an extrusion
                    //set point to origin
                    pngToTest = new Point3f();
                    pngToTest.x += this.getEnvelopeWidth();
                }
            }

            ILineInterface parentIline = parentSegment.getMyParentILine();

            if (parentIline != null) {
                pngToTest = MathUtilities.convertSpaces(pngToTest, (EntityObject) this, (EntityObject) parentIline);
            }

            lg = parentSegment;

            // without an extrusion on that edge the neighbour is in the same segment
            if (mult != 1) {
                lg = parentSegment.getAdjacentSegment(!nextSelection);
            }

            // The height used is the center's z in segment space; lookup exceptions are printed
            // and leave the result null.
            if (lg != null) {
                Segment seg = lg;
                PanelInterface childPanel = seg.getChildPanelAt(pngToTrans.z);
                if (childPanel != null) {
                    Point3f pngInSegment = MathUtilities.convertSpaces(pngToTrans, (EntityObject) parentSegment, (EntityObject) seg);
                    if (seg.isFlipped() ^ parentSegment.isFlipped()) {
                        if (desiredSide == 0) {
                            desiredSide = 1;
                        } else if (desiredSide == 1) {
                            desiredSide = 0;
                        }
                    }
                    try {
                        returnValue = childPanel.getSideGroup(desiredSide).getTileGroup().getTileAtHeight(pngInSegment.z, pngToTest, parentIline,
                                nextSelection);
                    } catch (Exception ex) {
                        System.out.println("Automatically Generated Exception Log(BasicTile.java,6312)[" + ex.getClass() + "]: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        }
        return returnValue;
    }

    public float getExtraExtendValue(boolean additional, StickLineInterface sLine) {
        // Base tiles need no extra probe extension.
        return 0;
    }

    protected TileInterface getPairedTile(boolean nextSelection, Point3f centerPng) {
        Point3f pngToTest;
        int desiredSide;
        TileInterface returnValue = null;

        // Same probe as getPairedTile(boolean), but the height is the given center's y and no
        // geometric center is required.
        desiredSide = getSide();
        Segment parentSegment = getParent(Segment.class);
        Segment lg = null;
        if (parentSegment != null) {

            int mult = 0;

            // side 1 is the center side
            if (getSide() != 1) {
                if (nextSelection) {
                    mult = getEndEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f();          //set point to origin
                    pngToTest.x += this.getEnvelopeWidth();
                    pngToTest.x += this.getExtraExtendValue(false, getEndEdge()); //Adjust for Flush Posts & Extrusions
                } else {
                    mult = getStartEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f();          //set point to origin
                    pngToTest.x -= this.getExtraExtendValue(true, getStartEdge()); //Adjust for Flush Posts & Extrusions
                }
            } else {
                if (nextSelection) {
                    mult = getEndEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f();          //set point to origin
                } else {
                    mult = getStartEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f();          //set point to origin
                    pngToTest.x += this.getEnvelopeWidth();
                }
            }

            ILineInterface parentIline = parentSegment.getMyParentILine();
            if (parentIline != null) {
                pngToTest = MathUtilities.convertSpaces(pngToTest, (EntityObject) this, (EntityObject) parentIline);
            }

            lg = parentSegment;
            if (mult != 1) {
                lg = parentSegment.getAdjacentSegment(!nextSelection);
            }
            if (lg != null) {
                if (lg instanceof Segment) {
                    Segment seg = lg;
                    PanelInterface childPanel = seg.getChildPanelAt(centerPng.y);
                    if (childPanel != null) {
                        if (seg.isFlipped() ^ parentSegment.isFlipped()) {
                            if (desiredSide == 0) {
                                desiredSide = 1;
                            } else if (desiredSide == 1) {
                                desiredSide = 0;
                            }
                        }
                        try {
                            returnValue = childPanel.getSideGroup(desiredSide).getTileGroup().getTileAtHeight(centerPng.y, pngToTest, parentIline,
                                    nextSelection);
                        } catch (Exception ex) {
                            System.out.println("Automatically Generated Exception Log(BasicTile.java,6409)[" + ex.getClass() + "]: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    public boolean getOversizeDirection() {
        boolean returnBooleanValue = false;
        Attribute baseExtAttr = this.getAttributeObject("Tile_Oversize_Dir");
        if (baseExtAttr != null) {
            returnBooleanValue = ((BooleanAttribute) baseExtAttr).getCurrentValue();
        }

        return returnBooleanValue;
    }

    public float getOversizedDelta() {
        // 0 when Tile_Oversize_Delta is absent.
        float returnFloatValue = 0;
        Attribute baseExtAttr = this.getAttributeObject("Tile_Oversize_Delta");
        if (baseExtAttr != null) {
            returnFloatValue = ((LinearUnitAttribute) baseExtAttr).getCurrentValue();
        }
        return returnFloatValue;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isMasterTile()
     */
    public boolean isMasterTile() {
        // Master means Auto_Spanned_Tile 1 or 3, slave 2 or 3; a value of 3 is both.
        return this.isAutoSpannedTileExpand();
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isSlaveTile()
     */
    public boolean isSlaveTile() {
        return this.isAutoSpannedTileShrink();
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isAutoSpannedTile
     * ()
     */
    public boolean isAutoSpannedTile() {
        // Any non-zero value counts as spanned.
        boolean returnBoolean = false;
        IntegerAttribute baseExtAttr = (IntegerAttribute) this.getAttributeObject("Auto_Spanned_Tile");
        if (baseExtAttr != null) {
            returnBoolean = baseExtAttr.getCurrentValue() != 0;
        }

        return returnBoolean;
    }

    private boolean isAutoSpannedTileExpand() {
        boolean returnBoolean = false;
        IntegerAttribute baseExtAttr = (IntegerAttribute) this.getAttributeObject("Auto_Spanned_Tile");
        if (baseExtAttr != null) {
            int currentVal = baseExtAttr.getCurrentValue();
            returnBoolean = currentVal == 1 || currentVal == 3;
        }
        return returnBoolean;
    }

    private boolean isAutoSpannedTileShrink() {
        boolean returnBoolean = false;
        IntegerAttribute baseExtAttr = (IntegerAttribute) this.getAttributeObject("Auto_Spanned_Tile");
        if (baseExtAttr != null) {
            int currentVal = baseExtAttr.getCurrentValue();
            returnBoolean = currentVal == 2 || currentVal == 3;
        }
        return returnBoolean;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isAutoSpannedTileExpandAndShrink
     * ()
     */
    public boolean isAutoSpannedTileExpandAndShrink() {
        boolean returnBoolean = false;
        IntegerAttribute baseExtAttr = (IntegerAttribute) this.getAttributeObject("Auto_Spanned_Tile");
        if (baseExtAttr != null) {
            returnBoolean = baseExtAttr.getCurrentValue() == 3;
        }

        return returnBoolean;
    }

    /*
     * (non-Javadoc)
     * @See net.dalmedex.icecore.basemodule.interfaces.Splitable#containsPointHeight
     * (float)
     */
    public boolean containsPointHeight(float marker) {
        // Tests the marker against a window of the tile's height centered on the x of the start
        // side's midpoint in sub i-line space. Example: converted x 100 and height 60 accept
        // markers from 70 to 130.
        Point3f startPoint = this.getStartBottomCornerInTileGroupSpace();
        startPoint.y += this.getYDimension() / 2f;

        Point3f startTopInSolution = MathUtilities.convertSpaces(startPoint, this.getParentEntity(), (EntityObject) this.getParent(PanelSubILineInterface.class));
        if (marker >= startTopInSolution.x - (this.getYDimension() / 2f) && marker <= startTopInSolution.x + (this.getYDimension() / 2f)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @See net.dalmedex.icecore.basemodule.interfaces.Splitable#isLocatedAtSameHeight
     * (float)
     */
    public boolean isLocatedAtSameHeight(float markerHeight) {
        // Strictly between the named corner y values; equal to either bound is outside.
        Point3f startLocal = this.getNamedPointLocal("Start Bottom Corner");
        Point3f endLocal = this.getNamedPointLocal("End Top Corner");
        if (startLocal != null && endLocal != null) {
            if (markerHeight > startLocal.y && markerHeight < endLocal.y) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @See net.dalmedex.icecore.basemodule.interfaces.Splitable#isLocatedAtSameOffset
     * (float)
     */
    public boolean isLocatedAtSameOffset(float offset) {
        // Strictly between the named corner x values.
        Point3f startLocal = this.getNamedPointLocal("Start Bottom Corner");
        Point3f endLocal = this.getNamedPointLocal("End Top Corner");
        if (startLocal != null && endLocal != null) {
            if (offset > startLocal.x && offset < endLocal.x) {
                return true;
            }
        }
        return false;
    }

    public void autoMergeTile(TileInterface pairTile) {
        // If this master already has a slave lying between it and the new pair tile along x, that
        // slave becomes both master and slave (3), extending the chain.
        if (this.isMasterTile()) {
            TileInterface mt = this.getSlaveTile(false);
            if (mt != null) {
                Point3f pt1 = this.getGeometricCenterPointLocal();
                Point3f pt2 = mt.getGeometricCenterPointLocal();
                Point3f pt3 = pairTile.getGeometricCenterPointLocal();

                pt2 = MathUtilities.convertSpaces(pt2, (EntityObject) mt, this);
                pt3 = MathUtilities.convertSpaces(pt3, (EntityObject) pairTile, this);

                if (((pt2.x < pt3.x) && (pt2.x > pt1.x)) ||
                        ((pt2.x < pt1.x) && (pt2.x > pt3.x))) {
                    mt.createNewAttribute("Auto_Spanned_Tile", "3");
                }
            }
        }

        // A side 0 tile records true as the oversize direction.
        boolean isPrimary = getSide() == 0;
        // get the sum fo the gap to the left and the gap to the right
        double dimAdjust = -getAdjustmentValue(getEndEdge(), 0)
                .getAdjustmentInInchesD() -
                pairTile.getAdjustmentValue(getStartEdge(), 0)
                        .getAdjustmentInInchesD();
        // add the widths together
        float oversizeDelta =
                (float) (pairTile.getXDimension() + dimAdjust);

        // set the properties to auto_spanned, oversized delta and oversized dir
        createNewAttribute("Auto_Spanned_Tile", "1");
        // The delta is the pair tile's width minus this tile's end pull back and the pull back the
        // pair tile reports for this tile's start edge. Example: width 24 with pull backs 0.25 and
        // 0.25 gives 23.5.
        createNewAttribute("Tile_Oversize_Delta", oversizeDelta + "");
        createNewAttribute("Tile_Oversize_Dir",
                           isPrimary + "");

        // then set it to "No Tile"
        pairTile.setToNoTile();
        // A pair tile that was itself a master keeps that role as 3; otherwise it becomes a plain
        // slave, 2.
        if (pairTile.isMasterTile())
            pairTile.createNewAttribute("Auto_Spanned_Tile", "3");
        else
            pairTile.createNewAttribute("Auto_Spanned_Tile", "2");

        // if the merged tile is selected then deselect it
        if (pairTile.isSelected())
            pairTile.setSelected(false);

        // Recalculating the pair lets it collapse as a slave.
        pairTile.calculate();
    }

    public void unmergeTiles(boolean addPrimaryMaterial) {
        // Unmerges with the first material child and current tile type.
        unmergeTiles(getFirstMaterialChild(), getTileType(), addPrimaryMaterial);
    }

    public void unmergeTiles(EntityObject emat, String newTileType) {
        unmergeTiles(emat, newTileType, true);
    }

    public void unmergeTiles(EntityObject emat, String newTileType,
                             boolean addPrimaryMaterial) {
        // A master that is not also a slave drops its span and delta first and recalculates.
        if (isMasterTile() && !isAutoSpannedTileExpandAndShrink()) {

            numberOfSpannedTiles = 1;
            // remove tile indicator keys and values
            createNewAttribute("Auto_Spanned_Tile",
                               "0");
            createNewAttribute("Tile_Oversize_Delta",
                               "0");

            calculate();
        }

        // Make sure pairTile is non-null
        TileInterface pairTile = this.getPairedTile(true);
        // A next tile that is both master and slave unmerges its own chain before being released,
        // and a plain slave is released directly; other cases are reported on standard error and
        // nothing else changes.
        if (pairTile != null) {

            // Make sure pairTile is a Tile or else this is not allowed
            if (this.isTileSpannable(pairTile) &&
                    pairTile.isAutoSpannedTileExpandAndShrink()) {
                pairTile.unmergeTiles(emat, newTileType, addPrimaryMaterial);
                pairTile.releaseSlaveTile(emat, newTileType, addPrimaryMaterial);
            } else if (this.isTileSpannable(pairTile) &&
                    pairTile.isSlaveTile()) {
                pairTile.releaseSlaveTile(emat, newTileType, addPrimaryMaterial);
            } else {
                System.err.println("Tile.unmergeTiles(), " +
                                   "Cannot unmerge tile, As pairTile is not spannable");
            }

        } else {
            System.err.println("Tile.unmergeTiles(), " +
                               "Cannot unmerge paired tile, As pairTile is null");
        }

    }

    public void releaseSlaveTile(EntityObject emat, String newTileType,
                                 boolean addPrimaryMaterial) {
        // Sets the given tile type, adds a clone of the material entity, clears the span
        // attributes, resets the count, then recalculates and solves.
        createNewAttribute(getTileMaterialKey(), newTileType);

        if (emat != null) {
            //Material Entity for tile
            addToTree((EntityObject) emat.clone());
        }
        createNewAttribute("Auto_Spanned_Tile",
                           "0");
        createNewAttribute("Tile_Oversize_Delta",
                           "0");

        numberOfSpannedTiles = 1;
        calculate();
        solve();

        // The tile ends selected only when addPrimaryMaterial is true.
        setSelected(addPrimaryMaterial);
    }

    public String getTileType() {
        return getAttributeValueAsString(getTileMaterialKey());
    }


    // find the child that is material of the tile (if any)
    public BasicMaterialEntity getFirstMaterialChild() {
        // First direct BasicMaterialEntity child, or null.
        for (Iterator iter = getChildren(); iter.hasNext(); ) {
            EntityObject element = (EntityObject) iter.next();
            if (element instanceof BasicMaterialEntity) {
                return (BasicMaterialEntity) element;
            }
        }
        return null;
    }

    /**
     * sets the type of a tile to no tile
     *
     */
    public void setToNoTile() {
        Attribute matAttrib =
                getAttributeObject(getTileMaterialKey());
        // The current type is saved only when the tile is not already No Tile, so repeated calls
        // keep the first saved type; the new attribute is then set not to inherit.
        if( matAttrib != null && !isNoTile() ) {
            tileTypeBeforeMerge = matAttrib.getValueAsString();
        }
        createNewAttribute(getTileMaterialKey(),
                           "No Tile");
        matAttrib =
                getAttributeObject(getTileMaterialKey());
        if (matAttrib != null) {
            matAttrib.setLikeToInherit(false);
        }

    }

    /**
     * Checks to see if two tile are selected save that they are spannable and adjacent and that the width is
     * not larger then the maximun width of the tile
     * @param sels
     * @return boolean
     */
    public static boolean isSelectedTileSpannable(Vector<Selectable> sels) {

        boolean bReturn = false;

        // Every selected tile is counted, but only the first two are kept, so three selected tiles
        // fail.
        int actualSize = 0;
        TileInterface tileList[] = new TileInterface[2];
        for (Selectable sel : sels) {
            if (sel instanceof TileInterface) {
                if (actualSize < 2) {
                    TileInterface tile2 = (TileInterface) sel;
                    tileList[actualSize] = tile2;
                }
                actualSize++;
            }
        }

        // case1, there must be 2 tiles
        if (actualSize == 2) {
            TileInterface tile1 = tileList[0];
            TileInterface tile2 = tileList[1];

            // case2, tile1 and tile2 are spanable and see if they are adjacent
            // tile1 an tile2 should be adjacent
            bReturn = tile1.isTileSpannable(tile2) && tile1.isTileAdjacent(tile2);
            // The two must be spannable, adjacent and together narrower than the maximum tile
            // width plus 0.5. Example: 24 + 23.6 = 47.6 against a maximum of 48 passes.
            bReturn = bReturn && tile1.getXDimension() + tile2.getXDimension() < tile1.getMaxTileWidth() + 0.5f;
           
        }
        return bReturn;
    }

    /**
     * be overrided in subclass to indicate what is the max tile size
     * @return
     */
    public float getMaxTileWidth() {
        // Largest Panel_Width_Indicator among the type's options whose attribute is a single-value
        // option attribute; 0 without a type or any such option.
        float tileWidthIndicator = 0, minimumTileWidthInPanel = 0;
        OptionObject option = null;
        if (getCurrentType() != null) {
            Vector possibleOptions = getCurrentType().getPossibleOptionVector();
            Iterator options = possibleOptions.iterator();
            Attribute optionsAttribute;
            
            while(options.hasNext()){
                option = (OptionObject)options.next();
                optionsAttribute = option.getAttributeObject("Panel_Width_Indicator");
                if(optionsAttribute instanceof OptionAttribute &&
                        !(OptionAttributeProxy.isMultiValueAttribute(optionsAttribute.getValueAsString()))) {
                    tileWidthIndicator = option.getAttributeValueAsFloat("Panel_Width_Indicator");
                    if (tileWidthIndicator > minimumTileWidthInPanel) {
                        minimumTileWidthInPanel = tileWidthIndicator; 
                    }
                }
            }
        }
        return minimumTileWidthInPanel;
    }

    /**
     * Checks to see if only one tile is selected and that it is a master spanabale tile
     * @param sels
     * @return boolean
     */
    public static boolean isSelectedTileUnmergeable(Vector<Selectable> sels) {

        // true only for exactly one selected tile that is a master.
        boolean bReturn = false;

        int actualSize = 0;
        TileInterface tileList[] = new TileInterface[2];
        for (Selectable sel : sels) {
            if (sel instanceof TileInterface) {
                if (actualSize < 2) {
                    TileInterface tile2 = (TileInterface) sel;
                    tileList[actualSize] = tile2;
                }
                actualSize++;
            }
        }

        // case1, there must be 1 tile
        if (actualSize == 1) {
            bReturn = tileList[0].isMasterTile();
        }
        return bReturn;
    }

    /**
     * Merges the two selected tiles of the solution
     * @param model
     */
    public static void autoMergeTiles(Solution model) {
        
        // Works only with exactly two selected tiles. Under the write lock, the tile further left
        // in i-line space becomes the master of the other; the lock is released in finally and
        // model events fire afterwards.
        Vector selections = model.getSelectedEntities();
        
        Vector<TileInterface> vtiles = new Vector<TileInterface>();
        for (Object o : selections) {
            if (o instanceof TileInterface) {
                vtiles.add((TileInterface) o);
            }
        }

        if (vtiles.size() == 2) {
            model.getWriteLock();
            try {

                TileInterface tile1 = vtiles.get(0);
                TileInterface tile2_1 = vtiles.get(1);

                BasicILine panel = tile1.getParent(BasicILine.class);

                // merge from left to right
                Point3f tile1Center = MathUtilities.convertSpaces(tile1.getGeometricCenterPointLocal(),
                                                                  (EntityObject) tile1, panel);
                Point3f tile2Center = MathUtilities.convertSpaces(tile2_1.getGeometricCenterPointLocal(),
                                                                  (EntityObject) tile2_1, panel);

                if (tile1Center.x < tile2Center.x) {
                    tile1.autoMergeTile(tile2_1);
                }
                else {
                    tile2_1.autoMergeTile(tile1);
                }

                panel.setModified(true);
                model.solve();

            }
            catch (Exception ex2) {
                System.out.println("Automatically Generated Exception Log(BasicTile.java,6874)[" +
                                   ex2.getClass() + "]: " + ex2.getMessage());
                logger.error("Error in BasicTile autoMergeTiles: " + ex2.getMessage());
                ex2.printStackTrace();
            }
            finally {
                model.releaseWriteLock();
            }
            model.fireModelEvents();
        }
    }

    /**
     * Unmerges the single selected tile of the solution
     * @param model
     */
    public static void unmergeTiles(Solution model) {
        // Works only with exactly one selected tile, which unmerges with its first material child
        // and tile type under the write lock; events fire after the lock is released.
        Vector selections = model.getSelectedEntities();
        Vector<TileInterface> vtiles = new Vector<TileInterface>();
        for (Object o : selections) {
            if (o instanceof TileInterface) {
                vtiles.add((TileInterface) o);
            }
        }

        if (vtiles.size() == 1) {
            model.getWriteLock();
            try {

                TileInterface tile = vtiles.get(0);
                BasicILine panel = tile.getParent(BasicILine.class);

                tile.unmergeTiles(tile.getFirstMaterialChild(),tile.getTileType());
                panel.setModified(true);
                model.solve();

            }
            catch (Exception ex2) {
                System.out.println("Automatically Generated Exception Log(BasicTile.java,6926)[" +
                                   ex2.getClass() + "]: " + ex2.getMessage());
                logger.error("Error in BasicTile unmergeTiles: " + ex2.getMessage());
                ex2.printStackTrace();
            }
            finally {
                model.releaseWriteLock();
            }
            model.fireModelEvents();
        }

    }

    /**
     * returns the string key used to retrieve the material type
     * @return String
     */
    public String getTileMaterialKey() {
        // Attribute that holds the tile's material type, including the No Tile value.
        return "Tile_Material_Type";
    }

    /**
     * Returns true if the material is set to no tile
     * @return boolean
     */
    public boolean isNoTile() {
        // Compares the material type with No Tile exactly.
        Attribute materialType =
                getAttributeObject(getTileMaterialKey());
        if (materialType != null) {
            if ((materialType.getValueAsString()).equals("No Tile")) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @return float
     */
    protected float getTileMinWidth() {
        // Used by vertical split positions, edge locations and vertical move steps.
        return 12.0f;
    }

    /**
     *
     * @param right boolean
     * @return Vector
     */
    public Vector<Float> getVerticalMoveableLocation(boolean right) {
        // Steps of the minimum width that fit in the envelope width minus 5. Example: envelope 41
        // gives 3 steps: front right -36, -24, -12; front left 12, 24, 36; side 1 right -12, -24,
        // -36; side 1 left 36, 24, 12.
        Vector<Float> result = new Vector<Float>();
        float start = 0;
        float dist = 0;
        int count = 0;

        // get each possible location within the front plane.
        count = (int) ((getEnvelopeWidth() - 5) / getTileMinWidth());
        dist = getTileMinWidth();

        // side 1 is the back side
        if (getSide() == 1) {
            if (right) {
                for (int i = 0; i < count; i++) {
                    // no real self collision detection is occuring... should fix.
                    result.add(new Float(-dist * (i + 1)));
                }
            }
            else {
                for (int i = count; i > 0; i--) {
                    result.add(new Float(start + dist * i));
                }
            }
        }
        else { // front or single sided
            if (right) {
                for (int i = count; i > 0; i--) {
                    // no real self collision detection is occuring... should fix.
                    result.add(new Float(-dist * i));
                }
            }
            else {
                for (int i = 0; i < count; i++) {
                    result.add(new Float(start + dist * (i + 1)));
                }
            }
        }

        return result;
    }
    
    /**
     * relink tile's bottom and end edges to new edge
     * @param panel
     * @param extrusion
     * @param refExtrusion
     * @param bottomOrTop
     */
    public void relinkTileBottomOrTopEdge(PanelInterface panel, StickLineInterface extrusion, StickLineInterface refExtrusion, int bottomOrTop) {
        // Checks the bottom edge and then the end edge; each whose start or end point refers to
        // refExtrusion is relinked to extrusion by BasicInnerExtrusionSet, with true passed for
        // the start point.
        StickLineInterface topEdge = getBottomEdge();
        
        StickLineInterface initExtrusion = null;
        
        if (topEdge.getStartPoint().getRefExt()==refExtrusion) {
            initExtrusion = topEdge;
            
            BasicInnerExtrusionSet.relinkTileBottomOrTopEdge(panel, extrusion, initExtrusion, true, bottomOrTop);
        } 
        else if (topEdge.getEndPoint().getRefExt()==refExtrusion) {
            initExtrusion = topEdge;
            BasicInnerExtrusionSet.relinkTileBottomOrTopEdge(panel, extrusion, initExtrusion, false, bottomOrTop);
        }
        
        topEdge = getEndEdge();
        
        if (topEdge.getStartPoint().getRefExt()==refExtrusion) {
            initExtrusion = topEdge;
            
            BasicInnerExtrusionSet.relinkTileBottomOrTopEdge(panel, extrusion, initExtrusion, true, bottomOrTop);
        } 
        else if (topEdge.getEndPoint().getRefExt()==refExtrusion) {
            initExtrusion = topEdge;
            BasicInnerExtrusionSet.relinkTileBottomOrTopEdge(panel, extrusion, initExtrusion, false, bottomOrTop);
        }
    }
    
    /**
     * relink tile's start/end edge to new edge
     * @param panel
     * @param extrusion
     * @param refExtrusion
     * @param startOrEnd
     */
    public void relinkTileStartOrEndEdge(PanelInterface panel, StickLineInterface extrusion, StickLineInterface refExtrusion, int startOrEnd) {
        // Same relinking for the start edge and then the end edge.
        StickLineInterface edgeExtrusion = getStartEdge();
        
        StickLineInterface initExtrusion = null;
        
        if (edgeExtrusion.getStartPoint().getRefExt()==refExtrusion) {
            initExtrusion = edgeExtrusion;
            BasicInnerExtrusionSet.relinkTileStartOrEndEdge(panel, extrusion, initExtrusion, true, startOrEnd);
        } 
        else if (edgeExtrusion.getEndPoint().getRefExt()==refExtrusion) {
            initExtrusion = edgeExtrusion;
            BasicInnerExtrusionSet.relinkTileStartOrEndEdge(panel, extrusion, initExtrusion, false, startOrEnd);
        }
        
        edgeExtrusion = getEndEdge();
        
        if (edgeExtrusion.getStartPoint().getRefExt()==refExtrusion) {
            initExtrusion = edgeExtrusion;
            
            BasicInnerExtrusionSet.relinkTileStartOrEndEdge(panel, extrusion, initExtrusion, true, startOrEnd);
        } 
        else if (edgeExtrusion.getEndPoint().getRefExt()==refExtrusion) {
            initExtrusion = edgeExtrusion;
            BasicInnerExtrusionSet.relinkTileStartOrEndEdge(panel, extrusion, initExtrusion, false, startOrEnd);
        }
    }
    
    public void setTileTypeBeforeMerge(String tileTypeBeforeMerge) {
        this.tileTypeBeforeMerge = tileTypeBeforeMerge;
    }

    public String getTileTypeBeforeMerge() {
        return tileTypeBeforeMerge;
    }

    
    public int getTileIndex() {
        return tileIndex;
    }
    
    public void setTileIndex(int index) {
        tileIndex = index;
    }
    
    /**
     * This method determines if when when a tile should be extracted or inserted
     * at a particular height.  The tiles envelope is looked at, so even if a tile
     * is not drawn in 2D, you can still check in this tile should span a certain height
     * @param height float height to check
     * @return boolean true if this tile should be inserted or extracted at height
     */
    public boolean spanAtHeight(float height) {
        // determine if the tile spans this height
        Point3f cpt1 = getCorner(0);
        // Strictly between corner 0 y and corner 1 y: corners at 0 and 60 span 30 but not 0 or 60.
        Point3f cpt2 = getCorner(1);
        return (cpt1.y < height && cpt2.y > height);
    }

    public String getPropertyEditorCategoryDefault() {
        return "Tiles";
    }

    public SortedSet<Integer> getPossibleHeights() {
        // Heights are truncated to int and kept sorted without duplicates; an option missing the
        // attribute is logged and skipped.
        SortedSet h = new TreeSet();
        for (OptionObject option : getPossibleOptions()) {
            try {
                h.add((int) option.getAttributeValueAsFloat("Panel_Height_Indicator"));
            } catch (NullPointerException e) {
                logger.error("Attribute value is null for option " +
                             option.getId(), e);
            }
        }
        return h;
    }

    public boolean withoutFrame() {
        return false;
    }
    
    public void setElevationsModified() {
        // Every ElevationPaintable ancestor is notified, not just the nearest.
        EntityObject par = getParentEntity();
        while (par != null) {
            if (par instanceof ElevationPaintable) {
                ((ElevationPaintable)par).setElevationsModified();
            }
            par = par.getParentEntity();
        }
    }
    
    // Returns the tile that has the tile height & offset along the side. If there is no tiles, then return null. Tile Height is distance between
    // the bottom of the tile to the floor, and offset is distance between the left edge of the tile to the left edge of the panel.
    public static TileInterface getTile(Segment wall, float height, float offset, int side) {
        // First tile of the wall that strictly contains both height and offset between its named
        // corners and is on the given real side.
        Iterator tileIter = wall.getAllTiles().iterator();
        while (tileIter.hasNext()) {
            TileInterface tile = (TileInterface) tileIter.next();
            if (tile.isLocatedAtSameHeight(height) && tile.isLocatedAtSameOffset(offset) && side == tile.getRealSide()) {
                return tile;
            }
        }
        return null;
    }
    
    public boolean isNoTileWithFrame() {
        // Tile_Indicator compared ignoring case.
        return "No Tile, With Frame".equalsIgnoreCase(getAttributeValueAsString("Tile_Indicator"));
    }
    
    public boolean isSlatwallTile() {
        return false;
    }
    
    @Override
    public void populateCompareNode(Class reportClass, CompareNode nodeBeingCreated) {
        super.populateCompareNode(reportClass, nodeBeingCreated);
        // Manufacturing reports also compare length, width, finishes, description, assembly flag
        // and user tag.
        if (ManufacturingReportable.class.isAssignableFrom(reportClass)) {
            populateCompareNodeForTypeableEntity(reportClass, nodeBeingCreated);
        }
    }
    

    
    public void populateCompareNodeForTypeableEntity(Class reportClass, CompareNode nodeBeingCreated) {
        nodeBeingCreated.addCompareValue("length", new FloatCompare(getLength()));
        nodeBeingCreated.addCompareValue("width", new FloatCompare(getWidth()));
        Vector mats = getAllBasicMaterialFinishes();
        if (mats.size() > 0) {
            for (int i = 0; i < mats.size(); i++) {
                BasicMaterialEntity mat = (BasicMaterialEntity)mats.get(i);
                nodeBeingCreated.addCompareValue("finish" + i, mat.getDescription());
            }
        }
        nodeBeingCreated.addCompareValue("description", getDescription());
        nodeBeingCreated.addCompareValue("assembled", getAttributeValueAsBoolean("isAssembled", false));
        nodeBeingCreated.addCompareValue("usertag", getUserTagNameAttribute("TagName1"));
    }
    
    public Vector<BasicMaterialEntity> getAllBasicMaterialFinishes() {
        // For each BasicMaterialEntity whose direct parent is a BasicTile, that entity's
        // BasicMaterialEntity child is added; one without such a child adds nothing.
        Vector result = new Vector();
        EntityObject ch, ch2;
        for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements();) {
            ch = (EntityObject)e.nextElement();
            if (ch instanceof BasicMaterialEntity) {
                if (ch.getParent() instanceof BasicTile) {
                    ch2 = ch.getChildByClass(BasicMaterialEntity.class);
                    if (ch2 instanceof BasicMaterialEntity) {
                        if (isMaterial(ch2)) {
                        }
                        result.add((BasicMaterialEntity) ch2);
                    }
                }
            }
        }
        return result;
    }
    
    protected boolean isMaterial(EntityObject ch) {
        return ch.getCatalogType() == CatalogOptionObject.Type.finish;
    }
    
    public boolean isConcealTile() {
        return false;
    }

    public float getOriginalTileWidth() {
        return originalTileWidth;
    }

    public float getOriginalTileHeight() {
        return originalTileHeight;
    }

    /**
     * This method returns the tile on the base panel across the two way 180 intersection
     * whose bottom edge is a bottom extrusion
     * @param startOrEnd
     * @return 
     */
    public TileInterface getAdjacentBottomTileInBasePanelAcrossTwoWay180Intersection(boolean startOrEnd) {

        // Looks across this segment's start or end intersection to the adjacent segment in another
        // sub-wall, then finds a tile on that segment's base panel.
        boolean lateral = false;
        
        BasicSegment segment = (BasicSegment)getParentSegment();
        
        BasicSegment oSegment = null;
        PanelInterface panel = null;
        
        // When the other segment's own intersection at the same end is a different object, the
        // crossing is lateral.
        if (segment!=null) {
            final GeneralIntersectionInterface intersection = segment.getIntersectionForSegment(startOrEnd);
            oSegment = (BasicSegment) segment.getAdjacentSegmentsCrossSubwall(startOrEnd, false);
            if (oSegment != null) {
                GeneralIntersectionInterface oIntersection = oSegment.getIntersectionForSegment(startOrEnd);
                lateral = oIntersection != intersection;
            }
        }
        
        TileInterface result = null;

        if (oSegment != null) {
            int otherTileSide;
            final int thisTileSide = getSide();
            
            // Lateral crossings keep the side; otherwise side 0 maps to 1 and every other side, -1
            // included, maps to 0.
            if (lateral) {
                otherTileSide = thisTileSide;
            } else {
                otherTileSide = (thisTileSide == 0) ? 1 : 0;
            }
            
            // Find the corresponding Tile on the base wall
            final PanelSegmentInterface pseg = oSegment.getBaseSegment();
            if (pseg != null) {
                panel = pseg.getChildPanel();
            }

            if (panel != null) {
                TileGroupInterface oTileGroup = null;
                
                TileGroupInterface tile = null;
                Iterator iter = ((EntityObject) panel).getChildrenByClass(TileGroupInterface.class, true, true).iterator();
                
                while (iter.hasNext()) {
                    tile = (TileGroupInterface) iter.next();
                    if (tile.getSide() == otherTileSide) {
                        oTileGroup = tile;
                        break;
                    }
                }            
                
                TileInterface oTile = null;
                
                // The first tile of that side group whose bottom edge is a bottom extrusion is
                // returned.
                if (oTileGroup != null) {
                    items : for (Iterator i = ((EntityObject) oTileGroup).getChildren();i.hasNext();) {
                        Object o = i.next();
                        
                        if (o instanceof TileInterface) {
                            oTile = (TileInterface) o;
                            if (oTile.getBottomEdge() instanceof BottomExtrusionInterface) {
                                result = oTile;
                                break items;
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }
    

    /*
     * Checks the width indicator of this tile against the one of its current option.
     * @see net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isSizeValid()
     **/
    public boolean isSizeValid() {

        // Get/parse the Attribute values for the width indicator field.
        Attribute thisIndicatorAttr = getAttributeObject( "Panel_Width_Indicator" );
        // Valid for slaves and No Tile tiles, or when the tile's indicator attribute equals the
        // option's and the width is within 0.5 of the tile's indicator. Example: width 23.7 with
        // indicator 24 passes, 23.4 fails. A non-numeric indicator is logged and compared as 0.
        Attribute optionIndicatorAttr = getCurrentOption().getAttributeObject( "Panel_Width_Indicator" );
        
        float thisWidth = getXDimension();
        float optionIndicator = 0;
        
        try {
            optionIndicator = Float.parseFloat( thisIndicatorAttr.getValueAsString() );
        } catch( NumberFormatException e ) {
            logger.error( "Error occurs when tile size is being validated", e );
        }        
        
        final boolean itemIndicatorInSync = (thisIndicatorAttr.equals( optionIndicatorAttr ) && MathUtilities.isSameFloat( thisWidth, optionIndicator, 0.5f ) );
        
        return ( isSlaveTile() || isNoTile() || itemIndicatorInSync );
    }
    
    /*
     * Checks the height indicator of this tile against the one of its current option.
     */
    protected boolean isHeightValid() {
        // Get/parse the Attribute values for the height indicator field.
        Attribute thisIndicatorAttr = getAttributeObject( "Panel_Height_Indicator" );
        // Same test for height against Panel_Height_Indicator.
        Attribute optionIndicatorAttr = getCurrentOption().getAttributeObject( "Panel_Height_Indicator" );
        
        float thisHeight = getYDimension();
        float optionIndicator = 0;
        
        try {
            optionIndicator = Float.parseFloat( thisIndicatorAttr.getValueAsString() );
        } catch( NumberFormatException e ) {
        	logger.error( "Error occurs when tile size is being validated", e );
        }        
        
        final boolean itemIndicatorInSync = (thisIndicatorAttr.equals( optionIndicatorAttr ) && MathUtilities.isSameFloat( thisHeight, optionIndicator, 0.5f ) );
        
        return ( isSlaveTile() || isNoTile() || itemIndicatorInSync );
    }
    
    public boolean isFabricFinish() {
        return false;
    }
    
    public boolean wantExcludedFromPlot() {
        // Excluded unless the tile is plot-paintable or drawn in plan.
        return !(this instanceof PlotPaintable) && !shouldDraw2D();
    }
}
