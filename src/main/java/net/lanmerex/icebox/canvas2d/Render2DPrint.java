/*
 * Renders a Solution's 2D scene graph into a Swing panel and draws it ready for printing, with
 * every node painted at full detail and an optional file-name and date stamp. A view transform
 * built from pan, X and Z rotation and a Y-flipped scale maps world points to canvas pixels. Its
 * inverse projects mouse pixels back onto the world XY plane. Mouse and key events drive a state
 * machine keyed on integer tool codes; each tool previews its change by setting pseudo matrices on
 * scene nodes or by editing preview solutions, and commits the change through the solution's
 * CommandModule on release. Three root nodes hold the real drawing, the stamp preview and the snap
 * preview, and paintComponent draws them in that order under the overlays. A static
 * printerGraphics field marks the Graphics2D being painted while a paint is running.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeModel;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesEvent;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FixedHeightArea;
import net.lanmerex.icelib.main.GeometricEntity;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.ISquare;
import net.lanmerex.icelib.main.ISquarePaintable;
import net.lanmerex.icelib.main.PolyILine;
import net.lanmerex.icelib.main.PolyILinePaintable;
import net.lanmerex.icelib.main.SnapLine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.utils.GVTObject;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icebox.palette.createstamp.ui.FormatTypicalIconDialog;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.extrusions.GenericExtrusion;
import net.dalmedex.industry.walls.tiles.GenericTile;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.spatial.bodies.Plane;

/**
 The 2D rendering panel used for printing. This is where things get drawn.
 */
