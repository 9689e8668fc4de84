package net.lanmerex.icebox.ice3dviewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.initprocess.DOFEffectInitProcess;
import net.lanmerex.icebox.ice3dviewer.initprocess.OutputGLInfoInitProcess;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.postprocess.ColorFilter;
import net.lanmerex.icebox.ice3dviewer.postprocess.FrostedGlassFilter;
import net.lanmerex.icebox.ice3dviewer.preprocess.CleanUpPreProcess;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScheduledScreenshot;
import net.lanmerex.icebox.ice3dviewer.tweakers.ControlView3DClientTweakerManager;
import net.lanmerex.icebox.ice3dviewer.tweakers.TweakerToolSet3D;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.dalmedex.icebox.icevision.ivdesktop.Ice3dClient;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMain3dViewAdapter;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.cameras.bookmarks.BookmarksDialog;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.Canvas3DJPanel;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.ForegroundRenderPass;
import org.xith3d.render.RenderPass;
import org.xith3d.render.Renderer;
import org.xith3d.render.config.DisplayMode;
import org.xith3d.render.config.DisplayModeSelector;
import org.xith3d.render.config.FSAA;
import org.xith3d.render.config.OpenGLLayer;
import org.xith3d.render.preprocessing.FrustumCuller;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.utility.commandline.BasicApplicationArguments;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

