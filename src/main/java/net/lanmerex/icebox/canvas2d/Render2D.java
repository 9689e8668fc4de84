package net.lanmerex.icebox.canvas2d;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.plandetails.PlanDetailConstructor;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.grips.Ice2DGrip;
import net.lanmerex.icebox.canvas2d.tweakers.Render2DClientTweakerManager;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.filehandling.DealerProperties;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.ISquare;
import net.lanmerex.icelib.main.PolyILine;
import net.lanmerex.icelib.main.PolyILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.dalmedex.icebox.camera.Moveable3DCamera;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.MoveableInterface;
import net.dalmedex.icecore.basemodule.util.EntityPlacer;
import net.dalmedex.icecore.move.IceCoreMoveSystem;
import net.dalmedex.icecore.move.IceCorePseudoMoveSystem;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.electrical.GenericWireInterface;

import org.apache.log4j.Logger;
import org.openmali.spatial.bodies.Plane;

/**
 * A single panel acts as its own listener for data-model, window, component, selection,
 * command-module, preference, status and layer events, and as its own Printable. All of those
 * callbacks therefore read and write the state of this one object. Many fields below are static,
 * so every Render2D instance shares them.
 */
public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable, Render2DInterface, ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener {
    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(Render2D.class);
    protected static String version = "$Revision$";

    /**
     * The position of each name is the tool constant it labels, e.g. ISQUARE (12) is "ISquare".
     * Inserting or removing an entry shifts every later tool. This array holds 38 names, indices 0
     * to 37.
     */
    public static final String debugToolSignatures[] = {"Select"
            , "ViewPan"
            , "ViewRotate"
            , "PseudoMove"
            , "Rotate"
            , "Stamping"
            , "ILine"
            , "MovingILine"
            , "ModifyILineStartPoint"
            , "ModifyILineEndPoint"
            , "StartText"
            , "DragText"
            , "ISquare"
            , "StartFixedHeightArea"
            , "DragFixedHeightArea"
            , "ZoomIn"
            , "ZoomOut"
            , "ZoomSelect"
            , "Elevation"
            , "NewPline"
            , "NextPline"
            , "LastPline"
            , "MeasureTool"
            , "MeasureToolOne"
            , "MeasureToolTwo"
            , "MeasureToolThree"
            , "ModifyPolylineStartPoint"
            , "ModifyPolyLineEndPoint"
            , "ModifyPolylineCorner"
            , "EndPLine"
            , "OffsetTool"
            , "ElevationTool"
            , "DETAIL_PLAN_TOOL"
            , "WireTool"
            , "YetUnnamedTool2"
            , "YetUnnamedTool3"
            , "YetUnnamedTool4"
            , "YetUnnamedTool5"
    };

    /**
     * Indexed the same way as debugToolSignatures, but with 45 entries (0 to 44), so it reaches
     * INTERACTIVE_INTENT_CREATE (43, "Draw Shape") and INTERACTIVE_INTENT_EDIT (44, "Edit shape").
     * Keep the order in step with the constants below.
     */
    public static final String toolHints[] = {"Select"
            , "Pan"
            , "ViewRotate"
            , "Move (Right Click or <ESC> to Cancel)"
            , "Rotate (Right Click or <ESC> to Cancel)"
            , "Stamping (Right Click or <ESC> to Cancel)"
            , "Drawing ILine (Right Click or <ESC> to Cancel)"
            , "Moving ILine (Right Click or <ESC> to Cancel)"
            , "Modifing ILine Start Point (Right Click or <ESC> to Cancel)"
            , "Modifing ILine End Point (Right Click or <ESC> to Cancel)"
            , "Text (Right Click or <ESC> to Cancel)"
            , "Drag Text (Right Click or <ESC> to Cancel)"
            , "Creating Area (Right Click or <ESC> to Cancel)"
            , "Ceiling (Right Click or <ESC> to Cancel)"
            , "Move Ceiling, Right Click or <ESC> to Cancel"
            , "Zoom In (Right Click or <ESC> to Cancel)"
            , "Zoom Out, Right Click or <ESC> to Cancel"
            , "Box Zoom (Right Click or <ESC> to Cancel)"
            , "Creating Elevation, Right Click or <ESC> to Cancel"
            , "Select First Point (Right Click or <ESC> to Cancel)"
            , "Select Second Point, Right Click or <ESC> to Cancel"
            , "Select Last Point (Right Click or <ESC> to Cancel)"
            , "Measure, Right Click or <ESC> to Cancel"
            , "Measure Tool, Select First Point (Right Click or <ESC> to Cancel)"
            , "Measure Tool, Select Second Point (Right Click or <ESC> to Cancel)"
            , "Measure Tool, Select Last Point (Right Click or <ESC> to Cancel)"
            , "Modify Start Point (Right Click or <ESC> to Cancel)"
            , "Modify End Point (Right Click or <ESC> to Cancel)"
            , "Modify Corner (Right Click or <ESC> to Cancel)"
            , "Select Second Point (Right Click or <ESC> to Cancel)"
            , "Offset (Right Click or <ESC> to Cancel)"
            , "Elevation (Right Click or <ESC> to Cancel)"
            , "Plan Detail (Right Click or <ESC> to Cancel)"
            , "WireTool"
            , "Select First Point of First Line (Right Click or <ESC> to Cancel)"
            , "Select Second Point of First Line (Right Click or <ESC> to Cancel)"
            , "Select First Point of Second Line (Right Click or <ESC> to Cancel)"
            , "Select Second Point of Second Line (Right Click or <ESC> to Cancel)"
            , "Select Last Point (Right Click or <ESC> to Cancel)"
            , "YetUnnamedTool"
            , "YetUnnamedTool"
            , "YetUnnamedTool"
            , "YetUnnamedTool"
            , "Draw Shape"
            , "Edit shape"
    };


    /**
     * These are valid only as values for RenderingHints.KEY_INTERPOLATION.
     */
    public static final Object renderingQualityValues[] = {
            RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR,
            RenderingHints.VALUE_INTERPOLATION_BICUBIC,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR
    };

    /**
     * Each value is an index into debugToolSignatures and toolHints. Some positions, such as 11,
     * 13, 14 and 23 to 25, have labels in those arrays but no named constant here.
     */
    public static final int SELECT = 0;
    public static final int VIEWPAN = 1;
    private static final int VIEWROTATE = 2;
    private static final int PSEUDOMOVE = 3;
    private static final int ROTATE = 4;
    public static final int STAMPING = 5;
    public static final int ILINE = 6;
    private static final int MOVING_ILINE = 7;
    public static final int MODIFY_ILINE_START_POINT = 8;
    public static final int MODIFY_ILINE_END_POINT = 9;
    private static final int START_TEXT = 10;
    private static final int ISQUARE = 12;
    private static final int ZOOM_IN = 15;
    private static final int ZOOM_OUT = 16;
    private static final int ZOOM_SELECT = 17;
    private static final int ELEVATION = 18;
    private static final int NEW_PLINE = 19;
    private static final int NEXT_PLINE = 20;
    private static final int LAST_PLINE = 21;
    private static final int MEASURE_TOOL = 22;
    private static final int MODIFY_POLYLINE_START_POINT = 26;
    private static final int MODIFY_POLYLINE_END_POINT = 27;
    private static final int MODIFY_POLYLINE_CORNER = 28;
    private static final int END_PLINE = 29;
    private static final int OFFSET_TOOL = 30;
    private static final int ELEVATION_TOOL = 31;
    private static final int DETAIL_PLAN_TOOL = 32;
    public static final int WIRE_TOOL = 33;

    /**
     * Indices 34 to 38 pair with the toolHints entries from "Select First Point of First Line"
     * through "Select Last Point".
     */
    private static final int NEW_ANGLE = 34;
    private static final int FIRST_POINT_ANGLE = 35;
    private static final int SECOND_POINT_ANGLE = 36;
    private static final int THIRD_POINT_ANGLE = 37;
    private static final int FORTH_POINT_ANGLE = 38;

    public static final int CUSTOM_COMMAND = 39;

    public static final int CONTROLLER_EDIT = 40;
    private float current3DLineHeight = 0;
    private float psudeoMoveZ = 0;
    public static final int ILINE3D = 41;
    public static final int ILINESNAP3D = 42;
    private float currentILineZ = 0;
    /**
     * These two reach the last two toolHints entries, "Draw Shape" and "Edit shape".
     */
    public static final int INTERACTIVE_INTENT_CREATE = 43;
    public static final int INTERACTIVE_INTENT_EDIT = 44;

    /**
     * The default scale of 1.1 lies inside these bounds. The bounds span a ratio of 100 / 0.00002
     * = 5,000,000.
     */
    private static final float MIN_SCALE = .00002f;
    private static final float MAX_SCALE = 100.0f;
    public static final float DEFAULT_SCALE = 1.1f;
    /**
     * This field is static and public, so changing the spacing on one panel changes it for every
     * panel.
     */
    public static float gridSpace = 48;
    private static float desiredGridSpace = 48;
    private static int horizontalGridLineCount = 0;
    private static int verticalGridLineCount = 0;

    PrintPreview preview = null;
    /**
     * The screen-space view box runs from (0, 0, -1000) to (1000, 1000, 1000): 1000 units across,
     * 1000 down and 2000 deep.
     */
    public static Point3f viewCubeLeftTopCornerScreen = new Point3f(0, 0, -1000);
    public static Point3f viewCubeRightBottomCornerScreen = new Point3f(1000, 1000, 1000);
    /**
     * The static view-cube corners and viewRect hold one view shared by all instances.
     */
    public static Point3f viewCubeLeftTopCornerWorld = new Point3f();
    public static Point3f viewCubeRightBottomCornerWorld = new Point3f(0, 0, 0);
    public static Rectangle2D.Float viewRect = new Rectangle2D.Float();

    private static int SNAP_SCROLL_THROUGH = 0;


    private boolean mouseCurrentlyPressed = false;

    private Render2DClientTweakerManager clientTweakerManager;

    private BufferedImage screenCache;
    private boolean screenCacheInvalid;
    /**
     * A VolatileImage can lose its contents at any time, so it must be validated or checked with
     * contentsLost before each use.
     */
    private VolatileImage buffer;
    private Graphics2D bufferGraphics;

    private float rate = 0;
    private long startTime = 0;
    @SuppressWarnings( "unused" )
    private long endTime = 0;
    private Line2D.Float rotateToolShape = new Line2D.Float();
    private int hotKeys[] = new int[]{KeyEvent.VK_SPACE, KeyEvent.VK_SHIFT, KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4};
    /**
     * Static, so the same x and y are seen by every Render2D.
     */
    private static int x;
    private static int y;
    private int tool = SELECT;
    private int listenerId;
    private int currentRenderQualityIndex = 0;
    private Solution solution;
    private Solution stampableSolution;
    public static Solution snappableSolution;
    private Solution originalStampableSolution;
    private JTree tree;
    private JFrame treeFrame;
    private JList rootList;
    private Ice2DRootNode solution2DNode;
    private Ice2DRootNode stampable2DNode;
    private Ice2DRootNode snappable2DNode;

    private float panX = 300;
    private float panY = 300;
    private float gridXWorld = 0;

    private float minGridXWorld = 0;
    private float maxGridXWorld = 0;

    private float minGridYWorld = 0;
    private float maxGridYWorld = 0;

    private float gridYWorld = 0;
    private float scale;
    private float rotZ = 0;
    private float rotX = 0;
    private float rotation;
    private float currentPseudoRotation;
    private float oldPseudoRotation;

    private Point3f mousePressedPoint;
    private Point3f mousePressedWorld;

    private Point3f actionStartedWorld;
    private Point3f mouseDraggedPoint = new Point3f();
    private Point3f mouseDraggedWorld;
    private Point3f mousePreviousDragPoint = new Point3f();
    private Point3f mousePreviousDragWorld = new Point3f();
    private Point3f mouseReleasedPoint;
    private Point3f mouseClickedPoint;
    private Point3f mouseClickedWorld;
    private Point3f mouseReleasedWorld;

    private Point cursorPoint = new Point();
    private Point3f cursorOverEntityPoint = new Point3f();
    private Point3f cursorWorld = new Point3f();

    private Rectangle2D screenBoxSelectRect = new Rectangle2D.Float();
    private Rectangle2D worldBoxSelectRect = new Rectangle2D.Float();

    private Point3f gridTopLeft = new Point3f();
    private Point3f gridBottomRight = new Point3f();

    private Point3f canvasXAxisStart = new Point3f(0, 0, 0);
    private Point3f canvasXAxisEnd = new Point3f(0, 0, 0);

    private Point3f canvasYAxisStart = new Point3f(0, 0, 0);
    private Point3f canvasYAxisEnd = new Point3f(0, 0, 0);

    private Point3f generalTransformer1 = new Point3f(0, 0, 0);
    private Point3f generalTransformer2 = new Point3f(0, 0, 0);
    private Point3f generalTransformer3 = new Point3f(0, 0, 0);
    private Point3f generalTransformer4 = new Point3f(0, 0, 0);

    // Grid
    private boolean gridVisible = false;
    private Line2D.Float gridLine = new Line2D.Float();

    private boolean boxSelection = false;

    // used to tell if the render2d has been dragged at all
    private boolean beingDragged = false;
    private boolean canceled = false;
    private boolean handledEventOnMouseDown = false;

    private boolean mouseInside = false;
    private boolean f1Down = false;
    private boolean f2Down = false;
    private boolean f3Down = false;

    private static boolean basicDebug = false;
    private boolean simpleDebug = false;
    private boolean isAntiAlias = false;
    private boolean viewRotated = false;

    public PlanDetailConstructor detailConstructor = new PlanDetailConstructor();
    public static boolean stampingDetail = false;
    public static int elevationCount = 0;
    public static ElevationEntity elevation;

    private int elevationSide = -2;

    private boolean zoomRectangleVisible = false;
    private Rectangle2D.Float zoomRectangle = new Rectangle2D.Float();

    private boolean pseudoMoveStarted = false;
    private boolean pseudoRotateStarted = false;
    private boolean pseudoRotateTwoStepStarted = false;
    private boolean pseudoRotateTwoStepInProgress = false;
    private boolean pseudoRotateDragMethod = false;

    private Point3f pseudoRotateTwoStepStartPoint = new Point3f(0, 0, 0);

    private ArrayList iLinesToDraw = new ArrayList();
    private static Vector<ILine> hackedExtendOrTrimILines;

    private boolean iLineContinuousDrawingMode = false;
    private boolean iLineDragDrawingMode = false;
    private boolean iLineSegmentPreview = true;
    private ILine iLine;
    private ILinePaintable iLineEntity;
    private PolyILine polyLine;
    private DimensionEntity dimensionEntity;
    /**
     * This uses the same type name that drawCatalogPart passes when it builds its stamp solution.
     */
    TypeObject type = Solution.typeObjectByName("SolutionType");
    private Solution tempILineSolution;
    private TextEntity textEntity;
    private ISquare iSquare;

    private InteractiveIntentClient interactiveIntentClient;
    private InteractiveIntent interactiveIntent;

    private PolyILinePaintable polyILine;

    private Matrix4f viewMatrix;
    private Matrix4f nodePseudoMoveMatrix;
    private Vector3f nodePseudoMoveVector;
    private Matrix4f nodePseudoRotateMatrix;
    private Vector3f nodePseudoRotateVector;
    private Transform3D viewTranslateTransform;
    private Transform3D viewScaleTransform;
    private Transform3D viewRotateXTransform;
    private Transform3D viewRotateZTransform;
    private Transform3D viewTransform;
    private Transform3D viewTransformInverse;
    private Transform3D pseudoTranslateTransform;
    private Transform3D pseudoRotateTransform;
    private Transform3D stampRenderTransform = new Transform3D();
    private Vector3d zoomPreviewScaleVector = new Vector3d(85, -85, 85);
    private Vector3d scaleVector;
    private Vector3d panVector;
    private Vector3d rotateVector;
    private boolean userCameraMovementLocked = false;

    private JFrame frame;
    private Selectable mouseOverEntity = null;
    private Object currentRenderQuality = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
    public static Ice2dPanel ice2dPanel;
    private float rotateToolInitialRotation;

    public static PageFormat pageFormat;

    private PrinterJob printJob;

    private JPopupMenu entityPopup;
    /**
     * Coefficients (a, b, c, d) of a plane through the origin. (0, 0, 1, 0) has its normal along
     * Z, giving the plane z = 0.
     */
    public static Plane worldXYPlane = new Plane(0, 0, 1, 0);
    public static Plane worldXZPlane = new Plane(0, 1, 0, 0);
    public static Plane worldYZPlane = new Plane(1, 0, 0, 0);
    /**
     * The references are final but the vectors are mutable and shared. Changing one in place
     * changes it for every caller.
     */
    public static final Vector3f VIEW_POSITIVE_RAY_DIRECTION = new Vector3f(0, 0, 1);
    public static final Vector3f VIEW_NEGATIVE_RAY_DIRECTION = new Vector3f(0, 0, -1);

    /**
     * Always two decimals, e.g. a scale of 1.1 formats as "1.10". DecimalFormat is not
     * thread-safe, so use it from one thread only.
     */
    private DecimalFormat scaleFormat = new DecimalFormat("0.00");

    private BoundingCube iLineStartSelectionCube;
    private BoundingCube iLineEndSelectionCube;

    /**
     * Static and shared by all instances.
     */
    public static Vector selectAllEntities = new Vector();

    public static float moveThreshold = 10f;
    public static int failedMoveTimes = 0;

    private Cursor oldCursor;
    private Vector cursorText = new Vector();
    private float planDetailScale = 1f;
    private Color toolTipColor = Ice2DColorPallet.COLORB;

    private Color oldColor;

    public static float viewScaleModified = 1.0f;
    private boolean panning;

    public static Point3f debugCalcPoint = null;
    private BasicSnapController snapPreviewController;

    private int oldTool = SELECT;

    public boolean debugMousePoint = false;

    private DealerProperties dealerProperties;

    private Ice2DGrip activeController = null;

    private Ice2DGrip removeOnRightClick = null;

    private float renderScaleMultiplier = 1f;
    private boolean lockMouseMoves = false;

    private Vector<MoveableInterface> previewMoveableList = new Vector<MoveableInterface>();
    private Moveable3DCamera moveableCamera = null;

    private SolutionSet currentSampleSolutionSet;
    private boolean menuShown;
    TransformableEntity lastSelected = null;
    private float heightWheelIncrement = 1f;
    private boolean shouldReset3DILineHeight = false;
    private boolean routing3D = false;

    public boolean paintSol = true;

    boolean clickedThroughPortal = false; // portal jump flag

    private Render2DMouseListener mouseListener = null;

    private Solution stampAssistantSolution;

    private StampAssistant stampAssistant;

    private boolean middleWasClickedWhileHoldingButton1 = false;

    private static String splitThreeWaysMenu = "Split Three Ways";

    private boolean isSnapSetSnapping = false;

    private IceCoreMoveSystem moveSystem = null;
    private IceCorePseudoMoveSystem pseudoMoveSystem = null;

    private boolean drawZoomThumbnail = false;
    private boolean currentlyPaintingZoomThumbnail = false;
    private Transform3D zoomTransform = null;
    private Point3f zoomLocation = null;
    private Point3f zoomLocationScreen = null;

    private int INFO_TEXT_START_LOCATION_Y = 10;
    private int INFO_TEXT_START_LOCATION_X = 10;
    private int INFO_TEXT_ROW_HEIGHT = 20;

    private String stampableSolutionString = null;

    private Point mouseDraggedScreen = new Point();

    private Point mousePressedScreen = new Point();
    private boolean firstHeightChange = true;

    /**
     * Keeps only AbstractWallSet instances. A null entity fails because instanceof is false for
     * null.
     */
    private static IceEntityFilter<IceEntity> abstractWallSetFilter = new IceEntityFilter<IceEntity>(){
        public boolean passes(IceEntity aie) {
            return aie instanceof AbstractWallSet;
        }
    };

    private GenericWireInterface previewWireEntity;
    private boolean turnRotateOffOnRelease = true;

    int gridLineCounter ;

    private boolean repaintForLayers = false;

    /**
     * Builds a one-part stamp solution from the catalog part of the first selected entity, and
     * hands it to the main panel's Render2D for stamping.
     */
    public AbstractAction drawCatalogPart = new AbstractAction("Draw Catalog Part") {
        public void actionPerformed(ActionEvent e) {
            // If solution is null, this throws outside the try below, so the exception reaches the
            // caller.
            Selectable frontItem = solution.getFirstSelected();
            // A null selection also fails this test and goes to the else branch.
            if (frontItem instanceof EntityObject) {
                try {
                    EntityObject eo = (EntityObject) frontItem;
                    // An EntityObject that is not a TransformableEntity throws ClassCastException
                    // here. The catch below absorbs it, as it does a null anywhere in the option
                    // and catalog-part chain.
                    TransformableEntity que = (TransformableEntity) eo;
                    Catalog newCat = que.getCurrentOption().getCatalogPart().getCatalog();
                    String partName = que.getCurrentOption().getCatalogPart().getPartName();
                    BasicCatalogPart p = DumbSolution.createPart(newCat, partName, true);
                    // When createPart returns null, the action does nothing and reports nothing.
                    if (p != null) {
                        // The new part is flagged as modified before it is added to the solution.
                        p.setModified(true);
                        // The part name fills all three name arguments of the solution.
                        Solution newSol = new Solution(partName, partName, partName, Solution.typeObjectByName("SolutionType"));
                        newSol.addEntity(p);
                        IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
                        // Without a main panel the part is built and then dropped. The stamp goes
                        // to the main panel's Render2D, which need not be this instance.
                        if (mainPanel != null) {
                            mainPanel.getRender2D().setStampableSolution(newSol);
                        }
                    }
                } catch (Exception e1) {
                    // Any failure is printed to standard output and swallowed, so nothing is
                    // stamped.
                    System.out.println("Automatically Generated Exception Log(Render2D.java,6822)[" + e1.getClass()
                            + "]: " + e1.getMessage());
                    e1.printStackTrace();
                }
            } else {
                // This is thrown outside the try, so it is not caught here and propagates out of
                // actionPerformed.
                throw new NonEntityObjectException();
            }
        }
    };

    private EntityPlacer placer;


}