public class Render2DPrint extends JPanel
		implements DataModelListener, MouseWheelListener,
		WindowListener, MouseMotionListener, MouseListener, CommandInterator, Render2DInterface,
		ComponentListener, SelectionListener
{
	protected static String version = "$Revision$";

	/**
	 * Display names indexed by tool code, so index i must match the constant whose value is i:
	 * toolSignatures[15] is "ZoomIn" for ZOOM_IN. Only codes 0 through 22 have an entry, and the
	 * debug overlays index this array with the current tool.
	 */
	public static final String[] toolSignatures = {"Select", "ViewPan", "ViewRotate", "PseudoMove", "Rotate", "Stamping"
			, "ILine", "MovingILine", "ModifyILineStartPoint", "ModifyILineEndPoint", "StartText", "DragText", "ISquare",
			"StartFixedHeightArea", "DragFixedHeightArea", "ZoomIn", "ZoomOut", "ZoomSelect", "Elevation", "NewPline",
			"NextPline", "LastPline", "MeasureTool"};
	/**
	 * Interpolation hints cycled by the F4 hot key. The chosen value is kept in
	 * currentRenderQuality, returned by getCurrentRenderQuality and shown in the canvas debug
	 * text.
	 */
	public static final Object[] renderingQualityValues =
			{
					RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR, RenderingHints.VALUE_INTERPOLATION_BICUBIC,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR
			};

	/**
	 * Tool codes stored in tool and dispatched on by the mouse handlers. ILINE through
	 * MODIFY_ILINE_END_POINT (6 to 9) must stay contiguous, because paintComponent picks the
	 * line-length label with a range test over them.
	 */
	private static final int SELECT = 0;
	public static final int VIEWPAN = 1;
	private static final int VIEWROTATE = 2;
	private static final int PSEUDOMOVE = 3;
	private static final int ROTATE = 4;
	private static final int STAMPING = 5;
	private static final int ILINE = 6;
	private static final int MOVING_ILINE = 7;
	private static final int MODIFY_ILINE_START_POINT = 8;
	private static final int MODIFY_ILINE_END_POINT = 9;
	private static final int START_TEXT = 10;
	private static final int DRAG_TEXT = 11;
	private static final int ISQUARE = 12;
	private static final int START_FIXED_HEIGHT_AREA = 13;
	private static final int DRAG_FIXED_HEIGHT_AREA = 14;
	private static final int ZOOM_IN = 15;
	private static final int ZOOM_OUT = 16;
	private static final int ZOOM_SELECT = 17;
	private static final int ELEVATION = 18;
	private static final int NEW_PLINE = 19;
	private static final int NEXT_PLINE = 20;
	private static final int LAST_PLINE = 21;
	private static final int MEASURE_TOOL = 22;
	private static final int MEASURE_TOOL_ONE = 23;
	private static final int MEASURE_TOOL_TWO = 24;
	private static final int MEASURE_TOOL_THREE = 25;

	/**
	 * These polyline-edit codes are only read by setCursor, which gives them the precise cursor.
	 */
	private static final int MODIFY_POLYLINE_START_POINT = 26;
	private static final int MODIFY_POLYLINE_END_POINT = 27;
	private static final int MODIFY_POLYLINE_CORNER = 28;
	private static final int END_PLINE = 29;

	/**
	 * Step applied by each rotateCW or rotateCCW call: 15 degrees, about 0.2618 radians.
	 */
	private static final float ROTATION_INCREMENT = (float) Math.toRadians(15.0);
	/**
	 * setScale accepts a scale only when it is strictly between these bounds, so exactly 100.0 or
	 * 0.00002 is rejected.
	 */
	private static final float MIN_SCALE = 0.00002f;
	private static final float MAX_SCALE = 100.0f;
	/**
	 * Zoom used at construction and by resetView.
	 */
	public static final float DEFAULT_SCALE = 1.1f;
	private static final Color gridColor = IceBoxConstants.gridColor;
	/**
	 * Static, so one grid spacing is shared by every instance. setGridVariables resets it to
	 * desiredGridSpace and then doubles it until the grid is sparse enough for the current zoom.
	 */
	private static float gridSpace = 48.0f;
	private static float desiredGridSpace = 48.0f;
	/**
	 * Line counts computed by setGridVariables and read by drawGrid; static, so shared by all
	 * instances.
	 */
	private static int horizontalGridLineCount = 0;
	private static int verticalGridLineCount = 0;
/**
 * Static off-screen buffer shared by every instance when volatile buffering is on.
 * componentResized recreates it at the resizing panel's size.
 */
public static VolatileImage buffer;
public static Graphics2D bufferGraphics;
private long renderTime = 0;
private float rate = 0.0f;
private long startTime = 0;
private long endTime = 0;

// tool/gui vars
// set in the mouse events but used in the draw method to give visual feedback
private Line2D.Float rotateToolShape = new Line2D.Float();
/**
 * Indexed by position in keyPressed and keyReleased: 0 space, 1 shift, 2 to 4 are F1 to F3, which
 * choose the debug tree, and 5 is F4, which cycles interpolation. Reordering this array changes
 * which key does what.
 */
private int[] hotKeys =
		{KeyEvent.VK_SPACE, KeyEvent.VK_SHIFT, KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4};
/**
 * Static text pen position for the debug node tree: drawCanvasDebug resets it to (0, 60), and
 * drawNodeTree moves y down 15 per node and x right 10 per nesting level.
 */
private static int x;
private static int y;
private int tool = SELECT;
/**
 * Id passed to every draw2D and setNotDirty call on the solutions shown here; set from outside
 * through setListenerId.
 */
private int listenerId;
/**
 * Index of the next hint to take. keyPressed reads the hint at this index and then advances it
 * modulo 3, so from the start three F4 presses give nearest neighbor (unchanged), then bicubic,
 * then bilinear, and the fourth press wraps back to nearest neighbor.
 */
private int currentRenderQualityIndex = 0;

//Current Solution
private Solution solution;
/**
 * Clone of the solution being placed. While it is non-null and the pointer is inside the panel,
 * stampable2DNode is painted as a preview.
 */
private Solution stampableSolution;
/**
 * Copy of the snappable content used to preview snapping during stamping, moving or rotating. It
 * is built either from the stampable solution or from the current selection.
 */
private Solution snappableSolution;
/**
 * Debug window showing solution2DNode as a JTree; opened by showDataModel and refreshed on data
 * model changes while visible.
 */
private JTree tree;
private JFrame treeFrame;

/**
 * Drawn at (10,10) and (10,70) only in basic debug while shift is held.
 */
private Image iceImage;
private Image iceImage1;

//Solution Root Nodes
private Ice2DRootNode solution2DNode;
private Ice2DRootNode stampable2DNode;
private Ice2DRootNode snappable2DNode;

/**
 * Copies of the main panel's static flags taken at construction. setOrthoMode and setSnapMode
 * change the ortho and snap copies, but the line and snap code reads the main panel's static
 * states directly.
 */
private boolean isOrtho = IceBoxMainPanel.orthoState;
private boolean isSnap = IceBoxMainPanel.snapState;
private boolean isGrid = IceBoxMainPanel.gridState;

/**
 * Last pan step applied, not the total pan, which lives in panVector. Drag panning sets these to a
 * per-event pixel delta; setScaleWithCenterPoint sets them to a full pan position.
 */
private float panX = 300.0f;
private float panY = 300.0f;
/**
 * Working world coordinates for drawGrid, reset from the grid corners at the start of each grid
 * draw.
 */
private float gridXWorld = 0.0f;
private float minGridXWorld = 0.0f;
private float maxGridXWorld = 0.0f;
private float minGridYWorld = 0.0f;
private float maxGridYWorld = 0.0f;
private float gridYWorld = 0.0f;

/**
 * Current zoom factor. scaleVector mirrors it as (scale, -scale, scale) whenever setScale accepts
 * a value.
 */
private float scale;
/**
 * Per-event view-rotation increments computed by handleViewRotate and added into rotateVector.
 */
private float rotZ = 0.0f;
private float rotX = 0.0f;
/**
 * Angle of the current pseudo rotation measured from where the gesture crossed its start
 * threshold. setPseudoRotateMatrix previews it and handleReleasePseudoRotate commits it.
 */
private float rotation;
/**
 * Absolute pointer angle about the pivot at the current and previous update. Their difference is
 * the small extra rotation applied to the snappable copy on each update.
 */
private float currentPseudoRotation;
private float oldPseudoRotation;
/**
 * Each *Point field is a canvas pixel with z 0; the matching *World field is that pixel projected
 * onto worldXYPlane.
 */
private Point3f mousePressedPoint;
private Point3f mousePressedWorld;
private Point3f mouseDraggedPoint = new Point3f();
private Point3f mouseDraggedWorld;
private Point3f mousePreviousDragPoint;
private Point3f mousePreviousDragWorld;
private Point3f mouseReleasedPoint;
private Point3f mouseReleasedWorld;
private Point3f mouseClickedPoint;
private Point3f mouseClickedWorld;

/**
 * Latest pointer position in pixels and its world projection, updated on every move and drag.
 */
private Point cursorPoint = new Point();
private Point3f cursorWorld = new Point3f();

/**
 * Box-select area in world units. drawBoxSelectRect transforms its four corners one by one, so the
 * outline follows a rotated view.
 */
private Rectangle worldBoxSelectRect = new Rectangle();
/**
 * World-space corners of the visible grid, rounded to the grid spacing by setGridVariables.
 */
private Point3f gridTopLeft = new Point3f();
private Point3f gridBottomRight = new Point3f();
private Point3f canvasGridTopLeft = new Point3f();
private Point3f canvasGridBottomRight = new Point3f();
/**
 * Axis endpoints already in canvas pixels, recomputed in setGridVariables from the grid corners.
 */
private Point3f canvasXAxisStart = new Point3f(0.0f, 0.0f, 0.0f);
private Point3f canvasXAxisEnd = new Point3f(0.0f, 0.0f, 0.0f);
private Point3f canvasYAxisStart = new Point3f(0.0f, 0.0f, 0.0f);
private Point3f canvasYAxisEnd = new Point3f(0.0f, 0.0f, 0.0f);

/**
 * Scratch points for drawGrid. 1 and 2 hold world endpoints and are reused; 3 and 4 are reassigned
 * to the new points returned by transformWorldToCanvas for each line.
 */
private Point3f generalTransformer1 = new Point3f(0.0f, 0.0f, 0.0f);
private Point3f generalTransformer2 = new Point3f(0.0f, 0.0f, 0.0f);
private Point3f generalTransformer3 = new Point3f(0.0f, 0.0f, 0.0f);
private Point3f generalTransformer4 = new Point3f(0.0f, 0.0f, 0.0f);

//Rendering State vars
private boolean gridVisible = false;
/**
 * One Line2D reused for every grid line and axis.
 */
private Line2D.Float gridLine = new Line2D.Float();
private boolean antialiasing = false;
/**
 * While true, drawBoxSelectRect draws the dashed rectangle, and the line and square previews in
 * paintComponent are suppressed. handleReleasedSelect and handleBoxReleasedSelect clear it.
 */
private boolean boxSelection = false;
/**
 * True from the first drag event until release; gates the line and square previews.
 */
private boolean beingDragged = false;

/**
 * Set by handleCancel so the release that follows skips its tool action and resetTool switches
 * away even from ILINE. The next press, that release, or handleBoxReleasedSelect clears it again.
 */
private boolean canceled = false;
/**
 * Maintained by mouseEntered and mouseExited; the stamp preview is painted only while the pointer
 * is inside.
 */
private boolean mouseInside = false;
private boolean spaceDown = false;
private boolean shiftDown = false;

//Debug flags
private boolean f1Down = false;
private boolean f2Down = false;
private boolean f3Down = false;
/**
 * Basic debug draws the view values, node trees and bounds. Simple debug draws a short tool
 * summary, but only while basic debug is off.
 */
private boolean basicDebug = false;
private boolean simpleDebug = false;
/**
 * Applied as the antialiasing hint at the start of every paint.
 */
private boolean isAntiAlias = true;
private boolean snapState = true;
/**
 * Zoom-select rectangle in world units, drawn through viewMatrix and reset to zero size on
 * release.
 */
private boolean zoomRectangleVisible = false;
private Rectangle2D.Float zoomRectangle = new Rectangle2D.Float();

//Pseudo move/rotate vars
private boolean pseudoMoveStarted = false;
private boolean pseudoRotateStarted = false;
private boolean pseudoRotateTwoStepStarted = false;
private boolean pseudoRotateTwoStepInProgress = false;
private boolean pseudoRotateDragMethod = false;
/**
 * Pivot of a two-step rotation: the world point of the first click, used when the rotation is
 * committed.
 */
private Point3f pseudoRotateTwoStepStartPoint = new Point3f(0.0f, 0.0f, 0.0f);

/**
 * Static line drawn beside iLine in the drag preview. On ILINE release its paintable is set from
 * it and the field is cleared.
 */
public static ILine hackILine = null;
/**
 * Extra lines drawn in the line preview; other code fills this list through getILinesToDraw.
 */
private ArrayList iLinesToDraw = new ArrayList();

//Snapping vars
private boolean worksurfaceInSnappable = false;

/**
 * Line being drawn or edited. setStampingILineSolution takes it from iLineEntity, whose stored
 * start and end points handleCancel uses to restore it.
 */
private ILine iLine;
private ILinePaintable iLineEntity;
/**
 * Polyline and dimension edited by the polyline drag handlers; each drag recalculates and redraws
 * the dimension into solution2DNode.
 */
private PolyILine polyLine;
private DimensionEntity dimensionEntity;

/**
 * Holding solution for a newly drawn line. setStampableSolution refills it with the cloned line
 * entity, and handleReleasedILine modifies it and adds it to the drawing.
 */
TypeObject type = Solution.typeObjectByName("SolutionType");
private Solution tempILineSolution = new Solution("TempILineSol", "TempILineSol", type);
private TextEntity textEntity;
private ISquare iSquare;
private FixedHeightArea fixedHeightEntity;
/**
 * Polyline being placed. It is drawn live on each paint while non-null and cleared after
 * LAST_PLINE adds it.
 */
private PolyILinePaintable polyILine;
private GeneralPath path;
/**
 * Matrix form of viewTransform, refreshed by calcViewTransform. It feeds the AffineTransform used
 * for world-space shapes and the scale passed to line snapping.
 */
private Matrix4f viewMatrix;
/**
 * Translation applied to the nodes of selected entities during a move or rotate preview, so the
 * drawing moves while the data stays put.
 */
private Matrix4f nodePseudoMoveMatrix;
private Matrix4f nodePseudoRotateMatrix;
/**
 * Components composed by calcViewTransform into viewTransform; each one is rebuilt from scratch on
 * every call.
 */
private Transform3D viewTranslateTransform;
private Transform3D viewScaleTransform;
private Transform3D viewRotateXTransform;
private Transform3D viewRotateZTransform;
private Transform3D viewTransform;
/**
 * Maps canvas to world for ray projection. It has to be recomputed whenever viewTransform changes,
 * and calcViewTransform does both together.
 */
private Transform3D viewTransformInverse;
private Transform3D pseudoTranslateTransform;
private Vector3f nodePseudoMoveVector;
private Transform3D pseudoRotateTransform;
/**
 * Reused by getStampRenderTransform; each call overwrites it.
 */
private Transform3D stampRenderTransform = new Transform3D();
/**
 * Zoom as (scale, -scale, scale); the negative Y makes world Y point up on the canvas.
 */
private Vector3d scaleVector;
/**
 * View translation in canvas pixels; setPanVector writes it and forces z to 0.
 */
private Vector3d panVector;
private Vector3d rotateVector;
/**
 * Entity under the pointer; drives the cursor, tooltip, selection toggling and pop-up choice.
 */
private TransformableEntity mouseOverEntity = null;
private Object currentRenderQuality = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
public static JPanel panel;
private float rotateToolInitialRotation;

private JPopupMenu entityPopup;
private JPopupMenu renderPanelPopup;

/**
 * Each plane has a unit axis as its normal and passes through the origin. Pointer positions are
 * projected onto worldXYPlane, the z = 0 plane.
 */
public static Plane worldXYPlane = new Plane(0, 0, 1, 0);
public static Plane worldXZPlane = new Plane(0, 1, 0, 0);
public static Plane worldYZPlane = new Plane(1, 0, 0, 0);
/**
 * View rays are cast along +z from the canvas point before being transformed into world space.
 */
public static final Vector3f VIEW_POSITIVE_RAY_DIRECTION = new Vector3f(0, 0, 1);
public static final Vector3f VIEW_NEGATIVE_RAY_DIRECTION = new Vector3f(0, 0, -1);

/**
 * Formats the zoom label to two decimals, for example 1.1 becomes "1.10".
 */
private DecimalFormat scaleFormat = new DecimalFormat("0.00");
/**
 * Endpoint hit boxes of the hovered line entity in its local space, filled by
 * handleMouseOverCursorChange.
 */
private BoundingCube iLineStartSelectionCube;
private BoundingCube iLineEndSelectionCube;
public static Vector selectAllEntities = new Vector();

/**
 * Panel size, its center pixel and that center projected into world space, all cached by
 * setGridVariables.
 */
private float panelWidth;
private float panelHeight;
private Point3f screenCenter = new Point3f();
private Point3f screenCenterWorldPoint;
/**
 * When true, each paint writes the solution id and the current date at (15,15).
 */
private boolean showFileName = true;

/**
 * Static and non-null only while paintComponent(Graphics2D) is running; the finally block there
 * clears it.
 */
private static Graphics2D printerGraphics = null;

/**
 * The following debug variable is useful for temporarily drawing debug "Dots"
 */
public static Point3f debugCalcPoint = null;

/**
 * Loop index for drawGrid's vertical lines, kept as a field.
 */
int gridLineCounter;

/**
 Construct a Render2DPrint which shows solution.
 */
public Render2DPrint(Solution solution)
{
	// Passes a null root, so a new root node is created in paint-everything mode.
	this(solution, null);
} // end Render2DPrint constructor

/**
 Construct a Render2DPrint which shows solution and uses solution2DNode as the root node
 of the scene graph.
 */
public Render2DPrint(Solution solution, Ice2DRootNode solution2DNode)
{
	this.solution = solution;
	this.stampableSolution = null;
	this.snappableSolution = null;
	// Start at the default zoom; scaleVector below must agree with this value.
	this.scale = DEFAULT_SCALE;

	// solution2DNode is for the actual canvas.
	// stampable is to give visual feedback for stamping a new item onto the canvas.
	// snappable is specifically for moving items that snap onto other items.

	if (solution2DNode != null)
	{
		this.solution2DNode = solution2DNode;
	}
	else
	{
		// A root created here is tied to this panel; a supplied root is used as given.
		this.solution2DNode = new Ice2DRootNode("Root node", this);
		this.solution2DNode.setPaintEverythingLOD(); // for printing.
	}

	stampable2DNode = new Ice2DRootNode("Stampable node", this);
	snappable2DNode = new Ice2DRootNode("Snappable node", this);

	this.setBackground(Color.white);
	this.addMouseWheelListener(this);
	this.addMouseMotionListener(this);
	this.addMouseListener(this);
	this.addComponentListener(this); // for Volatile Image buffer

	//Matrices.
	viewMatrix = new Matrix4f();
	viewMatrix.setIdentity();
	viewTransform = new Transform3D(viewMatrix);
	// Every transform must exist before calcViewTransform runs, because it writes into all of them
	// and ends by projecting the screen center through the inverse.
	viewScaleTransform = new Transform3D();
	viewTranslateTransform = new Transform3D();
	viewRotateXTransform = new Transform3D();
	viewRotateZTransform = new Transform3D();
	viewTransformInverse = new Transform3D();
	// Y is scaled negatively so world Y points up on the canvas.
	scaleVector = new Vector3d(DEFAULT_SCALE, -DEFAULT_SCALE, DEFAULT_SCALE);
	panVector = new Vector3d();
	// Puts the world origin at canvas pixel (400, 300).
	setPanVector(400, 300);
	rotateVector = new Vector3d(0, 0, 0);
	// With scale 1.1 and pan (400,300), world (100,100) scales to (110,-110) and translates to
	// canvas (510,190).
	calcViewTransform();
	getCommandModule(); // initializes the command module.

	// We listen to the solution for things like selection changes.
	this.solution.addSelectionListener(this);
} // end Render2DPrint constructor

public void paintComponent(Graphics g)
{
	// Swing background painting runs first; the print rendering then goes into the buffer or
	// straight into g.
	super.paintComponent(g);
	if (IceBoxApp.VOLATILE_IMAGE_BUFFER)
	{
		// Rebuild the shared buffer when its size no longer matches this panel, for example after
		// another instance resized it.
		if (buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight())
		{
			componentResized(null);
		}
		// bufferGraphics is declared Graphics2D, so this picks the Graphics2D overload instead of
		// calling this method again; the cast below does the same.
		paintComponent(bufferGraphics);
		g.drawImage(buffer, 0, 0, this);
	}
	else
	{
		paintComponent(((Graphics2D) g));
	}
} // end paintComponent(Graphics)

public void zoomAll(int borderSize)
{
	// Starts at inverted extremes so the solution can widen them; the slots are read as minX,
	// minY, maxX, maxY.
	float[] coordinates = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
	solution.getExtremePoints(coordinates);
	float x = coordinates[0] - borderSize;
	float y = coordinates[1] - borderSize;
	// For extremes (0,0) to (200,100) with border 50, the box is x = -50, y = -50, width 300,
	// height 200.
	float width = coordinates[2] + borderSize - x;
	float height = coordinates[3] + borderSize - y;
	Rectangle2D.Float enclosingRectangle = new Rectangle2D.Float(x, y, width, height);

	// Zooms in to fit the box, then resetTool leaves the panel in VIEWPAN.
	setScaleFromBox(enclosingRectangle, false);
	resetTool();
} // end zoomAll(int)

/**
 Zoom to all of the drawing with a border of 50 world units.
 */
public void zoomAll()
{
	// Default border of 50 world units around the drawing's extremes.
	zoomAll(50);
} // end zoomAll()

public void paintComponent(Graphics2D g2)
{
	// Set on every paint because the same Graphics2D may be reused between paints, for example the
	// shared buffer.
	if (isAntiAlias)
	{
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}
	else
	{
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	// The buffer keeps the previous frame, so it is cleared to white before drawing.
	if (IceBoxApp.VOLATILE_IMAGE_BUFFER)
	{
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());
	}

	// The grid is drawn first, so the drawing covers it.
	if (gridVisible)
	{
		drawGrid(g2);
	}
	printerGraphics = g2; // care must be taken to set this null when paintComponent exits!
	try
	{
		// render all contents of the solution.
		solution2DNode.setPaintEverythingLOD(); // for printing.

		solution2DNode.paint(g2, viewTransform); // use viewTransform as the transform starting point.
		// Debug overlays sit above the drawing but below the stamp and snap previews.
		if (basicDebug)
		{
			if (shiftDown)
			{
				g2.drawImage(iceImage, 10, 10, this);
				g2.drawImage(iceImage1, 10, 70, this);
			}
			drawCanvasDebug(g2);
			drawBounds(g2, viewMatrix);
		}
		// Both helpers return at once unless their rectangle is active.
		drawBoxSelectRect(g2);
		drawZoomRectangle(g2);
		//draw child items as necessary.
		if (stampableSolution != null && mouseInside) // render stuff that will be "stamped"
		{
			stampable2DNode.paint(g2, viewTransform);
		}

		if (snappableSolution != null && snappableSolution.getChildCount() > 0
				&& snappableSolution.getChildEntityAt(0) instanceof SnapSetEntity) // render snappable snapsets with no stamp state.
		{
			snappable2DNode.paint(g2, viewTransform);
		}

		// Simple debug text is drawn at y 15, the same line used by the file-name stamp.
		if (!isBasicDebug() && simpleDebug)
		{
			Color orig = g2.getColor();
			g2.setColor(Color.black);

			g2.drawString("Tool: " + toolSignatures[getTool()], 15, 15);
			g2.drawString("Panning: " + (tool == VIEWPAN), 15, 25);
			g2.drawString("Anti Alias: " + isAntiAlias, 15, 35);
			g2.drawString((mouseOverEntity != null) ? "MouseOver: " + mouseOverEntity.getId() : "", 15, 45);
			g2.setColor(orig);
		}
		// Uses whatever color the last drawing step left on g2.
		if(showFileName)
		{
			g2.drawString("File Name : " + solution.getId() + " -- " + new Date(), 15, 15);
		}
		if (getTool() == ROTATE)
		{
			//only draw the cursor when in ROTATE
			g2.setColor(Color.red);
			g2.draw(rotateToolShape);
			g2.setColor(Color.black);
		}
		// Movement during a move is shown through node pseudo matrices, so nothing extra is drawn
		// here.
		if (getTool() == PSEUDOMOVE && beingDragged && !boxSelection)
		{
		}
		// Live line preview for line tools while dragging; it is hidden during box selection and
		// panning.
		if (iLine != null && beingDragged && !boxSelection && getTool() != VIEWPAN)
		{
			iLine.realTimeDraw(g2, viewTransform, false, solution);
			if (hackILine != null)
			{
				hackILine.realTimeDraw(g2, viewTransform, false, solution);
			}
			for (Iterator itr = this.iLinesToDraw.iterator(); itr.hasNext();)
			{
				ILine iLine = (ILine) itr.next();
				iLine.realTimeDraw(g2, viewTransform, false, solution);
			}

			// Range test over the contiguous codes ILINE through MODIFY_ILINE_END_POINT; the label
			// follows the pointer.
			if (getTool() >= ILINE && getTool() <= MODIFY_ILINE_END_POINT)
			{
				String lengthText = MeasurementUtility.parseUnitToString(iLine.getLength());
				g2.drawString("Length: " + lengthText, mouseDraggedPoint.x, mouseDraggedPoint.y);
			}
			else if (getTool() == MEASURE_TOOL)
			{
				g2.setColor(ILine.ILineColor);
				Ellipse2D.Float endPointDot = new Ellipse2D.Float(iLine.getStartPoint().x - 1, iLine.getStartPoint().y -
						1, 2, 2);

				AffineTransform trans = new AffineTransform();
				MathUtilities.setAffineTransform(trans, viewMatrix);
				g2.fill(trans.createTransformedShape(endPointDot));

				endPointDot.x = iLine.getEndPoint().x - 1;
				endPointDot.y = iLine.getEndPoint().y - 1;
				g2.fill(trans.createTransformedShape(endPointDot));
			}
		}
		// Square preview while dragging, unless a box selection is running.
		if (iSquare != null && beingDragged && !boxSelection)
		{
			iSquare.realTimeDraw(g2, viewTransform);
		}
		// A polyline being placed is drawn on every paint, dragging or not.
		if (polyILine != null)
		{
			polyILine.realTimeDraw(g2, viewTransform);
		}
	}
	finally
	{
		// Clearing it here, even if painting throws, keeps isPrinterGraphics from matching a
		// finished paint.
		printerGraphics = null; // necessary so no printing state is left behind.
	}
} // end paintComponent()

/**
 * Whether g2 is the graphics object currently being painted by a Render2DPrint.
 */
public static boolean isPrinterGraphics(Graphics2D g2)
{
	// Compares by reference, not equals; it is false whenever no Render2DPrint paint is in
	// progress.
	return printerGraphics != null && printerGraphics == g2;
}

/**
 * Draws the live line of every selected line paintable with the current view transform.
 */
private void paintMovingIStuff(Graphics2D g2)
{
	for (Object o : solution.getSelectedEntities())
	{
		if (o instanceof ILinePaintable)
		{
			ILinePaintable ilp = (ILinePaintable) o;
			ILine moving = ilp.getILine();
			moving.realTimeDraw(g2, viewTransform, false, solution);
		}
	}
}

/**
 * Debug overlay: a color legend in the bottom-left corner, then the bounds of snap sets in the
 * snap preview and in the solution. Red is real bounds, blue the bounding rect and gray a general
 * snap set, which is labelled with its hash code at its bounds center.
 */
private void drawBounds(Graphics2D g2, Matrix4f viewMatrix)
{
	g2.setColor(Color.RED);
	int h = getSize().height;
	g2.fillRect(10, h - 20, 20, 10);
	g2.drawString("Snap Set Real Bounds", 40, h - 10);
	g2.setColor(Color.GRAY);
	g2.fillRect(10, h - 40, 20, 10);
	g2.drawString("Wall Snap Set Real Bounds", 40, h - 30);
	g2.setColor(Color.BLUE);
	g2.fillRect(10, h - 60, 20, 10);
	g2.drawString("Old Bounds", 40, h - 50);

	// Preview snap sets show their real bounds in red and their bounding rect in blue.
	if (snappableSolution != null && snappableSolution.getChildCount() > 0)
	{
		for (Iterator itr = snappableSolution.getChildren(); itr.hasNext();)
		{
			EntityObject o = (EntityObject) itr.next();
			if (o instanceof SnapSetEntity)
			{
				Rectangle bounds = ((SnapSetEntity) o).getBoundingRect();
				Rectangle realBounds = ((SnapSetEntity) o).getSnapSetRealBounds();
				AffineTransform aft = new AffineTransform();

				MathUtilities.setAffineTransform(aft, viewMatrix);
				Shape realBoundsShape = aft.createTransformedShape(realBounds);
				Shape boundsShape = aft.createTransformedShape(bounds);

				g2.setColor(Color.RED);
				g2.draw(realBoundsShape);
				g2.setColor(Color.BLUE);
				g2.draw(boundsShape);

				g2.setColor(Color.BLACK);

			}
		}
	}

	if (solution.getChildCount() > 0)
	{
		for (Iterator itr = solution.getChildren(); itr.hasNext();)
		{
			EntityObject o = (EntityObject) itr.next();
			if (o instanceof SnapSetEntity)
			{
				Rectangle realBounds = ((SnapSetEntity) o).getSnapSetRealBounds();
				Rectangle bounds = ((SnapSetEntity) o).getBoundingRect();

				AffineTransform aft = new AffineTransform();

				MathUtilities.setAffineTransform(aft, viewMatrix);
				Shape realBoundsShape = aft.createTransformedShape(realBounds);
				Shape boundsShape = aft.createTransformedShape(bounds);

				g2.setColor(Color.RED);
				g2.draw(realBoundsShape);

				// The real bounds of each snappable child are drawn in red as well, inside their
				// set's outline.
				Vector v = ((SnapSetEntity) o).getSnappableChildren();
				for (Iterator i = v.iterator(); i.hasNext();)
				{
					SnappableEntityInterface s = (SnappableEntityInterface) i.next();
					g2.draw(aft.createTransformedShape(s.getRealBoundingRect()));

				}

				g2.setColor(Color.BLUE);
				g2.draw(boundsShape);

				g2.setColor(Color.BLACK);

			}
			if (o instanceof GeneralSnapSet)
			{
				Rectangle realBounds = ((GeneralSnapSet) o).getRealBounds(0.0f).getBounds();
				AffineTransform aft = new AffineTransform();

				MathUtilities.setAffineTransform(aft, viewMatrix);
				Shape realBoundsShape = aft.createTransformedShape(realBounds);

				g2.setColor(Color.GRAY);
				g2.draw(realBoundsShape);

				//view center in gray
				Point3f p = transformWorldToCanvas(((GeneralSnapSet) o).getBoundsCenter());
				// Label is placed at the set's bounds center converted to canvas pixels.
				g2.drawString("WallSnapSet: " + o.hashCode(), (int) p.x, (int) p.y);

				g2.setColor(Color.BLACK);

			}
		}
	}
}

/**
 * Draws the box-select outline with a dashed stroke (2 on, 3 off). The four world corners are
 * transformed one by one, so a rotated view shows the true quadrilateral; the caller's stroke is
 * restored afterwards.
 */
private void drawBoxSelectRect(Graphics2D g2)
{
	if (boxSelection)
	{
		float[] values = {2, 3};
		Stroke save = g2.getStroke();
		g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, values, 1.0f));
		g2.setColor(Color.BLACK);

		Point3f p1 = transformWorldToCanvas(worldBoxSelectRect.x, worldBoxSelectRect.y, 0);
		Point3f p2 = transformWorldToCanvas(worldBoxSelectRect.x, worldBoxSelectRect.y + worldBoxSelectRect.height, 0);
		Point3f p3 = transformWorldToCanvas(worldBoxSelectRect.x + worldBoxSelectRect.width,
				worldBoxSelectRect.y + worldBoxSelectRect.height, 0);
		Point3f p4 = transformWorldToCanvas(worldBoxSelectRect.x + worldBoxSelectRect.width, worldBoxSelectRect.y, 0);
		g2.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
		g2.drawLine((int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y);
		g2.drawLine((int) p3.x, (int) p3.y, (int) p4.x, (int) p4.y);
		g2.drawLine((int) p4.x, (int) p4.y, (int) p1.x, (int) p1.y);
		g2.setStroke(save);
		g2.setColor(Color.BLACK);
	}
}