// Controller that runs the 3D viewer.
public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator, NearestPickListener, AllPickListener,
 			IvHudRefreshListener, ScreenshotCaptureCallback, PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener {


	private static Logger logger = Logger.getLogger(ControlView3D.class);

	static {
		// Runs once at class initialization, before the later static initializers in this file.
		Ice3dClient.init();
	}

 	/** revision keyword of this file */
 	protected static String 		version = "$Revision$";

 	// default sky texture file
 	public static final String 		defaultSkyImageFile = Path.ICE_SKY_IMAGES_SKY;

 	/**
 	 * Taken from IceBoxApp when the class is initialized; later changes there are not picked up.
 	 */
 	public static float MIN_CAMERA_POSITION = IceBoxApp.CAMERA_HEIGHT_LIMIT;

	/** Flag indicating if we should render the next frame */
	private static volatile boolean needToRender = true;

	/**
	 * Flag for checking if we need to rerender all the dynamic clusters before
	 * the next frame is rendered.
	 */
	private static volatile boolean needToMarkClusters = false;

 	/** Flag indicating whether or not the ctrl key is pressed. */
 	private static boolean ctrlPressed = false;

 	/* Lock used for ensuring thread safety with interactions between model thread and Xith3D's thread */
 	private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);

 	/* ReadLock used by the Xith3D thread for ensuring proper locking between Xith3D and the model thread when getting the scene graph */
 	private static final ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();

 	/** WriteLock used by the model thread for editing the scene graph */
 	private static final ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

	/** The manager of all 3D UI Tweakers. */
 	private ControlView3DClientTweakerManager clientTweakerManager;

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


 	protected static int nextIndex = 0;

 	Camera camera;

 	protected long currentTime;
 	protected boolean cameraTransitionActive;

 	private static boolean m_draw2dOn3dFloor = false;
 	private static boolean m_draw3dOrthogonal = false;
 	RenderPass m_prspctvRenderPass;
 	RenderPass m_orthoRenderPass;

	private static boolean useSimpleShaders = false;
 	private static ColorFilter colorFilter = null;
	private static FrostedGlassFilter frostedGlassFilter = null;
 	private BranchGroup root = new BranchGroup();
 	private BranchGroup foregroundGroup = new BranchGroup();
 	private ForegroundRenderPass foregroundPass;	// used to paint things "in front" of the 3D scene

 	private CanvasPeer cp;
 	private Canvas3D canvas;

 	private Canvas3DJPanel canvasPanel;
 	private ArrayList animList = new ArrayList();
 	private boolean rebuildQueue = true;

 	private static ArrayList<Animation> animations = new ArrayList<Animation>();
 	private static int currentAnimationIndex = 0;

 	private int listenerId;

 	public static FloorTextureSettings currentSetting = null;

 	private boolean focusLost = false;

 	private Ice3dPanel parentContainer;
 	private JFrame parentFrame;

 	private CanvasMouseListener canvasListener;
 	// localized key binding
 	private CanvasKeyBindings canvasKeyBindings;

 	private boolean ready = false;

 	// set when the product or one of the plugins asks for 3D level of detail
 	private boolean productHasLOD = false;
 	private Xith3DEnvironment env;

 	private CleanUpPreProcess cleanUpPreProcess;

 	private static Object scheduledScreenshotsLock = new Object();
 	private static ArrayList<ScheduledScreenshot> scheduledScreenshots = new ArrayList<ScheduledScreenshot>();

 	private static boolean REFLECTION_EFFECTS = true;
 	private static boolean PLANAR_REFLECTION_EFFECTS = true;

 	private static boolean isFinishedSceneGraph = false;

 	static {
		// Seeds the single empty animation that the getters rely on. The bookmarks dialog is
		// refreshed only after that animation exists.
		animations.add(new Animation());
		BookmarksDialog.refreshBookmarksDialog();
	}

 	private static boolean DEPTH_OF_FIELD_EFFECT_ENABLED = true;


 	private static boolean planarReflectionEffectsNewValue = true;
 	private static boolean planarReflectionEffectsNeedsUpdating = false;
 	private static boolean reflectionEffectsNewValue = true;
 	private static boolean reflectionEffectsNeedsUpdating = false;

 	// singleton instance
 	private static ControlView3D instance = null;

 	// the UI only needs to (and should) initialize once
 	private static boolean uiInitialized = false;

	private static volatile boolean goToNextFrame=false;
	private static volatile boolean cameraIsSet=false;
	private static boolean debugAddShapes=false;
	private static long bytesAdded=0;

	private static boolean correctedValues = false;
	private static Matrix4f correctionViewMatrix = new Matrix4f();
	static {
		correctionViewMatrix.setIdentity();
	}

	private static double newCameraFov = 75;
	private static boolean setCameraPosition = false;
	private static Matrix4d newCameraPosition = new Matrix4d();

	private static HashSet<RealTimeEntity> realTimeEntities = new HashSet<RealTimeEntity>();


	private static boolean glassEffectChange = false;
	private static ArrayList<GlassReflectionShape> glassShapes = new ArrayList<GlassReflectionShape>();
	private static ArrayList<ReflectionShape> reflectionShapes = new ArrayList<ReflectionShape>();

	private static boolean XithStopped = true;

	// For picking with rays
	private static Point3f pickRayOrigin = new Point3f();
	private static Vector3f pickRayDirection = new Vector3f();
	private static Transform3D rayTransform = new Transform3D();
	private static Matrix4f rayMatrix = new Matrix4f();

	public static boolean showingILines = false;
	public static boolean showing3DWires = false;
	public static boolean isDoorAnimation = false;

	private static HashMap<GripShape3D, GripShape3D> gripsUpdateQueue = new HashMap<GripShape3D, GripShape3D>();
	private static HashMap<TweakerToolSet3D, TweakerToolSet3D> tweakersUpdateQueue = new HashMap<TweakerToolSet3D, TweakerToolSet3D>();
	private static HashMap<TransformableEntity, Boolean> selectionUpdateQueue = new HashMap<TransformableEntity, Boolean>();

	public static java.awt.Color pickedShapeColor = new java.awt.Color(0.7f, 0.9f, 0.8f);

	private static TransformGroup debugPickedGroup = null;
	private static Shape3D originalPickedShape = null;

	// used to adjust the transparency of the 3D viewer's UI elements
	private static Object update3DTransparencyLock = new Object();
	private static String updateTransLayerId = "";
	private static float updateTransValue = 0f;
	private static boolean update3DTransparency = false;
	public static enum ClayModelMode { MIXED_MODE, FULL_CLAY }
	private static ClayModelMode currentClayModelMode = ClayModelMode.MIXED_MODE;
	private static int currentClayColorIndex = 0;
	private static final float[][] ClayModelWeights = { {0.000f,0.000f,0.000f}, {12.500f,0.000f,-12.500f}};
	private static final Vector3f TOP_VIEW_UP = new Vector3f(0.0f,0.0f,-1.0f);
	private static boolean updateBackgroundState = true;
	private static boolean fboAvailable = false;
	private static boolean backgroundUserImageLoaded = false;

	private static boolean requestCameraOverrideChange = false;
	private static CameraOverride nextCameraOverride = null;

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

}
