package net.lanmerex.icebox.ice3dviewer;

import java.awt.Color;
import java.awt.Point;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.postprocess.ColorFilter;
import net.lanmerex.icebox.ice3dviewer.postprocess.DOFEffect;
import net.lanmerex.icebox.ice3dviewer.postprocess.FrostedGlassFilter;
import net.lanmerex.icebox.ice3dviewer.preprocess.CleanUpPreProcess;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScheduledScreenshot;
import net.lanmerex.icebox.ice3dviewer.spline.CatmullRomSpline;
import net.lanmerex.icebox.ice3dviewer.tweakers.ControlView3DClientTweakerManager;
import net.lanmerex.icebox.ice3dviewer.tweakers.TweakerToolSet3D;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.camera.IceCamera;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.render.effects.dof.DOFEffectSettings;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.MemorySensitiveGroup;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.spatial.bodies.Plane;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.BackgroundRenderPass;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.Canvas3DJPanel;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.ForegroundRenderPass;
import org.xith3d.render.RenderPass;
import org.xith3d.render.config.DisplayMode;
import org.xith3d.render.config.OpenGLLayer;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator,
		NearestPickListener, AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback, PropertyChangedListener,
		ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener {


	public enum ClayModelMode {
		MIXED_MODE, FULL_CLAY
	}

	/**
	 * Reflection parameters kept per shape. The field defaults of 1 for gloss and 0 for
	 * reflectivity are always overwritten by the constructor.
	 */
	private static class ReflectionShape {
		public Shape3D shape = null;
		public float refl_gloss = 1f;
		public float reflectivity = 0f;

		public ReflectionShape(Shape3D shape, float reflectivity, float refl_gloss) {
			this.shape = shape;
			this.refl_gloss = refl_gloss;
			this.reflectivity = reflectivity;
		}
	}

	/**
	 * Pairs a glass shape with its transparency value.
	 */
	private static class GlassReflectionShape {
		public Shape3D shape = null;
		public float transparency = 0;

		public GlassReflectionShape(Shape3D shape, float transparency) {
			this.shape = shape;
			this.transparency = transparency;
		}
	}

	/**
	 * Near and far clip give a 1:10000 range. Depth buffer precision falls as this ratio grows, so
	 * a smaller near distance costs more precision than a larger far one.
	 */
	private static final float DEFAULT_VIEW_NEAR_CLIP_DISTANCE = 2.0f;
	private static final float DEFAULT_VIEW_FAR_CLIP_DISTANCE = 20000.0f;
	/**
	 * Public, static and mutable, so one write affects every instance.
	 */
	public static boolean removeFloors = false;
	private static Logger logger = Logger.getLogger(ControlView3D.class);


	private static final float CONNEXION_3D_MOUSE_ROTATION_ANGLE_FACTOR = 1.5f;
	private static final int KEYBOARD_ROTATE_ANGLE_FACTOR = 2;
	private static final int MOUSE_ROTATE_ANGLE_FACTOR = 60;
	private static Texture2D backgroundGradientTexture;
	private static Texture2D backgroundSkyTexture1;
	private static Texture2D backgroundSkyTexture2;
	private static Texture2D backgroundSkyTexture3;
	private static Texture2D backgroundSkyUserChoice;
	private static IceResource backgroundUserChoiceFile;
	private static DOFEffect dofEffect;
	private static DOFEffectSettings dofEffectSettings = new DOFEffectSettings();
	protected static String version;
	public static final String defaultSkyImageFile;

	private boolean usingMouse = false;


	/**
	 * Volatile so a change is seen by other threads; it gives no atomicity for compound updates.
	 */
	private volatile boolean usingKeyboard = false;

	/**
	 * Equal to MAX_ANGLE_MULTIPLIER, so rotationMultiplier starts at its maximum.
	 */
	public static final float DEFAULT_CAMERA_ANGLE_MULTIPLIER = 0.005f;
	public static final float MAX_ANGLE_MULTIPLIER = 0.005f;
	private static final float DEFAULT_CAMERA_ANGLE_INCREMENT = 8f;
	/**
	 * Speed range is 0.1 to 55. Both default speeds, 5 and 50, fall inside it.
	 */
	public static final float MAX_SPEED = 55.0f;
	public static final float MIN_SPEED = 0.1f;
	public static final float SLOW_DEFAULT_SPEED = 5.0f;
	private static final float FAST_DEFAULT_SPEED = 50.0f;

	public static float MIN_CAMERA_POSITION;

	/**
	 * The two values viewState can hold; it starts in perspective.
	 */
	public static final int VIEW_PERSPVIEW_STATE = 0;
	public static final int VIEW_TOPVIEW_STATE = 1;

	/**
	 * Interaction mode codes 0 to 9 must stay distinct. Zero is ENT_ROTATION, so fields that mean
	 * "no mode" must start at NO_INTERACTION (5), not at the default 0.
	 */
	public static final int ENT_ROTATION = 0;
	public static final int ENT_TRANSLATION = 1;
	public static final int ENT_PICK = 2;
	public static final int ENT_STAMP = 3;
	public static final int ENT_ILINE_CONTROLER = 4;
	public static final int NO_INTERACTION = 5;
	public static final int VIEW_WALK_PAN = 6;
	public static final int ENT_Z_TRANS = 7;
	public static final int ENT_SCRIBE = 8;
	public static final int TWEAKER = 9;

	private int animationFailSafeCount;

	/**
	 * Starts out picking both kinds of targets.
	 */
	private PickMode pickMode = PickMode.PICKING_BOTH;

	/**
	 * Volatile makes a write from one thread visible to other threads without locking, but a read
	 * followed by a write is still not atomic.
	 */
	private static volatile boolean needToRender;
	private static volatile boolean needToMarkClusters;

	private volatile boolean firstSinceRender = true;
	private volatile boolean mouseInteraction = false;
	private static boolean ctrlPressed;


	private CameraOverride cameraOverride = null;

	private ControlView3DClientTweakerManager clientTweakerManager;

	/**
	 * df2 always keeps two decimals and at least one integer digit, so 3.14159 prints as "3.14"
	 * and 0.5 as "0.50".
	 */
	DecimalFormat df2 = new DecimalFormat("0.00");
	/**
	 * With no integer digit in the pattern, a zero integer part is dropped: 0.5 prints as ".5000",
	 * while 12.3 prints as "12.3000".
	 */
	DecimalFormat df4 = new DecimalFormat(".0000");

	/*
	 * we use this for locking code out.
	 */
	private static final ReentrantReadWriteLock	rwLock;
	/**
	 * Read and write views of one static lock, so every instance shares them. Many readers may
	 * hold the read lock at once, but the writer excludes all of them. A thread holding the read
	 * lock cannot upgrade to the write lock; asking for it deadlocks that thread.
	 */
	private static final ReentrantReadWriteLock.ReadLock  	rLock;
	private static final ReentrantReadWriteLock.WriteLock 	wLock;

	/*default settings of litemod and normal Ice*/
	public static OpenGLLayer DEFAULT_OGL_LAYER;
	public static DisplayMode DEFAULT_DISPLAY_MODE;
	/**
	 * Final with no initializer, so the language requires it to be assigned exactly once during
	 * class initialization.
	 */
	public static final DisplayMode.FullscreenMode DEFAULT_FULLSCREEN;
	public static final boolean DEFAULT_VSYNC;
	public static boolean RECOVER_FROM_XITH_EXCEPTIONS;

	protected static int nextIndex;

	Camera camera;
	IvDesktopHud ivHud = null;
	/**
	 * Default hud size is 1008 by 622.
	 */
	private static final int IVHUD_DEFAULT_HEIGHT = 622;
	private static final int IVHUD_DEFAULT_WIDTH = 1008;

	protected long currentTime;
	protected float cameraTransitionTotalTime;
	protected float cameraTransitionTime;
	protected Camera3D cameraTransitionStart;
	protected Camera3D cameraTransitionEnd;
	protected int cameraTransitionEndState;
	protected boolean cameraTransitionActive;

	Point mousePos = new Point(0, 0);
	Point lastMousePos = new Point(0, 0);

	private boolean rememberDelete = false;
	private boolean confirmDelete = false;

	private IceCamera iceCamera = null;
	private boolean isDebugMode = false;

	private static boolean m_draw2dOn3dFloor;
	private static boolean m_draw3dOrthogonal;
	private static final float C_ORTHO_TRANS_SCALE = 75;

	RenderPass m_prspctvRenderPass;
	RenderPass m_orthoRenderPass;

	SceneGraphShaderManager sceneGraphShaderManager = null;
	SuperShapeFactory superShapeFactory = null;

	private static boolean useSimpleShaders;
	private boolean checkForShaderErrors = false;

	private boolean forceRefreshLighting = false;
	private boolean forceRebuildLighting = false;


	/**
	 * Stencil reference values that tag screen regions. Each must be distinct and fit the stencil
	 * buffer's bit depth; 0 is the cleared state and 1 marks background.
	 */
	public static final int CLEAR_STENCIL = 0;
	/**
	 * Three consecutive values, 112 to 114, one for each frosted glass strength.
	 */
	public static final int FROSTED_GLASS_HEAVY_STENCIL = 112;
	public static final int FROSTED_GLASS_MEDIUM_STENCIL = 113;
	public static final int FROSTED_GLASS_LITE_STENCIL = 114;
	public static final int BACKGROUND_STENCIL = 1;

	private static ColorFilter colorFilter;
	private static FrostedGlassFilter frostedGlassFilter;

	// root contains all static and dynamic objects
	private BranchGroup root = new BranchGroup();

	private Group staticGroup = new Group(); // root is all static top-down
	// graphics

	private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup(); // room and ilines,

	private BranchGroup foregroundGroup = new BranchGroup(); // add solutions
	// to this, this
	// can be
	// manipulated
	// by
	// mouse.

	private Group stampableBranch1 = new Group(); // used by 3D stamping mode,
	// this guy gets
	// detached from root
	// when mode ends.

	private Group stampableBranch2 = new Group();

	private Group snappableBranch1 = new Group(); // used by 3D stamping mode,
	// this guy gets
	// detached from root
	// when mode ends.

	private Group snappableBranch2 = new Group();

	private Switch snappableSwitch = new Switch(); // used to turn on and off items

	private Switch stampableSwitch = new Switch(); // used to turn on and off items

	private ForegroundRenderPass foregroundPass;

	private TransformGroup mouseCursorTG = new TransformGroup();
	private Transform3D mouseCursorT = new Transform3D();

	private TransformGroup stampableTG = new TransformGroup();
	private Transform3D stampableT = new Transform3D();

	private TransformGroup snappableTG = new TransformGroup();
	private Transform3D snappableT = new Transform3D();

	private CanvasPeer cp;
	private Canvas3D canvas;
	private Canvas3DJPanel canvasPanel;

	/**
	 * Loaded as a field initializer, so every construction of this class loads its own dome model,
	 * scaled by 50.
	 */
	private TransformGroup skyDomeTG = Utility3D.getModelFromFile(Path.ICE_SKY_ASE, "ICE_Dome02.ASE", "Dome",
			0f, 0f, 0f, // translation
			0f, 0f, 0f, // rotation
			50.0f // scale
			);
	private String currentSkyFile = null;

	private ArrayList lodGroups = new ArrayList();
	/**
	 * 10 is only an initial capacity; the list grows past it.
	 */
	private ArrayList seqList = new ArrayList( 10 ); // list of animations

	private ArrayList animList = new ArrayList();
	// list of animated 3d objects

	private ArrayList<Billboard3D> billboardList = new ArrayList<Billboard3D>();

	private IceBoxMainPanel mainPanel;
	private boolean rebuildQueue = true;

	private static ArrayList<Animation> animations;
	private static int currentAnimationIndex;

	private boolean enableSplineCameras = false;

	private int listenerId;

	private Switch gridSwitch = new Switch();
	private Switch floorSwitch = new Switch();
	private Switch skySwitch;
	private Vector<Pair<String, String>> floorTextures = new Vector<Pair<String, String>>();
	private Vector<FloorTextureSettings> textureSettings = new Vector<FloorTextureSettings>();
	public static FloorTextureSettings currentSetting;

	private boolean isKilledYet = false;

	/**
	 * Focus lost. Defaults to false
	 */
	private boolean focusLost = false;

	private Point3f lastCamPosition = new Point3f();
	private Point3f lastCamTarget = new Point3f();

	private float stepIncrement = 5.0f;

	private float movementMultiplierX = 1.0f;
	private float movementMultiplierY = 1.0f;

	private final Point3f tempTranslationStep = new Point3f();
	private float xTranslateStep = 0.0f;
	private float zTranslateStep = 0.0f;
	private float yTranslateStep = 0.0f;

	private final Point3f tempRotationStep = new Point3f();

	private float yRotateStep = 0.0f;
	private float xRotateStep = 0.0f;


	private float rotationMultiplier = MAX_ANGLE_MULTIPLIER;

	private float rotationIncrement = DEFAULT_CAMERA_ANGLE_INCREMENT;

	/**
	 * Math.PI is a double, so this is computed in double as -pi/2 (-90 degrees) despite the 2f
	 * literal.
	 */
	@Deprecated
	private double cameraAngleH = -Math.PI / 2f;
	@Deprecated
	private double cameraAngleV = 0.0;

	private Point3f camPositionStart;
	private Point3f camTargetStart;
	private Vector3f camDirectionalOrientationStart;

	private Point3f camPositionEnd;
	private Point3f camTargetEnd;
	private Vector3f camDirectionalOrientationEnd;


	private float camMoveTimeTotal = 0;
	private float camMoveTimeSoFar = 0;

	private boolean doScreenShot = false;
	private boolean captureAllBookmarks = false;
	private boolean generatingBookmarksForProposalEnd = false;

	private AnimatingStateManager animatingManager = new AnimatingStateManager();


	private Point3f camPositionPoint = new Point3f();

	private Solution solution;
	private Solution stampableSolution;
	private Solution snappableSolution;
	private Ice3dPanel parentContainer;
	private JFrame parentFrame;

	private CanvasMouseListener canvasListener;
	private CanvasKeyBindings canvasKeyBindings;


	/**
	 * 1e-10f is a nonzero float, but float precision near 1 is about 1.2e-7. Adding it to 1.0f
	 * leaves 1.0f, so it only matters next to values that are themselves near zero.
	 */
	private float almostZero = 0.0000000001f;

	/**
	 * A distinct boxed object built with new, so its monitor is not shared with the cached
	 * Integer.valueOf(0). Autoboxing or valueOf here would share the lock with any other code that
	 * locks the cached zero.
	 */
	private Integer pickParamsMutex = new Integer(0);
	// access this before using any of the picking parameters below.
	private int mouseX = 0;
	private int mouseY = 0;
	private int mousePressedX = 0;
	private int mousePressedY = 0;
	private int oldMouseX = 0;
	private int oldMouseY = 0;
	private boolean controlDown = false; // control key is pressed or not

	/**
	 * All three points have y = 0, so this is the horizontal plane y = 0 through the origin.
	 */
	private Plane xzPlane = Utility3D.createPlane(new Point3f(),
			new Point3f(1, 0, 1),
			new Point3f(-1, 0, 1));

	private boolean pan = false;

	private float angleDelta = 0.0f;

	private Point3f commonGCenter = new Point3f();
	private float zDelta = 0.0f;

	private Paintable mouseOverSelEnt = null;

	private Point3f xzPressPoint = new Point3f();
	private Point3f xzReleasePoint = new Point3f();
	private Point3f xzPoint = new Point3f();
	private Point3f xzOldPoint = new Point3f();

	private int viewState = VIEW_PERSPVIEW_STATE;

	/**
	 * Starts at NO_INTERACTION, because the int default 0 would mean ENT_ROTATION.
	 */
	private int interactionMode = NO_INTERACTION;
	private int prevInteractionMode = NO_INTERACTION;

	private boolean drawStampable = false;
	private boolean drawSnappable = false;


	private boolean openDoors = false;

	private Collection<Utility3D.DoorState> doors;

	private CameraSpinThread spinThread;

	private boolean spinOn = false;

	private BookMark preSpinBookMark;

	private boolean ready = false;

	// Scripted Camera Control
	// =======================

	private boolean cameraIsOnScript = false;


	private boolean cameraIsOnSpline = false;

	private CatmullRomSpline camPositionSpline = new CatmullRomSpline();

	private CatmullRomSpline camTargetSpline = new CatmullRomSpline();

	private CatmullRomSpline camTargetOrientSpline = new CatmullRomSpline();

	private Controller3D activeControler = null;


	private boolean productHasLOD = false;
	private boolean disableRenderClock = false;

	private Scribable3D scribable = null;

	private Xith3DEnvironment env;

	/**
	 * One slot per background pass; indices run 0 to 2.
	 */
	private BackgroundRenderPass backgroundPass[] = new BackgroundRenderPass[3];

	private CleanUpPreProcess cleanUpPreProcess;

	private static Object scheduledScreenshotsLock;

	private static ArrayList<ScheduledScreenshot> scheduledScreenshots;

	private ShaderManager shaderManager = new ShaderManager();

	private static boolean REFLECTION_EFFECTS;
	private static boolean PLANAR_REFLECTION_EFFECTS;

	private static boolean isFinishedSceneGraph;

	private static boolean DEPTH_OF_FIELD_EFFECT_ENABLED;

	private static boolean planarReflectionEffectsNewValue;
	private static boolean planarReflectionEffectsNeedsUpdating;

	private static boolean reflectionEffectsNewValue;
	private static boolean reflectionEffectsNeedsUpdating;

	/**
	 * Static, so one reference is shared across all instances.
	 */
	private static ControlView3D instance;

	private static boolean uiInitialized;
	private static ArrayList<JMenuItem> bookmarkPopups;

	int minIndex;
	int maxIndex;

	private static volatile boolean goToNextFrame;
	private static volatile boolean cameraIsSet;

	/**
	 * 0.61 rad is about 34.95 degrees, so the full vertical field of view is about 69.9 degrees.
	 */
	public static final float  FIELD_OF_VIEW_HALF_VERTICAL_ANGLE_RADIANS = 0.61f;


	private Ray transformedRay = null;

	private float[] cameraLookAtValues = new float[9];

	private boolean capturingScreenshot = false;

	private static boolean debugAddShapes;

	private static long bytesAdded;

	@SuppressWarnings("unused")
	private Point3f p1 = new Point3f(0, 0, 0);
	@SuppressWarnings("unused")
	private Point3f p2 = new Point3f(100, 0, 0);
	@SuppressWarnings("unused")
	private Point3f p3 = new Point3f(100, 0, -100);
	@SuppressWarnings("unused")
	private Point3f p4 = new Point3f(0, 0, -100);

	private boolean discoveredNotOpen = false;
	private long renderCount = 0;
	private long renderGoal = 1;

	@SuppressWarnings("unused")
	private static boolean correctedValues;
	@SuppressWarnings("unused")
	private static Matrix4f correctionViewMatrix;
	@SuppressWarnings("unused")
	private static double newCameraFov;

	private static boolean setCameraPosition;
	@SuppressWarnings("unused")
	private static Matrix4d newCameraPosition;


	// system property names for Java2D and JOGL rendering
	public static final String SYSTEM_PROPERTY_DIRECT_3D = "sun.java2d.d3d";
	/**
	 * Keys must match exactly the names the Java2D and JOGL runtimes read, or setting them has no
	 * effect.
	 */
	public static final String SYSTEM_PROPERTY_NO_DIRECT_DRAW = "sun.java2d.noddraw";
	public static final String SYSTEM_PROPERTY_JOGL_SINGLE_THREADED = "jogl.1thread";
	private static final float MOVE_THRESHOLD = 0.01f;
	private static final float ROTATION_TRESHOLD = 0.0001f;

	private boolean keepInBackground = false;

	private static HashSet<RealTimeEntity> realTimeEntities;

	private volatile boolean softLockAllowRender = true;

	private static boolean glassEffectChange;
	private static ArrayList<GlassReflectionShape> glassShapes;

	private static ArrayList<ReflectionShape> reflectionShapes;

	private final ArrayList<Texture2D> texturesToFree = new ArrayList<Texture2D>();

	private static boolean XithStopped;

	private Ray mouseMovedRay = null;

	private static Point3f pickRayOrigin;
	private static Vector3f pickRayDirection;
	private static Transform3D rayTransform;
	private static Matrix4f rayMatrix;

	private int standardCursor = -1;

	private long lastMouseInteraction = 0;

	public static boolean showingILines;
	public static boolean showing3DWires;
	public static boolean isDoorAnimation;
	public static final float TILT_FACTOR = 0.25f;

	/**
	 * A map from each key to itself works as a set: queuing the same grip twice keeps one entry.
	 */
	private static HashMap<GripShape3D, GripShape3D> gripsUpdateQueue;
	private static HashMap<TweakerToolSet3D, TweakerToolSet3D> tweakersUpdateQueue;
	/**
	 * A later put for the same entity replaces the earlier Boolean, so only the last queued value
	 * per entity survives.
	 */
	private static HashMap<TransformableEntity, Boolean> selectionUpdateQueue;

	private Shape3D lastDrawnPickShape = null;

	public static Color pickedShapeColor;
	private static Texture2D gradientTexture;
	private static TransformGroup debugPickedGroup;
	private static Shape3D originalPickedShape;

	private Group previewBranch = new Group();

	private static Object update3DTransparencyLock;
	private static String updateTransLayerId;
	private static float updateTransValue;
	private static boolean update3DTransparency;

	private static ClayModelMode currentClayModelMode;
	private static int currentClayColorIndex;


	// weights for manual filtering based on mixed or full clay model
	private static final float[][] ClayModelWeights;
	private static final Vector3f TOP_VIEW_UP;
	private static final int MIN_CANVAS_DIMENSION = 30;
	private ScheduledScreenshot tempCurrentScreenshot;
	private static boolean updateBackgroundState;
	private static boolean fboAvailable;
	private static boolean backgroundUserImageLoaded;
	private Tuple3f lastPickedPoint = null;
	private static boolean requestCameraOverrideChange;
	private static CameraOverride nextCameraOverride;

	/**
	 * Keeps updating an entity's data separate from updating its scene graph, and supplies the
	 * shapes it contributes.
	 */
	public interface RealTimeEntity {
		void updateRealTimeData();

		void updateRealTimeSceneGraph();

		ArrayList<Shape3D> provideShapes();
	}

	private enum PickMode  {
		PICKING_TWEAKERS, PICKING_BOTH;
	}

}