/**
 * Rebuilds the view from scaleVector, panVector and rotateVector, then refreshes viewMatrix, the
 * inverse and the grid. Call it after any change to those three vectors, or projection and drawing
 * use the old view.
 */
public void calcViewTransform()
{
	viewScaleTransform.setIdentity();
	viewScaleTransform.setScale(scaleVector); // scale around origin.
	viewTranslateTransform.setIdentity();
	viewTranslateTransform.setTranslation(panVector);
	viewRotateXTransform.setIdentity();
	viewRotateZTransform.setIdentity();
	viewRotateXTransform.rotX(rotateVector.x);
	viewRotateZTransform.rotZ(rotateVector.z);
	// viewTransform = T * Rx * Rz * S, so a point is scaled first, then rotated about Z, then
	// about X, and finally panned.
	viewTransform.setIdentity();
	viewTransform.mul(viewTranslateTransform);
	viewTransform.mul(viewRotateXTransform);
	viewTransform.mul(viewRotateZTransform);
	viewTransform.mul(viewScaleTransform);
	viewTransform.get(viewMatrix);
	// The inverse is taken from the matrix just read back, so ray projection matches the drawing.
	viewTransformInverse.set(viewMatrix);
	viewTransformInverse.invert();
	// Grid placement projects the screen center through the new inverse, so this must come last.
	setGridVariables();
}

public Point3f transformWorldToCanvas(float x, float y, float z)
{
	// Returns a new point, so callers may keep or change it freely.
	Point3f p = new Point3f(x, y, z);
	viewTransform.transform(p);
	return p;
}

public Point3f transformWorldToCanvas(Point3f p)
{
	return transformWorldToCanvas(p.x, p.y, p.z);
}

/**
 Rotate the stampable solution, or the selected door, counter-clockwise.
 */
public void rotateCCW()
{
	// The stamp turns about its own base point. The snap copy turns about the cursor, because
	// pseudoMoveStampableSolution keeps its base point at the cursor.
	if (stampableSolution != null)
	{
		stampableSolution.changeRotation(ROTATION_INCREMENT, stampableSolution.getBasePoint3f());
		if (snappableSolution != null)
		{
			snappableSolution.changeRotation(ROTATION_INCREMENT, cursorWorld);
		}
	}
	else if (oneDoorSegmentSelected())
	{
		rotateDoorCCW(getSelectedDoor());
	}
	repaint();
} // end rotateCCW()

/**
 Rotate the stampable solution, or the selected door, clockwise.
 */
public void rotateCW()
{
	if (stampableSolution != null)
	{
		// A negative increment gives the clockwise turn, mirroring rotateCCW.
		stampableSolution.changeRotation(-ROTATION_INCREMENT, stampableSolution.getBasePoint3f());
		if (snappableSolution != null)
		{
			snappableSolution.changeRotation(-ROTATION_INCREMENT, cursorWorld);
		}
	}
	else if (oneDoorSegmentSelected())
	{
		rotateDoorCW(getSelectedDoor());
	}
	repaint();
} // end rotateCW()

/**
 * Ignores null, so callers can pass getSelectedDoor's result directly.
 */
public void rotateDoorCW(AbstractWallSegment door)
{
	if (door != null)
	{
		door.rotateDoorCW();
	}
}

public void rotateDoorCCW(AbstractWallSegment door)
{
	if (door != null)
	{
		door.rotateDoorCCW();
	}
}

private boolean oneDoorSegmentSelected()
{
	// Checks only the count; the door test is done by getSelectedDoor.
	return solution.getSelectedEntityCount() == 1;
}

private AbstractWallSegment getSelectedDoor()
{
	// Returns the first selected entity only when it is a wall segment that reports itself as a
	// door; otherwise null.
	Selectable selected = solution.getFirstSelected();
	if (selected instanceof AbstractWallSegment)
	{
		AbstractWallSegment wallSegment = (AbstractWallSegment) selected;
		if (wallSegment.isDoor())
		{
			return wallSegment;
		}
	}
	return null;
}


public void mousePressed(MouseEvent e)
{
	// The dragged point starts equal to the press, so the first drag delta is measured from the
	// press.
	mousePressedPoint = new Point3f(e.getX(), e.getY(), 0.0f);
	mousePressedWorld = getRayIntersectionToPlane(mousePressedPoint, worldXYPlane);
	mouseDraggedPoint = new Point3f(mousePressedPoint);
	mouseDraggedWorld = getRayIntersectionToPlane(mouseDraggedPoint, worldXYPlane);
	// A new press starts fresh even if the last gesture was cancelled.
	if (canceled)
	{
		canceled = false;
	}
	// Queues a switch from SELECT to VIEWPAN for a left press and a cancel for a right press on
	// any other tool.
	handleButtonEvents(e); // select specific stuff. for instance start rotation/pan
	if (e.getButton() == MouseEvent.BUTTON1)
	{
		if (getTool() == ROTATE)
		{
			// Arms the drag-rotate gesture; it starts only after the pointer moves past the 10 px
			// threshold.
			pseudoRotateStarted = true;
			pseudoRotateDragMethod = false;
		}
		else if (getTool() == ZOOM_SELECT)
		{
			handlePressedZoomSelect();
		}
		else if (getTool() == ZOOM_IN)
		{
			handlePressedZoomIn();
		}
		else if (getTool() == ZOOM_OUT)
		{
			handlePressedZoomOut();
		}
	}
	repaint();
} // end mousePressed(MouseEvent)

public void mouseDragged(MouseEvent e)
{
	// The old point objects become the previous ones, so pan and move deltas span two consecutive
	// events.
	mousePreviousDragPoint = mouseDraggedPoint;
	mousePreviousDragWorld = mouseDraggedWorld;
	mouseDraggedPoint = new Point3f(e.getX(), e.getY(), 0.0f);
	cursorPoint = e.getPoint();
	cursorWorld = getRayIntersectionToPlane(new Point3f(cursorPoint.x, cursorPoint.y, 0), worldXYPlane);
	mouseDraggedWorld = getRayIntersectionToPlane(mouseDraggedPoint, worldXYPlane);
	beingDragged = true;
	// take action based on the current tool
	if (getTool() == ROTATE)
	{
		// Until the threshold is passed the gesture is only armed; after that each drag updates
		// the rotation.
		if (pseudoRotateStarted)
		{
			handlePseudoRotateStart(e); // may need to set the state
		}
		else
		{
			handlePseudoRotate(e);
		}
	}
	else if (getTool() == ZOOM_SELECT)
	{
		handleDraggedZoomSelect();
	}
	else if (getTool() == VIEWPAN)
	{
		// Despite its name, this pans by the delta since the last drag event and is called on
		// every drag.
		handlePressedPan();
	}
	setCursor();
	repaint();
} // end mouseDragged(MouseEvent)

public void mouseReleased(MouseEvent e)
{
	// Dragging ends here whatever the outcome, so the previews stop.
	mouseReleasedPoint = new Point3f(e.getX(), e.getY(), 0.0f);
	mouseReleasedWorld = getRayIntersectionToPlane(mouseReleasedPoint, worldXYPlane);
	beingDragged = false;
	// After a cancel the release only clears the flag, so the cancelled tool does not act.
	if (!canceled) // if canceled just return to starting state.
	{
		if (getTool() != STAMPING)
		{
			// Tools that return early below keep their tool and previews. Tools that fall through
			// reach resetTool, which switches to VIEWPAN unless the tool is ILINE.
			if (getTool() == SELECT) // keep the object selected.
			{
				handleReleasedSelect(e);
			}
			else if (getTool() == VIEWROTATE)
			{
				handleReleaseViewRotate();
			}
			else if (getTool() == PSEUDOMOVE)
			{
				handleReleasePseudoMove();
			}
			else if (getTool() == ROTATE)
			{
				handleReleasePseudoRotate(e);
			}
			else if (getTool() == ILINE)
			{
				// handleReleasedILine re-arms line stamping through setStampableSolution, which
				// sets ILINE again, so the resetTool below keeps the line tool.
				handleReleasedILine();
			}
			else if (getTool() == MODIFY_ILINE_START_POINT)
			{
				handleReleasedModifyILineStartPoint();
			}
			else if (getTool() == MODIFY_ILINE_END_POINT)
			{
				handleReleasedModifyILineEndPoint();
			}
			else if (getTool() == ISQUARE)
			{
				return;
			}
			else if (getTool() == START_TEXT)
			{
				// Re-applying the same stampable solution rebuilds the text stamp for the next
				// placement.
				setStampableSolution(stampableSolution);
				return;
			}
			else if (getTool() == ZOOM_SELECT)
			{
				handleReleasedZoomSelect(e.isAltDown());
				return;
			}
			else if (getTool() == ZOOM_OUT || getTool() == ZOOM_IN)
			{
				//Click: do nothing
				return;
			}
			else if (getTool() == NEXT_PLINE)
			{
				return; // click: do nothing
			}
			else if (getTool() == END_PLINE)
			{
				return; // click: do nothing
			}
			else if (getTool() == LAST_PLINE)
			{
				// Finishes the polyline at the release point, adds a clone of the stamp at a zero
				// offset, then re-arms the stamp for the next polyline.
				if (polyILine instanceof GeometricEntity)
				{
					((GeometricEntity) polyILine).setDragPoint(mouseReleasedWorld);
				}
				this.getCommandModule().executeAddSolutionCommand(this, (Solution) stampableSolution.clone(),
						new Point3f(0.0F, 0.0F, 0.0F));
				polyILine = null;
				setStampableSolution(stampableSolution);
			}
			else if (getTool() == MEASURE_TOOL)
			{

				return;
			}
			// in general reset the tool
			resetNodesMatrices();
			resetTool();
		} // end if(getTool() != STAMPING
		else if (getTool() == STAMPING && getTool() != VIEWPAN)
		{
			// remain in stamping mode and add the object, snapping if the snappable solution is snapping.
			if (snappableSolution != null && ((SnapSetEntity) snappableSolution.getChildEntityAt(0)).isSnapping())
			{
				handleStampableSnapAdd();
			}
			else
			{
				handleStampableAdd();
			}
		}
		else if (getTool() == ELEVATION)
		{
		}
	}
	else // the tool was canceled during drag.
	{
		canceled = false;
	}
	setCursor();
	repaint();
} // end mouseReleased(MouseEvent)

