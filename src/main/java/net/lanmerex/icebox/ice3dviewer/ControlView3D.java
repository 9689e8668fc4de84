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
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icebox.ice3dviewer.initprocess.DOFEffectInitProcess;
import net.lanmerex.icebox.ice3dviewer.initprocess.OutputGLInfoInitProcess;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.dalmedex.icebox.icevision.ivdesktop.Ice3dClient;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMain3dViewAdapter;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.ui.cameras.bookmarks.BookmarksDialog;
import org.openmali.vecmath2.Colorf;
import org.xith3d.render.Renderer;
import org.xith3d.render.config.DisplayModeSelector;
import org.xith3d.render.config.FSAA;
import org.xith3d.render.preprocessing.FrustumCuller;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.utility.commandline.BasicApplicationArguments;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JTextField;
import net.lanmerex.icebox.ice3dviewer.video.IVVideoOverseer;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.ui.LegacyBookmarksDialog;
import net.lanmerex.utilities.IceDialog;
import net.dalmedex.IceRender;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icescenegraph.geometry.primitives.SphereGeneration;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import org.xith3d.render.DefaultRenderer;
import org.xith3d.scenegraph.primitives.BackgroundImage;
import org.xith3d.scenegraph.primitives.GeometryType;
import org.xith3d.scenegraph.primitives.SkyHemisphere;
import org.xith3d.scenegraph.primitives.SkySphere;
import java.io.File;
import javax.vecmath.Color3f;
import net.lanmerex.icelib.ui.userpreferences.IceFloatProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icescenegraph.Ice3dBaseClass;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.audio.SceneAudioPlayer;
import net.dalmedex.finalrender.FinalRenderTest;
import org.xith3d.scenegraph.ExponentialFog;
import org.xith3d.scenegraph.SpotLight;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScreenCaptureDialog;
import net.lanmerex.icebox.ice3dviewer.texturecapturer.VoxelTextureCapturer;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.xith3d.render.OpenGLInfo;
import org.xith3d.render.jsr231.GLSLShaderProgramStateUnitPeer;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import net.lanmerex.icebox.ice3dviewer.screenshot.SaveScreenshotThread;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.viewers.IEViewer;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.main.commandmodules.CommandQueue;
import net.dalmedex.ui.gl.IvHud;
import org.xith3d.loop.UpdatingThread;
import org.xith3d.loop.opscheduler.impl.ScheduledOperationImpl;
import org.xith3d.render.OpenGLProcess;
import org.xith3d.scenegraph.TriangleArray;
import java.util.List;
import java.util.Map;
import javax.swing.SwingUtilities;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.TextureUnit;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DesignEntity;
import net.lanmerex.icelib.ui.AttributeExplorer;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorLayer;
import net.dalmedex.xith.util.debug.FxFinishesAssigner;
import net.dalmedex.xith.util.debug.FxFinishesEditor;
import net.dalmedex.xith.util.debug.FxFinishesViewer;
import java.awt.Graphics;
import javax.imageio.ImageIO;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.ext3d.IceAnimationBG;
import net.lanmerex.icelib.ext3d.IceTextureSequenceBG;
import net.lanmerex.icelib.main.commandmodules.Command;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Texture;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import org.jagatoo.input.devices.components.MouseButtons;
import org.xith3d.picking.PickingLibrary;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.tiles.GenericCutout;
import net.dalmedex.industry.walls.tiles.GenericTile;
import org.xith3d.scenegraph.View;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorThread;
import net.lanmerex.icelib.ext3d.IceEntityGroup;
import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.LinePattern;
import org.jagatoo.opengl.enums.ShadeModel;
import org.jagatoo.opengl.enums.TestFunction;
import org.xith3d.picking.PickResult;
import org.xith3d.scenegraph.Leaf;
import org.xith3d.scenegraph.LineAttributes;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icebox.utilities.ImageMemoryViewer;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.images.GLTexture;
import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.xith3d.loop.opscheduler.OperationScheduler;
import org.xith3d.render.RenderPassConfig;
import org.xith3d.scenegraph.Geometry;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron;
import java.awt.KeyboardFocusManager;
import java.util.Set;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.icebox.icerender.IceRenderClient;

/**
 * Main 3D view. It owns the scene graph root, the background sky passes, camera spin and bookmark
 * playback, and the frame handshake used while rendering an animation.
 *
 * Render loop for the 3D view. It builds the root, static and solution groups, and turns mouse,
 * keyboard and controller input into camera moves scaled by the step and rotation increments.
 *
 * 3D view of the current solution; drives its rendering, camera and screenshots.
 *
 * Render loop for the 3D view: holds the scene root, the static group and the solution branch, and
 * takes model, picking, HUD, screenshot, preference and controller callbacks.
 *
 * The 3D view's render loop. It handles picking, data model events and input devices. One instance
 * is reachable through getControlView3D, and the static helpers do nothing while it is null.
 *
 * The 3D view's render loop. It also handles picking, HUD, screenshot, preference, 3D mouse and
 * Xbox controller callbacks. Much of its state is static, so it is shared by the one active view.
 */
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

	static {
		// Runs once at class initialization, before the later static initializers in this file.
		Ice3dClient.init();
	}


	private static final float CONNEXION_3D_MOUSE_ROTATION_ANGLE_FACTOR = 1.5f;
	private static final int KEYBOARD_ROTATE_ANGLE_FACTOR = 2;
	private static final int MOUSE_ROTATE_ANGLE_FACTOR = 60;
    private static Texture2D backgroundGradientTexture;  // Gradient background
    private static Texture2D backgroundSkyTexture1;  // Sky background
	private static Texture2D backgroundSkyTexture2;
	private static Texture2D backgroundSkyTexture3;
	private static Texture2D backgroundSkyUserChoice;
	private static IceResource backgroundUserChoiceFile;
    /**
     * Depth of field rendering effect
     */
	private static DOFEffect dofEffect;
    /**
     * The settings of the depth of field effect.
     */
	private static DOFEffectSettings dofEffectSettings = new DOFEffectSettings();
 	/** revision keyword of this file */
 	protected static String 		version = "$Revision$";
 	// default sky texture file
 	public static final String 		defaultSkyImageFile = Path.ICE_SKY_IMAGES_SKY;

	private boolean usingMouse = false;


        /**
         * volatile makes writes to this flag from another thread visible to the movement methods.
         * usingMouse has no such guarantee.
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

 	/**
 	 * Taken from IceBoxApp when the class is initialized; later changes there are not picked up.
 	 */
 	public static float MIN_CAMERA_POSITION = IceBoxApp.CAMERA_HEIGHT_LIMIT;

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

    // counts down on each door step; below zero the door animation is turned off
    private int animationFailSafeCount;

	/**
	 * Starts out picking both kinds of targets.
	 */
	private PickMode pickMode = PickMode.PICKING_BOTH;

	/** Flag indicating if we should render the next frame */
	private static volatile boolean needToRender = true;
	/**
	 * Flag for checking if we need to rerender all the dynamic clusters before
	 * the next frame is rendered.
	 */
	private static volatile boolean needToMarkClusters = false;

	private volatile boolean firstSinceRender = true;
	private volatile boolean mouseInteraction = false;
    /**
     * Static, so setCtrlPressed on any instance changes the flag for every view.
     */
    private static boolean ctrlPressed;


	private CameraOverride cameraOverride = null;

	/** The manager of all 3D UI Tweakers. */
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

 	/* Lock used for ensuring thread safety with interactions between model thread and Xith3D's thread */
 	private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
 	/* ReadLock used by the Xith3D thread for ensuring proper locking between Xith3D and the model thread when getting the scene graph */
 	private static final ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
 	/** WriteLock used by the model thread for editing the scene graph */
 	private static final ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

 	/* Default application arguments */
 	public static OpenGLLayer DEFAULT_OGL_LAYER = OpenGLLayer.JOGL_AWT;
	public static DisplayMode DEFAULT_DISPLAY_MODE;
 	public static final DisplayMode.FullscreenMode DEFAULT_FULLSCREEN = DisplayMode.WINDOWED_UNDECORATED;
 	public static final boolean DEFAULT_VSYNC = DisplayMode.VSYNC_ENABLED;
 	/**
 	 * Whether to recover from exceptions thrown by Xith3D. On by default; setting the system property
 	 * com.ice-edge.3d.recover_from_xith_exceptions to false turns it off.
 	 */
	public static boolean RECOVER_FROM_XITH_EXCEPTIONS = true;

	static {
		String recover_from_xith_exceptions = System.getProperty("com.ice-edge.3d.recover_from_xith_exceptions");
		// Only the exact, case-sensitive string "false" disables recovery. Any other value, such
		// as "FALSE" or "no", leaves it on.
		if ((recover_from_xith_exceptions != null) && recover_from_xith_exceptions.equals("false")) {
			RECOVER_FROM_XITH_EXCEPTIONS = false;
		}
	}

	protected static int nextIndex;

	/** Point of view and direction camera */
	Camera camera;
	// HUD for ivDesktop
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

	/** Perspective Render Pass */
	RenderPass m_prspctvRenderPass;
	RenderPass m_orthoRenderPass;

	SceneGraphShaderManager sceneGraphShaderManager = null;
	SuperShapeFactory superShapeFactory = null;

	private static boolean useSimpleShaders;
	private boolean checkForShaderErrors = false;

	/**
	 * next lighting rebuild should force use of all lights and properly exchange textures rather than a fast
	 * update of just selection and status changes.
	 */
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

	/**Branch group loaded with solution shape3D nodes */
	private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup();

    /**
     * The group holding the foreground nodes.
     */
    private BranchGroup foregroundGroup = new BranchGroup();
	// to this, this
	// can be
	// manipulated
	// by
	// mouse.

	private Group stampableBranch1 = new Group(); // used by 3D stamping mode,
	// this guy gets
	// detached from root
	// when mode ends.

	/**Holds snappable and stampable objects **/
	private Group stampableBranch2 = new Group();

	private Group snappableBranch1 = new Group(); // used by 3D stamping mode,
	// this guy gets
	// detached from root
	// when mode ends.

	private Group snappableBranch2 = new Group();

	/**Holds snappableBranch2 in a Switch **/
	private Switch snappableSwitch = new Switch();

	/**Holds stampableBranch2 in a Switch **/
	private Switch stampableSwitch = new Switch();

 	private ForegroundRenderPass foregroundPass;	// used to paint things "in front" of the 3D scene

    // x-z mouse cursor
    private TransformGroup mouseCursorTG = new TransformGroup();
	private Transform3D mouseCursorT = new Transform3D();

	private TransformGroup stampableTG = new TransformGroup();
	private Transform3D stampableT = new Transform3D();

	private TransformGroup snappableTG = new TransformGroup();
	private Transform3D snappableT = new Transform3D();

	private CanvasPeer cp;
    /// External Components such as JFrames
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

    /**
     * Holds IceBranchGroup entries, as cast in setupLods.
     */
    private ArrayList lodGroups = new ArrayList<>();
	/**
	 * 10 is only an initial capacity; the list grows past it.
	 */
    /**
     * Holds IceTextureSequenceBG entries, as cast in setupSeqs.
     */
    private ArrayList seqList = new ArrayList<>(10);

    /**
     * Holds IceAnimationBG entries, as cast in setupAnims.
     */
    private ArrayList animList = new ArrayList<>();
	// list of animated 3d objects

	private ArrayList<Billboard3D> billboardList = new ArrayList<Billboard3D>();

	private IceBoxMainPanel mainPanel;
    /**
     * Starts true so a rebuild is pending from the start; rebuildScene sets it again.
     */
    private boolean rebuildQueue = true;

 	private static ArrayList<Animation> animations = new ArrayList<Animation>();
	private static int currentAnimationIndex;

	// cameras
	private boolean enableSplineCameras = false;

	private int listenerId;

    /**
     * The switch that controls the grid display.
     */
    private Switch gridSwitch = new Switch();

	{
		this.gridSwitch = new Switch();
	}	
	private Switch floorSwitch = new Switch();
	private Switch skySwitch;
    /**
     * Index-aligned with textureSettings and with the children of floorSwitch.
     */
    private Vector<Pair<String, String>> floorTextures = new Vector<>();
	private Vector<FloorTextureSettings> textureSettings = new Vector<FloorTextureSettings>();
	public static FloorTextureSettings currentSetting;

	private boolean isKilledYet = false;

	/**
	 * Focus lost. Defaults to false
	 */
	private boolean focusLost = false;

	// Used to track where the camera has been
	private Point3f lastCamPosition = new Point3f();
	private Point3f lastCamTarget = new Point3f();

        /**
         * This is bounded to the range 0.1 to 55 only by increaseStep and decreaseStep.
         * setSpeedToFastDefault sets 50 directly.
         */
        private float stepIncrement = 5.0f;

	private float movementMultiplierX = 1.0f;
	private float movementMultiplierY = 1.0f;

	private final Point3f tempTranslationStep = new Point3f();
	private float xTranslateStep = 0.0f;
	private float zTranslateStep = 0.0f;
	private float yTranslateStep = 0.0f;

	// used for incremental rotating
	private final Point3f tempRotationStep = new Point3f();

	private float yRotateStep = DEFAULT_CAMERA_ANGLE_INCREMENT;
	private float xRotateStep = DEFAULT_CAMERA_ANGLE_INCREMENT;


	private float rotationMultiplier = MAX_ANGLE_MULTIPLIER;

	private float rotationIncrement = DEFAULT_CAMERA_ANGLE_INCREMENT;

    @Deprecated
    private double cameraAngleH = -Math.PI / 2;
	@Deprecated
	private double cameraAngleV = 0; // radians

	/**
	 * USED FOR IMMEDIATE TWEEN, ignore for spline
	 */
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

  /** Keep track of the booleans for the animating states */
  private AnimatingStateManager animatingManager = new AnimatingStateManager();


	private Point3f camPositionPoint = new Point3f();

	/**Parent solution for 3DView**/
	private Solution solution;
	/**Solution used when editing a stampableEntity**/
	private Solution stampableSolution;
	/**Solution used when editing a snappableEntity**/
	private Solution snappableSolution;
	private Ice3dPanel parentContainer;
	private JFrame parentFrame;

	private CanvasMouseListener canvasListener;
 	// localized key binding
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

    // radians
    private float angleDelta = 0;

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

	// used as an override that checks to see if the camera is on a script.
	private boolean cameraIsOnScript = false;


	/**
	 * USED FOR BOOKMARK SPLINE CAMERA
	 */
	private boolean cameraIsOnSpline = false;

	private CatmullRomSpline camPositionSpline = new CatmullRomSpline();

	private CatmullRomSpline camTargetSpline = new CatmullRomSpline();

	private CatmullRomSpline camTargetOrientSpline = new CatmullRomSpline();

	private Controller3D activeControler = null;


 	// set when the product or one of the plugins asks for 3D level of detail
 	private boolean productHasLOD = false;
	private boolean disableRenderClock = false;

	private Scribable3D scribable = null;

	/** The Xith3D environment this view renders in. */
	private Xith3DEnvironment	env;

    /**
     * Indexed by BackgroundsDialog.BackgroundMappingType ordinal (SPHERICAL, HEMISPHERICAL,
     * WINDOW), one pass per slot.
     */
    private BackgroundRenderPass[] backgroundPass = new BackgroundRenderPass[3];

	private CleanUpPreProcess cleanUpPreProcess;

 	private static Object scheduledScreenshotsLock = new Object();

 	private static ArrayList<ScheduledScreenshot> scheduledScreenshots = new ArrayList<ScheduledScreenshot>();

	private ShaderManager shaderManager = new ShaderManager();

 	private static boolean REFLECTION_EFFECTS = true;
 	private static boolean PLANAR_REFLECTION_EFFECTS = true;

	/**
	 * Reports whether the scene graph has been built once, through isBuiltOnce.
	 */
	private static boolean isFinishedSceneGraph = false;

 	static {
		// Seeds the single empty animation that the getters rely on. The bookmarks dialog is
		// refreshed only after that animation exists.
		animations.add(new Animation());
		BookmarksDialog.refreshBookmarksDialog();
	}

 	private static boolean DEPTH_OF_FIELD_EFFECT_ENABLED = true;

 	private static boolean planarReflectionEffectsNewValue = true;
	private static boolean planarReflectionEffectsNeedsUpdating;

 	private static boolean reflectionEffectsNewValue = true;
	private static boolean reflectionEffectsNeedsUpdating;

	/**
	 * Static, so one reference is shared across all instances.
	 */
	private static ControlView3D instance;

 	// the UI only needs to (and should) initialize once
 	private static boolean uiInitialized = false;
	private static ArrayList<JMenuItem> bookmarkPopups;

    /**
     * Kept as fields because the text-field listeners in renderAnimation assign them, which
     * anonymous classes cannot do to locals.
     */
    int minIndex;
	int maxIndex;

	/**
	 * Both flags are static, so every ControlView3D instance shares them. Volatile makes a write
	 * from the render side visible to a thread polling in waitUntilIceRenderSaysMove.
	 */
	private static volatile boolean goToNextFrame = false;
	private static volatile boolean cameraIsSet;

	/**
	 * 0.61 rad is about 34.95 degrees, so the full vertical field of view is about 69.9 degrees.
	 */
	public static final float  FIELD_OF_VIEW_HALF_VERTICAL_ANGLE_RADIANS = 0.61f;


	private Ray transformedRay = null;

	/**
	 * array that receives the camera look-at information, initialized to 9 cells
	 */
	private float[] cameraLookAtValues = new float[9];

	private boolean capturingScreenshot = false;

	private static boolean debugAddShapes;

	private static long bytesAdded;

	// these next four variables are used when debugging add shapes.
	private Point3f p1 = new Point3f(0,0,0);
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
	private static Matrix4f correctionViewMatrix = new Matrix4f();

	static {
		correctionViewMatrix.setIdentity();
	}
	private static double newCameraFov = 75;

	private static boolean setCameraPosition;
	private static Matrix4d newCameraPosition = new Matrix4d();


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

	private static HashSet<RealTimeEntity> realTimeEntities = new HashSet<RealTimeEntity>();

	private volatile boolean softLockAllowRender = true;

	private static boolean glassEffectChange;
	private static ArrayList<GlassReflectionShape> glassShapes = new ArrayList<GlassReflectionShape>();

	private static ArrayList<ReflectionShape> reflectionShapes = new ArrayList<ReflectionShape>();

	/** textures waiting to be freed in the render loop */
	private final ArrayList<Texture2D> texturesToFree = new ArrayList<Texture2D>();

	private static boolean XithStopped = true;

	private Ray mouseMovedRay = null;

	// For picking with rays
	private static Point3f pickRayOrigin = new Point3f();
	private static Vector3f pickRayDirection = new Vector3f();
	private static Transform3D rayTransform = new Transform3D();
	private static Matrix4f rayMatrix = new Matrix4f();

	private int standardCursor = -1;

	private long lastMouseInteraction = 0;

	public static boolean showingILines;
	public static boolean showing3DWires;
	public static boolean isDoorAnimation;
	public static final float TILT_FACTOR = 0.25f;

	private static HashMap<GripShape3D, GripShape3D> gripsUpdateQueue = new HashMap<GripShape3D, GripShape3D>();
	private static HashMap<TweakerToolSet3D, TweakerToolSet3D> tweakersUpdateQueue = new HashMap<TweakerToolSet3D, TweakerToolSet3D>();
	private static HashMap<TransformableEntity, Boolean> selectionUpdateQueue = new HashMap<TransformableEntity, Boolean>();

	/**
	 * Marker sphere drawn at the last picked point
	 */
	private Shape3D lastDrawnPickShape = null;

	public static java.awt.Color pickedShapeColor = new java.awt.Color(0.7f, 0.9f, 0.8f);
	// background texture used for the custom gradient.
	private static Texture2D gradientTexture;
	private static TransformGroup debugPickedGroup;
	private static Shape3D originalPickedShape;

	private Group previewBranch = new Group();

	// used to adjust the transparency of the 3D viewer's UI elements
	private static Object update3DTransparencyLock = new Object();
	private static String updateTransLayerId = "";
	private static float updateTransValue;
	private static boolean update3DTransparency;

	private static ClayModelMode currentClayModelMode = ClayModelMode.MIXED_MODE;
	private static int currentClayColorIndex;


	private static final float[][] ClayModelWeights = { {0.000f,0.000f,0.000f}, {12.500f,0.000f,-12.500f}};
	private static final Vector3f TOP_VIEW_UP = new Vector3f(0.0f,0.0f,-1.0f);
	private static final int MIN_CANVAS_DIMENSION = 30;
	private ScheduledScreenshot tempCurrentScreenshot;
	private static boolean updateBackgroundState = true;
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
		public void updateRealTimeData();

		public void updateRealTimeSceneGraph();

		public ArrayList<Shape3D> provideShapes();
	}

	private enum PickMode  {
		PICKING_TWEAKERS, PICKING_BOTH;
	}

	private static BasicApplicationArguments getDefaultAppArguments() {
 		BasicApplicationArguments result = null;

 		// Returns null in a headless environment, and DEFAULT_DISPLAY_MODE is only assigned on
 		// this path. The constructor reads the canvas construction info from this result, so it
 		// needs a non-headless environment.
 		if (!GraphicsEnvironment.isHeadless()) {
 			DEFAULT_DISPLAY_MODE = DisplayModeSelector.getImplementation(DEFAULT_OGL_LAYER).getBestMode(
 				800, 600, 32);

 			FSAA fsaa;
 			// Maps the sample count to the nearest supported FSAA level: 1–2 gives 2x, 3–6 gives
 			// 4x, 7–12 gives 8x, anything above gives 16x. For example, 4 samples gives ON_4X.
 			// Zero or a negative count turns antialiasing off.
 			if ( IceBoxApp.NUM_OF_SAMPLES > 0 ) {
 				if (IceBoxApp.NUM_OF_SAMPLES <= 2) {
 					fsaa = FSAA.ON_2X;
 				} else if (IceBoxApp.NUM_OF_SAMPLES <= 6) {
 					fsaa = FSAA.ON_4X;
 				} else if (IceBoxApp.NUM_OF_SAMPLES <= 12) {
 					fsaa = FSAA.ON_8X;
 				} else {
 					fsaa = FSAA.ON_16X;
 				}
 			} else {
 				fsaa = FSAA.OFF;
 			}

 			result = new BasicApplicationArguments(DEFAULT_OGL_LAYER, DEFAULT_DISPLAY_MODE, DEFAULT_FULLSCREEN, DEFAULT_VSYNC, fsaa, false);
 		}

 		return result;
 	}

	public static boolean draw2dOn3dFloorEnabled(){
		return m_draw2dOn3dFloor;
	}

	public static boolean draw3dOrthogonal(){
		return m_draw3dOrthogonal;
	}

	public static ArrayList<Animation> getAnimations(){
		return animations;
	}

	public static Animation getCurrentAnimation(){
		if( animations.size()>0){
			// An out-of-range index is reset to 0 and that correction is stored. This is what
			// makes the unchecked setCurrentAnimationIndex tolerable.
			if( currentAnimationIndex<0 || currentAnimationIndex>=animations.size() )
				currentAnimationIndex=0;
			return animations.get( currentAnimationIndex );
		}
		else{
			logger.error(  "No animations.  Should always be at least one animation (even if empty)." );
		}
		// Null comes back only when the list is empty. The static initializer always adds one
		// animation, so the list starts non-empty.
		return null;
	}

	public static ArrayList<BookmarkScene> getCurrentAnimationBookmarks(){
		Animation anim = getCurrentAnimation();
		if( anim != null ){
			return anim.getBookmarks();
		}
		else{
			logger.error(  "No animations or bookmarks/scenes... Should always be at least one animation (even if empty)." );
		}
		return null;
	}

	public static int getCurrentAnimationIndex(){
		return currentAnimationIndex;
	}

	/**
	 * No bounds check is done here; getCurrentAnimation repairs an invalid index on its next call.
	 */
	public static void setCurrentAnimationIndex( int index ){
		currentAnimationIndex = index;
	}

	public static void setCurrentAnimation( Animation anim ){
		for( int i = 0; i < animations.size(); i ++ ){
			// Matches by identity, not equals(). If the animation is not in the list, the current
			// index stays unchanged.
			if( animations.get( i ) == anim ){
				currentAnimationIndex = i;
				break;
			}
		}
	}

	public static void setDepthOfFieldUsage( boolean enabled ){
		DEPTH_OF_FIELD_EFFECT_ENABLED = enabled;
	}
	
	public static boolean getDepthOfFieldUsage(){
		return DEPTH_OF_FIELD_EFFECT_ENABLED;
	}
	
	private static void setReflectionEffectsImmediate( boolean newValue ){
		logger.info("setReflectionEffectsImmediate = " + newValue);
		// Chrome clusters are cleared before the flag is turned off. Clearing the pending flag
		// drops any value still queued by setReflectionEffectsDelayed.
		if(!newValue)
			ChromeCluster.clearClusters();
		REFLECTION_EFFECTS = newValue;
		reflectionEffectsNeedsUpdating = false;

	}
	
	/**
	 * Only records the request. The value takes effect when setPlanarReflectionEffectsImmediate
	 * applies it and clears the flag.
	 */
	public static void setPlanarReflectionEffects( boolean newValue ){
		planarReflectionEffectsNewValue = newValue;
		planarReflectionEffectsNeedsUpdating = true;
	}

	private static void setPlanarReflectionEffectsImmediate( boolean newValue ){
		PLANAR_REFLECTION_EFFECTS = newValue;
		planarReflectionEffectsNeedsUpdating = false;
		// Lighting depends on the planar reflection setting, so it is rebuilt right after the flag
		// changes.
		getAnInstance().refreshLighting();
	}

	public static void setReflectionEffectsDelayed( boolean newValue ){
		// Only records the request and asks for a frame. setReflectionEffectsImmediate applies the
		// value and clears the flag.
		reflectionEffectsNewValue = newValue;
		reflectionEffectsNeedsUpdating = true;
		setNeedToRender();

	}

	public static boolean hasReflectionEffects(){
		// True only while reflection effects are on and either frame buffer objects are available
		// or the UI has not been initialized yet. Before UI setup the result follows
		// REFLECTION_EFFECTS alone.
		if( REFLECTION_EFFECTS && ( fboAvailable || !fboAvailable && !uiInitialized )){
			return true;
		}else{
			return false;
		}
	}

	public static boolean hasPlanarReflectionEffects(){
		return PLANAR_REFLECTION_EFFECTS;
	}

	/**
	 * Returns the current instance of the ControlView3D class
	 * or creates a new instance and returns it if none exist.
	 *
	 * @return the ControlView3D instance
	 */
	public static ControlView3D startControlView3D( Ice3dPanel iv, JFrame parent, Solution solution ){
		// Singleton. The solution argument is used only by the first call, and later calls return
		// the existing instance without looking at it.
		if (instance==null){
			instance = new ControlView3D( solution );
		}
		// The UI is wired once for the whole process and only when a panel is supplied. A call
		// with a null panel leaves the UI uninitialized, so a later call can still set it up.
		if( uiInitialized==false && iv != null && instance != null ){
			instance.initializeUIForControlView3D( iv, parent );
		}
		return instance;
	}

	/**
	 * Initializes the UI components of ControlView3D that aren't meant
	 * to just be created once.
	 *
	 * @param iv The panel which the ControlView3D will be contained in
	 * @param parent The Frame in which the panel is contained
	 */
	private void initializeUIForControlView3D(Ice3dPanel iv, JFrame parent){
		parentFrame = parent;

		parentContainer = iv;
		// cp is assigned in the constructor, so this must run after construction.
		Component comp = (Component)cp.getComponent();
		// localized key binding
		canvasKeyBindings = new CanvasKeyBindings( this, iv );


		parentContainer.addCanvas( canvasPanel );
		parentContainer.validate();

		canvasListener = new CanvasMouseListener(this);
		canvas.getRenderOptions().setVBOsEnabled( true );
		canvas.getRenderOptions().setLightingEnabled(false);
		canvas.getRenderOptions().setGLErrorChecksEnabled( true );

		final String traceProperty = System.getProperty("setGLTracingEnabled");
		// Tracing is turned on only for the exact value "true".
		if (traceProperty != null  && traceProperty.equals("true")) {
			canvas.getRenderOptions().setGLTracingEnabled( true );
		}

		comp.addMouseListener(canvasListener);

		comp.addMouseMotionListener(canvasListener);
		comp.addMouseWheelListener(canvasListener);

		canvas.getRenderer().setTransparentSortingPolicy(Renderer.TransparentSortingPolicy.SORT_BOUNDING_SPHERE_AND_EYE_RAY_INTERSECTION);
		canvas.getRenderer().setOpaqueSortingPolicy(Renderer.OpaqueSortingPolicy.SORT_NONE);

		// video exporting
		setupVideoExport();

		canvas.getPeer().addInitProcess( new OutputGLInfoInitProcess() );

		// Depth-Of-Field relation to the camera
		canvas.getPeer().addInitProcess( new DOFEffectInitProcess() );

		// Adapters are initialized after the init processes are registered and before the clean-up
		// pre-process is added.
		for( IceMain3dViewAdapter adapter: get3dViewAdapters() ){
			adapter.init( this, env );
		}

		cleanUpPreProcess = new CleanUpPreProcess();
		canvas.getPeer().getRenderPeer().addPreProcess( cleanUpPreProcess );

		setNeedToRender();

		// Set last, so hasReflectionEffects reports based on REFLECTION_EFFECTS alone until the
		// whole UI setup has run.
		uiInitialized = true;

	 }

	/**
	 * Constructor for the ControlView3D class.  Sets up the Xith3D environment,
	 * the canvas and the camera for the given solution.
	 *
	 */
	private ControlView3D( Solution solution ){
		// 6 meters distance away so we can see the floor nicely when we start
		env = new Xith3DEnvironment(6.0f, 0.0f, 6.0f, 0f, 0f, 0f, 0f, 1f, 0f, this );
	    // The environment must be attached before passes and the canvas are added to it below.
	    setXith3DEnvironment( env );

	 	setMaxFPS( 300.0f );

		FrustumCuller.setWhenCullingUseIgnoredBounds( true );

		Appearance.setDefaultStatic( true );

		// LOD is on if any of the three sources asks for it. The plugin check is skipped when an
		// earlier term is already true.
		productHasLOD = IceBoxApp.displayPanduit() || IceApp.TURN_ON_ONE_ICE || checkPluginsForLOD();

		Xith3DViewTransform.calcViewMatrix();
		setSolution( solution );
		solution.setViewer3D( this );

		//sky initialization
		initBackgroundSkyChoices();


		// Set up the root of the scenegraph.
		m_prspctvRenderPass =  env.addPerspectiveBranch( root );
		// Both passes render the same root. The parallel (orthographic) pass starts disabled, so
		// only the perspective view is drawn at first.
		m_orthoRenderPass = env.addParallelBranch( root );
		m_orthoRenderPass.getConfig().setFrontClipDistance(0.01f);
		m_orthoRenderPass.setEnabled(false);
		// Requires a non-null getDefaultAppArguments() result, that is, a non-headless
		// environment.
		canvasPanel = new Canvas3DJPanel( getDefaultAppArguments().getCanvasConstructionInfo() );
		env.addCanvas( canvasPanel );
		canvas = canvasPanel.getCanvas();
		canvas.setBackgroundStencil( 1 );
		canvas.setBackgroundColor( new Colorf( 0.9f, 0.9f, 0.9f, 1.0f ) );
		cp = canvas.getPeer();
		solution.setDirty(listenerId);
		rebuildQueue = true;

		 //setup the camera
		camera = new Camera();
		float fov = 70.0f;
		Vector3f worldUp = Ice3d.ice3dClient.getWorldUpVectorNormalized();
		// The camera starts 50 units up and looks down the negative z axis toward z = -150, with a
		// 70-degree field of view.
		camera.reset( new float[]{0f, 50, 1}, new float[]{0f, 50, -150}, new float[]{worldUp.x, worldUp.y, worldUp.z}, fov );

		cameraTransitionActive = false;

		// Front 2 and back 20000 give a 10000:1 far/near ratio, which bounds depth precision.
		env.getView().setBackClipDistance(20000);
		env.getView().setFrontClipDistance(2.0f);

		// Shares the perspective pass configuration, so foreground items use the same projection
		// as the scene.
		foregroundPass = new ForegroundRenderPass(m_prspctvRenderPass.getConfig());
		foregroundPass.setBranchGroup(foregroundGroup);
		env.addRenderPass(foregroundPass);

		clientTweakerManager = ControlView3DClientTweakerManager.getInstance();

	    frostedGlassFilter = new FrostedGlassFilter();
	    addPostProcessThreadSafe(frostedGlassFilter);

	    colorFilter = new ColorFilter();
	    addPostProcessThreadSafe(colorFilter);


		if( IceBoxConfiguration.isIceLabsEnabled() ){
			// keeps rendering while animations run and the canvas has focus
			Thread t = new Thread("3D_RefreshFocus"){
				@Override
				public void run() {
					// run until Xith3D stops
					while(!XithStopped){
						if( focusLost == false && !animList.isEmpty() ){
							setNeedToRender();
						}

						try {
							// An interrupt only shortens this sleep; the loop condition alone
							// decides when the thread ends.
							Thread.sleep( 50 );
						} catch (InterruptedException e) {
							//do nothing
						}
					}
				}
			};
			t.start();
		}
		currentTime = System.currentTimeMillis();
		// Marks construction complete only after the camera, passes and filters exist.
		ready = true;

		solution.setDirty(listenerId);
		setNeedToRender();
		// Stopping the loop destroys the environment rather than just pausing it.
		setStopOperation( StopOperation.DESTROY );

		refreshSplines();
	}

	private static boolean checkPluginsForLOD(){
		boolean result = false;
		// Results are OR-ed without short-circuiting, so every adapter's enable3DLOD is called.
		// With no adapters the result is false.
		for( IceCoreFeatureAdapter adapter: PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters() ){
			result |= adapter.enable3DLOD();
		}
		return result;
	}

    private void initBackgroundSkyChoices() {
        initBackgroundSkyChoices(GeometryType.INDEXED_TRIANGLE_STRIP_ARRAY, true);
    }

    /**
     * If the images fail to load, the error is only logged and the sky passes are still built with
     * whatever backgroundSkyTexture1 holds. All three passes are added to env but left disabled.
     */
    private void initBackgroundSkyChoices(GeometryType geometryType, boolean createTexture) {
        try {
            backgroundSkyTexture1 = ImagePool.getImagePool().getTexture(BackgroundsDialog.DEFAULT_PREDEFINED1_IMAGE, true, true);
            backgroundSkyTexture2 = ImagePool.getImagePool().getTexture(BackgroundsDialog.DEFAULT_PREDEFINED2_IMAGE, true, true);
            backgroundSkyTexture3 = ImagePool.getImagePool().getTexture(BackgroundsDialog.DEFAULT_PREDEFINED3_IMAGE, true, true);
        } catch (IOException e) {
            logger.error("Error loading predefined background images.");
        }

        // sky sphere
        Shape3D bckgSphere = Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.SPHERE, 5, null, true);

        SkySphere skySphere = new SkySphere(backgroundSkyTexture1, bckgSphere);
        skySphere.getConfig().setFrontClipDistance(0.01f);
        backgroundPass[BackgroundsDialog.BackgroundMappingType.SPHERICAL.ordinal()] = skySphere;
        env.addRenderPass(backgroundPass[BackgroundsDialog.BackgroundMappingType.SPHERICAL.ordinal()]);

        // sky hemisphere
        Shape3D bckgHemisphere = Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.HEMISPHERE_TOP, 5, null, true);

        SkyHemisphere skyHemisphere = new SkyHemisphere(backgroundSkyTexture1, bckgHemisphere);
        skyHemisphere.getConfig().setFrontClipDistance(0.01f);
        backgroundPass[BackgroundsDialog.BackgroundMappingType.HEMISPHERICAL.ordinal()] = skyHemisphere;
        env.addRenderPass(backgroundPass[BackgroundsDialog.BackgroundMappingType.HEMISPHERICAL.ordinal()]);

        BackgroundImage backgroundImage = new BackgroundImage(backgroundSkyTexture1, 1.0f, true);
        backgroundPass[BackgroundsDialog.BackgroundMappingType.WINDOW.ordinal()] = backgroundImage;
        env.addRenderPass(backgroundPass[BackgroundsDialog.BackgroundMappingType.WINDOW.ordinal()]);

        // Every pass starts disabled, so nothing is drawn until a caller enables one. recreateSky
        // does this through rendererUpdateBackgroundAccordingToOptions.
        for (BackgroundRenderPass pass : backgroundPass) {
            pass.setEnabled(false);
        }
    }

    /**
     * The old passes are removed before new ones are built. Without this, env would keep the
     * earlier passes alongside the new ones.
     */
    public void recreateSky(GeometryType geometryType, boolean createTexture) {
        for (BackgroundRenderPass pass : backgroundPass) {
            env.removeRenderPass(pass);
        }

        initBackgroundSkyChoices(geometryType, createTexture);
        rendererUpdateBackgroundAccordingToOptions();
    }

    private void setupVideoExport() {
        IVVideoOverseer.getInstance().initInstance(this);
        canvas.getPeer().addInitProcess(IVVideoOverseer.getInstance().getVideoInitProcess());
        canvas.getPeer().getRenderPeer().addPreProcess(IVVideoOverseer.getInstance().getVideoPreProcess());

        addPostProcessThreadSafe(IVVideoOverseer.getInstance().getVideoPostProcess());
    }

    /**
     * Adds the step and clamps the shared level to [0, 1]; for example 0.9 + 0.25 gives 1.0. The
     * solution is re-resolved only while the transparency toggle is on.
     */
    public void incrementTransparencyLevel(float transAmount) {
        IceBoxApp.TRANSPARENCY_LEVEL_3D += transAmount;
        if (IceBoxApp.TRANSPARENCY_LEVEL_3D < 0.0f) {
            IceBoxApp.TRANSPARENCY_LEVEL_3D = 0.0f;
        }

        if (IceBoxApp.TRANSPARENCY_LEVEL_3D > 1.0f) {
            IceBoxApp.TRANSPARENCY_LEVEL_3D = 1.0f;
        }

        if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
            resolveSolution();
    }

    public void showLayerControl() {
        if (mainPanel != null)
            mainPanel.showLayerControl();
    }

    public void setCtrlPressed(boolean ctrlPressed) {
        ControlView3D.ctrlPressed = ctrlPressed;
    }

    /**
     * With something selected, the first cancel only clears the selection. Bookmark playback stops
     * only when nothing is selected.
     */
    public void cancel() {
        if (solution != null && solution.getSelectedEntityCount() != 0)
            solution.unSelectAll();
        else
            stopLoopBookMarks();
    }

    /**
     * Runs only for prototype testers. Any previous camera is destroyed before it is replaced, and
     * camera must already exist to seed the new one's origin and target.
     */
    public void createCameraAndAddToSolutionFirstTime() {
    	if (IceBoxConfiguration.isPrototypeTester()) {
            Solution sol = getSolution();

            if(iceCamera != null) {
                iceCamera.destroy();
            }

            iceCamera = new IceCamera("Active Camera", Solution.typeObjectByName("IceCameraType"),
                                      Solution.optionObjectByName("IceCameraOption"));

            addCamera(sol);
            iceCamera.tryToUpdate(this, camera.getCameraOrigin(), camera.getCameraTarget(), null, null, true);
        }
    }

    /**
     * Each lock call must be matched by its release on the same thread, or other readers and
     * writers wait for good.
     */
    public static void getWriteLock() {
        wLock.lock();
    }

    public static void releaseWriteLock() {
        wLock.unlock();
    }

    public static void getReadLock() {
        rLock.lock();
    }

    public static void releaseReadLock() {
        rLock.unlock();
    }

    /**
     * Polls every 10 ms until the current frame finishes. Interrupts are swallowed, so it keeps
     * waiting, and the canvas renderer must be a DefaultRenderer.
     */
    public void waitUntilFrameFinished() {
        DefaultRenderer renderer = (DefaultRenderer)canvas.getRenderer();

        while (renderer.isRendering()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    public AnimatingStateManager getAnimatingManager() {
        return animatingManager;
    }

    /**
     * The argument is copied, so later changes to the caller's Point do not move mousePos.
     */
    public void setMousePos(Point mPos) {
        lastMousePos = mousePos;
        mousePos = new Point(mPos);
    }

    /**
     * Builds the scene graph under root. Switch children are added before setWhichChild(0), so
     * index 0 is branch 1. The shader manager and adapters get their groups only after those
     * groups are attached.
     */
    public void createWorld() {
        //Set Up SCENEGRAPH
        root.setPickable(true);

        root.addChild(solutionGroup);

        //Translate
        stampableT.setIdentity();
        stampableTG.setTransform(stampableT);
        snappableT.setIdentity();
        snappableTG.setTransform(snappableT);

        // the switches draw only one of their two branch groups
        snappableSwitch.addChild(snappableBranch1);
        snappableSwitch.addChild(snappableBranch2);
        snappableSwitch.setWhichChild(0);
        snappableTG.addChild(snappableSwitch);

        stampableSwitch.addChild(stampableBranch1);
        stampableSwitch.addChild(stampableBranch2);
        stampableSwitch.setWhichChild(0);

        superShapeFactory = new SuperShapeFactory(solutionGroup);


        stampableTG.addChild(stampableSwitch);
        root.addChild(snappableTG);
        root.addChild(stampableTG);
        root.addChild(staticGroup);
        root.addChild(previewBranch);


        sceneGraphShaderManager = new SceneGraphShaderManager(this, solutionGroup);

        for (IceMain3dViewAdapter adapter : get3dViewAdapters()){
            adapter.createWorld(staticGroup);
        }
    }

    public BookMark createBookMark(String bookName) {
        return new BookMark(bookName, camera.getCameraOrigin(), camera.getCameraTarget(), camera.getCameraUpVector());
    }

    public void addBookMark(BookmarkScene bookMark, boolean writeVCRDatToFile) {
        getCurrentAnimationBookmarks().add(bookMark);
        Ice3d.ice3dClient.bookmarksListChanged();
    }

    /**
     * Rebuilds all three splines together so that control point i of each comes from bookmark i.
     * With spline cameras off or no bookmarks, the splines keep their previous points.
     */
    private void refreshSplines() {
        if (enableSplineCameras && getCurrentAnimationBookmarks().size() > 0) {
            camPositionSpline.clearControlPoints();
            camTargetSpline.clearControlPoints();
            camTargetOrientSpline.clearControlPoints();

            for (BookmarkScene b : getCurrentAnimationBookmarks()) {
                camPositionSpline.addControlPoint(new Point3f(b.getOrigin()));
                camTargetSpline.addControlPoint(new Point3f(b.getTarget()));
                camTargetOrientSpline.addControlPoint(new Vector3f(b.getUp()));
            }
        }
    }

    /**
     * Works without an active view; then the splines are not refreshed and nothing is marked
     * modified.
     */
    public static void bookmarksListChanged() {
        ControlView3D controlView3D = getControlView3D();

        if (controlView3D != null) {
            controlView3D.refreshSplines();

            controlView3D.setIvDesktopHudVisibility();
        }

        savedItemChanged();
    }

    public static void savedItemChanged() {
        ControlView3D controlView3D = getControlView3D();

        if (controlView3D != null) {
            controlView3D.setIceFileModified();
        }
    }

    private void setIceFileModified() {
        Solution sol = getSolution();
        if (sol != null) {
            sol.setIceFileModified(true);
        }
    }

    public void openBookmarkFrame() {
        if (IceBoxConfiguration.isIceVisionEnabled()) {
            BookmarksDialog.executeBookmarksDialogAction();
        }
        else {
            LegacyBookmarksDialog.showInstance(parentFrame, this);
        }
    }

    /**
     * Built lazily on first call. Every caller gets the same shared list, so items added here
     * appear in all bookmark popups.
     */
    public static ArrayList<JMenuItem> getBookmarkPopupMenuItems() {
        if (bookmarkPopups == null) {
            bookmarkPopups = new ArrayList<JMenuItem>();
            bookmarkPopups.add(new JCheckBoxMenuItem("Save in Quote Proposal"));
        }
        return bookmarkPopups;
    }

    /**
     * Moves the camera on its own thread so the caller can start the final render, which advances
     * frames through updateIceRenderAnimation.
     */
    public void playBookmarksForRenderingAnimation(final int minIndex,
                                                   final int maxIndex,
                                                   final int totalFrames,
                                                   final boolean slowDownAtBookmarks,
                                                   final boolean isTimeBased,
                                                   final float secsBetweenFrames,
                                                   final float fps) {
        Thread t = new Thread("Play bookmarks for rendering animation") {
            public void run() {
                moveCameraDuringIceRender(minIndex,
                        maxIndex,
                        totalFrames,
                        slowDownAtBookmarks,
                        isTimeBased,
                        secsBetweenFrames,
                        fps);
            }
        };
        t.start();
    }

    /**
     * Needs at least two bookmarks. The modal dialog blocks until closed. A field value is taken
     * only when Enter is pressed in it, so unconfirmed edits keep the defaults.
     */
    public void renderAnimation() {
        ArrayList<BookmarkScene> bookMarks = getCurrentAnimationBookmarks();

        if (bookMarks.size() > 1) {
            goToCameraBookMark(bookMarks.get(0).getName(), .5f);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            final float secsBetweenFrames = 3f;
            final float fps = 24;
            final int totalFrames = calculateTotalFrames(true, secsBetweenFrames, fps);
            IceDialog dialog = new IceDialog(Render3D.getInstance());
            dialog.setSize(400, 200);
            Container cp = dialog.getContentPane();
            dialog.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
            minIndex = 0;
            maxIndex = totalFrames - 1;
            cp.add(new JLabel("There are " + totalFrames + " frames in the animation.  Enter start index and end index (0 - " + maxIndex + ")"));
            JTextField minTextField = new JTextField(minIndex + "");
            minTextField.setPreferredSize(new Dimension(100, 20));
            minTextField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    minIndex = Integer.parseInt(((JTextField) e.getSource()).getText());
                }
            });
            JTextField maxTextField = new JTextField(maxIndex + "");
            maxTextField.setPreferredSize(new Dimension(100, 20));
            maxTextField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    maxIndex = Integer.parseInt(((JTextField) e.getSource()).getText());
                }
            });
            cp.add(new JLabel("Minimum frame index"));
            cp.add(minTextField);
            cp.add(new JLabel("Maximum frame index"));
            cp.add(maxTextField);
            dialog.setModal(true);
            dialog.setVisible(true);
            // Clamps the range; for example, with 48 frames, a max of 100 becomes 47, and min 30
            // with max 20 gives max 30.
            if (minIndex < 0)
                minIndex = 0;
            if (maxIndex > totalFrames - 1)
                maxIndex = totalFrames - 1;
            if (maxIndex < minIndex)
                maxIndex = minIndex;

            playBookmarksForRenderingAnimation(minIndex, maxIndex, totalFrames, true, true, secsBetweenFrames, fps);

            logger.info("Total frames in animation: " + totalFrames + ", rendering index: " + minIndex + " to " + maxIndex + ".");

            IceRender.executeFinalRenderThread(true, minIndex, maxIndex, FinalRenderOptions.RenderStylesEnum.PHOTO);
        }
        else {
            logger.info("Not enough bookmarks to render animation.");
        }
    }

    /**
     * cameraIsSet is cleared before goToNextFrame is raised, so a true left from the previous
     * frame cannot end this wait early. There is no timeout, and interrupts are ignored.
     */
    public void updateIceRenderAnimation() {
        // let the animation advance one frame and wait until the camera has been placed
        cameraIsSet = false;
        goToNextFrame = true;
        while (!cameraIsSet) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    public void playBookMarks(boolean playFullySplineCameras) {
        if (IceBoxConfiguration.isIceVisionEnabled()) {
            Ice3d.ice3dClient.actionPlayBookmarks(getCurrentAnimation());
        }
        else {
            Ice3d.ice3dClient.actionPlayBookmarks(getCurrentAnimation(), null, false, LegacyBookmarksDialog.getRestrictedPlayPermissions());
        }
    }

    public void stopLoopBookMarks() {
        Ice3d.ice3dClient.actionStopPlayBookmarks();
    }

    /**
     * parentFrame must be set before this is called.
     */
    public void requestFocus() {
        System.err.println(parentFrame);
        parentFrame.requestFocusInWindow();
    }

    @Deprecated
    public void goToCameraBookMark(String markName, float totalTime) {
    }

    /**
     * Keeps the fraction already done; for example, 1 of 4 time units done with a new total of 8
     * becomes 2 of 8. The spline time is per-move time times bookmark count: 2 × 5 bookmarks = 10.
     */
    @Deprecated
    public void changeScriptedCameraMovementTime(float camMoveTimeTotal) {
        if (cameraIsOnScript) {
            float prcntComplete = this.camMoveTimeSoFar / this.camMoveTimeTotal;
            this.camMoveTimeTotal = camMoveTimeTotal;
            this.camMoveTimeSoFar = prcntComplete * this.camMoveTimeTotal;
        }
        if (cameraIsOnSpline) {
            float totalSplineTime = camMoveTimeTotal * (float) (getCurrentAnimationBookmarks().size());
            camPositionSpline.setTotalTime(totalSplineTime);
            camTargetSpline.setTotalTime(totalSplineTime);
            camTargetOrientSpline.setTotalTime(totalSplineTime);
        }
    }

    public boolean isSpinOn() {
        return spinOn;
    }



    public void stopCameraSpin() {
        stopCameraSpin(true);

    }

    /**
     * Does nothing if no spin thread exists. Otherwise it polls until that thread ends (an
     * interrupt stops the wait early). It then optionally restores the pre-spin view over 100 ms.
     */
    public void stopCameraSpin(boolean restoreCameraPostSpin) {
        spinOn = false;
        if(spinThread!= null){
            while (spinThread.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            spinThread = null;
            System.out.println("Stop Spin    : " + preSpinBookMark.getCamTarget() + "  " + preSpinBookMark.getCamPosition());

            if (restoreCameraPostSpin)
                moveCameraThreaded(preSpinBookMark, 100);
        }
    }

    /**
     * Refused while viewState is 1. The current view is saved first so stopCameraSpin can return
     * to it.
     */
    public void startCameraSpin() {
        if (viewState == VIEW_TOPVIEW_STATE)
            return;

        System.out.println("Starting Spin: " + camera.getCameraTarget() + "  " + camera.getCameraOrigin());
        preSpinBookMark = createBookMark("preSpinBookMark");

        spinOn = true;
        spinThread = new CameraSpinThread();
        spinThread.start();
    }

    @Deprecated
    public boolean isCameraMovingScripted() {
        return cameraIsOnScript;
    }

    @Deprecated
    private void moveCameraThreaded(BookMark book, long msToCompleteMove) {
        if (book != null)
            moveCameraThreaded(book.getCamPosition(), book.getCamTarget(), book.getCamOrientation(), msToCompleteMove);
    }

    /**
     * Falls back to the base point when there is no geometric center. It does not move at all if
     * both are null. For center (0, 0, 0) the camera goes to (0, 10, 40) looking at (0, 0, 5) with
     * y up.
     */
    public void moveCamera(TransformableEntity e) {
        Point3f center = e.getGeometricCenterPointWorld();
        if (center == null)
            center = e.getBasePointWorldSpace();

        // entity space is z-up, the camera space is y-up with a negated depth axis
        if (center != null)
            setScriptedCameraMovement(new Point3f(center.x, center.z + 10.0f, -(center.y - 40.0f)),
                    new Point3f(center.x, center.z, -(center.y - 5.0f)), new Vector3f(0.0f, 1.0f, 0.0f), 2.0f);
    }

    @Deprecated
    private void moveCameraThreaded(Point3f position, Point3f target, Vector3f orientation) {
        moveCameraThreaded(position, target, orientation, 500);
    }
	
	/**
	 * Runs moveCamera on its own thread, because moveCamera sleeps 10 ms per step.
	 */
	private class CameraAnimationThread extends Thread
	{
		Point3f nextPosition;
		Point3f nextTarget;
		Vector3f nextOrientation;
		long milliseconds;
		
		public CameraAnimationThread(Point3f nextPosition, Point3f nextTarget, Vector3f nextOrientation, long milliseconds)
		{
			this.nextPosition = nextPosition;	
			this.nextTarget = nextTarget;	
			this.nextOrientation = nextOrientation;	
			this.milliseconds = milliseconds;
		}
		
		@Override
		public void run()
		{
			moveCamera(nextPosition, nextTarget, nextOrientation, milliseconds);
		}
	}
	
	@Deprecated
	private void moveCameraThreaded(Point3f nextPosition, Point3f nextTarget, Vector3f nextOrientation, long milliseconds)
	{
		CameraAnimationThread cat = new CameraAnimationThread(nextPosition, nextTarget, nextOrientation, milliseconds);
		cat.start();
	}
	
	@Deprecated
	protected void startSplineCameraMovement(float totalTime)
	{
		// don't reset the spline if we're already going somewhere in a spline
		if (cameraIsOnSpline)
			return;

		// spline multiple bookmarks
		if (getCurrentAnimationBookmarks().size() > 1)
		{
			cameraIsOnSpline = true;
			// The spline time is the per-bookmark time times the bookmark count, e.g. 2 * 4 = 8.
			float totalSones = totalTime * getCurrentAnimationBookmarks().size();
			camPositionSpline.setTotalTime(totalSones);
			camTargetSpline.setTotalTime(totalSones);
			camTargetOrientSpline.setTotalTime(totalSones);
		}
		else if (getCurrentAnimationBookmarks().size() == 1)
		{
			BookmarkScene maskScene = getCurrentAnimationBookmarks().get(0);
		}
	}
	
	/**
	 * All three splines advance by the same tpf, so position, target and up stay in step.
	 */
	protected void updateSplineCameraMovement(float tpf)
	{
		// don't update if we're not currently on a spline
		if (cameraIsOnSpline == false)
			return;
		
		Point3f eye = (Point3f)camPositionSpline.update(tpf);
		Point3f targ = (Point3f)camTargetSpline.update(tpf);
		Vector3f dir = (Vector3f)camTargetOrientSpline.update(tpf);
		
		setCamera(eye, targ, dir);
	}
	
	/**
	 * New requests are ignored while a scripted move is running. Starting one cancels any spline
	 * movement.
	 */
	@Deprecated
	protected void setScriptedCameraMovement(Point3f nextPosition, Point3f nextTarget, Vector3f nextOrientation, float milliseconds)
	{
		// don't start moving the camera if we are already on a move script
		if (cameraIsOnScript)
			return;
		
		// turn off the spline if we're turning on the immediate mode
		cameraIsOnSpline = false;
		
		// they tried to send us 0 seconds to get there, so don't do anything
		if (milliseconds <= 0)
			return;
		
		camMoveTimeTotal = milliseconds;
		camMoveTimeSoFar = 0;
		cameraIsOnScript = true;
		
		// The start values are copies, so later camera changes do not alter the interpolation's
		// starting point.
		camPositionStart = new Point3f(camera.getCameraOrigin());
		camTargetStart = new Point3f(camera.getCameraTarget());
		camDirectionalOrientationStart = new Vector3f(camera.getCameraUpVector());
		
		camPositionEnd = new Point3f(nextPosition);
		camTargetEnd = new Point3f(nextTarget);
		camDirectionalOrientationEnd = new Vector3f(nextOrientation);
	}
	
	@Deprecated
	protected void updateSriptedCameraMovement(float tpf)
	{
		if (!cameraIsOnScript || cameraIsOnSpline)
			return;
		
		camMoveTimeSoFar += tpf;
		
		// Reaching or passing the total time snaps to the end values and ends the script. tpf must
		// be in the same unit as the duration.
		if (camMoveTimeSoFar >= camMoveTimeTotal)
		{
			camMoveTimeTotal = 0;
			camMoveTimeSoFar = 0;
			
			setCamera(camPositionEnd, camTargetEnd, camDirectionalOrientationEnd);
			cameraIsOnScript = false;
			return;
		}
		
		// in the middle of a bookmark move
		float t = camMoveTimeSoFar / camMoveTimeTotal;
		
		// t = elapsed / total, e.g. 125 of 500 gives 0.25 of the way.
		Point3f camPositionNext = new Point3f(
				camPositionStart.x + ((camPositionEnd.x - camPositionStart.x) * t),
				camPositionStart.y + ((camPositionEnd.y - camPositionStart.y) * t),
				camPositionStart.z + ((camPositionEnd.z - camPositionStart.z) * t));

		Point3f camTargetNext = new Point3f(
				camTargetStart.x + ((camTargetEnd.x - camTargetStart.x) * t),
				camTargetStart.y + ((camTargetEnd.y - camTargetStart.y) * t),
				camTargetStart.z + ((camTargetEnd.z - camTargetStart.z) * t));
		
		Vector3f camOrientNext = new Vector3f(
				camDirectionalOrientationStart.x + ((camDirectionalOrientationEnd.x - camDirectionalOrientationStart.x) * t),
				camDirectionalOrientationStart.y + ((camDirectionalOrientationEnd.y - camDirectionalOrientationStart.y) * t),
				camDirectionalOrientationStart.z + ((camDirectionalOrientationEnd.z - camDirectionalOrientationStart.z) * t));

		setCamera(camPositionNext, camTargetNext, camOrientNext);
	}

   /**
    * Calculate number of steps the animation should take between two points.
    * With fixed steps the result is the fixed step count scaled by stepScale,
    * otherwise it is derived from the distance and the total time.
    */
	private static int calculateSteps(boolean useFixedSteps, float totalFixedSteps, float stepScale,
		long totalTime, Point3f from, Point3f to)
	{
		int stepsCalculated = 0;
		if (useFixedSteps) {
			// Fixed mode ignores distance and time. For example, 30 fixed steps with stepScale 2
			// gives 60.
			stepsCalculated = Math.round(totalFixedSteps * stepScale);
		}
		else{
			//Determined the feetPerSecond, then determined the feetPerFrame
			float framesPerSecond = stepScale;
			// totalTime is in milliseconds. 1000 ms gives 1 per second, so feetPerSecond = 5. A
			// totalTime of 0 makes this infinite and the result 0 steps.
			float secondPerTotalTime = 1/((float)totalTime/1000f);
			float feetPerSecond = secondPerTotalTime * 5f;
			
			float totalInches = MathUtilities.calculate3DLength(from, to);
			
			if(totalInches < .001f) // both points are in the same spot
			{
				// Coincident points still get steps, treating stepScale as a distance in inches.
				totalInches = stepScale;
			}			
			// Inches become feet, divided by feet per frame. With 120 inches, 5 ft/s and 30 fps,
			// that is 10 / (5/30) = 60 steps.
			stepsCalculated = (int)((totalInches/12f)/(feetPerSecond/framesPerSecond));	
		}
		return stepsCalculated;
	}
	
	private int calculateTotalFrames(boolean isFixedFrames, float nNumFrames, float stepScale){
		int totalSteps = 0;
		if (getControlView3D() != null)
		{
			ArrayList<BookmarkScene> currentBMs = getCurrentAnimationBookmarks();
			int bmSize = currentBMs.size();
			for(int i=0; i<bmSize-1; i++)
			{
				int nextBm = i+1;
				Point3f fromCenter = new Point3f(currentBMs.get(i).getOrigin());
				Point3f toCenter = new Point3f(currentBMs.get(nextBm).getOrigin());
			}
		}
		return totalSteps;
	}
	
	//IMPORTANT WARNING: This goToNextFrame is static and can be influenced by the OTHER instances of ControlView3D
	private void waitUntilIceRenderSaysMove(){
		// Polls every 10 ms until the renderer sets goToNextFrame. Clearing it afterwards means
		// each signal releases exactly one frame.
		while(!goToNextFrame){
			try {
				// An interrupt is swallowed here and the loop keeps waiting for the signal.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				
			}
		}
		//reset the flag when the loop is done
		goToNextFrame = false;
		//Don't reset the cameraIsSet var. You will need to use it.
	}
	
	/**
	 * Steps the camera between the current animation bookmarks, waiting for the
	 * renderer's signal before each frame in [startFrame..endFrame].
	 */
	private void moveCameraDuringIceRender(int startFrame, int endFrame, 
		int totalFrames, boolean easing, boolean isFixedFrames, float numFrames, float stepScale)
	{

		Point3f nextPosition = new Point3f();
		Point3f nextTarget = new Point3f();
		Vector3f nextOrientation = new Vector3f();
		
		ArrayList<BookmarkScene> currentBms = getCurrentAnimationBookmarks();
		
		// The frame counts across all bookmark segments. Frames outside [startFrame..endFrame] are
		// counted but not rendered, so a subset render gets the same camera positions as the full
		// run.
		int frame = 0;
		int sleepTime = 5;
		for(int i=0; i<currentBms.size()-1; i++)
		{
			int nextBm = i+1;
			//Calculate what the number of steps will be based off of inches
			Point3f fromCenter = new Point3f(currentBms.get(i).getOrigin());
			Point3f toCenter = new Point3f(currentBms.get(nextBm).getOrigin());
			Point3f fromTarget = new Point3f(currentBms.get(i).getTarget());
			Point3f toTarget = new Point3f(currentBms.get(nextBm).getTarget());
            Vector3f fromUp = new Vector3f(currentBms.get(i).getUp());
            Vector3f toUp = new Vector3f(currentBms.get(nextBm).getUp());
			// The 5 ms time yields 5 * 1000/5 = 1000 feet per second in calculateSteps. With
			// stepScale 30 that is 1000/30 feet per step.
			int numSteps = calculateSteps(isFixedFrames, numFrames, stepScale, (long)sleepTime, fromCenter, toCenter);
			
			for ( int step = 0; step < numSteps; step++ ) 
			{
				// are we supposed to render this frame?
				if (frame >= startFrame && frame <= endFrame)
				{
					// Blocks until the renderer asks for this frame. Only then is the camera
					// moved.
					logger.info("Waiting on ICErender to signal to ICE to move camera.");
					waitUntilIceRenderSaysMove();
					
					float t = 0;
					if(!easing){
						t = (float)step/(numSteps-1.0f);
					}
					else{
						// Cosine ease-in/out from 0 to 1. With numSteps 5, step 1 gives 0.146,
						// step 2 gives 0.5 and the last step is forced to 1.
						if (step >= numSteps-1)
							t = 1.0f;
						else
							t = (float)0.5*(float)(1 + Math.cos((float)step/(numSteps-1)*Math.PI + Math.PI));
						
						if(t > 1) t = 1;
						else if(t < 0) t = 0;
					}
					logger.info("Percent distance between bookmarks:" + String.format("%.02f%%", t));			
					logger.info("About to execute step " + step + " of [0.." + (numSteps-1)+ "] " + 
															String.format("%.02f%%", (float)step/(float)(numSteps-1)*100f));
					
					// Plain linear blend: t = 0 is the current bookmark and t = 1 is the next one.
					nextPosition.x = fromCenter.x*(1.0f-t) + t*toCenter.x;
					nextPosition.y = fromCenter.y*(1.0f-t) + t*toCenter.y;
					nextPosition.z = fromCenter.z*(1.0f-t) + t*toCenter.z;
					
					nextTarget.x = fromTarget.x*(1.0f-t) + t*toTarget.x;
					nextTarget.y = fromTarget.y*(1.0f-t) + t*toTarget.y;
					nextTarget.z = fromTarget.z*(1.0f-t) + t*toTarget.z;
                    
					Vector3f localFromUp = fromUp;
                    Vector3f localToUp = toUp;
                    nextOrientation.x = localFromUp.x*(1.0f-t) + t*localToUp.x;
					nextOrientation.y = localFromUp.y*(1.0f-t) + t*localToUp.y;
					nextOrientation.z = localFromUp.z*(1.0f-t) + t*localToUp.z;
					
					
					// setCamera copies the components into the camera, so the same three point
					// objects can be reused for every step.
					setCamera(nextPosition, nextTarget, nextOrientation);
					setCameraToXithView();
					setNeedToRender();
					
					logger.info("Just set camera for step " + step + " of [0.." + (numSteps-1)+ "]");
					logger.info("Going to render frame " + frame +" of [0.." + (totalFrames-1) + "] " + 
								String.format("%.02f%%", (100f * (float)frame / (float)(totalFrames-1))));
			        
					logger.info("Rendering subset [" + startFrame + ".." + endFrame + "] " + 
							String.format("%.02f%%", 100f * (float)(frame-startFrame) / (float)(endFrame-startFrame )));
					
					//Set this boolean letting ICE render know it can move on to the next frame
					cameraIsSet = true;
				}
				// Advances even for frames that were skipped, which keeps the frame numbering
				// aligned with startFrame and endFrame.
				frame++;
			}
			
		}
		
		
	}
	

	@Deprecated
	private void moveCamera(Point3f nextPosition, Point3f nextTarget, Vector3f nextOrientation, long durationMillis)
	{
		long sleepTime = 10;
		// Without saved frames, one step is taken per 10 ms sleep, e.g. 500 ms gives 50 steps.
		// Under 10 ms gives 0 steps, so the camera jumps straight to the end.
		long durationFrames = durationMillis/sleepTime; //steps
		int frame = 0;
		//First we get the current camera position
		Point3f oldPosition = new Point3f(camera.getCameraOrigin());
		Point3f oldTarget = new Point3f(camera.getCameraTarget());
		Vector3f oldUp = new Vector3f(camera.getCameraUpVector());
		boolean saveImages = IceBoxApp.ANIMATION_FRAMES_DEBUG;
		
		//Determined the feetPerSecond, then determined the feetPerFrame
		int framesPerSecond = 1;
		float secondPerFrame = 1/((float)durationMillis/1000f);
		float feetPerSecond = secondPerFrame * 5f;
		float scale = 30f;
		float feetPerTimeStep = feetPerSecond / scale;
		
		
		float totalInches = MathUtilities.calculate3DLength(oldPosition, nextPosition);
		float feetPerFrame = feetPerTimeStep;
		
		String currentBM = "";
		String nextBM = "";
		// If no bookmark matches the target exactly, the folder name uses the target point's text
		// form.
		nextBM = nextBM + nextPosition;
		for(int i=0; i<getCurrentAnimationBookmarks().size(); i++)
		{	
			BookmarkScene maskScene = getCurrentAnimationBookmarks().get(i);
			int scenCurrX = (int)maskScene.getOrigin()[0];
			int scenCurrY = (int)maskScene.getOrigin()[1];
			int scenCurrZ = (int)maskScene.getOrigin()[2];
			
			int currX = (int)oldPosition.x;
			int currY = (int)oldPosition.y;
			int currZ = (int)oldPosition.z;
			
			Point3f currentPoint = new Point3f(scenCurrX-currX, scenCurrY-currY, scenCurrZ-currZ);
			// The current bookmark is matched on integer-truncated coordinates. It stays "" if
			// none matches.
			if ((int)currentPoint.x == 0 && (int)currentPoint.y == 0 && (int)currentPoint.z == 0)
				currentBM = maskScene.getName();
			
			// The next bookmark needs an exact float match with the target position.
			if (maskScene.getOrigin()[0] == nextPosition.x && maskScene.getOrigin()[1] == nextPosition.y && maskScene.getOrigin()[2] == nextPosition.z)
				nextBM = maskScene.getName();
		}	
		
		String dirPath = "";
		String fileExtention = ".png";
		String fileName = "";
		int captureWidth = 640;
		int captureHeight = 480;
		String iceFileName;
		String iceFilePath;
		
		iceFileName = this.solution.getIceFileName();
		iceFilePath = this.solution.getIceFilePath();
		if (iceFileName == null)
			saveImages = false;
		else if (IceApp.ANIMATION_FRAMES_DEBUG) {
			// Drops the last four characters of the file name, e.g. "plan.xyz" becomes "plan".
			fileName = iceFileName.substring(0, iceFileName.length()-4);
			dirPath = iceFilePath+"AnimationFrames/";
			String fullPath = fileName + "-BM-From-"+currentBM+"-to-"+nextBM;
			File dir = new File(dirPath + fullPath);
			
			if (!dir.exists()) 
				dir.mkdirs();
				
			// If the directory could not be created, frames go to the solution's own folder. The
			// file name still carries the bookmark names.
			if (dir.exists()) {
				dirPath = dirPath + fullPath +"/";
			} else {
				dirPath = iceFilePath;
			}
			fileName = fileName + "-BM-From-"+currentBM+"-to-"+nextBM;
		}

		// When frames are saved, the step count comes from distance instead of duration. At 1000
		// ms, feetPerFrame = 5/30, so 120 inches gives 60 steps.
		if(saveImages)
		{
			// when saving frames, the step count follows the travel distance
			durationFrames = (long)(totalInches/12f/feetPerFrame);
			logger.debug("Animation Frames...feetPerSecond: " + feetPerSecond);
			logger.debug("Animation Frames...feetPerFrame: " + feetPerFrame);
			logger.debug("Animation Frames...Total Inches: " + totalInches);
			logger.debug("Animation Frames...steps: " + durationFrames);
		}
		
		while(frame <durationFrames)
		{
			//interpolate to next position and render
			Point3f newPosition = new Point3f();
			Point3f newTarget = new Point3f();
			Vector3f newOrientation = new Vector3f();
			
			// Each step adds a fixed share of the start-to-end difference to the camera's current
			// values. The closing setCamera snaps to the exact end.
			float stepXPos = (nextPosition.x - oldPosition.x)/durationFrames;
			float stepYPos = (nextPosition.y - oldPosition.y)/durationFrames;
			float stepZPos = (nextPosition.z - oldPosition.z)/durationFrames;
			newPosition.set(this.camera.getCameraOrigin().x + stepXPos, this.camera.getCameraOrigin().y + stepYPos, this.camera.getCameraOrigin().z + stepZPos);
			
			float stepXTarg = (nextTarget.x - oldTarget.x)/durationFrames;
			float stepYTarg = (nextTarget.y - oldTarget.y)/durationFrames;
			float stepZTarg = (nextTarget.z - oldTarget.z)/durationFrames;
			newTarget.set(this.camera.getCameraTarget().x + stepXTarg, this.camera.getCameraTarget().y + stepYTarg, this.camera.getCameraTarget().z + stepZTarg);			
			
			float stepXOri = (nextOrientation.x - oldUp.x)/durationFrames;
			float stepYOri = (nextOrientation.y - oldUp.y)/durationFrames;
			float stepZOri = (nextOrientation.z - oldUp.z)/durationFrames;
			newOrientation.set(this.camera.getCameraUpVector().x + stepXOri, this.camera.getCameraUpVector().y + stepYOri, this.camera.getCameraUpVector().z + stepZOri);
		
			setCamera(newPosition, newTarget, newOrientation);
			
			//save scripted animation frame out
			if(saveImages)
			{
				// Pads to four digits, e.g. 7 becomes "0007" and 42 becomes "0042". From 1000
				// upward the number is used as is.
				int saveFrame = frame;
				String number = "" + saveFrame;
				if ( saveFrame < 1000 ) { 
					number = "0" + number; 
		        		if ( saveFrame < 100 ) {
		        			 number = "0" + number;
		        			if ( saveFrame < 10 ) {
		        				number = "0" + number;
		        			}
		        		}
		        	}
		        	scheduleScreenshotForCapture(null, captureWidth, captureHeight, new File(dirPath + fileName + "." + number + fileExtention), null, false, true, true);
			}
			
			try
			{
				Thread.sleep(sleepTime);
			}
			catch(InterruptedException e)
			{
				// An interrupt ends the stepping early, but the camera is still placed at the
				// destination below.
				break;
			}
			frame++;
		}
		
		//Make sure we're at the correct camera location
		setCamera(nextPosition, nextTarget, nextOrientation);
		//save the last frame
		if(saveImages)
		{
			// The last frame is numbered durationFrames, directly after the loop's
			// 0..durationFrames-1.
			int saveFrame = (int)durationFrames;
			String number = "" + saveFrame;
			if ( saveFrame < 1000 ) { 
				number = "0" + number; 
	        		if ( saveFrame < 100 ) {
	        			 number = "0" + number;
	        			if ( saveFrame < 10 ) {
	        				number = "0" + number;
	        			}
	        		}
	        	}
	        	scheduleScreenshotForCapture(null, captureWidth, captureHeight, new File(dirPath + fileName + "." + number + fileExtention), null, false, true, true);
		}
		
	}

	/**
	 * The up components are copied into the camera's own vector.
	 */
	private void setCameraOrientation(Vector3f up)
	{
		camera.getCameraUpVector().x = up.x;
		camera.getCameraUpVector().y = up.y;
		camera.getCameraUpVector().z = up.z;
		
		// angle between the camera up vector and the world up vector
		double angleLength1 = (double)camera.getCameraUpVector().dot(Ice3d.ice3dClient.getWorldUpVectorNormalized());
		
		// acos is a true angle only when both vectors are unit length. The result lies in 0..180
		// degrees.
		double radAngle1 = Math.acos( angleLength1 );
		float degAngle1 = (float)Math.toDegrees( radAngle1 );
		
		givenPitchAngleSetViewState(degAngle1);
	}
	
	private void givenPitchAngleSetViewState(float degAngle1)
	{
		// An up vector matching world up (0 degrees) gives perspective. One tilted 89 degrees or
		// more, such as when looking straight down, gives orthographic.
		if((degAngle1 < 89 && degAngle1 > -89))
		{
			// perspective view
			setViewState(VIEW_PERSPVIEW_STATE);
		}
		else
		{
			// orthographic view
			setViewState(VIEW_TOPVIEW_STATE);
		}
	}
	
	@Deprecated
	public void setCameraAngles()
	{
		//calculate the current Horizontal and Vertical angles
		cameraAngleH = MathUtilities.calculateRotation(camera.getCameraOrigin().x, camera.getCameraOrigin().z,
																camera.getCameraTarget().x, camera.getCameraTarget().z);
		float distance = MathUtilities.calculate3DLength(camera.getCameraTarget(), camera.getCameraOrigin());
		// The vertical angle is the asin of the height difference over the distance, so origin and
		// target must differ.
		cameraAngleV = Math.asin( (camera.getCameraTarget().y - camera.getCameraOrigin().y)/distance);
	}

	/**
	 * Copies values into the camera's existing objects rather than replacing them.
	 */
	@Deprecated
	private void setCamera(Point3f cameraOrigin, Point3f cameraTarget, Vector3f cameraUp)
	{
		this.camera.getCameraOrigin().x = cameraOrigin.x;
		this.camera.getCameraOrigin().y = cameraOrigin.y;
		this.camera.getCameraOrigin().z = cameraOrigin.z;
		
		this.camera.getCameraTarget().x = cameraTarget.x;
		this.camera.getCameraTarget().y = cameraTarget.y;
		this.camera.getCameraTarget().z = cameraTarget.z;
		
		setCameraOrientation(cameraUp);
		// Runs last because it reads the origin and target that were just written.
		setCameraAngles();
	}
	
	private void setGridSpacing( float spacing )
	{
		int whichOne = 0;
		if (gridSwitch.getTotalNumChildren() > 0)
		{
			// Keeps the displayed child across the rebuild. An empty switch starts at child 0.
			whichOne = gridSwitch.getWhichChild();
			gridSwitch.removeAllChildren();
		}
		
		Transform3D hack = new Transform3D();
		// Lowers the grid one unit on y.
		hack.setTranslation(new Vector3f(0f, -1f, 0f));
		TransformGroup tg = new TransformGroup(hack);
		
		Color3f prefGridColor = new Color3f();
		Ice3d.ice3dClient.getDefaultGridDimColor(prefGridColor);
		
		float min, max;
		// The grid spans 250 spacings each way, e.g. spacing 12 gives -3000..3000.
		min = -250.0f * spacing;
		max = 250.0f * spacing;
		
		GridPlane grid = new GridPlane(
			new Point3f(min, min, min),
			new Point3f(max, max, max),
			spacing, 
			new Colorf(prefGridColor.x, prefGridColor.y, prefGridColor.z));
		
		tg.addChild(grid);
	
		gridSwitch.addChild(tg);
		gridSwitch.setWhichChild(whichOne);
		
		Ice3dBaseClass.checkColorForGrid();
	}
	
	@Override
	public void propertyChanged(PropertyChangedEvent event)
	{
		// Only "Grid_Spacing" is handled, and its source is expected to be an IceFloatProperty.
		if(event.getPropertyName().equals("Grid_Spacing"))
		{
			IceFloatProperty grid = (IceFloatProperty)(event.getSource());
			float gridSpacing = grid.getValue();
			
			this.setGridSpacing(gridSpacing);
		}
	}
        
        public void createRoot() {
                root.setName("root");
                solutionGroup.setName("SolutionBranch");
                
                // The listener is registered before the current value is read, so later changes to
                // Grid_Spacing reach this view through the property listener.
                UserConfigurationProperties.getInstance().addPropertyChangedListener("Grid_Spacing", this);
                setGridSpacing(UserConfigurationProperties.getInstance().getFloatValue("Grid_Spacing"));

                // floorTextures and textureSettings are parallel vectors indexed by floor switch
                // child number, and both must grow together. Entry 0 is the "null" placeholder
                // with a size of 25000. Its index comes from textureSettings.size(), which is 0 on
                // the first call.
                floorTextures.add(new Pair<String, String>("null", "null"));
                textureSettings.add(new FloorTextureSettings("null",
                                                                                                        textureSettings.size(),
                                                                                                        25000,
                                                                                                        1.0f,
                                                                                                        1.0f,
                                                                                                        false,
                                                                                                        "No"));

                staticGroup.setName("StaticGroup");
                staticGroup.addChild(floorSwitch);
                staticGroup.addChild(gridSwitch);
                gridSwitch.setName("Grid Switch");
                // This first selects the last floor child. The later calls for low-res textures
                // and parametrics override it with child 0, so the last call wins and the order of
                // these lines matters.
                setFloorWhichChild(floorSwitch.numChildren() - 1);
                if (IceApp.LOW_RES_TEXTURES)
                        setFloorWhichChild(0);

                if (IceBoxApp.DISPLAY_PARAMETRICS) {
                        setFloorWhichChild(0);
                        ExponentialFog fog = new ExponentialFog(new Colorf(0, 0, 0), 0.002f);
                        staticGroup.addChild(fog);
                }

                root.setPickable(true);
                solutionGroup.setPickable(true);

                // This runs after the floor switch, grid switch and optional fog are added, so the
                // traversal reaches all of them. root and solutionGroup stay pickable.
                Utility3D.traverseSetUnPickable(staticGroup);

                if (IceBoxConfiguration.isIceVisionEnabled() || IceBoxConfiguration.isRendererEnabled()) {
                        // The HUD exists only when IceVision or the renderer is enabled. Otherwise
                        // ivHud stays null, and any use of it must check for that.
                        ivHud = new IvDesktopHud(1008, 622,
                                                                        SceneAudioPlayer.getInstance(), this);
                        ivHud.setAnnotationAtBottom();
                        setIvDesktopHudVisibility();
                        addPostProcessThreadSafe(ivHud);
                }
        }

        /**
         * Restores the floor from saved properties. A saved user file takes precedence and is
         * applied as index 1 with userFile set to true. Otherwise a stored index other than "-1"
         * is applied as a built-in floor. When a file is present, missing or malformed frequency
         * properties make Float.parseFloat throw.
         */
        private void processFloor() {
                String lastFloorIndex = IceBoxProperties.getPropertyValue("LastFloorImageNumber");

                Float freqX = 1.0f;
                Float freqY = 1.0f;
                String flip = "No";

                String lastFloorFile = IceBoxProperties.getPropertyValue("LastFloorFile");

                // The string "null" marks "no file", matching the placeholder entry's name. It is
                // compared case-insensitively.
                if ((lastFloorFile != null) && (!lastFloorFile.equalsIgnoreCase("null"))) {
                        freqX = Float.parseFloat(IceBoxProperties.getPropertyValue("LastFloorFreqX"));
                        freqY = Float.parseFloat(IceBoxProperties.getPropertyValue("LastFloorFreqY"));
                        flip = IceBoxProperties.getPropertyValue("LastFloorFlip");

                        changeFloorTexture(lastFloorFile, freqX, freqY, flip, 1, true);
                }

                else if ((lastFloorIndex != null) && (!lastFloorIndex.equalsIgnoreCase("-1")))
                        changeFloorTexture(lastFloorFile, freqX, freqY, flip, Integer.parseInt(lastFloorIndex), false);

        }

        /**
         * Level of detail is on when it is enabled globally or when the current product has it.
         */
        private boolean useLOD() {
                return IceBoxApp.USE_AUTO_LOD || productHasLOD;
        }

        /**
         * Sequences and animations both follow the IceLabs flag.
         */
        private boolean useSeqs() {
                return IceBoxConfiguration.isIceLabsEnabled();
        }

        private boolean useAnims() {
                return IceBoxConfiguration.isIceLabsEnabled();
        }

        public void changeFloorTextureSize() {
                // The input falls back to 0 when it is not a number. That includes a cancelled
                // dialog, because parseInt(null) throws NumberFormatException. The 0 is still
                // passed on as the new size.
                long oldSize = textureSettings.get(floorSwitch.getWhichChild()).textureSize;
                String input = IceOptionPane.showInputDialog(Render3D.getInstance(),
                                                                        "Please input new size: ",
                                                                        Long.valueOf(oldSize));
                int inputInt = 0;
                try {
                        inputInt = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                        logger.trace("Must be a number, will use 0", e);
                }
                changeFloorTextureSize(inputInt);
        }

        /**
         * Rebuilds the floor polygon at a new size. The polygon is a square from -size to +size on
         * x and z at y = -0.2, so its side is twice the size: 25000 gives a floor 50000 wide. Any
         * exception is logged and not rethrown.
         */
        public void changeFloorTextureSize(int inputInt) {
                try {
                        int temp = floorSwitch.getWhichChild();

                        // An out-of-range switch index falls back to entry 0. The second check can
                        // only return when textureSettings is empty.
                        if ((temp < 0) || (temp >= textureSettings.size()))
                                temp = 0;

                        if ((temp < 0) || (temp >= textureSettings.size()))
                                return;

                        FloorTextureSettings textureSetting = textureSettings.get(temp);
                        long floorTextureSize = textureSetting.textureSize;
                        boolean whichFloorTexture = textureSetting.userFile;
                        float fX = textureSetting.freqX;
                        float fY = textureSetting.freqY;

                        // The polygon is rebuilt only when the size actually changes. The stored
                        // size is updated after the polygon is built, so if construction throws,
                        // the old size stays recorded.
                        if ((floorTextureSize != inputInt)) {
                                TexturePolygon polygon;
                                // User files (and floor 19 in One Ice mode) keep their own texture frequencies
                                if ((whichFloorTexture) || (IceApp.TURN_ON_ONE_ICE && temp == 19))
                                        polygon = new TexturePolygon(new Point3f(inputInt,
                                                                                                                        -0.2f,
                                                                                                                        inputInt),
                                                                                                        new Point3f(inputInt,
                                                                                                                        -0.2f,
                                                                                                                        -inputInt),
                                                                                                        new Point3f(-inputInt,
                                                                                                                        -0.2f,
                                                                                                                        -inputInt),
                                                                                                        new Point3f(-inputInt,
                                                                                                                        -0.2f,
                                                                                                                        inputInt),
                                                                                                        floorTextures.get(temp).first,
                                                                                                        floorTextures.get(temp).second,
                                                                                                        fX,
                                                                                                        fY);
                                else
                                        polygon = new TexturePolygon(new Point3f(inputInt,
                                                                                                                        -0.2f,
                                                                                                                        inputInt),
                                                                                                        new Point3f(inputInt,
                                                                                                                        -0.2f,
                                                                                                                        -inputInt),
                                                                                                        new Point3f(-inputInt,
                                                                                                                        -0.2f,
                                                                                                                        -inputInt),
                                                                                                        new Point3f(-inputInt,
                                                                                                                        -0.2f,
                                                                                                                        inputInt),
                                                                                                        floorTextures.get(temp).first,
                                                                                                        floorTextures.get(temp).second);

                                if (temp < floorSwitch.numChildren()) {
                                        floorSwitch.removeChild(temp);
                                        floorSwitch.addChild(polygon, temp);
                                        setNeedToRender();
                                }
                                textureSettings.get(temp).textureSize = inputInt;
                        }
                } catch (Exception e) {
                        logger.error("Error changing floors", e);
                }
        }
        
        public void addSpotLight(String lightName,
                                                        float x,
                                                        float y,
                                                        float z,
                                                        float targetX,
                                                        float targetY,
                                                        float targetZ,
                                                        float angle,
                                                        Colorf color) {
                org.openmali.vecmath2.Vector3f direction = new org.openmali.vecmath2.Vector3f(
                                                                        targetX - x,
                                                                        targetY - y,
                                                                        targetZ - z);
                
                // The spread angle is Math.PI * angle, so angle is a fraction of π: 0.25 gives π/4
                // radians. The direction is target minus position and is not normalized here. The
                // light is added directly to root.
                SpotLight light = new SpotLight(true,
                                                                        color,
                                                                        new org.openmali.vecmath2.Point3f(x, y, z),
                                                                        new org.openmali.vecmath2.Point3f(1, 0, 0),
                                                                        direction,
                                                                        (float) (Math.PI * angle),
                                                                        0.9f);
                root.addChild(light);
        }

        
        /**
         * Mouse or keyboard input uses the configured Y step; any other input uses zTranslateStep.
         */
        public void moveForward() {
                float step = zTranslateStep;
                if (usingMouse || usingKeyboard) {
                        step = getStepIncrementY();
                }
                
                // With the mouse in the top view, the forward direction is reversed. moveReverse
                // flips the same way, so the two keep mirroring each other.
                if (usingMouse && viewState == VIEW_TOPVIEW_STATE) {
                        step = -step;
                }
                camera.moveForward(step);
        }

        public void moveReverse() {
                float step = zTranslateStep;
                if (usingMouse || usingKeyboard) {
                        step = getStepIncrementY();
                }
                
                if (usingMouse && viewState == VIEW_TOPVIEW_STATE) {
                        step = -step;
                }
                camera.moveBackward(step);
        }

        /**
         * Strafing uses the X step for mouse or keyboard and xTranslateStep otherwise. It never
         * flips with the view state.
         */
        public void moveLeft() {
                camera.moveLeft(usingMouse || usingKeyboard ? getStepIncrementX() : xTranslateStep);
        }

        public void moveRight() {
                camera.moveRight(usingMouse || usingKeyboard ? getStepIncrementX() : xTranslateStep);
        }

        /**
         * Deprecated. In the top view the whole offset is added to the camera origin unrotated.
         * Otherwise only offset.x and offset.z are used, rotated by cameraAngleH in the horizontal
         * plane. Position and target move by the same amount, so the view direction is unchanged.
         * At the default angle of -π/2, cos is about 0 and sin is -1, so an offset of (1, 0, 2)
         * moves x by +1 and z by -2.
         */
        @Deprecated
        private void moveCameraByOffset(Vector3f offset) {
                // Get the screen's x degree rotation, translate from current position by this angle

                // Apply angle P to offset; this will now be along our viewing plane parallel to the initial
                // x- axis
                float x, y, z;
                x = almostZero;
                y = almostZero;
                z = almostZero;

                if (viewState == VIEW_TOPVIEW_STATE) {
                        camera.getCameraOrigin().add(offset);
                } else {
                        float cosA = (float) Math.cos(cameraAngleH);
                        float sinA = (float) Math.sin(cameraAngleH);

                        x = getCameraPosition().x + offset.z * cosA + offset.x * -sinA;
                        z = getCameraPosition().z + offset.z * sinA + offset.x * cosA;

                        getCameraPosition().x = x;
                        getCameraPosition().z = z;

                        x = getCameraTarget().x + offset.z * cosA + offset.x * -sinA;
                        z = getCameraTarget().z + offset.z * sinA + offset.x * cosA;

                        getCameraTarget().x = x;
                        getCameraTarget().z = z;
                }

                if (isDebugMode)
                        logger.info("[moveCameraByOffset] Camera Position: " + getCameraPosition() + "; Target Position: "
                                                        + getCameraTarget() + "; Offset: " + offset);
        }
        
        /**
         * In the top view, rotation becomes a sideways move instead of a camera turn.
         */
        public void rotateLeft() { // mouse rotate plus key rotate
                if (viewState == VIEW_TOPVIEW_STATE) {
                        moveLeft();
                } else {
                        float step = calcRotationVelocity();
                        camera.rotateLeft(step);
                }
        }

        public void rotateRight() { // mouse rotate plus key rotate
                if (viewState == VIEW_TOPVIEW_STATE) {
                        moveRight();
                } else {
                        float step = calcRotationVelocity();
                        camera.rotateRight(step);
                }
        }

        /**
         * Mouse input uses getRotationIncrement() × 60; an increment of 8 gives 480. Keyboard
         * input uses a fixed 2, and any other input uses yRotateStep × 1.5.
         */
        private float calcRotationVelocity() {
                float step;
                if (usingMouse) {
                        step = getRotationIncrement() * 60.0f;
                } else if (usingKeyboard) {
                        step = 2; // TODO: Make this adjustable!	
                } else {
                        step = yRotateStep * 1.5f;
                }
                return step;
        }
        
        public void cameraLiftUp() {
                float step = yTranslateStep;
                if (usingMouse || usingKeyboard) {
                        step = getStepIncrementY();
                }
                camera.moveUp(step);

                if (isDebugMode)
                        System.out.println("[cameraLiftUp] Camera Position: " + getCameraPosition() + "; Target Position: "
                                                        + getCameraTarget());
        }

        public void cameraLiftDown() {
                float step = yTranslateStep;

                if (usingMouse || usingKeyboard) {
                        step = getStepIncrementY();
                }
                
                camera.moveDown(step);

                if (isDebugMode)
                        System.out.println("[cameraLiftDown] Camera Position: " + getCameraPosition()
                                                        + "; Target Position: " + getCameraTarget());
        }

        /**
         * Tilting only applies in the perspective view; in any other state the call does nothing.
         */
        public void cameraTiltDown() {
                if (viewState == VIEW_PERSPVIEW_STATE) {
                        cameraTilt(-1);
                }
        }

        public void cameraTiltUp() {
                if (viewState == VIEW_PERSPVIEW_STATE) {
                        cameraTilt(1);
                }
        }

        /**
         * Only a positive sign looks up; zero or a negative sign looks down. Mouse and keyboard
         * use the fixed Camera.TILT_ROTATION_DELTA; other input uses xRotateStep.
         */
        private void cameraTilt(float sign) {
                // Note that this is not scale by rotationIncrement
                float step;
                if (usingMouse || usingKeyboard) {
                        step = Camera.TILT_ROTATION_DELTA;
                } else {
                        step = xRotateStep;
                }

                if (sign > 0) {
                        camera.lookUp(step);
                } else {
                        camera.lookDown(step);
                }
        }

        public void outputPosition() {
                String str = "Current camera position " + camera.getCameraOrigin()
                                                + "; \nCurrent camera target vector: " + camera.getCameraTarget();

                System.out.println(str);

                IceOptionPane.showMessageDialog(parentFrame, str, "Position", JOptionPane.INFORMATION_MESSAGE);
        }

        public void outputVertices() {
                outputVertices(false);
        }

        /**
         * With data set, polygons are counted only for selected entities that are
         * TransformableEntity; others are skipped. The total is 0 when there is no main panel or
         * solution.
         */
        public void outputVertices(boolean data) {
                String message = "";

                if (!data)
                        message = "Number of vertices: " + Utility3D.getPolygonCount(root);
                else {
                        long total = 0;
                        IceBoxMainPanel panel = IceBoxApp.getMainPanel();
                        if (panel != null && panel.getSolution() != null) {
                                for (IceEntity entity : solution.getSelectedIceEntities()) {
                                        if (entity instanceof TransformableEntity)
                                                total += Utility3D
                                                                                .getPolygonCount(((TransformableEntity) entity).getIceBranch());
                                }
                        }
                        message = "Number of vertices for selected: " + total;
                }
                logger.info(message);

                IceOptionPane.showMessageDialog(parentFrame, message, "Vertices", JOptionPane.INFORMATION_MESSAGE);
        }

        /**
         * Scales both the translation step and the rotation increment by 1.1^multiplier, capped at
         * 55. A multiplier of 1 turns a step of 5 into 5.5. Only the upper bound is enforced here.
         */
        public void increaseStep(float multiplier) {
                float mult = (float) Math.pow(1.1, multiplier);
                if (stepIncrement * mult < 55.0) {
                        setStepIncrement(stepIncrement * mult);
                } else {
                        setStepIncrement(55);
                }

                if (rotationIncrement * mult < 55.0) {
                        setRotationIncrement(rotationIncrement * mult);
                } else {
                        setRotationIncrement(55);
                }
        }

        /**
         * This is the inverse of increaseStep, with a floor of 0.1. A multiplier of 1 turns a step
         * of 5 into about 4.545.
         */
        public void decreaseStep(float multiplier) {
                float mult = (float) Math.pow(1.1, multiplier);
                if (stepIncrement / mult > 0.1f) {
                        setStepIncrement(stepIncrement / mult);
                } else {
                        setStepIncrement(0.1f);
                }

                if (rotationIncrement / mult > 0.1f) {
                        setRotationIncrement(rotationIncrement / mult);
                } else {
                        setRotationIncrement(0.1f);
                }
        }

        public void switchToSolid() {
                Utility3D.switchToSolid(root);
        }

        public void switchToWireFrame() {
                Utility3D.switchToWireFrame(root);
        }

        public void runStats() {
                int numTransformGroups = Utility3D.traverseCountInstances(root, new TransformGroup());
                int numShapes = Utility3D.traverseCountInstances(root, new Shape3D());
                System.err.println(" Number of transform groups: " + numTransformGroups + " Number of Shapes: "
                                                + numShapes);
        }

        /**
         * The three AmbientOcclusion calls must run in order: initialize, compute, push. The
         * statistics printed afterwards are read from that class's static fields, which these
         * calls fill. Nanosecond deltas are multiplied by 1e-9 to get seconds.
         */
        public void produceAmbientOcclusion(Render3D canvas3D) {
                // TODO: These variables need to be set from a dialog!!
                int numSamples = 8;
                float distance = 10.0f;
                boolean random = false;
                boolean smooth = true;
                boolean doubleSided = false;
                boolean useKDTree = true;

                long startTime = System.nanoTime();
                AmbientOcclusion.initializeAmbientOcclusion(root);
                long midTime1 = System.nanoTime();
                AmbientOcclusion.computeAmbientOcclusion(numSamples,
                                                                                        distance,
                                                                                        random,
                                                                                        smooth,
                                                                                        doubleSided,
                                                                                        useKDTree);
                long midTime2 = System.nanoTime();
                AmbientOcclusion.pushAmbientOcclusion(root);
                long endTime = System.nanoTime();
                System.out.println("Number of objects:  " + AmbientOcclusion.aoObjs.length);
                long numFaces = 0;
                for (int i = 0; i < AmbientOcclusion.aoObjs.length; i++) {
                        numFaces += AmbientOcclusion.aoObjs[i].verts.length /
                                                        AmbientOcclusion.aoObjs[i].vertsPerFace;
                }
                System.out.println("Number of Faces:    " + numFaces);
                System.out.println("Number of Vertices: " + AmbientOcclusion.countVertices);
                // Each vertex takes numSamples squared samples, so 8 gives 64 per vertex. The rate
                // is vertices × 64 divided by the total seconds.
                System.out.println("Samples per second: " + (AmbientOcclusion.countVertices *
                                                numSamples *
                                                numSamples) /
                                                (1.0e-9 * (endTime - startTime)));

                // ____ NANOSECONDS ___
                System.out.println("Time in compute + child method:       " +
                                                FinalRenderTest.getTimeStr(AmbientOcclusion.computeTime * 1.0e-9));
                System.out.println("Time in compute ONLY method:          " +
                                                FinalRenderTest.getTimeStr((AmbientOcclusion.computeTime - AmbientOcclusion.sampleTime) *
                                                                                1.0e-9));
                System.out.println("- Time in sample + child method:      " +
                                                FinalRenderTest.getTimeStr(AmbientOcclusion.sampleTime * 1.0e-9));
                System.out.println("- Time in sample ONLY method:         " +
                                                FinalRenderTest.getTimeStr((AmbientOcclusion.sampleTime -
                                                                                AmbientOcclusion.bbTime -
                                                                                AmbientOcclusion.faceTime) *
                                                                                1.0e-9));
                System.out.println("-   Time in bb intersect method:      " +
                                                FinalRenderTest.getTimeStr(AmbientOcclusion.bbTime * 1.0e-9));
                System.out.println("-   Time in face intersect method:    " +
                                                FinalRenderTest.getTimeStr(AmbientOcclusion.faceTime * 1.0e-9));
                System.out.println("Total Time to produce Ambient Occlusion:   " +
                                                FinalRenderTest.getTimeStr((endTime - startTime) * 1.0e-9));
                System.out.println("-   Time to initialize Ambient Occlusion:  " +
                                                FinalRenderTest.getTimeStr((midTime1 - startTime) * 1.0e-9));
                System.out.println("-   Time to compute Ambient Occlusion:     " +
                                                FinalRenderTest.getTimeStr((midTime2 - midTime1) * 1.0e-9));
                System.out.println("-       Time to construct kd tree:         " +
                                                FinalRenderTest.getTimeStr((AmbientOcclusion.tend -
                                                                                AmbientOcclusion.tstart) * 1.0e-9));
                System.out.println("-   Time to push Ambient Occlusion:        " +
                                                FinalRenderTest.getTimeStr((endTime - midTime2) * 1.0e-9));
                System.out.println("BB Tests:        " + AmbientOcclusion.countBBTest);
                System.out.println("BB Hits:         " + AmbientOcclusion.countBBHit);
                System.out.println("PlaneFace Tests: " + AmbientOcclusion.countFaceTest);
                System.out.println("Face Tests:      " + AmbientOcclusion.countFaceInnerTest);
                System.out.println("Face Hits:       " + AmbientOcclusion.countFaceHit);
                System.out.println("FaceQuad Hits:   " + AmbientOcclusion.countQuadHit);
                System.out.println("Face Misses:     " + AmbientOcclusion.countFaceMiss);
                System.out.println("Object Misses:   " + AmbientOcclusion.countObjMiss);
                System.out.println("Face Hits KDTree:" + AmbientOcclusion.countTrueFaceHit);
                // The ratios divide as doubles, so zero hits yields Infinity or NaN rather than an
                // exception.
                System.out.println("Ratio of BB Misses to BB Hits:     " +
                                                ((AmbientOcclusion.countBBTest - AmbientOcclusion.countBBHit) /
                                                                (double) AmbientOcclusion.countBBHit));
                System.out.println("Ratio of Face Misses to Face Hits: " +
                                                ((AmbientOcclusion.countFaceTest -
                                                                                AmbientOcclusion.countFaceHit -
                                                                                AmbientOcclusion.countQuadHit) /
                                                                (double) (AmbientOcclusion.countFaceHit + AmbientOcclusion.countQuadHit)));
                if (useKDTree) {
                        System.out.println("Ratio of Face Misses to True Hits: " +
                                                        ((AmbientOcclusion.countFaceTest - AmbientOcclusion.countTrueFaceHit) /
                                                                        (double) AmbientOcclusion.countTrueFaceHit));
                        System.out.println("KD Tree Depth:                     " + AmbientOcclusion.kdTree.maxDepth);
                        // The difference between the two free-memory readings is divided by 1024
                        // to report kilobytes.
                        System.out.println("KD Tree Memory Size:               " +
                                                        ((AmbientOcclusion.freeMem2 - AmbientOcclusion.freeMem1) /
                                                                        1024.0f) +
                                                        " KB");
                }
                System.out.println("Num Samples:    " + (numSamples * numSamples));
                System.out.println("Distance:       " + distance);
                System.out.println("Random:         " + (random ? "TRUE" : "FALSE"));
                System.out.println("Smooth Shading: " + (smooth ? "TRUE" : "FALSE"));
                System.out.println("Double Sided:   " + (doubleSided ? "TRUE" : "FALSE"));
                System.out.println("Use KD-Tree:    " + (useKDTree ? "TRUE" : "FALSE"));
        }

        public void renderSunflow(boolean output, boolean preview) {
        }

        public void setSpeedToSlowDefault() {
                setStepIncrement(5);
        }

        public void setSpeedToFastDefault() {
                setStepIncrement(50);
        }

        /**
         * Any camera spin is stopped before repositioning. Only the perspective view resets the scheduling
         * flags, step, angle and field of view. Other states only move to the located viewpoint.
         */
        public void resetView(boolean findOptimalViewPoint) {
                if (isSpinOn())
                        stopCameraSpin();
                if (viewState == VIEW_PERSPVIEW_STATE) {
                        resetAllSchedulingFlags();
                        findOptimalLocation(findOptimalViewPoint);
                        setStepIncrement(5);
                        cameraAngleH = -Math.PI / 2.0;
                        setFieldOfView(0.61f);
                } else {
                        findOptimalLocation(findOptimalViewPoint);
                }

        }

	/**
	 * Moves the camera to eye height 60 over 0.5 s while keeping its horizontal placement. The
	 * animateCamera flag is not read; the move is always animated.
	 */
	public void levelView(boolean animateCamera ) {
		Render3D instance = Render3D.getInstance();
		if (instance != null)
		{
		    instance.setSpinButtonEnabled(
           getSolution().getSelectedEntityCount()>0 );
		}

			float[] origin = camera.getPosition();
			float[] target = camera.getTarget();
			float yPos = 60;
			origin[1] = yPos;
			target[1] = yPos;
			float distance = MathUtilities.calculate3DLength(camera.getCameraOrigin(), camera.getCameraTarget());
			// When eye and target share x and z within 0.01, the camera looks straight up or down.
			// Flattening both to y = 60 would then make them the same point, so the target is
			// pushed back along -z by the old eye-to-target distance.
			if (MathUtilities.isSameFloat(camera.getCameraOrigin().x, camera.getCameraTarget().x, .01f)
			        && MathUtilities.isSameFloat(camera.getCameraOrigin().z, camera.getCameraTarget().z, .01f)) {

				target[2] -= distance;
			}

			Vector3f wuv = Ice3d.ice3dClient.getWorldUpVectorNormalized();
			Vector3f targetUp = wuv;
			BookmarkScene bookScene  = new BookmarkScene("__to_levelview", origin, target, new float[] { targetUp.x, targetUp.y, targetUp.z }, camera.getFieldOfViewHorz(), null);
			
			camera.goTo(0.5f, bookScene, camera.getCameraUpVector(), false, false, true, Animation.PathType.LINEAR_PLUS);

		// level view
		setViewState(VIEW_PERSPVIEW_STATE);
		
		
	}

	/**
	 * Aims the camera at the largest cluster of entities along x. An entity counts only when it is
	 * drawn, every coordinate is within 1.0E8, and both |x| and |y| exceed 1. With no such entity
	 * the camera falls back to a fixed view near the origin. The animateCamera flag picks between
	 * an instant reset and a 1 second animated move.
	 */
	public void findOptimalLocation(boolean animateCamera) {
		double centerX = 0.0;
		double lowestZ = Double.MAX_VALUE;

		double sx = 0.0;
		double zScroller = 50.0;
		double vRow = 300.0;

		ArrayList<Point3f> allowedLocation = new ArrayList<Point3f>();

		Enumeration enumeration = solution.breadthFirstEnumeration();

		while (enumeration.hasMoreElements()) {

			Object object = enumeration.nextElement();

			if (object != solution && object instanceof TransformableEntity) {

				TransformableEntity entity = (TransformableEntity) object;

				if (entity.draw3D()) {

					Point3f p = entity.getBasePointWorldSpace();

					//If x, y, or z is ridiculous, skip this point.
				    if (Math.abs(p.x) > 1.0E8f || Math.abs(p.y) > 1.0E8f || Math.abs(p.z) > 1.0E8f)
					{
						logger.error("entity " + entity.getId() + " " + p + " way out in space, ignored by camera when resetting view.");
						continue;
					}
					else
					{
						if (Math.abs(p.x) > 1 && Math.abs(p.y) > 1) {

							allowedLocation.add(p);

						}
					}
				}
			}
		}

	    Point3f[] av_points = null;
		if (allowedLocation.size() > 0) {

		    // The loop walks backwards so that remove(i) does not shift the indices still to be
		    // visited.
		    for (int i = allowedLocation.size() - 1; i >= 0; i--)
			{
				Point3f point = allowedLocation.get(i);
			    if (Float.isInfinite(point.x) || Float.isNaN(point.x))
				{
					allowedLocation.remove(i);
				}
			    else if (Float.isInfinite(point.y) || Float.isNaN(point.y))
				{
					allowedLocation.remove(i);
				}
			    else if (Float.isInfinite(point.z) || Float.isNaN(point.z))
				{
					allowedLocation.remove(i);
				}
			}
		}
		
		if (allowedLocation.size() > 0) {
			av_points = new Point3f[allowedLocation.size()];
			allowedLocation.toArray(av_points);
			// Only x is compared; Arrays.sort on objects is stable, so points with equal x keep
			// their enumeration order.
			Arrays.sort(av_points, new Comparator<Point3f>() {

				public int compare(Point3f o1, Point3f o2) {

					if (o1.x < o2.x) {
						return -1;
					}

					else if (o1.x > o2.x) {
						return 1;
					}

					else {
						return 0;
					}
				}
			});
		}
		int largestRowCount = 0;
		int rowStart = 0;
		int rowEnd = 0;
		int x = 0;
		if (av_points != null) {

			for (int i = 0; i < av_points.length; i++) {

				// Points are sorted by x, so a gap above 1000 between neighbours ends a row. For x
				// = 0, 500, 2000, 2100, 2200 the rows are indices 0..1 and 2..4, and the largest
				// is 2..4 with a count of 3.
				if (i == av_points.length-1 
				        || Math.abs(av_points[i + 1].x - av_points[i].x) > 1000.0f) {

					int rowCount = i - x + 1;

					// The comparison is strict, so on a tie the row found first is kept.
					if (rowCount > largestRowCount) {

						largestRowCount = rowCount;
						rowStart = x;
						rowEnd = i;
					}

					x = i + 1;
				}
			}
		}
		
		Vector3f wuv = Ice3d.ice3dClient.getWorldUpVectorNormalized();
		float[] floatWorldup = new float[] { wuv.x, wuv.y, wuv.z };
		
		if (largestRowCount > 0) {

			for (int i = rowStart; i <= rowEnd; i++) {

				// lowestZ holds the smallest y in the row, and the camera z is derived from it
				// below.
				centerX += av_points[i].x;

				if (av_points[i].y < lowestZ) {

					lowestZ = av_points[i].y;
				}
			}

			
			centerX  = centerX / (double) largestRowCount;
			if (!animateCamera) {

				// The eye is at (cx, 50, 300 - lowY) and the target at (cx, 50, -lowY), so the
				// camera looks along -z from 300 units away. For cx = 1200 and lowY = 40 that is
				// eye (1200, 50, 260) and target (1200, 50, -40).
				camera.reset(new float[] { (float) centerX, (float) zScroller, (float) vRow - (float) lowestZ }, new float[] { (float) centerX, (float) zScroller,
				        (float) -lowestZ }, floatWorldup, camera.getFieldOfViewHorz());
			}
			else {

				BookmarkScene scene = null;

				if (viewState == VIEW_TOPVIEW_STATE) {

					Vector3f topViewUp = getTopViewUpVector();
					float[] f = new float[] { topViewUp.x, topViewUp.y, topViewUp.z };

					// The top view looks straight down from y 300 to y 50 above the same point, so
					// it uses its own up vector rather than the world up.
					scene = new BookmarkScene("__reset_view", new float[] { (float) centerX, 300f, (float) -lowestZ }, new float[] { (float) centerX, 50f, (float) -lowestZ }, f, camera.getFieldOfViewHorz(), null);
				}
				else {

					scene = new BookmarkScene("__reset_view", new float[] { (float) centerX, (float) zScroller, (float) vRow - (float) lowestZ }, new float[] { (float) centerX,
					        (float) zScroller, (float) -lowestZ }, floatWorldup, camera.getFieldOfViewHorz(), null);
				}

				camera.goTo(1.0f, scene, camera.getCameraUpVector(), false, false, true, Animation.PathType.LINEAR_PLUS);
			}
		}
		else {
			if (!animateCamera) {

				// With nothing to frame, the instant reset keeps the current target and moves the
				// eye to (0, 50, 0).
				float[] origin = { camera.getCameraTarget().x, camera.getCameraTarget().y, camera.getCameraTarget().z };

				camera.reset(new float[] { 0.0f, (float) zScroller, 0.0f }, origin, floatWorldup, camera.getFieldOfViewHorz());
			}
			else {

				BookmarkScene scene = null;

				if (viewState == VIEW_TOPVIEW_STATE) {

					Vector3f topViewUp = getTopViewUpVector();
					float[] f = new float[] { topViewUp.x, topViewUp.y, topViewUp.z };

					scene = new BookmarkScene("__reset_view",
					        new float[] { (float) sx, 300f, 0f }, new float[] { (float) sx, 0f, 0f }, f, camera.getFieldOfViewHorz(), null);
				}
				else {

					// The target is half of 300 along -z from the eye: eye (0, 50, 300), target
					// (0, 50, 150).
					float[] fB = { 0f, 50f, 300f };
					float[] f = { fB[0], fB[1], fB[2] - 300f / 2f };

					scene = new BookmarkScene("__reset_view", fB, f, new float[] { floatWorldup[0], floatWorldup[1], floatWorldup[2] }, camera.getFieldOfViewHorz(), null);
				}

				camera.goTo(1.0f, scene, camera.getCameraUpVector(), false, false, true, Animation.PathType.LINEAR_PLUS);
			}
		}
	}



	public void deleteSelectedEntities()
	{
		rememberDelete = true;
		confirmDelete = true;
		// A confirm dialog can answer 10 or 11 besides OK and NO. Any other answer leaves
		// confirmDelete false, so nothing is deleted.
		if (!rememberDelete)
		{
			confirmDelete = false;
			int answer = IceOptionPane.showConfirmDialog(Render3D.getInstance(), "Are you sure you want to delete the selected item(s)?", true);
			if (answer == JOptionPane.OK_OPTION)
			{
				confirmDelete = true;
			}
			else if (answer == JOptionPane.NO_OPTION)
			{
				confirmDelete = false;
			}
			// 10 and 11: yes / no with the answer remembered
			else if (answer == 10)
			{
				rememberDelete = true;
				confirmDelete = true;
			}
			else if (answer == 11)
			{
				rememberDelete = true;
				confirmDelete = false;
			}
		}

		if (confirmDelete && IceBoxApp.getCurrentSolution() != null)
		{
			// The delete runs later on the ICE event queue, and it targets whichever solution is
			// current at that time.
			ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Delete")
			{
				@Override
				public void executeTask()
				{
					CommandModule.getInstance().executeDeleteCommand(IceBoxApp.getCurrentSolution());
				}
			});

		}
	}

	public void resolveSolution()
	{
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Resolve")
		{
			@Override
			public void executeTask()
			{
			    try
			    {
		          // Clearing the group and refreshing the shape factory happen under the write
		          // lock. The finally block releases it even if either step throws, and the
		          // resolve command runs only after the release.
		          getWriteLock();
		          solutionGroup.removeAllChildren();
		          superShapeFactory.refresh();		       
			    }
			    finally
			    {
			        releaseWriteLock();
			    }
				getCommandModule().executeResolveSolution(solution);
			}
		});
	}

	public void rebuildLighting() {

		if (LightingOptions.isLightingEnabled()) {
			logger.info("rebuildLighting: Lighting enabled");
		}
		else {
			logger.info("rebuildLighting: Lighting disabled");
		}
		SceneGraphTransmitter.requestUpdateOfAutomaticLightGrid();
		// The flag is set before rebuildScene so the rebuild sees it.
		forceRebuildLighting = true;
		
		rebuildScene();

	}

	public void refreshLighting()
	{
		if (LightingOptions.isLightingEnabled())
		{
			logger.info("Lighting enabled");
		} 
		else
		{
			logger.info("Lighting disabled");
		}
		forceRefreshLighting = true;
		rebuildScene();
	}

	private void rebuildAll()
    {

		solution.setDirty();
		solution.fireModelEvents();
		
    }

	public void scheduleScreenShot() {
		doScreenShot = true;
	}
	
	public static void scheduleScreenshotForThumbnail(BookmarkScene bs, ScreenshotHandler handler)
	{
		if (IceBoxConfiguration.isIceVisionEnabled())
		{
			scheduleScreenshotForCapture(bs, -1, -1, null, handler, false, false, false);
		}
	}

	public static void scheduleScreenshotForCapture(BookmarkScene bs, int width, int height, File file, ScreenshotHandler handler, 
            boolean alpha, boolean hideGrid, boolean hideFloor)
	{
	    // When a bookmark is given, its fov is used and the computed fov is ignored.
	    ScheduledScreenshot ss = createScheduledScreenshot(bs,width,height,file,handler,alpha,hideGrid,hideFloor,
	            getFieldOfViewHorzAngle(width,height));
		
		// The scheduled list is shared static state, so every access holds
		// scheduledScreenshotsLock.
		synchronized (scheduledScreenshotsLock)
		{
			scheduledScreenshots.add(ss);
		}
		
        ControlView3D cv = getControlView3D();
        if(cv != null)
        {
	        // Puts the view into its capture state so the queued screenshot gets rendered. The
	        // screenshot stays queued even when no view exists.
	        cv.animatingManager.setAnimatingState( 
			        AnimatingStateManager.AnimatingStates.CAPTURE_SCREENSHOTS_ON, true );
        }

		setNeedToRender();
	}

	public static void unscheduleScreenshot(ScreenshotHandler handler)
	{
		synchronized (scheduledScreenshotsLock)
		{
			for (int i = 0; i < scheduledScreenshots.size(); i++)
			{
				// Handlers are matched by identity, and only the first matching entry is removed.
				if (scheduledScreenshots.get(i).getScreenshotHandler() == handler)
				{
					logger.info("Unscheduling screenshot handler " + ((Object) scheduledScreenshots.get(i).getScreenshotHandler()).hashCode());
					scheduledScreenshots.remove(i);
					break;
				}

			}
		}		
	}

	public static ScheduledScreenshot createScheduledScreenshot(BookmarkScene bs, int width, int height, File file, 
	                                    ScreenshotHandler scrHandler, boolean alpha, boolean hideGrid, 
	                                    boolean hideFloor,float fov)
	{
	    ScheduledScreenshot ss = new ScheduledScreenshot();
	    // Without a bookmark no location is set, only the fov.
	    if (bs != null)
	    {		
		    ss.setLocation(new Point3f(bs.getOrigin()), new Point3f(bs.getTarget()), new Vector3f(bs.getUp()));
		    ss.setFov(bs.getFov());
		}
		else
		{
		    ss.setFov(fov);      
		}
		
		ss.setSize(width, height);
		ss.setFile(file);
		ss.setScreenshotHandler(scrHandler);
		ss.setAlpha(alpha);
		ss.setHideGrid(hideGrid);
		ss.setHideFloor(hideFloor);
        return ss;
	}

	private void saveScreenShot() {

		// The file chooser and capture dialog run on their own thread, so the caller does not wait
		// on them.
		new Thread("Save screenshot Thread") {

			public void run() {

				File file = IceFileUtilities.getFileJPGFileNameFromChooser(parentFrame);
				if (file != null) {
								
					ScreenCaptureDialog scd = new ScreenCaptureDialog(parentFrame, true, true, true);
							
					if (scd.okSelected()) {
						// -1 stands for the screen size and is kept unless the dialog chose
						// another resolution.
						int width = -1;
						int height = -1;
						if (ScreenCaptureDialog.getResolutionChoice() != ScreenCaptureDialog.ResolutionChoice.SCREEN_SIZE) {
							width = ScreenCaptureDialog.getScreenCaptureWidth();
							height = ScreenCaptureDialog.getScreenCaptureHeight();
						}
	
						scheduleScreenshotForCapture(null, width, height, file, null, false, ScreenCaptureDialog.getHideGridInScreenshot(), ScreenCaptureDialog.getHideFloorInScreenshot());
					}
				}

			}
		}.start();		
	}


    
	public void saveProposalBookmark(BookmarkScene currentBS,
            int proposalId, boolean hideGrid, boolean hideFloor)
    {   
        String fName = "screenshots" + File.separator + "3D_" + proposalId + ".jpg";
 	               
        currentBS.setFilename(fName);
        File file = new File(Path.QUOTE +fName);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        
        // The width is fixed at 400 and the height keeps the canvas aspect ratio: a 1000 x 600
        // canvas gives 400 x 240.
        int maxWidth = 800/2;
        int maxHeight = (int)((float)(maxWidth*canvasHeight)/canvasWidth);
        
        scheduleScreenshotForCapture(currentBS, maxWidth, maxHeight, file, null,false,hideGrid,hideFloor);

        
    }

	/**
	 * Sets the Xith view transform from the stored camera look-at values.
	 */
	private void setCameraToXithView() {

		org.xith3d.scenegraph.Transform3D tForm = new org.xith3d.scenegraph.Transform3D();
		tForm.lookAt(cameraLookAtValues[0], cameraLookAtValues[1], cameraLookAtValues[2], cameraLookAtValues[3], cameraLookAtValues[4],
		        cameraLookAtValues[5], cameraLookAtValues[6], cameraLookAtValues[7], cameraLookAtValues[8]);
		setCameraMatrixToXithViewWithCorrection( MathLibraryConversions.toJavaMatrix4f(tForm.getMatrix4f()) );
		if (m_draw3dOrthogonal)
		{
			// Orthogonal drawing needs the view transform scaled by 75 after the look-at matrix is
			// set.
			env.getView().getTransform().setScale(75.0f);
		}
	}

	public static void setCameraMatrixToXithViewWithCorrection( Matrix4f matrix )
	{
	    ControlView3D cv= getControlView3D();
	    Matrix4f correctedMatrix = new Matrix4f();
	    correctedMatrix.setIdentity();
	    // The correction is multiplied on the right, after the look-at matrix; matrix products do
	    // not commute, so swapping the order gives a different view.
	    correctedMatrix.mul(matrix);
	    correctedMatrix.mul(correctionViewMatrix);
	    // A ControlView3D must exist here, since cv is dereferenced without a check.
	    CameraDialog.updateCurrentCameraPositionAndOrientation( correctedMatrix, cv.getFieldOfViewHorzAngle() );
		cv.env.getView().getTransform().set( MathLibraryConversions.toXithMatrix4f(correctedMatrix) );
	}

    
	private static boolean validateOpenGL(OpenGLInfo openGLInfo, String driverRenderer, boolean isGenericDriverRenderer)
    {
		String messageText;
		boolean useHardwareRendering = true;
		boolean openglVersion14OrHigher = false;
		if (isGenericDriverRenderer==false && openGLInfo != null)
		{
			// This accepts 1.4 and any later major version; major 0 and versions 1.0 to 1.3 fail.
			if (openGLInfo.getVersionMajor() >= 1 && ( ! (openGLInfo.getVersionMajor() == 1 && openGLInfo.getVersionMinor() <= 3)) )
			{
				openglVersion14OrHigher = true;
			}

			if (openglVersion14OrHigher)
			{
				if (driverRenderer.matches(".*[Ii]ntel.*"))
				{
					messageText =  "Your system is using an Intel graphics driver.  This could result in crashes and artifacts in ICE3D.\n"
					     +"If you have a dedicated graphics card, and don't want to use Intel, go to your system's and/or card's control settings and\n"
					     +"disable power-saving modes in favor of quality and performance.\n" 
					     +"Driver Renderer: " + driverRenderer + "\n"
					     + "OpenGL version: " + openGLInfo.getVersion() + "\n" ;
					logger.error(messageText);
					// An Intel driver only triggers a warning; hardware rendering stays enabled.
					useHardwareRendering = true;
					IceOptionPane.showMessageDialog(Render3D.getInstance(), messageText);

				}
			}
			else
			{
				messageText =  "The OpenGL version of your graphics driver is out-dated or incompatible and does not work for ICE3D.  Must be 1.4+\n"

				     + "Driver Renderer: " + driverRenderer + "\n"
				     + "OpenGL version: " + openGLInfo.getVersion() + "\n" ;
				logger.error(messageText);
				useHardwareRendering = false;
				IceOptionPane.showMessageDialog(Render3D.getInstance(), messageText);

			}
		}
		else
		{
			
			// This path covers both a generic driver renderer and missing OpenGL info, and either
			// one disables hardware rendering.
			logger.error(messageText = 
 "For unknown reasons, possibly a bug in the current graphics driver, the system did not provide ICE3D with a usable graphics driver.\n"
+"Or it may be you do not have a graphics card at all.\n" 
+ "Driver Renderer: " + driverRenderer + "\n"
+"OpenGL version: " + (openGLInfo != null ? openGLInfo.getVersion() : null) + "\n");

			useHardwareRendering = false;
			IceOptionPane.showMessageDialog(Render3D.getInstance(), messageText);
		}
		
		//Warning for ATI cards.
		if (openGLInfo != null)
		{
			validateAtiCards(openGLInfo);
		}

		return useHardwareRendering;
    }

	protected static void validateAtiCards(OpenGLInfo openGLInfo)
    {
        // Only ATI renderers are changed here. Every such renderer gets non-caching shader values
        // and at most 2 mip levels; simple shaders depend on the renderer name.
        if(openGLInfo.getKnwonVendor()== OpenGLInfo.KnownVendor.ATI)
		{
			//Turn shader value caching off for ATI cards.
			GLSLShaderProgramStateUnitPeer.setValueCacheMode(GLSLShaderProgramStateUnitPeer.CacheMode.NON_CACHING);
			VoxelTextureCapturer.setMaxMipLevels(2);	//Limit mipmap levels for ATI cards
			
			String [] nameWords = openGLInfo.getRenderer().split(" ");
			boolean isHDCard = false;
			boolean isXCard = false;
			boolean isFireProCard = false;
			int modelNumber = 0;
			
			Pattern wordPattern = Pattern.compile("[a-z]+" );
			Pattern numberPattern = Pattern.compile("[0-9][0-9][0-9]+" );
			// Each space-separated word gives its first run of lowercase letters and its first run
			// of 3 or more digits. A word "x1300" yields word "x" and number 1300. When several
			// words hold numbers, the last one wins.
			for(String s: nameWords)
			{
			    String name = s.toLowerCase();
			    Matcher wordMatcher = wordPattern.matcher(name);
			    Matcher numberMatcher = numberPattern.matcher(name);
			    String word = null;
			    String number = null;
			    if(wordMatcher.find())
			    {
			        word = wordMatcher.group();
			    }
			    if(numberMatcher.find())
			    {
			        number = numberMatcher.group();
			    }
			    		    
			    if(word!=null)
			    {
        		    if(word.equals("hd"))
        		    {
        		        isHDCard = true;
        		    }
        		    if(word.equals("firepro"))
        		    {
        		        isFireProCard = true;
        		    }
        		    if(word.equals("x"))
        		    {
        		        isXCard = true;
        		    }			        
			    }
			    
			    if(number!=null)
			    {
			        try
			        {			        
			            modelNumber = Integer.parseInt(number);
			        }
			        catch(NumberFormatException e)
			        {
			            // A digit run too long for an int counts as model 0, which selects simple
			            // shaders unless the card is HD or FirePro.
			            modelNumber = 0;
			        }
			    }
			}
			//HD and FirePro cards keep the full shaders.
			//Other cards get simple shaders when the model number is below 2000 or the name has an "x" word.
			
			if((!isFireProCard) && (!isHDCard) && ((modelNumber < 2000) || isXCard))
			{
    			// This is only ever set to true here, so a later call cannot turn simple shaders
    			// back off.
    			useSimpleShaders = true;

			}


		}
    }

	/**
	 * The one-element arrays carry results back to the caller. openglInfoAvailable is only set
	 * when info exists, never cleared.
	 */
	private void logAndValidateOpenGL(boolean[] openglInfoAvailable,
            boolean[] openGLIsValid)
    {
		OpenGLInfo openGLInfo = env.getCanvas().getPeer().getOpenGLInfo();
		String driverRenderer = env.getCanvas().getPeer().getDriverRenderer();
		boolean isGenericDriverRenderer = env.getCanvas().getPeer().isGenericDriverRenderer();
		
		if(openGLInfo!=null)
		{
			logger.info( openGLInfo );
			openglInfoAvailable[0]=true;
		}
		openGLIsValid[0]=validateOpenGL(openGLInfo, driverRenderer, isGenericDriverRenderer);

    }

	public static boolean useSimpleShaders()
	{
		return useSimpleShaders;
	}

	/**
	 * This is true while any of the ten move, rotate or tilt states is on.
	 */
	private final boolean scheduledMovement()
	{
		return (this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_UP_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_UP_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON)
				);
	}

	/**
	 * This returns false when no viewer instance exists.
	 */
	public static boolean capturingScreenshot()
	{
		boolean returnVal = false;
		
		ControlView3D c = ControlView3D.getControlView3D();
		if (c != null)
		{
			returnVal = c.capturingScreenshot;
		}
		
		return returnVal;
	}
	
	private void captureScreenShot()
	{
		boolean captured = false;

		BufferedImage bi = null;
		
	    int originalCanvasWidth = canvas.getWidth();
	    int originalCanvasHeight = canvas.getHeight();

		if (!scheduledScreenshots.isEmpty())
		{
			capturingScreenshot = true;

			ScheduledScreenshot currentScheduledScreenshot = null;
			
			// Removal happens under the lock because emptyScheduledScreenshotsQueue clears the
			// same list from another call path.
			synchronized (scheduledScreenshotsLock)
	        {
				currentScheduledScreenshot = scheduledScreenshots.get(0);
				scheduledScreenshots.remove(0);
	        }
			
			int width = currentScheduledScreenshot.getWidth();
			int height = currentScheduledScreenshot.getHeight();
			
			// -1 means "use the canvas size". These resolved values are only used for logging.
			if (width == -1)
				width = canvas.getWidth();
			
			if (height == -1)
				height = canvas.getHeight();
			
	        logger.info("Going to capture a screenshot " + (currentScheduledScreenshot.getFile() != null ? "file=" + currentScheduledScreenshot.getFile() : "") + " " + width + "x" + height);

	        // The grid's visible child is remembered so the same child can be shown again after
	        // the capture.
	        int whichChild = -1;
	        
	        if (currentScheduledScreenshot.getHideGrid())
	        {
	        	whichChild = gridSwitch.getWhichChild();
	            gridSwitch.setWhichChild(Switch.CHILD_NONE);
	        }
	        
	        // Floor entities are hidden here and shown again after the capture using the same
	        // breadth-first walk.
	        if (currentScheduledScreenshot.getHideFloor())
			{
				Enumeration enu = solution.breadthFirstEnumeration();
				while (enu.hasMoreElements())
				{
					EntityObject entity = (EntityObject) enu.nextElement();
					if (entity != null && entity instanceof TransformableEntity)
					{
						TransformableEntity transformableEntity = (TransformableEntity)entity;
						if (transformableEntity.isFloorEntity())
						{
							IceBranchGroup iceBranchGroup = transformableEntity.getIceBranch();
							if (iceBranchGroup != null)
								iceBranchGroup.setRenderable(false);
						}
					}
				}
			}

	        // The HUD stays off after each shot and is re-enabled only once the queue is empty, in
	        // scheduledScreenshotsQueueEmptied.
	        enableIvDesktopHud(false);
	        
			// Culling is switched off for the capture and back on afterwards, on every pass except
			// the background and foreground passes.
			setCullingEnabledOnRenderPasses(canvas.getRenderer(), false);

	        boolean justCapture = false;

	        tempCurrentScreenshot = null;
	        
	        // A screenshot with its own eye is exposed through tempCurrentScreenshot for the
	        // duration of the capture. It is cleared again further down.
	        if (currentScheduledScreenshot.getEye() != null)
	        {
		        justCapture = true;
		        tempCurrentScreenshot = currentScheduledScreenshot;
	        }

	        boolean onePassCapture = true;

	        LayoutManager layoutManager = null;

	        // Resizing only happens when both dimensions are given. If either one is -1, the
	        // capture is a single pass at the current canvas size.
	        if (currentScheduledScreenshot.getWidth() != -1 && currentScheduledScreenshot.getHeight() != -1)
	        {
	            layoutManager = parentContainer.getLayout();

				// The layout is removed so that the explicit setBounds calls below are not undone
				// by the layout manager. It is restored at the end.
				parentContainer.setLayout(null);

				originalCanvasWidth = canvas.getWidth();
				originalCanvasHeight = canvas.getHeight();

				int originalParentWidth = parentContainer.getWidth();
				int originalParentHeight = parentContainer.getHeight();
				
				if (currentScheduledScreenshot.getWidth() <= originalParentWidth && currentScheduledScreenshot.getHeight() <= originalParentHeight)
				{
			    	canvasPanel.setBounds(0, 0, currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());
			    	canvas.setSize(currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());
			    	((Component)canvas.getPeer().getComponent()).setBounds(0, 0, currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());
				}
				else
				{
					// Larger than the parent: capture in tiles of the parent's size and stitch them together.
					onePassCapture = false;
					
					// Tile counts round up, so the last column or row may be partial. For example,
					// a 2500x1800 shot in a 1000x800 parent needs 3x3 tiles, and the last column
					// is 500 wide.
					int xTimes = (int) Math.ceil(((float)currentScheduledScreenshot.getWidth() / (float)originalParentWidth));
					int yTimes = (int) Math.ceil(((float)currentScheduledScreenshot.getHeight() / (float)originalParentHeight));
					
					int totalTimes = xTimes * yTimes;
					int capturedTimes = 0;
					
					IceProgressManager.startProgressStatus("Capturing large screenshot " + currentScheduledScreenshot.getFile(), totalTimes, IceProgressManager.ICEProgressStatusOwnerID.SCREEN_CAPTURE);
					
					logger.info("Capturing large screenshot " + currentScheduledScreenshot.getFile() + " " + capturedTimes + " of " + totalTimes);
					
			    	canvasPanel.setBounds(0, 0, currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());
			    	canvas.setSize(currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());
					
			    	BufferedImage [][] bufferedImages = new BufferedImage[yTimes][xTimes];
			    	
					int xPos = 0;
					int yPos = 0;
			    	
					for (int y = 0; y < bufferedImages.length; y++)
					{
						int maxYSize = 0;
					
						for (int x = 0; x < bufferedImages[y].length; x++)
						{
							boolean foundIt = false;
							
							int numTimes = 0;
							
							BufferedImage tempBi = null;
							
							// Capture again until the peer has taken the tile's bounds, giving up after ten retries.
							do
							{
								// The peer is shifted up and left by the tile's offset. The tile
								// is then read from the same offset in the captured image, not
								// from its origin.
								int xOffset = -x * originalParentWidth;
								int yOffset = -y * originalParentHeight;
								
								((Component)canvas.getPeer().getComponent()).setBounds(xOffset, yOffset, currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());

								tempBi = captureSingleScreenshotFromXith(currentScheduledScreenshot.getAlpha(), justCapture);
								
					            Rectangle validation = ((Component)canvas.getPeer().getComponent()).getBounds();
					            // numTimes is checked before it is incremented, so at most eleven
					            // captures are made per tile. The last capture is kept even if the
					            // bounds never matched.
					            if (
					            	((validation.x == xOffset) && (validation.y == yOffset))
					            		|| (numTimes >= 10)
					            	)
					            	foundIt = true;
					            
					            numTimes++;
							} while (!foundIt);
							
							int subImageX = 0;
							int subImageY = 0;
							
							// If the capture returned null, the slot stays null and subImageX
							// stays 0, so xPos does not advance for that tile.
							if (tempBi != null)
							{
								subImageX = originalParentWidth;
								// This clips the edge tile to what is left of the requested size.
								// With a 2500 width and 1000-wide tiles, the third tile becomes
								// 500 wide.
								if (xPos + subImageX > currentScheduledScreenshot.getWidth())
									subImageX = (currentScheduledScreenshot.getWidth() - xPos);
								
								subImageY = originalParentHeight;
								if (yPos + subImageY > currentScheduledScreenshot.getHeight())
									subImageY = (currentScheduledScreenshot.getHeight() - yPos);
								
								int [] rgbArray = new int[subImageX * subImageY];
								
								logger.debug("Capturing large screenshot - copy" + (x * originalParentWidth) + "," + (y * originalParentHeight) + " " + subImageX + "x" + subImageY);

								tempBi.getRGB((x * originalParentWidth), (y * originalParentHeight), subImageX, subImageY, rgbArray, 0, subImageX);
	
								BufferedImage bufferedImage = new BufferedImage(subImageX, subImageY, currentScheduledScreenshot.getAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
								bufferedImage.setRGB(0, 0, subImageX, subImageY, rgbArray, 0, subImageX);
								bufferedImages[y][x] = bufferedImage;
							}
							
							xPos += subImageX;
							
							if (maxYSize < subImageY)
								maxYSize = subImageY;
							
							// The post-increment reports the count before this tile, so the first
							// update sends 0.
							IceProgressManager.updateProgressStatus(capturedTimes++, IceProgressManager.ICEProgressStatusOwnerID.SCREEN_CAPTURE);
							
							logger.info("Capturing large screenshot " + currentScheduledScreenshot.getFile() + " " + capturedTimes + " of " + totalTimes);
						}
						
						// Each row starts again at x 0 and moves down by its tallest tile, so rows
						// of different heights still line up.
						xPos = 0;
						yPos += maxYSize;
					}

					currentScheduledScreenshot.setImage(ImageUtilities.stitchImages(bufferedImages, currentScheduledScreenshot.getAlpha(), currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight()));
					
					IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SCREEN_CAPTURE);
				}
	        }
	        
	        if (onePassCapture)
	        	currentScheduledScreenshot.setImage(captureSingleScreenshotFromXith(currentScheduledScreenshot.getAlpha(), justCapture));
	        
	        // The file is written on a separate thread.
	        if (currentScheduledScreenshot.getImage() != null && currentScheduledScreenshot.getFile() != null)
	        	new SaveScreenshotThread(currentScheduledScreenshot).start();
	        
	        if (currentScheduledScreenshot.getImage() != null && currentScheduledScreenshot.getScreenshotHandler() != null)
	        {
		        // The handler receives a copy, so it cannot alter the image the save thread is
		        // writing.
		        BufferedImage backUp3 = ImageUtilities.copy(currentScheduledScreenshot.getImage());
	        	currentScheduledScreenshot.getScreenshotHandler().screenshot(backUp3);
	        }
	        
			if (currentScheduledScreenshot.getHideGrid())
	        {
	            gridSwitch.setWhichChild(whichChild);
	        }

			if (currentScheduledScreenshot.getHideFloor())
			{
				Enumeration enu = solution.breadthFirstEnumeration();
				while (enu.hasMoreElements())
				{
					EntityObject entity = (EntityObject) enu.nextElement();
					if (entity != null && entity instanceof TransformableEntity)
					{
						TransformableEntity transformableEntity = (TransformableEntity)entity;
						if (transformableEntity.isFloorEntity())
						{
							IceBranchGroup iceBranchGroup = transformableEntity.getIceBranch();
							if (iceBranchGroup != null)
								iceBranchGroup.setRenderable(true);
						}
					}
				}
			}

			// Every step that changed the layout and sizes is undone, using the canvas size
			// recorded before resizing.
			if (currentScheduledScreenshot.getWidth() != -1 && currentScheduledScreenshot.getHeight() != -1)
			{
				parentContainer.setLayout(layoutManager);
		    	canvasPanel.setBounds(0, 0, originalCanvasWidth, originalCanvasHeight);
		    	canvas.setSize(originalCanvasWidth, originalCanvasHeight);
		    	((Component)canvas.getPeer().getComponent()).setBounds(0, 0, originalCanvasWidth, originalCanvasHeight);
		    	parentContainer.validate();
		    	parentContainer.repaint();
			}

			setCullingEnabledOnRenderPasses(canvas.getRenderer(), true);

			if (currentScheduledScreenshot.getEye() != null)
			{
				tempCurrentScreenshot = null;
			}
			
	        setNeedToRender();

	        captured = true;
	        
	        logger.info("Finished capturing screenshot " + (currentScheduledScreenshot.getFile() != null ? "file=" + currentScheduledScreenshot.getFile() : ""));

			capturingScreenshot = false;
		}
		
		if (captured)
		{
			if (scheduledScreenshots.isEmpty())
				scheduledScreenshotsQueueEmptied();
		}
		
		// The report is compiled only after the last queued screenshot has been taken while the
		// proposal flag is set. The flag is cleared first so this runs once.
		if (scheduledScreenshots.isEmpty() && generatingBookmarksForProposalEnd)
		{
			generatingBookmarksForProposalEnd = false;

			if (IEViewer.isInitialized())
			{
	        	logger.info("Going to trigger quote to compile with bookmark/scene thumbnail screenshots.");
	    		Report report = getSolution().getReport(IEViewer.getInstance().getReportType());
	    		if (report != null)
	    			report.compile();
			}
		}
	}

	private void scheduledScreenshotsQueueEmptied()
	{
		this.animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.CAPTURE_SCREENSHOTS_ON, false);
	    enableIvDesktopHud(true);
	    setNeedToRender();
	}
	
	/**
	 * This drops all pending shots and their bookmark handlers, then restores the HUD and capture
	 * state as if the queue had drained.
	 */
	public static void emptyScheduledScreenshotsQueue()
	{
		synchronized (scheduledScreenshotsLock)
		{
			scheduledScreenshots.clear();
			BookmarkScene.clearScreenshotHandlers();

			ControlView3D c = ControlView3D.getControlView3D();
			if (c != null)
				c.scheduledScreenshotsQueueEmptied();
		}
	}
	
	/**
	 * The static form is for callers that hold a renderer. It skips the same passes as the
	 * instance form.
	 */
	public static void setCullingEnabledOnRenderPasses(Renderer renderer, boolean enabled)
	{
		int renderPassesCount = renderer.getRenderPassesCount();
		for (int i = 0; i < renderPassesCount; i++)
		{
			RenderPass renderPass = renderer.getRenderPass(i);
			
			// The background and foreground passes are left as they are.
			if (!(renderPass instanceof BackgroundRenderPass) && !(renderPass instanceof ForegroundRenderPass))
			{
				renderPass.setFrustumCullingEnabled(enabled);
			}
		}
	}
	
	public void setCullingEnabledOnRenderPasses(boolean enabled)
	{
		int renderPassesCount = this.getCanvas().getRenderer().getRenderPassesCount();
		for (int i = 0; i < renderPassesCount; i++)
		{
			RenderPass renderPass = this.getCanvas().getRenderer().getRenderPass(i);
			
			// The background and foreground passes are left as they are.
			if (!(renderPass instanceof BackgroundRenderPass) && !(renderPass instanceof ForegroundRenderPass))
			{
				renderPass.setFrustumCullingEnabled(enabled);
			}
		}
	}

	/**
	 * The finished flag is cleared before the rebuild, so the scene graph counts as unfinished
	 * until the rebuild completes.
	 */
	private void setKeepInBackground()
	{
		isFinishedSceneGraph = false;

		this.keepInBackground = true;

		rebuildScene();
	}
	
	public static void toggleDebugAddShapes()
	{
		debugAddShapes = !debugAddShapes;
	}
	
	/**
	 * This requests a 3D selection update for every selected transformable entity, using its
	 * current selected state.
	 */
	private void refreshSelectionQueueWithWhatIsCurrentlySelected()
	{
		Iterator iter = solution.getSelectedEntityIterator();

		while (iter.hasNext())
		{
			Selectable selectable = (Selectable) iter.next();
			if (selectable instanceof TransformableEntity)
			{
				update3DSelectForEntity((TransformableEntity) selectable, selectable.isSelected(), selectable.getSolution());
			}
		}
	}
	
	/**
	 * Each deselection is queued, and the scene graph is rebuilt once at the end, and only if
	 * anything was deselected.
	 */
	private void clearSelectionQueue()
	{
		boolean somethingDeselected = false;
		Iterator iter = solution.getSelectedEntityIterator();

		while (iter.hasNext())
		{
			Selectable selectable = (Selectable) iter.next();
			if (selectable instanceof TransformableEntity)
			{
				somethingDeselected = true;
				queueRequestToUpdate3DSelectForEntity((TransformableEntity) selectable, false, selectable.getSolution(), true);
			}
		}
		if (somethingDeselected)
		{
			rebuildSceneGraph(false, false, true, false, false);
		}
	}
	
	/**
	 * The matrix is copied in place under its own lock, and the flag is raised only after the
	 * copy.
	 */
	public static void setCorrectionMatrix(Matrix4d viewMatrix)
	{
		synchronized (correctionViewMatrix)
		{
			correctionViewMatrix.set(viewMatrix);
		}

		setNeedToRender();
		
		correctedValues = true;
	}
	
	/**
	 * This builds a basis at the pivot with z as the reversed drag, y as right, and x as up, or
	 * pos cross right when up is null. It is then applied after the current view matrix.
	 */
	public static void setNewCameraPosition(Point3d eyeToRotateAround, Vector3d mouseDrag, Vector3d right, Vector3d up, double fov)
	{
		Vector3d pos = new Vector3d(mouseDrag);
		
		pos.scale(-1);

		Vector3d y = new Vector3d(right);
		Vector3d x = new Vector3d();
		Vector3d z;
		if (up != null)
		{
			x.set(up);
		}
		else
			x.cross(pos, y);
		
		z = new Vector3d(pos);

		Matrix4d currentMatrix = new Matrix4d();
		currentMatrix.setIdentity();
		currentMatrix.mul(Xith3DViewTransform.getViewMatrix4d());
		currentMatrix.mul(MathUtilities.getMatrixToNewSpace(eyeToRotateAround, x, y, z));

		// The field of view is stored under the same lock as the matrix, so both are read as one
		// pair.
		synchronized (newCameraPosition)
		{
			newCameraPosition.set(currentMatrix);
			newCameraFov = fov;
		}

		// This flag is raised only after the new position is fully written.
		setCameraPosition = true;
	}
	
	/**
	 * The render thread's main loop. It runs until stopped or killed, renders only when needed,
	 * and shuts down the input devices and adapters on exit.
	 */
	protected void loop()
	{
		logger.info("3D Rendering loop is starting.");
		
		boolean firstLoop = true;
		int numberOfTimesRenderedToGetOpenGlVersion = 0;

		logger.info("sun.java2d.d3d = " + System.getProperty("sun.java2d.d3d"));
		logger.info("sun.java2d.noddraw = " + System.getProperty("sun.java2d.noddraw"));
		logger.info("jogl.1thread = " + System.getProperty("jogl.1thread"));

    	start3DMouse();
		startXboxController();

		// Single-element arrays act as out parameters for logAndValidateOpenGL.
		boolean[] glInfoReady = new boolean[1];
		boolean[] glSupported = new boolean[1];
		glInfoReady[0] = false;
		glSupported[0] = true;

		createWorld();
		createRoot();
		remove3DFloors();
		setPerceptionNeuronAnimatingState();
		setCullingEnabledOnRenderPasses( canvas.getRenderer(), false );
		m_prspctvRenderPass.setFrustumCullingEnabled( false );
		while (!isStopping() && ! isKilledYet)
		{
			// The counter becomes 1 on the first pass after the UI is ready, so the OpenGL query
			// and DOF setup run only once.
			if (uiInitialized && numberOfTimesRenderedToGetOpenGlVersion == 0)
			{
				// The first render after the UI is initialized is used to query the OpenGL info.
				numberOfTimesRenderedToGetOpenGlVersion += 1;
				
				logger.info("Render for first time to get opengl info.");
				nextIteration(false);
				logAndValidateOpenGL( glInfoReady, glSupported );
				if ( glSupported[0] )
				{
					//we only want to run the DOF code if the graphics support the required feature set to run it.
					// we want to disable it if there is no support, not bomb out.
					fboAvailable = env.getCanvas().getPeer().getOpenGLInfo().hasExtension( "GL_EXT_framebuffer_object");
					logger.info("graphics card capability : fboAvailable=" + fboAvailable);
					
					Ice3d.ice3dClient.rendererUpdateBackgroundAccordingToOptions();
					
					addDOFPostProcess();
				}
				
				if (!glInfoReady[0])
				{
					logAndValidateOpenGL( glInfoReady, glSupported );
				}
			}

			if ( uiInitialized )
			{
				// Without OpenGL support the loop only polls once a second and never renders.
				if ( ! glSupported[0] )
				{
					try{ Thread.sleep( 1000 ); } catch( InterruptedException e ) {}
					continue; // OpenGL isn't supported...don't bother
				}
			}
			
			if ( uiInitialized )
			{
				freeTextures();
			}
			
			if ( setCameraPosition )
			{
				setCameraPosition = false;
				// Eye is the matrix translation column (m03, m13, m23), target is eye minus the Z
				// column, and up is the Y column. The camera looks down the matrix's negative Z,
				// so eye (0,0,10) with Z column (0,0,1) gives target (0,0,9).
				camera.reset(
						new float[]{ (float) newCameraPosition.m03, (float) newCameraPosition.m13, (float) newCameraPosition.m23 },
						new float[]
						{
							(float) (newCameraPosition.m03 - newCameraPosition.m02),
							(float) (newCameraPosition.m13 - newCameraPosition.m12),
							(float) (newCameraPosition.m23 - newCameraPosition.m22)
						},
						new float[]{ (float)newCameraPosition.m01, (float)newCameraPosition.m11, (float)newCameraPosition.m21 },
						(float)newCameraFov
						);
			}
			
			boolean shutOff3D = IceBoxApp.SHUTOFF3D;
			
			if ( uiInitialized && shutOff3D && MemorySensitiveGroup.isMemoryTooLow() )
			{
				if ( MemorySensitiveGroup.needToDisplayMemoryTooLowMessage() )
				{
					logger.info("Too much memory in use for 3D to run properly.");
					MemorySensitiveGroup.displayMemoryTooLowMessage();
				}

				try{ Thread.sleep( 1000 ); } catch( InterruptedException e ) {}
				continue; // memory is too low...don't even try
			}
			
			// Any adapter can veto the frame. When the 3D view is not open the frame is skipped,
			// unless the view is kept rendering in the background.
			if ( uiInitialized && ! keepInBackground )
			{
				boolean opened3D = is3DOpen();
				boolean skipFrame = false;
				for (IceMain3dViewAdapter adapter : get3dViewAdapters())
				{
					if (adapter.needToSkipFrame(opened3D))
					{
						skipFrame = true;
						break;
					}
				}
				if (skipFrame)
				{
					//we decided to skip this frame
					continue;
				}
				if (!opened3D)
					continue;
			}

			if ( uiInitialized )
			{
				for (IceMain3dViewAdapter adapter : get3dViewAdapters())
				{
					adapter.update();
				}
			}

			if( discoveredNotOpen || firstLoop )
			{
				firstLoop = false;
				refreshSelectionQueueWithWhatIsCurrentlySelected();
			}
			
			// whenever the 3dview was found not to be open, 
			// reset the flag as we have gotten the current 
			// selection so that we don't need it anymore.
			discoveredNotOpen = false;

			if ( animatingManager.isAnythingAnimating() )
			{
				setNeedToRender();
			}

			if (debugAddShapes)
			{
				Appearance appearance;
				TriangleArray geomWedge;
				Shape3D shape;
				appearance = new Appearance();

				geomWedge = new TriangleArray(100000);
				shape = new Shape3D(geomWedge, appearance);
				bytesAdded += 100000;
				// Divided by 1024 twice, so it logs mebibytes: 2,000,000 bytes prints as 1.
				logger.info("bytes added: " + String.format("%,d", bytesAdded/1024/1024));
				root.addChild(shape);
				
				p1.y += 10;
				p2.y += 10;
				p3.y += 10;
				p4.y += 10;

				setNeedToRender();
			}

			if ( disableRenderClock )
			{
				setNeedToRender();
			}

			if ( mouseInteraction)
			{
				mouseInteraction = false;
				setNeedToRender();
			}

			if ( update3DTransparency)
			{
				// The flag is read outside the lock but cleared inside it, and the layer id and
				// value are read under the same lock.
				synchronized( update3DTransparencyLock )
				{
					update3DTransparency = false;
					solution.set3DTransparency( updateTransLayerId, updateTransValue );
					rebuildScene();
					setNeedToRender();
				}
			}

			boolean ghostBackgroundChanged = false;
			boolean currentlySelectedEntitiesChanged = false;
			boolean entireSceneGraphNeedsToBeRebuilt = false;
			
			Render3D.initializing3D = false;
			
			if ( rebuildQueue )
			{
				// build the scene graph!
				rebuildQueue = false;
				entireSceneGraphNeedsToBeRebuilt = true;
			}

			// Pending grip or selection updates in the shared queues mark those parts of the scene
			// for rebuilding.
			if ( ! gripsUpdateQueue.isEmpty() )
			{
				ghostBackgroundChanged = true;
			}
			
			if ( ! selectionUpdateQueue.isEmpty() )
			{
				currentlySelectedEntitiesChanged = true;
			}

			rebuildSceneGraph
			(
				shutOff3D,
				ghostBackgroundChanged, 
				currentlySelectedEntitiesChanged, 
				entireSceneGraphNeedsToBeRebuilt, 
				updateBackgroundState
			);

			if ( MemorySensitiveGroup.isMemoryTooLow() )
			{
				// the rebuild may have stopped part way: render what is there and skip the rest of this pass
				logger.info("Render after it is determined memory is too low.");
				nextIteration(false);
				continue;
			}
			
			if ( ! realTimeEntities.isEmpty() )
			{
				synchronized ( realTimeEntities )
				{	
					for( RealTimeEntity rte : realTimeEntities )
					{
						rte.updateRealTimeData();
					}
				}
				// The data pass runs without the write lock and only the scene graph pass takes
				// it, so the lock is held just while nodes change. Each pass locks the set because
				// other threads may add or remove entities while it is iterated.
				try
				{
					getWriteLock();
					synchronized ( realTimeEntities )
					{	
						for( RealTimeEntity rte : realTimeEntities )
						{
							rte.updateRealTimeSceneGraph();
						}
					}
					setNeedToRender();
				}
				finally
				{
					releaseWriteLock();
				}
			}

			//capture a screen shot only if the user hasn't done anything for a short time
			//and nothing is moving
			if (CommandQueue.tryPauseCommandQueue())
			{
				try
				{
					//0.2 seconds have transpired and nothing is moving
					if ( 						
						0.2f < ( ( System.nanoTime() - lastMouseInteraction) * 0.000000001f ) && 
						! scheduledMovement() && 
						! Render3D.isMousePressed() && 
						! Ice3d.ice3dClient.isVideoRecorderModeActive() &&
						uiInitialized
					)
					{
						//take a screenshot
						captureScreenShot();
					}
				}
				finally
				{
					CommandQueue.resumeCommandQueue();
				}
			}

			camera.getLookAtValues(cameraLookAtValues);
			boolean somethingChanged = cameraHasMovedOrRotated(); // no need for this more than once
			
			// Adapters can force a render even when nothing in the view asked for one.
			needToRender = needToRender || adaptersRequireRender();
			
			// With focus lost, frames are skipped until something needs rendering.
			if ( focusLost && ! needToRender )
			{
				continue;
			}
			
			// If the command queue cannot be paused, nothing is rendered this pass. The loop waits
			// up to 10 x 250 ms = 2.5 s while focus is lost and no render is pending, then
			// retries.
			boolean commandPaused = CommandQueue.tryPauseCommandQueue();
			if ( ! commandPaused )
			{
				try
				{
					for( int inner_loop = 0; inner_loop < 10 && focusLost && ! needToRender; inner_loop ++ )
					{
						Thread.sleep( 250 );
					}
				}
				catch( InterruptedException e )
				{
				}
				
				continue;
			}
		
			try
			{
				updateChromeEffects();
				
				if ( uiInitialized )
				{
					setupCameraPositionDependentItems( camera.getCameraOrigin(), entireSceneGraphNeedsToBeRebuilt || needToRender, somethingChanged );
				}
				
				if (useSeqs())
					setupSeqs();
				if (useAnims())
					setupAnims();
			
				// The camera override is swapped only here on the render thread. The request flag
				// is cleared first and the pending override is dropped.
				if( requestCameraOverrideChange )
				{
					requestCameraOverrideChange = false;
					cameraOverride = nextCameraOverride;
					nextCameraOverride = null;
				}

				if (isExternalCameraControl())
				{
					cameraOverride.handleCameraMovement();
				}
				else if ( somethingChanged || animatingManager.isAnimatingStateEnabled( AnimatingStateManager.AnimatingStates.CAMERA_IS_ANIMATING ) || animatingManager.isAnimatingStateEnabled( AnimatingStateManager.AnimatingStates.VIDEO_RECORDER_ACTIVE ) ) // get camera position and recalculate only if things have changed...
				{
					setCameraToXithView();
				}
				
				if ( isKilledYet )
				{
					break;
				}
				
				// The vertex count is recomputed only after a full rebuild.
				if ( entireSceneGraphNeedsToBeRebuilt )
				{
					Solution.totalNumberOfVerticesForCustomEntities = Utility3D.countUniqueVertices( solutionGroup );
				}				
				
				renderFrame
				(
					entireSceneGraphNeedsToBeRebuilt, 
					somethingChanged // cheat sheet, so we don't have to do this more than once
				);
				
				// The screenshot is saved after renderFrame so it holds the frame just drawn.
				if (doScreenShot)
				{
					saveScreenShot();
					doScreenShot = false;
				}

				if (captureAllBookmarks)
				{
					captureAllBookmarks();
					captureAllBookmarks = false;
				}
				
				try
				{
					// The switch shows child 0 while the branch is cleared and redrawn, then
					// switches to child 1. The flag is cleared so the redraw happens once per
					// request.
					if ( drawSnappable )
					{
						snappableSwitch.setWhichChild(0);
						snappableBranch2.removeAllChildren();
						if (snappableSolution != null)
							snappableSolution.draw3D(snappableBranch2, listenerId);
						Utility3D.traverseSetTransparencyForSnappable(snappableBranch2,.5f);
						snappableSwitch.setWhichChild(1);
						drawSnappable = false;
					}
					
					if ( uiInitialized )
					{
						handleMouseMove();
					}
					
					if ( drawStampable ) 
					{				
						stampableSwitch.setWhichChild(0);
						stampableBranch2.removeAllChildren();
						stampableSolution.draw3D(stampableBranch2, listenerId);
						stampableSwitch.setWhichChild(1);
						drawStampable = false;
					}
				}
				catch( Exception e )
				{
					IceExceptionHandler.handleCrash("Editing snappable and stampable in 3D failed", e);
				}
			
				//Update the time
				long actualTime = System.currentTimeMillis();
				// Elapsed time in seconds: 1500 ms gives 1.5. Equal timestamps skip update().
				float secondsElapsed = (actualTime - currentTime) / 1000.0f;
				if (secondsElapsed > 0)
					update(secondsElapsed);
				currentTime = actualTime;

				// Keep the camera from motion if it is rotating (top view)
				if (!(viewState == VIEW_TOPVIEW_STATE && isSpinOn()))
					handleCameraMovements();
				
				if ( uiInitialized )
				{
					handlePick();
				}
				
				long SLEEPTIME = 100; // default time to wait ms
				int NANOTIME = 0;
				
				if ( isAnythingAnimating() )
				{
					SLEEPTIME = 1;
					NANOTIME = 0;
				}

				// Single-element arrays let each adapter overwrite the sleep time. The last
				// adapter to write wins over the default of 100 ms, or 1 ms while animating.
				long[] sleepTime = new long[]{ SLEEPTIME };
				int[] nanoTime = new int[]{ NANOTIME };
				for (IceMain3dViewAdapter adapter : get3dViewAdapters())
				{
					adapter.getSleepTimeBetweenFrames(sleepTime, nanoTime);
				}
				try{ Thread.sleep( sleepTime[0], nanoTime[0] ); }
				catch( InterruptedException e ) {}
			}
			finally
			{
				// Only resume the queue if this pass paused it. The finally block also runs on the
				// break out of the loop, so the queue is never left paused.
				if ( commandPaused )
				{
					CommandQueue.resumeCommandQueue();
				}
			}
		}
		logger.info("3D Rendering loop is stopping.");
		stop3DMouse();
		// Detach from the controller only if an instance exists.
		if (ICEXboxController.instance() != null) ICEXboxController.instance().removeListener(this);
		for (IceMain3dViewAdapter adapter : get3dViewAdapters())
		{
			adapter.shutdown();
		}
	}
	
	protected boolean adaptersRequireRender() 
	{
		for (IceMain3dViewAdapter adapter : get3dViewAdapters())
		{
			if (adapter.requiresViewUpdate()) return true;
		}
		return false;
	}

	protected boolean isAnythingAnimating() 
	{
		boolean anythingAnimating = false;
		for (IceMain3dViewAdapter adapter : get3dViewAdapters())
		{
			// Stops at the first adapter that needs an update. The animation manager is still
			// checked after the loop.
			anythingAnimating = adapter.requiresViewUpdate() || anythingAnimating ? true : false;
			if (anythingAnimating) break;
		}
		return anythingAnimating || animatingManager.isAnythingAnimating();
	}

	public void addPostProcessThreadSafe( final OpenGLProcess process )
	{
		// The post process is added by the render loop's operation scheduler instead of the
		// calling thread.
		getOperationScheduler().scheduleOperation( new ScheduledOperationImpl( false )
		{
			public void update( long renderTimeMillis, long renderTimeDelta, UpdatingThread.TimingMode timingMode )
			{
				cp.getRenderPeer().addPostProcess( process );
			}
		});
	}
	
	public void addPreProcessThreadSafe( final OpenGLProcess process )
	{
		// The pre process is added by the render loop's operation scheduler instead of the calling
		// thread.
		getOperationScheduler().scheduleOperation( new ScheduledOperationImpl( false )
		{
			public void update( long renderTimeMillis, long renderTimeDelta, UpdatingThread.TimingMode timingMode )
			{
				cp.getRenderPeer().addPreProcess( process );
			}
		});
	}
	
	private void addDOFPostProcess()
	{
		dofEffect = new DOFEffect( fboAvailable, 0, dofEffectSettings ); 
		// The effect is added and its menu item enabled only when it reports itself usable.
		if ( dofEffect.isUsuable() )
		{
			addPostProcessThreadSafe( dofEffect );
		}

		Render3D render3D = Render3D.getInstance();
		
		boolean enable = dofEffect.isUsuable();
		
		if ( Render3D.getInstance() != null )
		{
			render3D.getDOFEditItem().setEnabled( enable );
			if ( ! enable )
			{
				render3D.getDOFEditItem().setToolTipText( "Depth of Field feature not supported by this computer's graphics card." );
			}
		}
	}
	
	public void dofFocusOnSelected()
	{
		Iterator selectables = solution.getSelectedEntityIterator();
		// Starting bounds, filled in by calcBoundingCubeFromSelected. The focus point is the
		// midpoint of the resulting box.
		Point3f low = new Point3f( Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY );
		Point3f high = new Point3f( Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY );
		TransformableEntity[] gimmeEntities = new TransformableEntity[1];
		calcBoundingCubeFromSelected( selectables, low, high, false, new StringBuilder(), gimmeEntities );
		
		Point3f fullThing = new Point3f();
		fullThing.x = ( high.x + low.x ) * 0.5f;
		fullThing.y = ( high.y + low.y ) * 0.5f;
		fullThing.z = ( high.z + low.z ) * 0.5f;
		
		Point3f origin = camera.getCameraOrigin();
		
		Point3f target = camera.getCameraTarget();
		Vector3f lookDir = new Vector3f();
		lookDir.x = origin.x - target.x;
		lookDir.y = origin.y - target.y;
		lookDir.z = origin.z - target.z;
		lookDir.normalize(); //  its deceiving, we are really talking about the 'behind direction', but this is really what we want.
		
		Plane plane = new Plane();
		// Plane through the selection centre with the behind direction as normal: d = -(n . c).
		// For camera origin (0,0,10), target (0,0,0) and centre (0,0,2), n is (0,0,1), d is -2 and
		// the focal distance is 8.
		float center = (-fullThing.x) * lookDir.x + (-fullThing.y) * lookDir.y + (-fullThing.z) * lookDir.z;
		plane.set( lookDir.x, lookDir.y, lookDir.z, center );

		float distance = MathUtilities.distanceBetweenPointAndPlane( plane, origin );
		getDepthOfFieldEffect().setFocalDistance( distance );

		IvHud.refreshDOFUI();
	}

	/**
	 * Re-allowing rendering also requests a frame so the view catches up.
	 */
	public void setSoftLockAllowRender( boolean allow )
	{
		softLockAllowRender = allow;
		if( softLockAllowRender )
		{
			setNeedToRender();
		}
	}
	
	@Override
	protected long nextIteration( boolean processEvents )
	{
		// Returns 0 without rendering while the soft lock blocks rendering or the UI is not
		// initialized.
		long result = 0;
		if ( softLockAllowRender && uiInitialized )
		{
			result = super.nextIteration( processEvents );
		}
		
		return result;
	}

	/**
	 * Does nothing unless at least one trigger holds; pending reflection flags alone do not start
	 * a rebuild.
	 */
	private void rebuildSceneGraph(boolean isMenuRequest, boolean paintGripsForced, boolean refreshSelectionNodes, boolean isDataChange, boolean isBackgroundChange) {
		boolean isSceneGraphUpdate = false; 
		for ( IceMain3dViewAdapter viewAdapter : get3dViewAdapters() ) {
			// Every adapter is asked, even after an earlier one has already answered true.
			isSceneGraphUpdate = viewAdapter.requiresSceneGraphUpdate() || (isSceneGraphUpdate);
		}
		boolean isClientMessages = clientTweakerManager.hasMessages();
		boolean isTweakersQueue = !tweakersUpdateQueue.isEmpty();
		if ( isDataChange || paintGripsForced || refreshSelectionNodes || isBackgroundChange || isSceneGraphUpdate || isClientMessages || isTweakersQueue ) {
			try {
				if (isDataChange) {
					logger.info("rebuilding 3D scene graph");
				}
				// When the data changed, the current scene is rendered first; the solution read
				// lock is taken only then and released in the finally block only then, so both
				// depend on isDataChange.
				if (isDataChange) {
					logger.info("Render empty scene before building 3D.");
					// render current scene before rebuilding
					nextIteration(false);
					solution.getReadLock();
				}
				// Released in the finally block, so an exception in any step below still frees the
				// write lock.
				getWriteLock();

				if ( isClientMessages) {
					clientTweakerManager.processMessages();
				}
				if ( isTweakersQueue ) {
					updateTweakers();
				}
				if (isBackgroundChange) {
					rendererUpdateBackgroundAccordingToOptionsInLoop();
					updateBackgroundState = false;
				} //end isBackground
				if (reflectionEffectsNeedsUpdating) {
					setReflectionEffectsImmediate(reflectionEffectsNewValue);
					setNeedToRender();
				} //end reflectionEffectsNeedsUpdating
				if (planarReflectionEffectsNeedsUpdating) {
					setPlanarReflectionEffectsImmediate(planarReflectionEffectsNewValue);
				} //end planarReflectionEffectsNeedsUpdating

				if ( isSceneGraphUpdate ) {
					for ( IceMain3dViewAdapter viewAdapter : get3dViewAdapters() ) {
						if ( viewAdapter.requiresSceneGraphUpdate() ) {
							viewAdapter.updateSceneGraph(root);
						}
					}
				}
				setNeedToRender();
				
				
				if (isDataChange) {
					Render3D.updateInfoPanel();

					if(removeFloors)
						remove3DFloors();

					// Bounds stay ignored while the solution draws; they are switched on only for
					// the single updateBounds pass below and then switched off again.
					turnOffBoundsUpdate();
					
					// detects and recovers from memory running low.

					// Build ALL SHAPES.
					if ( isMenuRequest ) {
						// The memory counter is reset and checked only for menu-driven rebuilds.
						MemorySensitiveGroup.resetCounter();
						MemorySensitiveGroup.checkMemory(3);
					}
					solution.draw3D(solutionGroup, listenerId);
					superShapeFactory.updateSuperShapesInSceneGraph();
					
					cleanUp();
					
					if ( isMenuRequest ) {
						MemorySensitiveGroup.checkMemory(3);
						if(!MemorySensitiveGroup.isMemoryTooLow()){
							MemorySensitiveGroup.checkMemory(3);
						}
						MemorySensitiveGroup.clearEstimatedNativeByteUsage();
						
						// If memory is too low after drawing, the freshly built content and every
						// 3D cache are dropped rather than kept half-built.
						if(MemorySensitiveGroup.isMemoryTooLow()){
							Render3D.updateInfoPanel();
							solutionGroup.removeAllChildren();
							clearCaches();
							Ice3dAppearance.clearAllCaches();
							ImagePool.clearAll();
							Solution.cleanUp3DModels();
							Utility3D.clearAseFileCache();
							solution.destroy3DIncludingChildren();
							
						}
					}
					// end memory checking.

					for ( IceMain3dViewAdapter viewAdapter : get3dViewAdapters() ) {
						viewAdapter.rebuildSceneGraph(solutionGroup);
					}
					turnOnBoundsUpdate();
					solutionGroup.updateBounds(false);
					turnOffBoundsUpdate();

					// Any change to the solution group forces a full lighting rebuild.
					if ( solutionGroup.isModified() ) {
						forceRebuildLighting = true;
					}
					// Order matters: this pass strips stale environment map units and queues those
					// shapes, and the next call gives them the map for the current lighting mode.
					lookForGlassEnvMapsNeedingToChange();
					// deal with the glass shapes queue
					dealWithGlassShapesQueue();

					// Rebuild the shaders only when needed
					if ( forceRefreshLighting || forceRebuildLighting ) {

						// Lighting buttons are disabled on the Swing thread while shaders rebuild
						// and re-enabled once the rebuild returns.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if ( Render3D.getInstance() != null) {
									Render3D.getInstance().disableLightingButtons();
								}
							}
						});

						//used checkForShaderErrors to see if the shader actually got created, we can read this later and
						// disable lighting if needed
						checkForShaderErrors = true;
						// The HUD is off during the shader rebuild and switched back on right
						// after it.
						enableIvDesktopHud(false);
						// Tell the environment to rebuild the shader code.
						forceRebuildLighting = sceneGraphShaderManager.rebuild(forceRebuildLighting);

						enableIvDesktopHud(true);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (Render3D.getInstance() != null) {
									Render3D.getInstance().enableLightingButtons();
								}
							}
						});
					}
					// Cleared on every data change, whether or not a rebuild ran.
					forceRefreshLighting = false;

					updateIceScapes(solutionGroup);

					solutionGroup.setModified(false);

					// LOD, billboard, sequence and animation collection are skipped while memory
					// is too low.
					if(!MemorySensitiveGroup.isMemoryTooLow()){
						// see if LOD extension exists
						if(useLOD()){
							collectLods();
						}
						
						// check for billboards
						collectBillboards();
				
						if(useSeqs()){
							collectSeqs();
						}
						
						if(useAnims()){
							collectAnims();
						}
					}
							
				} // end isDataChange
				// While memory is too low, selection and grip queues are neither applied nor
				// cleared, so they keep their entries.
				if(!MemorySensitiveGroup.isMemoryTooLow()){
					if ( refreshSelectionNodes) {
						updateSelectionNodes();
					} // end isSelectionChange
					if ( paintGripsForced ) {
						updateGripLocations();
					} // end paintGrips
				}

			} finally {
				releaseWriteLock();
				if ( isDataChange ) {
					// Set even when a step above threw.
					isFinishedSceneGraph = true;
					solution.releaseReadLock();
					logger.info("Finished rebuilding 3D scene graph");
				}
			}
		}
	}

	private void updateIceScapes(MemorySensitiveGroup solutionGroup) {
		Utility3D.forEach(IceBranchGroup.class, solutionGroup, new Utility3D.NodeCallback() {
			public void function(Node node) {
				SceneGraphTransmitter.updateShapesInGroup((IceBranchGroup) node);
			}
		});
		// Each super shape is queued twice under the same hash key: once with a null list, then
		// with a one-element list holding the shape.
		SuperShapeFactory.getSingleton().forEachSuperShape(solutionGroup, new Utility3D.ShapeCallback() {
			@Override
			public void function(Shape3D node) {
				// Enqueue all child shapes of any superShapes and push them to the transmitter.
				List shapeList = new ArrayList(1);
				shapeList.add(node);
				IceEntity parentEntity = Utility3D.getFirstSuperShapeEntity((SuperShape)node);
				SceneGraphTransmitter.addToUpdateQueue(parentEntity, null, node.hashCode());
				SceneGraphTransmitter.addToUpdateQueue(parentEntity, shapeList, node.hashCode());
			}
		});

	}

	/**
	 * The lock is held only for each removal; a queued shape no longer under solutionGroup is
	 * dropped without an update.
	 */
	private void dealWithGlassShapesQueue() {
		if (!glassShapes.isEmpty()) {
			while (!glassShapes.isEmpty()) {
				GlassReflectionShape updateableShape = null;
				synchronized (glassShapes) {
					updateableShape = glassShapes.remove(0);
				}
				if (updateableShape != null && updateableShape.shape != null && isInGroup(solutionGroup, updateableShape.shape)) {
					Ice3dAppearance.addGlassEnvMapToShape(updateableShape.shape, updateableShape.transparency, !LightingOptions.isLightingEnabled());
				}
			}
		}
	}

    public static void setGlassEffectChange(boolean glassEffectChange) {
        ControlView3D.glassEffectChange = glassEffectChange;
    }

    /**
     * A shape is requeued when lighting is on and it still has the sine cube map, when lighting is
     * off and it has the fixed image cube map, or when glassEffectChange is set and it has the
     * fixed image map. Without transparency attributes it is requeued with transparency 0.
     */
    public void lookForGlassEnvMapsNeedingToChange() {
		// requeue glass shapes whose environment map does not match the current lighting mode
		Utility3D.forEachShape(solutionGroup, new Utility3D.ShapeCallback() {
			public void function(Shape3D shape) {
				boolean updateTransparency = false;
				Appearance appear = shape.getAppearance();
				if (appear != null) {
					int envIndex = Ice3dAppearance.getEnvMapIndex(appear);
					if (envIndex != -1) {
						if ( LightingOptions.isLightingEnabled()
								&& appear.getTexture(envIndex) == Ice3dAppearance.getSineCubeMap() ) {
							addToGlassShapeQueue(shape, appear.getTransparencyAttributes() != null ? appear.getTransparencyAttributes().getTransparency() : 0);
							updateTransparency = true;
						} else if ( !LightingOptions.isLightingEnabled()
								&& appear.getTexture(envIndex) == Ice3dAppearance.getFixedImageCubeMap() ) {
							addToGlassShapeQueue(shape, appear.getTransparencyAttributes() != null ? appear.getTransparencyAttributes().getTransparency() : 0);
							updateTransparency = true;
						} else if ( glassEffectChange
								&& appear.getTexture(envIndex) == Ice3dAppearance.getFixedImageCubeMap() ) {
							addToGlassShapeQueue(shape, appear.getTransparencyAttributes() != null ? appear.getTransparencyAttributes().getTransparency() : 0);
							updateTransparency = true;
						}
						if (updateTransparency) {
							removeGlassTextureUnit(appear, envIndex);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Drops the unit at envIndex and keeps the rest in order; for example, units 0, 1, 2 with
	 * envIndex 1 leave units 0 and 2. A single unit leaves null texture units.
	 */
	private static void removeGlassTextureUnit(Appearance appear,
			int envIndex) {
		if (envIndex != -1) {
			TextureUnit[] legacyTxUnits = appear.getTextureUnits();
			if (legacyTxUnits.length > 1) {
				TextureUnit[] newTxUnits = new TextureUnit[legacyTxUnits.length -1];
				int i2 = 0;
				for (int i = 0; i < legacyTxUnits.length; i++) {
					if (i != envIndex) {
						newTxUnits[i2] = legacyTxUnits[i];
						i2++;
					}
				}
				appear.setTextureUnits(newTxUnits);
			} else {
				appear.setTextureUnits((TextureUnit[]) null);
			}
		}
	}

	/**
	 * True when any ancestor of the shape, direct parent included, is the group; false for a shape
	 * with no parent.
	 */
	private static boolean isInGroup(GroupNode group, Shape3D shape) {
		boolean inGroup = false;
		GroupNode parent = shape.getParent();
		while (parent != null) {
			if (group == parent) {
				inGroup = true;
				break;
			}
			parent = parent.getParent();
		}
		return inGroup;
	}

	/**
	 * checks if it is time to render the next frame
	 */
	private void renderFrame(boolean isRebuild, boolean renderSelection) {
		try {
			// Renders whenever something requested it or the camera is driven by a script or
			// spline, then records the rendered camera; cells 0 to 2 hold position and 3 to 5 the
			// target.
			if (needToRender || cameraIsOnScript || cameraIsOnSpline || renderSelection) {
				renderSceneCore(isRebuild);
				// remember the camera values that were rendered
				lastCamPosition.x = cameraLookAtValues[0];
				lastCamPosition.y = cameraLookAtValues[1];
				lastCamPosition.z = cameraLookAtValues[2];
				lastCamTarget.x = cameraLookAtValues[3];
				lastCamTarget.y = cameraLookAtValues[4];
				lastCamTarget.z = cameraLookAtValues[5];
				needToRender = false;
				firstSinceRender = true;
				

			} else {
				// One extra frame is rendered after the last requested one; after that, idle
				// passes only let the camera try to update.
				if(firstSinceRender){
					renderSceneCore(isRebuild);
					firstSinceRender=false;
				}
				if ( iceCamera != null ) {
					iceCamera.tryToUpdate(this,camera.getCameraOrigin(),camera.getCameraTarget(),null,null,false);
				}
			}
		} catch (IndexOutOfBoundsException ex) {
			logger.error("3D Render failed to render frame...", ex);
		} catch (Exception ex) {
			logger.error("3D Render failed", ex);
			if (!RECOVER_FROM_XITH_EXCEPTIONS)
				IceExceptionHandler.handleCrash("3D Render failed", ex);
		}
		// Logs at 1, 10, 100, 1000 renders and so on, as the goal grows tenfold after each
		// message.
		if (renderCount == renderGoal) {
			logger.info("ICE3D has rendered the scene successfully "
					+ renderCount + " times.");
			renderGoal = renderGoal * 10;
		}
	}

	private void renderSceneCore(boolean isBuilding) {
		sceneGraphShaderManager.updateView();
		for ( IceMain3dViewAdapter viewAdapter : get3dViewAdapters() ) {
			viewAdapter.renderScene();
		}

		nextIteration(false);
		renderCount++;
		if(isBuilding){
			logger.info("rendered scene successfully after rebuild");
		}
		// Shader errors are checked only after a lighting rebuild, and only with lighting enabled;
		// the flag stays set until an error is found.
		if ( checkForShaderErrors ) {
			if ( LightingOptions.isLightingEnabled() ) {
				if ( ShaderManager.getInstance().hasShaderErrors() ) {
					LightingOptions.setLightingError(true);
					checkForShaderErrors = false;
				}
			}
		}

	}

	private boolean is3DOpen() {
		boolean isOpen = true;
		if ( !Render3D.isOpen() ) {
			isOpen = false;
			if ( !discoveredNotOpen ) {
				logger.info("3D Window was closed.");
				clearSelectionQueue();
				discoveredNotOpen = true;
			}
			// While the window is closed, each pass sleeps 250 ms; the selection queue is cleared
			// only the first time the closed window is noticed.
			try {
				Thread.sleep(250);
			} catch (InterruptedException iex) {
			}
		}
		return isOpen;
	}

	/**
	 * Frees one texture per call, oldest first, and requests a render.
	 */
	private void freeTextures() {
		if (texturesToFree.size() > 0) {
			logger.info("Freeing certain textures");
			synchronized (texturesToFree) {
				texturesToFree.get(0).freeOpenGLResources(canvas);
				texturesToFree.remove(0);

			}
			setNeedToRender();
		}
	}

	public void updateChromeEffects() {
		if ( hasReflectionEffects() ) {
			if (needToMarkClusters) {
			    needToMarkClusters = false;
			    ChromeCluster.enableChromeClusterMarking();
			    ChromeCluster.markClusters(null);

			    ChromeCluster.disableChromeClusterMarking();
			}
			if (!reflectionShapes.isEmpty()) {
				ReflectionShape updateableShape = null;
				while (!reflectionShapes.isEmpty() ) {
					synchronized (reflectionShapes) {
						updateableShape = reflectionShapes.remove(0);
					}
						ChromeCluster.addToNewOrNearestCluster(updateableShape.shape, updateableShape.reflectivity, updateableShape.refl_gloss);
				}
				ChromeCluster.requestCheckForUpdated();
			}
			// update the clusters only when the mouse has been idle for a moment and no movement is scheduled
			if (ChromeCluster.clusterNeedsUpdate()) {
				// Cluster updates wait until more than 0.2 s have passed since the last mouse
				// interaction, i.e. over 200,000,000 ns.
				if ( ((System.nanoTime() - lastMouseInteraction) * 0.000000001F) > 0.2f ) {
					if ( !this.scheduledMovement() ) {
						ChromeCluster.updateChromeClusters(this,env, solutionGroup);
					}
				}
			}
		}
	}

	public void render() {
		nextIteration(true);
	}

	/**
	 * Queues a glass shape for its environment map update.
	 */
    public static void addToGlassShapeQueue(Shape3D shape, float transparency) {
		// Shapes are ignored when reflection effects are off or the shape is null.
		if (hasReflectionEffects()) {
			if (shape != null) {
				synchronized (glassShapes) {
					glassShapes.add(new GlassReflectionShape(shape, transparency));
				}
				setNeedToRender();
			}
		}

	}

	public static void addReflectionTextures(Shape3D shape, float reflectivity, float refl_gloss) {
		if (hasReflectionEffects()) {
			if (shape != null) {
				synchronized (reflectionShapes) {
					reflectionShapes.add(new ReflectionShape(shape, reflectivity, refl_gloss));
				}
				setNeedToRender();
			}
		}
	}

	/**
	 * Updates the queued grips' locations and bounds, then clears the queue.
	 */
	private void updateGripLocations() {
		// The map serves as a set, so a grip queued twice is updated once.
		synchronized (gripsUpdateQueue) {
			for ( GripShape3D grip : gripsUpdateQueue.keySet() ) {
				grip.updateGripLocation();
				updateBounds(grip);
			}
			gripsUpdateQueue.clear();
		}
	}
	
	// lets the queued tweaker tool sets update the scene graph.
	private void updateTweakers() {
		synchronized (tweakersUpdateQueue) {
			for ( TweakerToolSet3D tweaker : tweakersUpdateQueue.keySet() ) {
				tweaker.updateSceneGraph();
			}
			tweakersUpdateQueue.clear();		
		}
	}
	
	private void updateSelectionNodes() {

		// update scene graph for most recent selection/deselection.
		synchronized (selectionUpdateQueue) {
			// If no queued entry is a selection, including an empty queue, the picked shape is
			// deselected.
			boolean needTransmit = true;
			for ( Map.Entry<TransformableEntity, Boolean > selectDataPair : selectionUpdateQueue.entrySet() ) {
				TransformableEntity selectedShape = selectDataPair.getKey();
				boolean entityIsSelected = selectDataPair.getValue();
				if ( entityIsSelected ) {
					needTransmit = false;
				}
				selectedShape.update3DSelectNodesFrom3DLoop(entityIsSelected, null);
			}
			if ( needTransmit ) {
				deselectPickedShape();
			}
			selectionUpdateQueue.clear();
		}

	}

	/**
	 * The node is left ignoring bounds afterwards, even if it did not before the call.
	 */
	public static void updateBounds(Node sNode) {
		if (sNode != null) {
			Utility3D.traverseSetIgnoreBounds(sNode, false);
			sNode.updateBounds(false);
			Utility3D.traverseSetIgnoreBounds(sNode, true);
		}
	}


	/**
	 * Requests a screenshot, renders a frame for it and returns the first captured image, or null.
	 */
	public BufferedImage captureSingleScreenshotFromXith( boolean highRes, boolean mustHaveFrame ) {
		// Passing this as the callback only when mustHaveFrame is set; the explicit render below
		// is what produces the capture.
		cp.getRenderPeer().takeScreenshot(null,highRes, mustHaveFrame ? this : null );
		logger.info("Render for screenshot.");
		// must render explicitly for the screenshot request
		nextIteration(true);
		// Only the first captured image is returned; any others are discarded with the clear.
		ArrayList image = cp.getRenderPeer().getAndClearScreenshots();
		BufferedImage outImage = null;
		if ( image.size()  > 0 ) {
			outImage=	(BufferedImage)image.get(0);
		}
		return outImage;
	}

	public void setupCameraPositionDependentItems(javax.vecmath.Tuple3f newCameraPosition, boolean updatePosition, boolean updateAngle) {
		// Nothing is updated when neither position nor angle changed.
		if ( updatePosition || updateAngle ) {
			if(useLOD()){
				setupLods(newCameraPosition);
			}
			updateBillboards(newCameraPosition);

		} 
	}

	public boolean cameraHasMovedOrRotated() {
		boolean changed = false;
		// check first time and anything changes
		if (correctedValues || lastCamPosition.x != cameraLookAtValues[0]
				|| lastCamPosition.y != cameraLookAtValues[1]
				|| lastCamPosition.z != cameraLookAtValues[2]
				|| lastCamTarget.x != cameraLookAtValues[3]
				|| lastCamTarget.y != cameraLookAtValues[4]
				|| lastCamTarget.z != cameraLookAtValues[5]) {
			changed = true;
		}
		return changed;
	}


	public void turnOffBoundsUpdate() {
		Utility3D.traverseSetIgnoreBounds(solutionGroup, true);

	}

	public void turnOnBoundsUpdate() {
		Utility3D.traverseSetIgnoreBounds(solutionGroup, false);
	}

	/**
	 * A null texture is ignored; queued ones are freed later in the render loop, one per pass.
	 */
	public void freeTexture(Texture2D txt) {
		if (txt != null)
			synchronized (texturesToFree) {
				texturesToFree.add(txt);
			}
	}

	public Component get3dComponent() {
		Component comp = null;
		// Null until the canvas and its peer exist.
		if ( canvas != null && canvas.getPeer() != null ) {
			comp = (Component) canvas.getPeer().getComponent();
		}
		return comp;
	}

	public static void setXithStopped(boolean xithStopped) {
		ControlView3D.XithStopped = xithStopped;
	}

  /**
   * Billboards turn only about the vertical axis, since only x and z take part. A redraw is
   * requested only when some rotation actually changed, so an idle camera does not force frames.
   */
  private void updateBillboards(javax.vecmath.Tuple3f camParam){
    int count = billboardList.size();
    for ( int i=0;i<count; i++){
      Billboard3D billboard=billboardList.get(i);
      org.openmali.vecmath2.Point3f result = new org.openmali.vecmath2.Point3f();
      org.openmali.vecmath2.Point3f billboardCenter=(org.openmali.vecmath2.Point3f)billboard.getWorldBounds().getCenter(result);
      float rotation=-MathUtilities.calculateRotation(billboardCenter.getX(), billboardCenter.getZ(), camParam.x, camParam.z);
      boolean changed=billboard.setRotation(rotation);
      if(changed){
        setNeedToRender();
      }
    }    
  }
  
  private void cleanUp() {
    removeEmptyGroups();
  }

  /**
   * Empty nodes are collected first and detached afterwards, so the scene graph is not changed
   * while the gathered list is being walked.
   */
  private void removeEmptyGroups() {
    try {
      ArrayList<Node> allNodes=new ArrayList<Node>();
      solutionGroup.getChildren(allNodes);
      Iterator<Node> iterator = allNodes.iterator();
      ArrayList<Node> emptyNodes=new ArrayList<Node>();
      while (iterator.hasNext()) {
        Object obj = iterator.next();
        if (obj instanceof IceBranchGroup) {
          IceBranchGroup iceBranchGroup = (IceBranchGroup)obj;
          // A branch stays when its entity allows empty branches. Switches are removed whenever
          // they are empty.
          if (iceBranchGroup.numChildren() == 0 && !iceBranchGroup.getIceEntity().allowEmptyIceBranch()) {
            emptyNodes.add((Node)obj);
          }
        }
        if (obj instanceof Switch) {
          Switch sw=(Switch)obj;
          if (sw.numChildren() == 0) {
            emptyNodes.add((Node)obj);
          }
        }
      }
      
      for (Node node:emptyNodes){
        ((GroupNode)node).removeFromParentGroup();
      }
    } catch (Exception e) {
      // Any failure is reported through the crash handler and not rethrown.
      IceExceptionHandler.handleCrash("Problem removing empty groups", e);
    }
  }

  public boolean isReady() {
    return ready;
  }

  public void updateView() {

    // The flag is cleared before drawing, so each rebuild request draws once. If draw3D throws,
    // the flag stays cleared.
    if (rebuildQueue) {
      rebuildQueue = false;
      solution.draw3D(solutionGroup, listenerId);
    }
  }
  
  /**
   * Bookmarks marked for the proposal are numbered from 0 across all animations, in iteration
   * order.
   */
  public void saveBookmarksForProposal(boolean alwaysPrompt) {
    boolean savedSomething=true;
    boolean hideGrid=ScreenCaptureDialog.getHideGridInScreenshot();
    boolean hideFloor=ScreenCaptureDialog.getHideFloorInScreenshot();
    if(alwaysPrompt){
      ScreenCaptureDialog captureDialog=new ScreenCaptureDialog(Render3D.getInstance(), false, true, true);
      // The hide flags are read again after OK, since the dialog may have changed them. Cancel
      // saves nothing and shows no message.
      if(captureDialog.okSelected()){
        hideGrid=ScreenCaptureDialog.getHideGridInScreenshot();
        hideFloor=ScreenCaptureDialog.getHideFloorInScreenshot();
      }
      else{
        savedSomething=false;
      }
    }
    
    if(savedSomething){
      int count=0;
      Iterator<Animation> animIterator = getAnimations().iterator();
      while(animIterator.hasNext()){
        Animation anim=animIterator.next();
        ArrayList<BookmarkScene> bookmarks = (ArrayList<BookmarkScene>)(ArrayList)anim.getBookmarks();
        Iterator<BookmarkScene> scenesIterator = bookmarks.iterator();
        while (scenesIterator.hasNext()) {
          BookmarkScene scene = scenesIterator.next();
          if (scene.getSaveInProposal()) {
            saveProposalBookmark(scene,count++,hideGrid,hideFloor);
          }
        }
      }
      // The end flag is set only when at least one bookmark was saved. The "none selected" message
      // appears only on the prompted path.
      if(count>0){
        generatingBookmarksForProposalEnd=true;
        logger.info("Bookmarks/scenes updated, ready to be captured for quote.");
      }
      else if(alwaysPrompt){
        IceOptionPane.showMessageDialog(Render3D.getInstance(), "No "+Render3D.SCENES_OR_BOOKMARKS_STRING+" selected.");
      }
    }
  }

  public void createBookmarkFromSelected() {
    Iterator<Selectable> iterator=solution.getSelectedEntityIterator();
    // The seeds are infinite so that the first accepted cube replaces them. If no cube is
    // accepted, they stay infinite and isValidPoint rejects them below.
    Point3f upper = new Point3f(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    Point3f lower = new Point3f(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    
    boolean firstTime=true;

    StringBuilder nameSb=new StringBuilder();

    TransformableEntity[] sampleObject=new TransformableEntity[1];
    // firstTime is passed by value, so the callee's changes never come back here. The name and the
    // sample entity come back only through nameSb and the one-slot array.
    calcBoundingCubeFromSelected(iterator,upper,lower,firstTime,nameSb,sampleObject);
    // This rejects a selection with no named entity, or one where no cube reached the bounds.
    // Without it, the infinite corners would turn into infinite or NaN camera coordinates.
    if(sampleObject[0]==null||!isValidPoint(upper)||!isValidPoint(lower)){
      IceOptionPane.showMessageDialog(Render3D.getInstance(), "Could not find a valid item to create a " + Render3D.SCENE_OR_BOOKMARK_STRING + " for.");
      return;
    }
    
    
    // Get the size of the found object
    // determine position of camera and place it in front of the object at appropiate distance to see it all
    Point3f camPosition = new Point3f();
    Point3f lookAtPoint= new Point3f();

    // With the sign fixed at 1, the camera always sits zDist before the lower corner on the facing
    // axis and looks toward the positive direction.
    int directionSign=1;

    // corner of the bounds the camera is placed in front of
    Point3f nearCorner;
    if (directionSign < 0){
      nearCorner  = upper;
    }else{
      nearCorner  = lower;
    }

    float widthFar = upper.x - lower.x;
    float heightFar = upper.y - lower.y;
    float depthFar = upper.z - lower.z;
    
    // discover min framing
    if(widthFar < 10){
      widthFar = 10;
    }
    if(heightFar < 10){
      heightFar = 10;
    }
    if(depthFar < 10){
      depthFar = 10;
    }

    boolean facingAlongX = false;
    // If width equals depth, the camera is offset along X instead.
    if(widthFar > depthFar){
      facingAlongX = true;
    }
    // use the primary axis to determine at what x and z to place the camera
    if(facingAlongX){
      camPosition.x = (upper.x + lower.x) / 2.0f;
      lookAtPoint.x =  camPosition.x;
    }else{
      camPosition.z = (upper.z + lower.z) / 2.0f;
      lookAtPoint.z =  camPosition.z;
    }
    // place the camera at the middle height of the found object
    camPosition.y = (upper.y + lower.y) / 2.0f;
    lookAtPoint.y = camPosition.y;
    // ensure this is not too low
    if(camPosition.y < 24){
      camPosition.y = 24;
    }

    float camHorzViewAngle=getFieldOfViewHorzAngle(canvas.getWidth(), canvas.getHeight());

    // use trig to place the camera far enough to see the whole object, with a 10% margin
    float widthViewFar = (widthFar * 1.1f) / 2 / (float)Math.tan(Math.toRadians(camHorzViewAngle) / 2);
    float depthViewFar = (depthFar * 1.1f) / 2 / (float)Math.tan(Math.toRadians(camHorzViewAngle) / 2);

    // now adjust for the vertical viewport 
    float heightViewFar = (heightFar * 1.1f) / 2 / (float)Math.tan(getFieldOfView());

    // which dimension is the dominant one
    float horiz = widthViewFar ;
    if(!facingAlongX){
      horiz = depthViewFar ;
    }
    // choose the longer of horizontal view distance or vertical view distance
    float zDist =  Math.max(horiz , heightViewFar );

    // and offset along the facing axis accordingly
    if(facingAlongX){
      camPosition.z = nearCorner.z  - (directionSign*zDist );    
      // The look-at point only sets a direction: 100 units straight along the facing axis from the
      // camera.
      lookAtPoint.z = camPosition.z  + directionSign*100;
    }else{
      camPosition.x = nearCorner.x  - (directionSign*zDist );
      lookAtPoint.x = camPosition.x  + directionSign*100;
    }
    int count=1;
    ArrayList<Integer> numbers=new ArrayList<Integer>();
    {
      Iterator<BookmarkScene> scenesIterator = getCurrentAnimationBookmarks().iterator();
      while (scenesIterator.hasNext()) {
        BookmarkScene scene = scenesIterator.next();
        String name=scene.getName();
        // nameSb holds only the entity description here, with no number yet. So every bookmark
        // whose name contains that text adds all of its space-separated integers, including ones
        // that are not suffixes. For example, "Desk 02" yields 2.
        if(name.contains(nameSb.toString())){
          // collect every number found in the name
          for (String part : name.split(" ")) {
            try{
              numbers.add(Integer.parseInt(part));
            }
            catch(NumberFormatException e){}
          }
        }
      }
     
    }
    Integer[] allNumbers=new Integer[numbers.size()];
    numbers.toArray(allNumbers);
    Arrays.sort(allNumbers);
    // take the number after the first run of consecutive numbers starting at or below 1
    for(int i=0;i<allNumbers.length;i++){
      if(i==0){
        if(count<allNumbers[i].intValue()){
          break;
        }
        count=allNumbers[i].intValue()+1;
      }
      else if(i>0&&allNumbers[i].intValue()-allNumbers[i-1].intValue()==1){
        count=allNumbers[i].intValue()+1;
      }
      else{
        break;
      }
    }
    // Pads to at least two digits: 4 becomes " 04" and 123 stays " 123". Because of this, "01"
    // parses back to 1 above.
    nameSb.append(String.format(" %02d",count));

    Vector3f up;

    if (Camera.isVectorVertical(lookAtPoint.x - camPosition.x, lookAtPoint.y - camPosition.y, lookAtPoint.z - camPosition.z)) {
      up = getTopViewUpVector();
    } else {
      up=Ice3d.ice3dClient.getWorldUpVectorNormalized();
    }
    float[] orientation=new float[3];
    orientation[0]=up.x;
    orientation[1]=up.y;
    orientation[2]=up.z;
    ScreenshotHandler handler=new ScreenshotHandler();
    BookmarkScene bookMark = new BookmarkScene(nameSb.toString(), new float[] {camPosition.x, camPosition.y, camPosition.z},
                                               new float[] {lookAtPoint.x, lookAtPoint.y, lookAtPoint.z}, orientation, camera.getFieldOfViewHorz(),handler);
    bookMark.setSaveInProposal(true);
    // The same handler is given to the bookmark and to the thumbnail request.
    Ice3d.ice3dClient.scheduleScreenshotForThumbnail(bookMark, handler);
    addBookMark(bookMark, false);
    LegacyBookmarksDialog.rebuildBookMarkListIfAble();
  }

  private void calcBoundingCubeFromSelected(Iterator<Selectable> iterator,Point3f upper,Point3f lower,boolean firstTime,StringBuilder nameSb,TransformableEntity[] sampleObject){
    while (iterator.hasNext()) {
      Selectable rawObj = iterator.next();
      if (rawObj instanceof TransformableEntity && !(rawObj instanceof BasicFloorLayer)) {
        TransformableEntity obj = (TransformableEntity)rawObj;
        BoundingCube cube = Utility3D.calculateBoundingCube(obj.getIceBranch(), true, false);
        if(cube!=null){
          Point3f cubeUpper = MathLibraryConversions.toJavaPoint3f(cube.getUpper());
          Point3f cubeLower = MathLibraryConversions.toJavaPoint3f(cube.getLower());
          // A cube with either corner within 0.001 of the origin is left out of the bounds. Its
          // entity can still supply the name below.
          if(!cubeUpper.epsilonEquals(Utility3D.POINT3F_ZERO, 0.001f)&&
              !cubeLower.epsilonEquals(Utility3D.POINT3F_ZERO, 0.001f)){
            if(upper.x<cubeUpper.x){
              upper.x=cubeUpper.x;
            }
            if(upper.y<cubeUpper.y){
              upper.y=cubeUpper.y;
            }
            if(upper.z<cubeUpper.z){
              upper.z=cubeUpper.z;
            }
            if(lower.x>cubeLower.x){
              lower.x=cubeLower.x;
            }
            if(lower.y>cubeLower.y){
              lower.y=cubeLower.y;
            }
            if(lower.z>cubeLower.z){
              lower.z=cubeLower.z;
            }
          }
        }
        // The name comes from the first entity with a non-empty description, even when its cube
        // was left out of the bounds.
        if(firstTime){
          String name=obj.getAttributeValueAsString("Quote3FormSubHeadingDescription");
          if (name != null && name.length() > 0) {
            firstTime=false;
            nameSb.append(name);
            sampleObject[0]=obj;
          }
        }
      }
    } // end for all selected objects

  }

  private static boolean isValidPoint(Point3f point){
    boolean valid=true;
    if(Float.isInfinite(point.x)||
       Float.isInfinite(point.y)||
       Float.isInfinite(point.z)||
       Float.isNaN(point.x)||
       Float.isNaN(point.y)||
       Float.isNaN(point.z))
    {
      valid=false;
    }
    return valid;
  }

  /**
   * This only raises the flag; nothing here starts the capture.
   */
  public void doCaptureAllBookmarks() {
    captureAllBookmarks = true;
  }

  private void captureAllBookmarks() {
    // The file chooser and the capture dialog run on their own thread, and the screenshots are
    // only scheduled from it.
    Thread t = new Thread("Capture All Bookmarks Thread") {
      public void run() {
        IceFileChooser fileChooser = new IceFileChooser();
        
        IceFileUtilities.setToSessionPath(fileChooser, null);
        
        fileChooser.setFileSelectionMode(IceFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle("Choose folder to save "+Render3D.SCENES_OR_BOOKMARKS_STRING+" screenshots");
        
        if (fileChooser.showOpenDialog(get3dComponent()) == IceFileChooser.APPROVE_OPTION) {
          File parentDir = fileChooser.getSelectedFile();
          if (parentDir != null && parentDir.exists()) {
            ScreenCaptureDialog captureDialog=new ScreenCaptureDialog(Render3D.getInstance(), true, true, true);
            if(captureDialog.okSelected()){
              int count=0;
              String solutionName=solution.getIceFileName();
              if(solutionName==null){
                solutionName="";
              }
              // For example, "plan.ice" becomes "plan", so the files are named like
              // "plan_00_Lobby.jpg". A missing file name gives names that start with "_".
              if (solutionName.endsWith(".ice")) {
                solutionName=solutionName.substring(0,solutionName.length()-4);
              }
              ArrayList<BookmarkScene> bookmarks = getCurrentAnimationBookmarks();
              Iterator<BookmarkScene> scenesIterator = bookmarks.iterator();
              while (scenesIterator.hasNext()) {
                BookmarkScene scene = scenesIterator.next();
                // The index counts every bookmark of the current animation from 00, so files stay
                // in bookmark order even when names repeat.
                File currentFile=new File(parentDir, solutionName+"_"+String.format("%02d", count)+"_"+FileUtilities.removeInvalidCharactersForFilename(scene.getName())+".jpg");
                scheduleScreenshotForCapture(scene, ScreenCaptureDialog.getScreenCaptureWidth(), ScreenCaptureDialog.getScreenCaptureHeight(), currentFile, null, false,ScreenCaptureDialog.getHideGridInScreenshot(),ScreenCaptureDialog.getHideFloorInScreenshot());
                count++;
              } // for every bookmark
            }

            // A redraw is requested whenever the folder exists, even if the capture dialog was
            // cancelled.
            setNeedToRender();
          }
        }
      }
    };
    t.start();
  }
  
  /**
   * The picked shape and the debug group are static, so they are shared by all views. The parent
   * check skips a group that is already detached.
   */
  private void deselectPickedShape() {
    originalPickedShape = null;

    if (debugPickedGroup != null && debugPickedGroup.getParent() != null) {
      debugPickedGroup.removeFromParentGroup();
    }
    FxFinishesViewer.refreshUI();
    FxFinishesEditor.refreshUI();
    FxFinishesAssigner.refreshUI();
  }
  
  
  private void deselectStuff() {
    
    // The active tweaker is always cleared. The rest of the deselection runs only in PICKING_BOTH
    // mode.
    clientTweakerManager.setActiveTweaker(null);
    if (pickMode == PickMode.PICKING_BOTH) {
      setActiveController(null);
      for (Selectable sel : solution.getSelectedEntities()) {
        if (sel != null && sel instanceof DesignEntity) {
          Utility3D.traverseHilight(((DesignEntity)sel).getIceBranch());
        }
      }
      deselectPickedShape();

      // The select command is queued on the event queue instead of running here, and it carries
      // the current Ctrl state.
      ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Select") {
        public void executeTask() {
          getCommandModule().executeSelectCommand(solution, 3, controlDown, false, false);
        }
      });
      
      if (AttributeExplorer.getInstance() != null) {
        AttributeExplorer.getInstance().close();
      }
    }
  }

  /**
   * Tell the animation manager to scheduled this type of movement.
   */
  public void scheduleMoveForward() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON, true);
  }

  public boolean scheduledToMoveForward() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON); }
  
  /**
   * Unschedule the scheduled move
   */
  public void unscheduleMoveForward() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON, false);
  }

  
  /**
   * Schedule a move reverse.
   */
  public void scheduleMoveReverse() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON, true);
  }

  
  public boolean scheduledToMoveReverse() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON); }

  /**
   * Unschedle the move reverse.
   */
  public void unscheduleMoveReverse() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON, false);
  }

  
  /**
   * Schedule the view to be moved to the left
   */
  public void scheduleMoveLeft() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON, true);
  }

  public boolean scheduledToMoveLeft() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON); }

  /**
   * Unschedules the view to be moved to the left.
   */
  public void unscheduleMoveLeft() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON, false);
  }

  
  /**
   * Schedule the view to be moved to the right.
   */
  public void scheduleMoveRight() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON, true);
  }

  public boolean scheduledToMoveRight() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON); }

  /**
   * Unschedule the movement to the right for the view.
   */
  public void unscheduleMoveRight() { 
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON, false);
  }

  
  /**
   * Schedule a rotation to the right.
   */
  public void scheduleRotationRight() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON, true);
  }

  public boolean scheduledToRotateRight() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON); }

  /**
   * Unschedule a rotation to the right.
   */
  public void unscheduleRotationRight() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON, false);
  }

  /**
   * Schedule a rotation to the left.
   */
  public void scheduleRotationLeft() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON, true);
  }

  public boolean scheduledToRotateLeft() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON); }
  
  /**
   * Unschedule the rotation to the left.
   */
  public void unscheduleRotationLeft() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON, false);
  }

  /**
   * Schedule a tilt up.
   */
  public void scheduleTiltUp() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_UP_ON, true);
  }

  public boolean scheduledToTiltUp() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_UP_ON); }
  
  /**
   * Unschedule the tilt up.
   */
  public void unscheduleTiltUp() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_UP_ON, false);
  }

  /**
   * Schedule the camera to lift up.
   */
  public void scheduleLiftUp() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_UP_ON, true);
  }

  public boolean scheduledToMoveUp() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_UP_ON); }

  /**
   * Stop the camera for lifting up.
   */
  public void unscheduleLiftUp() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_UP_ON, false);
  }
  

  /**
   * Schedule a tilt down.
   */
  public void scheduleTiltDown() {
    animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON, true);
  }

  public boolean scheduledToTiltDown() { return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON); }

    public void unscheduleTiltDown() {
        animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON, false);
    }

    public void scheduleLiftDown() {
        animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON, true);
    }

    public boolean scheduledToMoveDown() {
        return animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON);
    }

    public void unscheduleLiftDown() {
        animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON, false);
    }

    /**
     * Makes the named shape's material fully white-emissive. It is a no-op when no shape has that
     * name.
     */
    public void adjustMaterial(String nodeName) {
        Shape3D shape = Utility3D.findShape(root, nodeName);
        if (shape != null) {
            shape.getAppearance().getMaterial().setEmissiveColor(1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Restores the same values the fields start with.
     */
    public void resetCameraMovementValues() {
        setRotationIncrement(8.0F);
        setStepIncrement(5.0F);
    }

    /**
     * Restores the same values the fields start with.
     */
    public void resetMovementMutlipliers() {
        setRotationMultiplier(0.005F);
        setStepMultiplierX(1.0F);
        setStepMultiplierY(1.0F);
    }

    /**
     * Dirty flags are reported for this view's listener id. Requires a solution to be set.
     */
    public void printTree() {
        Vector childrenVector = solution.getChildrenVector();
        System.out.println("Printing tree");
        for (int i = 0; i < childrenVector.size(); i++) {
            System.out.println("-> " + ((EntityObject) childrenVector.elementAt(i)).getId() + " : "
                    + ((EntityObject) childrenVector.elementAt(i)).getDescription() + " : Dirty? "
                    + ((EntityObject) childrenVector.elementAt(i)).isDirty(listenerId));
        }
        System.out.println("Total of " + childrenVector.size() + " nodes");
    }

    /**
     * Does not rebuild here: it only flags a rebuild and requests a render.
     */
    @Override
    public synchronized void dataModelChanged(DataModelChangedEvent event) {
        rebuildScene();
        setNeedToRender();
    }

    /**
     * Static and null-tolerant when there is no view. ChromeCluster clusters are cleared either
     * way.
     */
    public static void clearCaches() {
        ControlView3D controlView3D = getControlView3D();
        if (controlView3D != null) {
            if (controlView3D.lodGroups != null) {
                controlView3D.lodGroups.clear();
            }
            if (controlView3D.billboardList != null) {
                controlView3D.billboardList.clear();
            }
            if (controlView3D.seqList != null) {
                controlView3D.seqList.clear();
            }
            if (controlView3D.animList != null) {
                controlView3D.animList.clear();
            }
        }
        ChromeCluster.clearClusters();
    }

    /**
     * Cleared before traversal so repeated calls do not collect duplicates.
     */
    public void collectLods() {
        lodGroups.clear();
        Utility3D.traverseCollectLods(solutionGroup, lodGroups);
    }

    /**
     * Cleared before traversal so repeated calls do not collect duplicates.
     */
    private void collectBillboards() {
        billboardList.clear();
        Utility3D.traverseCollectBillboards(solutionGroup, billboardList);
    }

    /**
     * Cleared before traversal so repeated calls do not collect duplicates.
     */
    public void collectSeqs() {
        seqList.clear();
        Utility3D.traverseCollectSeqs(solutionGroup, seqList);
    }

    /**
     * Cleared before traversal so repeated calls do not collect duplicates.
     */
    public void collectAnims() {
        animList.clear();
        Utility3D.traverseCollectAnims(solutionGroup, animList);
    }

    /**
     * Retextures the sky only when both the new SkyImage and currentSkyFile are non-null and
     * differ ignoring case. So "a.jpg" to "A.JPG" changes nothing. While currentSkyFile is null,
     * this method never changes the sky.
     */
    @Deprecated
    public void processSky() {
        String skyImage = solution.getAttributeValueAsString("SkyImage");
        String fileName = Utility3D.parseFilename(skyImage);
        String path = Utility3D.parsePath(skyImage);
        Object placeholder = null;
        if (skyImage != null && currentSkyFile != null
                && !skyImage.equalsIgnoreCase(currentSkyFile)) {
            Texture2D texture;
            try {
                texture = ImagePool.getImagePool().getTexture(path, fileName, true);
            } catch (IOException e) {
                texture = (Texture2D) ImagePool.getImagePool()
                        .getFileNotFoundTexture("Could not find texture file", path + fileName);
            }
            // A null texture falls back to the baked dome image. currentSkyFile is still updated,
            // so the same value is not retried.
            if (texture != null) {
                Shape3D skyShape = Utility3D.findFirstShape(skyDomeTG);
                TextureUnit newOrExistingTextureUnit = Ice3dAppearance.getNewOrExistingTextureUnit(texture,
                        skyShape.getAppearance().getTextureAttributes());
                skyShape.getAppearance().setTextureUnit(0, newOrExistingTextureUnit);
                currentSkyFile = skyImage;
            } else {
                Texture2D fallbackTexture;
                try {
                    fallbackTexture = ImagePool.getImagePool().getTexture(Path.ICE_SKY_ASE, "Dome_Baked.jpg", true);
                } catch (IOException e) {
                    fallbackTexture = (Texture2D) ImagePool.getImagePool()
                            .getFileNotFoundTexture("Could not find texture file", "Dome_Baked.jpg");
                }
                Utility3D.findFirstShape(skyDomeTG).getAppearance().setTexture(fallbackTexture);
                currentSkyFile = skyImage;
            }
        }
    }

    public void rebuildScene() {
        rebuildQueue = true;
    }

    @Override
    public void setListenerId(int listenerId) {
        this.listenerId = listenerId;
    }

    @Override
    public int getListenerId() {
        return listenerId;
    }

    @Override
    public Solution getSolution() {
        return solution;
    }

    public Container getParentContainer() {
        return parentFrame;
    }

    /**
     * Child 0 shows the grid and -1 shows nothing. Any value other than 0 switches the grid on.
     */
    public void toggleGrid() {
        if (gridSwitch.getWhichChild() == 0) {
            gridSwitch.setWhichChild(-1);
        } else {
            gridSwitch.setWhichChild(0);
        }
        setNeedToRender();
    }

    /**
     * For a built-in floor this only selects the existing switch child at floorIndex. For a user
     * texture it adds an entry to floorTextures, to textureSettings and to floorSwitch together,
     * so all three stay index-aligned. It does this only while the current switch selection is
     * below the child count.
     */
    public void changeFloorTexture(String texturePath, float offsetX, float offsetY, String flipOption,
            int floorIndex, boolean userTexture) {
        if (!userTexture) {
            setFloorWhichChild(floorIndex);
        } else if (floorSwitch.getWhichChild() < floorSwitch.getChildren().size()) {
            String fileName = IceFileUtilities.parseFileNameFromPath(texturePath);
            Pair pair = new Pair<>(Path.ICE_FLOOR_USER_IMAGES, fileName);
            floorTextures.add(pair);
            textureSettings.add(new FloorTextureSettings(floorTextures.lastElement().second, textureSettings.size(),
                    2000, offsetX, offsetY, userTexture, flipOption));
            String second = floorTextures.lastElement().second;
            String first = floorTextures.lastElement().first;
            Object placeholder = null;
            ImagePool.registerPath(first);
            // Compared case-insensitively, so "yes" and "YES" also flip. A null flipOption throws
            // here.
            if (flipOption.equalsIgnoreCase("Yes")) {
                String[] flippedImage = getFlippedImage(second);
                second = flippedImage[0] + flippedImage[1];
            }
            Texture2D texture;
            try {
                // Low-res mode loads only the base level; otherwise the full mipmap chain is
                // built.
                if (IceBoxApp.LOW_RES_TEXTURES) {
                    texture = TextureLoader.getInstance().getTexture(second, Texture.MipmapMode.BASE_LEVEL);
                } else {
                    texture = TextureLoader.getInstance().getTexture(second, Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
                }
            } catch (Exception e) {
                texture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load Texture", second);
            }
            // The floor is a square from -textureSize to +textureSize on X and Z at y = -0.2. With
            // the 2000 size set above, that is 4000 by 4000 units, just below y = 0.
            int textureSize = textureSettings.lastElement().textureSize;
            TexturePolygon polygon = new TexturePolygon(new Point3f(textureSize, -0.2F, textureSize),
                    new Point3f(textureSize, -0.2F, -textureSize), new Point3f(-textureSize, -0.2F, -textureSize),
                    new Point3f(-textureSize, -0.2F, textureSize), true, texture, false, offsetX, offsetY);
            floorSwitch.addChild(polygon);
            setFloorWhichChild(floorSwitch.numChildren() - 1);
        }
        setNeedToRender();
    }

    // Tiles the image with its horizontal and vertical mirrors into a 2x2 image in the temp floor folder.
    private String[] getFlippedImage(String imagePath) {
        Object placeholder = null;
        BufferedImage image;
        try {
            image = ImageIO.read(new File(imagePath));
        } catch (IOException e) {
            image = ImagePool.getImagePool().getFileNotFoundImage("Could not load image", imagePath, null);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage mirrored = new BufferedImage(width, height, image.getType());
        // Swapping the destination x corners (width to 0) draws the image mirrored left-to-right.
        mirrored.createGraphics().drawImage(image, width, 0, 0, height, 0, 0, width, height, null);
        // The result is twice as wide: a 100x50 source gives 200x50.
        BufferedImage doubled = new BufferedImage(width * 2, height, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = doubled.getGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.drawImage(mirrored, width, 0, null);
        String tempPath = Path.ICE_FLOORS_TEMP_FLIPPED_FINAL;
        try {
            ImageIO.write(doubled, "jpg", new File(tempPath));
        } catch (IOException e) {
            IceExceptionHandler.handleCrash("Fatal Error - Problem handling Flipped Image", e);
        }
        int doubledWidth = doubled.getWidth();
        int doubledHeight = doubled.getHeight();
        BufferedImage flippedVertical = new BufferedImage(doubledWidth, doubledHeight, doubled.getType());
        // Swapping the destination y corners mirrors the doubled image top-to-bottom.
        flippedVertical.createGraphics().drawImage(doubled, 0, doubledHeight, doubledWidth, 0, 0, 0, doubledWidth,
                doubledHeight, null);
        // Final image is 2x2 tiles: a 100x50 source ends as 200x100. The mirrored half starts at y
        // = height, which equals doubledHeight.
        BufferedImage result = new BufferedImage(doubledWidth, doubledHeight * 2, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics1 = result.getGraphics();
        graphics1.drawImage(doubled, 0, 0, null);
        graphics1.drawImage(flippedVertical, 0, height, null);
        String finalPath = Path.ICE_FLOORS_TEMP_FLIPPED_FINAL;
        try {
            ImageIO.write(result, "jpg", new File(finalPath));
        } catch (IOException e) {
            IceExceptionHandler.handleCrash("Fatal Error - Problem writting image file", e);
        }
        // The folder and file name are returned separately; the caller joins them into one path.
        String[] paths = new String[2];
        paths[0] = Path.ICE_FLOOR_TEMP;
        paths[1] = "flippedFinal.jpg";
        return paths;
    }

    /**
     * Clamps the switch index to the last settings entry. For example, child 5 with 3 settings
     * gives index 2. Returns null when there are no settings or the switch shows no child (-1).
     */
    public FloorTextureSettings getCurrentFloorSettings() {
        int whichChild = floorSwitch.getWhichChild();
        if (whichChild > textureSettings.size() - 1) {
            whichChild = textureSettings.size() - 1;
        }
        if (whichChild >= 0) {
            return textureSettings.get(whichChild);
        }
        return null;
    }

    public static ControlView3D getAnInstance() {
        return instance;
    }

    /**
     * Walks backwards so removing an entry never shifts an index not yet visited. Every match is
     * removed at the same index from the two vectors and from floorSwitch.
     */
    public void removeFloorTexture(String fileName) {
        int removed = 0;
        int resetFloor = 0;
        for (int index = floorTextures.size() - 1; index >= 0; index--) {
            if (textureSettings.get(index).userFile && floorTextures.get(index).second.equalsIgnoreCase(fileName)) {
                if (index == floorSwitch.getWhichChild()) {
                    resetFloor = 1;
                }
                removed = 1;
                textureSettings.remove(index);
                floorTextures.remove(index);
                floorSwitch.removeChild(index);
            }
        }
        // The user image file is deleted once, and only if at least one entry matched.
        if (removed != 0) {
            String userImagePath = Path.ICE_FLOOR_USER_IMAGES + fileName;
            new File(userImagePath).delete();
        }
        // If the removed floor was the one shown, the view falls back to switch child 0.
        if (resetFloor != 0) {
            setFloorWhichChild(0);
        }
    }

    @Deprecated
    public void changeSkyTexture(String skyPath) {}

    /**
     * Returns null when loading fails; the error is logged, not thrown.
     */
    private Texture2D loadTexture(String path) {
        Texture2D texture = null;
        try {
            texture = ImagePool.getImagePool().getTexture(path, true);
        } catch (IOException e) {
            logger.error("Cannot load sky texture (" + path + ")", e);
        }
        return texture;
    }

    /**
     * Lazy: only the first call creates the switch and adds it to staticGroup, so later calls do
     * not add it twice.
     */
    private void initializeSkySwitchIfNeeded() {
        if (skySwitch == null) {
            skySwitch = new Switch();
            new BranchGroup().addChild(skyDomeTG);
            skySwitch.setWhichChild(1);
            staticGroup.addChild(skySwitch);
        }
    }

    public Switch getSkySwitch() {
        initializeSkySwitchIfNeeded();
        return skySwitch;
    }

    public String getSkyFile() {
        return currentSkyFile;
    }

    public void skyDialog() {
        BackgroundsDialog.showDialog();
    }

    @Deprecated
    public void changeSky() {}

    public CanvasMouseListener getCanvasListener() {
        return canvasListener;
    }

    public JFrame getParentFrame() {
        return parentFrame;
    }

    public CommandModule getCommandModule() {
        return CommandModule.getInstance(solution);
    }

    /**
     * No-op when there is no main panel.
     */
    public void showOnlyIceBox() {
        if (IceBoxApp.getMainPanel() != null) {
            IceBoxApp.getMainPanel().iceBoxLayout(1);
        }
    }

    public void showOnlyIceBoxAndThreeD() {
        if (IceBoxApp.getMainPanel() != null) {
            IceBoxApp.getMainPanel().iceBoxLayout(2);
        }
    }

    public void showIceBoxQuoteThreeD() {
        if (IceBoxApp.getMainPanel() != null) {
            IceBoxApp.getMainPanel().iceBoxLayout(3);
        }
    }

    /**
     * Entities are gathered first and destroyed afterwards, so the child list is not changed while
     * it is walked. Only IceBranchGroup children whose entity belongs to another solution are
     * destroyed.
     */
    public void cleanView(Solution solution) {
        List children = solutionGroup.getChildren();
        Object placeholder = null;
        Object placeholder2 = null;
        ArrayList list = new ArrayList<>();
        for (int i = children.size() - 1; i >= 0; i--) {
            Object child = children.get(i);
            if (child instanceof IceBranchGroup) {
                Paintable iceEntity = ((IceBranchGroup) child).getIceEntity();
                if (iceEntity.getSolution() != solution) {
                    list.add(iceEntity);
                }
            }
        }
        for (Paintable paintable : (ArrayList<Paintable>) list) {
            paintable.destroy3D();
        }
    }

    /**
     * Each LOD entity gets the camera position with axes remapped (x, y, z) to (x, -z, y). For
     * example, (1, 2, 3) becomes (1, -3, 2). Null groups and null entities are skipped; every
     * other entity must be LODable or the cast throws.
     */
    public void setupLods(javax.vecmath.Tuple3f position) {
        for (int index = 0; index < lodGroups.size(); index++) {
            IceBranchGroup group = (IceBranchGroup) lodGroups.get(index);
            if (group != null) {
                Paintable iceEntity = group.getIceEntity();
                if (iceEntity != null) {
                    LODable lodEntity = (LODable) iceEntity;
                    camPositionPoint.set(position.x, -position.z, position.y);
                    lodEntity.applyLODs(camPositionPoint);
                }
            }
        }
    }

    /**
     * Each call advances every collected sequence by one tick; null entries are skipped.
     */
    public void setupSeqs() {
        for (int index = 0; index < seqList.size(); index++) {
            IceTextureSequenceBG seq = (IceTextureSequenceBG) seqList.get(index);
            if (seq != null) {
                seq.tick();
            }
        }
    }

    /**
     * Each call updates every collected animation once; null entries are skipped.
     */
    public void setupAnims() {
        for (int index = 0; index < animList.size(); index++) {
            IceAnimationBG anim = (IceAnimationBG) animList.get(index);
            if (anim != null) {
                anim.updateAnimation();
            }
        }
    }

    public void clearSolutionBranch() {
        solutionGroup.removeAllChildren();
    }

    @Override
    public int getStage() {
        return 1;
    }

    public void setMainPanel(IceBoxMainPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    /**
     * Frame origin plus half the canvas size. For example, frame x = 100 and canvas width 800 give
     * 500.
     */
    @Override
    public int getWindowCenterX() {
        return parentFrame.getLocation().x + cp.getWidth() / 2;
    }

    @Override
    public int getWindowCenterY() {
        return parentFrame.getLocation().y + cp.getHeight() / 2;
    }

    /**
     * Rows are 10 px apart, starting at baseY + 5.
     */
    public void paintDebug(Graphics graphics, int baseY) {
        graphics.setColor(Color.black);
        int firstRowY = baseY + 5;
        graphics.drawString("camera.getCameraOrigin() " + MathUtilities.point3fToString(camera.getCameraOrigin(), df2),
                0, firstRowY);
        graphics.drawString("camera.getCameraTarget() " + MathUtilities.point3fToString(camera.getCameraTarget(), df2),
                300, firstRowY);
        int secondRowY = firstRowY + 10;
        graphics.drawString("cameraAngleH " + df2.format(cameraAngleH), 0, secondRowY);
        graphics.drawString("cameraAngleV " + df2.format(cameraAngleV), 300, secondRowY);
        graphics.drawString("camera.getCameraUpVector() "
                + MathUtilities.point3fToString(camera.getCameraUpVector(), df2), 500, secondRowY);
        int thirdRowY = secondRowY + 10;
        graphics.drawString("movementMultiplierX " + df2.format(movementMultiplierX), 0, thirdRowY);
        graphics.drawString("movementMultiplierY " + df2.format(movementMultiplierY), 300, thirdRowY);
        graphics.drawString("stepIncrement " + df2.format(stepIncrement), 600, thirdRowY);
        int fourthRowY = thirdRowY + 10;
        graphics.drawString("rotationMultiplier " + df2.format(rotationMultiplier), 300, fourthRowY);
        graphics.drawString("rotationIncrement " + df2.format(rotationIncrement), 500, fourthRowY);
    }

    @Override
    public void preCommand(Command command) throws Exception {}

    @Override
    public void postCommand(Command command, boolean succeeded) throws Exception {}

    public void setStampableSolution(Solution solution) {}

    /**
     * Works on a clone of stampableSolution, which must be non-null. Bounds are refreshed and the
     * clone is marked dirty for this listener before solve() runs.
     */
    public void setSnappableFromStampable() {
        snappableBranch2.removeAllChildren();
        snappableSolution = (Solution) stampableSolution.clone();
        snappableSolution.refreshSnappableBounds();
        snappableSolution.setDirty(listenerId);
        drawSnappable = true;
        snappableSolution.solve();
    }

    public Paintable getMouseOverSelEnt() {
        return mouseOverSelEnt;
    }

    public void setMouseOverSelEnt(TransformableEntity mouseOverSelEnt) {
        this.mouseOverSelEnt = mouseOverSelEnt;
    }

    /**
     * Runs scripted and spline camera updates only while their flags are set; both may run in one
     * call.
     */
    @Deprecated
    protected void update(float deltaTime) {
        if (cameraIsOnScript) {
            updateSriptedCameraMovement(deltaTime);
        }
        if (cameraIsOnSpline) {
            updateSplineCameraMovement(deltaTime);
        }
    }
    
    /**
     * Each enabled state applies one step per call, so opposite states held together both run.
     * Nothing moves while a script, spline or camera animation drives the camera.
     */
    public void handleCameraMovements() {
        
        if (cameraIsOnScript || cameraIsOnSpline || animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.CAMERA_IS_ANIMATING)) {
            
            // camera is animating, manual movement is skipped
            
        } else {
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON)) {
                moveForward();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON)) {
                moveReverse();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON)) {
                moveLeft();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON)) {
                moveRight();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON)) {
                rotateLeft();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON)) {
                rotateRight();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_UP_ON)) {
                cameraLiftUp();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON)) {
                cameraLiftDown();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_UP_ON)) {
                cameraTiltUp();
            }
            
            if (animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON)) {
                cameraTiltDown();
            }
            
            if (openDoors) {
                openDoorAction();
            }
            
        }
    }
    
    private void openDoorAction() {
        
        // A door step runs only while door animation is on and the fail-safe count is not
        // negative. Each step spends one count, so doors that never finish stop the animation once
        // the count runs out.
        if (isDoorAnimation && animationFailSafeCount >= 0) {
            
            animationFailSafeCount = animationFailSafeCount - 1;
            
            for (Utility3D.DoorState ds : doors) {
                
                try {
                    int dState1 = ds.getState();                    // state chart index
                    ds.getDoor();
                    
                    // skip a door whose state moved from 2 to 3
                    if (dState1 == 2) {
                        int dState2 = ds.getState();
                        ds.getDoor();
                        if (dState2 == 3) {
                            continue;
                        }
                    }
                    
                    // A door is marked done once its open action reports completion, and done
                    // doors are not asked again.
                    if (!ds.isDONE()) {
                        
                        if (ds.isActionCompleted(ds.getDoor().door3DOpen())) {
                            ds.setDONE(true);
                        }
                        
                    }
                    
                } catch (Exception e) {
                    // An exception on one door is reported and the loop goes on to the next door.
                    IceExceptionHandler.handleCrash("Problem setting door states", e);
                }
                
            }
            
            boolean allDoorsFinished = isAllDoorsFinished(doors);
            
            // check to see if all doors are done
            if (allDoorsFinished) {
                
                // Once all doors are done the list is replaced by an empty one, so a later step
                // iterates nothing.
                doors = new Vector();
                unscheduleOpenDoors();
                
            }
            
        } else if (animationFailSafeCount < 0) {
            
            System.err.println("Animation Fail Safe is triggered!!! Turning animation off");
            // Unlike the plain stop below, this path also flips the door animation setting off.
            unscheduleOpenDoors();
            this.toggleDoorAnimation();

            
        } else {
            // turn off animation only
            this.unscheduleOpenDoors();
        }
        
    }
    
    private boolean isAllDoorsFinished(Collection<Utility3D.DoorState> doors) {
        
        // An empty collection counts as finished.
        boolean allDoorsFinished = true;

        for (Utility3D.DoorState ds : doors) {
            
            if (!ds.isDONE()) {
                
                allDoorsFinished = false;
                break;
                
            }
            
        }
        
        return allDoorsFinished;
    }
    
    public Controller3D getActiveController() {
        return activeControler;
    }
    
    public ControlView3DClientTweakerManager getClientTweakerManager() {
        return clientTweakerManager;
    }
    
    public void setActiveController(Controller3D activeControler) {
        this.activeControler = activeControler;
    }
    
    public void selectEntity(final Paintable ent, boolean wasControlDown) {
        
        // The selection is replaced, not extended. The overlapping list holds ent only when
        // control was down, and the select command runs later on the event queue.
        this.solution.clearPickedEntities();
        
        if (ent != null) {
            this.solution.addPickEntity(ent);
        }
        
        NoDuplicateVector nd = new NoDuplicateVector();
        
        if (wasControlDown && ent != null) {
            nd.add(ent);
        }
        
        this.solution.setOverLappingEntities(nd);
        
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Select") {
            
            public void executeTask() {
                
                getCommandModule().executeSelectCommand(solution, 4, controlDown, false, false);
            }
        });
        
    }
    
    public void handlePick() {
        
        // Only ENT_PICK, NO_INTERACTION and VIEW_WALK_PAN pick. ENT_PICK (zoom) first makes everything unpickable, then
        // re-enables only entities whose bounding cube the press ray hits, and picks foreground
        // plus solution at the press position. The other modes pick only the foreground at the
        // current mouse position.
        if (interactionMode == ENT_PICK || interactionMode == NO_INTERACTION || interactionMode == VIEW_WALK_PAN) {
            
            try {
                
                // ICE ENTITY PICKING
                if (interactionMode == ENT_PICK) {
                    
                    // special picking mode for zoom
                    pickMode = PickMode.PICKING_BOTH;
                    this.setNeedToRender();
                    
                    // set not pickable then set the parent tg pickable
                    Utility3D.traverseSetUnPickable(root);
                    Utility3D.traverseSetControllersParentsPickable(root);
                    
                    // pickable super shapes
                    this.superShapeFactory.setSuperShapesPickable();
                    
                    // root / solution group become pickable
                    this.root.setPickable(true);
                    this.solutionGroup.setPickable(true);
                    
                } else {
                    
                    // normal picking mode
                    pickMode = PickMode.PICKING_TWEAKERS;
                    
                }
                
                // --- A Different Picking Method for Visible Solution Filtering by Bounds
                if (interactionMode == ENT_PICK) {
                    
                    Point3f origin = new Point3f();
                    Vector3f direction = new Vector3f();
                    
                    org.xith3d.picking.PickRay pr = new org.xith3d.picking.PickRay();
                    pr.recalculate(canvas, mousePressedX, mousePressedY);
                    origin = MathLibraryConversions.toJavaPoint3f(pr.getOrigin());
                    direction = MathLibraryConversions.toJavaVector3f(pr.getDirection());
                    
                    Ray pickRay = new Ray(origin, direction);
                    
                    Transform3D t3d = new Transform3D();
                    t3d.setIdentity();
                    
                    // This is the same rotation as in handleMouseMove: (x, y, z) becomes (x, -z,
                    // y), so the ray is in the space the cubeContains3D bounds test below uses.
                    t3d.rotX((float) (Math.PI / 2));
                    
                    Matrix4f matrix4f = new Matrix4f();
                    t3d.get(matrix4f);
                    
                    transformedRay = pickRay.transform(matrix4f);
                    
                    javax.vecmath.Vector3f dir = transformedRay.getDirection();
                    dir.normalize();
                    
                    transformedRay = new Ray(transformedRay.getBasePoint(), transformedRay.getDirection());
                    
                    // walk the entities and make those whose bounds the ray hits pickable
                    // Breadth First Iteration
                    for (IceEntity ie : BreadthFirstIceEntityNodeIteration.iterable(this.solution)) {
                        
                        // An entity must be Paintable, pass the ray bounds test and be 3D-pickable
                        // before its branch becomes pickable.
                        if ((ie instanceof Paintable) && ((Paintable) ie).cubeContains3D(transformedRay) && ((EntityObject) ie).is3dPickable()) {
                            
                            IceBranchGroup iceBranchGroup = ((Paintable) ie).getIceBranch();
                            Utility3D.traverseSetPickable(iceBranchGroup);
                            Utility3D.setBranchPickable(iceBranchGroup);
                            
                        }
                        
                    }
                    
                } else {
                    
                    // regular picking of the foreground
                    Utility3D.traverseSetPickable(foregroundGroup);
                    Utility3D.setBranchPickable(foregroundGroup);
                }
                
                // Picks are serialized on pickParamsMutex, and world-space intersection testing is
                // switched on before each pick.
                synchronized (pickParamsMutex) {
                    
                    try {
                        PickingLibrary.testIntersectionsInWorldSpace(true);
                        
                        ArrayList brgL = new ArrayList();
                        brgL.add(foregroundGroup);
                        
                        if (interactionMode == ENT_PICK) {
                            
                            brgL.add(solutionGroup);
                            
                            PickingLibrary.pickAll(brgL, canvas, MouseButtons.LEFT_BUTTON, mousePressedX, mousePressedY, this);
                            
                        } else {
                            PickingLibrary.pickAll(brgL, canvas, MouseButtons.LEFT_BUTTON, mouseX, mouseY, this);
                        }
                        
                    } catch (Exception e) {
                        IceExceptionHandler.handleCrash("Problem picking in 3D", e);
                    }
                    
                    // zoom mode resets state after picking is done
                    if (interactionMode == ENT_PICK) {
                        
                        // ENT_PICK lasts for a single pick. The previous mode is restored inside the
                        // lock even when the pick threw, since that exception is caught above.
                        interactionMode = prevInteractionMode;
                        
                    }
                    
                }
                
            } catch (Exception e) {
                IceExceptionHandler.handleCrash("Problem picking in 3D", e);
            }
            
        }
        
    }
    
    public Ray getMouseMovedRay() {
        return this.mouseMovedRay;
    }
    
    public void handleMouseMove() {
        
        if (cameraIsOnScript || cameraIsOnSpline || animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.CAMERA_IS_ANIMATING)) {
            
            // camera is animating, mouse movement is ignored
        } else {
            
            // xzOldPoint keeps the previous plane point so the modes below can work from the
            // difference. The pan branch overwrites it.
            xzOldPoint.x = xzPoint.x;
            xzOldPoint.y = xzPoint.y;
            xzOldPoint.z = xzPoint.z;
            
            pickRayOrigin.x = 0;
            pickRayOrigin.y = 0;
            pickRayOrigin.z = 0;
            pickRayDirection.x =0;
            pickRayDirection.y = 0;
            pickRayDirection.z =0; 

            // panning in tilt view, set pan cursor
            if (interactionMode == VIEW_WALK_PAN && viewState == VIEW_TOPVIEW_STATE) {
                
                // standardCursor records the last cursor set (-1 none yet, 1 pan, 0 standard), so
                // setCursor runs only when the cursor changes.
                if (standardCursor != 1) {
                    ((Component) canvas.getPeer().getComponent()).setCursor(CursorConstants.cursorPan);
                    standardCursor = 1;
                }
                
                org.xith3d.picking.PickRay pr = new org.xith3d.picking.PickRay();
                // The old ray is built from the previous mouse position, so xzOldPoint is the
                // plane point under that position rather than the last xzPoint. oldMouseX and
                // oldMouseY then advance.
                pr.recalculate(canvas, oldMouseX, oldMouseY);
                pickRayOrigin = MathLibraryConversions.toJavaPoint3f(pr.getOrigin());
                pickRayDirection = MathLibraryConversions.toJavaVector3f(pr.getDirection());
                
                mouseMovedRay = new Ray(pickRayOrigin, pickRayDirection);
                
                xzOldPoint.x = 0;
                xzOldPoint.y = 0;
                xzOldPoint.z = 0;
                
                MathLibraryConversions.rayIntersectionParametric(this.xzPlane, pickRayOrigin, pickRayDirection, xzOldPoint);
                
                oldMouseX = mouseX;
                oldMouseY = mouseY;
                
                
            } else {
                
                if (standardCursor != 0 ) {
                    // set back to normal cursor
                    ((Component) canvas.getPeer().getComponent()).setCursor(Utility3D.stdCursor);
                    standardCursor = 0;
                }

            }

            
            pickRayOrigin.x = 0;
            pickRayOrigin.y = 0;
            pickRayOrigin.z = 0;
            pickRayDirection.x =0;
            pickRayDirection.y = 0;
            pickRayDirection.z =0; 
            
            org.xith3d.picking.PickRay pr = new org.xith3d.picking.PickRay();
            pr.recalculate(canvas, mouseX, mouseY);
            pickRayOrigin = MathLibraryConversions.toJavaPoint3f(pr.getOrigin());
            pickRayDirection = MathLibraryConversions.toJavaVector3f(pr.getDirection());
            
            mouseMovedRay = new Ray(pickRayOrigin, pickRayDirection);
            
            xzPoint.x = 0;
            xzPoint.y = 0;
            xzPoint.z = 0;
            MathLibraryConversions.rayIntersectionParametric(this.xzPlane, pickRayOrigin, pickRayDirection, xzPoint);
            
            rayTransform.setIdentity();
            
            // Rotating 90 degrees about X maps a view point (x, y, z) to (x, -z, y), the
            // solution-space convention where Y is depth. For example (1, 0, -2) becomes (1, 2,
            // 0). transformedRay is tested against entity bounds in that space.
            rayTransform.rotX((float) (Math.PI / 2));
            
            rayTransform.get(rayMatrix);
            
            transformedRay = mouseMovedRay.transform(rayMatrix);
            
            mouseCursorT.setTranslation(new Vector3f(xzPoint.x, xzPoint.y, xzPoint.z));
            mouseCursorTG.setTransform(mouseCursorT);
            
            Transform3D mT = new Transform3D();
            
            // When stamping, the stamp preview is placed at the absolute plane point under the
            // mouse.
            if (stampableSolution != null) {
                
                mT.setIdentity();
                mT.setTranslation(new Vector3f(xzPoint));
                stampableTG.setTransform(mT);
            }
            
            if (snappableSolution != null) {
                
                mT.setIdentity();
                mT.setTranslation(new Vector3f(xzPoint));
                
                if (stampableSolution != null) {
                    
                    // Y and Z are swapped in Solution Objects Space so Y will be depth
                    
                    snappableSolution.setBasePoint(xzPoint.x, -xzPoint.z, xzPoint.y, true);
                    
                } else {
                    
                    // With d = xzPoint - xzOldPoint this passes (d.x, -d.z, d.y), the same axis
                    // swap as the absolute case above. A move from (0, 0, 0) to (1, 0, -2)
                    // translates the base point by (1, 2, 0).
                    snappableSolution.translateBasePoint(-(xzOldPoint.x - xzPoint.x), xzOldPoint.z - xzPoint.z, -(xzOldPoint.y - xzPoint.y), true);
                    
                }
                
                // Bounds are refreshed after the base point moves and before the snap test, so
                // calculateSnap sees the new position.
                snappableSolution.refreshSnappableBounds();
                snappableSolution.calculateSnap(this.solution);
                
                // required to activate processing of the snap test event
                snappableSolution.setDirty(listenerId);
                
                if (stampableSolution != null) {
                    
                }
                
                // The switch shows child 1 while the first child's snap set is snapping and child
                // 0 otherwise. It is left unchanged when there is no child or the first child is
                // not a SnapSetEntity.
                if (snappableSolution.getChildCount() > 0) {
                    
                    if (snappableSolution.getChildEntityAt(0) instanceof SnapSetEntity) {
                        
                        if (((SnapSetEntity) snappableSolution.getChildEntityAt(0)).isSnapping()) {
                            
                            snappableSwitch.setWhichChild(1);
                            
                        } else {
                            
                            snappableSwitch.setWhichChild(0);
                        }
                        
                    }
                    
                }
                
            }
            
            if (interactionMode == VIEW_WALK_PAN && viewState == VIEW_TOPVIEW_STATE) {
                
                Point3f diffPt = new Point3f(xzPoint);
                diffPt.sub(xzOldPoint);
                
                float compX = camera.getCameraOrigin().x;
                float compZ = camera.getCameraOrigin().z;
                
                // The camera moves twice the plane displacement, in the opposite direction. A 0.5
                // step in x shifts the origin's x by -1.0.
                compX = compX - (diffPt.x * 2);
                compZ = compZ - (diffPt.z * 2);
                
                float origin[] = {compX, camera.getCameraOrigin().y, compZ};
                // Origin and target share x and z, so the view direction stays vertical while
                // panning. Only their y values are kept from the current camera.
                float target[] = {compX, camera.getCameraTarget().y, compZ};
                
                float up[] = camera.getUpVector();
                
                float fov = camera.getFieldOfViewHorz();
                
                camera.reset(origin, target, up, fov);
                
            } else if (interactionMode == ENT_TRANSLATION || interactionMode == ENT_Z_TRANS) {
                
                Point3f diffPt = new Point3f(xzPoint);
                diffPt.sub(xzOldPoint);
                
                // Ten pixels of vertical mouse travel give 2 units. oldMouseY is advanced so only
                // the change since the last call counts.
                float diffY = (((float) mouseY - (float) oldMouseY) / 5);
                oldMouseY = mouseY;
                mouseOverSelEnt = null;
                
                for (Selectable s : solution.getSelectedEntities()) {
                    
                    if (s instanceof TransformableEntity && ((TransformableEntity) s).is3DInteractive()) {
                        
                        Transform3D cTransform3D = ((TransformableEntity) s).getEntity3DMainTransform();
                        
                        if (cTransform3D != null && ((TransformableEntity) s).getEntity3DMainTG() != null) {
                            
                            Transform3D seedTransform3D = new Transform3D();
                            seedTransform3D.setIdentity();
                            
                            if (interactionMode == ENT_Z_TRANS) {
                                // vertical move follows the mouse y
                                zDelta += diffY;
                                // The translation is negated because screen y grows downward,
                                // while zDelta keeps the un-negated running total for
                                // completeMove.
                                seedTransform3D.setTranslation(new Vector3f(0, -diffY, 0));
                            } else {
                                seedTransform3D.setTranslation(new Vector3f(diffPt.x, diffPt.y, diffPt.z));
                            }
                            
                            // The per-move delta is folded into the entity's own 3D transform, so
                            // the drag accumulates in the scene graph. completeMove resets this
                            // transform to identity and applies the move through a command
                            // instead.
                            cTransform3D.mul(seedTransform3D);
                            
                            ((TransformableEntity) s).getEntity3DMainTG().setTransform(cTransform3D);
                            
                        }
                        
                    }
                    
                }
            } else if (interactionMode == ENT_ROTATION) {
                
                new Point3f(xzPoint).sub(xzOldPoint);
                mouseOverSelEnt = null;
                
                // 33 pixels of horizontal travel give one radian. oldMouseX is advanced so each
                // call applies only the movement since the previous call.
                float angle = (((float) mouseX - (float) oldMouseX) / 33);
                oldMouseX = mouseX;
                angleDelta += angle;
                
                this.commonGCenter = getCommonGCenterXY(solution.getSelectedEntities());
                
                for (Selectable s : solution.getSelectedEntities()) {
                    
                    if (s instanceof TransformableEntity && ((TransformableEntity) s).is3DInteractive()) {
                        
                        Transform3D cTransform3D = ((TransformableEntity) s).getEntity3DMainTransform();
                        
                        if (cTransform3D != null && ((TransformableEntity) s).getEntity3DMainTG() != null) {
                            
                            // rotate about the common center of the selection
                            Transform3D rotTransform3D = new Transform3D();
                            rotTransform3D.setIdentity();
                            
                            Point3f center = this.commonGCenter;
                            
                            Transform3D toOrigin = new Transform3D();
                            toOrigin.setIdentity();
                            // The center is in solution XY, where Y is minus view Z, so the
                            // center's view z is -center.y and shifting it to the origin adds
                            // +center.y. fromOrigin reverses this shift.
                            toOrigin.setTranslation(new Vector3f(-center.x, 0, center.y));
                            
                            Transform3D rotY = new Transform3D();
                            rotY.setIdentity();
                            rotY.rotY(angle);
                            
                            Transform3D fromOrigin = new Transform3D();
                            fromOrigin.setIdentity();
                            fromOrigin.setTranslation(new Vector3f(center.x, 0, -center.y));
                            
                            // The product is fromOrigin * rotY * toOrigin. Points are shifted so
                            // the center sits at the origin, rotated about Y, then shifted back,
                            // so the selection turns about its shared center rather than the world
                            // origin.
                            rotTransform3D.mul(fromOrigin);
                            rotTransform3D.mul(rotY);
                            rotTransform3D.mul(toOrigin);
                            
                            cTransform3D.mul(rotTransform3D);
                            
                            ((TransformableEntity) s).getEntity3DMainTG().setTransform(cTransform3D);
                            
                        }
                        
                    }
                    
                }
            } else if (IceBoxConfiguration.isIceLabsEnabled()) {
                
                mouseOverSelEnt = null;
                
                // track the selected scribable entity under the mouse
                for (Selectable s : solution.getSelectedEntities()) {
                    
                    // This keeps the last selected Scribable3D Paintable whose bounds contain
                    // transformedRay, or null if there is none.
                    if (s instanceof Scribable3D && s instanceof Paintable && ((Paintable) s).cubeContains3D(transformedRay)) {
                        mouseOverSelEnt = (Paintable) s;
                    }
                    
                }
            }
            
        }
        
    }
    
    public void completeMove() {
        
        IEExpertUtilities.setSnapHideSelected(solution, false);
        
        EntityObject target;
        
        for (Selectable selectable : solution.getSelectedEntities()) {
            
            target = (EntityObject) selectable;
            
            // Selected transformable entities that are not 3D-interactive are deselected instead
            // of moved.
            if (target instanceof TransformableEntity && ((TransformableEntity) target).is3DInteractive()) {
                
                Transform3D cTransform3D = ((TransformableEntity) target).getEntity3DMainTransform();
                
                if (cTransform3D != null && ((TransformableEntity) target).getEntity3DMainTG() != null) {
                    
                    // The preview transform is reset before the move command runs, so the
                    // displacement is not applied twice.
                    cTransform3D.setIdentity();
                    ((TransformableEntity) target).getEntity3DMainTG().setTransform(cTransform3D);
                    
                }
                
            } else if (target instanceof TransformableEntity) {
                
                ((TransformableEntity) target).setSelected(false, solution);
                
            }
            
            
        }
        
        if (interactionMode == ENT_TRANSLATION) {
            // Press and release points are converted to solution space with the same (x, -z, y)
            // swap. The release point goes first and the press point second.
            getCommandModule().executeMoveCommand(solution, new Point3f(xzReleasePoint.x, -xzReleasePoint.z, xzReleasePoint.y), new Point3f(xzPressPoint.x, -xzPressPoint.z, xzPressPoint.y), true, false);
        } else if (interactionMode == ENT_Z_TRANS) {
            // zDelta holds the sum of all diffY steps of the drag, so one command covers the whole
            // drag. It is zeroed so the next drag starts from 0.
            getCommandModule().executeMoveCommand(solution, new Point3f(), new Point3f(0f, 0f, zDelta), true, false);
            zDelta = 0;
        }
        
        // The snap preview ends together with the move.
        snappableSolution = null;
        snappableBranch2.removeAllChildren();
        
    }
	
	/**
	 * This command adds the camera to the solution.
	 */
	class AddCameraCommand extends Command
	{
		public AddCameraCommand(Solution srcSolution)
		{
			super(srcSolution, true);
		}

		protected boolean doAction()
		{
			boolean executed = true;

			// This reads the view's current solution when the command runs, not the srcSolution
			// given to the constructor. With no solution, the command reports itself as not
			// executed.
			if (solution != null)
			{
				solution.addEntity(iceCamera);
                iceCamera.setModified(true);
				solution.fireModelEvents();
			}
			else
			{
				executed = false;
			}

			return executed;
		}
	}

	public void toggleTopView()
	{
		if (this.viewState != VIEW_TOPVIEW_STATE)
		{
			gotoOverhead();
		}
		else
			levelView(true);
	}
		
	/**
 	 * Goes to the top view.  This interrupts any current camera spin.
 	 */
	public void gotoOverhead()
	{
		Render3D r3d = Render3D.getInstance();
		if (r3d != null)
			r3d.setSpinButtonEnabled(false);
		
		// The spin is stopped before starting the bookmark animation so the two do not both drive
		// the camera.
		this.stopCameraSpin(false);
		
		// Make a bookmark and use it to animate to the top view
		
		float [] cameraOrigin = camera.getPosition();
		float [] cameraTarget = camera.getTarget();

		// The camera is placed at height 400 and the target at height 50 directly below, so the
		// view looks straight down. A Y-up vector would then be parallel to the view direction, so
		// the top-view up vector is passed instead.
		cameraOrigin[1] = 400.0f;
		cameraTarget[0] = cameraOrigin[0];
		cameraTarget[1] = 50.0f;
		cameraTarget[2] = cameraOrigin[2];

		float [] lookAtVect = { getTopViewUpVector().x, getTopViewUpVector().y, getTopViewUpVector().z };
		BookmarkScene bm = new BookmarkScene("__to_overhead", cameraOrigin, cameraTarget, lookAtVect,
			camera.getFieldOfViewHorz(), null);
		camera.goTo(0.5f, bm, camera.getCameraUpVector(), false, false, true, Animation.PathType.LINEAR_PLUS);
		
		// VIEW_TOPVIEW_STATE is what toggleTopView checks to switch back to the level view.
		setViewState(VIEW_TOPVIEW_STATE);
	}
	

	public void pan(boolean state)
	{	
		pan = state;
	}
	
	public boolean isPan()
	{
		return pan;
	}
	
	
	/*
	 * Returns the center, in XY, of the bounds of the geometric centers
	 * of the transformable items.
	 */
	public Point3f getCommonGCenterXY(Vector<Selectable> items)
	{
		float centerX;
		float centerY;
		float maxX = -Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		ArrayList<Point3f> gCenters = new ArrayList<Point3f>();
		
		for (Selectable ptable : items)
		{
			if (ptable instanceof TransformableEntity)
			{
				TransformableEntity entity = (TransformableEntity)ptable;
				if (entity.getGeometricCenterPointWorld() != null)
					gCenters.add(entity.getGeometricCenterPointWorld());
			}
		}
		
		for (int x=0; x < gCenters.size(); x++)
		{
			Point3f gcenter = gCenters.get(x);
			if (gcenter.x < minX)
				minX = gcenter.x;
			if (gcenter.x > maxX)
				maxX = gcenter.x;
			if (gcenter.y < minY)
				minY = gcenter.y;
			if (gcenter.y > maxY)
				maxY = gcenter.y;
		}
		
		// This is the midpoint of the bounding box, not the mean. For example, centers at x = 2, 3
		// and 10 give 6. At least one item must be a TransformableEntity with a center. Otherwise
		// min and max keep their initial extremes and the result is not finite.
		centerX = minX + ((maxX - minX) / 2.0f);
		centerY = minY + ((maxY - minY) / 2.0f);
		
		return new Point3f(centerX, centerY, 0.0f);
	}
	
	private void setKilledYet(boolean state)
	{
		logger.info("Telling 3D renderer to close.");
		this.isKilledYet = state;
	}

	public boolean getFocusLost()
	{
		return this.focusLost;
	}

	public void setFocusLost(boolean newValue)
	{
		this.focusLost = newValue;
		
		// if focus is lost, ensure all animations have ceased
		
		if (newValue)
		{
			unscheduleLiftDown();
			unscheduleLiftUp();
			unscheduleMoveForward();
			unscheduleMoveLeft();
			unscheduleMoveRight();
			unscheduleMoveReverse();
			unscheduleRotationLeft();
			unscheduleRotationRight();
			unscheduleTiltDown();
			unscheduleTiltUp();
		}
		else
		{
			setNeedToRender();
		}
	}
	
	public Point3f getCameraPosition()
	{		
		return camera.getCameraOrigin();
	}
	
	public Point3f getCameraTarget()
	{		
		return camera.getCameraTarget();	
	}
	
	public Vector3f getCameraOrientation()
	{		
		return camera.getCameraUpVector();	
	}
	
	public Canvas3D getCanvas()
	{
		return this.canvas;
	}

	// Adds the camera to the solution through the event queue
	public synchronized void addCamera(final Solution solution)
	{
		// The command is only queued here. The camera joins the solution later, on the ICE event
		// queue.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("Add Camera to Solution Thread")
		{
			public void executeTask()
			{
				AddCameraCommand command = new AddCameraCommand(solution);
				command.scheduleExecute(null);
			}
		});
	}
	
	public synchronized void setSolution(Solution solution)
	{
		
		if (solution != this.solution)
		{
			// The camera is added only when it exists and is not already in the new solution. The
			// new solution must not be null, because a listener is registered on it next.
			if (solution != this.solution && iceCamera != null)
			{	
				if (iceCamera.getSolution() != solution)
					addCamera(solution);
			}
			
			this.solution = solution;		
			this.solution.addDataModelListener(this);
		}
	}
	
	public float getStepIncrementX()
	{
		return this.stepIncrement * this.movementMultiplierX;
	}
	
	public float getStepIncrementY()
	{
		return this.stepIncrement * this.movementMultiplierY;
	}
	
	public float getStepIncrementXY()
	{
		return Math.max(getStepIncrementX(), getStepIncrementY());
	}
	
	public float getRotationIncrement()
	{
		return (8.0f * this.rotationMultiplier);
	}
	
	public void setSpeedLabel()
	{
		if (parentFrame instanceof Render3D)
		{		
			Render3D r3d = (Render3D)parentFrame;
			// With the default multiplier of 0.005, rotation shows as ".0400", because the ".0000"
			// pattern prints no leading zero.
			r3d.getLblSpeed().setText("Speed: " + df2.format(getStepIncrementXY()) + " Rotation: " + df4.format(getRotationIncrement()));
		}		
	}
	
	public void setRotationMultiplier(float multiplier)
	{
		this.rotationMultiplier = multiplier;		
		setSpeedLabel();
	}
	
	public void setStepMultiplierX(float mulitplier)
	{
		this.movementMultiplierX = mulitplier;
		setSpeedLabel();
	}
	
	public void setStepMultiplierY(float mulitplier)
	{
		this.movementMultiplierY = mulitplier;
		setSpeedLabel();
	}
	
	public void setStepIncrement(float increment)
	{
		final float MIN = 0.1f;
		final float MAX = 55f;
		
		// The bounds are exclusive. Values of 0.1 or less, or 55 or more, are ignored without any
		// change or message. An accepted value also overwrites the per-axis translate steps.
		if (increment > MIN && increment < MAX)
		{
			this.stepIncrement = increment;		
			this.xTranslateStep=increment;
			this.yTranslateStep=increment;
			this.zTranslateStep=increment;
			setSpeedLabel();
		}
	}
	
	public void setRotationIncrement(float increment)
	{		
		this.rotationIncrement = increment;	
		this.xRotateStep=increment;
		this.yRotateStep=increment;
		setSpeedLabel();
	}
	
	public static float getFieldOfView()
	{
		// 0.61 is returned when no view instance exists.
		float result = 0.61f;
		ControlView3D c3d = ControlView3D.getControlView3D();
		if (c3d != null)
		{									
			result = c3d.env.getView().getFieldOfViewIgnoreRenderPasses();
		}
		
		return result;
	}
		
	// Converts the view's vertical field of view into a horizontal
	// field of view. The returned value is in degrees. 
	public static float getFieldOfViewHorzAngle(int viewWidth, int viewHeight)
	{
		// prevent div by zero
		int safeWidth = Math.max(30, viewWidth);
		int safeHeight = Math.max(30, viewHeight);
		
		// The stored field of view is treated as the vertical half-angle in radians, so this is 2
		// * atan(w * tan(fov) / h) converted to degrees. For example, fov 0.61 on an 800x600 view
		// gives tan 0.699, times 4/3 is 0.932, atan is about 0.750 rad, doubled is about 86
		// degrees.
		return (float)(2 * (float)Math.atan((safeWidth * Math.tan(getFieldOfView())) / safeHeight) * 180 / Math.PI);
	}
	
	public float getFieldOfViewHorzAngle()
	{
		return getFieldOfViewHorzAngle(getWidth(), getHeight());
	}
	
	public static float getCameraFieldOfViewHorzAngle()
	{
		float result = 70.0f;
		ControlView3D c3d = ControlView3D.getControlView3D();
		if (c3d != null)
		{									
			result = c3d.camera.getFieldOfViewHorz();
		}
		
		return result;
	}
		
	public void setFieldOfView(float fov)
	{
		env.getView().setFieldOfView(fov);
		setNeedToRender();
	}
	
	public void setFieldOfViewByHorzAngle(float horzAngleDegrees, int viewWidth, int viewHeight)
	{
		int safeWidth = Math.max(30, viewWidth);
		int safeHeight = Math.max(30, viewHeight);
		// Dividing by 360 instead of 180 yields the horizontal half-angle in radians. The result
		// is stored as a vertical half-angle, the inverse of getFieldOfViewHorzAngle. For example,
		// 90 degrees on 800x600 gives tan(pi/4) = 1, times 600/800 is 0.75, and atan of that is
		// 0.6435 rad.
		float angleRadians = (float)(horzAngleDegrees * Math.PI / 360);
		
		float verticleAngleRadians = (float)Math.atan((Math.tan(angleRadians) * safeHeight) / safeWidth);
		setFieldOfView(verticleAngleRadians);
	}
	
	public void setFieldOfViewByHorzAngle(float horzAngleDegrees)
	{
		setFieldOfViewByHorzAngle(horzAngleDegrees, getWidth(), getHeight());
	}
	
	public void setLastMouseInteraction()
	{
		this.lastMouseInteraction = System.nanoTime();
	}
	
	public static void setLastMouseInteractionStatic()
	{
		ControlView3D c3d = ControlView3D.getControlView3D();
		if (c3d != null)
		{			
			c3d.setLastMouseInteraction();
		}
	}
	
	public static long getLastMouseInteractionStatic()
	{
		long result = 0;
		ControlView3D c3d = ControlView3D.getControlView3D();
		if (c3d != null)
		{			
			result = c3d.lastMouseInteraction;
		}
		
		return result;
	}
	
	public void setMouse(int x, int y)
	{
		this.mouseX= x;
		this.mouseY =y;
	}
	
	public void setMousePressed(int x, int y)
	{
		this.mousePressedX= x;
		this.mousePressedY =y;
		// The point is copied so later updates to xzPoint do not move the recorded press point.
		this.xzPressPoint = new Point3f(this.xzPoint);
	}
	
	public void setInteractionMode(int mode)
	{
		// The outgoing mode is kept as prevInteractionMode before being replaced.
		this.prevInteractionMode = this.interactionMode;
		this.interactionMode = mode;
	}
	
	public int getInteractionMode()
	{
		return this.interactionMode;
	}
	
	public void setViewState(int state)
	{
		this.viewState= state;
	}
	
	public int getViewState()
	{
		return this.viewState;
	}
	
	public void markOldMouseXY()
	{
		this.oldMouseX= this.mouseX;
		this.oldMouseY =this.mouseY;
	}
	
	public void markOldXZPoint()
	{
		this.xzOldPoint= new Point3f(this.xzPoint);
	}
	
	public void markXZReleased()
	{
		this.xzReleasePoint= new Point3f(this.xzPoint);
	}
	
	public void setControlDown(boolean state)
	{		
		this.controlDown = state;
	}
	
	public void completeStamp()
	{
		// The stamp is cloned so that the original stays available. Re-setting it afterwards lets
		// the user place the same stamp again.
		Solution solutionClone = (Solution)stampableSolution.clone();
		// The floor point is passed as (x, -z, y): the 3D y and z are swapped, and z is negated,
		// for the solution's coordinates.
		solutionClone.translateBasePoint(xzReleasePoint.x, -xzReleasePoint.z, xzReleasePoint.y, false);
		solutionClone.refreshSnappableBounds();
		solutionClone.calculateSnap(solution);
		
		getCommandModule().executeAddSolutionCommand(this, solutionClone, new Point3f(), false);		
		setStampableSolution(stampableSolution);
	}	
	
	/*
	 * Cancels both the 3D stamp and any 2D operation
	 */
	public void handleCancel()
	{		
		cancelStamp();
		cancel2D();
	}

	/*
	 * For 2D space
	 */
	private void cancel2D()
	{
		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		if (mainPanel != null)
			mainPanel.cancel2D();
	}
	
	/*
	 * For 3D space
	 */
	public void cancelStamp()
	{
		// The stamp and snap solutions are cleared along with their scene branches and previews,
		// and the mode returns to NO_INTERACTION.
		stampableSolution = null;
		setInteractionMode(NO_INTERACTION);
		
		snappableSolution = null;
		stampableBranch2.removeAllChildren();
		snappableBranch2.removeAllChildren();
		destroyPreviews();
	}

	public void destroyPreviews()
	{
		previewBranch.removeAllChildren();
	}
	
	public Solution getStampableSolution()
	{
		return stampableSolution;
	}
	
	/**
	 * Handles the case where we just directly picked a material object (tile, cutout, etc).
	 * This method will do the work to select/deselect everything below those tiles/cutouts
	 * as needed.
	 *
	 * @param object The object that was picked to wholly or partially select.
	 *
	 * @return true if the special casing was handled appropriately - that is, at this point
	 *   no other method should process this object/selection to decide what to select.
	 *   false if nothing special was done with the object, and other logic may be needed to determine
	 *   what to do next.
	 */
	public boolean handleSpecialCasePick(Paintable object)
	{
		try
		{
			// If the object is a tile, let's see if it should be a partial selection
			if (object instanceof GenericTile)
			{
				AbstractWallSegment wallSegment = null;
				AbstractSubWall subWall = null;
				AbstractWallSet wallSet = null;
				GenericTile tile = (GenericTile) object;
	
				EntityObject parent = ((EntityObject) tile).getParentEntity();
	
				// This walks up to the nearest ancestor that is a wall segment. It ends at null if
				// the tile has none, and then only the tile itself can be selected.
				while (parent != null && ((parent instanceof AbstractWallSegment) == false))
				{
					parent = parent.getParentEntity();
				}
				
				if (parent != null)
				{
					wallSegment = (AbstractWallSegment) parent;
					subWall = wallSegment.getParentSubWall();
				}
				
				if (subWall != null)
				{
					wallSet = subWall.getParentWallSet();
				}
				
				// now parent is either the wall segment or null
				
				// Each repeated pick selects the next level up, starting from the tile
				EntityObject newObjectToSelect = (EntityObject) tile;
				// Each repeated pick on the same tile climbs one level: tile, then segment, then
				// sub-wall, then wall set. When the wall set is already selected, none of these
				// branches match and the selection falls back to the tile.
				if (wallSegment != null && ((EntityObject) tile).isSelected())
					newObjectToSelect = wallSegment;
				else if (wallSegment != null && subWall != null && wallSegment.isSelected())
					newObjectToSelect = subWall;
				else if (subWall != null && wallSet != null && subWall.isSelected())
					newObjectToSelect = wallSet;
				
				// Wipe out tile selections
				if (tile != null)
					((EntityObject) tile).setSelected(false);
				// All levels are cleared before the new object is selected, so only one level of
				// the chain stays selected.
				if (wallSegment != null)
					wallSegment.setSelected(false);
				if (subWall != null)
					subWall.setSelected(false);
				if (wallSet != null)
					wallSet.setSelected(false);
				
				if (newObjectToSelect != null)
				{
					selectEntity(newObjectToSelect, false);
				}
				
				return true;
			}
			else if (object instanceof GenericCutout)
			{
				((TypeableEntity)object).setSelected(false);
				return true;
			}			
		}
		catch (Exception ex)
		{
			// Any exception here is passed to the crash handler, and the method then returns
			// false.
			IceExceptionHandler.handleCrash("Fatal Error - problem in 3D picking", ex);
		}
		
		return false;
	}
	
	public Point3f getXZPoint()
	{
		return this.xzPoint;
	}
	
	public Ray getTransformedRay()
	{
		return this.transformedRay;
	}
	
	public void toggleILines()
	{
		showingILines = !showingILines;
		// The solution is marked dirty for this view's listener before the rebuild, so the toggled
		// display is regenerated.
		solution.setDirty(listenerId);
		rebuildScene();
	}
	
	public void toggle3DWires()
	{
		showing3DWires = !showing3DWires;
		solution.setDirty(listenerId);
		rebuildScene();
	}
	
	public void toggleDoorAnimation()
	{
		isDoorAnimation = !isDoorAnimation;
	}
	
	public void scheduleOpenDoors()
	{
		openDoors = true;		
		// The door animation fail-safe count is reset to 200 each time doors are scheduled.
		animationFailSafeCount = 200;
		doors = Utility3D.getDoorTileFromSelectedEntities(solution);
	}
	
	public void unscheduleOpenDoors()
	{
		openDoors = false;
	}

	@Override
	public View getView()
	{
		return env.getView();
	}

	public Xith3DEnvironment getXithEnvironment()
	{
		return env;
	}

	public void openAllAvailableDoors()
	{		
		openDoors = true;		
		animationFailSafeCount = 200;
		doors = Utility3D.getAllDoors(solution);
	}

	public void resetAllSchedulingFlags()
	{		
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_UP_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_UP_ON, false);
		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON, false);		
	}
	
	public void toggleDraw2dOn3dFloor()
	{		
		m_draw2dOn3dFloor = !m_draw2dOn3dFloor;
		solution.setDirty(listenerId);
		rebuildScene();
		logger.debug("3D Developer Menu::Draw 2D On 3D Floor["+ (m_draw2dOn3dFloor ? "On" : "Off") + "]");
	}
	
	public void toggleDraw3dOrthogonal()
	{		
		m_draw3dOrthogonal = !m_draw3dOrthogonal;
		// Exactly one of the perspective and orthographic render passes is enabled at a time,
		// matching the projection policy.
		if( m_draw3dOrthogonal )
		{
			final View view = canvas.getView();
			view.setProjectionPolicy( View.ProjectionPolicy.PARALLEL_PROJECTION );
			m_prspctvRenderPass.setEnabled(false);
			m_orthoRenderPass.setEnabled(true);

			view.getTransform().setScale(75.0f);
		}
		else
		{
			canvas.getView().setProjectionPolicy(View.ProjectionPolicy.PERSPECTIVE_PROJECTION);			
			m_prspctvRenderPass.setEnabled(true);
			m_orthoRenderPass.setEnabled(false);
		}
		solution.setDirty(listenerId);
		rebuildScene();
		logger.debug("3D Developer Menu::Draw 3D Orthogonal["+ (m_draw3dOrthogonal ? "On" : "Off") + "]");
	}

	
	public void setZTranslateStep(float zStep)
	{
		this.zTranslateStep= zStep;
	}

	public void setXTranslateStep(float xStep)
	{
		this.xTranslateStep= xStep;
	}

	public void setYTranslateStep(float yStep)
	{
		this.yTranslateStep= yStep;
	}
	
	@Override
	public void setTranslationSteps(float x, float y, float z)
	{
		// This is the same lock scheduleMoveEvent takes, so it never sees x, y and z from two
		// different updates.
		synchronized(this.tempTranslationStep)
		 {
			this.tempTranslationStep.set(x, y, z);
			
			if (!inTopViewState())
			{				
				float speed = getStepIncrementXY();
			
				setXTranslateStep(Math.abs(x) * speed);
				setYTranslateStep(Math.abs(y) * speed);
				setZTranslateStep(Math.abs(z) * speed);
			}
			else
			{
				// In top view, the step scales with camera height so panning covers more floor
				// from higher up. At the overhead height of 400 the multiplier is 4, and below a
				// height of 100 it stays at 1.
				float tempMultiplier = (getCameraPosition().y / 100.0f);
				
				if (tempMultiplier < 1)
					tempMultiplier = 1;
				
				setXTranslateStep(Math.abs(x) * tempMultiplier);
				setYTranslateStep(Math.abs(y) * tempMultiplier);
				setZTranslateStep(Math.abs(z) * tempMultiplier);	
			}
		 }
	}
	
	@Override
	public void scheduleMoveEvent()
	{
		synchronized(this.tempTranslationStep)
		 {
			// Axis values within +/-0.01 count as no input. The opposite direction is always
			// unscheduled before one is scheduled, so the two directions of an axis are never
			// active together.
			if(this.tempTranslationStep.x < -0.01f)
			{
				 unscheduleMoveRight();
				 scheduleMoveLeft();
			}
			else if (this.tempTranslationStep.x > 0.01f)
			{
				unscheduleMoveLeft();
				scheduleMoveRight();
			}
			else
			{
				 unscheduleMoveLeft();
				 unscheduleMoveRight();
			}
			
			if(this.tempTranslationStep.y < -0.01f)
			{
				 unscheduleLiftUp();
				 scheduleLiftDown();
			}
			else if (this.tempTranslationStep.y > 0.01f)
			{
				unscheduleLiftDown();
				scheduleLiftUp();
			}
			else
			{
				 unscheduleLiftDown();
				 unscheduleLiftUp();
			}
			
			// Negative z means forward and positive z means reverse.
			if(this.tempTranslationStep.z < -0.01f)
			{
				 unscheduleMoveReverse();
				 scheduleMoveForward();
			}
			else if (this.tempTranslationStep.z > 0.01f)
			{
				unscheduleMoveForward();
				scheduleMoveReverse();
			}
			else
			{
				 unscheduleMoveForward();
				 unscheduleMoveReverse();
			}
		 }
	}

	@Override
	public void scheduleRotateEvent()
	{
		// A dead zone of ±0.0001 on each axis counts as no input. The opposite direction is
		// unscheduled before the new one is scheduled, so at most one direction per axis is
		// active.
		synchronized (tempRotationStep)
		{
			if (tempRotationStep.x < -0.0001f)
			{
				unscheduleTiltUp();
				scheduleTiltDown();
			}
			else if (tempRotationStep.x > 0.0001f)
			{
				unscheduleTiltDown();
				scheduleTiltUp();
			}
			else
			{
				unscheduleTiltDown();
				unscheduleTiltUp();
			}

			// Negative y schedules rotation right and positive y rotation left.
			if (tempRotationStep.y < -0.0001f)
			{
				unscheduleRotationLeft();
				scheduleRotationRight();
			}
			else if (tempRotationStep.y > 0.0001f)
			{
				unscheduleRotationRight();
				scheduleRotationLeft();
			}
			else
			{
				unscheduleRotationLeft();
				unscheduleRotationRight();
			}
		}
	}

	@Override
	public void setRotationSteps(float tiltStep, float turnStep)
	{
		// Tilt input is scaled to a quarter before use, so tiltStep 0.8 gives a tilt of 0.2 while
		// turnStep passes through unchanged. The sign is kept in tempRotationStep for direction;
		// the step setters get only the magnitude.
		float tiltToTurn = tiltStep * 0.25f;
		synchronized (tempRotationStep)
		{
			tempRotationStep.set(tiltToTurn, turnStep, 0);
		}
		setXRotateStep(Math.abs(tiltToTurn));
		setYRotateStep(Math.abs(turnStep));
	}

	public void setUsingKeyboard(boolean usingKeyboard)
	{
		if (usingKeyboard)
		{
			this.usingKeyboard = true;
		}
		else
		{
			// The flag is cleared only once no scheduled movement remains, so releasing one key
			// while another movement is still scheduled keeps keyboard mode on.
			if (this.usingKeyboard && !scheduledMovement())
			{
				this.usingKeyboard = false;
			}
		}
	}

	public void setUsingMouse(boolean usingMouse)
	{
		this.usingMouse = usingMouse;
	}

	public boolean isUsingMouse()
	{
		return usingMouse;
	}

	public float getCameraYaw()
	{
		setCameraAngles();
		return (float) this.cameraAngleH;
	}

	public float getCameraPitch()
	{
		setCameraAngles();
		return (float) this.cameraAngleV;
	}

	public void start3DMouse()
	{
		ConnexionNavigatorThread.getAndStartConnexionNavigatorThread();
		// The navigator thread is shared. This call points it at this view.
		ConnexionNavigatorThread.setActiveCanvas(this);
	}

	public void startXboxController()
	{
		// Does nothing when no controller instance exists.
		if (ICEXboxController.instance() != null)
		{
			ICEXboxController.instance().setActiveListener(this);
		}
	}

	public void stop3DMouse()
	{
		ConnexionNavigatorThread navigatorThread = ConnexionNavigatorThread.getConnexionNavigatorThread();
		if (navigatorThread != null)
		{
			// Waits in 50 ms steps until the thread reports it has stopped. An interrupt does not
			// end the wait, so the caller blocks until the thread finishes.
			navigatorThread.setRunning(false);
			// wait for the navigator thread to finish
			while (navigatorThread.isRunning())
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	public BranchGroup getRoot()
	{
		return root;
	}

	public GroupNode getSolutionGroup()
	{
		return solutionGroup;
	}

	public float getMovementMultiplierX()
	{
		return movementMultiplierX;
	}

	public float getMovementMultiplierY()
	{
		return movementMultiplierY;
	}

	public void setXRotateStep(float xRotateStep)
	{
		this.xRotateStep = xRotateStep;
	}

	public void setYRotateStep(float yRotateStep)
	{
		this.yRotateStep = yRotateStep;
	}

	/**
	 * Negative indices become 0. An index past the last child becomes -1, so with no floor
	 * children every index ends up as -1.
	 */
	public void setFloorWhichChild(int index)
	{
		if (index < 0)
		{
			index = 0;
		}
		if (index >= floorSwitch.numChildren())
		{
			index = -1;
		}
		floorSwitch.setWhichChild(index);
	}

	public void remove3DFloors()
	{
		floorSwitch.removeAllChildren();
		// The flag is reset so the floors are not removed again.
		removeFloors = false;
	}

	public SceneGraphShaderManager getSceneGraphShaderManager()
	{
		return sceneGraphShaderManager;
	}

	public void setMouseInteraction()
	{
		mouseInteraction = true;
		setLastMouseInteraction();
	}

	public static void update3dForMouseInteraction()
	{
		ControlView3D controlView3D = getControlView3D();
		if (controlView3D != null)
		{
			controlView3D.setMouseInteraction();
		}
	}

	public static void setIsAnimating(boolean isAnimating)
	{
		ControlView3D controlView3D = getControlView3D();
		if (controlView3D != null)
		{
			controlView3D.animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.CAMERA_IS_ANIMATING, isAnimating);
		}
	}

	/**
	 * Static and volatile so any thread can request a frame without holding a reference to the
	 * view.
	 */
	public static void setNeedToRender()
	{
		needToRender = true;
	}

	public void shutdownRenderer()
	{
		setKilledYet(true);
		int millis = 0;
		// Waits until the render loop reports it stopped, for at most 11 sleeps of 100 ms (about
		// 1.1 s). The counter counts sleeps, not milliseconds. An interrupt ends the wait early,
		// and the log line is written either way.
		while(!XithStopped && millis <= 10)
		{
			try
			{
				Thread.sleep(100);
				millis++;
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		logger.info("shutdownRenderer: 3D renderer closed.");
	}

	public void setActiveWindow(boolean activeWindow)
	{
	}

	public boolean isDisableRenderClock()
	{
		return disableRenderClock;
	}

	public void setDisableRenderClock(boolean disableRenderClock)
	{
		this.disableRenderClock = disableRenderClock;
	}

	public IceCamera getIceCamera()
	{
		return iceCamera;
	}

	public static void setDirty3D(EntityObject entityObject)
	{
		ControlView3D controlView3D = getControlView3D();
		if (controlView3D != null)
		{
			entityObject.setDirty(controlView3D.getListenerId());
		}
	}

	public static void requestRebuildScene()
	{
		ControlView3D controlView3D = getControlView3D();
		if (controlView3D != null)
		{
			controlView3D.rebuildScene();
		}
	}

	/**
	 * The map is keyed by the grip itself and used as a set, so repeated requests for one grip
	 * before the next frame collapse into one entry. Readers must lock the same map object.
	 */
	public static void queueRequestToUpdate3DGripLocation(GripShape3D gripShape3D)
	{
		if (gripShape3D != null)
		{
			synchronized (gripsUpdateQueue)
			{
				gripsUpdateQueue.put(gripShape3D, gripShape3D);
			}
			setNeedToRender();
		}
	}

	public static void queueRequestToUpdateTweaker(TweakerToolSet3D tweakerToolSet3D)
	{
		if (tweakerToolSet3D != null)
		{
			synchronized (tweakersUpdateQueue)
			{
				tweakersUpdateQueue.put(tweakerToolSet3D, tweakerToolSet3D);
			}
			setNeedToRender();
		}
	}

	public static void queueRequestToUpdate3DSelectForEntity(TransformableEntity entity, boolean selected)
	{
		getAnInstance().update3DSelectForEntity(entity, selected, null);
	}

	@Override
	public void update3DSelectForEntity(Selectable aSelectable, boolean isSelected, Solution solution)
	{
		if (aSelectable instanceof TransformableEntity)
		{
			queueRequestToUpdate3DSelectForEntity((TransformableEntity)aSelectable, isSelected, solution, false);
		}
	}

	public static void queueRequestToUpdate3DSelectForEntity(TransformableEntity entity, boolean selected, Solution solution)
	{
		queueRequestToUpdate3DSelectForEntity(entity, selected, solution, false);
	}

	private static void queueRequestToUpdate3DSelectForEntity(TransformableEntity entity, boolean selected, Solution solution, boolean forceSet)
	{
		if (entity != null)
		{
			synchronized (selectionUpdateQueue)
			{
				// A request tied to another solution than the view's is dropped. Requests with no
				// solution, or made when no view exists, are always queued. A later request for
				// the same entity overwrites the earlier selected value.
				if ((solution == null) || (getControlView3D() == null) || (getControlView3D().getSolution() == solution))
				{
					selectionUpdateQueue.put(entity, selected);
				}
			}
			setNeedToRender();
		}
	}

	public void setScribable(Scribable3D scribable)
	{
		this.scribable = scribable;
	}

	public Scribable3D getScribable()
	{
		return scribable;
	}

	public static ControlView3D getControlView3D()
	{
		return instance;
	}

	@Deprecated
	public void onObjectPicked(PickResult ret, Object source, long pickID)
	{
		Leaf pickedNode = null;
		Node node = ret.getNode();
		// A CTRL node hangs directly under its Controller3D, while an ACTRL node sits two levels
		// below it. Every picked node must have a name, or this comparison throws.
		if (node.getName().equalsIgnoreCase("CTRL"))
		{
			activeControler = ((Controller3D) node.getParent());
			activeControler.highlight(true);
		}

		if (node.getName().equalsIgnoreCase("ACTRL"))
		{
			activeControler = ((Controller3D) node.getParent().getParent());
			activeControler.highlight(true);
		}

		// Only a pick with no active controller goes on to select an entity.
		if (activeControler == null)
		{
			pickedNode = (Leaf) node;
		}

		if (pickedNode != null)
		{
			Node pathNode;
			// Walks up to the nearest IceBranchGroup. If there is none, nothing is selected.
			for (pathNode = pickedNode;
				pathNode != null && !(pathNode instanceof IceBranchGroup);
				pathNode = pathNode.getParent())
			{
			}
			if (pathNode != null)
			{
				Paintable entity = ((IceBranchGroup) pathNode).getIceEntity();

				// handleSpecialCasePick gets the first chance. selectEntity runs only when it
				// returns false.
				if (!handleSpecialCasePick(entity))
				{
					selectEntity(entity, true);
				}
			}
		}
	}

	public void onPickingMissed(Object source, long pickID)
	{
		deselectStuff();
	}

	public void onObjectsPicked(List<PickResult> list, Object source, long pickID) {
		Leaf nearestPickedNode = null;
		float nearestPickDistance = Float.MAX_VALUE;
		PickResult nearestPickResult = null;

		// An empty pick deselects, but the method carries on. The tweaker search below still
		// clears the active tweaker.
		if (list.size() == 0)
		{
			deselectStuff();
		}

		if (pickMode == PickMode.PICKING_BOTH)
		{
			// the display picked Point stuff
			if (CanvasMouseListener.SHOW_LAST_PICKED_INFO && list.size() > 0)
			{
				// Only one marker is kept: the previous sphere is removed before a new one is
				// added at the first result's position.
				if (lastDrawnPickShape != null)
				{
					lastDrawnPickShape.removeFromParentGroup();
				}
				PickResult pickResult = list.get(0);
				lastPickedPoint = new Tuple3f(pickResult.getPos());
				lastDrawnPickShape = Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.SPHERE, 0.5, new Point3f(lastPickedPoint.getX(), lastPickedPoint.getY(), lastPickedPoint.getZ()), false);
				lastDrawnPickShape.getAppearance(true).getColoringAttributes(true).setColor(new Colorf(240.0f, 240.0f, 240.0f));
				lastDrawnPickShape.getAppearance(true).setTextureUnit(0, getGradienTexture());
				solutionGroup.addChild(lastDrawnPickShape);
				updatePickInfoLabel(lastPickedPoint);
				setNeedToRender();
			}

			if (Render3D.isShowPickingLocationsAllActive() || Render3D.isShowPickingLocationsNearestActive())
			{
				for (int i = 0; i < list.size(); i++)
				{
					Tuple3f pos = list.get(i).getPos();
					float r = 1.0f, g = 1.0f, b = 1.0f;
					// pick a random colour that is neither too light, too dark nor grey
					while((r > 0.9 && g > 0.9 && b > 0.9) || (r < 0.2 && g < 0.2 && b < 0.2) || (Math.abs(r-g) < 0.1 && Math.abs(r-b) < 0.1 && Math.abs(g-b) < 0.1))
					{
						r = (float)Math.random();
						g = (float)Math.random();
						b = (float)Math.random();
					}
					Shape3D shape = Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.SPHERE, 2.0, new Point3f(pos.getX(), pos.getY(), pos.getZ()), false);
					shape.getAppearance(true).getColoringAttributes(true).setColor(new Colorf(r, g, b));
					shape.getAppearance(true).setTextureUnit(0, getGradienTexture());

					solutionGroup.addChild(shape);

					// In nearest mode only the first list entry gets a sphere.
					if (Render3D.isShowPickingLocationsNearestActive())
					{
						break;
					}
				}
			}
		}

		// The tweaker search runs in both pick modes and before controller and entity selection.
		// Any tweaker hit stops controller and entity selection below.
		findPickedTweakerToolSet(list);

		if (!clientTweakerManager.hasActiveTweaker() && pickMode == PickMode.PICKING_BOTH)
		{
			findPickedActiveController(list);

			if (activeControler == null)
			{
				for (int i = 0; i < list.size(); i++)
				{
					Leaf pickedNode = list.get(i).getNode();
					// A strict comparison, so on equal distances the earlier result is kept.
					if (list.get(i).getMinimumDistance() < nearestPickDistance)
					{
						nearestPickedNode = pickedNode;
						nearestPickResult = list.get(i);
						nearestPickDistance = nearestPickResult.getMinimumDistance();
					}
				}
			}
		}
		if (nearestPickedNode != null)
		{
			executeSelectFromPick(nearestPickedNode, nearestPickResult);
		}

	}

	public void executeSelectFromPick(Node node, PickResult nearestPickResult)
	{
		Node pathNode;
		Paintable entity = null;
		pathNode = node;
		// A SuperShape maps the hit face to an entity. Without a pick result, face 0 is used.
		if (node instanceof SuperShape)
		{
			entity = (Paintable) ((SuperShape) node).getPickedEntity(nearestPickResult != null ? nearestPickResult.getFaceIndex() : 0);
		}

		if (pathNode instanceof IceEntityGroup) {
			IceEntity anIceEntity = ((IceEntityGroup) pathNode).getIceEntity();
			solution.unSelectAll();
			anIceEntity.getAspect(IceSelectionProvisoryAspect.class).setSelected(true);
			solution.fireSelectionEvents();
			setNeedToRender();
		} else {
			// Walks up to the nearest IceEntityGroup. When one is found, its entity is selected
			// below instead of the Paintable.
			for (pathNode = node; pathNode != null && !(pathNode instanceof IceEntityGroup); pathNode = pathNode.getParent()) {
			}

			if (entity == null) {
				if (pathNode != null) {
					entity = ((IceBranchGroup) pathNode).getIceEntity();
				} else {
					entity = Utility3D.getEntityFromNode(node);
				}
			}
		}

		if (pathNode != null && pathNode instanceof IceEntityGroup)
		{
			IceEntity anIceEntity = ((IceEntityGroup) pathNode).getIceEntity();
			// The selection is cleared first, so a group pick replaces the whole selection. Events
			// fire only after the new flag is set.
			solution.unSelectAll();
			anIceEntity.getAspect(IceSelectionProvisoryAspect.class).setSelected(true);
			solution.fireSelectionEvents();
			setNeedToRender();
		}
		else if (entity != null)
		{
			if (!handleSpecialCasePick(entity)) {
				selectEntity(entity, true);
			}
			setNeedToRender();
		}

		// The Ctrl debug actions are mutually exclusive: the first enabled flag in this order
		// wins.
		if (ctrlPressed && Render3D.enableUVVisionEntity)
		{

			Paintable localEntity = Utility3D.getEntityFromNode(node);
			if (localEntity != null)
			{
				Utility3D.traverseAndApplyUVVisionToShapes(localEntity.getIceBranch());
			}
		}
		else if (ctrlPressed && Render3D.enableUVVision)
		{
			Utility3D.traverseAndApplyUVVisionToShapes(node);
		}
		else if (ctrlPressed && Render3D.enableDeleteUV3s)
		{
			node.removeFromParentGroup();
		}
		else if (ctrlPressed && Render3D.enableAddNormalsToUV3s)
		{
			if (node instanceof Shape3D)
			{
				Shape3D shape = (Shape3D) node;
				Utility3D.addVisualNormalsToShape(shape);
			}
		}
		else if (ctrlPressed && Render3D.enableAddChromeToUV3s)
		{
			if (node instanceof Shape3D)
			{
				Shape3D shape = (Shape3D) node;
				Ice3dAppearance.addEnvironmentMapReflection(shape, Render3D.getChromeReflectivity(), 1.0f);
			}
		}

		if (Render3D.showPickedUV3)
		{
			if (node instanceof Shape3D)
			{
				// Builds a wireframe copy from a deep clone of the geometry. Colour data is
				// removed so the colouring attribute applies. The copy is parented at root under
				// the original's world transform so it lines up in world space. Any previous copy
				// is removed first, so only one exists.
				Shape3D originalShape = (Shape3D) node;
				Shape3D newShape = new Shape3D();
				newShape.setName("" + originalShape.getName() + " Copy");
				newShape.setGeometry(originalShape.getGeometry().cloneNodeComponent(true));
				newShape.getGeometry().setColorData(null);
				Appearance app = new Appearance();
				app.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.LINE, FaceCullMode.NONE));
				app.setRenderingAttributes(Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS));
				app.setLineAttributes(new LineAttributes(3.0f, LinePattern.DASHED_DOTTED, true));
				app.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(pickedShapeColor), ShadeModel.NICEST));
				newShape.setAppearance(app);

				if (debugPickedGroup != null && debugPickedGroup.getParent() != null)
				{
					debugPickedGroup.removeFromParentGroup();
				}
				debugPickedGroup = new TransformGroup();
				debugPickedGroup.setName("Picked Group");
				debugPickedGroup.setTransform(originalShape.getWorldTransform());
				debugPickedGroup.addChild(newShape);
				root.addChild(debugPickedGroup);
				originalPickedShape = originalShape;

				FxFinishesViewer.refreshUI();
				FxFinishesEditor.refreshUI();
				FxFinishesAssigner.refreshUI();
			}
		}
	}

	/**
	 * Only nodes named CTRL or ACTRL count, and the nearest one by minimum distance wins.
	 * highlight(true) is called on every closer candidate found on the way, not only the last.
	 * activeControler is left unchanged when none is found.
	 */
	protected void findPickedActiveController(List<PickResult> list)
	{
		float shortestPickDistance = Float.MAX_VALUE;
		for (int i = 0; i < list.size(); i++)
		{
			Node pickedNode = list.get(i).getNode();
			if (pickedNode.getName().equalsIgnoreCase("CTRL"))
			{
				float distance = list.get(i).getMinimumDistance();
				if (shortestPickDistance > distance)
				{
					shortestPickDistance = distance;
					activeControler = ((Controller3D) pickedNode.getParent());
					activeControler.highlight(true);
				}
			}
			if (pickedNode.getName().equalsIgnoreCase("ACTRL"))
			{
				float distance = list.get(i).getMinimumDistance();
				if (shortestPickDistance > distance)
				{
					shortestPickDistance = distance;
					activeControler = ((Controller3D) pickedNode.getParent().getParent());
					activeControler.highlight(true);
				}
			}
		}
	}

	protected void findPickedTweakerToolSet(List<PickResult> list)
	{
		float shortestPickDistance = Float.MAX_VALUE;
		// The active tweaker is cleared first, so a pick that hits no tweaker leaves none active.
		clientTweakerManager.setActiveTweaker(null);
		for (int i = 0; i < list.size(); i++)
		{
			Node pickedNode = list.get(i).getNode();
			Object userData = pickedNode.getUserData(TweakerToolSet3D.class);
			if (userData != null)
			{
				float distance = list.get(i).getMinimumDistance();
				if (shortestPickDistance > distance)
				{
					shortestPickDistance = distance;
					// The drag starts from the mouse-pressed position. A node carrying tweaker
					// user data must be a Shape3D.
					clientTweakerManager.setActiveTweaker((TweakerToolSet3D) userData);
					((TweakerToolSet3D) userData).initializeDrag3D(new Point(mousePressedX, mousePressedY), (Shape3D)pickedNode);
				}
			}
		}
	}

	public static TextureUnit getGradienTexture(){
		if (gradientTexture == null) {
			 BufferedImage grad =
				        new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
				    for (int y = 0; y < grad.getHeight(); y++) {
				      // The shade runs from 255 in the top row to 0 in the bottom row of the
				      // 16-row image. For example, y = 5 gives 255 * (1 - 5/15) = 170.
				      int grayShade =
				          (int) (255f * (1 - y / (grad.getHeight() - 1f)));
				      if (grayShade > 255) grayShade = 255;
				      for (int x = 0; x < grad.getWidth(); x++) {
				    	  // Alpha is forced opaque and the same shade goes into red, green and
				    	  // blue, so every pixel is a gray.
				    	  grad.setRGB(x, y, 0xff000000 | (grayShade << 16)
				            | (grayShade << 8) | grayShade);
				      }
				    }
				    // If the pool throws, gradientTexture stays null and the next call builds the
				    // image again.
				    try {
				    gradientTexture=ImagePool.getImagePool().getTexture(grad,true);
				    gradientTexture.setBoundaryModes(TextureBoundaryMode.CLAMP_TO_EDGE, TextureBoundaryMode.CLAMP_TO_EDGE);
				    }catch (IOException e){
				    	// ignored
				    }

		}
		return Ice3dAppearance.getNewOrExistingTextureUnit(gradientTexture,null);
	}

	public static Shape3D getPickedShape() {
		return originalPickedShape;
	}

	public Group getPreviewBranch() {
		return previewBranch;
	}

	/**
	 * Only the latest request is kept. A second call before the render loop consumes it overwrites
	 * the layer id and value.
	 */
	public static void update3DTransparency(String updateTransLayerId, float updateTransValue) {
		synchronized (update3DTransparencyLock) {
			ControlView3D.updateTransLayerId = updateTransLayerId;
			ControlView3D.updateTransValue = updateTransValue;
			update3DTransparency = true;
			setNeedToRender();
		}
	}

	public static void requestUpdateAllClusters() {
		// this could be invoked outside of the event thread.
		needToMarkClusters = true;
	}

	//grey is the default.
	public static String getCurrentClayModelTexture()
	{
		String result = "";
		// Any index other than 1 falls back to light gray.
		switch (currentClayColorIndex)
		{
		case 0: result = "light gray.jpg";break;
		case 1: result = "sepia.jpg"; break;
		default: result = "light gray.jpg"; break;
		}
		return result;
	}
	
	public static OperationScheduler getOpScheduler(){
		OperationScheduler os = null;
		ControlView3D cv = getControlView3D();
		if (cv!=null){
			os = cv.getOperationScheduler();
		}
		return os;
	}

	// finds the color filter among the renderer's post processes.
	public static ColorFilter getColorFilter (){
		// The filter is cached in a static field after the first hit. If no ColorFilter is found,
		// it stays null and the search repeats on the next call.
		if (colorFilter==null){
			ControlView3D cv3d = getControlView3D();
			POSTPROCESSES:
			for (Object op : cv3d.cp.getRenderPeer().getPostProcesses()){
				if (op instanceof ColorFilter){
					colorFilter = (ColorFilter) op;
					break POSTPROCESSES;
				}
			}
		}
		return colorFilter;
	}

	public void toggleClayModelMode(int preferredMode){
		ClayModelMode[] possibilities = ClayModelMode.values();
		if (preferredMode==-1){
			// -1 cycles to the next mode, wrapping around. Otherwise preferredMode is used
			// unchecked as an ordinal and must be 0 or 1.
			currentClayModelMode = possibilities[ (currentClayModelMode.ordinal()+1)%possibilities.length];
		}
		else 
		{
			currentClayModelMode = possibilities[preferredMode];
		}
		ColorFilter cf = getColorFilter();
		if (cf!=null){

			// Only FULL_CLAY turns the filter on; mixed mode leaves the scene unfiltered.
			switch (currentClayModelMode){
			case FULL_CLAY: cf.setEnabled(true);
			break;
			default:
			{
				cf.setEnabled(false);
				break;
			}
			}

		}

		Render3D.updateClayModelButtons();
		Render3D.updateInfoPanel();
		setNeedToRender();
	}

	public static ClayModelMode getCurrentClayModelMode()
	{
		return currentClayModelMode;
	}

	public static int getCurrentClayColorIndex(){
		return currentClayColorIndex;
	}
	
	public void toggleClayModelColor(int preferredColor){
		// -1 cycles through the weight rows. Any other value is stored unchecked and must be below
		// ClayModelWeights.length, or the weights lookup below throws.
		if (preferredColor == -1)
			currentClayColorIndex = (currentClayColorIndex+1)%ClayModelWeights.length;
		else
			currentClayColorIndex = preferredColor;
		Render3D.updateClayModelButtons();
		ColorFilter cf = getColorFilter();
		if (cf!=null){
			cf.setWeights(ClayModelWeights[currentClayColorIndex][0],ClayModelWeights[currentClayColorIndex][1],ClayModelWeights[currentClayColorIndex][2]);
		}
		//if the color changes, we will need to update the icon views
		if (Render3D.wasClayCatalogEncountered()){
			// The solution walk runs on the ICE event queue as a Command, not on the calling
			// thread.
			ICEEventQueue.scheduleEvent(new IceQueueExecutable() { 
				public void executeTask(){
					new Command(ControlView3D.this.solution,true)
					{
						protected boolean doAction() throws CommandException
						{
							boolean im = false;
							for(Enumeration ec = solution.breadthFirstEnumeration(); ec.hasMoreElements(); )
							{
								EntityObject eo = (EntityObject)ec.nextElement();
								if(eo!=null && eo instanceof BasicCatalogPart)
								{
									BasicCatalogPart bcp = (BasicCatalogPart)eo;
									if (bcp.fromClayModelCatalog()){
										//if image in this catalog uses a color, then force update.
										bcp.setDirty(ControlView3D.this.listenerId);
										im = true;
									}
								}
							}
							// Model events fire once after the walk, and only if at least one clay
							// part was marked.
							if (im){
								solution.fireModelEvents();
							}
							return true;
						}
					}.scheduleExecute(CommandModule.getIceConsole());
					}
			});

		}
		setNeedToRender();

	}

	public void enableFrostedGlass(boolean enabled){
		if (frostedGlassFilter != null) frostedGlassFilter.setEnabled(enabled);
	}

	public void addChild(Shape3D child) {
		if(solutionGroup != null)
			solutionGroup.addChild(child);
	}
	
	/**
	 * This only raises a flag. The work runs later inside the render loop.
	 */
	public void rendererUpdateBackgroundAccordingToOptions(){
		updateBackgroundState = true;
		setNeedToRender();
	}
	
	private void rendererUpdateBackgroundAccordingToOptionsInLoop(){
		switch(BackgroundsDialog.BACKGROUND_PAINT_TYPE){
		case GRADIENT:
		case IMAGE:{
			Color3f solid = new Color3f(BackgroundsDialog.SOLID_COLOR.x,BackgroundsDialog.SOLID_COLOR.y,BackgroundsDialog.SOLID_COLOR.z);
			if (BackgroundsDialog.BACKGROUND_MAPPING_TYPE==BackgroundsDialog.BackgroundMappingType.HEMISPHERICAL){
				Color c = Ice3d.ice3dClient.getBackgroundHemisphereColor();
				// Hemispherical mapping replaces the dialog's solid colour with the client's
				// hemisphere colour, scaled from 0-255 to 0-1. For example, 128 becomes about
				// 0.502.
				solid.x = c.getRed()/255.f;
				solid.y = c.getGreen()/255.f;
				solid.z = c.getBlue()/255.f;
			}
			canvas.setBackgroundColor(solid.x,solid.y,solid.z);
			for (BackgroundRenderPass bgp : backgroundPass){
				Utility3D.forEachShape(bgp.getBranchGroup(), new Utility3D.ShapeCallback(){
					public void function(Shape3D shape){
						//and then we need to set the background plane's texture.
						Texture2D texture = getTextureAccordingToBackgroundOptions();
						// Window mapping tiles the image, so it wraps; every other mapping clamps
						// so the edges do not bleed.
						if (BackgroundsDialog.BACKGROUND_MAPPING_TYPE!=BackgroundsDialog.BackgroundMappingType.WINDOW){
							texture.setBoundaryModes(TextureBoundaryMode.CLAMP_TO_EDGE,TextureBoundaryMode.CLAMP_TO_EDGE);
						}
						else{
							texture.setBoundaryModes(TextureBoundaryMode.WRAP,TextureBoundaryMode.WRAP);
						}
						shape.getAppearance().setTextureUnit(0,Ice3dAppearance.getNewOrExistingTextureUnit(texture,null));
					}
				});
			}
			break;
		}
		default: canvas.setBackgroundColor(BackgroundsDialog.SOLID_COLOR.x,BackgroundsDialog.SOLID_COLOR.y,BackgroundsDialog.SOLID_COLOR.z);
		break;
		}

		// All three passes are switched off first so that at most one is on afterwards. The one
		// enabled below is picked by mapping-type ordinal, so the order of backgroundPass must
		// match BackgroundMappingType. A solid colour enables none.
		for (BackgroundRenderPass bgp : backgroundPass){
			bgp.setEnabled(false);
		}
		if (BackgroundsDialog.BACKGROUND_PAINT_TYPE!=BackgroundsDialog.BackgroundPaintType.SOLID_COLOR){
			switch(BackgroundsDialog.BACKGROUND_MAPPING_TYPE){
			case WINDOW:{
				RenderPassConfig rpc = backgroundPass[BackgroundsDialog.BACKGROUND_MAPPING_TYPE.ordinal()].getConfig();
				// For example, a 1600 x 900 canvas gives about 1.78. This is float division, so a
				// zero height gives infinity rather than an exception.
				final float aspect = Ice3d.ice3dClient.get3dCanvasWidth()/(float)Ice3d.ice3dClient.get3dCanvasHeight();
				rpc.setScreenScale(aspect);

				Utility3D.forEachShape(backgroundPass[BackgroundsDialog.BACKGROUND_MAPPING_TYPE.ordinal()].getBranchGroup(), new Utility3D.ShapeCallback()
				{
					public void function(Shape3D child)
					{
						//note, we need to get the parent transform group, and then set it's rotate.
						GroupNode gn = child.getParent();
						if (gn instanceof org.xith3d.scenegraph.TransformGroup){
							org.xith3d.scenegraph.TransformGroup tg = (org.xith3d.scenegraph.TransformGroup)gn;
							org.xith3d.scenegraph.Transform3D t3d = tg.getTransform();

							// GRADIENT_ANGLE is in degrees and is applied negated about z. For
							// example, 90 becomes a rotation of -pi/2.
							t3d.rotAxis(0,0,1,-(float)Math.toRadians(BackgroundsDialog.GRADIENT_ANGLE));

							tg.setTransform(null);
							tg.setTransform(t3d);
						}
						//first we need to recalculate the planar size and the uv size

						float[] params = new float[2];
						BackgroundsDialog.calcBackgroundRectForWindow(params,aspect);

						float[] uCoords = new float[2];
						float[] vCoords = new float[2];

						BackgroundsDialog.calcUCoordFromHorzTile(uCoords);
						BackgroundsDialog.calcVCoordFromVertTile(vCoords);

						Geometry geo = child.getGeometry();
						float[] texCoords = geo.getTexCoordRefFloat(0);
						// There are two floats per corner, in the order bottom-left, bottom-right,
						// top-right, top-left. This must stay in step with the vertex order
						// written below.
						texCoords[0] = uCoords[0]; texCoords[1] = vCoords[0];
						texCoords[2] = uCoords[1]; texCoords[3] = vCoords[0];
						texCoords[4] = uCoords[1]; texCoords[5] = vCoords[1];
						texCoords[6] = uCoords[0]; texCoords[7] = vCoords[1];
						geo.setTextureCoordinates(0,0,2,texCoords);

						float[] coordinates = geo.getCoordRefFloat();
						// The quad is centred on the origin at z = 0, with params[0] as width and
						// params[1] as height. For example, params {4, 2} spans x from -2 to 2 and
						// y from -1 to 1. The corner order matches the texture coordinates above.
						coordinates[0]=-params[0]/2;coordinates[1]=-params[1]/2;coordinates[2]=0;
						coordinates[3]=params[0]/2;coordinates[4]=-params[1]/2;coordinates[5]=0;
						coordinates[6]=params[0]/2;coordinates[7]=params[1]/2;coordinates[8]=0;
						coordinates[9]=-params[0]/2;coordinates[10]=params[1]/2;coordinates[11]=0;
						geo.setCoordinates(0,coordinates);

					}
				});
				break;
			}
			default:{
				break;
			}
			}
			this.backgroundPass[BackgroundsDialog.BACKGROUND_MAPPING_TYPE.ordinal()].setEnabled(true);
		}

		requestUpdateAllClusters();
		setNeedToRender();
	}
	
	/**
	 * One empty Animation is added back so the list is never left empty.
	 */
	public static void clearBookmarks(){
		ArrayList<Animation> allAnimations = getAnimations();
		allAnimations.clear();
		allAnimations.add(new Animation());
		BookmarksDialog.refreshBookmarksDialog();
	}

	// the hud is shown only when the current animation has more than one bookmark.
	public void setIvDesktopHudVisibility(){
		if (ivHud!=null){
			// The HUD shows only for two or more bookmarks; none, one or a null list hides it.
			if ((getCurrentAnimationBookmarks()!=null)&&(getCurrentAnimationBookmarks().size()>1))
			{
				ivHud.show();
			}
			else{
				ivHud.hide();
			}
			setNeedToRender();
		}
	}

	/**
	 * A trailing animation with no bookmarks is dropped first so the placeholder does not sit
	 * among the loaded animations.
	 */
	public static void appendBookmarksDuringOpen(ArrayList<Animation> animationList){
		ArrayList<Animation> allAnimations = getAnimations();
		if (allAnimations.size()>=1){
			Animation maybeEmpty = allAnimations.get(allAnimations.size()-1);
			if (maybeEmpty.getBookmarks().size()==0){
				allAnimations.remove(maybeEmpty);
			}
		}
		addAnimationsCore(animationList, allAnimations,true);

	}

	private static void recaptureScreenShots(ArrayList<Animation> listToProcess){
		for (Animation animation : listToProcess){
			for (BookmarkScene bookmark : (ArrayList<BookmarkScene>) (ArrayList) animation.getBookmarks()){
				bookmark.refreshScreenshotThumbnail();
			}
		}
	}

	/**
	 * An empty target always ends up non-empty: it gets the given list, or a single new Animation
	 * if that list is null or empty. When recaptureForXprod is set, thumbnails are refreshed and a
	 * lone empty animation is not appended.
	 */
	private static void addAnimationsCore(ArrayList<Animation> listToProcess,ArrayList<Animation> targetList,boolean recaptureForXprod){
		if (targetList.size()==0){
			
			if ((listToProcess!=null)&&(listToProcess.size()!=0)){
				targetList.addAll(listToProcess);
			}
			else{
				targetList.add(new Animation());
			}
		}
		else{
			if (recaptureForXprod){
				recaptureScreenShots(listToProcess);
				if ((listToProcess.size()!=1)||(listToProcess.get(0).getBookmarks().size()!=0)){
					targetList.addAll(listToProcess);
				}
			}
			else{
				targetList.addAll(listToProcess);
			}
		}
		BookmarksDialog.refreshBookmarksDialog();
	}

	public static void setBookmarksDuringOpen(ArrayList<Animation> animationList) {
		ArrayList<Animation> allAnimations = getAnimations();
		allAnimations.clear();
		addAnimationsCore(animationList,allAnimations,false);

	}

	public static void getImagesFromSceneGraph(ArrayList<ImageMemoryViewer.ImageNode> imageCollection){
		ControlView3D cv3d = getControlView3D();
		if (cv3d!=null){
			Utility3D.traverseCollectImages(cv3d.getRoot(),imageCollection);
		}
	}

	///cameras

	public Camera getCamera() {
		return camera;
	}

	@Deprecated
	public void enableSplineCameras(boolean enable) {
		enableSplineCameras = enable;
		cameraIsOnSpline = false;
		// The spline flag is cleared either way; splines are rebuilt only when enabling.
		if (enableSplineCameras) {
			refreshSplines();
		}

	}



	private Vector3f getTopViewUpVector() {
		return TOP_VIEW_UP;
	}

	public int getWidth() {
		// Never reports less than 30 pixels, even when the peer is smaller or zero.
		return Math.max(30, cp.getWidth());
	}

	public int getHeight() {
		return Math.max(30,cp.getHeight());
	}

	public IvDesktopHud getIvDesktopHud(){
		return ivHud;
	}

	public void hideAnnotation(){
		if (ivHud!=null){
			ivHud.hideAnnotation();
		}
	}

	public void showAnnotation(GLTexture toShow){
		if (ivHud!=null){
			ivHud.showThisAnnotationTexture(toShow);
		}
	}

	public void hudRefreshState(boolean hudOn){

		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.HUD_ON, hudOn);
	}

	public void hideIvDesktopHud(){
		if (ivHud!=null){

			ivHud.hide();
			setNeedToRender();
		}

	}

	public void showIvDesktopHud(){
		if (ivHud!=null){
			setIvDesktopHudVisibility();
			setNeedToRender();
		}

	}

	public void enableIvDesktopHud(boolean enable){
		if (ivHud!=null)
			ivHud.setEnabled(enable);
	}

	// moves the view to the scheduled screenshot's camera before capturing.
	public void setupViewForScreenCapture(View v){
		// Does nothing unless a screenshot is scheduled. The finally releases the write lock even
		// if a step throws.
		if (tempCurrentScreenshot!=null){
			try{
				getWriteLock();
				sceneGraphShaderManager.setGlobalUniformCameraPos(tempCurrentScreenshot.getEye());

				setupCameraPositionDependentItems(tempCurrentScreenshot.getEye(),true,true);
				
				v.getTransform().lookAt(tempCurrentScreenshot.getEye().x, tempCurrentScreenshot.getEye().y, tempCurrentScreenshot.getEye().z,
						tempCurrentScreenshot.getTarget().x, tempCurrentScreenshot.getTarget().y, tempCurrentScreenshot.getTarget().z,
						tempCurrentScreenshot.getUp().x,tempCurrentScreenshot.getUp().y,tempCurrentScreenshot.getUp().z);
				// Atoms of every render pass are re-sorted against the new view transform, since
				// the camera just moved.
				screenCaptureSortAtoms(v);
			}
			finally{
				releaseWriteLock();
			}
		}
	}

	private void screenCaptureSortAtoms(View v){
		org.xith3d.scenegraph.Transform3D viewTransform = v.getTransform();
		for (RenderPass rp :(List<RenderPass>) (List) canvas.getRenderer().getRenderPasses()){
			((DefaultRenderer)(Object)canvas.getRenderer()).sortAllAtoms(rp,viewTransform);
		}
	}

	/**
	 * This mirrors setupViewForScreenCapture and puts the live camera back. The shader camera
	 * position is reset last.
	 */
	public void restoreViewPostCapture(View v){
		if (tempCurrentScreenshot!=null){
			try {
				getWriteLock();
				setupCameraPositionDependentItems(camera.getCameraOrigin(),true,true);
				v.getTransform().lookAt(camera.getCameraOrigin().x, camera.getCameraOrigin().y, camera.getCameraOrigin().z, 
						camera.getCameraTarget().x, camera.getCameraTarget().y, camera.getCameraTarget().z, 
						camera.getCameraUpVector().x,camera.getCameraUpVector().y,camera.getCameraUpVector().z);
				screenCaptureSortAtoms(v);
				sceneGraphShaderManager.setGlobalUniformCameraPos(getCameraPosition());
			} finally {
				releaseWriteLock();
			}
		}
	}
	

    /**
     * Returns null when the paint type is neither GRADIENT nor IMAGE. In IMAGE mode, any choice
     * other than PREDEF2, PREDEF3 or USER_CHOICE falls back to the first sky texture.
     */
    public static final Texture2D getTextureAccordingToBackgroundOptions() {
		
		Texture2D texture = null;
		
		// Gradient
		if ( BackgroundsDialog.BACKGROUND_PAINT_TYPE == BackgroundsDialog.BackgroundPaintType.GRADIENT ) { 
			texture = backgroundGradientTexture;
		} 
		// Image
		else if ( BackgroundsDialog.BACKGROUND_PAINT_TYPE == BackgroundsDialog.BackgroundPaintType.IMAGE ) {
			
			switch (BackgroundsDialog.IMAGE_CHOICE) {
			
				case PREDEF2:
					texture = backgroundSkyTexture2;
					break;
					
				case PREDEF3:
					texture = backgroundSkyTexture3;
					break;
					
				case USER_CHOICE:
					texture = backgroundSkyUserChoice;
					break;
					
				default:
					texture = backgroundSkyTexture1;
			}
		} 
		
		return texture;
	}

	/**
	 * Set the color of the grid lines.
	 */
	public static void setGridColor(Color3f color){
		ControlView3D cv3d = getControlView3D();
		if(cv3d != null){
			Utility3D.traverseSetColor(cv3d.gridSwitch, new Colorf(color.x, color.y, color.z));
		}
	}
	
	/**
	 * Update the background using a color gradient.
	 */
	public static void rendererUpdateBackgroundGradientTexture(){
		
		try {
			backgroundGradientTexture = ImagePool.getImagePool().getTexture( BackgroundsDialog.getGradientImage(), true, false );
		} catch (IOException e) {
			logger.error("Error updating background sky gradient texture.");
		}
	}
	
	/**
	 * Update the background using the user-defined choice.
	 */
	public static void rendererUpdateBackgroundUserChoiceTexture(){
		
		try {
			if(backgroundUserChoiceFile != null){
				backgroundSkyUserChoice = ImagePool.getImagePool().getTexture( backgroundUserChoiceFile.getFile(), true );
			} else {
				// With no user file, the user choice falls back to the second predefined sky.
				backgroundSkyUserChoice = backgroundSkyTexture2;
			}
			// The loaded flag is only ever set here, never cleared. A failed load leaves both the
			// previous texture and the flag unchanged.
			if(backgroundSkyUserChoice != null){
				backgroundUserImageLoaded = true;
			}
		} catch (IOException e) {
			logger.error("Error updating background sky user choice texture. " + ((backgroundUserChoiceFile != null)? backgroundUserChoiceFile.getFile().getAbsolutePath(): "missing"));
		}
	}

	public static IceResource getBackgroundUserChoiceFile(){
		return backgroundUserChoiceFile;
	}
	
	/**
	 * The parameter shadows the static field, which is why every write here names ControlView3D
	 * explicitly. A null backupFile clears the stored resource and returns null. The file is
	 * persisted only when no resource is passed in. The image is always read from backupFile. On
	 * an IOException the stored resource is cleared and null is returned.
	 */
	public static BufferedImage getOrLoadUserChoiceBackgroundImage(IceResource backgroundUserChoiceFile, File backupFile, boolean persistResource){
		BufferedImage image = null;
		try {
			// Is a file given?
			if(backupFile != null){
				File choiceFile = null;
				// Persist the file if instructed to do so.
				if(persistResource && backgroundUserChoiceFile == null){
					choiceFile = PersistentFileManager.getInstance().persistFile(backupFile);
					ControlView3D.backgroundUserChoiceFile = new IceResource(choiceFile, backupFile.getAbsolutePath(), IceResource.Location.attached); 
				} else if(backgroundUserChoiceFile != null){
					ControlView3D.backgroundUserChoiceFile = backgroundUserChoiceFile;
				}
				
				image = ImagePool.getImagePool().getImage( backupFile, true );
			} else {
				ControlView3D.backgroundUserChoiceFile = null;
			}
		} catch (IOException e) {
			if(ControlView3D.backgroundUserChoiceFile != null){
				logger.error("Error loading background sky user choice image from file. " + ControlView3D.backgroundUserChoiceFile.getFile().getAbsolutePath());
			} else if(backupFile != null){
				logger.error("Error loading background sky user choice image from file. " + backupFile.getAbsolutePath());
			}
			ControlView3D.backgroundUserChoiceFile = null;
		}
		
		return image;
	}

	public static boolean isBackgroundUserImageLoaded(){
		return backgroundUserImageLoaded;
	}

	public static DOFEffect getDepthOfFieldEffect(){
    	return dofEffect;
    }

	public static DOFEffectSettings getDOFEffectSettings(){
    	return dofEffectSettings;
    }
    
    public static float getCameraViewFarClipDistance(){
    	// Without a view these fall back to a near plane of 2 and a far plane of 20000, which
    	// gives a default range of 19998.
    	float backClip = 20000f;
    	ControlView3D cv3d = getControlView3D();
    	if(cv3d != null){
    		backClip = cv3d.env.getView().getBackClipDistance();
    	}
    	return backClip;
    }
    
    public static float getCameraViewNearClipDistance(){
    	float frontClip = 2f;
    	ControlView3D cv3d = getControlView3D();
    	if(cv3d != null){
    		frontClip = cv3d.env.getView().getFrontClipDistance();
    	}
    	return frontClip;
    }
    
    public static float getCameraViewNeaFarRange(){
    	float clipRange = 20000f-2f;
    	ControlView3D cv3d = getControlView3D();
    	if(cv3d != null){
    		clipRange = cv3d.env.getView().getBackClipDistance()-cv3d.env.getView().getFrontClipDistance();
    	}
    	  	
    	return clipRange;
    }

    public void setVideoRecorderModeActive(boolean active){
    	animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.VIDEO_RECORDER_ACTIVE, active);
    }

    /**
     * Ignored when no view exists. Otherwise the id is handed to the clean-up pre-process and a
     * render is requested.
     */
    public static void freeTextureId(int id){
    	ControlView3D cv3d = getControlView3D();
    	if(cv3d != null){
    		cv3d.cleanUpPreProcess.addTextureIdToDelete(id);
    		setNeedToRender();
    	}
    	
    }
    
	@Override
	public void addPropertyChangedEventTypes(){}
    
	/**
	 * Does nothing until a depth-of-field effect exists. The renderOptions keys must be present
	 * for the getters used.
	 */
	public static void updateDOFFromRenderOptions(FinalRenderOptions renderOptions){
    	if(dofEffect != null){
			dofEffect.setIsEnabled(renderOptions.getBoolean("enableDepthOfField"));
			dofEffect.setFocalDistance(renderOptions.getFloat("dofFocalDistance"));
			dofEffect.setShallowDeepFactor(renderOptions.getFloat("dofAperture"));	
			IvHud.refreshDOFUI();
    	}
	}
    
    /**
     * Check to see if the 3D canvas is in a state where its listeners should be active. <br>
     * 
     */
	@Override
	public boolean isCanvasActive(){
		
		// The canvas counts as active only while the 3D window is open and either it is activated
		// or some window holds keyboard focus.
		boolean isActive = false;
		
		// Active if the 3D window is open AND...
		// if the 3D window is activated or a window has the focus
		if (Render3D.isOpen() 
				&& (Render3D.isActivated()
				|| KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() != null) ) {
			isActive = true;
		}
		
		return isActive;
	}

	@Override
	public boolean inWalkingState(){
		return getViewState() == VIEW_PERSPVIEW_STATE;
	}

	@Override
	public boolean inTopViewState(){
		return getViewState() == VIEW_TOPVIEW_STATE;
	}
	
    public static void removeReflectionFromShape(Shape3D shape) {
    	removeGlassTextureUnit(shape.getAppearance(),Ice3dAppearance.getEnvMapIndex(shape.getAppearance()));
    }
	
	@Override
	public void prepareMoveEvent(){
		// Keyboard or controller move and rotate events turn off mouse mode before they are
		// handled.
		setUsingMouse(false);
	}

	@Override
	public void prepareRotateEvent(){
		setUsingMouse(false);
	}

	/**
	 * Rendering is disallowed before the write lock is taken. unlockSceneGraph releases in the
	 * reverse order, and every lock must be paired with an unlock.
	 */
	public void lockSceneGraph(){
		setSoftLockAllowRender(false);
		getWriteLock();
	}

	public boolean isExternalCameraControl(){
		return cameraOverride != null && cameraOverride.hasCameraControl();
	}

	public void unlockSceneGraph(){
		releaseWriteLock();
		setSoftLockAllowRender(true);
	}

	public Collection<IceMain3dViewAdapter> get3dViewAdapters(){
		return PluginManager.getMain3dViewCustomizer().getIceMain3dViewAdapters();
	}

	@Override
	public float getLayerTransparency(String layerName){
		// With no solution, 2D node or matching layer, the defaults are fully opaque (0) and
		// visible (true).
		float transparency = 0f;
		Solution sol = getSolution();
		if(sol != null && sol.get2DNode() != null){
			Ice2DLayerNode layerNode = getSolution().get2DNode().getLayerNode(layerName);
			if(layerNode != null){
				transparency = layerNode.getTransparency3D();
			}
		}
		return transparency;
	}

	@Override
	public boolean isLayerVisible3D(String layerName){
		boolean visible3D = true;
		Solution sol = getSolution();
		if(sol != null && sol.get2DNode() != null){
			Ice2DLayerNode layerNode = getSolution().get2DNode().getLayerNode(layerName);
			if(layerNode != null){
				visible3D = layerNode.isVisible3D();
			}
		}
		return visible3D;
	}

	/**
	 * Shows or hides the picked info label. Hiding it also clears the last picked point
	 * and removes the last drawn pick shape.
	 */
	public void togglePickInfo(boolean enabled){
		// Disabling clears the last picked point and removes the drawn pick shape. Enabling only
		// shows the label again.
		if(!enabled){
			lastPickedPoint = null;
			if(parentFrame instanceof Render3D){
				((Render3D)parentFrame).toggelPickedInfoLabel(false);
			}
			if(lastDrawnPickShape != null){
				lastDrawnPickShape.removeFromParentGroup();
			}
			setNeedToRender();
		} else {
			if(parentFrame instanceof Render3D){
				((Render3D)parentFrame).toggelPickedInfoLabel(true);
			}
		}
	}

	/**
	 * Shows the given point in the picked info label.
	 *
	 * @param endPoint the picked point
	 */
	public void updatePickInfoLabel(Tuple3f endPoint){
		// The label and the render request apply only when the parent frame is a Render3D.
		if(parentFrame instanceof Render3D){
			((Render3D)parentFrame).setPickedInfoLabel(endPoint);
			setNeedToRender();
		}
	}

	@Override
	public boolean isXboxControllerListenerActive(){
		return isCanvasActive();
	}

	@Override
	public void xboxButtonPress(ICEXboxController.XboxButton button){}

	@Override
	public void xboxButtonHold(ICEXboxController.XboxButton button){}

	@Override
	public void xboxButtonRelease(ICEXboxController.XboxButton button){}

	@Override
	public void levelView(){}

	/**
	 * Sets the perception neuron animating state according to whether
	 * the perception neuron is connected.
	 */
	public static void setPerceptionNeuronAnimatingState(){
		ControlView3D cv = getControlView3D();
		if(cv != null){
			// The capturing state simply mirrors whether the device is connected each time this is
			// called.
			if(PerceptionNeuron.isConnected()){
				cv.getAnimatingManager().setAnimatingState(AnimatingStateManager.AnimatingStates.PERCEPTION_NEURON_CAPTURING, true);
			} else {
				cv.getAnimatingManager().setAnimatingState(AnimatingStateManager.AnimatingStates.PERCEPTION_NEURON_CAPTURING, false);
			}
		}
	}

	/**
	 * Starts the 3D view in the background, without opening its window.
	 */
	public static void start3DWithoutOpeningWindow(){
		// The view is marked as background before the render client is created and before its loop
		// thread is launched.
		ControlView3D vs=ControlView3D.startControlView3D(null,null, IceApp.getCurrentSolution());
		vs.setKeepInBackground();
		IceRender.iceRenderClient = IceRenderClient.getOrCreateIceRenderClient(vs,vs.getRoot());
		Render3D.launchRenderLoopThread(vs);
	}

	/**
	 * Determines if the scene graph was created beforehand or not. 
	 * 
	 * @return is the scene graph already built.
	 */
	public static boolean isBuiltOnce(){
		return isFinishedSceneGraph;
	}

    /**
     * @return the root node of the current ControlView3D, or null if there is none.
     */
    public static BranchGroup getSceneGraphRoot(){
		BranchGroup group = null;
		ControlView3D cv3d = getControlView3D();
		if(cv3d != null){
			group = cv3d.getRoot();
		}
		return group;
    }

    /**
     * Only records the request and raises the flag.
     */
    public static void setNextCameraOverrider(CameraOverride nextCameraOverrider){
		nextCameraOverride = nextCameraOverrider;
		requestCameraOverrideChange = true;
	}

	public static void unregisterRealTimeEntity(RealTimeEntity entity){
		// All access to the entity set is serialized on the set itself.
		synchronized(realTimeEntities){
			realTimeEntities.remove(entity);
		}
	}

	public static void registerRealTimeEntity(RealTimeEntity entity){
		synchronized(realTimeEntities){
			realTimeEntities.add(entity);
		}
	}

	public static boolean isRealTimeEntityRegistered(RealTimeEntity entity){
		boolean isRegistered;
		synchronized(realTimeEntities){
			isRegistered = realTimeEntities.contains(entity);
		}
		return isRegistered;
	}
	
	/**
	 * This returns the live set. Callers iterating it must synchronize on it, as the register and
	 * unregister methods do.
	 */
	public static Set<RealTimeEntity> getRealTimeEntities(){
		return realTimeEntities;
	}

	public GroupNode getForegroundGroup(){
		return foregroundGroup;
	}
	
	/**
	 * Orbits the camera around the selected entities until spinOn is cleared. When nothing is
	 * selected it does nothing.
	 */
	private class CameraSpinThread extends Thread {
		
		public CameraSpinThread () {
		}
		
	    @Override
	    public void run () {
	    	// Iterate in these steps
		    int steps = 250;
		    
		    Point3f currentCameraPosition = new Point3f(camera.getCameraOrigin());
		    Point3f currentTarget = new Point3f(camera.getCameraTarget());
		    Vector3f currentOrientation = new Vector3f(camera.getCameraUpVector());
		    // The spin advances by PI / 250, about 0.0126 radians, per step, so 250 steps make a
		    // half turn and 500 steps a full turn.
		    float radians = (float) (Math.PI / steps);  // rad
		    float spinMilliseconds = 240f;
		    
		    MathUtilities.calculateRotation(camera.getCameraTarget(), currentCameraPosition);

		    // - - - If something is selected, rotate around it - - - -
		    if ( solution.getSelectedEntityCount() > 0 ) {
		    	
			    // Get the common center of all the selected items
			    Point3f targetGCenter = getCommonGCenterXY( solution.getSelectedEntities() );
			    
			    // Camera keeps current position, but points to new target (GCenter of selected objects)
			    currentTarget.x = targetGCenter.x;
			    // The selection's centre is converted into camera space by swapping axes: model
			    // (x, y, z) becomes (x, z, -y), so a centre of (1, 2, 3) gives a target of (1, 3,
			    // -2).
			    currentTarget.y = targetGCenter.z;  // y and z swap
			    currentTarget.z = -targetGCenter.y;  // y and z swap
			    // The camera first turns to face the new target over 500 ms before the orbit
			    // starts.
			    moveCamera(currentCameraPosition, currentTarget, currentOrientation, 500L);
			    			    
			    // Now spin around target
			    float currentHypoteneuse = MathUtilities.calculateRotation(camera.getCameraTarget(), currentCameraPosition);
			    float currentZ;
			    float currentX;
			    float zLength = MathUtilities.calculate3DLength(currentCameraPosition, camera.getCameraTarget());
			    // Both radii equal the camera-to-target distance, so the orbit is a circle in the
			    // XZ plane and the camera height never changes while spinning.
			    float xLength = zLength;
			    
			    // Spin around the target specified
			    while ( spinOn ) {
			    	// The value from calculateRotation serves as the starting angle in radians, so
			    	// the orbit begins where the camera already is.
			    	currentZ = camera.getCameraTarget().z + (zLength *  (float) Math.sin(currentHypoteneuse));
			    currentX = camera.getCameraTarget().x + (xLength *  (float) Math.cos(currentHypoteneuse));			    			    			    			    
			    currentCameraPosition.z = currentZ;
			    currentCameraPosition.x = currentX;			    			    
			    moveCamera(currentCameraPosition, camera.getCameraTarget(), currentOrientation, 100L);
			    
			    currentHypoteneuse = currentHypoteneuse + radians;
		    		 		
			    // The spin also ends when the selection becomes empty, not only when spinOn is
			    // cleared elsewhere.
			    if ( solution.getSelectedEntities().size() == 0 )
			    	spinOn = false;
			    } // while spinning
			    return;
		    }  // spin if selection exists
	    }
			
	}

}