public void mouseWheelMoved(MouseWheelEvent e)
{
	// Zoom step per notch is 3.33% times the scroll amount. Rotation -1 with amount 3 gives a
	// factor of 1.0999 (zoom in); +1 gives 0.9001. An out-of-range result leaves the scale
	// unchanged.
	setScale(this.scale * (1.0f + (e.getWheelRotation() * -1.0f * 0.0333f * e.getScrollAmount())));
	calcViewTransform();
	repaint();
} // end mouseWheelMoved(MouseWheelEvent)

public void mouseMoved(MouseEvent e)
{
	cursorPoint = e.getPoint();
	cursorWorld = getRayIntersectionToPlane(new Point3f(cursorPoint.x, cursorPoint.y, 0), worldXYPlane);
	Ray ray = new Ray(new Point3f(cursorPoint.x, cursorPoint.y, 0), VIEW_POSITIVE_RAY_DIRECTION);
	// Tiles and extrusions never remain the hovered entity.
	if (mouseOverEntity instanceof GenericTile || mouseOverEntity instanceof GenericExtrusion)
	{
		mouseOverEntity = null; // ignore these for now.
	}
	setCursor();
	// In the two-step rotate, pointer movement alone drives the rotation between the two clicks.
	if (getTool() == ROTATE)
	{
		// in the two step rotation the cursor movement drives the rotation
		if (pseudoRotateTwoStepInProgress)
		{
			handlePseudoRotate(e);
		}
		else if (pseudoRotateTwoStepStarted)
		{
			handlePseudoRotateStart(e); // may need to set the state
		}
	}
	repaint();
} // end mouseMoved(MouseEvent)

/**
 * Moves the polyline's second point to the cursor and snaps it against the solution.
 */
private void handleMovedEndPLine()
{
	polyILine.setPoint(1, this.cursorWorld);
	polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
}

public void mouseEntered(MouseEvent e)
{
	mouseInside = true;
	repaint();
} // end mouseEntered(MouseEvent)

public void mouseExited(MouseEvent e)
{
	mouseInside = false;
	repaint();
} // end mouseExited(MouseEvent)

public void mouseClicked(MouseEvent e)
{
	mouseClickedPoint = new Point3f(e.getX(), e.getY(), 0.0f);
	mouseClickedWorld = getRayIntersectionToPlane(mouseClickedPoint, worldXYPlane);
	if (e.getButton() == MouseEvent.BUTTON1)
	{
		// The first click arms a two-step rotation and the second commits it; both reset the
		// drag-mode flags.
		if (getTool() == ROTATE)
		{
			pseudoRotateDragMethod = false;
			pseudoRotateStarted = false;
			if (!pseudoRotateTwoStepInProgress)
			{
				pseudoRotateTwoStepStarted = true;
				handlePseudoRotateStart(e); // may need to set the state
			}
			else
			{
				pseudoRotateTwoStepInProgress = false;
				handleReleasePseudoRotate(e);
			}
		}
	}
	// Right click drops both previews and returns to SELECT.
	if (e.getButton() == MouseEvent.BUTTON3)
	{
		stampableSolution = null;
		snappableSolution = null;
		stampable2DNode.removeAll();
		snappable2DNode.removeAll();
		setTool(SELECT);
	}

	if (e.getClickCount() == 2)
	{
		if (mouseOverEntity instanceof TextEntity)
		{
		}
	}

	repaint();
} // end mouseClicked(MouseEvent)

public void windowOpened(WindowEvent windowEvent)
{
}

public void windowClosing(WindowEvent windowEvent)
{
	// need to remove us as a model change listener
	solution.removeDataModelListener(this);
	IceBoxApp.NEW_DATA_MODEL = false;
}

public void windowClosed(WindowEvent windowEvent)
{
}

public void windowIconified(WindowEvent windowEvent)
{
}

public void windowDeiconified(WindowEvent windowEvent)
{
}

public void windowActivated(WindowEvent windowEvent)
{
}

public void windowDeactivated(WindowEvent windowEvent)
{
}

public void keyTyped(KeyEvent e)
{
} // end keyTyped(KeyEvent)

/**
 * Each key is compared against every hot key independently, by array position.
 */
public void keyPressed(KeyEvent e)
{
	int key = e.getKeyCode();

	if (key == hotKeys[0])
	{
		spaceDown = true;
	}
	if (key == hotKeys[1])
	{
		shiftDown = true;
	}
	if (key == hotKeys[2])
	{
		f1Down = true;
	}
	if (key == hotKeys[3])
	{
		f2Down = true;
	}
	if (key == hotKeys[4])
	{
		f3Down = true;
	}
	// Takes the hint at the current index, then advances it, so the value applied is one step
	// behind the index.
	if (key == hotKeys[5])
	{
		currentRenderQuality = renderingQualityValues[currentRenderQualityIndex];
		currentRenderQualityIndex = (currentRenderQualityIndex + 1) % 3;
	}
	this.repaint();
}

/**
 * Clears the held-key flags; F4 has no release action.
 */
public void keyReleased(KeyEvent e)
{
	int key = e.getKeyCode();

	if (key == hotKeys[0])
	{
		spaceDown = false;
	}
	if (key == hotKeys[1])
	{
		shiftDown = false;
	}
	if (key == hotKeys[2])
	{
		f1Down = false;
	}
	if (key == hotKeys[3])
	{
		f2Down = false;
	}
	if (key == hotKeys[4])
	{
		f3Down = false;
	}
	this.repaint();
}

/**
 * Commits the snapped preview at its own base point, then rebuilds a fresh snap copy from the
 * stamp at the release point for the next placement. Snap markers in the solution are hidden
 * first, and its snappable bounds are refreshed before the new copy snaps against it.
 */
private void handleStampableSnapAdd()
{
	IEExpertUtilities.setSolutionSnapHide(solution);

	//send the snappable layer
	this.getCommandModule().executeAddSolutionCommand(this, snappableSolution, snappableSolution.getBasePoint3f());

	//update the snappable at this time to be the latest for the solution
	solution.refreshSnappableBounds();

	snappable2DNode.removeAll();

	// Cloned from the stamp, so a rotation already applied to the stamp carries into the new copy.
	snappableSolution = (Solution) stampableSolution.clone();
	snappableSolution.setNotDirty(listenerId);
	snappableSolution.setChildrenDirty();

	snappableSolution.draw2D(listenerId, snappable2DNode);
	snappableSolution.setBasePoint(mouseReleasedWorld);

	snappableSolution.calculateSnap(solution);
}

/**
 * Resolves coincidences inside the stamp and snaps it to the solution, then adds a clone at the
 * release point. The stamp itself stays in place for repeated stamping.
 */
private void handleStampableAdd()
{
	stampableSolution.solveAllSnapSetsInternalCoincidences();

	stampableSolution.calculateSnap(solution);

	//add a copy of the stampable solution
	getCommandModule().executeAddSolutionCommand(this, (Solution) stampableSolution.clone(), mouseReleasedWorld);
}

/**
 * Runs through ICEEventQueue instead of directly. A left press in SELECT turns into panning, and a
 * right press cancels any tool other than SELECT.
 */
private void handleButtonEvents(MouseEvent e)
{
	ICEEventQueue.scheduleEvent(
			new IceQueueExecutable()
			{
				public void executeTask()
				{
					if (getTool() == SELECT)
					{
						if (e.getButton() == MouseEvent.BUTTON1)
						{
							setTool(VIEWPAN);
						}
					}
					if (e.getButton() == MouseEvent.BUTTON3)
					{
						if (getTool() != SELECT)
						{
							handleCancel();
						}
					}
				}// end executableTask()
			} // end anonymous ice queue executable
	);// end schedule execute task
} // end handleButtonEvents(Mouse..)

/**
 * On empty space without ctrl or shift, starts a box selection and clears the selection (command
 * 3, per the comments). On an unselected entity without modifiers, it clears the selection first
 * so only that entity ends up selected.
 */
private void handlePressedSelect(MouseEvent e)
{
	final MouseEvent ev = e;

	ICEEventQueue.scheduleEvent(
			new IceQueueExecutable()
			{
				public void executeTask()
				{
					boxSelection = false;
					if (mouseOverEntity == null)
					{
						if (!ev.isControlDown() && !ev.isShiftDown())
						{
							boxSelection = true;
							getCommandModule().executeSelectCommand(solution, 3); // 3 clears the selection
						}
					}
					else
					{
						if (!ev.isControlDown() && !ev.isShiftDown() && !mouseOverEntity.isSelected())
						{
							getCommandModule().executeSelectCommand(solution, 3); // 3 clears the selection
						}
					}
				}
			} // end anonymous ice queue executable
	);// end schedule execute task
}

/**
 * Completes a box selection and collapses the rectangle to zero size at the origin; queued like
 * the other selection work.
 */
private void handleReleasedSelect(MouseEvent e)
{
	final MouseEvent ev = e;

	ICEEventQueue.scheduleEvent(
			new IceQueueExecutable()
			{
				public void executeTask()
				{
					if (boxSelection)
					{
						handleBoxReleasedSelect(ev);
						worldBoxSelectRect.setFrameFromCenter(0.0, 0.0, 0.0, 0.0);
						boxSelection = false;
					}
				}
			});
} // end handleReleasedSelect()

/**
 * Picks press and current points from the drag gesture or the two-step gesture, then starts the
 * rotation once they are more than 10 px apart.
 */
private void handlePseudoRotateStart(MouseEvent e)
{
	Point3f mousePressWorld;
	Point3f mouseDrgWorld;
	Point3f mousePressPoint;
	Point3f mouseDrgPoint;
	if (pseudoRotateStarted)
	{
		mousePressWorld = this.mousePressedWorld;
		mouseDrgWorld = this.mouseDraggedWorld;
		mousePressPoint = this.mousePressedPoint;
		mouseDrgPoint = this.mouseDraggedPoint;
	}
	else
	{
		mousePressWorld = this.mouseClickedWorld;
		mouseDrgWorld = this.cursorWorld;
		mousePressPoint = this.mouseClickedPoint;
		mouseDrgPoint = new Point3f(cursorPoint.x, cursorPoint.y, 0);
	} // set these vars as if mousePressed and mouseDragged were called

	// Squared distance against 100: (0,0) to (6,8) is exactly 100 and keeps waiting, while (6,9)
	// gives 117 and starts the rotation.
	if (mousePressPoint.distanceSquared(mouseDrgPoint) > 100) // greater than 10 pixels is a move.
	{
		if (pseudoRotateStarted) // drag method
		{
			pseudoRotateDragMethod = true;
		}
		else // pseudoRotateStarted is false when we are in the click mode
		{
			pseudoRotateTwoStepInProgress = true;
			pseudoRotateTwoStepStartPoint = mouseClickedWorld; // set at mouseClick method.
		}
		pseudoRotateStarted = false;
		pseudoRotateTwoStepStarted = false;

		// The snap copy is built from the selection, and the starting angle is recorded, so later
		// rotation is measured from this point.
		setSnappableFromSelected();
		oldPseudoRotation = MathUtilities.calculateRotation(mousePressWorld, mouseDrgWorld);
		rotateToolInitialRotation = oldPseudoRotation;
	}
}

/**
 * Turns the selection's nodes by the total angle since the start and the snap copy by the change
 * since the last update. For example, with an old angle of 0.30 and a current angle of 0.45, the
 * copy turns 0.15 rad and 0.45 becomes the new old angle.
 */
private void handlePseudoRotate(MouseEvent e)
{
	Point3f mousePressWorld;
	Point3f mouseDrgWorld;
	Point3f mousePressPoint;
	Point3f mouseDrgPoint;
	if (pseudoRotateDragMethod)
	{
		mousePressWorld = this.mousePressedWorld;
		mouseDrgWorld = this.mouseDraggedWorld;
		mousePressPoint = this.mousePressedPoint;
		mouseDrgPoint = this.mouseDraggedPoint;
	}
	else
	{
		mousePressWorld = this.mouseClickedWorld;
		mouseDrgWorld = this.cursorWorld;
		mousePressPoint = this.mouseClickedPoint;
		mouseDrgPoint = new Point3f(cursorPoint.x, cursorPoint.y, 0);
	} // set these vars as if mousePressed and mouseDragged were called

	// Must run first: it sets rotation, which setPseudoRotateMatrix reads.
	setupPseudoRotateMatrix(mousePressWorld, mouseDrgWorld, mousePressPoint, mouseDrgPoint);

	setPseudoRotateMatrix(mousePressWorld);
	// this only applies the matrices during the move.
	// no real data change yet

	if (snappableSolution != null)
	{
		currentPseudoRotation = MathUtilities.calculateRotation(mousePressWorld, mouseDrgWorld);
		IEExpertUtilities.rotateSolution(snappableSolution, mousePressWorld,
				(currentPseudoRotation - oldPseudoRotation));
		snappableSolution.refreshSnappableBounds();

		if (IceBoxMainPanel.snapState)
		{
			snappableSolution.calculateSnap(solution);
		}
	}

	oldPseudoRotation = currentPseudoRotation;
}

private void handleReleasePseudoRotate(MouseEvent e)
{
	// Returns while a gesture is still waiting for its threshold, or between the two clicks, so
	// nothing is committed yet.
	if (pseudoRotateStarted || pseudoRotateTwoStepInProgress)
	{
		return;
	}
	Point3f mousePressWorld;

	if (pseudoRotateDragMethod)
	{
		mousePressWorld = mousePressedWorld;
	}
	else
	{
		mousePressWorld = pseudoRotateTwoStepStartPoint;
	}
	// Snap markers are hidden before the rotation command, and the shared preview transforms are
	// reset afterwards.
	IEExpertUtilities.setSolutionSnapHide(solution);
	getCommandModule().executeRotateCommand(solution, mousePressWorld, rotation);
	resetAllTransforms();
}

private void handlePseudoMove()
{
	// The nodes get the total offset from the press, while the snap copy moves by the delta since
	// the last drag event.
	setupPseudoMoveMatrix();
	// this updates the nodes to make the draw happen without affecting the underlying data model.
	setPseudoTransformMatrix();
	// Clears iLine so paintComponent shows no line preview during a move.
	iLine = null;

	if (snappableSolution != null)
	{
		IEExpertUtilities.moveSolution(this.snappableSolution,
				MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePreviousDragWorld));
		snappableSolution.refreshSnappableBounds();
		snappableSolution.calculateSnap(solution);
	}
}

/**
 * Moves every selected line by the last drag delta with its snapping turned off, and moves every
 * selected square by the same delta with the Y component negated.
 */
private void translateIlinesForWallSets()
{
	hackILine = null;

	for (Iterator itr = solution.getSelectedEntities().iterator(); itr.hasNext();)
	{
		Object o = itr.next();
		if (o instanceof ILinePaintable)
		{
			ILine iLine = ((ILinePaintable) o).getILine();
			iLine.setSnapping(false);
			Point3f move = MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePreviousDragWorld);
			iLine.addToEndPoint(move);
			iLine.addToStartPoint(move);
		}
		if (o instanceof ISquarePaintable)
		{
			ISquare iSquare = ((ISquarePaintable) o).getISquare();
			Point3f move = MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePreviousDragWorld);
			iSquare.translateRectangle(move.x, move.y * -1);
		}
	}
}

private void handlePseudoMoveStart()
{
	// Needs a hovered entity: it selects that entity and then builds the snap copy from the whole
	// selection.
	mouseOverEntity.setSelected(true, solution);
	pseudoMoveStarted = false;
	setSnappableFromSelected();
}

private void handleReleasePseudoMove()
{
	IEExpertUtilities.setSolutionSnapHide(solution);
	// Commits the move from the press point to the release point in world units.
	getCommandModule().executeMoveCommand(solution, mouseReleasedWorld, mousePressedWorld);
	resetAllTransforms();
}

/**
 * View rotation lasts only while dragging; release sets both angles back to zero.
 */
private void handleReleaseViewRotate()
{
	rotateVector.x = 0;
	rotateVector.z = 0;
	calcViewTransform();
}

/**
 * The first press creates a zero-size square at the press point; later presses reset the existing
 * square to an empty rectangle.
 */
private void handlePressedISquare()
{
	if (iSquare == null)
	{
		iSquare = new ISquare(mousePressedWorld, 0, 0);
	}
	else
	{
		iSquare.setRectangle(new Rectangle2D.Float());
	}
}

private void handleDraggedISquare()
{
	// The frame spans the press point and the drag point, snapped to the grid when the grid state
	// is on.
	iSquare.setFrameFromDiagonal(mousePressedWorld.x, mousePressedWorld.y, mouseDraggedWorld.x, mouseDraggedWorld.y,
			IceBoxMainPanel.gridState, gridSpace);
}

/**
 * A new line starts degenerate at the press point; an existing line has both ends moved to the
 * press, each snapped separately.
 */
private void handlePressedILine(MouseEvent e)
{
	if (iLine == null)
	{
		iLine = new ILine(mousePressedWorld, mousePressedWorld);
		iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
				IceBoxMainPanel.orthoState || e.isShiftDown(),
				e.isControlDown(), IceBoxMainPanel.gridState, gridSpace, false, false, false,
				viewMatrix.getScale());
	}
	else
	{
		iLine.setStartPoint(mousePressedWorld);
		iLine.calculateSnap(solution, IceBoxMainPanel.snapState, false, false,
				e.isControlDown(), IceBoxMainPanel.gridState, gridSpace, false, false, false,
				viewMatrix.getScale());

		iLine.setEndPoint(mousePressedWorld);
		iLine.calculateSnap(solution, IceBoxMainPanel.snapState, false, false,
				e.isControlDown(), IceBoxMainPanel.gridState, gridSpace, false, false, false,
				viewMatrix.getScale());
	}
}

private void handleDraggedNewILine(MouseEvent e)
{
	Point3f roundOff = new Point3f(mouseDraggedWorld);

	Point3f offset = iLine.getEndPoint();

	iLine.setEndPoint(roundOff);
	// Ortho is forced by the global ortho state or by holding shift; ctrl is passed through to the
	// snap calculation.
	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
			(IceBoxMainPanel.orthoState || e.isShiftDown()),
			e.isControlDown(), IceBoxMainPanel.gridState, gridSpace, false, true, false,
			viewMatrix.getScale());
}

/**
 * Translates the whole line by the last drag delta without snapping.
 */
private void handleDraggedILine()
{
	Point3f move = MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePreviousDragWorld);
	iLine.addToEndPoint(move);
	iLine.addToStartPoint(move);
}

private void handleDraggedILineStart(MouseEvent e)
{
	iLine.setStartPoint(new Point3f(mouseDraggedWorld));
	// Keeps the owning entity selected while its start point is dragged.
	if (iLineEntity instanceof TypeableEntity)
	{
		((TypeableEntity) iLineEntity).setSelected(true);
	}
	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
			(IceBoxMainPanel.orthoState || e.isShiftDown()),
			e.isControlDown(), IceBoxMainPanel.gridState, gridSpace, false, true, false,
			viewMatrix.getScale());
}

private void handleDraggedILineEnd(MouseEvent e)
{
	iLine.setEndPoint(new Point3f(mouseDraggedWorld));
	if (iLineEntity instanceof TypeableEntity)
	{
		((TypeableEntity) iLineEntity).setSelected(true);
	}
	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
			(IceBoxMainPanel.orthoState || e.isShiftDown()),
			e.isControlDown(), IceBoxMainPanel.gridState, gridSpace, false, true, false,
			viewMatrix.getScale());
}

private void handleDraggedPolyILineStart()
{
	// Keeps the point's existing z, so only the plan position changes; the dimension is then
	// recalculated and redrawn.
	polyLine.setStartPoint(new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, polyLine.getStartPoint().z));
	polyLine.setMovingPoint(polyLine.getStartPoint());
	polyLine.calculateSnap(solution, IceBoxMainPanel.snapState);
	dimensionEntity.calculate();
	dimensionEntity.setDirtyAndDraw(listenerId, solution2DNode, null);
}

private void handleDraggedPolyILineEnd()
{
	polyLine.setEndPoint(new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, polyLine.getEndPoint().z));
	polyLine.setMovingPoint(polyLine.getEndPoint());
	polyLine.calculateSnap(solution, IceBoxMainPanel.snapState);
	dimensionEntity.calculate();
	dimensionEntity.setDirtyAndDraw(listenerId, solution2DNode, null);
}

private void handleDraggedPolyILineCorner()
{
	// Unlike the end handlers, this takes z from the drag point and does not snap.
	polyLine.setDragPoint(new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, mouseDraggedWorld.z));
	dimensionEntity.calculate();
	dimensionEntity.setDirtyAndDraw(listenerId, solution2DNode, null);
}

private void handleReleasedILine()
{
	boolean useConfirmMode = false;
	// The extra drawn line is written back into its paintable before the new line is committed.
	if (hackILine != null)
	{
		hackILine.getILinePaintable().setILine(hackILine);
		hackILine.getILinePaintable().setFromILine();
		hackILine = null;
	}
	if (IceBoxApp.confirmMode)
	{
	}
	if (!useConfirmMode)
	{
		getCommandModule().executeModifyILineCommand(tempILineSolution, iLine);
		if (iLine.isSnapping())
		{
			tempILineSolution.setSnapping(true);
		}
		tempILineSolution.calculateSnap(solution);

		float minLength = ((TypeableEntity) iLine.getILinePaintable()).getMinDimension();
		float maxLength = ((TypeableEntity) iLine.getILinePaintable()).getMaxDimension();
		// Added only when the length is strictly between the entity's minimum and maximum, so with
		// a 12 minimum a line exactly 12 long is dropped.
		if (MathUtilities.calculateLength(iLine.getEndPoint(), iLine.getStartPoint()) > minLength &&
				MathUtilities.calculateLength(iLine.getEndPoint(), iLine.getStartPoint()) < maxLength)
		{
			this.getCommandModule()
					.executeAddSolutionCommand(this, tempILineSolution, new Point3f(0.0F, 0.0F, 0.0F));
		}
		iLine = null;
		// Re-arms line stamping from the same template for the next line.
		setStampableSolution(stampableSolution); // doing tool = ILINE would mess up the state.
	}
}

private void handleReleasedModifyILineStartPoint()
{
	// useConfirmMode is a local that starts false and is not changed here, so this goes to
	// handleReleasedModifyILine.
	boolean useConfirmMode = false;
	if (IceBoxApp.confirmMode)
	{
	}
	if (useConfirmMode)
	{
		iLine.setStartPoint(new Point3f(mousePressedWorld));
	}
	else
	{
		handleReleasedModifyILine();
	}
}

private void handleReleasedModifyILineEndPoint()
{
	boolean useConfirmMode = false;
	if (IceBoxApp.confirmMode)
	{
	}
	if (useConfirmMode)
	{
		iLine.setEndPoint(new Point3f(mousePressedWorld));
	}
	else
	{
		handleReleasedModifyILine();
	}
}

/**
 * Adds the line as new when the tool is ILINE; otherwise applies the edit to the existing line.
 */
private void handleReleasedModifyILine()
{
	if (getTool() == ILINE)
	{
		getCommandModule().executeAddILineCommand(solution, iLine);
		setStampableSolution(stampableSolution); // refreshes the state.
	}
	else
	{
		getCommandModule().executeModifyILineCommand(solution, iLine);
	}
	iLine = null;
}

private void handlePressedZoomSelect()
{
	// Starts a zero-size zoom box at the press point in world units.
	zoomRectangleVisible = true;
	zoomRectangle.setFrame(mousePressedWorld.x, mousePressedWorld.y, 0, 0);
}

private void handleDraggedZoomSelect()
{
	zoomRectangle.setFrameFromDiagonal(mousePressedWorld.x, mousePressedWorld.y, mouseDraggedWorld.x,
			mouseDraggedWorld.y);
	repaint();
}

private void handleReleasedZoomSelect(boolean inverted)
{
	// With alt held (inverted) the box zooms out instead of in.
	setScaleFromBox(zoomRectangle, inverted);
	zoomRectangle.setFrame(0, 0, 0, 0);
	zoomRectangleVisible = false;
}

/**
 Zoom in on the drawing.
 */
private void handlePressedZoomIn()
{
	// A 10% step, so 1.1 becomes 1.21.
	setScale(this.scale * 1.1f);
}

/**
 Zoom out on the drawing.
 */
private void handlePressedZoomOut()
{
	// A 10% step down, which is not the inverse of zoom in: 1.1 becomes 0.99.
	setScale(this.scale * 0.9f);
}

/**
 * For a hovered wall set or snap line, the cursor is moved into the entity's local space through
 * its inverted world matrix and tested against the endpoint boxes. For a dimension, its corner,
 * start and end hit areas are tested in world units. Either hit shows the precise cursor, except
 * for lines while the tool is ILINE.
 */
private void handleMouseOverCursorChange()
{
	if (mouseOverEntity != null && mouseOverEntity instanceof ILinePaintable)
	{
		ILinePaintable entity = (ILinePaintable) mouseOverEntity;
		iLineStartSelectionCube = null;
		iLineEndSelectionCube = null;
		if (entity instanceof AbstractWallSet)
		{
			iLineStartSelectionCube = ((AbstractWallSet) entity).getStartSelectionCube();
			iLineEndSelectionCube = ((AbstractWallSet) entity).getEndSelectionCube();
		}
		else if (entity instanceof SnapLine)
		{
			iLineStartSelectionCube = ((SnapLine) entity).getStartSelectionCube();
			iLineEndSelectionCube = ((SnapLine) entity).getEndSelectionCube();
		}
		if (iLineStartSelectionCube != null)
		{
			// project the cursor into local space for this entity
			Point3f cursorLocal = new Point3f(cursorWorld);
			Matrix4f worldMatrix = new Matrix4f(((TransformableEntity) entity).getEntWorldSpaceMatrix());
			worldMatrix.invert();
			worldMatrix.transform(cursorLocal);

			if (iLineStartSelectionCube.intersect(cursorLocal) ||
					iLineEndSelectionCube.intersect(cursorLocal))
			{
				if (getTool() != ILINE)
				{
					setCursor(CursorConstants.cursorPrecise);
				}
			}
		}
	}
	else if (mouseOverEntity != null && mouseOverEntity instanceof DimensionEntity)
	{
		DimensionEntity entity = (DimensionEntity) mouseOverEntity;
		if (entity.cornerContains(cursorWorld) ||
				entity.startContains(cursorWorld) ||
				entity.endContains(cursorWorld))
		{
			setCursor(CursorConstants.cursorPrecise);
		}
	}
}

/**
 Pan the drawing a relative 2D amount determined by the cursor.
 */
private void handlePressedPan()
{
	// Pixel delta between consecutive drag events: previous (100,50) and current (110,45) pan by
	// (+10,-5).
	panX = mouseDraggedPoint.x - mousePreviousDragPoint.x;
	panY = mouseDraggedPoint.y - mousePreviousDragPoint.y;

	setPanVector(panVector.x + panX, panVector.y + panY);
	calcViewTransform();
	repaint();
	// Moves the previous point up to the current one after panning.
	mousePreviousDragPoint.x = mouseDraggedPoint.x;
	mousePreviousDragPoint.y = mouseDraggedPoint.y;
} // end handlePressedPan()

private void setPanVector(double x, double y)
{
	// Pan is always planar; z is forced to 0.
	panVector.set(x, y, 0);
}

/**
 * A hovered entity has its selection toggled, with the others cleared first unless ctrl is held.
 * Otherwise a box selection clears the selection unless ctrl is held and ends, and a plain click
 * on empty space clears the selection.
 */
private void handleBoxReleasedSelect(MouseEvent ev)
{
	float minZ;
	float maxZ;
	Point3f minSelectionWorld;
	Point3f maxSelectionWorld;

	if (!canceled)
	{
		if (mouseOverEntity != null)
		{
			if (!ev.isControlDown())
			{
				getCommandModule().executeSelectCommand(solution, 3); // 3 clears the selection
			}
			if (mouseOverEntity.isSelected())
			{
				mouseOverEntity.setSelected(false);
			}
			else
			{
				mouseOverEntity.setSelected(true);
			}
		}
		else
		{
			if (boxSelection)
			{
				if (!ev.isControlDown())
				{
					getCommandModule().executeSelectCommand(solution, 3); // 3 clears the selection
				}
				if (worldBoxSelectRect.width > 0 || worldBoxSelectRect.height > 0) // if select actually did something.
				{
					// The selection volume spans all z values, so only X and Y limit it.
					minZ = -Float.MAX_VALUE;
					maxZ = Float.MAX_VALUE;
					minSelectionWorld = new Point3f(worldBoxSelectRect.x, worldBoxSelectRect.y, minZ);
					maxSelectionWorld = new Point3f(worldBoxSelectRect.x + worldBoxSelectRect.width,
							worldBoxSelectRect.y + worldBoxSelectRect.height, maxZ);
				}
				boxSelection = false;

			}
			else
			{
				CommandModule selection = getCommandModule();
				selection.executeSelectCommand(solution, 3); // 3 clears the selection
			}
		}
	}
	else
	{
		canceled = false;
	}
} // end handleBoxReleasedSelect(mouse event)

/**
 Rotate the view by the amount indicated by the cursor movements.
 */
private void handleViewRotate()
{
	// Horizontal movement turns about Z and vertical about X, at 0.0033 pi radians per pixel. A 10
	// px move right gives rotZ of about -0.104 rad.
	rotZ = (float) Math.PI * (MathUtilities.calculateLength(mousePreviousDragPoint.x, 0,
			mouseDraggedPoint.x, 0) * .0033F);
	rotX = (float) Math.PI * (MathUtilities.calculateLength(mousePreviousDragPoint.y, 0,
			mouseDraggedPoint.y, 0) * .0033F);
	if (mousePreviousDragPoint.x < mouseDraggedPoint.x)
	{
		rotZ = -rotZ;
	}
	if (mousePreviousDragPoint.y < mouseDraggedPoint.y)
	{
		rotX = -rotX;
	}
	rotateVector.set(rotateVector.x + rotX, 0, rotateVector.z + rotZ);

	calcViewTransform();
	repaint();
} // end handleViewRotate()

/**
 Reset tool because the tool activity has been cancelled.
 Do not complete the action and return the state to what it was when the tool was first invoked.
 */
public void handleCancel()
{
	IEExpertUtilities.setSolutionSnapHide(solution);
	stampableSolution = null;
	snappableSolution = null;

	if (iLine != null && iLineEntity != null) // reset the iLine data to the original state.
	{
		iLine.setStartPoint(iLineEntity.getStartPoint3f());
		iLine.setEndPoint(iLineEntity.getEndPoint3f());
	}

	iLine = null;
	iSquare = null;
	canceled = true;
	mouseOverEntity = null;
	polyILine = null;
	resetNodesMatrices();
	setCursor();
	resetTool();
	getCommandModule().executeSelectCommand(solution, 3); // 3 clears the selection
	repaint();
} // end handleCancel()

/**
 * Nodes are only translated, not rotated. Each selected entity's base point is swung about the
 * pivot by rotation at its current distance, and its node is translated by the offset. A point 10
 * units from the pivot stays 10 units away; only its angle changes.
 */
private void setPseudoRotateMatrix(Point3f mousePressedWorld)
{
	for (Iterator itr = solution.getSelectedEntities().iterator(); itr.hasNext();)
	{
		Object o = itr.next();
		if (o instanceof TransformableEntity)
		{
			TransformableEntity ent = (TransformableEntity) o;

			if (ent.getIce2DNode() != null)
			{
				float pointLength = ent.getBasePoint3f().distance(mousePressedWorld);
				float pointRotation = MathUtilities.calculateRotation(mousePressedWorld,
						ent.getBasePointWorldSpace()) + rotation;
				Point3f nextPoint = MathUtilities.calculateNextPoint(pointRotation, pointLength, mousePressedWorld);

				// A fresh transform per entity, so each node gets its own move vector.
				pseudoTranslateTransform = new Transform3D();
				nodePseudoMoveVector = new Vector3f
						(nextPoint.x - ent.getBasePointWorldSpace().x,
								nextPoint.y - ent.getBasePoint3f().y, nextPoint.z);

				pseudoTranslateTransform.setTranslation(nodePseudoMoveVector);
				nodePseudoMoveMatrix = new Matrix4f();
				pseudoTranslateTransform.get(nodePseudoMoveMatrix);

				Ice2DPaintableNode ice2DNode = ent.getIce2DPaintableNode();
				Ice2DNode gvtNode = ent.getIce2DNode();
				if (ice2DNode != null)
				{
					ice2DNode.setPseudoTranslateMatrix(nodePseudoMoveMatrix);
				}
				else if (gvtNode != null)
				{
					gvtNode.pseudoTranslate(nodePseudoMoveVector);
				}
			}
		}
	}
}

/**
 * Applies the current move to each selected transformable entity and, for wall sets, to every
 * transformable descendant. A node with a paintable part gets the matrix; otherwise the plain node
 * is translated by the vector.
 */
private void setPseudoTransformMatrix()
{
	for (Iterator itr = solution.getSelectedEntities().iterator(); itr.hasNext();)
	{
		Object o = itr.next();
		if (o instanceof TransformableEntity)
		{
			TransformableEntity ent = (TransformableEntity) o;

			Ice2DPaintableNode ice2DNode = ent.getIce2DPaintableNode();
			Ice2DNode gvtNode = ent.getIce2DNode();
			if (ice2DNode != null)
			{
				ice2DNode.setPseudoTranslateMatrix(nodePseudoMoveMatrix);
			}
			else if (gvtNode != null)
			{
				gvtNode.pseudoTranslate(nodePseudoMoveVector);
			}
		}
		if (o instanceof AbstractWallSet)
		{
			for (Iterator itr1 = ((AbstractWallSet) o).getBreadthFirstEnumerationIterator(); itr1.hasNext();)
			{
				EntityObject o1 = (EntityObject) itr1.next();
				if (o1 instanceof TransformableEntity)
				{
					TransformableEntity ent = (TransformableEntity) o1;
					Ice2DPaintableNode ice2DNode = ent.getIce2DPaintableNode();
					Ice2DNode gvtNode = ent.getIce2DNode();
					if (ice2DNode != null)
					{
						ice2DNode.setPseudoTranslateMatrix(nodePseudoMoveMatrix);
					}
					else if (gvtNode != null)
					{
						gvtNode.pseudoTranslate(nodePseudoMoveVector);
					}
				}
			}

		}
	}
}

/**
 * Recreates the shared buffer at this panel's size; the event argument is not read, so
 * paintComponent can call this with null.
 */
public void componentResized(ComponentEvent e)
{
	if (IceBoxApp.VOLATILE_IMAGE_BUFFER)
	{
		// buffer and bufferGraphics are static, so all instances share them and each panel
		// recreates them at its own size when it is resized or painted.
		buffer = getGraphicsConfiguration().createCompatibleVolatileImage(getWidth(), getHeight());
		bufferGraphics = buffer.createGraphics();
	}
}

public void componentMoved(ComponentEvent e)
{
}

public void componentShown(ComponentEvent e)
{
}

public void componentHidden(ComponentEvent e)
{
}

/**
 * Repaints only when every outstanding renderer has finished, not after each one.
 */
public void gvtObjectRenderingFinished(GVTObject gvtObject)
{
	GVTObject.removeRendererToWaitFor(gvtObject);
	if (GVTObject.allRenderingDone())
	{
		repaint();
	}
}

/**
 For the Data Model Change Listener
 */
public void dataModelChanged(DataModelChangedEvent evt)
{
	// Redraws the whole solution with its solution setting, then refreshes the debug tree if it is
	// showing.
	solution.draw2D(listenerId, solution2DNode, solution.getSolutionSetting());
	if (treeFrame != null && treeFrame.isVisible())
	{
		updateTree();
	}
	repaint();
}

/**
 * Redraws the solution, then copies each layer node's visibility from the matching layer in the
 * layer control, when a 2D panel exists.
 */
public void draw2D()
{
	solution.draw2D(listenerId, solution2DNode);
	//This loop ensures that the rendered layer nodes have the correct visible state.
	for (Enumeration itr = solution2DNode.breadthFirstEnumeration(); itr.hasMoreElements();)
	{
		Object n = itr.nextElement();
		if (n instanceof Ice2DLayerNode)
		{
			Ice2DLayerNode node = (Ice2DLayerNode) n;
			if (Render2D.ice2dPanel != null)
			{
				Ice2DLayerNode layer =
						Render2D.ice2dPanel.getMainPanel().getLayerControl().
								getLayerByName(node.getLayerId());
				if (layer != null)
				{
					node.setVisible(layer.isVisible());
				}
			}
		}
	}

	repaint();
}

/**
 * Opens a new debug window on each call, then fires model events from the solution.
 */
public void showDataModel()
{
	tree = new JTree();

	tree.setModel(new DefaultTreeModel(solution2DNode));

	treeFrame = new JFrame("Render2D Debug");

	JScrollPane pane = new JScrollPane(tree);
	treeFrame.getContentPane().add(pane);

	treeFrame.setSize(300, 600);
	treeFrame.setVisible(true);

	//iterate through the solution tree and fire events
	solution.fireModelEvents();
}

/**
 * Needs tree to exist; dataModelChanged only calls this while treeFrame is visible.
 */
public void updateTree()
{
	((DefaultTreeModel) tree.getModel()).setRoot(solution2DNode);
}

/**
 * Draws the zoom box through viewMatrix with the same dashed stroke as box select. The stroke is
 * restored, but the color is left black.
 */
public void drawZoomRectangle(Graphics2D g2)
{
	if (zoomRectangleVisible)
	{
		AffineTransform trans = new AffineTransform();
		MathUtilities.setAffineTransform(trans, viewMatrix);

		// create a custom dashed stroke.
		Stroke orig = g2.getStroke();
		float[] values = {2, 3};
		g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, values, 1.0f));
		g2.setColor(Color.BLACK);
		g2.draw(trans.createTransformedShape(zoomRectangle));

		g2.setStroke(orig);
	}
}

public void showTreeDebug()
{
	// Opens a new window only when none is showing.
	if (treeFrame == null || !treeFrame.isVisible())
	{
		showDataModel();
	}
}

/**
 * Prints scale, rotation, pan and interpolation at fixed positions, the chosen node tree, and
 * cursor-relative details. debugCalcPoint, when set, is marked as a 4-pixel red dot.
 */
public void drawCanvasDebug(Graphics2D g2)
{
	Color orig = g2.getColor();
	g2.setColor(java.awt.Color.GRAY);
	g2.drawString("View Scale: " + scale, 10, 15);
	g2.drawString("View Rotation X: " + rotateVector.x + " Z: " + rotateVector.z, 10, 30);
	g2.drawString("View Pan X: " + panVector.x + " Y: " + panVector.y, 10, 45);

	g2.drawString("Interpolation: " + currentRenderQuality.toString(), 10, 60);

	// Resets the static pen position before the tree listing starts below the header lines.
	x = 0;
	y = 60;
	if (f1Down)
	{
		drawNodeTree(solution2DNode, g2);
	}
	else if (f2Down)
	{
		drawNodeTree(stampable2DNode, g2);
	}
	else if (f3Down)
	{
		drawNodeTree(snappable2DNode, g2);
	}

	if (cursorPoint != null)
	{
		g2.drawString("MSpaceX: " + cursorPoint.x + " MSpaceY: " + cursorPoint.y, cursorPoint.x, cursorPoint.y + 15);

		g2.drawString("WSpace: " + cursorWorld, cursorPoint.x, cursorPoint.y + 30);
		g2.drawString("ViewTrans:" + this.viewTransform, cursorPoint.x, cursorPoint.y + 45);
		g2.setColor(Color.RED);

		g2.drawString("Tool: " + toolSignatures[getTool()], cursorPoint.x, cursorPoint.y + 60);
		if (mouseOverEntity != null)
		{
			g2.setColor(Color.RED);
			g2.drawString("MouseOverEnt: " + mouseOverEntity.getId(), cursorPoint.x, cursorPoint.y + 75);
			if (stampableSolution != null)
			{
				g2.drawString("StampableSolution: " + stampableSolution + " WCenter: " + stampableSolution
						.getBasePoint3f(), cursorPoint.x, cursorPoint.y + 90);
			}
			if (snappableSolution != null)
			{
				if (stampableSolution != null)
				{
					g2.drawString("SnappableSolution: " + snappableSolution + " WCenter: " + snappableSolution
							.getBasePoint3f(), cursorPoint.x, cursorPoint.y + 105);
				}
				else
				{
					g2.drawString("SnappableSolution: " + snappableSolution + " WCenter: " + snappableSolution
							.getBasePoint3f(), cursorPoint.x, cursorPoint.y + 90);
				}
			}
		}

	}

	if (debugCalcPoint != null)
	{
		g2.setColor(Color.RED);
		Point3f dot = transformWorldToCanvas(debugCalcPoint);
		g2.fillOval((int) dot.x - 2, (int) dot.y - 2, 4, 4);
	}

	g2.setColor(orig);
}

/**
 * Recursive listing: each node moves the pen down 15 px and each nesting level indents 10 px,
 * undone after its children. A node listed as its own child is skipped, so that case does not
 * recurse forever.
 */
private void drawNodeTree(Ice2DNode node, Graphics2D g2)
{
	if (node instanceof Ice2DPaintableNode)
	{
		y += 15;
		g2.drawString("ice2DPaintableNode:" + ((Ice2DPaintableNode) node).getEntity().getClass() + " Moveable: " +
				((Ice2DPaintableNode) node).isPseudoMoveable(), x + 30, y);
	}
	else if (node instanceof Ice2DGVTNode)
	{
		y += 15;
		g2.drawString("ice2DGVTNode:" + ((Ice2DPaintableNode) node).getEntity().getId(), x + 30, y);
	}
	else if (node instanceof Ice2DRootNode)
	{
		y += 15;
		g2.setColor(java.awt.Color.RED);
		g2.drawString("Ice2DRoot: " + node.layerId, x, y);
		g2.setColor(java.awt.Color.GRAY);
	}
	else
	{
		y += 15;
		g2.setColor(java.awt.Color.BLUE);
		g2.drawString("Ice2DNode:" + node.layerId, x, y);
		g2.setColor(java.awt.Color.GRAY);
	}

	if (node.getChildVector().size() > 0)
	{
		x += 10;
		for (Iterator itr = node.getChildren(); itr.hasNext();)
		{
			Ice2DNode childNode = (Ice2DNode) itr.next();
			if (childNode != node)
			{
				drawNodeTree(childNode, g2);
			}
		}
		x -= 10;
	}
}

/**
 * Draws count - 1 vertical lines stepping right from the left edge and count - 1 horizontal lines
 * stepping down from the top, then the X and Y axes in black and the Z axis in red.
 */
public void drawGrid(Graphics2D g2)
{
	// Grid values are recomputed here, so the grid matches the current size and zoom even without
	// a view change.
	setGridVariables();
	g2.setColor(gridColor);

	minGridXWorld = gridTopLeft.x;
	maxGridXWorld = gridBottomRight.x;
	minGridYWorld = gridTopLeft.y;
	maxGridYWorld = gridBottomRight.y;
	gridXWorld = minGridXWorld;
	gridYWorld = minGridYWorld;

	//vertical lines that go down
	for (gridLineCounter = 0; gridLineCounter < verticalGridLineCount - 1; gridLineCounter++)
	{
		generalTransformer1.x = gridXWorld;
		generalTransformer1.y = minGridYWorld;
		generalTransformer2.x = gridXWorld;
		generalTransformer2.y = maxGridYWorld;
		generalTransformer3 = transformWorldToCanvas(generalTransformer1);
		generalTransformer4 = transformWorldToCanvas(generalTransformer2);
		gridLine.setLine(generalTransformer3.x, generalTransformer3.y, generalTransformer4.x, generalTransformer4.y);
		g2.draw(gridLine);
		gridXWorld += gridSpace;
	}

	//horizontal lines that go across
	for (int j = 0; j < horizontalGridLineCount - 1; j++)
	{
		generalTransformer1.x = minGridXWorld;
		generalTransformer1.y = gridYWorld;
		generalTransformer2.x = maxGridXWorld;
		generalTransformer2.y = gridYWorld;
		generalTransformer3 = transformWorldToCanvas(generalTransformer1);
		generalTransformer4 = transformWorldToCanvas(generalTransformer2);
		gridLine.setLine(generalTransformer3.x, generalTransformer3.y, generalTransformer4.x, generalTransformer4.y);
		g2.draw(gridLine);
		gridYWorld -= gridSpace;
	}
	g2.setColor(Color.BLACK);

	// now draw the X axis.
	gridLine.setLine(canvasXAxisStart.x, canvasXAxisStart.y, canvasXAxisEnd.x, canvasXAxisEnd.y);
	g2.draw(gridLine);
	g2.drawString("X", canvasXAxisEnd.x, canvasXAxisEnd.y);

	// now draw the Y axis.
	gridLine.setLine(canvasYAxisStart.x, canvasYAxisStart.y, canvasYAxisEnd.x, canvasYAxisEnd.y);
	g2.draw(gridLine);
	g2.drawString("Y", canvasYAxisEnd.x, canvasYAxisEnd.y);

	// Draw the Z axis too.
	Point3f zorigin = new Point3f();
	Point3f axisPoint = new Point3f(0.0f, 0.0f, 150);
	Point3f canvasZOrigin = transformWorldToCanvas(zorigin);
	Point3f canvasAxisPoint = transformWorldToCanvas(axisPoint);
	g2.setColor(Color.RED);
	gridLine.setLine(canvasZOrigin.x, canvasZOrigin.y, canvasAxisPoint.x, canvasAxisPoint.y);
	g2.draw(gridLine);
	g2.drawString("Z", canvasAxisPoint.x, canvasAxisPoint.y);
}

/**
 * Sets rotation as the pointer angle minus the starting angle, updates the red guide line in
 * pixels, and builds the matching rotation about Z.
 */
private void setupPseudoRotateMatrix(Point3f mousePressedWorld, Point3f mouseDraggedWorld,
									 Point3f mousePressedPoint, Point3f mouseDraggedPoint)
{

	rotation = MathUtilities.calculateRotation(mousePressedWorld, mouseDraggedWorld) - rotateToolInitialRotation;
	rotateToolShape.setLine(mousePressedPoint.x, mousePressedPoint.y, mouseDraggedPoint.x, mouseDraggedPoint.y);
	float cosRotate = (float) Math.cos(rotation);
	float sinRotate = (float) Math.sin(rotation);
	Matrix3f matrixRotate = new Matrix3f(cosRotate, -sinRotate, 0, sinRotate, cosRotate, 0, 0, 0, 1);
	pseudoRotateTransform = new Transform3D();
	pseudoRotateTransform.setRotation(matrixRotate);
	nodePseudoRotateMatrix = new Matrix4f();
	pseudoRotateTransform.get(nodePseudoRotateMatrix);
}

private void setupPseudoMoveMatrix()
{
	pseudoTranslateTransform = new Transform3D();
	// The offset is the total distance from the press point, not the last drag step.
	Point3f move = MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePressedWorld);
	nodePseudoMoveVector = new Vector3f(move.x, move.y, move.z);
	pseudoTranslateTransform.setTranslation(nodePseudoMoveVector);
	nodePseudoMoveMatrix = new Matrix4f();
	pseudoTranslateTransform.get(nodePseudoMoveMatrix);
}

/**
 * Moves the stamp preview to the cursor. The snap copy's base point follows the cursor and its
 * snapping is recalculated on each pointer movement.
 */
private void pseudoMoveStampableSolution()
{ // this method is called for every movement.
	stampable2DNode.pseudoTranslate(new Vector3f(cursorWorld));
	if (snappableSolution != null)
	{
		if (worksurfaceInSnappable)
		{
			snappableSolution.solve();
		}
		snappableSolution.setBasePoint(cursorWorld);
		snappableSolution.refreshSnappableBounds();
		snappableSolution.calculateSnap(solution);
	}
}

/**
 * Refreshes the real bounds of each snap set at the top level of the snap copy.
 */
private void refreshSnappableBounds()
{
	// loop through and do this for any snapsets in this solution.
	if (snappableSolution != null && snappableSolution.getChildCount() > 0)
	{
		for (Iterator itr = snappableSolution.getChildren(); itr.hasNext();)
		{
			EntityObject o = (EntityObject) itr.next();
			if (o instanceof SnapSetEntity)
			{
				((SnapSetEntity) o).setRealBounds();
			}
		}
	}
}

/**
 * Clears pseudo matrices on selected entities' nodes after a preview, so the drawing shows the
 * committed data again.
 */
private void resetNodesMatrices()
{
	//reset everything selected, this is necessary for anything that required a pseudo action like rotate.
	for (Iterator itr = solution.getSelectedEntityIterator(); itr.hasNext();)
	{
		EntityObject o = (EntityObject) itr.next();
		if (o instanceof TransformableEntity)
		{
			cancelAllPseudoActions(((TransformableEntity) o).getIce2DNode());
		}
	}
}

private void cancelAllPseudoActions(Ice2DNode node)
{
	if (node != null)
	{
		node.resetPseudoMatrices();
	}
}

/**
 * Resets only the shared transforms; node matrices are reset separately by resetNodesMatrices.
 */
private void resetAllTransforms()
{
	if (pseudoTranslateTransform != null)
	{
		pseudoTranslateTransform.setIdentity();
	}
	if (pseudoRotateTransform != null)
	{
		pseudoRotateTransform.setIdentity();
	}
}

/**
 * The Render2D panel needs to listen to the solution for changes to the layer properties.
 *
 * @param event the event representing the layer properties change event
 */
public void layerPropertiesChanged(LayerPropertiesEvent event)
{
	// For lock and visibility, a value of 1 means true and anything else false. For order, the
	// value is the new layer location.
	int eventType = event.getLayerEventType();
	String layerName = event.getSourceLayerName();
	int value = event.getEventValue();

	// get the layer that is being affected.
	Ice2DLayerNode layerNode = solution2DNode.getLayerNode(layerName);

	// An unknown layer name changes nothing, but the panel still repaints.
	if (layerNode != null)
	{
		if (eventType == LayerPropertiesEvent.LAYER_LOCKED_CHANGED)
		{
			if (value == 1)
			{
				layerNode.setLocked(true);
			}
			else
			{
				layerNode.setLocked(false);
			}
		}
		else if (eventType == LayerPropertiesEvent.LAYER_ORDER_CHANGED)
		{
			layerNode.setLayerLocation(value);
		}
		else if (eventType == LayerPropertiesEvent.LAYER_VISIBILITY_CHANGED)
		{
			if (value == 1)
			{
				layerNode.setVisible(true);
			}
			else
			{
				layerNode.setVisible(false);
			}
		}
	}
	repaint();
}

public void showNamedPoints()
{
	// Toggles the named layer's visibility; no repaint happens here.
	Ice2DNode layerNode = solution2DNode.getLayerNode("Named Points");
	if (layerNode != null)
	{
		layerNode.setVisible(!layerNode.isVisible());
	}
}

public void showBoxDebug()
{
	Ice2DNode layerNode = solution2DNode.getLayerNode("Box Debug");
	if (layerNode != null)
	{
		layerNode.setVisible(!layerNode.isVisible());
	}
}

/**
 * Launch hidden mouse pop-up panels or menus
 */
public void doPopUpAction(MouseEvent event)
{
	// A hovered entity walks up to the enclosing main panel; with nothing hovered, the panel's own
	// pop-up appears at the event point.
	if (mouseOverEntity != null)
	{
		Component container = getParent();
		while (!(container instanceof IceBoxMainPanel))
		{
			container = container.getParent();
		}
	}
	else if (renderPanelPopup != null) //Render Panel pop up
	{
		renderPanelPopup.show(event.getComponent(), event.getX(), event.getY());
	}

}

public void rotate()
{
	// Marks the toolbar button and clears any unfinished two-step rotation before switching to
	// ROTATE.
	Ice2dPanel.rotateButton.setSelected(true);
	pseudoRotateTwoStepInProgress = false;
	setTool(ROTATE);
}

public void resetTool()
{
	// ILINE survives a reset unless it was cancelled. Any other tool goes to VIEWPAN, not SELECT,
	// and loses the guide line and the stamp.
	if (getTool() != ILINE || canceled)
	{
		setTool(VIEWPAN);
		rotateToolShape.setLine(0, 0, 0, 0);
		stampableSolution = null;
		if (Ice2dPanel.selectButton != null)
		{
			Ice2dPanel.selectButton.setSelected(true);
		}
	}
}

/**
 * Clears rotation and centers the world origin at the default zoom. setScaleWithCenterPoint
 * recomputes the pan and rebuilds the view.
 */
public void resetView()
{
	viewTransformInverse.setIdentity();
	viewScaleTransform.setIdentity();
	viewTranslateTransform.setIdentity();
	viewRotateXTransform.setIdentity();
	viewRotateZTransform.setIdentity();
	viewTransform.setIdentity();
	rotateVector = new Vector3d();
	setScaleWithCenterPoint(DEFAULT_SCALE, new Point3f());
	repaint();
}

public void initializeMeasureTool()
{
	setTool(MEASURE_TOOL);
	setCursor(CursorConstants.cursorPrecise);
}

public void initializeDimensionTool()
{
	setTool(NEW_PLINE);
	setCursor(CursorConstants.cursorPrecise);

	// Stamps a one-entity solution holding a new dimension; setStampableSolution routes it by the
	// entity's type.
	DimensionEntity dimensionEntity =
			new DimensionEntity("Dimension", Solution.typeObjectByName("LineType"));
	TypeObject solutionType = Solution.typeObjectByName("SolutionType");
	Solution solution = new Solution(solutionType);
	solution.addEntity(dimensionEntity);
	setStampableSolution(solution);
}

/**
 * Keeps only the size of each scale component, so stamps are rendered without the Y flip, the pan
 * or the rotation. At scale 1.1 this is (1.1, 1.1, 1.1).
 */
public Transform3D getStampRenderTransform()
{
	stampRenderTransform.setIdentity();
	Vector3d v = new Vector3d(scaleVector);
	v.setX(Math.abs(scaleVector.x));
	v.setY(Math.abs(scaleVector.y));
	stampRenderTransform.setScale(v);
	return stampRenderTransform;
}

public void setListenerId(int id)
{
	listenerId = id;
}

public int getListenerId()
{
	return listenerId;
}

/**
 * Keeps the world point under the cursor fixed across a zoom. For example, the cursor was over
 * world x 100 and now projects to 90, so deltaX is -10 and the pan moves by -10 * scale, putting
 * 100 back under the cursor. Y uses -scale for the flipped axis.
 */
public void setUserView() // used for userScale and mouseWheelScale
{
	calcViewTransform();
	Point3f cursorPointWorld = getRayIntersectionToPlane(new Point3f(cursorPoint.x, cursorPoint.y, 0), worldXYPlane);
	float deltaX = cursorPointWorld.x - cursorWorld.x;
	float deltaY = cursorPointWorld.y - cursorWorld.y;

	// The Y term uses -scale to match the flipped Y axis. The view is rebuilt so the new pan takes
	// effect at once.
	setPanVector(panVector.x + deltaX * scale, panVector.y + deltaY * -scale);
	calcViewTransform();
}

/**
 * Accepts only values strictly inside the range. It keeps the cursor's world point fixed,
 * schedules the SVG re-render at the new stamp scale and updates the zoom label; an out-of-range
 * value changes nothing and returns false.
 */
public boolean setScale(float scale)
{
	if (scale > MIN_SCALE && scale < MAX_SCALE)
	{
		this.scale = scale;
		scaleVector.set(this.scale, -this.scale, this.scale);
		setUserView();
		solution2DNode.scheduleSVGReRender(getStampRenderTransform());
		IceBoxMainPanel.scaleLabel.setText("Zoom: " + scaleFormat.format(this.scale) + " X");
		repaint();
		return true;
	}
	return false;
}

/**
 * Chooses the cursor from the tool. In SELECT a hovered entity gives a hand cursor, plus its id as
 * a tooltip when tooltips are enabled.
 */
public void setCursor()
{
	if (getTool() == SELECT)
	{
		if (mouseOverEntity != null)
		{
			if (IceBoxApp.SHOW_2D_TOOPTIP)
			{
				ToolTipManager.sharedInstance().setEnabled(true);
				setToolTipText(mouseOverEntity.getId());
			}
			setCursor(CursorConstants.cursorHand);
		}
		else
		{
			if (IceBoxApp.SHOW_2D_TOOPTIP)
			{
				setToolTipText(null);
			}
			setCursor(CursorConstants.cursorDefault);
		}
	}
	else if (getTool() == VIEWROTATE)
	{
		setCursor(CursorConstants.cursorRotate);
	}
	else if (getTool() == ROTATE || getTool() == MODIFY_ILINE_START_POINT ||
			getTool() == MODIFY_ILINE_END_POINT)
	{
		setCursor(CursorConstants.cursorPrecise);
	}
	else if (getTool() == ILINE || getTool() == ISQUARE)
	{
		setCursor(CursorConstants.cursorPencil);
	}
	else if (getTool() == ZOOM_IN)
	{
		setCursor(CursorConstants.cursorZoomIn);
	}
	else if (getTool() == ZOOM_OUT)
	{
		setCursor(CursorConstants.cursorZoomOut);
	}
	else if (getTool() == ZOOM_SELECT)
	{
		setCursor(CursorConstants.cursorZoomSelect);
	}
	else if (tool == VIEWPAN)
	{
		setCursor(CursorConstants.cursorHand);
	}
	else if (tool == MODIFY_POLYLINE_CORNER ||
			tool == MODIFY_POLYLINE_START_POINT ||
			tool == MODIFY_POLYLINE_END_POINT)
	{
		setCursor(CursorConstants.cursorPrecise);
	}
	repaint();
} // end setCursor()

public void setStampableSolution(Solution indeedUseStamping, boolean enableStamping)
{
	// Does nothing unless enableStamping is true. Otherwise it clones into a new stamp, draws it
	// into the stamp node, and makes a snap copy when the first child is Snappable.
	if (enableStamping)
	{
		setTool(STAMPING);
		stampableSolution = (Solution) indeedUseStamping.clone();
		snappableSolution = null;
		stampable2DNode.removeAll();
		stampableSolution.draw2D(listenerId, stampable2DNode);
		stampableSolution.solve();

		// only make a new snappableSolution if there is a snapping object.
		// right now the check is on the first element.
		if (stampableSolution.getChildCount() > 0 &&
				stampableSolution.getChildEntityAt(0) instanceof Snappable)
		{
			setSnappableFromStampable();
		}
		repaint();
	}
}

// public method for setting from model
public void setStampableSolution(Solution sol)
{
	Solution toClone = sol;

	setCursor(CursorConstants.cursorDefault);
	stampableSolution = (Solution) toClone.clone();
	iLine = null;
	iSquare = null;
	snappableSolution = null;
	stampableSolution.setNotDirty(listenerId);
	stampableSolution.setChildrenDirty();
	stampable2DNode.removeAll();
	// A single line entity switches to drawing: the line tool edits the cloned entity, and
	// tempILineSolution holds that clone for the commit.
	if (stampableSolution.getChildCount() == 1 && stampableSolution.getChildEntityAt(0) instanceof ILinePaintable)
	{
		EntityObject clonedEnt = (EntityObject) stampableSolution.getChildEntityAt(0).clone();
		setStampingILineSolution((ILinePaintable) clonedEnt);
		tempILineSolution.clearSolution();
		tempILineSolution.addEntity(clonedEnt);
	}
	else if (stampableSolution.getChildCount() == 1 && stampableSolution.getChildEntityAt(0) instanceof SnapSetEntity &&
			((SnapSetEntity) stampableSolution.getChildEntityAt(0)).hasOnlyBeamLineNoWorksurface())
	{
		SnapSetEntity snapSet = (SnapSetEntity) stampableSolution.getChildEntityAt(0);
	}
	else if (stampableSolution.getChildCount() == 1 && stampableSolution.getChildEntityAt(0) instanceof GeneralSnapSet)
	{
		GeneralSnapSet snapSet = (GeneralSnapSet) stampableSolution.getChildEntityAt(0);
		// For a snap set with a wall set, the line tool edits a clone of the wall set. The temp
		// solution holds a childless clone of the snap set wrapped around that edited wall set.
		if (snapSet.getWallSet() != null)
		{
			setStampingILineSolution((ILinePaintable) snapSet.getWallSet().clone());
			tempILineSolution.clearSolution();
			GeneralSnapSet snapSetClone = (GeneralSnapSet) snapSet.clone();
			snapSetClone.destroyChildren();
			snapSetClone.addToTree((EntityObject) iLineEntity);
			tempILineSolution.addEntity(snapSetClone);
		}
	}
	else if (stampableSolution.getChildCount() == 1 && stampableSolution.getChildEntityAt(0) instanceof TextEntity)
	{
		setStartingText((TextEntity) stampableSolution.getChildEntityAt(0).clone());
	}
	else if (stampableSolution.getChildCount() == 1 && stampableSolution.getChildEntityAt(0) instanceof FixedHeightArea)
	{
		setStampingISquareSolution((ISquarePaintable) stampableSolution.getChildEntityAt(0));
	}
	else if (stampableSolution.getChildCount() == 1 && stampableSolution.getChildEntityAt(0) instanceof PolyILinePaintable)
	{
		setStampingPLineSolution((PolyILinePaintable) stampableSolution.getChildEntityAt(0));
	}
	else
	{
		setTool(STAMPING);
		stampableSolution.draw2D(listenerId, stampable2DNode);
		stampableSolution.solve();
		// only make a new snappableSolution if there is a snapping object.
		// right now the check is on the first element.
		if (stampableSolution.getChildCount() > 0 &&
				stampableSolution.getChildEntityAt(0) instanceof Snappable)
		{
			setSnappableFromStampable();
		}
	}
	repaint();
}

/**
 * Clears the template's points and switches to NEW_PLINE with the precise cursor.
 */
private void setStampingPLineSolution(PolyILinePaintable polyLine)
{
	setTool(NEW_PLINE);
	setCursor(CursorConstants.cursorPrecise);
	polyLine.clearPoints();
	this.polyILine = polyLine;
}

/**
 * iLine comes from the entity, so handleCancel can restore it from that entity's start and end
 * points.
 */
private void setStampingILineSolution(ILinePaintable linePaintable)
{
	iLineEntity = linePaintable;
	iLine = iLineEntity.getILine();
	setTool(ILINE);
	setCursor(CursorConstants.cursorPencil);
}

private void setStampingISquareSolution(ISquarePaintable squarePaintable)
{
	iSquare = squarePaintable.getISquare();
	setTool(ISQUARE);
	setCursor(CursorConstants.cursorPencil);
}

/**
 * A null text returns to SELECT with no text template.
 */
private void setStartingText(TextEntity text)
{
	if (text != null)
	{
		textEntity = (TextEntity) text.clone();
		setTool(START_TEXT);
		setCursor(CursorConstants.cursorPrecise);
	}
	else
	{
		textEntity = null;
		setTool(SELECT);
	}
}

/**
 * Order matters: clone, check for a work surface, refresh bounds, and set dirty flags before
 * draw2D fills the cleared snap node.
 */
private void setSnappableFromStampable()
{
	snappable2DNode.removeAll();
	snappableSolution = (Solution) stampableSolution.clone();
	checkSnappableForWorksurface();
	snappableSolution.refreshSnappableBounds();
	snappableSolution.setNotDirty(listenerId);
	snappableSolution.setChildrenDirty();
	snappableSolution.draw2D(listenerId, snappable2DNode);
}

//use only in pseudo movement
private void setSnappableFromSelected()
{
	snappable2DNode.removeAll();
	snappableSolution = IEExpertUtilities.copySnappables(solution);
	checkSnappableForWorksurface();
	IEExpertUtilities.setSnapHideSelected(solution, true);
	snappableSolution.setNotDirty(listenerId);
	snappableSolution.setChildrenDirty();
	snappableSolution.draw2D(listenerId, snappable2DNode);
	snappableSolution.solveAllSnapSetsInternalCoincidences();
}

/**
 * Destroys the 2D state of every transformable descendant of the snap copy except wall sets; needs
 * a non-null snap copy.
 */
public void destroyWallExtrusions2D()
{
	// clean up for wall tiles and extrusions.
	for (Iterator itr = snappableSolution.getBreadthFirstEnumerationIterator(); itr.hasNext();)
	{
		EntityObject o = (EntityObject) itr.next();
		if (!(o instanceof AbstractWallSet) && o instanceof TransformableEntity)
		{
			((TransformableEntity) o).destroy2D();
		}
	}
}

/**
 * Sets the flag false for each visited element; with no elements it keeps its previous value.
 */
public void checkSnappableForWorksurface()
{
	Enumeration itr = snappableSolution.breadthFirstEnumeration();
	while (itr.hasMoreElements())
	{
		EntityObject o = (EntityObject) itr.nextElement();
		worksurfaceInSnappable = false;
	}
}


public Object getCurrentRenderQuality()
{
	return this.currentRenderQuality;
}

public boolean isGridVisible()
{
	return this.gridVisible;
}

public void setGridVisible(boolean visible)
{
	this.gridVisible = visible;
	this.repaint();
}

public boolean isBasicDebug()
{
	return this.basicDebug;
}

public void setBasicDebug(boolean debug)
{
	this.basicDebug = debug;
}

public CommandModule getCommandModule()
{
	// One command module per solution, looked up on each call.
	return CommandModule.getInstance(solution);
}

public float getScale()
{
	return scale;
}

public float getPanX()
{
	return panX;
}

public float getPanY()
{
	return panY;
}

public Solution getSnappableSolution()
{
	return snappableSolution;
}

public void flipAntiAlias()
{
	this.isAntiAlias = !this.isAntiAlias;
}

public void setAntiAlias(boolean isAntiAlias)
{
	this.isAntiAlias = isAntiAlias;
}

public boolean isAntiAlias()
{
	return this.isAntiAlias;
}

public void setOrthoMode(boolean ortho)
{
	this.isOrtho = ortho;
}

/**
 * Uses the current iLine's endpoints and length, so iLine must be set.
 */
private Point3f getOrthoPoint(Point3f roundOff)
{
	return getOrthoPoint(roundOff, iLine.getStartPoint(), iLine.getEndPoint());
}

private Point3f getOrthoPoint(Point3f roundOff, Point3f start, Point3f end)
{
	Point2D.Float mirrorPoint2D =
			MathUtilities.getPerpendicularPointToLine
					(roundOff.x, roundOff.y, start, end, iLine.getLength());
	roundOff = new Point3f(mirrorPoint2D.x, mirrorPoint2D.y, 0);
	return roundOff;
}

public Point3f getRayIntersectionToPlane(Point3f point)
{
	return getRayIntersectionToPlane(point, worldXYPlane);
}

public Point3f getRayIntersectionToPlane(Point3f p, Plane plane) // get the world coordinate of the drawing by filtering it through the plane
{
	return getRayIntersectionToPlane(p.x, p.y, p.z, plane);
}

/**
 * Casts a ray along +z from the canvas point, maps it into world space through the inverse view,
 * and intersects it with the plane. With no rotation, pan (400,300) and scale 1.1, canvas
 * (510,190) gives world (100,100,0).
 */
public Point3f getRayIntersectionToPlane(float x, float y, float z, Plane plane) // get the world coordinate of the drawing by filtering it through the plane
{
	Point3f answer = new Point3f();
	Ray planeRay = new Ray(x, y, z, Render2DPrint.VIEW_POSITIVE_RAY_DIRECTION).transform(viewTransformInverse);
	MathLibraryConversions.rayIntersectionParametric(plane, planeRay.getBasePoint(), planeRay.getDirection(),
			answer);
	return answer;
}

public Point3f getCursorWorld()
{
	return cursorWorld;
}

public TransformableEntity getMouseOverEntity()
{
	return this.mouseOverEntity;
}

public void setSnapMode(boolean isSnap)
{
	this.snapState = isSnap;
}

/**
 * Fits the box by the tighter of the two ratios. A 400x100 box at scale 1 in an 800x600 panel
 * gives ratios 2 and 6, so the scale becomes 2 (or 0.5 when zooming out). A zero width makes its
 * ratio infinite, so the height decides; if both are zero the result is out of range and setScale
 * rejects it.
 */
public void setScaleFromBox(Rectangle2D.Float box, boolean zoomOut)
{
	Point3f newCenter = new Point3f
			(
					(box.x + box.width / 2)
					, (box.y + box.height / 2)
					, 0
			);

	float widthScale = this.getWidth() / (box.width * scale);
	float heightScale = this.getHeight() / (box.height * scale);

	if (widthScale < heightScale)
	{
		if (zoomOut)
		{
			this.setScaleWithCenterPoint(scale / widthScale, newCenter);
		}
		else
		{
			this.setScaleWithCenterPoint(scale * widthScale, newCenter);
		}
	}
	else
	{
		if (zoomOut)
		{
			this.setScaleWithCenterPoint(scale / heightScale, newCenter);
		}
		else
		{
			this.setScaleWithCenterPoint(scale * heightScale, newCenter);
		}
	}
}

/**
 * Pans so the point lands at the panel center, but only when setScale accepts the scale. At scale
 * 2 in an 800x600 panel, point (100,50) gives pan (200,400), which maps it to (400,300).
 */
public void setScaleWithCenterPoint(float scale, Point3f point)
{
	if (this.setScale(scale))
	{
		panX = -point.x * this.scale + this.getWidth() / 2;
		panY = point.y * this.scale + this.getHeight() / 2;
		setPanVector(panX, panY);
		calcViewTransform();
	}
	repaint();
}

public void setZoomSelectAction()
{
	// These tool setters change the tool and cursor together; the press handlers do the work.
	setTool(ZOOM_SELECT);
	setCursor(CursorConstants.cursorZoomSelect);
}

public void setZoomIn()
{
	setTool(ZOOM_IN);
	setCursor(CursorConstants.cursorZoomIn);
}

public void setZoomOut()
{
	setTool(ZOOM_OUT);
	setCursor(CursorConstants.cursorZoomOut);
}

public void setPan()
{
	setTool(VIEWPAN);
	setCursor(CursorConstants.cursorHand);
}

public Ice2DRootNode getSolution2DNode()
{
	return this.solution2DNode;
}

public Solution getSolution()
{
	return this.solution;
}

public void setSimpleDebug()
{
	simpleDebug = !simpleDebug;
}

public ArrayList getILinesToDraw()
{
	return this.iLinesToDraw;
}

public int getTool()
{
	return tool;
}

public void setTool(int tool)
{
	this.tool = tool;
}

/**
 * Starts from the desired spacing and doubles it while the rows on screen exceed a third of the
 * panel height. At height 600 and scale 0.01, 48 gives 1250 rows, 96 gives 625, 192 gives 312 and
 * 384 gives 156, which stops.
 */
private void setGridVariables()
{
	panelWidth = this.getWidth();
	panelHeight = this.getHeight();
	screenCenter.x = panelWidth / 2.0f;
	screenCenter.y = panelHeight / 2.0f;
	screenCenterWorldPoint = getRayIntersectionToPlane(screenCenter, worldXYPlane);

	gridSpace = desiredGridSpace;

	int gridRatio = (int) (panelHeight / (gridSpace * scale));
	while (gridRatio > (panelHeight / 3.0f))
	{
		gridSpace *= 2.0f;
		gridRatio = (int) (panelHeight / (gridSpace * scale));
	}

	// With 156 visible rows the count becomes 160; the extra lines let the grid run past the panel
	// edges.
	horizontalGridLineCount = (int) (panelHeight / (gridSpace * scale)) + 4; //divide panel height by visible height of a gridLevel and add 4 to be sure it goes over the top and is then cropped
	verticalGridLineCount = (int) (panelWidth / (gridSpace * scale)) + 4;
	// span the grid around the world point at the center of the panel.
	gridTopLeft.x = screenCenterWorldPoint.x - (verticalGridLineCount / 2) * gridSpace;
	gridTopLeft.y = screenCenterWorldPoint.y + (horizontalGridLineCount / 2) * gridSpace;
	gridBottomRight.x = screenCenterWorldPoint.x + (verticalGridLineCount / 2) * gridSpace;
	gridBottomRight.y = screenCenterWorldPoint.y - (horizontalGridLineCount / 2) * gridSpace;

	// Float % keeps the sign of the dividend, so this rounds toward zero: -100 becomes -96 with
	// spacing 48.
	gridTopLeft.x -= gridTopLeft.x % gridSpace; // round off to the grid spacing
	gridTopLeft.y -= gridTopLeft.y % gridSpace; // round off to the grid spacing
	gridBottomRight.x -= gridBottomRight.x % gridSpace; // round off to the grid spacing
	gridBottomRight.y -= gridBottomRight.y % gridSpace; // round off to the grid spacing

	// Axes run across the grid's rounded extent and pass through the world origin.
	canvasXAxisStart = transformWorldToCanvas(gridTopLeft.x, 0.0f, 0.0f);
	canvasXAxisEnd = transformWorldToCanvas(gridBottomRight.x, 0.0f, 0.0f);
	canvasYAxisEnd = transformWorldToCanvas(0.0f, gridTopLeft.y, 0.0f);
	canvasYAxisStart = transformWorldToCanvas(0.0f, gridBottomRight.y, 0.0f);
}

public void selectionChanged(SelectionEvent e)
{
	repaint();
}

public void setShowFileName(boolean show)
{
	this.showFileName = show;
}

/**
 * Create a typical icon graphic for this content
 *
 * @param sol     the solution to use for image creation
 * @param typical true if you want to create a typical image
 * @param comp    the component whose owning frame displays any dialogs associated with the generation
 * @return an image to call icon
 */
public static Image getIconFromSolution(Solution sol, boolean typical, Component comp)
{
	// Builds a separate panel for sol and hands it to the icon dialog, whose image is returned.
	Render2DPrint render = new Render2DPrint(sol);

	JFrame parent = null;
	if (comp != null)
	{
		// The dialog's parent is the main frame of a 2D panel when comp is one; otherwise it falls
		// back to the application frame.
		if (comp instanceof Ice2dPanel)
		{
			Ice2dPanel ice2dPanel = (Ice2dPanel) comp;
			parent = ice2dPanel.mainPanel.parentFrame;
		}
	}
	if (parent == null)
	{
		parent = IceBoxApp.getAAppFrame();
	}
	FormatTypicalIconDialog dialog = new FormatTypicalIconDialog(render, typical, parent);
	return dialog.getTypicalIconImage();
}

public int getStage()
{
	return 2;
}

public void setStampableSolutionNoClone(Solution solution)
{
}

public void preCommand(Command command)
		throws Exception
{
}

public void postCommand(Command command, boolean undo)
		throws Exception
{
}

public Transform3D getScreenScale()
{
	// Returns the live field, so later calcViewTransform calls change the object the caller holds.
	return viewScaleTransform;
}
} // end class Render2DPrint
