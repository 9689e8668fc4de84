/*
 * Connects the 2D design model to one or two Unigine rendering libraries, a local window and a
 * remote link, which it reaches through the avenues that SceneGraphTransmitterAvenueManager
 * returns. Other threads mostly record requests in static flags and keyed queues. openWindow
 * starts one daemon loop thread; on each pass it starts or stops libraries, drains those queues
 * and sends entities, lights, probes, sun, camera and settings to every avenue before rendering.
 * Geometry enters through addToUpdateQueue as UpdateShapeTask objects and leaves through
 * transferEntity, which converts inches to meters and flattens meshes into arrays. Static
 * initializers load saved settings, the texture inventory and default lighting and render values.
 */
package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.entities.AvatarEntity;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;
import com.dalmedex.icebox.engine3d.tracker.IceTracker;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.utilities.Pair;
import org.apache.log4j.Logger;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icebox.utilities.FileUtilities;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityCommandInvoker;
import com.dalmedex.icebox.engine3d.vr.OpenVRLibrary;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.IceRenderVisibilityModeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IdAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icereality.calibration.WorldCalibrationMarker;
import java.util.Set;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.pubsub.IceSubscriber;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import java.text.DecimalFormat;
import java.util.Date;
import javax.swing.JOptionPane;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.utilities.IceOptionPane;
import net.ice.profiling.ProfileBroker;
import com.dalmedex.icebox.engine3d.vr.actions.GoToVRDestinationAction;
import com.dalmedex.icebox.engine3d.vr.stages.VRStage;
import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import javax.swing.SwingUtilities;
import net.lanmerex.AuthorizationProxy;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.MathUtilities;
import org.apache.commons.io.FileUtils;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import java.util.Iterator;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.TypeObject;
import com.dalmedex.icebox.icecore.aspects.IceAnimateAspect;
import com.dalmedex.icebox.icecore.aspects.IceAnimatedResultAspect;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceDragDirectionAspect;
import com.dalmedex.icebox.icecore.aspects.IceLightSourceAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LightSourceAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.ice3dviewer.GuiShape;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.main.OptionObject;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor3DPainter;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorLayer;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.industry.walls.FixedWall;
import net.dalmedex.industry.walls.doors.GenericDoorHardware;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.IndexedLineArray;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineStripArray;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleArray;
import org.xith3d.scenegraph.TriangleFanArray;
import net.lanmerex.utilities.HashUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import org.jagatoo.loaders.textures.PixelBuffer;
import org.xith3d.GeometryClass;
import org.xith3d.RenderFilter;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.Transform3D;
import net.dalmedex.icebox.icerender.IceRenderLightOrigin;
import net.dalmedex.icebox.icerender.IceRenderLightTarget;
import com.dalmedex.icebox.engine3d.panels.VirtualWindow;
import net.lanmerex.icebox.ice3dviewer.SuperShape;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.material.IceRenderMaterial;
import java.io.FileOutputStream;
import net.lanmerex.icebox.ice3dviewer.Ice3DLightSource;
import net.lanmerex.icebox.ice3dviewer.autolightgrid.AutoLightGrid;
import net.dalmedex.icebox.utilities.IDPool;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.PlayerConnectedCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.PlayerDisconnectedCommandInvokeable;
import com.dalmedex.icebox.engine3d.multiplayer.LobbyWindow;
import com.dalmedex.icebox.engine3d.multiplayer.Player;
import com.dalmedex.icebox.engine3d.multiplayer.PlayerTelemetryEndpoint;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.text.SimpleDateFormat;
import net.lanmerex.utilities.LogUtilities;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorThread;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeight3DPaintableComponent;
import com.google.common.collect.Lists;
import com.dalmedex.icebox.icecore.aspects.IceDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import java.util.Collection;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;

/**
 * Class that starts and controls Unigine.
 *
 * Drives the Unigine render loop on one shared static thread and holds the static state that other
 * threads use to pass requests to it.
 *
 * Helper to allow the ICE model to speak to the 3D engine.
 *
 * Static-only holder for the render window's placement, the custom sun locations, the lighting and
 * render parameters, the neuron entities, and the shutdown of the window and its external
 * processes. Most setters only record a value and raise a request flag or schedule a command, so
 * nothing reaches the renderer at the moment of the call.
 *
 * <p>
 * Takes events and data from the iceBox 2D solution application and passes them on to the
 * 3D views to bridge 2D and 3D viewing.
 * </p>
 */
public class SceneGraphTransmitter {
  
  /**
   * One queued sun, sky or VR performance change: the node, the index of the value within that
   * node's enum, and the new value. requestUpdateNodeParameter creates these and
   * consumeSunAndSkyParams sends them in arrival order on the loop thread.
   */
  public static class UpdateParameter {
    NodeType type;
    int parameterIndex;
    double value;

    
    public UpdateParameter(NodeType type, int parameterIndex, double value) {
      super();
      this.type = type;
      this.parameterIndex = parameterIndex;
      this.value = value;
    }
    
  }
  
  /**
   * Camera for one thumbnail, kept in inches until consumeThumbnailQueue converts the origin to
   * meters. The constructor copies the given point and vectors into the request's own objects, so
   * later changes to the caller's instances do not alter a queued request.
   */
  static class ThumbnailRequest {
    long id;
    Point3d orig = new Point3d();
    Vector3d view = new Vector3d();
    Vector3d up = new Vector3d();
    double vFov = 45;
    private int width;
    private int height;
    private boolean orthographic;
    
		public ThumbnailRequest(long id, Point3d orig, Vector3d view, Vector3d up, int width, int height, double vFov, boolean orthographic)
		{ 
			this.id = id;
			this.orig.set(orig);
			this.view.set(view);
			this.up.set(up);
			this.vFov = vFov;
			this.width = width;
			this.height = height;
			this.orthographic = orthographic;
		}
  }
  
  /**
   * Start and close flags for one library. The fields are volatile because UI threads raise
   * requestToClose while the loop thread reads it and sets isStarted. localState covers the local
   * window and remoteState the remote link.
   */
  private static class LibraryLifeCycleState {
		public volatile boolean isStarted;
    public volatile boolean requestToClose;
  }
  
  /**
   * Unit of work kept in updateQueue or updateDraggableQueue; execute runs on whichever thread
   * drains that queue, which is the loop thread for updateQueue and the caller of addToUpdateQueue
   * for the draggable queue.
   */
  public interface UpdateTask {
		public void execute();
  }
  
  /**
   * The ordinal is sent with each environment probe update, so the order of Update and Delete is
   * part of the message the avenues receive.
   */
  public enum MessageType {
    Update,
    Delete
  }

  /**
   * Reacts to model changes by rescheduling the global probe and uniform lighting computations.
   * Geometry does not travel this way; it reaches the renderer through the update queue.
   */
  public static class SceneGraphTransmitterDataModelListener implements DataModelListener {

    @Override
    public void dataModelChanged(DataModelChangedEvent event) {
      //it does not need to re look for the Unigine scenegraph,
      //however, it does need to update the lighting.
      requestUpdateGlobalEnvironmentProbe();
      requestUpdateUniformLighting();
    }

    @Override
    public void setListenerId(int id) {
      // The id assigned on registration also serves as the dirty-flag key in updateShapesInGroup.
      // Until it is set the static field holds -1, and both addToUpdateQueue and
      // updateShapesInGroup return without doing anything.
      SceneGraphTransmitter.listenerId = id;
    }

    @Override
    public int getListenerId() {
      return SceneGraphTransmitter.listenerId;
    }

    @Override
    public int getStage() {
      return 1;
    }
    
  }
  
  /**
   * Its ordinals index trackedEntities, trackedEntityTypes and kickedOffCreateCommand, so these
   * arrays must stay in step with this enum.
   */
  public enum SceneGraphTransmitterTrackedEntities {
    IceScapesOrigin;
  }

  /**
   * Material names that also appear as literal values in fxFinishToUnigineMaterialMap and
   * getUnigineMaterialForShape; changing a constant here does not change those literals.
   */
  private static final String FX_FINISH_ICE_LAMINATE = "ice_laminate";

  private static final String FX_FINISH_ICE_LAMP_SHADE = "ice_lamp_shade";
  private static final String FX_FINISH_ICE_VINYL = "ice_vinyl";
  private static final String FX_FINISH_ICE_PLASTIC = "ice_plastic";
  private static final String FX_FINISH_ICE_FROSTED_GLASS_50 = "ice_frosted_glass_50";
  private static final String FX_FINISH_ICE_ANODIZED = "ice_anodized";
  private static final String FX_FINISH_ICE_ANODIZED_V2 = "ice_anodized_v2";
  private static final String FX_FINISH_ICE_FROSTED_GLASS = "ice_frosted_glass";
  private static final String FX_FINISH_ICE_BERMAN_GLASS = "ice_berman_glass";
  private static final String FX_FINISH_ICE_BACK_PAINTED_GLASS = "ice_back_painted_glass";
  private static final String FX_FINISH_ICE_GLASS = "ice_glass_v2";
  private static final String FX_FINISH_ICE_MATTE_WITH_ALPHA = "ice_matte_with_alpha";
  private static final String FX_FINISH_ICE_MATTE = "ice_matte";

  public static int ICE_REALITY_LICENSE_BIT = 71;
  

  /**
   * Keys in the properties file. The static initializer and the setters spell the same strings as
   * literals, so renaming one of these constants on its own changes nothing that is read or
   * written.
   */
  private static final String DEFAULT_LOCATION_KEY = "DefaultLocation";
  private static final String TRACKER_ID_KEY = "Tracker_Id";
  private static final String TRACKER_ADDRESS_KEY = "Tracker_Address";
  private static final int NORMAL_LIGHT_BIT = 0;
  private static final int UNIFORM_LIGHT_BIT = 8;

  
  /**
   * Type filters used to find an existing origin or avatar among the solution's children before a
   * new one is created.
   */
  private static final EntityClassFilter<IceScapesUserSettings> OriginFilter =
      new EntityClassFilter<IceScapesUserSettings>(IceScapesUserSettings.class);
  private static final EntityClassFilter<AvatarEntity> AvatarFilter =
          new EntityClassFilter<AvatarEntity>(AvatarEntity.class);
  
	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(SceneGraphTransmitter.class);
  /**
   * Set before the first load attempt, so loadLibraries does not try again, even after a failed
   * load.
   */
  private static boolean triedToLoad = false;
  
  

  /**
   * Values that updateFileName last sent. Any difference from the current solution causes a resend
   * to every avenue.
   */
  private static String cachedIceFileName;
  private static boolean cachedPrivateExperience;
  private static long cachedPossibleTrackingAreasHash = 0;
  
  /**
   * Guards the writes to trackedEntities and trackedAvatars made by command and event threads.
   * Reads on the loop thread, such as in updateSite and updateAvatar, do not take this lock.
   */
  private static Object trackedEntitiesLock = new Object();
  private static TransformableEntity[] trackedEntities =
      new TransformableEntity[SceneGraphTransmitterTrackedEntities.values().length];
  public static String AVATAR_TYPE = "Avatar_Type";
	/**
	 * Type names indexed by the tracked-entity ordinal. Index 0 names the origin type that the
	 * create command looks up; the avatar command uses AVATAR_TYPE directly.
	 */
	private static final String[] trackedEntityTypes = new String[] { "IceScapesOrigin_Type", SceneGraphTransmitter.AVATAR_TYPE };
  /**
   * Raised by setOriginModified and cleared by updateSite once the origin has been sent to the
   * avenues.
   */
  private static boolean originModified = false;
  private static IceScapesControlDialog.AnimationPeriod animationPeriod =
      new IceScapesControlDialog.AnimationPeriod();
  private static String preferredIceScapeName = null;
  private static String preferredSiteName = null;
	// Default window location and size.
	private static int preferredWindowX = 0;
  private static int preferredWindowY = 0;
  /**
   * Window size passed to the engine when it starts. It is overwritten from the properties file at
   * class load and from the closed window's size by saveWindowSizeAndPosition.
   */
  private static int preferredWindowWidth = 1600;
  private static int preferredWindowHeight = 900;

  private static final String UNIGINE_WINDOW_X = "UnigineWindowX";
  private static final String UNIGINE_WINDOW_Y = "UnigineWindowY";
  private static final String UNIGINE_WINDOW_WIDTH = "UnigineWindowWidth";
  private static final String UNIGINE_WINDOW_HEIGHT = "UnigineWindowHeight";

    /**
     * Set by close(). It makes evaluateStoppingConditions shut down whichever library is running,
     * and the exiting loop thread turns it into isClosed, which close() polls.
     */
    private static boolean requestCloseFromShutdown = false;
  private static boolean isClosed = false;

  /**
   * Raised by the 3D mouse's level action. The loop turns it into a start time for a half-second
   * leveling ramp and clears it.
   */
  private static boolean startLevelingView = false;

  /**
   * Raised while the controller buttons are pressed or held and cleared on release.
   * xboxControllerMovingSun reads them so that the probe refresh waits until the sun stops moving.
   */
  private static boolean xboxSunForward = false;
  private static boolean xboxSunReverse = false;

    /**
     * Id given to the data model listener. It stays -1 until registration, and shape updates are
     * ignored until then.
     */
    private static int listenerId = -1;
  
  /**
   * Which experiences are active. startAvenue only ORs them on, and evaluateStoppingConditions
   * clears them when the matching library stops.
   */
  private static boolean doIceReality = false;
  private static boolean doIceVR = false;
  private static boolean doIceScapes = false;

  
  /**
   * Settings loaded from ICEscapes.properties in the user registration directory. Every
   * saveProperties call rewrites the whole file from this object.
   */
  private static Properties properties;
  private static File propertiesFile;
  /**
   * Locations read from or added to the properties file. They are numbered from 1 in the file, in
   * list order.
   */
  private static List<SunPosition.EarthLocation> customLocations =
      new ArrayList<SunPosition.EarthLocation>(1);

  /**
   * Input forwarder that exists only while the local window runs. It is created in startAvenue and
   * shut down in evaluateStoppingConditions.
   */
  private static Unigine3DMouse unigine3DMouse = null;

  /**
   * Pending camera set by setCamera(float...). cameraPos also serves as the lock for these fields
   * and for setUnigineCamera, so position, target and fov are read together.
   */
  private static Point3f cameraPos = new Point3f();
  private static Point3f cameraTarget = new Point3f();
  private static float fov;
  private static boolean setUnigineCamera = false;

    /**
     * Maps each lowercased line of icetextures.inventory to its original spelling. When the remote
     * composite can load an asset, addEntityTexture sends the mapped name instead of the pixel
     * data.
     */
    private static Map<String, String> compositeAssetMap = new HashMap<>();
  // [X, Y, Z] tuple representing identified asset locations.
  private static Map<String, Point3d> trackerPositions = new HashMap<String, Point3d>();
  /**
   * Time of the last setTrackerPosition call, read and written under the trackerPositions lock. It
   * stays null until the first position arrives.
   */
  private static Calendar lastReceivedTrackerPosition;
	/**
	 * Composite ids queued by other threads and drained once per loop pass by
	 * updateResetCompositeBackgrounds.
	 */
	private static List<String> resetCompositeSubtractionBackgrounds = new ArrayList<>(1);
  /**
   * Raised by setTrackerPosition and cleared after the loop has sent every stored position.
   */
  private static boolean updateTrackerPositions = false;
  /**
   * Defaults used only when the properties file lacks the tracker keys. The static initializer
   * then writes them back to the file.
   */
  private static String iceTrackerId = "RigidBody2";
  private static String iceTrackerAddress = "10.8.100.12";
  private static String iceTrackerName = iceTrackerId + "@" + iceTrackerAddress;
    /**
     * Lock for iceTrackerName and updateIceTracker, so updateIceTracker never reads a name that is
     * only half rebuilt from the id and address.
     */
    private static Object iceTrackerObject = new Object();
  private static IceTracker iceTracker = null;
    private static boolean updateIceTracker = true;
  

  /**
   * Shared sun time and place. updateSun reads all of its fields in one block synchronized on this
   * object.
   */
  private static SunPosition sunPosition = new SunPosition();
    /**
     * This initial value is replaced by the static initializer below, which uses the saved default
     * location or a fixed fallback name.
     */
    private static String currentLocationString = !SunPosition.locations.isEmpty() ? SunPosition.locations.get(0).getName() : "Custom";
    /**
     * Last value requested for each node parameter, so getNodeParameter can answer without asking
     * the renderer. It is seeded with defaults in the static initializer.
     */
    private static HashMap<UpdateParameterKey, Double> currentUpdateParameters = new HashMap<>();
    private static long updateLightingTimerStart = -1;

  /**
   * Created when the loop thread starts, and disconnected and cleared when it exits, so it is null
   * whenever no loop thread runs.
   */
  private static IceRealityTweakerClient tweakerClient;

    static {
        // Runs once when the class loads. It reads fields declared above it (sunPosition,
        // customLocations, currentUpdateParameters), so it must stay after those declarations.
        // When the properties file is missing, the settings stay empty and every value keeps its
        // default.
        String dir = FileUtilities.getUserRegistrationDirectory();
        String filePath = dir + "ICEscapes.properties";
        propertiesFile = new File(filePath);
        properties = new Properties();
        if (propertiesFile.exists()) {
            FileInputStream propertiesInputStream = null;
            try {
                propertiesInputStream = new FileInputStream(propertiesFile);
                properties.load(propertiesInputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (propertiesInputStream != null) {
                    try {
                        propertiesInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A saved default location takes precedence over the fixed fallback. findLocation below
        // must know the chosen name, or the sun keeps the latitude, longitude and offset it
        // already had.
        String defaultLocation = properties.getProperty("DefaultLocation");
        if (defaultLocation != null) {
            currentLocationString = defaultLocation;
        } else {
            currentLocationString = "Calgary, Canada";
        }

        //get properties
        SceneGraphTransmitter.loadWindowSizeAndPositionFromProperties();
        // The custom locations are added to SunPosition.locations before findLocation runs, so a
        // saved default that names a custom location can be found.
        SceneGraphTransmitter.loadCustomLocationsFromProperties();
        SunPosition.EarthLocation foundLocation = SunPosition.findLocation(SceneGraphTransmitter.currentLocationString);
        if (foundLocation != null) {
            SunPosition sunPosition = SceneGraphTransmitter.getSunPosition();
            sunPosition.setLatitudeLongitudeGmtOffset(foundLocation.getLatitude(), foundLocation.getLongitude(), foundLocation.getGmtOffset());
        }

        // Empties the engine's temp folder left from a previous run before any engine starts.
        clearUnigineTempDir();

        // Seeds the values that getNodeParameter returns until a UI change replaces them. Nothing
        // is queued here, so these seeds are not sent to the renderer.
        currentUpdateParameters.put(new UpdateParameterKey(NodeType.Sun, LightValuesEnum.ENABLED.ordinal()), 1.0);
        currentUpdateParameters.put(new UpdateParameterKey(NodeType.Sun, LightValuesEnum.MULTIPLIER.ordinal()), 1.0);
        currentUpdateParameters.put(new UpdateParameterKey(NodeType.Sky, SkyValuesEnum.ENABLED.ordinal()), 1.0);
        currentUpdateParameters.put(new UpdateParameterKey(NodeType.Sky, SkyValuesEnum.EXTINCTION.ordinal()), 0.85);
        currentUpdateParameters.put(new UpdateParameterKey(NodeType.Sky, SkyValuesEnum.HUMIDITY.ordinal()), 0.15);
        currentUpdateParameters.put(new UpdateParameterKey(NodeType.Sky, SkyValuesEnum.TRANSITION.ordinal()), 0.15);
        currentUpdateParameters.put(new UpdateParameterKey(NodeType.VRPerformance, PerformanceParameter.ENABLED.ordinal()), 0.0);
        currentUpdateParameters.put(new UpdateParameterKey(NodeType.VRPerformance, PerformanceParameter.INNER_VISIBILITY_DISTANCE.ordinal()), 3.0);
        currentUpdateParameters.put(new UpdateParameterKey(NodeType.VRPerformance, PerformanceParameter.OUTER_VISIBILITY_DISTANCE.ordinal()), 10000.0);
        currentUpdateParameters.put(new UpdateParameterKey(NodeType.VRPerformance, PerformanceParameter.VISIBILITY_FACTOR.ordinal()), 1.0);

        // Setting the id and the address each writes the properties file and raises
        // updateIceTracker, so every class load saves the file even when nothing changed.
        String tracker_Id = properties.getProperty("Tracker_Id");
        if (tracker_Id == null) {
            tracker_Id = iceTrackerId;
        }
        String tracker_Address = properties.getProperty("Tracker_Address");
        if (tracker_Address == null) {
            tracker_Address = iceTrackerAddress;
        }
        setIceTrackerId(tracker_Id);
        setIceTrackerAddress(tracker_Address);

        //get list of all assets
        FileInputStream textureInputStream;
        try {
            // Reads the inventory relative to the working directory. If the file is missing, the
            // stack trace is printed and the map stays empty, so every texture is then sent as
            // pixels.
            textureInputStream = new FileInputStream(new File("." + File.separator + "resources" + File.separator + "data" + File.separator + "icetextures.inventory"));
            InputStreamReader isr = new InputStreamReader(textureInputStream,
                    Charset.forName("UTF-8").newDecoder());
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                compositeAssetMap.put(line.toLowerCase(), line);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
  /**
   * Created by ICEStartedHandler when the matching options are on, and cancelled by
   * ICEClosingHandler.
   */
  private static Timer icerealityAutoReconnectTimer;
  private static Timer icerealityAutomateActionsTimer;
  /**
   * The next fields are requested targets and the current fields are what the renderer last
   * loaded. updateIceScape and updateSite compare them by identity on every pass and load the
   * difference.
   */
  private static IceScapesPropertyFile.IceScape nextIceScape;
  private static IceScapesPropertyFile.IceScape currentIceScape;
  private static IceScapesPropertyFile.Site currentSite;
  private static IceScapesPropertyFile.Site nextSite;
    /**
     * Checked and cleared once per loop pass, after rendering, to ask every avenue to save its
     * world.
     */
    public static volatile boolean doSaveWorld = false;
    /**
     * Probe requests keyed by cluster hash code, in insertion order. One entry is consumed per
     * pass, oldest first, and only when updateQueue is empty.
     */
    private static LinkedHashMap<Long, Pair<ChromeCluster, MessageType>> updateEnvironmentProbesQueue = new LinkedHashMap<Long, Pair<ChromeCluster, MessageType>>();
    /**
     * Shape and camera tasks keyed by entity id, so a newer request replaces a pending one.
     * consumeUpdateQueue drains them in insertion order while holding this map's lock.
     */
    private static LinkedHashMap<Long, UpdateTask> updateQueue = new LinkedHashMap<Long, UpdateTask>();
    /**
     * Draggable tasks added while shapes are queued. They run at once, on the caller's thread, at
     * the end of addToUpdateQueue.
     */
    private static LinkedHashMap<Long, UpdateTask> updateDraggableQueue = new LinkedHashMap<Long, UpdateTask>();
    /**
     * Latest value per glass setting. Several requests before the next pass collapse into a single
     * send.
     */
    private static HashMap<IceScapesControlDialog.GlassSetting, Double> glassSettingUpdateQueue = new HashMap<IceScapesControlDialog.GlassSetting, Double>(IceScapesControlDialog.GlassSetting.values().length);
    
    /**
     * Size of updateQueue when progress was last started. The progress shown is this goal minus
     * the tasks still queued.
     */
    private static int currentProgressBarGoal = 1;
  
  


  /**
   * Non-null while the loop thread runs. The thread clears it itself just before exiting, which
   * lets openWindow create a new one.
   */
  private static volatile Thread unigineLoopThread;
    /**
     * Raised by openWindow and consumed by startAvenue on the loop thread. startRemoteNow is also
     * raised again by startAvenue to retry a failed remote start.
     */
    private static volatile boolean startLocalNow = false;
  private static volatile boolean startRemoteNow;
  /**
   * Choices handed from openWindow to the loop thread's startAvenue call.
   */
  private static boolean startVR;
  private static boolean startVive;
  private static boolean startOculus;
  private static boolean startIceScapes;
  private static boolean restartRequested;
  /**
   * Raised when openWindow has nothing new to start, so the running window is brought to the front
   * instead.
   */
  private static boolean requestBringWindowToFront;
  /**
   * Frames rendered since the loop thread started. It is reset to 0 on start and exit, and it
   * times the 150-frame delay before thumbnails.
   */
  private static long renderedCount;
    /**
     * Lifecycle flags of the local window (localState) and the remote link (remoteState); the loop
     * reads both on every pass.
     */
    private static LibraryLifeCycleState localState = new LibraryLifeCycleState();
    private static LibraryLifeCycleState remoteState = new LibraryLifeCycleState();
  /**
   * Non-null while an external client started by launchExternalProcess runs. openWindow refuses a
   * headset start while it is set.
   */
  private static Thread separate3DThread;
  private static Process externalProcess;
  private static Process samuraiProcess;
  private static Thread samuraiThread;
  /**
   * State of the fade out, camera move and fade in that updateTransitionToSceneLocation runs.
   */
  private static boolean transitioning;
  private static boolean transitioningUpdatedCamera;
  private static long transitioningStartTime;
  private static Point3d transitionEye;
  private static Vector3d transitionDirection;
  private static VRDestination currentDestination;
  /**
   * Volatile flag that lets the loop skip locking the command list on passes when nothing is
   * queued.
   */
  private static volatile boolean hasCommand;
    private static ArrayList<String> commands = new ArrayList<String>();
  private static Command createIceScapesCommand;
    /**
     * Indexed by the tracked-entity ordinal. An entry is true while a search or create command for
     * that entity is scheduled, which stops findOrCreateIceOriginEntity, called on every pass,
     * from scheduling duplicates.
     */
    private static volatile boolean[] kickedOffCreateCommand = new boolean[]{false, false};
    /**
     * The same guard, per avatar id. An entry exists only while a search or create for that avatar
     * is pending.
     */
    private static HashMap<Long, Boolean> kickedOffCreateAvatarCommand = new HashMap<Long, Boolean>();
    /**
     * Avatar entities by avatar id. They are added by the search event or the create command and
     * removed by removeAvatarEntity.
     */
    private static HashMap<Long, AvatarEntity> trackedAvatars = new HashMap<Long, AvatarEntity>();
  private static double lastTime;
    /**
     * Starts true so the first pass sends the sun. updateSun clears it, and requestSingleSunUpdate
     * or a newly loaded scape raise it again.
     */
    private static boolean updatingSun = true;
  /**
   * True while the sun animates. While it is true, updateSun runs on every pass and the controller
   * buttons do not move the sun.
   */
  private static boolean animatingSun;
  private static long animatingStartTime;
    static long startTime = System.nanoTime();
    /**
     * Turns on per-entity, per-light and per-mesh info logging in the transfer methods.
     */
    private static boolean verboseTransfer = false;
  /**
   * Set by each sun update so that the first pass after the sun stops moving refreshes all probes
   * once.
   */
  private static boolean firstTimeNotMovingSun;
  private static boolean forceUpdateLevelAndPosition;
  /**
   * Lets updateSun skip calls that come less than 15 ms after the previous one.
   */
  private static long lastUpdateSunTime;
    /**
     * Buffers for 16-value poses. Avenues fill them in updateAvatar and they are reused on every
     * pass; getCurrentPlayerMatrix reads currentPose, whose translation is in meters.
     */
    private static double[] currentPose = new double[16];
    private static double[] currentAbsolutePose = new double[16];

  /**
   * Avatar id of the local player. updateAvatar and the player-connected call in startAvenue use
   * the literal 1 for the same player.
   */
  public static final long localAvatarId = 1;

  

  /**
   * Model units are inches and the engine works in meters, so every position sent to an avenue is
   * multiplied by this value; for example, 100 in becomes 2.54 m.
   */
  public static final float INCHES_TO_METERS = 0.0254f;

  /**
   * Prefixes for the numbered custom-location keys, such as LocationName1. The code below spells
   * these prefixes as literals.
   */
  private static final String NAME_KEY = "LocationName";
  private static final String LATITUDE_KEY = "LocationLatitude";
  private static final String LONGITUDE_KEY = "LocationLongitude";
  private static final String TIMEZONE_KEY = "LocationTimeZone";
  
    /**
     * Pending thumbnails keyed by request id. A second request with the same id replaces the first
     * one.
     */
    private static LinkedHashMap<Long, ThumbnailRequest> thumbnailQueue = new LinkedHashMap<Long, ThumbnailRequest>();

    /**
     * Ids whose geometry has been sent at least once, so UpdateShapeTask asks avenues to destroy
     * only entities they have received.
     */
    private static HashMap<Long, Long> hasEverHadGeometry = new HashMap<Long, Long>();
     

  /**
   * Probe that covers the whole solution, created on first request. Its parameters and position
   * come from updateGlobalEnvProbeCommand rather than from the per-cluster defaults.
   */
  private static ChromeCluster globalEnvironmentProbe;
    private static double[] globalEnvParams = new double[SceneGraphTransmitter.EnvironmentProbeParameters.values().length];
  private static Point3d globalEnvPos;
    /**
     * Built once, with the solution that is current when the class loads. Worked example: extents
     * whose widest span is 500 in give a radius of 500 × 0.0254 = 12.7 m, a visible distance of
     * 25.4 m and a far plane of 12.7 m.
     */
    private static final Command updateGlobalEnvProbeCommand = new Command(IceApp.getCurrentSolution(), false) {
        @Override
        protected boolean doAction() throws CommandException {
            // Centers the probe between extent points 0 and 2 and pins it at a height of 60 in
            // (1.524 m) before converting to meters.
            ArrayList<Point3f> extents = calculateExtents();
            Point3d center = new Point3d(extents.get(2));
            center.add(new Point3d(extents.get(0)));
            center.scale(0.5);
            center.z = 60.0d;
            // The probe's own center stays in inches; only globalEnvPos is converted below, and
            // consumeUpdateEnvironmentProbeQueue sends globalEnvPos for this probe.
            globalEnvironmentProbe.getCenter().set(new Point3f(center));
            double maxDistance = Math.max(extents.get(2).x - extents.get(0).x, Math.max(extents.get(2).y - extents.get(0).y, extents.get(2).z - extents.get(0).z));
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_INTENSITY.ordinal()] = 0.5d;
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_DYNAMIC.ordinal()] = 0.0d;
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_RADIUS.ordinal()] = maxDistance * INCHES_TO_METERS;
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_RESOLUTION.ordinal()] = 1024d;
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_VISIBLE_DISTANCE.ordinal()] = globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_RADIUS.ordinal()] * 2;
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_ZNEAR.ordinal()] = 0.1d;
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_ZFAR.ordinal()] = globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_RADIUS.ordinal()];
            globalEnvPos = center;
            // INCHES_TO_METERS is a float, widened to double here.
            globalEnvPos.x *= INCHES_TO_METERS;
            globalEnvPos.y *= INCHES_TO_METERS;
            globalEnvPos.z *= INCHES_TO_METERS;
            // Only queues the send. The loop thread delivers it on a pass when updateQueue is
            // empty.
            requestUpdateEnvironmentProbe(globalEnvironmentProbe, MessageType.Update);
            return true;
        }
    };
  
  private static final boolean SEND_LM = false;
  
    /**
     * Maps a finish name to an engine material name. The keys are lowercase, and several finishes
     * share a material; for example, brushed metal and anodized bronze both map to
     * ice_anodized_v2. When nothing matches, getUnigineMaterialForShape falls back to ice_matte.
     */
    private static HashMap<String, String> fxFinishToUnigineMaterialMap = new HashMap<String, String>();

    static {
        fxFinishToUnigineMaterialMap.put("anodized", "ice_anodized");
        fxFinishToUnigineMaterialMap.put("anodized bronze", "ice_anodized_v2");
        fxFinishToUnigineMaterialMap.put("back-painted glass", "ice_back_painted_glass");
        fxFinishToUnigineMaterialMap.put("berman glass", "ice_berman_glass");
        fxFinishToUnigineMaterialMap.put("brushed metal", "ice_anodized_v2");
        fxFinishToUnigineMaterialMap.put("brushed nickel", "ice_anodized_v2");
        fxFinishToUnigineMaterialMap.put("chaperone", "ice_chaperone");
        fxFinishToUnigineMaterialMap.put("chrome", "ice_chrome");
        fxFinishToUnigineMaterialMap.put("clear glass", "ice_glass_v2");
        fxFinishToUnigineMaterialMap.put("corian", "ice_corian");
        fxFinishToUnigineMaterialMap.put("etched glass", "ice_frosted_glass_50");
        fxFinishToUnigineMaterialMap.put("fabric", "ice_cloth");
        fxFinishToUnigineMaterialMap.put("frosted glass", "ice_frosted_glass");
        fxFinishToUnigineMaterialMap.put("frosted glass 10", "ice_frosted_glass_10");
        fxFinishToUnigineMaterialMap.put("frosted glass 20", "ice_frosted_glass_20");
        fxFinishToUnigineMaterialMap.put("frosted glass 30", "ice_frosted_glass_30");
        fxFinishToUnigineMaterialMap.put("frosted glass 40", "ice_frosted_glass_40");
        fxFinishToUnigineMaterialMap.put("frosted glass 50", "ice_frosted_glass_50");
        fxFinishToUnigineMaterialMap.put("frosted glass 60", "ice_frosted_glass_60");
        fxFinishToUnigineMaterialMap.put("frosted glass 70", "ice_frosted_glass_70");
        fxFinishToUnigineMaterialMap.put("frosted glass 80", "ice_frosted_glass_80");
        fxFinishToUnigineMaterialMap.put("frosted glass 90", "ice_frosted_glass_90");
        fxFinishToUnigineMaterialMap.put("frosted glass 100", "ice_frosted_glass_100");
        fxFinishToUnigineMaterialMap.put("frosted glass cloud", "ice_frosted_glass_cloud");
        fxFinishToUnigineMaterialMap.put("frosted glass dew", "ice_frosted_glass_dew");
        fxFinishToUnigineMaterialMap.put("frosted glass haze", "ice_frosted_glass_haze");
        fxFinishToUnigineMaterialMap.put("frosted glass mist", "ice_frosted_glass_mist");
        fxFinishToUnigineMaterialMap.put("frosted glass snow", "ice_frosted_glass_snow");
        fxFinishToUnigineMaterialMap.put("glass", "ice_glass_v2");
        fxFinishToUnigineMaterialMap.put("glow", "ice_glow");
        fxFinishToUnigineMaterialMap.put("laminate", "ice_laminate");
        fxFinishToUnigineMaterialMap.put("lamp shade", "ice_lamp_shade");
        fxFinishToUnigineMaterialMap.put("lamp shade off", "ice_matte");
        fxFinishToUnigineMaterialMap.put("lamp shade thin", "ice_lamp_shade");
        fxFinishToUnigineMaterialMap.put("leather", "ice_leather");
        fxFinishToUnigineMaterialMap.put("light", "ice_light");
        fxFinishToUnigineMaterialMap.put("marble", "ice_marble");
        fxFinishToUnigineMaterialMap.put("matte", "ice_matte");
        fxFinishToUnigineMaterialMap.put("mirror", "ice_mirror");
        fxFinishToUnigineMaterialMap.put("painted", "ice_painted");
        fxFinishToUnigineMaterialMap.put("painted metal", "ice_painted_metal");
        fxFinishToUnigineMaterialMap.put("plastic", "ice_plastic");
        fxFinishToUnigineMaterialMap.put("shiny metal", "ice_shiny_metal");
        fxFinishToUnigineMaterialMap.put("skyline glass a", "ice_frosted_glass_50");
        fxFinishToUnigineMaterialMap.put("skyline glass se", "ice_frosted_glass_50");
        fxFinishToUnigineMaterialMap.put("thermofoil brushed", "ice_anodized_v2");
        fxFinishToUnigineMaterialMap.put("thermofoil shiny", "ice_plastic");
        fxFinishToUnigineMaterialMap.put("thermofoil smooth", "ice_laminate");
        fxFinishToUnigineMaterialMap.put("thermofoil soft", "ice_vinyl");
        fxFinishToUnigineMaterialMap.put("velvet", "ice_velvet");
        fxFinishToUnigineMaterialMap.put("veneer", "ice_veneer");
        fxFinishToUnigineMaterialMap.put("vinyl", "ice_vinyl");
        fxFinishToUnigineMaterialMap.put("whiteboard", "ice_whiteboard");
        fxFinishToUnigineMaterialMap.put("wrapture carbon", "ice_plastic");
        fxFinishToUnigineMaterialMap.put("wrapture glitz", "ice_plastic");
        fxFinishToUnigineMaterialMap.put("wrapture lux", "ice_plastic");
        fxFinishToUnigineMaterialMap.put("wrapture penny", "ice_plastic");
        fxFinishToUnigineMaterialMap.put("wrapture raven", "ice_plastic");
    }
  
  /**
   * Set by updateUniformLightingCommand after the extents are computed. The loop thread waits for
   * it at start and clears it when it sends the lights.
   */
  private static boolean updateUniformLighting;
    /**
     * Light ids reserved from IDPool for the uniform lights. The list grows or shrinks to match
     * the lights built on each update; lightGridIds does the same for grid lights.
     */
    private static ArrayList<Long> uniformLightIds = new ArrayList<Long>();
    /**
     * Starts true so the grid is sent on the first pass when the renderer is enabled.
     */
    private static boolean updateAutomaticArrayOfLights = true;
    private static ArrayList<Long> lightGridIds = new ArrayList<Long>();
  
  /**
   * Volatile fast-path flag for sunAndSkyParams, which holds changes in request order.
   */
  private static volatile boolean updateSunAndSkyParams;
    private static LinkedList<UpdateParameter> sunAndSkyParams = new LinkedList<UpdateParameter>();
  
  private static boolean useTimeSettingsFromSite;
  private static boolean requestResetNodeParams;
    private static boolean worryAboutDST = true;

    private static boolean useUniformLighting = true;
  private static boolean useLightGridLighting;
    /**
     * Indexed by UniformLightingParam ordinal: ambient occlusion intensity and radius, and the
     * brightness of the three uniform lights (B1, B2 and B3).
     */
    public static double[] uniformLightingParameters = new double[UniformLightingParam.values().length];

    static {
        uniformLightingParameters[UniformLightingParam.AO_INTENSITY.ordinal()] = 0.8;
        uniformLightingParameters[UniformLightingParam.AO_B1.ordinal()] = 0.6;
        uniformLightingParameters[UniformLightingParam.AO_B2.ordinal()] = 0.5;
        uniformLightingParameters[UniformLightingParam.AO_B3.ordinal()] = 0.3;
        uniformLightingParameters[UniformLightingParam.AO_RADIUS.ordinal()] = 1.0;
    }
  /**
   * Extent points from the last run of updateUniformLightingCommand. The field is null until that
   * command first runs, which is why the loop thread waits before starting a library.
   */
  private static ArrayList<Point3f> uniformLightingExtents;
  
    /**
     * Computes the extents on the command thread, refreshes the COG value sent to the avenues, and
     * then raises the flag that the loop thread consumes.
     */
    private static final Command updateUniformLightingCommand = new Command(IceApp.getCurrentSolution(), false) {
        @Override
        protected boolean doAction() throws CommandException {
            uniformLightingExtents = calculateExtents();
            updateCenterOfGeometry();
            updateUniformLighting = true;
            return true;
        }
    };
  
    /**
     * Indexed by RenderParam ordinal and sent as a whole by updateRenderSettingsParams.
     */
    public static double[] renderParameters = new double[RenderParam.values().length];

    static {
        // Preset 8 also raises requestUpdateRenderParams. That field is declared below without an
        // initializer, so it keeps the value true, and the first loop pass sends these defaults.
        setRenderPreset8();
    }
  private static boolean requestUpdateRenderParams;
  
    /**
     * Neuron entities registered by callers. neuronsClone is a reused snapshot list handed out by
     * getPerceptionNeuronEntities.
     */
    private static ArrayList<PerceptionNeuronEntity> neurons = new ArrayList<PerceptionNeuronEntity>();
    private static ArrayList<PerceptionNeuronEntity> neuronsClone = new ArrayList<PerceptionNeuronEntity>();

  private static boolean requestUpdateNeuronViewMatrix;
  /**
   * 12-value row-major matrix from getMatrixArray, sent once per request by
   * updateNeuronViewMatrix.
   */
  private static double[] neuronViewMatrix ;

    private static SceneGraphTransmitterDataModelListener dataModelListener = null;
    

  
  /**
   * Inverse of INCHES_TO_METERS, used to bring engine poses back into model inches; for example, 1
   * m becomes 39.37 in.
   */
  public static final float METERS_TO_INCHES = 39.37008f;
  
  /**
   * Frame count recorded by continueThumbnailUpdates. A value of 0 blocks thumbnails, and
   * clearedSolution resets it to 0.
   */
  private static long allowThumbnailUpdates;

    /**
     * The ordinal is sent as the node id in updateNodeParameter. Each node's values are indexed by
     * a separate enum; the static initializer uses LightValuesEnum for Sun, SkyValuesEnum for Sky
     * and PerformanceParameter for VRPerformance.
     */
    public static enum NodeType {

        Sun, Sky, VRPerformance
    }

    public static enum PerformanceParameter {

        ENABLED, INNER_VISIBILITY_DISTANCE, VISIBILITY_FACTOR, OUTER_VISIBILITY_DISTANCE
    }

    public static enum SkyValuesEnum {

        ENABLED, POS_X, POS_Y, POS_Z, HUMIDITY, TRANSITION, EXTINCTION
    }

    public static enum UniformLightingParam {

        AO_INTENSITY, AO_B1, AO_B2, AO_B3, AO_RADIUS
    }

	/**
	 * Stops the automatic reconnect and action timers when the application announces that it is
	 * closing. A timer is cancelled only while its option is still on.
	 */
	private static class ICEClosingHandler implements IceSubscriber {
		@Override
		public void receive(String event, Object data) {
			if (IceApp.icereality_autoreconnect_enabled) {
				if (icerealityAutoReconnectTimer != null) {
					icerealityAutoReconnectTimer.cancel();
				}
			}

			if (IceApp.icereality_automate_actions_enabled) {
				if (icerealityAutomateActionsTimer != null) {
					icerealityAutomateActionsTimer.cancel();
				}
			}
		}
	}

	/**
	 * Queued in place of a shape task for CameraEntity instances. The constructor copies both
	 * points, so later changes by the caller do not affect the queued values.
	 */
	public static class UpdateCameraTask implements UpdateTask
	{
		private String compositeId;
		private Point3f cameraPos;
		private Point3f targetPos;
		private float fov;

		public UpdateCameraTask(String compositeId, Point3f cameraPos, Point3f targetPos, float fov)
		{
			this.compositeId = compositeId;
			this.cameraPos = new Point3f(cameraPos);
			this.targetPos = new Point3f(targetPos);
			this.fov = fov;
		}


		/**
		 * Scaling happens when the task executes and acts on the task's own copies, so the queue
		 * holds inch values until the loop thread runs it.
		 */
		@Override
		public void execute() {
			// camera location need to be in meters
			cameraPos.scale(INCHES_TO_METERS);
			targetPos.scale(INCHES_TO_METERS);
			for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
			{
				avenue.setCameraParameters(compositeId, cameraPos, targetPos, fov);
				
			}
		}
	}

	public static IceRealityTweakerClient getTweakerClient() {
		return tweakerClient;
	}

	/**
	 * Loads the native libraries once. If one fails, the libraries after it are not attempted, and
	 * the error is only logged.
	 */
	public static void loadLibraries()
	{
		if (!triedToLoad) {
			triedToLoad = true;
			try {
				loadDll("x86/NeuronDataReader", "x64/NeuronDataReader");
				loadDll("x86/d3dcompiler_47", "x64/d3dcompiler_47");
				loadDll("x86/openvr_api", "x64/openvr_api");
				loadDll("Unigine_x86", "Unigine_x64");

				System.loadLibrary("opencv_ffmpeg310_64");
				System.loadLibrary("opencv_world310");
				loadDll("UnigineLibrary", "UnigineLibrary64");
			} catch (UnsatisfiedLinkError e) {
				// no engine on this computer: the program goes on without it (the remote link needs none)
				logger.info("3D engine libraries not available: " + e.getMessage());
			}
		}
	}

	/**
	 * Subscribes the start and close handlers. ICEStartedHandler sets up the optional connection
	 * and timers, and ICEClosingHandler cancels the timers.
	 */
	public static void registerForIceBoxEvents() {
		IceBoxEventBroadcaster.get().subscribe("ICE Started", new ICEStartedHandler());
		IceBoxEventBroadcaster.get().subscribe("ICE Closing", new ICEClosingHandler());
	}

	/**
	 * Loads the helper library that the isOculusDetected check calls, choosing the 32-bit or
	 * 64-bit name the same way loadDll does.
	 */
	public static void loadAppOculus()
	{
		loadDll("ovrUtils2ice_x86", "ovrUtils2ice_x64");
	}

	public static boolean isOculusDetected() {
		loadAppOculus();

		return OvrOculusUtils.isOvrDectected();
	}

	public static boolean isViveDetected() {
		return OpenVRLibrary.isHmdPresent();
	}

	// Empties the ICE_Unigine temp folder, creating it if it does not exist
	public static void clearUnigineTempDir() {
		// Falls back to the folder of a fresh temp file when the tmpdir property cannot be read.
		// Only plain files are deleted; subfolders are left in place.
		String tmpDir = null;

		try {
			tmpDir = System.getProperty("java.io.tmpdir");
		} catch (Exception e) {
			// Catch any errors, for example if the file permissions don't exist
			try {
				File tempFile = File.createTempFile("_ICE_tmp0218","txt");
				if (tempFile != null) {
					tmpDir = tempFile.getParent();
				}

			} catch (Exception e2) {

			}
		}
		String iceScapesDirPath = "";
		if (tmpDir != null) {
			iceScapesDirPath = tmpDir+"ICE_Unigine\\";
		}

		File iceScapesDir = new File(iceScapesDirPath);
		if (iceScapesDir.exists()) {
			File[] files = iceScapesDir.listFiles();
			for (int ii = 0; ii < files.length; ii++){
				if (files[ii].isFile()){
					files[ii].delete();
				}
			}
		}
		else
		{
			iceScapesDir.mkdir();
		}



	}

	/**
	 * Chooses the library name by architecture: os.arch values containing 86, such as x86, load
	 * the first name, and others, such as amd64, load the second. System.loadLibrary throws
	 * UnsatisfiedLinkError when the library is absent, so the success message is logged only after
	 * a load succeeds.
	 */
	public static void loadDll(String name32, String name64)
	{
		String arch = System.getProperty("os.arch");
		String name = arch.contains("86") ? name32 : name64;
		System.loadLibrary(name);
		logger.info(name + ".dll successfully loaded.");
	}

	/**
	 * An id of -1 means the entity's own unique id is used.
	 */
	public static void addToUpdateQueue(IceEntity entity, java.util.List<Shape3D> shapesList){
		addToUpdateQueue(entity, shapesList, -1);
	}

	/**
	 * Queues one entity's shapes for the loop thread, or a removal when shapesList is null, keyed
	 * by id so that only the newest request per entity is kept. It returns at once while no data
	 * model listener is registered, and for entities that belong to a solution other than the main
	 * one.
	 */
	public static void addToUpdateQueue(IceEntity entity, java.util.List<Shape3D> shapesList, long id)
	{
		int mainSolution = 0;
		if (listenerId == -1) {
			return;
		}

		if (entity != null) {
			Solution solution = NodeAspectUtilities.getSolution(entity);
			if (solution != null && !solution.isMainSolution)
				return;
		}

		synchronized (updateQueue)
		{
			// delay means a task will be queued. It is false only when no engine runs and
			// shapesList is null; in that case any pending task for the entity is dropped instead
			// of replaced.
			boolean delay = false;
			// An id of -1 from the id aspect is replaced by the entity's hash code, and an
			// explicit id argument overrides both.
			long entityId = IdAspectUtilities.getEntityUniqueId(entity);
			// Hack for now, need to track down why some items still have an invalid ID
			if (entityId == -1) {
				entityId = entity.hashCode();
			}
			if (id != -1) {
				entityId = id;
			}
			if (isUnigineThreadRunning()) {
				delay = true;
			}
			else if (shapesList == null) {
				if (updateQueue.get(entityId) != null) {
					updateQueue.remove(entityId);
				}
			}
			else {
				delay = true;
			}
			
			if (delay) {
				// Remove any pending update for the same entity - we're putting in a new one
				updateQueue.remove(entityId); 
				
				// Cameras get a camera task and calibration markers get nothing. Every other
				// entity gets a shape task, unless its render visibility mode is NONE.
				if (entity instanceof CameraEntity) {
          CameraEntity camera = (CameraEntity)entity;
          updateQueue.put(entityId, new UpdateCameraTask(
              camera.getCompositeId(),
              camera.getCameraPosition(),
              camera.getCameraTarget(),
              camera.getFOV()));
				}
        else if (entity instanceof WorldCalibrationMarker) {
          // Calibration markers are not queued here.
        }
				else {
					IceRenderVisibilityModeAspect renderAspect = entity.findAspect(IceRenderVisibilityModeAspect.class);
					if ( (renderAspect == null) || (renderAspect.getRenderVisibilityMode() != InitializeEntityCommandInvoker.RenderMode.NONE)) {
					  
					  // If it is shown
						long parent_id = -1;
						EntityObject parent = null;
						if (entity instanceof EntityObject)
						{
							// The topmost parent's id is passed as the group id of the shape task
							// and as the parent of the draggable task.
							parent = ((EntityObject)entity).getTopmostParentEntity();
							
							parent_id = IdAspectUtilities.getEntityUniqueId(parent);
						}
						updateQueue.put(entityId, new UpdateShapeTask(entityId, parent_id, new Pair<IceEntity, java.util.List<Shape3D>>(entity, shapesList)));
						if (parent != null && shapesList != null) {
							// since it has shapes, this is the draggable shape representing this
							updateDraggableQueue.put(entityId, new UpdateDraggableTask(parent, parent_id));
						}
					}
				}
			}

			// While an engine runs, a status window counts up to the current queue size. Its label
			// lists the active engines joined by commas: the remote link when it is started, and
			// the scapes or VR mode when the local window is started.
			int goal = updateQueue.size();
			if (goal > 0) {
				if (isUnigineThreadRunning()) {
					String engine = "";
					if (remoteState.isStarted) {
						engine = "ICEreality";
					}
					if (localState.isStarted && doIceScapes) {
						engine += ((engine.length() > 0) ? ", " : "");
						engine += "ICEscapes";
					}
					if (localState.isStarted && doIceVR) {
						engine += ((engine.length() > 0) ? ", " : "");
						engine += "ICEvr";
					}
					IceProgressManager.startProgressStatus("Updating " + engine + "...", goal, IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES, false);
				}
				else {
					IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);
				}
				currentProgressBarGoal = goal;
			}
			else {
				IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);
				currentProgressBarGoal = 1;
			}

			if (updateQueue.isEmpty()) {

			}
		}
		
		// Draggable tasks run here on the calling thread, outside the updateQueue lock, and the
		// queue is cleared afterwards.
		synchronized (updateDraggableQueue)  {
			for (UpdateTask update : updateDraggableQueue.values())
			{
				update.execute();
			}
			updateDraggableQueue.clear();
		}
	}

	public static void updateShapesInGroup(IceBranchGroup group)
	{
		updateShapesInGroup(group, -1);
	}

	public static void updateShapesInGroup(IceBranchGroup group, long primI)
	{
		updateShapesInGroup(group, false, primI);
	}

	public static void updateShapesInGroup(IceBranchGroup group, boolean forceUpdate)
	{
		updateShapesInGroup(group, forceUpdate, -1);
	}

	/**
	 * Uses the group's own entity as the paintable. Like the other overloads, it does nothing
	 * until the data model listener has an id.
	 */
	public static void updateShapesInGroup(IceBranchGroup group, boolean forceUpdate, long primI)
	{
		if (listenerId == -1) {
			return;
		}
		updateShapesInGroup(group, group.getIceEntity(), forceUpdate, primI);
	}

	public static void updateShapesInGroup(Group group, Paintable paintable, long primI)
	{
		updateShapesInGroup(group, paintable, false, primI);
	}

	/**
	 * Sends a group's active shapes for an entity. Transformable entities are sent only when they
	 * are dirty for this listener, and the flag is cleared here, so a second call without a change
	 * sends nothing. An empty list with forceUpdate queues a removal; without forceUpdate the
	 * empty list is queued, and UpdateShapeTask then skips it.
	 */
	public static void updateShapesInGroup(Group group, Paintable paintable, boolean forceUpdate, long primI)
	{
		if (listenerId == -1) {
			return;
		}

		if (paintable instanceof IceEntity)
		{
			boolean updateEntity = true;
			if (paintable instanceof TransformableEntity) {
				TransformableEntity transformable = (TransformableEntity)paintable;
				// Determine if it needs an update
				updateEntity = transformable.isDirty(listenerId);
				// Mark it clean
				transformable.setNotDirty(listenerId);
			}

			if (updateEntity) {
				java.util.List<Shape3D> shapes = Utility3D.collectActiveShapes(group);

				if (shapes.isEmpty() && forceUpdate) {
					// send null shapesList to cause removing from scene
					addToUpdateQueue((IceEntity)paintable, null, primI);
				}
				else {
					addToUpdateQueue((IceEntity)paintable, shapes, primI);
				}
			}
		}
	}

	/**
	 * On every pass, re-sends the world transform of each shape of each real-time entity, holding
	 * the 3D view read lock and the entity set's own lock. Moving items therefore update without
	 * going through the update queue.
	 */
	private static void updateRealTimeEntities()
	{
		try
		{
			ControlView3D.getReadLock();
			Set<ControlView3D.RealTimeEntity> localRealTimeEntities = ControlView3D.getRealTimeEntities();
			synchronized (localRealTimeEntities)
			{
				Point3d offsetOrigin = getOffsetOrigin();

				for (ControlView3D.RealTimeEntity ict : localRealTimeEntities)
				{
					TransformableEntity entity = (TransformableEntity)ict;
					IceIdAspect id = entity.findAspect(IceIdAspect.class);

					java.util.List<Shape3D> list = ict.provideShapes();
					if ( list != null )
					{
						// Multiplying by the inverse view matrix puts the shape transform in the
						// same space as transferEntity, which also starts from
						// Xith3DViewTransform's inverse view matrix.
						Matrix4f cameraInv = new Matrix4f(Xith3DViewTransform.getInverseViewMatrix());

						for ( int j = 0; j < list.size(); j++ )
						{
							Matrix4f localXform = MathLibraryConversions.toJavaMatrix4f(list.get(j).getWorldTransform());
							Matrix4f xform = new Matrix4f(cameraInv);
							xform.mul(localXform);
							// scale translation from inches to meters, then apply the offset origin
							xform.m03 = (float) (xform.m03 * .0254f + offsetOrigin.x);
							xform.m13 = (float) (xform.m13 * .0254f + offsetOrigin.y);
							xform.m23 = (float) (xform.m23 * .0254f + offsetOrigin.z);

							// Sends the 3x4 row-major part of the matrix. j is the shape's index
							// in the list that provideShapes returned.
							double[] matrix = getMatrixArray(new Matrix4d(xform));
							for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
							{
								avenue.updateEntityTransforms(id.getUniqueId(), j, matrix);
							}
						}
					}
				}
			}
		}
		finally
		{
			ControlView3D.releaseReadLock();
		}

	}


	/**
	 * True while either library is started or the loop thread exists, so it stays true during the
	 * shutdown pass, before the thread clears its field.
	 */
	public static boolean isUnigineThreadRunning(){
		return (localState.isStarted || remoteState.isStarted || unigineLoopThread != null);
	}

	public static boolean isUnigineWindowOpen() {
		return localState.isStarted;
	}

	public static boolean isRemoteServerRunning() {
		return remoteState.isStarted;

	}

	/**
	 * renderedCount resets to 0 when the loop starts and when it exits, so this is false until the
	 * first frame after a start.
	 */
	public static boolean hasRenderedScene() {
		return (renderedCount > 0);
	}

	/**
	 * ErrorDownloading lets openWindow add an empty scape when nothing could be loaded.
	 */
	public static enum AvailableScapesErrorCode
	{
		None,
		ErrorDownloading
	}

	/**
	 * downloadAdditional tells IceScapesPropertyFile.loadFile that fresh files were just fetched.
	 */
	private static class AvailableScapesResult
	{
		public boolean downloadAdditional = false;
		public AvailableScapesErrorCode error = AvailableScapesErrorCode.None;
		
		public AvailableScapesResult()
		{
			 downloadAdditional = false;
			 error = AvailableScapesErrorCode.None;
		}
	}

	/**
	 * The ordinals index the feedback array that the loop passes to each avenue's render call and
	 * that consumeFeedback reads on the next pass.
	 */
	public static enum Feedback
	{
		REMOTE_LEFT_BUTTON,
		REMOTE_RIGHT_BUTTON,
		CONTROLLER_0_GRIP,
		CONTROLLER_0_TRIGGER,
		CONTROLLER_0_DPAD_LEFT,
		CONTROLLER_0_DPAD_RIGHT,
		CONTROLLER_0_DPAD_UP,
		CONTROLLER_0_DPAD_DOWN,
		CONTROLLER_1_GRIP,
		CONTROLLER_1_TRIGGER,
		CONTROLLER_1_DPAD_LEFT,
		CONTROLLER_1_DPAD_RIGHT,
		CONTROLLER_1_DPAD_UP,
		CONTROLLER_1_DPAD_DOWN
	}

	/**
	 * Entry point for the UI. It checks for a headset and other prerequisites, loads scape data,
	 * chooses the scape and site, records what to start, and creates the loop thread if none runs.
	 * vr and pScapes start the local window and pDebugOnly starts the remote link; headset and
	 * pScapesDevelopment need the remote link to be running already and may launch an external
	 * client.
	 */
	public static void openWindow(final boolean vr, final boolean headset, final boolean pScapes, final boolean pScapesDevelopment, final boolean pDebugOnly)
	{
		boolean openResult = false;
		boolean isVive = false;
		boolean knownViewer = true;

		// For a VR request, the isOculusDetected check runs first; OpenVR is loaded and probed
		// only when that check fails.
		if (vr || headset)
		{
			openResult = isOculusDetected();
			if (!openResult)
			{
				OpenVRLibrary.loadLibraries();
				isVive = isViveDetected();
			}
		}

		if ((vr || headset) && !openResult && !isVive)
		{
			IceOptionPane.showMessageDialog(
				IceBoxApp.getAAppFrame(),
				"<html><body>ICEvr cannot detect a compatible head-mounted display or software.<br/>Make sure your virtual reality hardware and software are compatible with ICE.<br/>For assistance contact <a href=\"mailto:support@vendor.example\">support@vendor.example</a> or call 1-800-555-0100.</body></html>", "Cannot Start Virtual Reality",
				JOptionPane.WARNING_MESSAGE
			);
			resetUIButtons();
			knownViewer = false;
		}
		else
		{
			// Headset and development modes work through the remote link, so they are refused
			// until it runs. A headset start is also refused while an external client launched
			// earlier is still running.
			if(!remoteState.isStarted && (headset || pScapesDevelopment))
			{
				IceOptionPane.showMessageDialog(
					IceBoxApp.getAAppFrame(),
					"<html><body>You must start ICEreality first.</body></html>", "Cannot Start ICEvr or ICEscapes",
					JOptionPane.INFORMATION_MESSAGE
				);
				resetUIButtons();
				knownViewer = false;
			}
			else if(separate3DThread != null && headset)
			{
				IceOptionPane.showMessageDialog(
					IceBoxApp.getAAppFrame(),
					"Cannot start both ICEscapes and ICEvr or two instances at the same time on the same machine.", "Cannot Start ICEvr or ICEscapes",
					JOptionPane.INFORMATION_MESSAGE
				);
				resetUIButtons();
				knownViewer = false;
			}


			if(knownViewer)
			{

				final boolean isOculus = openResult;
				final boolean isVive2 = isVive;
				loadLibraries();
				SceneGraphTransmitter.createDataModelListener();
				ControlView3D.start3DWithoutOpeningWindow();
				final Solution sol = IceApp.getCurrentSolution();
				ControlView3D control3D = ControlView3D.getControlView3D();

				boolean startLocal = false;
				boolean startRemote = false;

				int openInstances = 1;
				if(localState.isStarted || remoteState.isStarted)
				{
					openInstances = 0;
				}

				// Decides what this call starts: a local window for vr or pScapes, the remote link
				// for pDebugOnly, or nothing when the requested one is already running.
				if (localState.isStarted && (vr || pScapes))
				{
					//already running locally
				}
				else if (!localState.isStarted && (vr || pScapes))
				{
					startLocal = true;
				}
				else if (remoteState.isStarted && pDebugOnly)
				{
					//already running remotely
				}
				else if (!remoteState.isStarted && pDebugOnly)
				{
					startRemote = true;
				}

				if (startLocal || startRemote || headset || pScapesDevelopment)
				{
					// Refreshes the scape list from the server and reloads the data file. When
					// downloading failed and no scapes loaded, an empty scape is added.
					AvailableScapesResult scapesResult = updateAvailableIceScapes();
					sol.setDirty(listenerId);
					control3D.rebuildScene();
					List<String> errors = new ArrayList<>();
					IceScapesPropertyFile.loadFile(IceScapesControlDialog.getIceScapesDataFile(), errors, scapesResult.downloadAdditional, IceScapesControlDialog.getIceScapesDataFolder());
					if (scapesResult.error == AvailableScapesErrorCode.ErrorDownloading && IceScapesPropertyFile.getIceScapes().size() == 0)
					{
						IceScapesPropertyFile.addEmptyScape();
					}
					if(errors.size() > 0)
					{
						StringBuilder sb = new StringBuilder();
						for(String error : errors)
						{
							sb.append(error);
							sb.append("\n");
						}
						if(pScapes || pScapesDevelopment)
						{
							IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), "Errors in ICEscapes data:\n" + sb.toString());
						}
						else
						{
							logger.info(sb.toString());
						}
					}
				}

				// With no scapes, the call stops here in any scape or VR mode, before the start
				// flags or a loop thread are set.
				if ((vr || pScapes || headset || pScapesDevelopment || IceApp.demosAndShows) && IceScapesPropertyFile.getIceScapes().size() == 0)
				{
					return;
				}
				else
				{
					if(vr || headset || pScapes || pScapesDevelopment || pDebugOnly)
					{
						IceScapesControlDialog.open(
							pDebugOnly || IceApp.demosAndShows ? IceScapesControlDialog.ControlDialogMode.Server : (doIceScapes || pScapes || pScapesDevelopment) ? IceScapesControlDialog.ControlDialogMode.IceScapes : IceScapesControlDialog.ControlDialogMode.VROnly);
					}
					SceneGraphTransmitter.findOrCreateIceOriginEntity();
					// A scape and site are chosen only when nothing runs yet: a preferred scape
					// and site set earlier take precedence, otherwise the default VR or regular
					// scape and its default site. The current values are set to null so the loop
					// sees a change and loads them.
					if (!localState.isStarted && !remoteState.isStarted)
					{
						if (preferredIceScapeName != null)
						{
							nextIceScape = currentIceScape = IceScapesPropertyFile.getIceScape(preferredIceScapeName);
							preferredIceScapeName = null;
							if (preferredSiteName != null && currentIceScape != null)
							{
								nextSite = currentIceScape.getSite(preferredSiteName);
								preferredSiteName = null;
							}
						}
						if (nextIceScape == null)
						{
							nextIceScape = vr || headset || pDebugOnly ? IceScapesPropertyFile.getDefaultVRIceScape() : IceScapesPropertyFile.getDefaultIceScape();
						}
						currentIceScape = null;

						if (nextSite == null && nextIceScape != null)
						{
							nextSite = nextIceScape.getDefaultSite();
						}
						currentSite = null;

						if (nextIceScape == null)
						{
							IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "Missing ICEscapes.");
							return;
						}
					}
					//nothing new to start, so bring the already running window to the front
					if (!startLocal && !startRemote)
					{
						requestBringWindowToFront = true;
					}
					if (headset || pScapesDevelopment)
					{
						if (IceApp.demosAndShows)
						{
							launchExternalProcess(headset, pScapesDevelopment);
						}
					}
					if (IceApp.LAUNCH_SAMURAI_AUTOMATICALLY && pDebugOnly && samuraiThread == null)
					{
						launchSamurai();
					}
					IceScapesControlDialog.requestUpdateUI();

					// These fields hand the choices to the loop thread, which calls startAvenue
					// while either start flag is set; a thread that is already running picks them
					// up on its next pass.
					SceneGraphTransmitter.startVR = vr;
					SceneGraphTransmitter.startVive = isVive2;
					SceneGraphTransmitter.startOculus = isOculus;
					SceneGraphTransmitter.startIceScapes = pScapes;
					startLocalNow = startLocal;
					startRemoteNow = startRemote;

					final ProfileBroker profileBroker = ProfileBroker.getProfileBroker();
					// Profile counters are reset only when a new loop thread is about to be
					// created.
					if ((vr || pScapes || startRemote) && unigineLoopThread == null)
					{
						profileBroker.reset("iceVRRunningTime");
						profileBroker.reset("iceVRDeviceType");
						profileBroker.reset("iceVRFlavours");

					}
					if (vr || headset)
					{
						profileBroker.add("iceVRDeviceType", isOculus ? "Oculus Rift" : "HTC Vive");
					}
					if((vr || pScapes || startRemote) && unigineLoopThread == null)
					{
						// Most avenue calls are made from this thread; other threads mostly set
						// the flags and queues that it reads here.
						unigineLoopThread = new Thread("UnigineLoopThread")
						{
							@Override
							public void run()
							{
								logger.info("Unigine looping thread started.");
								renderedCount = 0;
								long levelFraction_startTime = 0L;
								double[] leveling = new double[Feedback.values().length];

								final long unigineStartedForTimeDiff = System.currentTimeMillis();
								profileBroker.add("iceVRLaunched", new Date());

								// Requests uniform lighting and waits in 100 ms steps until the
								// command has computed the extents, because
								// updateCenterOfGeometry, called from startAvenue, reads them.
								tweakerClient = new IceRealityTweakerClient();
								requestUpdateUniformLighting();
								while (!updateUniformLighting)
								{
									try
									{
										Thread.sleep(100);
									}
									catch (InterruptedException e)
									{
									}
								}
								SceneGraphTransmitterAvenueManager.resetAvenuesChangedCache();

								while (true)
								{
									// On each pass: start pending libraries, then evaluate close
									// requests. While a remote start is pending, including a retry
									// after a failed experience start, the rest of the pass is
									// skipped, so the thread cannot exit in between.
									if (startLocalNow || startRemoteNow)
									{
										startAvenue(startVR, startIceScapes, startOculus, startVive);
									}
									evaluateStoppingConditions();
									if (startRemoteNow)
									{
										continue;
									}
									// With both libraries stopped, the thread reports its running
									// time, clears its state and returns. close() waits for the
									// isClosed flag set here.
									if (!localState.isStarted && !remoteState.isStarted)
									{
										logger.info("Unigine looping thread in the process of closing.");

										tweakerClient.disconnect();
										tweakerClient = null;
										IceApp.resetExperienceInfo();

										// The difference is in milliseconds, and integer division
										// by 1000 gives whole seconds; for example, 125400 ms is
										// reported as 125seconds.
										final long timeDifferenceSeconds = ((System.currentTimeMillis() - unigineStartedForTimeDiff));
										final DecimalFormat df = new DecimalFormat("#");

										profileBroker.add("iceVRRunningTime", df.format(timeDifferenceSeconds / 1000) + "seconds");

										try
										{
											// Registers this thread with the command registry
											// while the profile report command runs, and
											// unregisters it even if the report throws.
											IceCommandThreadRegistry.registerThread(Thread.currentThread());
											CommandModule.getInstance().executeProfileReportCommand(IceBoxApp.getCurrentSolution(), true);
										}
										finally
										{
											IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
										}

										SceneGraphTransmitter.clearUnigineTempDir();
										unigineLoopThread = null;
										renderedCount = 0;
										IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);

										if (requestCloseFromShutdown)
										{
											isClosed = true;
										}
										requestCloseFromShutdown = false;

										logger.info("Unigine looping thread closed.");
										return;
									}

									updateFileName();

									tweakerClient.processMessages();

									if (requestBringWindowToFront)
									{
										requestBringWindowToFront = false;
										for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
										{
											avenue.bringWindowToFront();
										}
									}

									// A forced reload of level and position is taken once and
									// cleared before it is used.
									boolean forceUpdateLevel = false;
									if (forceUpdateLevelAndPosition)
									{
										forceUpdateLevel = true;
										forceUpdateLevelAndPosition = false;
									}
									// The scape is handled before the site, so a site belonging to
									// a new scape is sent after that scape's level load in the
									// same pass.
									updateIceScape(forceUpdateLevel);
									updateSite(forceUpdateLevel);
									updateResetCompositeBackgrounds();
									consumeFeedback(leveling);

									if (localState.isStarted)
									{
										updateAvatar();
									}

									consumeConsoleCommands();

									updateAutomaticArrayOfLights();

									updateUniformLighting();

									updateRenderSettingsParams();

									// Only one kind of queued work runs per pass, in priority
									// order: shape updates, then one environment probe, then
									// thumbnails once more than 150 frames have passed since
									// continueThumbnailUpdates.
									if (!updateQueue.isEmpty())
									{
										consumeUpdateQueue();
									}
									else if (updateQueue.isEmpty() && !updateEnvironmentProbesQueue.isEmpty())
									{
										consumeUpdateEnvironmentProbeQueue();
									}
									else if (allowThumbnailUpdates != 0 && (renderedCount - allowThumbnailUpdates > 150))
									{
										consumeThumbnailQueue();
									}

									updateGlassSettings();

									updateRealTimeEntities();

									updateNeuronViewMatrix();

									if (updateTrackerPositions)
									{
										updateTrackerPositions();
									}

									// Sun and sky updates run for the local scapes mode, or for
									// the remote link when demos mode or registration bit 64 is
									// on.
									if (doIceScapes || (doIceReality && (IceApp.demosAndShows || IceBoxConfiguration.isRegistrationBitOn(64))))
									{
										if (updatingSun || animatingSun)
										{
											updateSun();
										}
										else
										{
											// Once the sun has stopped and neither the slider nor
											// the controller is moving it, the probes are
											// refreshed one time.
											if (firstTimeNotMovingSun && !IceScapesControlDialog.isSliderMoving() && !xboxControllerMovingSun())
											{
												firstTimeNotMovingSun = false;
												requestUpdateAllProbes();
											}
										}
										consumeSunAndSkyParams();
									}

									// Leveling ramps over half a second. For example, 0.25 s after
									// the start the fraction is 0.5; at 0.5 s it is clamped to 1
									// and the start time is cleared, so later passes send 0.
									if (startLevelingView)
									{
										levelFraction_startTime = System.nanoTime();
										startLevelingView = false;
									}
									if (levelFraction_startTime != 0L)
									{
										double levelFraction_endTime = (System.nanoTime() - levelFraction_startTime) * 1E-9;
										if (levelFraction_endTime > 0.5)
										{
											levelFraction_endTime = 0.5;
											levelFraction_startTime = 0L;
										}
										double levelFraction = levelFraction_endTime / 0.5;
										for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
										{
											avenue.levelCameraView(levelFraction);
										}
									}
									else
									{
										for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
										{
											avenue.levelCameraView(0);
										}
									}
									updateTransitionToSceneLocation();

									for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
									{
										avenue.update();
									}

									// Feedback is cleared just before render, so the array handed
									// to the avenues starts from zeros on every frame.
									clearFeedback(leveling);

									for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
									{
										avenue.render(leveling);
									}

									// Camera requests are applied after rendering, under the same
									// lock that setCamera writes with, so position, target and fov
									// are sent as one set.
									synchronized (cameraPos)
									{
										if (setUnigineCamera)
										{
											for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
											{
												avenue.setUnigineCamera(cameraPos.x, cameraPos.y, cameraPos.z, cameraTarget.x, cameraTarget.y, cameraTarget.z, fov);
											}
											setUnigineCamera = false;
										}
									}
									if (doSaveWorld)
									{
										doSaveWorld = false;
										for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
										{
											avenue.saveWorld();
										}
									}

									// A remote-only link with nothing queued sleeps 5 ms per pass,
									// so the loop does not spin without pause.
									renderedCount++;
									if (remoteState.isStarted && !localState.isStarted && updateQueue.isEmpty())
									{
										try
										{
											Thread.sleep(5);
										}
										catch (InterruptedException e)
										{
										}
									}
								}
							}
						};
						unigineLoopThread.setDaemon(true);
						unigineLoopThread.start();
					}
				}
			}
		}
	}

	
	/**
	 * Starts one external client, the VR one when vr is true and otherwise the scapes one, from
	 * its resources folder in a daemon thread that waits for the process to exit. Afterwards the
	 * thread resets the UI buttons and clears the thread and process fields. A second call while a
	 * client runs does nothing.
	 */
	private static void launchExternalProcess(boolean vr, boolean scapes) {
		
		// Settings for the process.
		String executableName = null;
		String path = null;
		String launchName = null;

		if (vr) {
			launchName = "ICEvr";
			executableName = "ICErealityDesktopClient_VR.exe";
			path = "resources/ICE3D/ICEvr/";
		} else if (scapes) {
			launchName = "ICEscapes";
			executableName = "ICErealityDesktopClient.exe";
			path = "resources/ICE3D/ICEscapes/";
		}
		
		// Launch the process in a separate thread.
		final String fPath = path;
		final String fExecutable = executableName;
		final String fName = launchName;
		if (new File(fPath, fExecutable).exists()) {
			if (separate3DThread == null) {
				separate3DThread = new Thread("Launch " + fName) {
					@Override
					public void run() {
						List<String> command = new ArrayList<String>();
						File launchFile = new File(fPath, fExecutable);
						String absolutePath = launchFile.getAbsolutePath();
						command.add(absolutePath);
						ProcessBuilder builder = new ProcessBuilder(command);
						File directory = launchFile.getAbsoluteFile().getParentFile(); 
						builder.directory(directory);
						externalProcess = null;
						try {
							logger.info("Starting: " + command.get(0));
							externalProcess = builder.start();
						} catch (IOException e) {
							e.printStackTrace();
							separate3DThread = null;
							externalProcess = null;
						}
						
						// The thread field is checked as well, so a failed start skips the wait.
						if (externalProcess != null && separate3DThread != null) {
							// blocks
							try {
								logger.info("Waiting for: " + command.get(0));
								int exitCode = externalProcess.waitFor();
								logger.info("Finished: " + command.get(0) + " with exit code = " + exitCode);
							} catch (InterruptedException e) {
								e.printStackTrace();
								separate3DThread = null;
								externalProcess = null;
							}
						}
						
						resetUIButtons();
						
						separate3DThread = null;
						externalProcess = null;
					}
				};
				separate3DThread.setDaemon(true);
				separate3DThread.start();
			}
		} else {
			IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), 
					"External " + fName + " installation is missing.");
		}
	}
	
	/**
	 * Launches the program from the ProgramFiles folder, with SAMURAI_ARGUMENTS split on single
	 * spaces; for example, "-a -b" becomes two arguments. Output and errors go to this process's
	 * console. Like launchExternalProcess, it is guarded by its thread field and waits for the
	 * process to exit.
	 */
	private static void launchSamurai() {
		
		// Settings for the process.
		final String launchName = "ICEreality";
		final String path = System.getenv("ProgramFiles") + "/ICEreality/";

		// Launch the process in a separate thread.
		if (new File(path, "ICEreality.exe").exists()) {
			if (samuraiThread == null) {
				samuraiThread = new Thread("Launch " + launchName) {
					@Override
					public void run() {
						List<String> command = new ArrayList<String>();
						File launchFile = new File(path, "ICEreality.exe");
						String absolutePath = launchFile.getAbsolutePath();
						command.add(absolutePath);
						if (IceApp.SAMURAI_ARGUMENTS != null && IceApp.SAMURAI_ARGUMENTS.length() > 0) {
							String[] arguments = IceApp.SAMURAI_ARGUMENTS.split(" "); 
							for (int i = 0; i < arguments.length; i++) {
								command.add(arguments[i]);
							}
						}
						ProcessBuilder builder = new ProcessBuilder(command);
						builder.directory(launchFile.getAbsoluteFile().getParentFile());
						builder.redirectErrorStream(true);
						builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
						samuraiProcess = null;
						try {
							logger.info("Starting: " + command.get(0));
							samuraiProcess = builder.start();
						} catch (IOException e) {
							e.printStackTrace();
							samuraiThread = null;
							samuraiProcess = null;
						}
						
						if (samuraiProcess != null && samuraiThread != null) {
							// blocks
							try {
								logger.info("Waiting for: " + command.get(0));
								int exitCode = samuraiProcess.waitFor();
								logger.info("Finished: " + command.get(0) + " with exit code = " + exitCode);
							} catch (InterruptedException e) {
								e.printStackTrace();
								samuraiThread = null;
								samuraiProcess = null;
							}
						}
						
						resetUIButtons();
						
						samuraiThread = null;
						samuraiProcess = null;
					}
				};
				samuraiThread.setDaemon(true);
				samuraiThread.start();
			}
		} else {
			IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), 
					"External " + launchName + " installation is missing.");
		}
	}
	
	/**
	 * Refreshes the local scape list when it is missing or older than the server copy, and then
	 * rebuilds the list of available scape names from it.
	 */
	private static AvailableScapesResult updateAvailableIceScapes() {

		AvailableScapesResult result = new AvailableScapesResult();
		
		File availableIceScapesFolder = IceScapesControlDialog.getIceScapesDataFolder();
		File iceScapesDataFile = IceScapesControlDialog.getIceScapesDataFile();
		File availableIceScapesFile = IceScapesControlDialog.getAvailableIceScapesFile();
		String iceScapesDataFileURLString = "https://downloads.example/ICEscapesData/1/ICEscapesData.xml"; 
		String availableIceScapesFileURLString = "https://downloads.example/ICEscapesData/1/" + availableIceScapesFile.getName(); 
		URL availableIceScapesURL = null;
		URL iceScapesDataFileURL = null;
		
		long lastModified = 0;
		availableIceScapesURL = IceScapesControlDialog.encodeURL(availableIceScapesFileURLString);
		iceScapesDataFileURL = IceScapesControlDialog.encodeURL(iceScapesDataFileURLString);
		
		if (availableIceScapesURL != null) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) availableIceScapesURL.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}
			lastModified = connection.getLastModified();
			connection.disconnect();
		}
		
		result.downloadAdditional = false;
		// A missing file always triggers a download. Otherwise the server time must be later;
		// getLastModified returns 0 when the server sends no date, and 0 never counts as newer.
		if (!availableIceScapesFile.exists() || availableIceScapesFile.lastModified() < lastModified) {
			// Download again when the list file is missing or outdated.
			result.downloadAdditional = true;
			
			// The old data folder is renamed with an underscore and the current milliseconds
			// appended, then deleted, and the folder and file paths are fetched again before the
			// download.
			File availableIceScapesFolderHidden = new File(availableIceScapesFolder.getAbsolutePath() + "_" + System.currentTimeMillis());
			try {
				
				Files.move(availableIceScapesFolder.toPath(), availableIceScapesFolderHidden.toPath(), 
						StandardCopyOption.REPLACE_EXISTING);
				
				net.dalmedex.common.io.FileUtilities.deleteAllFilesTree(availableIceScapesFolderHidden);
				
				IceScapesControlDialog.getIceScapesDataFolder();
				iceScapesDataFile = IceScapesControlDialog.getIceScapesDataFile();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			availableIceScapesFile = IceScapesControlDialog.getAvailableIceScapesFile();
			
			try {
				FileUtils.copyURLToFile(availableIceScapesURL, availableIceScapesFile);
				FileUtils.copyURLToFile(iceScapesDataFileURL, iceScapesDataFile);
			} catch (IOException e) {
				e.printStackTrace();
				// Any download failure marks the result as an error and tells loadFile not to
				// treat the files as fresh.
				result.downloadAdditional = false;
				result.error = AvailableScapesErrorCode.ErrorDownloading;
			}
		}

		IceScapesControlDialog.clearAvailableScapes();
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(availableIceScapesFile));
			do {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Format:
				// Scapes:name=value,name=value,...
				if (line.startsWith("Scapes:")) {
					// Splits on colons, keeps the part after the first one, and takes the name
					// before = in each comma entry; for example, "Scapes:Lake=1,Hills=2" adds Lake
					// and Hills. Entries that do not split into exactly two parts on = are
					// skipped.
					String[] keyValues = line.split(":");
					if (keyValues != null && keyValues.length>1) {
						String[] nameValues = keyValues[1].split(",");
						for (int i = 0; nameValues != null && i < nameValues.length; i++) {
							String[] nameValue = nameValues[i].split("=");
							if (nameValue != null && nameValue.length == 2) {
								String scapeName = nameValue[0];
								IceScapesControlDialog.addAvailableScape(scapeName);
							}
						}
					}
				}
			} while (true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result.downloadAdditional = false;
			result.error = AvailableScapesErrorCode.ErrorDownloading;
		} catch (IOException e) {
			e.printStackTrace();
			result.downloadAdditional = false;
			result.error = AvailableScapesErrorCode.ErrorDownloading;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	// Detect when the ice file name or its settings have changed.
	private static void updateFileName() {
		Solution solution = IceBoxApp.getMainPanel().getSolution();
		String iceFileName = solution.getIceFileName();
		boolean privateExperience = solution.getAttributeValueAsBoolean("ICEreality_Private_Experience", false);
		long possibleTrackingAreasHash = 0;
		IceScapesUserSettings userSettings = getIceScapesOriginEntity();
		ArrayList possibleTrackingAreas = null;
		if (userSettings != null) {
			possibleTrackingAreasHash = userSettings.getTrackingAreasHash();
			possibleTrackingAreas = userSettings.getTrackingAreas();
		}
		// Runs on every pass. Any change to the file name, the privacy flag or the tracking-area
		// hash, or a change in the number of avenues, resends all four values and the license to
		// every avenue, so a newly started library also receives them.
		if (cachedIceFileName == null
				|| !cachedIceFileName.equals(iceFileName)
				|| cachedPrivateExperience != privateExperience
				|| cachedPossibleTrackingAreasHash != possibleTrackingAreasHash
				|| SceneGraphTransmitterAvenueManager.numberOfAvenuesChanged()) {
			cachedIceFileName = iceFileName;
			cachedPrivateExperience = privateExperience;
			cachedPossibleTrackingAreasHash = possibleTrackingAreasHash;
			for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
				avenue.setIceFileName(cachedIceFileName, AuthorizationProxy.getSessionIceLicense(), 
						cachedPrivateExperience, possibleTrackingAreas);
			}
		}
	}
	
	/**
	 * Replaces the tracker connection after its name has been rebuilt, disconnecting the old
	 * connection first.
	 */
	private static void updateIceTracker() {
		synchronized (iceTrackerObject) {
			if (updateIceTracker) {
				if (iceTracker != null) {
					iceTracker.disconnect();
					iceTracker = null;
				}
				iceTracker = new IceTracker(iceTrackerName);
				updateIceTracker = false;
			}
		}
	}
	
	/**
	 * Each queued composite id is sent to every avenue, and the list is then cleared under the
	 * same lock that producers use.
	 */
	private static void updateResetCompositeBackgrounds() {
		synchronized (resetCompositeSubtractionBackgrounds) { 
			if (resetCompositeSubtractionBackgrounds.size() > 0) {
				for (String background : resetCompositeSubtractionBackgrounds) {
					for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
						avenue.resetCompositeSubtractionBackground(background);
					}
				}
				resetCompositeSubtractionBackgrounds.clear();
			}
		}
	}
	
	/**
	 * Posted to the Swing event thread, because callers include the loop thread and the
	 * process-watcher threads.
	 */
	private static void resetUIButtons() {
		// Make sure the buttons are reset.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Menus.resetIceScapesEnabledState();
				Menus.resetVREnabledState();
				IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
				mainPanel.resetIceScapesButton();
				mainPanel.resetVRButton();
				Menus menus = Menus.getInstance();
				menus.resetVRMenuItem();
				menus.resetIceScapesMenuItem();
				Render3D.resetIceScapesButton();
				Render3D.resetVRButton();
			}
		});
	}

	/**
	 * Any remote button or grip, or a trigger above 0.1, moves between VR destinations. Left-side
	 * inputs go to the previous destination and right-side ones to the next; with no current
	 * destination the first one is chosen. A trigger at 0.05 on its own therefore does nothing.
	 */
	protected static void consumeFeedback(double[] feedback) {
		if (feedback[Feedback.REMOTE_LEFT_BUTTON.ordinal()] != 0 ||
				feedback[Feedback.REMOTE_RIGHT_BUTTON.ordinal()] != 0 ||
				feedback[Feedback.CONTROLLER_0_GRIP.ordinal()] != 0 ||
				feedback[Feedback.CONTROLLER_1_GRIP.ordinal()] != 0 ||
				feedback[Feedback.CONTROLLER_0_TRIGGER.ordinal()] > 0.1 ||
				feedback[Feedback.CONTROLLER_1_TRIGGER.ordinal()] > 0.1) {
			GoToVRDestinationAction.GoToVRDestinationType type = GoToVRDestinationAction.GoToVRDestinationType.GO_TO_CURRENT;
			if (currentDestination != null) {
				if (feedback[Feedback.REMOTE_LEFT_BUTTON.ordinal()] != 0 ||
						feedback[Feedback.CONTROLLER_0_GRIP.ordinal()] != 0 ||
						feedback[Feedback.CONTROLLER_0_TRIGGER.ordinal()] != 0) {
					type = GoToVRDestinationAction.GoToVRDestinationType.GO_TO_PREVIOUS;
				} else if (feedback[Feedback.REMOTE_RIGHT_BUTTON.ordinal()] != 0 ||
						feedback[Feedback.CONTROLLER_1_GRIP.ordinal()] != 0 ||
						feedback[Feedback.CONTROLLER_1_TRIGGER.ordinal()] != 0) {
					type = GoToVRDestinationAction.GoToVRDestinationType.GO_TO_NEXT;
				}
			} else {
				type = GoToVRDestinationAction.GoToVRDestinationType.GO_TO_FIRST;
			}
			GoToVRDestinationAction.executeGoToVRDestinationAction(
					IceBoxApp.getCurrentSolution(), currentDestination, type);
		}
	}
	
	/**
	 * Zeroes every slot of the feedback array so the next render starts from no input.
	 */
	protected static void clearFeedback(double[] feedback) {
		for (int i=0; i<feedback.length; i++) {
			feedback[i] = 0;
		}
	}


	
	/**
	 * Two-second sequence advanced once per pass. From 0 to 1 s the fade alpha rises with time; at
	 * 1 s the camera moves once; from 1 to 2 s the alpha falls, for example to 0.75 at 1.25 s; at
	 * 2 s the fade is cleared and the transition ends.
	 */
	private static void updateTransitionToSceneLocation() {
		if (transitioning) {
			  double elapsedTime = (System.nanoTime()-transitioningStartTime)*1e-9;
			  if (elapsedTime < 1.0) {
				  // Fade out. 
				  double fade = Math.min(1.0, Math.max(0.0, elapsedTime / 1.0));
				  for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
					  avenue.setFadeColor(new double[] { 0, 0, 0, fade });
				  }
			  } else {
				  if (!transitioningUpdatedCamera) {
					transitioningUpdatedCamera = true;
					// Positions are converted from inches to meters.
					for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
						// Camera type 0 is used for stages and 1 for other destinations. Eye
						// position and floor level are converted to meters; the direction is sent
						// unchanged.
						avenue.setCamera(currentDestination instanceof VRStage ? 0 : 1,
								new double[] { transitionEye.x*INCHES_TO_METERS, 
									transitionEye.y*INCHES_TO_METERS, 
									transitionEye.z*INCHES_TO_METERS },
								new double[] { transitionDirection.x, transitionDirection.y,
									transitionDirection.z },
								currentDestination.getFloorLevel() * INCHES_TO_METERS);
					}
				  }
				  if (elapsedTime < 2.0) {
					// Fade in.
					double unfade = MathUtilities.clamp(1.0 - (elapsedTime-1.0) / 1.0);
					for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
						 avenue.setFadeColor(new double[] { 0, 0, 0, unfade });
					}
				  } else {
					// Finished.
					for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
						  avenue.setFadeColor(new double[] { 0, 0, 0, 0 });
					}
					transitioningUpdatedCamera = false;
				  	transitioning = false;
				  }
			 }
		}
	}
	
	/**
	 * For the local window, starts the fade sequence unless one is already running; a null
	 * destination keeps the previous one. For the remote link, forwards the destination id (-1 for
	 * none), its type, eye, direction and floor level unconverted, with the attachment ids as a
	 * plain array.
	 */
	public static void startTransitionTo(VRDestination destination,
			Point3d eye, 
			Vector3d direction,
			ArrayList<Long> attachmentUniqueIds) {
			  
		if (localState.isStarted && !transitioning) {
			if (destination != null) {
				currentDestination = destination;
			}
			transitionEye = eye;
			transitionDirection = direction;
			transitioningStartTime = System.nanoTime();
			transitioning = true;
		}
		if (remoteState.isStarted) {
			long[] attachmentIds = null;
			if (attachmentUniqueIds != null && !attachmentUniqueIds.isEmpty()) {
				attachmentIds = new long[attachmentUniqueIds.size()];
				for (int i = 0; i < attachmentUniqueIds.size(); i++) {
					attachmentIds[i] = attachmentUniqueIds.get(i);
				}
			}
			startTransitionTo("",
					destination != null ? destination.getAspect(IceIdAspect.class).getUniqueId() : -1,
					destination instanceof VRStage ? 0 : 1,
					eye, 
					direction,
					destination != null ? destination.getFloorLevel() : 0.0,
					attachmentIds);
		}
	}
	
	/**
	 * Sends every stored tracker position, not only the ones that changed, and then clears the
	 * flag.
	 */
	private static void updateTrackerPositions() {
    	synchronized (trackerPositions) {
    		for (Map.Entry<String, Point3d> entry : trackerPositions.entrySet()) {
			  for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
				avenue.updateTrackerPosition(entry.getKey(), entry.getValue()); 
			  }
    		}
    	}
    	updateTrackerPositions = false;
	}
	
	/**
	 * The setting ordinal and the latest value of each setting go to each avenue, and the map is
	 * then emptied.
	 */
	private static void updateGlassSettings() {
		synchronized (glassSettingUpdateQueue) {
			if (glassSettingUpdateQueue.size() > 0) {
				for (IceScapesControlDialog.GlassSetting setting : glassSettingUpdateQueue.keySet()) {
					for (final SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) { 
						avenue.setGlassSetting(setting.ordinal(), glassSettingUpdateQueue.get(setting));
					}
				}
				glassSettingUpdateQueue.clear();
			}
		}
	}
	

	/**
	 * Reads the local window's position and size before it shuts down, so the next start reopens
	 * it with them, and saves them to the properties file.
	 */
	private static void saveWindowSizeAndPosition() {
		preferredWindowX = SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local).getWindowX();
		preferredWindowY = SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local).getWindowY();
		preferredWindowWidth = SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local).getWindowWidth();
		preferredWindowHeight = SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local).getWindowHeight();
		properties.put("UnigineWindowX", preferredWindowX + "");
		properties.put("UnigineWindowY", preferredWindowY + "");
		properties.put("UnigineWindowWidth", preferredWindowWidth + "");
		properties.put("UnigineWindowHeight", preferredWindowHeight + "");
		saveProperties();
	}
	
	/**
	 * Adds the ability for the SceneGraphTransmitter to consume commands.
	 * 
	 * @param command
	 *            console command.
	 */
	public static void executeCommand(String command) {
		synchronized (commands) {
			commands.add(command);
			hasCommand = true;
		}
	}
	
	/**
	 * Runs the queued commands in order on every avenue. hasCommand is cleared inside the lock, so
	 * a command added meanwhile waits for the lock and raises the flag again.
	 */
	private static void consumeConsoleCommands() {
		if (hasCommand) {
			synchronized (commands) {
				hasCommand = false;
				for (String cmd : commands) {
					for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
						avenue.executeConsoleCommand(cmd);
					}
				}
				commands.clear();
			}
		}
	}
	
	public static void setOriginModified() {
		originModified = true;
	}
	
	/**
	 * Builds the origin-creation command once and reuses it. Its action creates the user-settings
	 * entity from the origin type's default option, centers it, adds it to the tree, solves, fires
	 * events and records it as the tracked origin. The pending flag is cleared even when the type
	 * is missing.
	 */
	private static Command getCreateIceScapesCommand() {
		if (createIceScapesCommand == null) {
			createIceScapesCommand = new Command(IceApp
					.getCurrentSolution(), true) {

				@Override
				protected boolean doAction() throws CommandException {
					boolean result = false;
					boolean refreshUI = false;
					int itemCount = 0;
					TypeObject type_IceScapesOrigin = Solution
							.typeObjectByName(trackedEntityTypes[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
									.ordinal()]);

					if (type_IceScapesOrigin != null) {
						TransformableEntity origin = null;
						IceScapesUserSettings child = (IceScapesUserSettings) EntityObject.createNewEntity(
								type_IceScapesOrigin.getId(),
								type_IceScapesOrigin,
								type_IceScapesOrigin.getDefaultOption());

						// move the entity to the workspace origin
						child.moveToCenterOfWorld();

						solution.addToTree(child);
						refreshUI = true;
						solution.solve();
						solution.fireModelEvents();

						synchronized (SceneGraphTransmitter.trackedEntitiesLock) {
							SceneGraphTransmitter.trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
									.ordinal()] = child;
						}
						if (refreshUI) {
							IceScapesControlDialog.requestUpdateUI();
						}
						result = true;
					}
					kickedOffCreateCommand[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
							.ordinal()] = false;
					return result;
				}
			};
		}
		return createIceScapesCommand;
	}
	
	/**
	 * Called on every pass through updateSite, but schedules work only when no origin is tracked
	 * and none is pending. The event searches the solution under a read lock; an existing origin
	 * is tracked directly, otherwise the create command is scheduled and clears the pending flag
	 * when it finishes.
	 */
	private static void findOrCreateIceOriginEntity() {
		if ((trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
				.ordinal()] == null)
				&& (kickedOffCreateCommand[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
						.ordinal()] == false)) {
			kickedOffCreateCommand[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
					.ordinal()] = true;
			ICEEventQueue
					.scheduleEvent(new IceQueueExecutable(
							"Add/Remove IceScapesOrigin"){
								@Override
								public void executeTask() {
									// first see if a child with the
									// entity info already exists.
									Solution solution = IceApp
											.getCurrentSolution();
									IceScapesUserSettings iceOriginEntity = null;
									try {
										solution.getReadLock();
										Iterable<IceScapesUserSettings> iceOriginEntities = NodeAspectUtilities
												.getFilteredChildren(solution,
														OriginFilter);
										Iterator<IceScapesUserSettings> it = iceOriginEntities.iterator();
										if (it.hasNext()) {
											iceOriginEntity = it.next();
										}
									} finally {
										solution.releaseReadLock();
									}
									if (iceOriginEntity == null) {
										getCreateIceScapesCommand()
												.scheduleExecute(
														CommandModule
																.getIceConsole());
									} else {
										synchronized (trackedEntitiesLock) {
											trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
													.ordinal()] = iceOriginEntity;
											IceScapesControlDialog
													.requestUpdateUI();
										}
										kickedOffCreateCommand[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
												.ordinal()] = false;
									}
								}
					
				});
		}
	}
	
	/**
	 * Returns a new command on every call, since each one carries its own avatar id.
	 */
	static private Command getCreateAvatarCommand(long avatarId) {
		final Command createAvatarCommand = new CreateAvatarCommand(avatarId);
		return createAvatarCommand;
	}
	
	/**
	 * Runs the destroy as a scheduled command on the solution. Model events fire only when the
	 * avatar was tracked.
	 */
	private static void removeAvatarEntity(final long avatarId) {
		ICEEventQueue.scheduleCommand(new Command(IceApp.getCurrentSolution(),
				true) {

			@Override
			protected boolean doAction() throws CommandException {
				logger.info("Going to destroy avatar " + avatarId);
				AvatarEntity avatar = trackedAvatars.remove(avatarId);
				if (avatar != null) {
					avatar.destroy();
					logger.info("Avatar destroyed " + avatarId);
					solution.fireModelEvents();
				}
				return true;
			}
		}, "Remove Avatar " + avatarId);
	}
	
	/**
	 * Works like the origin search, but per avatar id: an existing avatar with that id is tracked,
	 * otherwise a CreateAvatarCommand is scheduled. The pending entry is removed on both paths.
	 */
	private static void findOrCreateAvatarEntity(final long avatarId) {
		if ((trackedAvatars.get(avatarId) == null)
				&& (kickedOffCreateAvatarCommand.get(avatarId) == null)) {
			kickedOffCreateAvatarCommand.put(avatarId, new Boolean(true));
			ICEEventQueue.scheduleEvent(new IceQueueExecutable("Add/Remove Avatar " + avatarId) {
				@Override
				public void executeTask() {
					// first see if a child with the
					// entity info already exists.
					Solution solution = IceApp.getCurrentSolution();
					AvatarEntity avatarEntity = null;
					try {
						solution.getReadLock();
						Iterable<AvatarEntity> avatars = NodeAspectUtilities
								.getFilteredChildren(solution, AvatarFilter);
						Iterator<AvatarEntity> it = avatars.iterator();
						while (it.hasNext()) {
							AvatarEntity nextAvatar = it.next();
							if (nextAvatar.getAvatarId() == avatarId) {
								avatarEntity = nextAvatar;
								break;
							}
						}
					} finally {
						solution.releaseReadLock();
					}
					if (avatarEntity == null) {
						final Command createAvatarCommand = getCreateAvatarCommand(avatarId);
						createAvatarCommand
								.scheduleExecute(CommandModule.getIceConsole());
					} else {
						synchronized (trackedEntitiesLock) {
							trackedAvatars.put(avatarId, avatarEntity);
						}
						kickedOffCreateAvatarCommand.remove(avatarId);
					}
				}
			});
		}
	}
	
	/**
	 * Starting from rest resets the animation period's start time, while a call made during an
	 * animation updates it instead. The start time is recorded on every call with true.
	 */
	public static void animateSun(boolean animating) {
		if (animating) {
			animatingStartTime = System.nanoTime();
			if (!animatingSun) {
				getAnimationPeriod().resetCurrentStartTime();
			} else {
				if (animatingSun) {
					getAnimationPeriod().updateCurrentStartTime();
				}
			}
		}
		animatingSun = animating;
	}
	
	public static boolean animatingSun() {
		return animatingSun;
	}
	
	public static long getAnimatingStartTime() {
		return animatingStartTime;
	}
	
	/**
	 * Skips calls less than 15 ms apart, then reads every sun field in one synchronized block, so
	 * the values sent belong to one time and place. The label shows the time as read, before any
	 * DST adjustment.
	 */
	protected static void updateSun() {
		long time = System.nanoTime();
		double elapsedMillis = (time - lastUpdateSunTime) * 1e-6;
		if (elapsedMillis < 15.0) {
			return;
		}
		lastUpdateSunTime = time;
		updatingSun = false;
		firstTimeNotMovingSun = true;
		int year;
		int month;
		int day;
		double latitude;
		double longitude;
		double gmt;
		int hour;
		int minute;
		double second;
		double dst;
		synchronized (sunPosition) {
			year = sunPosition.getYear();
			month = sunPosition.getMonth();
			day = sunPosition.getDayOfMonth();
			latitude = sunPosition.getLatitude();
			longitude = sunPosition.getLongitude();
			gmt = sunPosition.getGmtOffset();
			hour = sunPosition.getHour();
			minute = sunPosition.getMinute();
			second = sunPosition.getSecond();
			dst = sunPosition.getDSTOffset();
		}
		IceScapesControlDialog.updateTimeLabelStatic(year, month, day, hour, minute, second);
		// A DST offset is subtracted before sending; for example, 00:10 with a 1.5 h offset gives
		// hour −1 and minute −20, which borrow to 22:40.
		if (dst != 0.0) {
			final int absHour = (int)Math.abs(dst);
			final int absMinute = (int)((Math.abs(dst) - absHour) * 60);
			hour = hour - absHour;
			minute = minute - absMinute;
			if (minute < 0) {
				hour--;
				minute = minute + 60;
			}
			if (hour < 0) {
				hour = 24 + hour;
			}
		}	
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			avenue.setSunTimeAndPosition(year, month, day, hour, minute, second, gmt, latitude, longitude);
		}
	}	

	/**
	 * Loads the next scape's level on every avenue when it differs from the current one or a
	 * forced update is requested, and then asks for a sun update.
	 */
	protected static void updateIceScape(boolean forceUpdate) {
		final boolean atNewScape = (currentIceScape != nextIceScape);
		if (atNewScape || forceUpdate) {
			updateScape: {
				if (atNewScape) {
					currentIceScape = nextIceScape;
					IceScapesControlDialog.updateCurrentScapeAndSiteLabel();
				}

				for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
					final SceneGraphTransmitterAvenue currentAvenue = avenue;
					currentAvenue.loadLevel(currentIceScape.getFolderName(), currentIceScape.getDisplayName());
				}

				updatingSun = true;
			}
		}
	}
		
	/**
	 * First sends the origin when it has been modified, or on a forced update, where a missing
	 * origin gives zero position and rotation; the base point goes to meters and the rotation to
	 * degrees. Then, for a new site or a forced update, it sends the site's name and position and
	 * refreshes the VR movement thumbnails.
	 */
	protected static void updateSite(boolean forceUpdate) {
		findOrCreateIceOriginEntity();
		IceScapesUserSettings origin = (IceScapesUserSettings) trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin
				.ordinal()];
		if ((originModified) && (origin != null) || (forceUpdate)) {
			Point3f orig = new Point3f();
			if (origin != null) {
				orig = origin.getBasePointWorldSpace();
			}
			orig.scale(INCHES_TO_METERS);
			float rot = 0;
			if (origin != null) {
				rot = origin.getRotationWorldSpace();
			}
			for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
				avenue.setIceWorldOrigin(orig.x, orig.y, orig.z, (float) Math.toDegrees(rot));
			}
			originModified = false;
		}
		final boolean atNewSite = (currentSite != nextSite);
		if (atNewSite || forceUpdate) {
			moveToSiteAndScapeRelativeToIceOrigin: {
				if (atNewSite) {
					currentSite = nextSite;
				}
				if (currentSite != null) {
					Point3f pos = currentSite.getPosition();
					if (atNewSite) {
						IceScapesControlDialog.updateCurrentScapeAndSiteLabel();
					}
					for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
						avenue.setIceWorldLocation(currentSite.getDisplayName(), pos.x,	pos.y, pos.z);
					}
					VRMovementDialog.refreshThumbnails(IceBoxApp.getCurrentSolution());
				}
			}
		}
	}
	
	/**
	 * Asks each avenue for the local player's pose (avatar id 1); later avenues overwrite earlier
	 * ones in the shared buffers. The result is applied to the tracked avatar, and nothing happens
	 * until that avatar is tracked.
	 */
	private static void updateAvatar() {
		// get the pose for the avatar with id 1.
		AvatarEntity nextAvatar = trackedAvatars.get(1l);
		if (nextAvatar != null) {
			for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
				avenue.getPlayerPose(currentPose, currentAbsolutePose);				
			}
			nextAvatar.updateLocationFromUnigine(currentPose,
					currentAbsolutePose);
		}
	}
	
	/**
	 * Converts the last pose to model space: the translation goes from meters to inches, so 1 m
	 * becomes 39.37 in, and the result is multiplied by the view matrix.
	 */
	public static Matrix4d getCurrentPlayerMatrix() {
		Matrix4d xform = new Matrix4d();
		xform.setIdentity();
		xform.set(currentPose);
		xform.m03 = xform.m03 * METERS_TO_INCHES;
		xform.m13 = xform.m13 * METERS_TO_INCHES;
		xform.m23 = xform.m23 * METERS_TO_INCHES;
		xform.mul(Xith3DViewTransform.getViewMatrix4d());
		return xform;
	}
	
	/**
	 * Splits fractional hours into hours, minutes and seconds by truncation; for example, 9.75
	 * becomes 09:45:00.
	 */
	private static String hourToString(double fractionalTime) {
		int whole = (int) fractionalTime;
		double frac = fractionalTime - whole;
		frac = frac * 60;
		int minutes = (int) frac;
		frac = frac - minutes;
		frac = frac * 60;
		int seconds = (int) frac;
		return String.format("%02d:%02d:%02d", whole, minutes, seconds);
	}
	
	/**
	 * Copies the camera into a new request keyed by id, replacing any pending request with the
	 * same id.
	 */
	public static void addThumbnailRequest(long id, Point3d orig, Vector3d view, Vector3d up, 
			int width, int height, double vFov, boolean orthographic) {
		synchronized (thumbnailQueue) {
			thumbnailQueue.put(id, new ThumbnailRequest(id, orig, view, up, width, height, vFov, orthographic));
		}
	}

	/**
	 * Sends every pending request to every avenue, with the origin in meters and the view and up
	 * vectors unchanged, then empties the queue. getThumbnailResult reads the results back.
	 */
	private static void consumeThumbnailQueue() {
		synchronized (thumbnailQueue) {
			for (ThumbnailRequest request : thumbnailQueue.values()) {
				final ThumbnailRequest currentRequest = request;
				for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
					final SceneGraphTransmitterAvenue currentAvenue = avenue;
					// positions are converted from inches to meters
					currentAvenue.requestThumbnail(
									currentRequest.id,
									new double[]{
											currentRequest.orig.x * INCHES_TO_METERS,
											currentRequest.orig.y * INCHES_TO_METERS,
											currentRequest.orig.z * INCHES_TO_METERS},
									new double[] {	currentRequest.view.x, currentRequest.view.y, currentRequest.view.z }, 
									new double[] {	currentRequest.up.x, currentRequest.up.y, currentRequest.up.z }, 		
									currentRequest.width, currentRequest.height, currentRequest.vFov, currentRequest.orthographic);	
				}
			} 
			thumbnailQueue.clear();
		}
	}

	/**
	 * Runs queued tasks under the solution and 3D view read locks. At least 10 tasks run per pass,
	 * and more only while the pass is still under 10 ms: with tasks of 1 ms each, about 10 run per
	 * pass; with very cheap tasks, the whole queue may empty in one pass.
	 */
	private static void consumeUpdateQueue() {
		try {
			IceApp.getCurrentSolution().getReadLock(false);
			ControlView3D.getReadLock();
			long time = System.nanoTime();
			boolean hadUpdates = false;
			synchronized (updateQueue) {
				int numProcessed = 0;
				Iterator<Map.Entry<Long, UpdateTask>> updatesIterator = null;
				if (!updateQueue.isEmpty()) {
					hadUpdates = true;
					updatesIterator = updateQueue.entrySet().iterator();
				}
				ArrayList<Long> removeUs = new ArrayList<Long>(10);
				if (updatesIterator != null) {
					while (updatesIterator.hasNext()
							&& ((numProcessed < 10)
									|| ((System.nanoTime() - time) * 1e-6 < 10.0))) {
						Map.Entry<Long, UpdateTask> entry = null;
						if (updatesIterator.hasNext()) {
							entry = updatesIterator.next();
							removeUs.add(entry.getKey());
							UpdateTask task = entry.getValue();
							numProcessed++;
							if (task != null) {
								task.execute();
							}
						}
					}
				}
				// Entries are removed after the loop, so the map is not modified while its entries
				// are being iterated.
				for (Long remove : removeUs) {
					updateQueue.remove(remove);
				}
				int remainingTasks = updateQueue.size();
				/*
				 * The progress shown is the current progress goal minus the
				 * number of tasks that remain queued.
				 */
				if (remainingTasks > 0) {
					// For example, a goal of 40 with 25 tasks left shows 15; the value is clamped
					// between 0 and the goal.
					IceProgressManager
							.updateProgressStatus(
									Math.max(
											0,
											Math.min(
													currentProgressBarGoal,
													(currentProgressBarGoal - remainingTasks))),
									IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);
				} else {
					IceProgressManager
							.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);
					currentProgressBarGoal = 1;
				}

				// When this pass emptied the queue, a timestamped SIGNAL message goes to every
				// avenue through updateSignal.
				if (hadUpdates && (remainingTasks == 0)) {
					updateSignal("Tell Geisha Done With Messages");
				}
			}
		} finally {
			ControlView3D.releaseReadLock();
			IceApp.getCurrentSolution().releaseReadLock(false);
		}
	}

	/**
	 * Creates the global probe on first use and schedules the extents command through the event
	 * queue instead of running it on the calling thread.
	 */
	private static void requestUpdateGlobalEnvironmentProbe() {
		if (globalEnvironmentProbe == null) {
			globalEnvironmentProbe = new ChromeCluster(null, 1.0f, 1.0f);
		}
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("requestUpdateGlobalEnvironmentProbe") {

			@Override
			public void executeTask() {
				updateGlobalEnvProbeCommand.scheduleExecute(CommandModule
						.getIceConsole());
			}
		});
	}
	
	/**
	 * Copies the lists into arrays and sends them. With no points or no colors nothing is sent,
	 * which is the case for entities without line shapes.
	 */
	public static void initializeEntityWithLines(long id, List<Double> points, List<Float> colors) {
		double[] cPoints = null;
		if (points.size() > 0) {
			cPoints = new double[points.size()];
			int i = 0;
			for (double c : points) {
				cPoints[i++] = c;
			}
		}
		float[] cColors = null;
		if (colors.size() > 0) {
			cColors = new float[colors.size()];
			int i = 0;
			for (double c : colors) {
				cColors[i++] = (float) c;
			}
		}
		if (cPoints == null || cColors == null) {
			return;
		}
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			final SceneGraphTransmitterAvenue currentAvenue = avenue;
			currentAvenue.initializeEntityWithLines(id, cPoints, cColors);
		}
	}
	
	/**
	 * Sends one entity: first an entity header, then, for each shape, a mesh with its transform,
	 * material, textures and parameters, and finally all line shapes as one line set.
	 * fullTransform is the inverse view matrix from UpdateShapeTask; each shape's matrix is
	 * animation × fullTransform × world transform, with the translation converted to meters.
	 */
	public static void transferEntity(IceEntity entity, long idEntity, long gid, Matrix4f fullTransform, List<Shape3D> shapes) {
		if (verboseTransfer) logger.info("UnigineLibrary.initializeEntity: "+idEntity+" "+entity.getClass()+" # shapes = "+shapes.size());

		boolean isFixedWall = entity instanceof FixedWall;
		IceLightSourceAspect lightSource = entity.findAspect(IceLightSourceAspect.class);
		
		InitializeEntityCommandInvoker.RenderMode rm = null;
		IceRenderVisibilityModeAspect rvm = entity.findAspect(IceRenderVisibilityModeAspect.class);
		if (rvm != null) {
			rm = rvm.getRenderVisibilityMode();
		} 
		
		final int lightMode = 257;
		MessageData childMessageData = new MessageData();
		childMessageData.putLong("ID", idEntity);
		childMessageData.putInt("LM", lightMode);
		childMessageData.putLong("GID", gid);
		
		if (rm != null) childMessageData.putInt("RM", rm.ordinal());
		childMessageData.putInt("NM", shapes.size());
		
		// Drag directions are added only for the vectors that getDraggingVectors fills, under
		// DRAG_X, DRAG_Y and DRAG_Z.
		IceDragDirectionAspect vda = entity.findAspect(IceDragDirectionAspect.class);
		if (vda != null && entity instanceof EntityObject) {
			Vector3f[] vectors = new Vector3f[3];
			UpdateDraggableTask.getDraggingVectors((EntityObject) entity, vectors);	
			
			final String[] names = new String[] {"DRAG_X", "DRAG_Y", "DRAG_Z"};
			for (int n=0; n<3; n++) {
				if (vectors[n] != null) {
					float[] fvector = new float[3];
					vectors[n].get(fvector);
					childMessageData.putFloatArray(names[n], fvector);
				}
			}
		}		
		
		childMessageData.putString(("CLASS"), entity.getClass().getName());
		
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			avenue.initializeEntity(childMessageData);
		}
		
		List<Double> 	lineCoords = new ArrayList(); 
		List<Float> 	lineColors = new ArrayList();
		
		boolean isWorldChaperone = false;
		
		// The tile finish type stays -1 unless demos mode recognizes the entity. It is sent with
		// every mesh of the entity.
		int finishTileType = -1, 
				finishNone = 0, 
				finishInnerTile = 1, 
				finishSheet = 2;
		// Demos mode attaches interaction commands through generic data keyed GenericCommand:<id>,
		// for millwork doors and drawers, clear laminated glass tiles and door hardware. Each
		// command ends with the current animation state, which is 0 when the entity has no animate
		// aspect.
		if (IceApp.demosAndShows) {
			IceAttributesProvisoryAspect attrs = entity.findAspect(IceAttributesProvisoryAspect.class);
			if (attrs != null ) {
				isWorldChaperone = attrs.booleanValue("IsWorldChaperone", false);
				
				String gctext = attrs.stringValue("GenericCommand", "");
				if (gctext != null && gctext.length()>0) {
					updateGenericData("GenericCommand:"+idEntity, gctext);
				}
			}
			
			IceTypedProvisoryAspect tpi = entity.findAspect(IceTypedProvisoryAspect.class);
			if (tpi != null) {
				OptionObject option = tpi.getOption();
				
				if (option.getId().equals("Millwork_Sheet")) {
					if (NodeAspectUtilities.getChildCount(entity) > 0) {
						IceTypedProvisoryAspect sheetTpi = NodeAspectUtilities.getChildAt(entity,0).findAspect(IceTypedProvisoryAspect.class);
						if (sheetTpi != null) {
							OptionObject sheetOption = sheetTpi.getOption();
							// Door sheets match options like DML_…door…_LH or _RH, and drawer
							// sheets match DML_…_Drawer_…; drawers also send their dimensions from
							// getDrawerDimensionsParameters.
							if (sheetOption.getId().matches("DML_.*[Dd]oor.*_[LR]H")) {
								IceAnimateAspect animAspect = entity.findAspect(IceAnimateAspect.class);
								int animState = 0;
								if (animAspect != null) {
									animState = animAspect.getState();
								}
								updateGenericData("GenericCommand:"+idEntity, "ANIMATE MILLWORK DOOR;Touch to open door|Touch to close door;"+animState);
							} else if (sheetOption.getId().matches("DML_.*_Drawer_.*")) {
								IceAnimateAspect animAspect = entity.findAspect(IceAnimateAspect.class);
								int animState = 0;
								if (animAspect != null) {
									animState = animAspect.getState();
								}
								String dimsParms = getDrawerDimensionsParameters(entity);
								updateGenericData("GenericCommand:"+idEntity, "ANIMATE MILLWORK DRAWER;Touch to open drawer|Touch to close drawer;"+animState+";"+dimsParms);
							}
						}
					}
				}
				
				if (option.getId().equals("DWL_CenterMountTile") || option.getId().equals("DWL_StickBuiltTile") 
						|| option.getId().matches(".*_InnerTile.*")) { 
					// inner tile
					if (NodeAspectUtilities.getChildCount(entity) > 0) {
						IceEntity innerTile = NodeAspectUtilities.getChildAt(entity,0); 
						IceTypedProvisoryAspect sheetTpi = innerTile.findAspect(IceTypedProvisoryAspect.class);
						if (sheetTpi != null) {
							OptionObject sheetOption = sheetTpi.getOption();
							if (sheetOption.getId().matches(".*_LaminatedGlassTile")) {
								IceTypedProvisoryAspect glassTpi = NodeAspectUtilities.getChildAt(innerTile,0).findAspect(IceTypedProvisoryAspect.class);
								if (glassTpi != null) {
									OptionObject glassOption = glassTpi.getOption();
									if (glassOption.getId().matches(".*Laminated.*Clear.*Glass.*")) {
										IceAnimateAspect animAspect = entity.findAspect(IceAnimateAspect.class);
										int animState = 0;
										if (animAspect != null) {
											animState = animAspect.getState();
										}
										updateGenericData("GenericCommand:"+idEntity, "ANIMATE OPACITY;Fade to Transparent|Fade to Opaque;"+animState);
									}
								}
							}
						}
					}					
				}
				
				if (option.getId().equals("Millwork_Sheet")) {
					finishTileType = finishSheet;
				} else if (option.getId().equals("DWL_CenterMountTile") || option.getId().equals("DWL_StickBuiltTile")
						|| option.getId().matches(".*_InnerTile.*")) {
					finishTileType = finishInnerTile;
				} else if (tpi.getType().getId().equals("DWL_FM_TileType")) {
					finishTileType = finishNone;
				}
			}
			
			if (entity instanceof GenericDoorHardware) {
				IceAnimateAspect animAspect = entity.findAspect(IceAnimateAspect.class);
				int animState = 0;
				if (animAspect != null) {
					animState = animAspect.getState();
				}
				updateGenericData("GenericCommand:"+idEntity, "ANIMATE DOOR BY HANDLE;Touch to open door|Touch to close door;"+animState);
			}
		}
		
		// A non-zero animation state applies the aspect's matrix before the view and world
		// transforms; state 0 keeps the identity.
		Matrix4f animationTransform = Utility3D.getIdentityMatrix4f();
		IceAnimatedResultAspect animTransformAspect = entity.findAspect(IceAnimatedResultAspect.class);
		if (animTransformAspect != null) {
			if (animTransformAspect.getState() != 0) {
				animationTransform.set(animTransformAspect.getMatrix());
			}
		}
		
		boolean first = true;
		int shapeIndex = 0;
		for (Shape3D shape : shapes) {
			LightSourceAspect.LightSourceData lsd = null;
			if (lightSource != null) {
				lsd = lightSource.createLightSourceData(shape);
			}
			Matrix4f worldTransform = MathLibraryConversions.toJavaMatrix4f(shape.getWorldTransform());
			Matrix4f mat = new Matrix4f(animationTransform);
			mat.mul(fullTransform);
			mat.mul(worldTransform);
			{
				// translation from inches to meters, shifted by the offset origin
				Point3d origin = getOffsetOrigin();
				mat.m03 = (float)(origin.x + mat.m03*INCHES_TO_METERS);
				mat.m13 = (float)(origin.y + mat.m13*INCHES_TO_METERS);
				mat.m23 = (float)(origin.z + mat.m23*INCHES_TO_METERS);
			}
			
			final Vector3f pos = new Vector3f();
			final Vector3f rot = new Vector3f();
			final Vector3f scale = new Vector3f();
			MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(mat, pos, rot, scale);
			
			double[] params = new double[MeshParams.values().length];
			params[MeshParams.MP_OVERRIDE_MAX_DISTANCE.ordinal()] = 0;
			params[MeshParams.MP_MAX_DISTANCE.ordinal()] = 0;
			params[MeshParams.MP_FADE_MAX_DISTANCE.ordinal()] = 0;
			params[MeshParams.MP_NODE_ENABLED.ordinal()] = 1;
			params[MeshParams.MP_IS_STAGE_CHAPERONE.ordinal()] = 0;
			params[MeshParams.MP_IS_WORLD_CHAPERONE.ordinal()] = isWorldChaperone ? 1 : 0;
			params[MeshParams.MP_FINISH_TILE_TYPE.ordinal()] = finishTileType;
			
			// Avatar meshes are sent with an identity matrix, flagged as avatar meshes, and tagged
			// with their part index.
			if (entity instanceof AvatarEntity) {
				mat.setIdentity();
				params[MeshParams.MP_IS_AVATAR_MESH.ordinal()] = 1;
				params[MeshParams.MP_AVATAR_MESH_PART.ordinal()] = shapeIndex;
			}
			
			if (entity instanceof BasicFloorLayer || entity instanceof BasicFloor3DPainter) {
				params[MeshParams.MP_IS_FLOOR.ordinal()] = 1.0;
				
				// Floor meshes read InsideOrOutside from their parent entity, defaulting to
				// Inside.
				String insideOutside = NodeAspectUtilities.getParent(entity).getAspect(IceAttributesProvisoryAspect.class).stringValue("InsideOrOutside", "Inside");
				params[MeshParams.MP_FLOOR_INSIDE.ordinal()] = insideOutside.equals("Inside")? 1.0: 0.0;
			}

			boolean hasTransparency = false;
			int colorMap = -1;
			int normalMap = -1;
			long colorImageNameHashcode = 0;
			long normalImageNameHashcode = 0;
			
			// Fixed walls skip color textures entirely. A color texture whose image has alpha is
			// scanned for real transparency, trying getBufferedImage(false) first and
			// getBufferedImage(true) when that returns null.
			if (shape.getAppearance() != null && !isFixedWall) {
				colorMap = Ice3dAppearance.getColorMapIndex(shape.getAppearance());
				
				if (colorMap != -1 || isWorldChaperone) {
					colorImageNameHashcode = addEntityTexture(shape, colorMap, colorImageNameHashcode, isWorldChaperone);
					
					if (!isWorldChaperone) {
						Texture2D tex2d = (Texture2D) shape.getAppearance().getTexture(colorMap);
						if (tex2d != null) {
							TextureImage2D image2D = (TextureImage2D) tex2d.getImage(0);
							if (image2D.hasAlpha()) {
								BufferedImage bimage = image2D.getBufferedImage(false);
								if (bimage == null) {
									bimage = image2D.getBufferedImage(true);
								}
								if (bimage != null && ImageUtilities.hasTransparency(bimage)) {
									hasTransparency = true;
								}
							}
						}
					}
				}
			}
			
			String unigineMaterial = getUnigineMaterialForShape(shape, hasTransparency, lsd);
			if (!IceBoxConfiguration.isRendererEnabled() && unigineMaterial.equals("ice_anodized")) {
				// upload anodized metal as diffuse texture with index 0
				colorMap = 0;
				colorImageNameHashcode = addEntityTexture(shape, colorMap, 0, false);
				unigineMaterial = "ice_matte";
			}
			
			if (verboseTransfer) logger.info("unigineMaterial="+unigineMaterial+" base:"+pos+" rot:"+rot+", scale:"+scale);
			
			// Stage chaperone shapes, like world chaperones below, start disabled and use the
			// chaperone distances and velocity threshold.
			if (entity instanceof VRStage) {
				String finish = shape.getAppearance().getFxFinish();
				if (finish != null && finish.equalsIgnoreCase("chaperone")) {
					params[MeshParams.MP_IS_STAGE_CHAPERONE.ordinal()] = 1;
					params[MeshParams.MP_OVERRIDE_MAX_DISTANCE.ordinal()] = 1;
					params[MeshParams.MP_MAX_DISTANCE.ordinal()] = IceApp.CHAPERONE_DISTANCE;
					params[MeshParams.MP_FADE_MAX_DISTANCE.ordinal()] = IceApp.CHAPERONE_DISTANCE;
					params[MeshParams.MP_CHAPERONE_VELOCITY_THRESHOLD.ordinal()] = IceApp.CHAPERONE_VELOCITY_THRESHOLD;
					params[MeshParams.MP_NODE_ENABLED.ordinal()] = 0.0;
				}
			}
			
			// GUI shapes send their texture-coordinate window and a fade distance of 0.125.
			if (shape instanceof GuiShape) {
				params[MeshParams.MP_IS_GUI_SHAPE.ordinal()] = 1;
				TexCoord2f min = ((GuiShape)shape).getMin();
				TexCoord2f max = ((GuiShape)shape).getMax();
				params[MeshParams.MP_U_MIN.ordinal()] = min.s();
				params[MeshParams.MP_V_MIN.ordinal()] = min.t();
				params[MeshParams.MP_U_MAX.ordinal()] = max.s();
				params[MeshParams.MP_V_MAX.ordinal()] = max.t();
				params[MeshParams.MP_FADE_MAX_DISTANCE.ordinal()] = 0.125;
			}
			
			if (isWorldChaperone) {
				unigineMaterial = "ice_chaperone"; 
				params[MeshParams.MP_OVERRIDE_MAX_DISTANCE.ordinal()] = 1;
				params[MeshParams.MP_MAX_DISTANCE.ordinal()] = IceApp.CHAPERONE_DISTANCE;
				params[MeshParams.MP_FADE_MAX_DISTANCE.ordinal()] = IceApp.CHAPERONE_DISTANCE;
				params[MeshParams.MP_CHAPERONE_VELOCITY_THRESHOLD.ordinal()] = IceApp.CHAPERONE_VELOCITY_THRESHOLD;
				params[MeshParams.MP_NODE_ENABLED.ordinal()] = 0.0;
			}
			
			String videoScreen = null;
			float[] texCoords = null;
			
			// For custom items in world-chaperone mode, a Box representation drops shapes 1 and 2,
			// and the other shapes get texture coordinates from a cube mapping with an 18-inch
			// cube. shapeIndex is advanced before continue because the increment at the end of the
			// loop is skipped.
			if (entity instanceof KingMakerCustomItem) {
				KingMakerCustomItem customItem = (KingMakerCustomItem)entity;
				if (isWorldChaperone) {
					String box = customItem.getKingMakerCustomAspect().get3DRepresentation();
					if (box.equals("Box") && (shapeIndex == 1 || shapeIndex == 2)) {
						++shapeIndex;
						continue;
					}
					
					Geometry mesh = shape.getGeometry();
					
					org.openmali.vecmath2.Point3f[] verts = new org.openmali.vecmath2.Point3f[mesh.getVertexCount()];
					for (int n=0; n<verts.length; n++) {
						verts[n] = new org.openmali.vecmath2.Point3f();
					}
					mesh.getCoordinates(0, verts);
					
					Point3f[] vps = MathLibraryConversions.toJavaArrayPoint3f(verts);
					
					final float cubeSize = 18.0f;
					Matrix4f jmShapeToCustomItem = new Matrix4f();
					jmShapeToCustomItem.setIdentity();
					jmShapeToCustomItem.mul(mat);
					
					Matrix4f jmCubicMapScale = new Matrix4f();
					jmCubicMapScale.setIdentity();
					jmCubicMapScale.setScale(1.0f/cubeSize);
										
					int[] indices = null;
					if (mesh instanceof IndexedTriangleArray) {
						indices = ((IndexedTriangleArray)mesh).getIndex();
					}
					
					org.openmali.vecmath2.TexCoord2f[] tcs = Utility3D.getCorrectCubeMapping(jmShapeToCustomItem, jmCubicMapScale, vps, indices, mesh instanceof IndexedTriangleArray ? Utility3D.PointsLayout.INDEXED_TRI : (mesh instanceof TriangleArray ? Utility3D.PointsLayout.TRIANGLES : Utility3D.PointsLayout.QUADS));

					texCoords = new float[tcs.length*2];
					for (int n=0; n<tcs.length; n++) {
						texCoords[n*2+0] = tcs[n].s();
						texCoords[n*2+1] = tcs[n].t();
					}					
				}
				
				// Video screen data is attached only to the first shape, read from the
				// VideoScreen, VideoWidth and VideoHeight attributes.
				if (first) {
					first = false;
					
					String screenName = customItem.getAttributeValueAsString("VideoScreen","");
					int videoWidth = customItem.getAttributeValueAsInt("VideoWidth");
					int videoHeight = customItem.getAttributeValueAsInt("VideoHeight");
					
					// overwrite videoScreen:
					if (screenName.length() > 0) {
						params[MeshParams.MP_IS_VIDEO.ordinal()] = 1;
						
						videoScreen = screenName;
						
						params[MeshParams.MP_VIDEO_WIDTH.ordinal()] = videoWidth;
						params[MeshParams.MP_VIDEO_HEIGHT.ordinal()] = videoHeight;
					}
				}
				
				// 360 cameras send "url;x;y;z;radius" under 360videoParams:<id>, with the base
				// point in meters; for example, a base point of (100, 0, 60) in gives 2.540000 and
				// 1.524000 for x and z.
				boolean is360 = customItem.getAttributeValueAsBoolean("Is360Camera", false);
				if (is360) {
					Point3f localPos = customItem.getBasePoint3f();
					float x = localPos.x*INCHES_TO_METERS,
							y = localPos.y*INCHES_TO_METERS,
							z = localPos.z*INCHES_TO_METERS;

					String key = String.format("360videoParams:%s", customItem.getUniqueId());
					String value = String.format("%s;%f;%f;%f;%f", customItem.getAttributeValueAsString("URL360Video",""),x,y,z, customItem.getAttributeValueAsFloat("ViewRadius360Video",0.5f)); 
					
					for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
						avenue.updateGenericData(key, value);
					}
				}
			}

			// shape
			Geometry geom = shape.getGeometry();
			// Color precedence: the coloring attributes with alpha set to 1 − transparency (1 when
			// there are no transparency attributes); otherwise the first three per-vertex color
			// floats; otherwise null. An emissive light color replaces any of these.
			float[] color = null;
			ColoringAttributes ca = shape.getAppearance().getColoringAttributes();
			if (ca != null) {
				color = new float[4];
				ca.getColor().get(color);
			}
			
			TransparencyAttributes ta = shape.getAppearance().getTransparencyAttributes();
			if (ta == null) {
				if (color != null) {
					color[3] = 1.0f;
				}
			} else {
				if (color != null) {
					color[3] = 1.0f-ta.getTransparency();
				}
			}
			
			if (ca == null) {
				if (geom.hasColors()) {
					color = Arrays.copyOfRange(geom.getColorData().getData(), 0, 3);
				}
			}

			if (lsd != null) {
				if (lsd.emissiveColor != null) {
					color = new float[] {(float)lsd.emissiveColor[0], (float)lsd.emissiveColor[1], (float) lsd.emissiveColor[2], (float) lsd.emissiveColor[3]};
				}
				
				params[MeshParams.MP_LIGHT_BRIGHTNESS.ordinal()] = lsd.emissiveBrightness;
				params[MeshParams.MP_LIGHT_COLOR_ONLY.ordinal()] = lsd.colorOnly ? 1 : 0;
				params[MeshParams.MP_LIGHT_PULSATING_PERIOD.ordinal()] = lsd.pulsatingPeriod;
			}
			
			int numTextureUnits = geom.getNumTextureUnits();
			// Clamps the color texture unit to the last unit the geometry has; for example, unit 2
			// with two units becomes 1.
			if (colorMap >= numTextureUnits) {
				colorMap = numTextureUnits-1;
			}
			
			// The 3x4 row-major matrix sent with triangle and quad meshes. Line shapes use
			// worldTransform instead, since their vertices are transformed before collection.
			float[] fmat = getMatrixArray(mat);
			
			// Lines go into the shared lists and are sent once after the loop, while triangle
			// types and quads are sent immediately. Other geometry types are not sent.
			if (geom instanceof LineArray || geom instanceof LineStripArray || ((Object) geom) instanceof IndexedLineArray) {
				updateEntityWithLineArray(entity, worldTransform, geom, color, lineCoords, lineColors);
			} else if (geom instanceof TriangleArray || geom instanceof IndexedTriangleArray || geom instanceof TriangleFanArray) {
				updateEntityWithTriangleArray(entity, idEntity, shape, shapeIndex, fmat, colorMap, normalMap, colorImageNameHashcode, normalImageNameHashcode, unigineMaterial, geom, color, params, videoScreen, texCoords);
			} else if (geom instanceof QuadArray) {
				updateEntityWithQuadArray(entity, idEntity, shape, shapeIndex, fmat, colorMap, normalMap, colorImageNameHashcode, normalImageNameHashcode, unigineMaterial, geom, color, params, videoScreen, texCoords);
			}

			if (lsd != null && lsd.doCreateLightSource) {
				transferLight((EntityObject) entity, lsd);
			}
			
			++shapeIndex;
		}
		
		initializeEntityWithLines(idEntity, lineCoords, lineColors);
	}

    /**
     * Returns "x,y,z,yscale" in meters: the entity's X and Y, the Y of the nearest ancestor whose
     * type matches Millwork_Space_…_Type or that lacks a typed aspect, and the entity's Z. For
     * example, a 20 × 16 × 6 in drawer inside a space 24 in deep gives about 0.508, 0.406, 0.610
     * and 0.152. Without such an ancestor, z stays 1 in, or 0.0254 m.
     */
    public static String getDrawerDimensionsParameters(IceEntity Entity)
    {

        Vector3f v = new Vector3f(1, 1, 1);
        float yscale = 1;

        IceEntity parent = Entity;

        while (parent != null)
        {
            parent = NodeAspectUtilities.getParent(parent);
            if (parent == null)
            {
                break;
            }
            IceTypedProvisoryAspect provisoryNodeAspect = parent.getAspect(IceTypedProvisoryAspect.class);
            if (provisoryNodeAspect == null
                    || provisoryNodeAspect.getType().getId().matches("Millwork_Space_.*_Type"))
            {
                break;
            }
        }

        if (parent != null)
        {
            float y = ((TransformableEntity) parent).getYDimension();
            v.z = y;
        }

        v.x = ((TransformableEntity) Entity).getXDimension();
        v.y = ((TransformableEntity) Entity).getYDimension();
        yscale = ((TransformableEntity) Entity).getZDimension();
        v.x *= INCHES_TO_METERS;
        v.y *= INCHES_TO_METERS;
        v.z *= INCHES_TO_METERS;

        yscale *= INCHES_TO_METERS;

        return v.x + "," + v.y + "," + v.z + "," + yscale;
    }

    /**
     * Appends line vertices, in meters after the inverse view and shape transforms, to lineverts
     * at two vertices per segment, and appends one color per segment to lineColors.
     */
    private static void updateEntityWithLineArray(IceEntity Entity, Matrix4f transform, Geometry Geometry, float[] color,
            List<Double> lineverts, List<Float> lineColors)
    {
        Point3d p = new Point3d();
        Matrix4d matrixD = new Matrix4d(Xith3DViewTransform.getInverseViewMatrix4d());
        Matrix4d transformD = new Matrix4d(transform);
        matrixD.mul(transformD);

        int linesWritten = 0;

        // Plain lines use six floats per segment; for example, 18 floats give 3 segments.
        if (Geometry instanceof LineArray)
        {
            float[] linearray = Geometry.getVerticesFast();
            linesWritten = linearray.length / 6;
            for (int i = 0; i < linesWritten * 6;)
            {
                p.x = (double) linearray[i++];
                p.y = (double) linearray[i++];
                p.z = (double) linearray[i++];
                transformAndAddLineVertex(lineverts, matrixD, p);
            }
        }

        // Strips become segments between consecutive vertices, so a strip of 4 vertices gives 3
        // segments. Copies are passed because transformAndAddLineVertex modifies its point, and p
        // must keep the untransformed start of the next segment.
        if (Geometry instanceof LineStripArray)
        {

            float[] stripArray = Geometry.getVerticesFast();
            LineStripArray strip = (LineStripArray) Geometry;
            int stripcount = strip.getNumStrips();
            int[] stripVertsCount = strip.getStripVertexCounts();

            int offset = 0;
            for (int j = 0; j < stripcount; j++)
            {
                int vertsInThisStrip = stripVertsCount[j];
                p.x = stripArray[0 + offset];
                p.y = stripArray[1 + offset];
                p.z = stripArray[2 + offset];

                for (int i = 1; i < vertsInThisStrip; i++)
                {
                    transformAndAddLineVertex(lineverts, matrixD, new Point3d(p));
                    p.x = stripArray[i * 3 + 0 + offset];
                    p.y = stripArray[i * 3 + 1 + offset];
                    p.z = stripArray[i * 3 + 2 + offset];
                    transformAndAddLineVertex(lineverts, matrixD, new Point3d(p));
                    linesWritten++;
                }
                offset += vertsInThisStrip * 3;
            }
        } else if (Geometry instanceof IndexedLineArray)
        {

            // Indexed lines read index pairs; for example, an index of {0,1,1,2} gives 2 segments
            // from three vertices.
            IndexedLineArray indexedLines = (IndexedLineArray) ((Object) Geometry);
            float[] linearray = indexedLines.getVerticesFast();
            int[] index = indexedLines.getIndex();
            linesWritten = index.length / 2;

            for (int i = 0; i < linesWritten; i++)
            {
                int start = index[i * 2 + 0];
                int end = index[i * 2 + 1];
                p.x = linearray[start * 3 + 0];
                p.y = linearray[start * 3 + 1];
                p.z = linearray[start * 3 + 2];

                transformAndAddLineVertex(lineverts, matrixD, p);

                p.x = linearray[end * 3 + 0];
                p.y = linearray[end * 3 + 1];
                p.z = linearray[end * 3 + 2];

                transformAndAddLineVertex(lineverts, matrixD, p);
            }
        }

        // add the color to the color list
        for (int i = 0; i < linesWritten; i++)
        {
            // Colors are stored per segment: the given color's floats (three or four of them), or
            // four 1s when there is no color.
            if (color != null)
            {
                for (float c : color)
                {
                    lineColors.add(c);
                }
            } else
            {
                for (int j = 0; j < 4; j++)
                {
                    lineColors.add(1f);
                }
            }
        }
    }

    /**
     * Transforms the point in place, scales it from inches to meters and appends it to the vertex list.
     */
    private static void transformAndAddLineVertex(List<Double> verts, Matrix4d matrixD, Point3d p)
    {
        matrixD.transform(p);
        p.scale(INCHES_TO_METERS);
        verts.add(p.x);
        verts.add(p.y);
        verts.add(p.z);
    }

    /**
     * Sends the shape's texture to the avenues that don't have it yet.
     * 
     * @param shape the shape in Xith3D that is being transmitted.
     * @param textureIndex index of the texture unit in the shape's appearance
     * @return the texture id, or the given one if no texture was found
     */
    private static long addEntityTexture(Shape3D shape, int textureIndex, long texturePathHash, boolean fence)
    {
        boolean lightMapMesh = false;

        // Shapes named as light-map meshes, and round or square UV3 columns, are skipped unless
        // fence is set; in that case the given hash is returned unchanged.
        if (shape.getName()
                .equalsIgnoreCase("Parametric_Segment_LightMap")
                || shape.getName()
                        .equalsIgnoreCase("Parametric_Door_LightMap")
                || shape.getName()
                        .equalsIgnoreCase("Parametric_Window_LightMap")
                || shape.getName()
                        .contains("UV3_ColumnRound")
                || shape.getName()
                        .contains("UV3_ColumnSquare"))
        {
            lightMapMesh = true;
        }

        if (lightMapMesh == false || fence)
        {

            Texture2D texture = null;
            // With fence set, the stage fence image from the image pool is used instead of the
            // shape's texture.
            if (fence)
            {
                BufferedImage fenceBufferedTexture = VRStage.getFenceTexture();
                try
                {
                    texture = ImagePool.getImagePool()
                            .getTexture(fenceBufferedTexture, true);

                } catch (IOException e1)
                {
                    logger.info("Unable to get texture for chaperone.");
                }
            } else
            {
                texture = (Texture2D) shape.getAppearance()
                        .getTexture(textureIndex);
            }

            if (texture != null)
            {
                texturePathHash = getUniqueTextureId(texture);

                for (SceneGraphTransmitterAvenue transAv : SceneGraphTransmitterAvenueManager.getAvenues())
                {
                    // notify the avenue that a texture may need to be added
                    if (transAv.hasTexture(texturePathHash) == false)
                    {

                        String textureName = null;
                        // The texture name is reduced to icetextures/ plus the lowercased file
                        // name to look it up in the inventory. When image caching and the remote
                        // composite are on and the name is listed, the avenue receives the listed
                        // name; otherwise it receives raw pixels.
                        if (texture.getName() != null)
                        {
                            File textureFile = new File(texture.getName());
                            textureName = "icetextures/" + textureFile.getName()
                                    .toLowerCase();
                        }
                        if (IceApp.USE_IMAGE_CACHE && IceApp.runRemoteComposite && textureName != null
                                && compositeAssetMap.containsKey(textureName))
                        {
                            transAv.addTexture(texturePathHash, compositeAssetMap.get(textureName));

                        } else
                        {

                            // One image of width × height × 4 bytes in RGBA order; for example, a
                            // 256 × 256 texture gives 262,144 bytes.
                            int numImages = 1;
                            int width = texture.getWidth();
                            int height = texture.getHeight();

                            int totalLength = 0;
                            for (int i = 0; i < numImages; i++)
                            {
                                TextureImage2D edgeTexture2D = (TextureImage2D) texture.getImage(i);
                                totalLength += edgeTexture2D.getWidth() * edgeTexture2D.getHeight() * 4;
                            }
                            byte[] data = new byte[totalLength];

                            int offset = 0;
                            for (int i = 0; i < numImages; i++)
                            {
                                TextureImage2D edgeTexture2D = (TextureImage2D) texture.getImage(i);
                                PixelBuffer pixelBuffer = edgeTexture2D.getDataBuffer();
                                for (int j = 0; j < pixelBuffer.capacity(); j++)
                                {
                                    data[offset++] = pixelBuffer.getPixelRedByte(j);
                                    data[offset++] = pixelBuffer.getPixelGreenByte(j);
                                    data[offset++] = pixelBuffer.getPixelBlueByte(j);
                                    data[offset++] = pixelBuffer.getPixelAlphaByte(j);
                                }
                            }
                            transAv.addTexture(texturePathHash, numImages, width, height, data);
                        }
                    }
                }
            }
        }
        return texturePathHash;
    }

    /**
     * Builds an id from the texture's size and its name, or its pixels if it has no name.
     */
    public static long getUniqueTextureId(Texture2D texture)
    {

        // A null texture gives -1. Width and height always enter the hash, followed by the name
        // for a named texture or every pixel for an unnamed one, so two unnamed images with the
        // same size and content share an id.
        long textureId = -1;

        if (null != texture)
        {
            HashUtilities.startHash();
            textureId = HashUtilities.hash(textureId, texture.getWidth());
            textureId = HashUtilities.hash(textureId, texture.getHeight());

            if (texture.getName() != null)
            {
                textureId = HashUtilities.hash(textureId, texture.getName());
            } else
            {
                BufferedImage b = texture.getImage0()
                        .getBufferedImage();
                for (int y = 0; y < b.getHeight(); y++)
                {
                    for (int x = 0; x < b.getWidth(); x++)
                    {
                        textureId = HashUtilities.hash(textureId, b.getRGB(x, y));
                    }
                }
            }
        }
        return textureId;

    }

    /**
     * @param shape
     * @param textureIndex
     * @param oldTexture
     * @param newTexture
     * @param chaperone
     */
    public static void replaceTexture(Shape3D shape, int textureIndex, Texture2D oldTexture, Texture2D newTexture,
            boolean chaperone)
    {

        // Sends the new texture to avenues that lack it, then tells the avenues to move references
        // from the old id to the new one. With no old texture, only the upload happens.
        long newTextureId = getUniqueTextureId(newTexture);
        addEntityTexture(shape, textureIndex, newTextureId, chaperone);

        if (oldTexture != null)
        {
            long oldTextureId = getUniqueTextureId(oldTexture);
            for (SceneGraphTransmitterAvenue transAv : SceneGraphTransmitterAvenueManager.getAvenues())
            {
                transAv.replaceTextureReferences(oldTextureId, newTextureId);
            }
        }
    }

    /**
     * updateEntity quad data
     */
    private static void updateEntityWithQuadArray(IceEntity Entity, long entityId, Shape3D shape, int textureIndex,
            float[] primaryColor, int textureSet0, int textureSet1, long texturePathHash, long texture2PathHash,
            String name, Geometry Geometry, float[] flatMatrix, double[] BoundingBox, String ShapeGroups,
            float[] unwrappedUVs)
    {

        // From transferEntity the parameters arrive as follows: textureIndex is the shape index,
        // primaryColor the flattened matrix, textureSet0/1 the color and normal units, the two
        // hashes their texture ids, name the material, flatMatrix the RGBA color, BoundingBox the
        // mesh parameters and ShapeGroups the video screen name. Shared vertex normals are
        // recalculated on the shape first.
        Utility3D.calcSharedVertexNormals(shape);

        // Now assemble a properly ordered set of triangle vertices in a float array:
        QuadArray array = (QuadArray) Geometry;
        float[] in_vertices = array.getCoordinatesData()
                .getData()
                .clone();
        // quadCount counts vertices: 12 floats (one quad) give 4, triangleCount gives 6 output
        // vertices, and out_vertices holds 18 floats.
        int quadCount = in_vertices.length / 3;

        int triangleCount = quadCount * 6 / 4; // 2 triangles (6 vertices) per 4 quad vertices
        float[] out_vertices = new float[triangleCount * 3];
        int[] indices = null;

        float[] in_texCoords0 = null;
        float[] in_texCoords1 = null;
        if (unwrappedUVs == null)
        {
            if (textureSet0 != -1)
            {

                in_texCoords0 = array.getTexCoordsData(textureSet0)
                        .getData()
                        .clone();
            }
            if (textureSet1 != -1)
            {
                in_texCoords1 = array.getTexCoordsData(textureSet1)
                        .getData()
                        .clone();
            }
        } else
        {
            in_texCoords0 = unwrappedUVs;
        }

        float[] out_texCoords0 = null;
        float[] out_texCoords1 = null;
        out_texCoords0 = new float[triangleCount * 2];
        out_texCoords1 = new float[triangleCount * 2];

        float[] in_normals = null;

        if (Geometry.hasNormals())
        {
            in_normals = Geometry.getNormalsData()
                    .getData()
                    .clone();
        }

        float[] out_normals = null;
        // one normal per output vertex
        out_normals = new float[triangleCount * 3];

        // Quad 0,1,2,3 becomes triangles 0,1,2 and 0,2,3. offset is the first output vertex; for
        // example, the second quad (i = 4) starts at output vertex 6.
        for (int i = 0; i < quadCount; i += 4)
        {

            int offset = i * 6 / 4;

            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, i, offset);
            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, i + 1, offset + 1);
            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, i + 2, offset + 2);

            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, i, offset + 3);
            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, +i + 2, offset + 4);
            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, i + 3, offset + 5);
        }

        // The output is not indexed, so the index array is simply 0 to n−1. addMesh below receives
        // null instead of this array.
        if (indices == null)
        {
            indices = new int[out_vertices.length / 3];
            for (int i = 0; i < indices.length; i++)
            {
                indices[i] = i;
            }
        }

        // Scale vertices from inches to meters
        for (int i = 0; i < out_vertices.length; i++)
        {
            out_vertices[i] *= INCHES_TO_METERS;
        }

        // Remove invalid textures
        if (texturePathHash == 0 || textureSet0 == -1)
        {
            texturePathHash = 0;
            out_texCoords0 = null;
        }
        if (texture2PathHash == 0 || textureSet1 == -1)
        {
            texture2PathHash = 0;
            out_texCoords1 = null;
        }

        // Texture transforms apply only to coordinates taken from the geometry; unwrapped cube-map
        // coordinates are used as they are.
        if (unwrappedUVs == null)
        {
            out_texCoords0 = transformUvs(shape, textureSet0, out_texCoords0);
            out_texCoords1 = transformUvs(shape, textureSet1, out_texCoords1);
        }

        // A single NaN or infinite normal drops all normals for this mesh.
        for (int i = 0; i < out_normals.length; i++)
        {
            if (Float.isNaN(out_normals[i]) || Float.isInfinite(out_normals[i]))
            {
                if (verboseTransfer)
                {
                    logger.info("error with normals " + shape.getName());
                }
                out_normals = null;
                break;
            }
        }

        if (verboseTransfer)
        {
            logger.info("UnigineLibrary.updateEntity quad " + out_vertices.length / 3);
        }

        // The mesh id hashes the positions and the first texture coordinates, so identical
        // geometry maps to one cached mesh.
        long meshId = hashOnCoordsAndTexCoords(out_vertices, out_texCoords0);

        // Each avenue receives the entity mesh, then the mesh in its cache, then a mesh instance,
        // in that order.
        for (SceneGraphTransmitterAvenue transAv : SceneGraphTransmitterAvenueManager.getAvenues())
        {
            // Add Mesh
            transAv.updateEntityWithMesh(entityId, meshId, textureIndex, primaryColor, out_vertices, out_normals,
                    out_texCoords0, out_texCoords1, flatMatrix, name, texturePathHash, texture2PathHash,
                    getGeometryClassesFromShape(shape), BoundingBox, ShapeGroups);

            // Mesh cache
            transAv.addMesh(meshId, out_vertices, null, out_normals, out_texCoords0, out_texCoords1);

            // Add MeshInstance
            transAv.updateEntityWithMeshInstance(entityId, meshId, textureIndex, primaryColor, flatMatrix, name,
                    texturePathHash, texture2PathHash, getGeometryClassesFromShape(shape), BoundingBox, ShapeGroups);
        }
    }

    /**
     * In-place variant: applies the texture unit's transform to each UV pair. Nothing happens for
     * unit -1, null UVs, missing attributes or a missing transform.
     */
    public static void transformUvsB(Shape3D shape, int textureSet, float[] Uvs)
    {
        if (textureSet != -1)
        {
            if (null != Uvs)
            {
                TextureAttributes textureAttributes = shape.getAppearance()
                        .getTextureAttributes(textureSet);
                if (null != textureAttributes)
                {
                    Transform3D t = textureAttributes.getTextureTransform();
                    if (null != t)
                    {
                        for (int i = 0; i < Uvs.length; i = i + 2)
                        {
                            org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f(Uvs[i], Uvs[i + 1], 0.0f);
                            t.transform(p);
                            Uvs[i] = p.x();
                            Uvs[i + 1] = p.y();
                        }
                    }
                }
            }
        }

    }

    /**
     * Copying variant used by the quad path. It returns a new array, or null for null input,
     * transformed only when the unit has a texture transform.
     */
    public static float[] transformUvs(Shape3D shape, int textureSet, float[] uvs)
    {

        float[] outUvs = null;

        if (null != uvs)
        {
            outUvs = new float[uvs.length];

            Transform3D t = null;
            if (textureSet != -1)
            {
                TextureAttributes textureAttributes = shape.getAppearance()
                        .getTextureAttributes(textureSet);
                if (null != textureAttributes)
                {
                    t = textureAttributes.getTextureTransform();
                }
            }

            for (int i = 0; i < outUvs.length; i++)
            {
                outUvs[i] = uvs[i];
            }

            if (null != t)
            {
                for (int i = 0; i < outUvs.length; i = i + 2)
                {
                    org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f(outUvs[i], outUvs[i + 1], 0.0f);
                    t.transform(p);
                    outUvs[i] = p.x();
                    outUvs[i + 1] = p.y();
                }
            }

        }
        return outUvs;
    }

    /**
     * Chains every coordinate, then every texture coordinate when present, into one hash starting
     * from HashUtilities.startHash.
     */
    public static long hashOnCoordsAndTexCoords(float[] meshCoords, float[] meshTextureCoords)
    {
        long workingHashString = HashUtilities.startHash();
        for (int i = 0; i < meshCoords.length; i++)
        {
            workingHashString = HashUtilities.hash(workingHashString, meshCoords[i]);
        }
        if (meshTextureCoords != null)
        {
            for (int i = 0; i < meshTextureCoords.length; i++)
            {
                workingHashString = HashUtilities.hash(workingHashString, meshTextureCoords[i]);
            }
        }
        return workingHashString;
    }

    /**
     * Adds the indices to the coordinate hash, so two index buffers over the same vertices get
     * different ids.
     */
    public static long hashOnCoordsIndicesAndTexCoords(float[] meshCoords, int[] indices, float[] meshTextureCoords)
    {
        long workingHashString = hashOnCoordsAndTexCoords(meshCoords, meshTextureCoords);
        if (indices != null)
        {
            for (int i = 0; i < indices.length; i++)
            {
                workingHashString = HashUtilities.hash(workingHashString, indices[i]);
            }
        }
        return workingHashString;
    }

    /**
     * Joins the geometry class names with a trailing comma, such as "A,B,"; returns null when the
     * shape has no class list.
     */
    public static String getGeometryClassesFromShape(Shape3D shape)
    {
        String ShapeGroups = null;
        List<?> gClass = RenderFilter.getShapeGeometryClasses(shape);
        if (gClass != null)
        {
            StringBuilder gClassStringBuilder = new StringBuilder();
            for (Iterator<?> iterator = gClass.iterator(); iterator.hasNext();)
            {
                GeometryClass g = (GeometryClass) iterator.next();
                gClassStringBuilder.append(g.name() + ",");
            }
            ShapeGroups = gClassStringBuilder.toString();
        }
        return ShapeGroups;
    }

	/**
	 * The ordinals index the light parameter array that fillLightParameters builds and updateLight
	 * sends, so adding or reordering constants moves every later slot.
	 */
	public enum LightValuesEnum {
		LIGHT_TYPE, POS_X, POS_Y, POS_Z, TARGET_X, TARGET_Y, TARGET_Z, ENABLED, MULTIPLIER, ATTENUATION, COLOR_R, COLOR_G, COLOR_B, RADIUS, SHADOWS_ENABLED, SHADOW_SIZE, SHADOW_SOFTNESS, SHADOW_BIAS, SHADOW_DISTANCE, SPOT_ANGLE_FOV, HAS_EMISSIVE_MATERIAL, AREA_TYPE, AREA_DIM1, AREA_DIM2, UNIFORM_LIGHTING, PULSATING_PERIOD
	}

	/**
	 * The ordinal is stored in the LIGHT_TYPE slot. fillLightParameters keeps POINT for lights too
	 * dim to be enabled.
	 */
	public enum SceneGraphTransmitterLightType {
		LIGHT_TYPE_POINT, LIGHT_TYPE_SPOT, LIGHT_TYPE_WORLD, LIGHT_TYPE_AREA, LIGHT_TYPE_ENV_PROBE
	}

	/**
	 * From transferEntity: parentID is the entity id, entityMatID the shape index, worldMatrix the
	 * flattened matrix, textureChannelSetID0/1 the color and normal units, iceObjectID and
	 * surfaceId their texture hashes, entityName the material, orgBounds the color,
	 * startPositionOffset the mesh parameters, materialName the video screen name and cachedUvs
	 * the cube-map coordinates.
	 */
	private static void updateEntityWithTriangleArray(IceEntity entity, long parentID, Shape3D shape, int entityMatID, float[] worldMatrix, int textureChannelSetID0, int textureChannelSetID1, long iceObjectID,
			long surfaceId, String entityName, Geometry g, float[] orgBounds, double[] startPositionOffset, String materialName, float[] cachedUvs) {

		Utility3D.calcSharedVertexNormals(shape);

		IndexedTriangleArray ita = null;
		TriangleFanArray tfa = null;
		float coords[] = null;
		// Only triangle arrays, indexed triangles and fans reach this method. Coordinates are
		// cloned before scaling to meters, so the scene's own data stays in inches.
		if (g instanceof TriangleArray) {
			coords = ((TriangleArray) g).getCoordinatesData().getData().clone();
		} else if (g instanceof IndexedTriangleArray) {
			ita = (IndexedTriangleArray) g;
			coords = ita.getCoordinatesData().getData().clone();
		} else if (g instanceof TriangleFanArray) {
			tfa = (TriangleFanArray) g;
			coords = tfa.getCoordinatesData().getData().clone();
		}

		// Inches to meters
		float SCALE_FACTOR = 0.0254f;
		float[] translatedCoords = new float[coords.length];
		for (int i = 0; i < coords.length; i++) {
			translatedCoords[i] = coords[i] * SCALE_FACTOR;
		}

		float tex0[] = null;
		float tex1[] = null;

		// Coordinates from the geometry are cloned and then transformed in place; cube-map
		// coordinates are used as they are.
		if (cachedUvs == null) {
			if (textureChannelSetID0 != -1) {
				tex0 = g.getTexCoordsData(textureChannelSetID0).getData().clone();
			}

			if (textureChannelSetID1 != -1) {
				tex1 = g.getTexCoordsData(textureChannelSetID1).getData().clone();
			}
			transformUvsB(shape, textureChannelSetID0, tex0);
			transformUvsB(shape, textureChannelSetID1, tex1);

		} else {
			tex0 = cachedUvs;

		}

		float[] normalsF = null;
		if (g.hasNormals()) {
			normalsF = g.getNormalsData().getData().clone();
		}

		//
		// Verify normals, recalculating them once if they contain NaN or
		// infinite values
		//
		if (normalsF != null) {

			boolean normalsVerified = false;
			int attempts = 0;
			while (!normalsVerified && attempts < 2) {
				normalsVerified = true;
				attempts++;

				for (int i = 0; i < normalsF.length; i++) {
					if (Float.isNaN(normalsF[i]) || Float.isInfinite(normalsF[i])) {
						normalsVerified = false;
						if (verboseTransfer)
							logger.warn("error with normals " + shape.getName());
						break;
					}

				}

				// After the first failure, normals are recomputed with the force flag and checked
				// once more; a second failure leaves them null.
				if (!normalsVerified) {
					normalsF = null;
					if (attempts == 1) {
						Utility3D.calcSharedVertexNormals(shape, true);
						normalsF = g.getNormalsData().getData().clone();
					}
				}

			}

		}

		float[] offsetNormals = null;
		float[] offsetVertices = null;
		float[] offsetTex0 = null;
		float[] offsetTex1 = null;

		int[] indicies = null;

		// Indexed geometry is expanded: each index pulls its position, texture coordinates and
		// normal into flat arrays, so 6 indices over 4 vertices give 18 position floats.
		if (ita != null) {
			indicies = ita.getIndex();
			offsetVertices = new float[indicies.length * 3];

			// Transfer texture coords
			if (tex0 != null) {
				offsetTex0 = new float[indicies.length * 2];
			}
			if (tex1 != null) {
				offsetTex1 = new float[indicies.length * 2];
			}

			if (normalsF != null) {
				offsetNormals = new float[indicies.length * 3];
			}

			// Create vertices
			for (int i = 0; i < indicies.length; i++) {
				offsetVertices[i * 3 + 0] = translatedCoords[indicies[i] * 3 + 0];
				offsetVertices[i * 3 + 1] = translatedCoords[indicies[i] * 3 + 1];
				offsetVertices[i * 3 + 2] = translatedCoords[indicies[i] * 3 + 2];

				if (offsetTex0 != null) {
					offsetTex0[i * 2 + 0] = tex0[indicies[i] * 2 + 0];
					offsetTex0[i * 2 + 1] = tex0[indicies[i] * 2 + 1];
				}

				if (offsetTex1 != null) {
					offsetTex1[i * 2 + 0] = tex1[indicies[i] * 2 + 0];
					offsetTex1[i * 2 + 1] = tex1[indicies[i] * 2 + 1];
				}

				if (offsetNormals != null) {
					offsetNormals[i * 3 + 0] = normalsF[indicies[i] * 3 + 0];
					offsetNormals[i * 3 + 1] = normalsF[indicies[i] * 3 + 1];
					offsetNormals[i * 3 + 2] = normalsF[indicies[i] * 3 + 2];
				}
			}

			// Without valid normals, normals are computed from the expanded positions.
			if (normalsF == null) {

				// Create normals
				int coordsPerVertex = 3;
				int vertexCount = ita.getIndexCount();
				float[] aCoords = new float[offsetVertices.length];
				for (int i = 0; i < aCoords.length; i++) {
					aCoords[i] = offsetVertices[i];
				}
				offsetNormals = Utility3D.createVertexNormalsForNonIndexed(aCoords, vertexCount, coordsPerVertex);

			}

		}

		if (tfa != null) {
			// Expand the triangle fan into separate triangles
			int triangleCount = translatedCoords.length / 3 - 2;
			// n fan vertices give n − 2 triangles; for example, 5 vertices give 3 triangles
			// (0,1,2), (0,2,3) and (0,3,4), which is 9 output vertices or 27 position floats.
			int vertexCount = triangleCount * 3;

			offsetVertices = new float[vertexCount * 3];
			offsetTex0 = null;
			offsetTex1 = null;
			offsetNormals = null;

			if (tex0 != null) {
				offsetTex0 = new float[vertexCount * 2];
			}
			if (tex1 != null) {
				offsetTex1 = new float[vertexCount * 2];
			}

			if (normalsF != null) {
				offsetNormals = new float[vertexCount * 3];
			}
			for (int i = 0; i < triangleCount; i++) {
				// Explode the vertices
				// 0, 1, 2
				// 0, 2, 3
				// 0, n+1, n+2

				int[] remap = { 0, i + 1, (i + 2) % offsetVertices.length };

				for (int j = 0; j < 3; j++) {

					int offset = 3;
					offsetVertices[i * 3 * offset + j * 3 + 0] = translatedCoords[remap[j] * 3 + 0];
					offsetVertices[i * 3 * offset + j * 3 + 1] = translatedCoords[remap[j] * 3 + 1];
					offsetVertices[i * 3 * offset + j * 3 + 2] = translatedCoords[remap[j] * 3 + 2];

					offset = 2;
					if (offsetTex0 != null) {
						offsetTex0[i * 3 * offset + j * 2 + 0] = tex0[remap[j] * 2 + 0];
						offsetTex0[i * 3 * offset + j * 2 + 1] = tex0[remap[j] * 2 + 1];
					}

					if (offsetTex1 != null) {
						offsetTex1[i * 3 * offset + j * 2 + 0] = tex1[remap[j] * 2 + 0];
						offsetTex1[i * 3 * offset + j * 2 + 1] = tex1[remap[j] * 2 + 1];
					}

					offset = 3;
					if (offsetNormals != null) {
						offsetNormals[i * 3 * offset + j * 3 + 0] = normalsF[remap[j] * 3 + 0];
						offsetNormals[i * 3 * offset + j * 3 + 1] = normalsF[remap[j] * 3 + 1];
						offsetNormals[i * 3 * offset + j * 3 + 2] = normalsF[remap[j] * 3 + 2];
					}
				}
			}

			// The expanded fan replaces the source arrays, so the send below treats it like a
			// plain triangle array.
			translatedCoords = offsetVertices;
			tex0 = offsetTex0;
			tex1 = offsetTex1;
			normalsF = offsetNormals;
		}

		if (verboseTransfer)
			logger.info("UnigineLibrary.updateEntity tri " + translatedCoords.length / 9);

		// indicies is non-null only for indexed geometry, so only those meshes include an index
		// buffer in their hash.
		long meshID = hashOnCoordsIndicesAndTexCoords(translatedCoords, indicies, tex0);

		//
		// Updates the mesh bank and material on the mesh
		//
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			// Indexed meshes send the expanded per-index arrays to updateEntityWithMesh but the
			// compact vertices plus indices to addMesh; other meshes send the same arrays to both
			// calls.
			if (ita != null) {
				avenue.updateEntityWithMesh(parentID, meshID, entityMatID, worldMatrix, offsetVertices,
						offsetNormals, offsetTex0, offsetTex1, orgBounds, entityName, iceObjectID, surfaceId,
						SceneGraphTransmitter.getGeometryClassesFromShape(shape), startPositionOffset,
						materialName);
			} else {
				avenue.updateEntityWithMesh(parentID, meshID, entityMatID, worldMatrix, translatedCoords, normalsF, tex0,
						tex1, orgBounds, entityName, iceObjectID, surfaceId,
						SceneGraphTransmitter.getGeometryClassesFromShape(shape), startPositionOffset,
						materialName);
			}

			avenue.addMesh(meshID, translatedCoords, indicies, normalsF, tex0, tex1);

			//
			// Updates the mesh instance on the avenue
			//
			avenue.updateEntityWithMeshInstance(parentID, meshID, entityMatID, worldMatrix, orgBounds,
					entityName, iceObjectID, surfaceId, SceneGraphTransmitter.getGeometryClassesFromShape(shape),
					startPositionOffset, materialName);
		}
	}

	public static void outputArray(String msg, double[] array) {
		StringBuffer sb2 = new StringBuffer(msg + " ");
		for (int i = 0; i < array.length; i++) {
			String str = String.format(" %1$.3f", array[i]);
			sb2.append(str);
		}
	}

	public static void outputArray(String msg, float[] array) {
		StringBuffer sb2 = new StringBuffer(msg + " ");
		for (int i = 0; i < array.length; i++) {
			String str = String.format(" %1$.3f", array[i]);
			sb2.append(str);
		}
	}

	/**
	 * Copies one vertex's position, its texture coordinates when present, and its normal from the
	 * source index to the destination index. Positions and normals use 3 floats per vertex,
	 * texture coordinates 2.
	 */
	private static void explodeQuadVertex(float[] coords, float[] newCoords, float[] tex0, float[] newTex0, float[] tex1, float[] newTex1, float[] normals, float[] newNormals, int vertexIndex,
			int newVertexIndex) {
		newCoords[newVertexIndex * 3 + 0] = coords[vertexIndex * 3 + 0];
		newCoords[newVertexIndex * 3 + 1] = coords[vertexIndex * 3 + 1];
		newCoords[newVertexIndex * 3 + 2] = coords[vertexIndex * 3 + 2];

		if (tex0 != null) {
			newTex0[newVertexIndex * 2 + 0] = tex0[vertexIndex * 2 + 0];
			newTex0[newVertexIndex * 2 + 1] = tex0[vertexIndex * 2 + 1];
		}

		if (tex1 != null) {
			newTex1[newVertexIndex * 2 + 0] = tex1[vertexIndex * 2 + 0];
			newTex1[newVertexIndex * 2 + 1] = tex1[vertexIndex * 2 + 1];
		}

		newNormals[newVertexIndex * 3 + 0] = normals[vertexIndex * 3 + 0];
		newNormals[newVertexIndex * 3 + 1] = normals[vertexIndex * 3 + 1];
		newNormals[newVertexIndex * 3 + 2] = normals[vertexIndex * 3 + 2];
	}

	/**
	 * Flattens the top three rows one row at a time and drops the last row; a null matrix gives
	 * the identity. The translation ends up at indices 3, 7 and 11.
	 */
	public static float[] getMatrixArray(Matrix4f mat) {
		if (mat == null) {
			mat = new Matrix4f();
			mat.setIdentity();
		}
		float[] matrixOrg = new float[12];
		matrixOrg[0] = mat.m00;
		matrixOrg[1] = mat.m01;
		matrixOrg[2] = mat.m02;
		matrixOrg[3] = mat.m03;

		matrixOrg[4] = mat.m10;
		matrixOrg[5] = mat.m11;
		matrixOrg[6] = mat.m12;
		matrixOrg[7] = mat.m13;

		matrixOrg[8] = mat.m20;
		matrixOrg[9] = mat.m21;
		matrixOrg[10] = mat.m22;
		matrixOrg[11] = mat.m23;
		return matrixOrg;
	}

	/**
	 * Inverse of getMatrixArray; the bottom row stays as in the identity.
	 */
	public static Matrix4f getlMatrixFromArray(float[] matrixOrg) {
		Matrix4f mat = new Matrix4f();
		mat.setIdentity();

		mat.m00 = matrixOrg[0];
		mat.m01 = matrixOrg[1];
		mat.m02 = matrixOrg[2];
		mat.m03 = matrixOrg[3];

		mat.m10 = matrixOrg[4];
		mat.m11 = matrixOrg[5];
		mat.m12 = matrixOrg[6];
		mat.m13 = matrixOrg[7];

		mat.m20 = matrixOrg[8];
		mat.m21 = matrixOrg[9];
		mat.m22 = matrixOrg[10];
		mat.m23 = matrixOrg[11];
		return mat;
	}

	public static double[] getMatrixArray(Matrix4d mat) {
		if (mat == null) {
			mat = new Matrix4d();
			mat.setIdentity();
		}
		double[] matrixOrg = new double[12];
		matrixOrg[0] = mat.m00;
		matrixOrg[1] = mat.m01;
		matrixOrg[2] = mat.m02;
		matrixOrg[3] = mat.m03;

		matrixOrg[4] = mat.m10;
		matrixOrg[5] = mat.m11;
		matrixOrg[6] = mat.m12;
		matrixOrg[7] = mat.m13;

		matrixOrg[8] = mat.m20;
		matrixOrg[9] = mat.m21;
		matrixOrg[10] = mat.m22;
		matrixOrg[11] = mat.m23;
		return matrixOrg;
	}

	public static Matrix4d getlMatrixFromArray(double[] matrixOrg) {
		Matrix4d mat = new Matrix4d();
		mat.setIdentity();

		mat.m00 = matrixOrg[0];
		mat.m01 = matrixOrg[1];
		mat.m02 = matrixOrg[2];
		mat.m03 = matrixOrg[3];

		mat.m10 = matrixOrg[4];
		mat.m11 = matrixOrg[5];
		mat.m12 = matrixOrg[6];
		mat.m13 = matrixOrg[7];

		mat.m20 = matrixOrg[8];
		mat.m21 = matrixOrg[9];
		mat.m22 = matrixOrg[10];
		mat.m23 = matrixOrg[11];
		return mat;
	}

	/**
	 * For example, {1, 2.5} gives "1.0,2.5"; null gives an empty string.
	 */
	public static String geStringFromArray(float[] srArray) {
		String str = "";
		if (srArray != null) {
			for (int i = 0; i < srArray.length; i++) {
				str = str + ((i == 0) ? "" : ",") + srArray[i];
			}
		}
		return str;
	}

	/**
	 * Sends a light described by the light source data of a shape.
	 */
	private static void transferLight(EntityObject parentCoreEntity, LightSourceAspect.LightSourceData pointLight) {
		transferLight(parentCoreEntity, pointLight.lightId, pointLight.location, pointLight.target, pointLight.lightType, pointLight);
	}

	/**
	 * Sends a render light origin. The target is the parent's light-target child when one exists,
	 * and the IceRenderLightType attribute picks point, spot or distant (world), with point for
	 * any other text.
	 */
	private static void transferLight(IceEntity lightOrigin) {
		IceRenderLightOrigin riLightOrigin = (IceRenderLightOrigin) lightOrigin;
		EntityObject parentCoreEntity = riLightOrigin.getParentEntity();

		long lightId = riLightOrigin.getUniqueId();

		Point3f lightOriginPoint = riLightOrigin.getBasePointWorldSpace();

		Point3f lightTargetPoint = null;
		IceRenderLightTarget lightTarget = parentCoreEntity.getChild(IceRenderLightTarget.class, false);
		if (lightTarget != null) {
			lightTargetPoint = lightTarget.getBasePointWorldSpace();
		}

		String lightSource = parentCoreEntity.getAttributeValueAsString("IceRenderLightType");
		SceneGraphTransmitterLightType lightSourceId = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
		if (lightSource.equals("Point Light")) {
			lightSourceId = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT;
		} else if (lightSource.equals("Spot Light")) {
			lightSourceId = SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT;
		} else if (lightSource.equals("Distant Light")) {
			lightSourceId = SceneGraphTransmitterLightType.LIGHT_TYPE_WORLD;
		}

		transferLight(parentCoreEntity, lightId, lightOriginPoint, lightTargetPoint, lightSourceId, null);
	}

	/**
	 * Builds the light parameter array and matrix and sends them to every avenue. Shadow quality
	 * Low, Medium or High maps to 0, 1 or 2 (0 for other text); the shadow distance is 50 for
	 * point lights, 10000 for world lights and 20 for the rest.
	 */
	private static void transferLight(EntityObject parentCoreEntity, long lightId, Point3f lightOriginPoint, Point3f lightTargetPoint,
			SceneGraphTransmitterLightType lightType, LightSourceAspect.LightSourceData lightSourceData) {
		Point3d offsetOrigin = getOffsetOrigin();

		// Color comes from the light data or from the "r,g,b" attribute (0-255)
		double[] color = null;
		// For example, an attribute of "255,128,0" gives 1.0, about 0.502 and 0.0.
		if (lightSourceData != null) {
			color = lightSourceData.color;
		} else if (parentCoreEntity != null) {
			String[] rgb = parentCoreEntity.getAttributeValueAsString("IceRenderLightColor").split(",");
			color = new double[] { Float.parseFloat(rgb[0]) / 255.0f, Float.parseFloat(rgb[1]) / 255.0f,
					Float.parseFloat(rgb[2]) / 255.0f };
		}

		String shadowQualityStr = parentCoreEntity.getAttributeValueAsString("IceRenderLightShadowQuality");
		int shadowQuality = 0;
		if (shadowQualityStr.equals("Low")) {
			shadowQuality = 0;
		} else if (shadowQualityStr.equals("Medium")) {
			shadowQuality = 1;
		} else if (shadowQualityStr.equals("High")) {
			shadowQuality = 2;
		}

		float pulsatingPeriod = parentCoreEntity.getAttributeValueAsFloat("IceRenderLightPulsatingPeriod", 0.0f);

		double[] lightAttr = fillLightParameters(lightOriginPoint, lightTargetPoint, offsetOrigin,
				lightSourceData != null ? (float) lightSourceData.brightness : parentCoreEntity.getAttributeValueAsFloat("IceRenderLightBrightness"),
				lightType, lightSourceData != null ? lightSourceData.spotAngle : parentCoreEntity.getAttributeValueAsFloat("IceRenderLightSpotAngle"), color,
				parentCoreEntity.getAttributeValueAsBoolean("IceRenderLightShadows", true), shadowQuality,
				parentCoreEntity.getAttributeValueAsFloat("IceRenderLightShadowSoftness"),
				lightType == SceneGraphTransmitterLightType.LIGHT_TYPE_POINT ? 50.0f
						: lightType == SceneGraphTransmitterLightType.LIGHT_TYPE_WORLD ? 10000 : 20,
				lightSourceData, pulsatingPeriod);

		double[] lightMatrix = getLightMatrix(lightAttr, lightType);

		Point3d basePoint = new Point3d(lightAttr[LightValuesEnum.POS_X.ordinal()], lightAttr[LightValuesEnum.POS_Y.ordinal()],
				lightAttr[LightValuesEnum.POS_Z.ordinal()]);
		if (verboseTransfer) {
			logger.info("UnigineLibrary.updateLight: " + lightId + " base:" + basePoint);
		}

		int lightState = 1;
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			avenue.updateLight(lightId, lightState, lightMatrix, lightAttr);
		}
	}

	/**
	 * Point lights get an axis-aligned orientation at their position. Other lights face their
	 * target: forward is target − origin, the reference axis is X unless forward lies along X
	 * within 0.001, up and right are rebuilt with cross products so the axes are orthogonal, and
	 * forward is negated at the end.
	 */
	public static double[] getLightMatrix(double[] lightAttr, SceneGraphTransmitterLightType type) {
		Point3d lightOrigin = new Point3d(lightAttr[LightValuesEnum.POS_X.ordinal()], lightAttr[LightValuesEnum.POS_Y.ordinal()], lightAttr[LightValuesEnum.POS_Z.ordinal()]);
		Point3d lightTarget = null;
		Vector3d movedRight = null;
		Vector3d movedUp = null;
		Vector3d movedForward = null;

		if (type == SceneGraphTransmitterLightType.LIGHT_TYPE_POINT) {
			movedRight = new Vector3d(1.0, 0.0, 0.0);
			movedUp = new Vector3d(0.0, 1.0, 0.0);
			movedForward = new Vector3d(0.0, 0.0, 1.0);

		} else {

			lightTarget = new Point3d(lightAttr[LightValuesEnum.TARGET_X.ordinal()], lightAttr[LightValuesEnum.TARGET_Y.ordinal()], lightAttr[LightValuesEnum.TARGET_Z.ordinal()]);

			movedForward = new Vector3d(lightTarget);
			movedForward.sub(lightOrigin);
			movedForward.normalize();

			movedRight = new Vector3d(1.0, 0.0, 0.0);

			// Use another reference axis when the light points along the X axis
			double differenceFromY = (movedForward.dot(movedRight) );
			if (Math.abs(Math.abs(differenceFromY) - 1) < 0.001f) {
				movedRight = new Vector3d(0f, -1.0, 0.0);
			}

			movedUp = new Vector3d();
			movedUp.cross(movedRight, movedForward);
			movedUp.normalize();

			movedRight.cross(movedForward, movedUp);
			movedRight.normalize();

			// Reverse forward so the light faces the target
			movedForward.negate();

		}

		Matrix4d lightXForm = MathUtilities.getMatrixToNewSpace(lightOrigin,
				movedRight,
				movedUp,
				movedForward);

		Vector3d eulerVec3= new Vector3d(); 
		Vector3d transVec3 = new Vector3d();
		Vector3d scaleVec3 = new Vector3d();
		MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(lightXForm, transVec3, eulerVec3, scaleVec3);
		if (verboseTransfer)
			logger.info("light matrix > "+"translation=" + transVec3 + ", rotation=" +eulerVec3+ ", scale="+scaleVec3);
		
		double[] transformMatrixD = getMatrixArray(lightXForm);
		return transformMatrixD;

	}

    /**
     * The ordinals index globalEnvParams and the per-cluster parameter array built in
     * consumeUpdateEnvironmentProbeQueue.
     */
    public static enum EnvironmentProbeParameters
    {
        ENV_PROBE_INTENSITY,
        ENV_PROBE_DYNAMIC,
        ENV_PROBE_RADIUS,
        ENV_PROBE_RESOLUTION,
        ENV_PROBE_ZNEAR,
        ENV_PROBE_ZFAR,
        ENV_PROBE_VISIBLE_DISTANCE
    }

    /**
     * Positions and targets are scaled to meters and offset by origin. A light is enabled only
     * when intensity exceeds 1e-5; otherwise the array keeps point type, white color, radius 100
     * and enabled 0. Enabled lights get radius min(10, 5 + intensity / 2); for example, intensity
     * 4 gives 7 and intensity 12 gives 10.
     */
    public static double[] fillLightParameters(Point3f offsetPosition, Point3f offsetTarget, Point3d origin, float intensity, SceneGraphTransmitterLightType type, float spotAngle, double[] color, boolean shadowsEnabled, int shadowsQuality, float shadowsSoftness, float shadowsDistance, LightSourceAspect.LightSourceData lightSourceData, float pulsatingPeriod)
    {
        double[] params = new double[LightValuesEnum.values().length];
        // default point light, get enabled below
        params[LightValuesEnum.LIGHT_TYPE.ordinal()] = SceneGraphTransmitterLightType.LIGHT_TYPE_POINT.ordinal();
        // inches to meters
        params[LightValuesEnum.POS_X.ordinal()] = (offsetPosition.x * INCHES_TO_METERS) + origin.x;
        params[LightValuesEnum.POS_Y.ordinal()] = (offsetPosition.y * INCHES_TO_METERS) + origin.y;
        params[LightValuesEnum.POS_Z.ordinal()] = (offsetPosition.z * INCHES_TO_METERS) + origin.z;
        if (offsetTarget != null)
        {
            params[LightValuesEnum.TARGET_X.ordinal()] = (offsetTarget.x * INCHES_TO_METERS) + origin.x;
            params[LightValuesEnum.TARGET_Y.ordinal()] = (offsetTarget.y * INCHES_TO_METERS) + origin.y;
            params[LightValuesEnum.TARGET_Z.ordinal()] = (offsetTarget.z * INCHES_TO_METERS) + origin.z;
        }
        // default white color
        params[LightValuesEnum.COLOR_R.ordinal()] = 1;
        params[LightValuesEnum.COLOR_G.ordinal()] = 1;
        params[LightValuesEnum.COLOR_B.ordinal()] = 1;

        params[LightValuesEnum.RADIUS.ordinal()] = 100;
        // default shadow bias
        params[LightValuesEnum.SHADOW_BIAS.ordinal()] = 20.0;
        // Area and emissive values are filled only when light source data is given, and they are
        // kept even when the light ends up disabled.
        if (lightSourceData != null)
        {
            params[LightValuesEnum.HAS_EMISSIVE_MATERIAL.ordinal()] = lightSourceData.hasEmissiveMaterial ? 1 : 0;
            params[LightValuesEnum.AREA_TYPE.ordinal()] = lightSourceData.areaType.ordinal();
            params[LightValuesEnum.AREA_DIM1.ordinal()] = lightSourceData.dimensions.x;
            params[LightValuesEnum.AREA_DIM2.ordinal()] = lightSourceData.dimensions.y;
        }


        if (intensity > 1.0e-5f) // if light visible
        {
            params[LightValuesEnum.ENABLED.ordinal()] = 1.0;
            params[LightValuesEnum.LIGHT_TYPE.ordinal()] = type.ordinal();
            params[LightValuesEnum.SPOT_ANGLE_FOV.ordinal()] = spotAngle;

            params[LightValuesEnum.COLOR_R.ordinal()] = color[0];
            params[LightValuesEnum.COLOR_G.ordinal()] = color[1];
            params[LightValuesEnum.COLOR_B.ordinal()] = color[2];

            params[LightValuesEnum.MULTIPLIER.ordinal()] = intensity;
            params[LightValuesEnum.ATTENUATION.ordinal()] = 1;
            double radius = Math.min(10.0F, 5.0F + ((intensity / 10.0F) * 5.0F));
            params[LightValuesEnum.RADIUS.ordinal()] = radius;
            params[LightValuesEnum.PULSATING_PERIOD.ordinal()] = pulsatingPeriod;

            if (shadowsEnabled)
            {
                params[LightValuesEnum.SHADOWS_ENABLED.ordinal()] = 1.0;
            }
            else
            {
                params[LightValuesEnum.SHADOWS_ENABLED.ordinal()] = 0.0;
            }

            // Shadow size grows with quality, 2/3/4 for point and spot lights and 4/5/6 for world
            // lights, and softness is base + factor × softness; for example, low quality with
            // softness 0.5 gives 0.2 + 0.3 = 0.5. World lights also get attenuation 0.
            if (type == SceneGraphTransmitterLightType.LIGHT_TYPE_POINT)
            {
                // 0 - low, 1 - mid, 2 - high
                if (shadowsQuality == 0)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 2.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.2 + ((0.6 * shadowsSoftness));
                }
                else if (shadowsQuality == 1)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 3.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.4 + ((0.8 * shadowsSoftness));
                }
                else if (shadowsQuality == 2)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 4.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.8 + ((1.2 * shadowsSoftness));
                }

                params[LightValuesEnum.SHADOW_BIAS.ordinal()] = 1.0;
                params[LightValuesEnum.SHADOW_DISTANCE.ordinal()] = shadowsDistance;
            }
            else if (type == SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT)
            {
                // 0 - low, 1 - mid, 2 - high
                if (shadowsQuality == 0)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 2.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.2 + ((0.6 * shadowsSoftness));
                }
                else if (shadowsQuality == 1)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 3.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.4 + ((0.8 * shadowsSoftness));
                }
                else if (shadowsQuality == 2)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 4.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.8 + ((1.2 * shadowsSoftness));
                }

                params[LightValuesEnum.SHADOW_BIAS.ordinal()] = 1.0;
                params[LightValuesEnum.SHADOW_DISTANCE.ordinal()] = shadowsDistance;
            }
            else if (type == SceneGraphTransmitterLightType.LIGHT_TYPE_WORLD)
            {
                // 0 - low, 1 - mid, 2 - high
                if (shadowsQuality == 0)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 4.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.2 + ((0.6 * shadowsSoftness));
                }
                else if (shadowsQuality == 1)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 5.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.4 + ((0.8 * shadowsSoftness));
                }
                else if (shadowsQuality == 2)
                {
                    params[LightValuesEnum.SHADOW_SIZE.ordinal()] = 6.0;
                    params[LightValuesEnum.SHADOW_SOFTNESS.ordinal()] = 0.8 + ((1.2 * shadowsSoftness));
                }

                params[LightValuesEnum.SHADOW_BIAS.ordinal()] = 0.1f;
                params[LightValuesEnum.SHADOW_DISTANCE.ordinal()] = shadowsDistance;
                params[LightValuesEnum.ATTENUATION.ordinal()] = 0;
            }


        }
        else
        {
            params[LightValuesEnum.ENABLED.ordinal()] = 0.0;
        }
        return params;
    }

    /**
     * Returns a new zero point on every call, so the offsets callers add are zero and callers may
     * modify the returned point.
     */
    private static Point3d getOffsetOrigin()
    {
        return new Point3d();
    }

    private static void buildUI()
    {
    }

    /**
     * Picks the engine material in this order: the render material's ice_reality_material value,
     * the map entry for the shape's finish, the map entry for the light's emissive finish, and
     * finally ice_matte.
     */
    private static String getUnigineMaterialForShape(Shape3D shape, boolean isTransparent, LightSourceAspect.LightSourceData lightSourceData)
    {
        String icereality_materialName = null;
        Paintable ice3DObj = Utility3D.getEntityFromNode(shape);
        EntityObject entityObject = null;
        if (ice3DObj instanceof EntityObject)
        {
            entityObject = (EntityObject) ice3DObj;
        }
        if (entityObject == null && shape instanceof SuperShape)
        {
            IceEntity entity = Utility3D.getFirstSuperShapeEntity((SuperShape) shape);
            if (entity instanceof EntityObject)
            {
                entityObject = (EntityObject) entity;
            }
        }
        if (entityObject != null)
        {
            String[] fxFinishName = new String[1];
            IceRenderMaterial icerenderMaterial = IceRenderClient.getIceRenderMaterialFor3D(shape, null, null, null, fxFinishName);
            if (icerenderMaterial != null)
            {
                icereality_materialName = icerenderMaterial.getStringValue("ice_reality_material", null);
            }
            if (icereality_materialName == null || icereality_materialName.isEmpty())
            {
                icereality_materialName = fxFinishToUnigineMaterialMap.get(fxFinishName[0]); // fxFinishName was filled in by getIceRenderMaterialFor3D
            }
        }
        else
        {
            icereality_materialName = null;
        }

        if (icereality_materialName == null && lightSourceData != null)
        {
            icereality_materialName = fxFinishToUnigineMaterialMap.get(lightSourceData.emissiveFxFinish);
        }

        if (icereality_materialName == null)
        {
            icereality_materialName = "ice_matte";
        }
        // ice_matte becomes ice_matte_with_alpha for a transparent image or for transparency
        // attributes above 0, and any material becomes ice_matte_with_alpha for a shape named
        // shadow.
        if (!isTransparent)
        {
            //transparent material?
            TransparencyAttributes transparencyAttributes = shape.getAppearance().getTransparencyAttributes();
            if (transparencyAttributes != null && transparencyAttributes.getTransparency() > 0 &&
                    icereality_materialName.equals("ice_matte"))
            {
                icereality_materialName = "ice_matte_with_alpha";
            }
        }
        if (icereality_materialName.equals("ice_matte") && isTransparent)
        {
            icereality_materialName = "ice_matte_with_alpha";
        }
        if (shape.getName().equalsIgnoreCase("shadow"))
        {
            icereality_materialName = "ice_matte_with_alpha";
        }
        // without the renderer, reduce all materials to the basic set
        if (!IceBoxConfiguration.isRendererEnabled())
        {
            // Without the renderer only six materials pass through unchanged. Frosted glass
            // variants fall back to ice_frosted_glass and everything else to ice_matte; for
            // example, ice_chrome becomes ice_matte.
            if (!(icereality_materialName.equalsIgnoreCase("ice_matte")
                    || icereality_materialName.equalsIgnoreCase("ice_glass_v2")
                    || icereality_materialName.equalsIgnoreCase("ice_back_painted_glass")
                    || icereality_materialName.equalsIgnoreCase("ice_berman_glass")
                    || icereality_materialName.equalsIgnoreCase("ice_matte_with_alpha")
                    || icereality_materialName.equalsIgnoreCase("ice_anodized"))
            )
            {
                if (icereality_materialName.startsWith("ice_frosted_glass_")) // ice_frosted_glass_v4_10per
                {
                    icereality_materialName = "ice_frosted_glass";
                }
                else
                {
                    icereality_materialName = "ice_matte";
                }
            }

        }
        // Virtual window panels get a prefix; for example, ice_matte becomes
        // virtual_window_ice_matte.
        if (shape instanceof VirtualWindow.VirtualPanelRectangle)
        {
            icereality_materialName = "virtual_window_" + icereality_materialName;
        }
        return icereality_materialName;
    }

    /**
     * Keyed by the cluster's hash code. An identical pending request is left alone, and one with a
     * different type is overwritten while keeping its place in the queue, because LinkedHashMap
     * keeps the insertion order when a key is put again.
     */
    public static void requestUpdateEnvironmentProbe(ChromeCluster cluster, MessageType type)
    {
        synchronized (updateEnvironmentProbesQueue)
        {
            Pair<ChromeCluster, MessageType> pair = updateEnvironmentProbesQueue.get((long) cluster.hashCode());
            if (pair == null || pair.second != type)
            {
                updateEnvironmentProbesQueue.put(new Long(cluster.hashCode()), new Pair<ChromeCluster, MessageType>(cluster, type));
            }
        }
    }

    /**
     * Sends at most one probe per call, oldest first. Cluster centers are converted to meters with
     * Y and Z swapped and the new Y negated, so (10, 20, 30) in becomes (0.254, −0.762, 0.508).
     * The global probe uses its precomputed position and parameters instead.
     */
    private static void consumeUpdateEnvironmentProbeQueue()
    {
        try
        {
            ControlView3D.getReadLock();
            synchronized (updateEnvironmentProbesQueue)
            {
                Pair<ChromeCluster, MessageType> pair = null;
                if (!updateEnvironmentProbesQueue.isEmpty())
                {
                    // remove the oldest entry from the queue
                    Long key = updateEnvironmentProbesQueue.keySet().iterator().next();
                    pair = updateEnvironmentProbesQueue.remove(key);
                }
                if (pair != null)
                {
                    ChromeCluster cluster = pair.first;
                    MessageType messageType = pair.second;
                    Point3f pose = cluster.getCenter();
                    double[] position = new double[]{pose.x * INCHES_TO_METERS,
                            -pose.z * INCHES_TO_METERS,
                            pose.y * INCHES_TO_METERS};
                    if (verboseTransfer)
                    {
                        logger.info("updateEnvironmentProbe: " + (cluster == globalEnvironmentProbe ? " global " : "") + messageType + " " + cluster.hashCode() + " " + position[0] + "," + position[1] + "," + position[2]);
                    }
                    double[] params = null;
                    if (cluster == globalEnvironmentProbe)
                    {
                        params = globalEnvParams.clone();

                        position[0] = globalEnvPos.x;
                        position[1] = globalEnvPos.y;
                        position[2] = globalEnvPos.z;
                    }
                    else
                    {
                        params = new double[EnvironmentProbeParameters.values().length];
                        params[EnvironmentProbeParameters.ENV_PROBE_INTENSITY.ordinal()] = 1; //intensity_max
                        params[EnvironmentProbeParameters.ENV_PROBE_DYNAMIC.ordinal()] = 0; // dynamic
                        params[EnvironmentProbeParameters.ENV_PROBE_RADIUS.ordinal()] = 5; // radius
                        params[EnvironmentProbeParameters.ENV_PROBE_RESOLUTION.ordinal()] = 256; // resolution
                        params[EnvironmentProbeParameters.ENV_PROBE_ZNEAR.ordinal()] = 0.1;
                        params[EnvironmentProbeParameters.ENV_PROBE_ZFAR.ordinal()] = 30;
                        params[EnvironmentProbeParameters.ENV_PROBE_VISIBLE_DISTANCE.ordinal()] = 20; // visible distance
                    }
                    for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
                    {
                        avenue.updateEnvironmentProbe(cluster.hashCode(), messageType.ordinal(), position, params);
                    }
                }
            }
        }
        finally
        {
            ControlView3D.releaseReadLock();
        }
    }

    public static void requestSingleSunUpdate()
    {
        updatingSun = true;
    }

    public static SunPosition getSunPosition()
    {
        return sunPosition;
    }

    /**
     * Only records the target; the loop loads it on its next pass, when it finds it differs from
     * currentIceScape.
     */
    public static void setNextIceScape(IceScapesPropertyFile.IceScape nextIceScape)
    {
        SceneGraphTransmitter.nextIceScape = nextIceScape;
    }

    public static IceScapesPropertyFile.IceScape getCurrentIceScape()
    {
        return currentIceScape;
    }

    public static void setNextSite(IceScapesPropertyFile.Site nextSite)
    {
        SceneGraphTransmitter.nextSite = nextSite;
    }

    public static IceScapesPropertyFile.IceScape getNextIceScape()
    {
        return nextIceScape;
    }

    public static IceScapesPropertyFile.Site getNextSite()
    {
        return nextSite;
    }


    public enum AOParameter {
        AO_ENABLED,
        AO_INTENSITY,
        AO_LIGHTED_INTENSITY,
        AO_RADIUS
    }

    /**
     * Sends three spot lights around the center of the extents when uniform lighting is on, or
     * none when it is off, followed by ambient occlusion settings and a probe refresh. Light ids
     * are reserved or released so that their count matches the lights; released ids are first
     * destroyed on every avenue.
     */
    private static void updateUniformLighting() {
        if (updateUniformLighting) {
            updateUniformLighting = false;

            ArrayList<Ice3DLightSource> lights = new ArrayList<Ice3DLightSource>();

            Point3d regionCenter = new Point3d();

            double regionExtent;

            regionExtent = 10;

            boolean b1 = useUniformLighting();
            if (b1) {
                // extent is the largest span between extent points 0 and 2. For example, spans of
                // 400, 300 and 100 in give 400, which places light 1 at center + (400, 520, 400),
                // light 2 at center + (−400, −520, 400) and light 3 at center − (0, 0, 400).
                double extent = Math.max(uniformLightingExtents.get(2).x - uniformLightingExtents.get(0).x, Math.max(uniformLightingExtents.get(2).y - uniformLightingExtents.get(0).y, uniformLightingExtents.get(2).z - uniformLightingExtents.get(0).z));

                for (int i = 0; i < uniformLightingExtents.size(); i++) {
                    regionCenter.add(new Point3d(uniformLightingExtents.get(i)));
                }

                regionCenter.scale(1.0 / uniformLightingExtents.size());

                Point3d lightPos1 = new Point3d();
                lightPos1.x = regionCenter.x + extent;
                lightPos1.y = regionCenter.y + extent + 120;
                lightPos1.z = regionCenter.z + extent;

                Point3d lightPos2 = new Point3d();
                lightPos2.x = regionCenter.x - extent;
                lightPos2.y = regionCenter.y - extent - 120;
                lightPos2.z = regionCenter.z + extent;

                Point3d lightPos3 = new Point3d();
                lightPos3.x = regionCenter.x;
                lightPos3.y = regionCenter.y;
                lightPos3.z = regionCenter.z - extent;


                // primary light source
                Ice3DLightSource ls = new Ice3DLightSource(null, new org.openmali.vecmath2.Vector3f((float) lightPos1.x, (float) lightPos1.y, (float) lightPos1.z), 1);
                ls.setBrightness((float) uniformLightingParameters[UniformLightingParam.AO_B1.ordinal()]);
                ls.setColor(new org.openmali.vecmath2.Vector3f(1.0f, 1.0f, 1.0f));
                ls.setCreatorType(Ice3DLightSource.CreatorType.AutoLight);
                ls.setCastsShadows(false);
                lights.add(ls);

                // secondary light source
                ls = new Ice3DLightSource(null, new org.openmali.vecmath2.Vector3f((float) lightPos2.x, (float) lightPos2.y, (float) lightPos2.z), 1);
                ls.setBrightness((float) uniformLightingParameters[UniformLightingParam.AO_B2.ordinal()]);
                ls.setColor(new org.openmali.vecmath2.Vector3f(1.0f, 1.0f, 1.0f));
                ls.setCreatorType(Ice3DLightSource.CreatorType.AutoLight);
                ls.setCastsShadows(false);
                lights.add(ls);

                ls = new Ice3DLightSource(null, new org.openmali.vecmath2.Vector3f((float) lightPos3.x, (float) lightPos3.y, (float) lightPos3.z), 1);
                ls.setBrightness((float) uniformLightingParameters[UniformLightingParam.AO_B3.ordinal()]);
                ls.setColor(new org.openmali.vecmath2.Vector3f(1.0f, 1.0f, 1.0f));
                ls.setCreatorType(Ice3DLightSource.CreatorType.AutoLight);
                ls.setCastsShadows(false);
                lights.add(ls);
            }

            if (lights.size() != uniformLightIds.size()) {
                // grow or shrink the uniformLightIds list to match the number of lights
                if (lights.size() > uniformLightIds.size()) {
                    while (lights.size() > uniformLightIds.size()) {
                        uniformLightIds.add(IDPool.getIDPool().getUniqueId());
                    }
                } else {
                    while (lights.size() < uniformLightIds.size()) {
                        long id = uniformLightIds.remove(uniformLightIds.size() - 1);
                        if (verboseTransfer) {
                            logger.info("[Uniform Lights] UnigineLibrary.destroyEntity: " + id);
                        }

                        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                            avenue.destroyEntityOrLight(id);
                        }

                        IDPool.getIDPool().unReserveUniqueId(id);
                    }
                }
            }

            Point3d base = getOffsetOrigin();
            for (int x = 0; x < lights.size(); x++) {
                Ice3DLightSource light = lights.get(x);

                Point3f position = MathLibraryConversions.toJavaPoint3f(light.getPosition());
                Point3f target = new Point3f(regionCenter);
                Point3f color = MathLibraryConversions.toJavaPoint3f(light.getColor());

                double[] colorAsDouble = new double[3];
                colorAsDouble[0] = color.x;
                colorAsDouble[1] = color.y;
                colorAsDouble[2] = color.z;

                float multiplier = light.getBrightness();

                // The third light gets a wider cone (160 against 100) and stronger attenuation
                // (0.4 against 0.2).
                float cutOff = 100;
                if (x == 2) {
                    cutOff = 160;
                }
                double[] lightData = fillLightParameters(position, target, base, multiplier, SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT, cutOff, colorAsDouble, light.getCastsShadows(), 0, 1, 20, null, 0);
                lightData[LightValuesEnum.ATTENUATION.ordinal()] = .2f;

                if (x == 2) {
                    lightData[LightValuesEnum.ATTENUATION.ordinal()] = .4f;
                }

                // The multiplier is set again to the brightness, because fillLightParameters
                // leaves it at 0 for dim lights. The radius becomes the distance to the center ×
                // √2 in meters; for example, 1000 in gives about 35.9 m.
                lightData[LightValuesEnum.MULTIPLIER.ordinal()] = multiplier;
                // inches to metres
                lightData[LightValuesEnum.RADIUS.ordinal()] = (float) (position.distance(target) * Math.sqrt(2) * INCHES_TO_METERS);
                lightData[LightValuesEnum.UNIFORM_LIGHTING.ordinal()] = 1.0;

                double[] lightMatrix = getLightMatrix(lightData, SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT);

                Point3d lightPosition = new Point3d(lightData[LightValuesEnum.POS_X.ordinal()], lightData[LightValuesEnum.POS_Y.ordinal()], lightData[LightValuesEnum.POS_Z.ordinal()]);

                // place light source
                if (verboseTransfer) {
                    logger.info("[Uniform Lights] UnigineLibrary.updateLight: " + uniformLightIds.get(x) + " base:" + lightPosition);
                }
                int lightState = 0x0100;
                for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                    avenue.updateLight(uniformLightIds.get(x), lightState, lightMatrix, lightData);
                }
            }

            // configure ambient occlusion

            if (b1) {
                // Ambient occlusion uses the stored parameters when uniform lighting is on, and a
                // fixed intensity of 0.8 with radius 1.0 when it is off.
                for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                    avenue.setAmbientOcclusionSettings(AOParameter.AO_INTENSITY.ordinal(), uniformLightingParameters[UniformLightingParam.AO_INTENSITY.ordinal()]);
                    avenue.setAmbientOcclusionSettings(AOParameter.AO_LIGHTED_INTENSITY.ordinal(), uniformLightingParameters[UniformLightingParam.AO_INTENSITY.ordinal()]);
                    avenue.setAmbientOcclusionSettings(AOParameter.AO_RADIUS.ordinal(), uniformLightingParameters[UniformLightingParam.AO_RADIUS.ordinal()]);
                }
            } else {
                for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                    avenue.setAmbientOcclusionSettings(AOParameter.AO_INTENSITY.ordinal(), 0.8);
                    avenue.setAmbientOcclusionSettings(AOParameter.AO_LIGHTED_INTENSITY.ordinal(), 0.8);
                    avenue.setAmbientOcclusionSettings(AOParameter.AO_RADIUS.ordinal(), 1.0);
                }
            }
            requestUpdateAllProbes();
        }
    }

    /**
     * Reads the solution's extents under the solution read lock, which is released even if the
     * calculation throws.
     */
    public static ArrayList<Point3f> calculateExtents() {
        Solution currentSolution2 = null;
        Solution currentSolution = IceApp.getCurrentSolution();
        try {
            currentSolution.getReadLock(false);
            return BasicFloorFactory.calculateSolutionExtents(currentSolution);
        } finally {
            currentSolution.releaseReadLock(false);
        }
    }

    public static void requestUpdateOfAutomaticLightGrid() {
        updateAutomaticArrayOfLights = true;
    }

    /**
     * Runs only when the renderer is enabled. It rebuilds point lights from the automatic light
     * grid (none when grid lighting is off), matches reserved ids to the light count as
     * updateUniformLighting does, and then refreshes all probes.
     */
    private static void updateAutomaticArrayOfLights() {
        if (updateAutomaticArrayOfLights && IceBoxConfiguration.isRendererEnabled()) {
            updateAutomaticArrayOfLights = false;

            ArrayList<Ice3DLightSource> lights = new ArrayList<Ice3DLightSource>();

            boolean b1 = useLightGridLighting();
            if (b1) {
                AutoLightGrid.getSingleton().addLightsFromGrid(lights, AutoLightGrid.CallerId.ICE3D);
            }

            if (lights.size() != lightGridIds.size()) {
                // grow or shrink the lightGridIds list to match the number of lights
                if (lights.size() > lightGridIds.size()) {
                    while (lights.size() > lightGridIds.size()) {
                        lightGridIds.add(IDPool.getIDPool().getUniqueId());
                    }
                } else {
                    while (lights.size() < lightGridIds.size()) {
                        long id = lightGridIds.remove(lightGridIds.size() - 1);
                        if (verboseTransfer) {
                            logger.info("[Light Grid] UnigineLibrary.destroyEntity: " + id);
                        }

                        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                            avenue.destroyEntityOrLight(id);
                        }

                        IDPool.getIDPool().unReserveUniqueId(id);
                    }
                }
            }

            Point3d base = getOffsetOrigin();
            for (int i = 0; i < lights.size(); i++) {
                Ice3DLightSource light = lights.get(i);

                Point3f position = MathLibraryConversions.toJavaPoint3f(light.getPosition());
                Point3f target = null;
                Point3f color = MathLibraryConversions.toJavaPoint3f(light.getColor());

                double[] colorAsDouble = new double[3];
                colorAsDouble[0] = color.x;
                colorAsDouble[1] = color.y;
                colorAsDouble[2] = color.z;

                // Grid positions have Y and Z swapped and the new Y negated before conversion; for
                // example, (1, 2, 3) becomes (1, −3, 2).
                float tmp = position.y;
                position.y = -position.z;
                position.z = tmp;

                double[] lightData = fillLightParameters(position, target, base, light.getBrightness(), SceneGraphTransmitterLightType.LIGHT_TYPE_POINT, 0, colorAsDouble, light.getCastsShadows(), 0, 1, 20, null, 0);

                double[] lightMatrix = getLightMatrix(lightData, SceneGraphTransmitterLightType.LIGHT_TYPE_POINT);

                Point3d lightPosition = new Point3d(lightData[LightValuesEnum.POS_X.ordinal()], lightData[LightValuesEnum.POS_Y.ordinal()], lightData[LightValuesEnum.POS_Z.ordinal()]);

                // place light source
                if (verboseTransfer) {
                    logger.info("[Light Grid] UnigineLibrary.updateLight: " + lightGridIds.get(i) + " base:" + lightPosition);
                }
                int lightState = 0x1;
                for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                    avenue.updateLight(lightGridIds.get(i), lightState, lightMatrix, lightData);
                }
            }

            requestUpdateAllProbes();
        }
    }

    /**
     * Queues the change for the loop and records it as the latest value, which getNodeParameter
     * returns straight away.
     */
    public static void requestUpdateNodeParameter(NodeType type, int parameterIndex, double value) {
        synchronized (sunAndSkyParams) {
            UpdateParameter e = new UpdateParameter(type, parameterIndex, value);
            sunAndSkyParams.add(e);
            currentUpdateParameters.put(new UpdateParameterKey(type, parameterIndex), Double.valueOf(value));
            updateSunAndSkyParams = true;
        }
    }

    public static Double getNodeParameter(NodeType type, int parameterIndex) {
        return currentUpdateParameters.get(new UpdateParameterKey(type, parameterIndex));
    }

    /**
     * Drains the queue in order. Each sun change also requests a refresh of all probes, so several
     * sun changes in one pass request several refreshes.
     */
    private static void consumeSunAndSkyParams() {
        if (updateSunAndSkyParams) {
            updateSunAndSkyParams = false;
            synchronized (sunAndSkyParams) {
                while (!sunAndSkyParams.isEmpty()) {
                    UpdateParameter e = sunAndSkyParams.remove(0);
                    if (e != null) {
                        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                            avenue.updateNodeParameter(e.type.ordinal(), e.parameterIndex, e.value);
                        }

                        if (e.type == NodeType.Sun) {
                            requestUpdateAllProbes();
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the 3D view to update every cluster and reschedules the global probe.
     */
    private static void requestUpdateAllProbes() {
        ControlView3D.requestUpdateAllClusters();
        requestUpdateGlobalEnvironmentProbe();
    }

    /**
     * When an origin is tracked, schedules a command that recenters it, marks it modified, solves
     * and fires events. The command returns false if the origin was cleared in between.
     */
    public static void recalculateIceWorldCenter() {
        if (trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin.ordinal()] != null) {
            final Command command = new Command(IceApp.getCurrentSolution(), true) {
                protected boolean doAction() throws CommandException {
                    IceScapesUserSettings iceScapesUserSettings = (IceScapesUserSettings) trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin.ordinal()];

                    if (iceScapesUserSettings != null) {
                        iceScapesUserSettings.moveToCenterOfWorld();
                        iceScapesUserSettings.setModified(true);
                        getSolution().solve();
                        getSolution().fireModelEvents();
                        return true;
                    }
                    return false;
                }
            };

            ICEEventQueue.scheduleEvent(new IceQueueExecutable("Recalculate ICEscapes origin") {
                public void executeTask() {
                    command.scheduleExecute(CommandModule.getIceConsole());
                }
            });
        }
    }

    public static IceScapesUserSettings getIceScapesOriginEntity() {
        return (IceScapesUserSettings) trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin.ordinal()];
    }

    /**
     * Forgets the tracked origin, the avatars, queued screenshots, thumbnail permission and
     * neurons for a new solution, and restores the saved default location when there is one.
     */
    public static void clearedSolution() {
        synchronized (trackedEntitiesLock) {
            trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin.ordinal()] = null;
            trackedAvatars.clear();
        }
        synchronized (VRMovementDialog.screenshotQueue) {
            VRMovementDialog.screenshotQueue.clear();
            allowThumbnailUpdates = 0L;
        }
        synchronized (neurons) {
            neurons.clear();
        }
        String defaultLocation = properties.getProperty("DefaultLocation");
        currentLocationString = defaultLocation != null ? defaultLocation : currentLocationString;
    }

    public static IceScapesPropertyFile.Site getCurrentSite() {
        return currentSite;
    }

    public static void setUseTimeSettingsFromSite(boolean useTimeSettingsFromSite) {
        SceneGraphTransmitter.useTimeSettingsFromSite = useTimeSettingsFromSite;
    }

    public static boolean isUseTimeSettingsFromSite() {
        return useTimeSettingsFromSite;
    }

    public static String getCurrentLocationString() {
        return currentLocationString;
    }

    /**
     * Always updates the current value; the properties file is written only when saveToProperties
     * is true.
     */
    public static void setCurrentLocationString(String currentLocationString, boolean saveToProperties) {
        SceneGraphTransmitter.currentLocationString = currentLocationString;
        if (saveToProperties) {
            properties.put("DefaultLocation", currentLocationString);
            saveProperties();
        }
    }

    /**
     * Rewrites the whole properties file with a comment header; write errors are only printed.
     */
    private static void saveProperties() {
        try (FileOutputStream out = new FileOutputStream(propertiesFile)) {
            properties.store(out, "ICEscapes Settings");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setWorryAboutDST(boolean worryAboutDST) {
        SceneGraphTransmitter.worryAboutDST = worryAboutDST;
    }

    public static boolean worryAboutDST() {
        return worryAboutDST;
    }

    public static IceScapesControlDialog.AnimationPeriod getAnimationPeriod() {
        return animationPeriod;
    }

    public static void setPreferredIceScapeName(String preferredIceScapeName) {
        SceneGraphTransmitter.preferredIceScapeName = preferredIceScapeName;
    }

    public static void setPreferredSiteName(String preferredSiteName) {
        SceneGraphTransmitter.preferredSiteName = preferredSiteName;
    }

    public static String getPreferredIceScapeName() {
        return preferredIceScapeName;
    }

    public static String getPreferredSiteName() {
        return preferredSiteName;
    }

    /**
     * Reads LocationName1, LocationName2 and so on until the first missing name. An entry with a
     * missing or unparsable latitude, longitude or time zone is skipped, but counting continues.
     * Loaded locations are appended to SunPosition.locations.
     */
    public static void loadCustomLocationsFromProperties() {
        boolean continueReading = true;
        int index = 1;
        while (continueReading) {
            String name = properties.getProperty("LocationName" + index);
            if (name == null) {
                continueReading = false;
            } else {
                Double latitude = readDoubleProperty("LocationLatitude" + index);
                Double longitude = readDoubleProperty("LocationLongitude" + index);
                String timeZoneId = properties.getProperty("LocationTimeZone" + index);
                if (latitude != null && longitude != null && timeZoneId != null) {
                    customLocations.add(new SunPosition.EarthLocation(name, latitude, longitude, timeZoneId));
                }
                ++index;
            }
        }
        SunPosition.locations.addAll(customLocations);
    }

    /**
     * Needs all four keys to be present. A bad number stops at that field and keeps the values
     * parsed before it; for example, an X of 10 with a Y of abc sets X to 10 and leaves the other
     * three unchanged.
     */
    public static void loadWindowSizeAndPositionFromProperties() {
        String preferredWindowXString = properties.getProperty("UnigineWindowX", null);
        String preferredWindowYString = properties.getProperty("UnigineWindowY", null);
        String preferredWindowWidthString = properties.getProperty("UnigineWindowWidth", null);
        String preferredWindowHeightString = properties.getProperty("UnigineWindowHeight", null);
        if (preferredWindowXString != null & preferredWindowYString != null &
                preferredWindowWidthString != null & preferredWindowHeightString != null) {
            try {
                preferredWindowX = Integer.parseInt(preferredWindowXString);
                preferredWindowY = Integer.parseInt(preferredWindowYString);
                preferredWindowWidth = Integer.parseInt(preferredWindowWidthString);
                preferredWindowHeight = Integer.parseInt(preferredWindowHeightString);
            } catch (NumberFormatException ignored1) {
            }
        }
    }

    /**
     * Returns null for a missing key or for text that is not a number, so the caller can skip that
     * location.
     */
    private static Double readDoubleProperty(String key) {
        try {
            String property = properties.getProperty(key);
            if (property == null) return null;
            return Double.parseDouble(property);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Appends under the next index, so the third location writes LocationName3 and its companion
     * keys, and saves the file at once.
     */
    public static void addCustomLocation(SunPosition.EarthLocation location) {
        customLocations.add(location);
        properties.setProperty("LocationName" + customLocations.size(), location.getName());
        properties.setProperty("LocationLatitude" + customLocations.size(), "" + location.getLatitude());
        properties.setProperty("LocationLongitude" + customLocations.size(), "" + location.getLongitude());
        properties.setProperty("LocationTimeZone" + customLocations.size(), location.getTimeZoneId());
        saveProperties();
    }

    public static boolean useUniformLighting() {
        return useUniformLighting;
    }

    public static boolean useLightGridLighting() {
        return useLightGridLighting;
    }

    public static void setUseLightGridLighting(boolean useLightGridLighting) {
        SceneGraphTransmitter.useLightGridLighting = useLightGridLighting;
        updateAutomaticArrayOfLights = true;
    }

    public static void setUseUniformLighting(boolean useUniformLighting) {
        SceneGraphTransmitter.useUniformLighting = useUniformLighting;
        requestUpdateUniformLighting();
    }

    /**
     * Stores the value and reschedules the lighting command, which raises the flag that the loop
     * consumes.
     */
    public static void requestUpdateUniformLighting(UniformLightingParam param, double value) {
        uniformLightingParameters[param.ordinal()] = value;
        requestUpdateUniformLighting();
    }

    /**
     * Goes through the event queue and the command console, so the extents are computed on the
     * command thread rather than on the caller's thread.
     */
    public static void requestUpdateUniformLighting() {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("requestUpdateUniformLighting") {
            @Override
            public void executeTask() {
                updateUniformLightingCommand.scheduleExecute(CommandModule.getIceConsole());
            }
        });
    }

    public static void requestServerClose() {
        remoteState.requestToClose = true;
    }

    /**
     * Asks the loop thread to shut down, destroys the external processes, and waits up to 5 s in
     * 100 ms steps for the thread to set isClosed. With no loop thread it returns at once, and an
     * interrupt ends the wait early.
     */
    public static void close() {
        logger.info("Request Unigine window to close.");

        if (unigineLoopThread == null) {
            isClosed = true;
        }

        requestCloseFromShutdown = true;

        if (externalProcess != null) {
            externalProcess.destroy();
        }
        if (samuraiProcess != null) {
            samuraiProcess.destroy();
        }

        // wait up to five seconds for the window to report that it has closed
        long startNanoTime = System.nanoTime();
        while (!isClosed() && !(((System.nanoTime() - startNanoTime) * 1e-9) > 5.0)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        logger.info("Unigine request close method complete.");
    }

    private static boolean isClosed() {
        return isClosed;
    }

    public static boolean xboxSunForward() {
        return xboxSunForward;
    }

    public static boolean xboxSunReverse() {
        return xboxSunReverse;
    }

    public static boolean xboxControllerMovingSun() {
        return xboxSunForward || xboxSunReverse;
    }

    /**
     * Each preset overwrites all eighteen render parameters and raises the send flag; the loop
     * then sends the whole array once.
     */
    public static void setRenderPreset1() {
        renderParameters[RenderParam.Render_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_exposure_adaptation.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_exposure_min_luminance.ordinal()] = -0.75;
        renderParameters[RenderParam.Render_exposure_max_luminance.ordinal()] = 10.0;
        renderParameters[RenderParam.Render_exposure_bright_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_filmic_shoulder_scale.ordinal()] = 0.1;
        renderParameters[RenderParam.Render_filmic_linear_scale.ordinal()] = 0.3;
        renderParameters[RenderParam.Render_filmic_linear_angle.ordinal()] = 0.1;
        renderParameters[RenderParam.Render_filmic_toe_scale.ordinal()] = 0.2;
        renderParameters[RenderParam.Render_filmic_toe_numerator.ordinal()] = 0.01;
        renderParameters[RenderParam.Render_filmic_toe_denominator.ordinal()] = 0.3;
        renderParameters[RenderParam.Render_filmic_white_level.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_color_brightness.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_contrast.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_saturation.ordinal()] = 1.1;
        renderParameters[RenderParam.Render_color_gamma.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_haze_max_distance.ordinal()] = 10000;
        renderParameters[RenderParam.Render_haze_density.ordinal()] = 1.75;
        requestUpdateRenderParams = true;
    }

    public static void setRenderPreset2() {
        renderParameters[RenderParam.Render_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_exposure_adaptation.ordinal()] = 4.0;
        renderParameters[RenderParam.Render_exposure_min_luminance.ordinal()] = -0.75;
        renderParameters[RenderParam.Render_exposure_max_luminance.ordinal()] = 10.0;
        renderParameters[RenderParam.Render_exposure_bright_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_filmic_shoulder_scale.ordinal()] = 0.036;
        renderParameters[RenderParam.Render_filmic_linear_scale.ordinal()] = 0.7;
        renderParameters[RenderParam.Render_filmic_linear_angle.ordinal()] = 0.205;
        renderParameters[RenderParam.Render_filmic_toe_scale.ordinal()] = 0.54;
        renderParameters[RenderParam.Render_filmic_toe_numerator.ordinal()] = 0.0312;
        renderParameters[RenderParam.Render_filmic_toe_denominator.ordinal()] = 0.368;
        renderParameters[RenderParam.Render_filmic_white_level.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_color_brightness.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_contrast.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_saturation.ordinal()] = 1.1;
        renderParameters[RenderParam.Render_color_gamma.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_haze_max_distance.ordinal()] = 10000;
        renderParameters[RenderParam.Render_haze_density.ordinal()] = 1.75;
        requestUpdateRenderParams = true;
    }

    public static void setRenderPreset3() {
        renderParameters[RenderParam.Render_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_exposure_adaptation.ordinal()] = 4.0;
        renderParameters[RenderParam.Render_exposure_min_luminance.ordinal()] = -0.5;
        renderParameters[RenderParam.Render_exposure_max_luminance.ordinal()] = 10.0;
        renderParameters[RenderParam.Render_exposure_bright_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_filmic_shoulder_scale.ordinal()] = 0.44;
        renderParameters[RenderParam.Render_filmic_linear_scale.ordinal()] = 0.03;
        renderParameters[RenderParam.Render_filmic_linear_angle.ordinal()] = 0.076;
        renderParameters[RenderParam.Render_filmic_toe_scale.ordinal()] = 0.09;
        renderParameters[RenderParam.Render_filmic_toe_numerator.ordinal()] = 0.01;
        renderParameters[RenderParam.Render_filmic_toe_denominator.ordinal()] = 0.172;
        renderParameters[RenderParam.Render_filmic_white_level.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_color_brightness.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_contrast.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_saturation.ordinal()] = 1.1;
        renderParameters[RenderParam.Render_color_gamma.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_haze_max_distance.ordinal()] = 10000;
        renderParameters[RenderParam.Render_haze_density.ordinal()] = 1.75;
        requestUpdateRenderParams = true;
    }

    public static void setRenderPreset4() {
        renderParameters[RenderParam.Render_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_exposure_adaptation.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_exposure_min_luminance.ordinal()] = -0.5;
        renderParameters[RenderParam.Render_exposure_max_luminance.ordinal()] = 10.0;
        renderParameters[RenderParam.Render_exposure_bright_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_filmic_shoulder_scale.ordinal()] = 0.1;
        renderParameters[RenderParam.Render_filmic_linear_scale.ordinal()] = 0.3;
        renderParameters[RenderParam.Render_filmic_linear_angle.ordinal()] = 0.1;
        renderParameters[RenderParam.Render_filmic_toe_scale.ordinal()] = 0.2;
        renderParameters[RenderParam.Render_filmic_toe_numerator.ordinal()] = 0.01;
        renderParameters[RenderParam.Render_filmic_toe_denominator.ordinal()] = 0.3;
        renderParameters[RenderParam.Render_filmic_white_level.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_color_brightness.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_contrast.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_saturation.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_color_gamma.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_haze_max_distance.ordinal()] = 10000;
        renderParameters[RenderParam.Render_haze_density.ordinal()] = 1.0;
        requestUpdateRenderParams = true;
    }

    public static void setRenderPreset5() {
        renderParameters[RenderParam.Render_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_exposure_adaptation.ordinal()] = 4.0;
        renderParameters[RenderParam.Render_exposure_min_luminance.ordinal()] = -0.75;
        renderParameters[RenderParam.Render_exposure_max_luminance.ordinal()] = 10.0;
        renderParameters[RenderParam.Render_exposure_bright_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_filmic_shoulder_scale.ordinal()] = 0.063;
        renderParameters[RenderParam.Render_filmic_linear_scale.ordinal()] = 0.589;
        renderParameters[RenderParam.Render_filmic_linear_angle.ordinal()] = 0.272;
        renderParameters[RenderParam.Render_filmic_toe_scale.ordinal()] = 0.421;
        renderParameters[RenderParam.Render_filmic_toe_numerator.ordinal()] = 0.0312;
        renderParameters[RenderParam.Render_filmic_toe_denominator.ordinal()] = 0.361;
        renderParameters[RenderParam.Render_filmic_white_level.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_color_brightness.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_contrast.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_saturation.ordinal()] = 1.1;
        renderParameters[RenderParam.Render_color_gamma.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_haze_max_distance.ordinal()] = 10000;
        renderParameters[RenderParam.Render_haze_density.ordinal()] = 1.75;
        requestUpdateRenderParams = true;
    }

    public static void setRenderPreset6() {
        renderParameters[RenderParam.Render_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_exposure_adaptation.ordinal()] = 4.0;
        renderParameters[RenderParam.Render_exposure_min_luminance.ordinal()] = -0.75;
        renderParameters[RenderParam.Render_exposure_max_luminance.ordinal()] = 10.0;
        renderParameters[RenderParam.Render_exposure_bright_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_filmic_shoulder_scale.ordinal()] = 0.354;
        renderParameters[RenderParam.Render_filmic_linear_scale.ordinal()] = 0.195;
        renderParameters[RenderParam.Render_filmic_linear_angle.ordinal()] = 0.01;
        renderParameters[RenderParam.Render_filmic_toe_scale.ordinal()] = 0.119;
        renderParameters[RenderParam.Render_filmic_toe_numerator.ordinal()] = 0.01;
        renderParameters[RenderParam.Render_filmic_toe_denominator.ordinal()] = 0.368;
        renderParameters[RenderParam.Render_filmic_white_level.ordinal()] = 1.05;
        renderParameters[RenderParam.Render_color_brightness.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_contrast.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_saturation.ordinal()] = 1.1;
        renderParameters[RenderParam.Render_color_gamma.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_haze_max_distance.ordinal()] = 10000;
        renderParameters[RenderParam.Render_haze_density.ordinal()] = 1.75;
        requestUpdateRenderParams = true;
    }

    public static void setRenderPreset7() {
        renderParameters[RenderParam.Render_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_exposure_adaptation.ordinal()] = 4.0;
        renderParameters[RenderParam.Render_exposure_min_luminance.ordinal()] = -0.75;
        renderParameters[RenderParam.Render_exposure_max_luminance.ordinal()] = 10.0;
        renderParameters[RenderParam.Render_exposure_bright_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_filmic_shoulder_scale.ordinal()] = 0.1;
        renderParameters[RenderParam.Render_filmic_linear_scale.ordinal()] = 0.414;
        renderParameters[RenderParam.Render_filmic_linear_angle.ordinal()] = 0.152;
        renderParameters[RenderParam.Render_filmic_toe_scale.ordinal()] = 0.219;
        renderParameters[RenderParam.Render_filmic_toe_numerator.ordinal()] = 0.01;
        renderParameters[RenderParam.Render_filmic_toe_denominator.ordinal()] = 0.262;
        renderParameters[RenderParam.Render_filmic_white_level.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_color_brightness.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_contrast.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_saturation.ordinal()] = 1.1;
        renderParameters[RenderParam.Render_color_gamma.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_haze_max_distance.ordinal()] = 10000;
        renderParameters[RenderParam.Render_haze_density.ordinal()] = 1.75;
        requestUpdateRenderParams = true;
    }

    /**
     * The value is stored as given; the min and max of RenderParam are not applied here.
     */
    public static void requestUpdateRenderParam(RenderParam param, double renderSettingsValue) {
        renderParameters[param.ordinal()] = renderSettingsValue;
        requestUpdateRenderParams = true;
    }

    /**
     * Sends the whole parameter array to every avenue once per request, whether one value or a
     * full preset changed.
     */
    private static void updateRenderSettingsParams() {
        if (requestUpdateRenderParams) {
            requestUpdateRenderParams = false;
            for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                avenue.updateRenderSettings(renderParameters);
            }
        }
    }

    public static void setRenderPreset8() {
        renderParameters[RenderParam.Render_exposure.ordinal()] = 0.575;
        renderParameters[RenderParam.Render_exposure_adaptation.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_exposure_min_luminance.ordinal()] = 0.7;
        renderParameters[RenderParam.Render_exposure_max_luminance.ordinal()] = 10.0;
        renderParameters[RenderParam.Render_exposure_bright_exposure.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_filmic_shoulder_scale.ordinal()] = 0.5;
        renderParameters[RenderParam.Render_filmic_linear_scale.ordinal()] = 0.3;
        renderParameters[RenderParam.Render_filmic_linear_angle.ordinal()] = 0.1;
        renderParameters[RenderParam.Render_filmic_toe_scale.ordinal()] = 0.2;
        renderParameters[RenderParam.Render_filmic_toe_numerator.ordinal()] = 0.01;
        renderParameters[RenderParam.Render_filmic_toe_denominator.ordinal()] = 0.3;
        renderParameters[RenderParam.Render_filmic_white_level.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_color_brightness.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_contrast.ordinal()] = 0.0;
        renderParameters[RenderParam.Render_color_saturation.ordinal()] = 1.1;
        renderParameters[RenderParam.Render_color_gamma.ordinal()] = 1.0;
        renderParameters[RenderParam.Render_haze_max_distance.ordinal()] = 10000;
        renderParameters[RenderParam.Render_haze_density.ordinal()] = 1.0;
        requestUpdateRenderParams = true;
    }

    /**
     * An entity that is already registered is not added twice, as judged by contains.
     */
    public static void addPerceptionNeuronEntity(PerceptionNeuronEntity neuronEntity) {
        synchronized (neurons) {
            if (!neurons.contains(neuronEntity)) {
                neurons.add(neuronEntity);
            }
        }
    }

    /**
     * Returns the same list object on every call, refilled under the neurons lock, so callers see
     * its contents change on the next call.
     */
    public static ArrayList<PerceptionNeuronEntity> getPerceptionNeuronEntities() {
        synchronized (neurons) {
            neuronsClone.clear();
            neuronsClone.addAll(neurons);
        }
        return neuronsClone;
    }

    public static void removePerceptionNeuronEntity(PerceptionNeuronEntity neuronEntity) {
        synchronized (neurons) {
            neurons.remove(neuronEntity);
        }
    }

    /**
     * Stores the matrix as 12 row-major values and raises the flag; a second call before the loop
     * runs replaces the first.
     */
    public static void requestUpdateNeuronViewMatrix(Matrix4d neuronViewMatrix) {
        requestUpdateNeuronViewMatrix = true;
        SceneGraphTransmitter.neuronViewMatrix = SceneGraphTransmitter.getMatrixArray(neuronViewMatrix);
    }

    public static void updateNeuronViewMatrix() {
        if(requestUpdateNeuronViewMatrix && neuronViewMatrix != null) {
            requestUpdateNeuronViewMatrix = false;
            for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                avenue.setNeuronViewMatrix(neuronViewMatrix);
            }
        }
    }

    /**
     * Registers the listener once and never in headless mode; without it addToUpdateQueue stays
     * inactive.
     */
    public static void createDataModelListener() {
        if (!GraphicsEnvironment.isHeadless() && dataModelListener == null) {
            dataModelListener = new SceneGraphTransmitterDataModelListener();
            IceBoxApp.getCurrentSolution().addDataModelListener(dataModelListener);
        }
    }

    public static String getLogFile() {
        File file = new File(LogUtilities.getLogPath());
        return file.getAbsolutePath() + ".icescapes.html";
    }

    /**
     * Records the current frame. Thumbnails start 151 frames later; for example, a call at frame
     * 1000 lets them run from frame 1151.
     */
    public static void continueThumbnailUpdates() {
        allowThumbnailUpdates = renderedCount;
    }

    public static byte[] getThumbnailResult(long requestId) {
        return SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local)
                .getThumbnailResult(requestId);
    }

    public static void resetCameraAtSite() {
        for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.resetCameraAtSite();
        }
    }

    public static void setCamera(int cameraType, double[] translation, double[] rotation, double fov) {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.setCamera(cameraType, translation, rotation, fov);
        }
    }

    public static void focus() {
        if (isUnigineThreadRunning()) {
            for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                avenue.focus();
            }
        }
    }

    /**
     * Stores the camera under cameraPos's lock. The loop sends it after the next render and clears
     * the flag.
     */
    public static void setCamera(float pX, float pY, float pZ, float tX, float tY, float tZ, float fov) {
        synchronized (cameraPos) {
            cameraPos.set(pX, pY, pZ);
            cameraTarget.set(tX, tY, tZ);
            SceneGraphTransmitter.fov = fov;
            setUnigineCamera = true;
        }
    }

    public static int getListenerId() {
        return listenerId;
    }

    public static void requestUpdateGlassSetting(IceScapesControlDialog.GlassSetting setting, double value) {
        synchronized (glassSettingUpdateQueue) {
            glassSettingUpdateQueue.put(setting, value);
        }
    }

    public static void setHololensCameraOffset(double x, double y, double z) {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.setHololensCameraOffset(x, y, z);
        }
    }

    /**
     * Sends the transition to every avenue, with position and direction as plain arrays and no
     * unit conversion.
     */
    public static void startTransitionTo(String folderName, long destinationId, int destinationType, Point3d position, Vector3d direction,
            double floorLevel, long[] attachmentIds) {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.startTransitionTo(
                    folderName,
                    destinationId,
                    destinationType,
                    new double[] {position.x, position.y, position.z},
                    new double[] {direction.x, direction.y, direction.z},
                    floorLevel,
                    attachmentIds);
        }
    }

    /**
     * Stores the latest position per source under the map's lock and flags the loop to send all
     * positions.
     */
    public static void setTrackerPosition(String trackerSource, Point3d trackerPosition) {
        synchronized (trackerPositions) {
            trackerPositions.put(trackerSource, trackerPosition);
            lastReceivedTrackerPosition = Calendar.getInstance();
        }
        updateTrackerPositions = true;
    }

    public static void resetCompositeSubtractionBackgroundImage(String compositeId) {
        synchronized (resetCompositeSubtractionBackgrounds) {
            resetCompositeSubtractionBackgrounds.add(compositeId);
        }
    }

    /**
     * Saves the id and rebuilds the tracker name as id@address, which marks the tracker for
     * reconnection.
     */
    public static void setIceTrackerId(String id) {
        iceTrackerId = id;
        properties.put("Tracker_Id", iceTrackerId);
        saveProperties();
        reconstructTrackerName();
    }

    public static void setIceTrackerAddress(String address) {
        iceTrackerAddress = address;
        properties.put("Tracker_Address", iceTrackerAddress);
        saveProperties();
        reconstructTrackerName();
    }

    private static void reconstructTrackerName() {
        synchronized (iceTrackerObject) {
            iceTrackerName = iceTrackerId + "@" + iceTrackerAddress;
            updateIceTracker = true;
        }
    }

    public static String getIceTrackerAddress() {
        return iceTrackerAddress;
    }

    public static String getIceTrackerId() {
        return iceTrackerId;
    }

    public static boolean isIceTrackerConnected() {
        return iceTracker != null && iceTracker.isConnected();
    }

    public static String getLastReceivedTrackerPositionStamp() {
        String result;
        synchronized (trackerPositions) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
            // falls back to the current time while no tracker position has been received yet
            Calendar stamp = lastReceivedTrackerPosition != null ? lastReceivedTrackerPosition : Calendar.getInstance();
            result = dateFormat.format(stamp.getTime());
        }
        return result;
    }

    /**
     * The loop takes this once as a forced reload of scape and site.
     */
    public static void requestUpdateLevel() {
        forceUpdateLevelAndPosition = true;
    }

    public static void updatePlayers() {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updateListOfPlayers();
        }
    }

    public static void addPlayer(long avatarId) {
        findOrCreateAvatarEntity(avatarId);
    }

    public static void removePlayer(long avatarId) {
        removeAvatarEntity(avatarId);
    }

    /**
     * Sends the color as r,g,b,a in the range 0 to 255; for example, opaque red is "255,0,0,255".
     */
    public static void reassignPlayerColor(Player player, Color color) {
        player.setColor(color);
        final String name = "color";
        final String data = color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + color.getAlpha();
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updatePlayer(player, name, data);
        }
    }

    public static void reassignPlayerTrackingArea(Player player, String newTrackingArea) {
        player.trackingAreaName = newTrackingArea;
        final String name = "trackingArea";
        final String data = newTrackingArea;
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updatePlayer(player, name, data);
        }
    }

    public static void reassignPlayerAvatar(Player player, LobbyWindow.AvatarChoice choice) {
        player.setAvatarChoice(choice);
        final String name = "avatarChoice";
        final String data = choice.toString();
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updatePlayer(player, name, data);
        }
    }

    public static void reassignPlayerTrackingType(Player player, LobbyWindow.CameraControlState cameraControlState) {
        final String name = "cameraTrackingState";
        final String data = cameraControlState.toString();
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updatePlayer(player, name, data);
        }
    }

    public static void reassignPlayerEntityId(Player player, long entityId) {
        final String name = "entityId";
        final String data = "" + entityId;
    }

    /**
     * Starts the pending library on the loop thread. It builds engine arguments from the saved
     * window size, the log file and the headset plugin, initializes the local or remote library,
     * and marks it started. A local start also creates the 3D mouse and announces the local
     * player; a remote start creates or joins an experience and starts telemetry.
     */
    private static boolean startAvenue(boolean useOpenVR, boolean useOVR, boolean useOculus, boolean useVive) {
        boolean started = false;
        boolean exists = false;

        // this method is designed to turn on the excess bits, but not to turn off
        doIceVR |= useOpenVR;
        doIceScapes |= useOVR;
        doIceReality |= startRemoteNow;

        SceneGraphTransmitterAvenue library = null;

        if (startLocalNow || startRemoteNow) {

            String[] arguments;
            {
                ArrayList<String> list = new ArrayList<String>();

                list.add("-data_path");
                list.add("./resources/data/");

                list.add("-engine_config");
                list.add("unigine.cfg");

                list.add("-system_script");
                list.add("unigine.cpp");

                list.add("-video_resizable");
                list.add("1");
                list.add("-video_mode");
                list.add("-1");

                list.add("-video_width");
                list.add("" + preferredWindowWidth);

                list.add("-video_height");
                list.add("" + preferredWindowHeight);

                list.add("-engine_log");
                list.add(getLogFile());
                
                if (useOculus) {
                    list.add("-extern_plugin");
                    list.add("AppOculus");
                }
                else if(useVive) {
                    list.add("-extern_plugin");
                    list.add("AppVive");
                }

                arguments = new String[list.size()];
                list.toArray(arguments);
            }

            // Engine settings given as alternating name and value pairs.
            String[] additionalEngineSettings = new String[] {
                    "background",       "0,0,0,0",
                    "do_composite",     "0",
                    "compositeId",      "0",
                    "is_client",        "0",
                    "createSunAndSky",  "1"
            };

            // The local library is chosen when both starts are pending; the remote start then runs
            // on a later pass, because its flag stays set.
            library = SceneGraphTransmitterAvenueManager
                    .getLibrary(startLocalNow ? SceneGraphTransmitterAvenueManager.LibraryAvenue.Local : SceneGraphTransmitterAvenueManager.LibraryAvenue.Remote);
            exists = true;
            if (library != null) {
                library.initialize(
                        new File("").getAbsolutePath(),
                        arguments,
                        useOculus || useVive,
                        useOculus,
                        useVive,
                        useOVR,
                        preferredWindowX,
                        preferredWindowY,
                        additionalEngineSettings);

                updateCenterOfGeometry();
            }
        }

        if (startLocalNow) {
            startLocalNow = false;
            // isStarted is set whenever this branch runs. A null library also raises
            // requestToClose, so evaluateStoppingConditions clears the state again on the same
            // pass.
            localState.isStarted = exists;
            if (library != null) {
                requestUpdateLevel();

                unigine3DMouse = new Unigine3DMouse();

                PlayerConnectedCommandInvokeable.executePlayerConnected(
                        "ICE",
                        "Unigine",
                        1,
                        Player.TelemetrySourceType.LOCAL,
                        "",
                        useOpenVR ? Player.PlayerType.USER_ACTOR : Player.PlayerType.SPECTATOR,
                        null,
                        Player.DeviceType.Computer,
                        "Default");

                started = true;
            }
            else {
                localState.requestToClose = true;
            }
        }
        else if (startRemoteNow) {
            startRemoteNow = false;
            remoteState.isStarted = exists;

            if (library != null) {
                requestUpdateLevel();

                started = true;

                Solution solution = IceBoxApp.getMainPanel().getSolution();
                final String solutionIceFileName = solution.getIceFileName();
                final boolean isProtoExperience = solution.getAttributeValueAsBoolean(
                        "ICEreality_Private_Experience", false);
                boolean wasInitialized = false;
                // An EXPERIENCE_CODE of 0 creates a local experience. A failure raises both
                // requestToClose and startRemoteNow, so this pass's stop check shuts the link down
                // and the next pass tries again. Any other code joins an existing cloud
                // experience.
                if(IceApp.EXPERIENCE_CODE == 0) {
                    logger.info("Initializing a new Experience");
                    wasInitialized = library.initializeExperience(
                            AuthorizationProxy.getSessionIceLicense(),
                            solutionIceFileName,
                            isProtoExperience
                            );
                    remoteState.requestToClose = !wasInitialized;
                    if(remoteState.requestToClose) {
                        // retry again
                        startRemoteNow = true;
                    }
                    else {
                        wasInitialized = true;
                        logger.info("Connecting to Local ICEreality experience.");
                    }
                }
                else {
                    wasInitialized = true;
                    logger.info("Connecting to Cloud ICEreality experience " + IceApp.EXPERIENCE_CODE);
                }

                if(wasInitialized) {
                    startTelemetry();
                    if(IceApp.demosAndShows) {
                        IceScapesControlDialog.executeChangeToHostControlledStageChanges();
                    }
                }
            }
            else {
                remoteState.requestToClose = true;
            }
        }

        return started;
    }

    private static void startTelemetry() {
        try {
            PlayerTelemetryEndpoint.initializeClient();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Averages the extent points and sends them in meters as "x,y,z" under the key COG; for
     * example, an average of (100, 200, 0) in gives about 2.54, 5.08 and 0.
     */
    private static void updateCenterOfGeometry() {
        Point3d cog = new Point3d();
        // uniformLightingExtents is telling us min and max location, so we need the average of the extents here.
        for (int i = 0; i < uniformLightingExtents.size(); i++) {
            cog.add(new Point3d(uniformLightingExtents.get(i)));
        }

        cog.scale(1.0 / uniformLightingExtents.size());

        final float SCALE = 0.0254f; // scale in meters
        // we keep the ICEScapes program in meters and the IceBox program in inches
        // so we scale this here
        String data = "" + (cog.x * SCALE) + "," + (cog.y * SCALE) + "," + (cog.z * SCALE);
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updateGenericData("COG", data);
        }
    }
    
    /**
     * Sends the key and value to every avenue. sendUncachedGenericCommand below sends the same
     * kind of pair through each avenue's uncached path.
     */
    public static void updateGenericData(String key, String data) {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updateGenericData(key, data);
        }
    }
    
    public static void sendUncachedGenericCommand(String key, String data) {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.sendUncachedGenericCommand(key, data);
        }
    }

    /**
     * The local library closes on its own request, on shutdown, or when it reports done: player 1
     * is disconnected, the 3D mouse stops, the window placement is saved and the library shuts
     * down before being reset. The remote link closes on request or shutdown. At most one library
     * stops per pass.
     */
    private static void evaluateStoppingConditions() {
        if (localState.isStarted
                && (localState.requestToClose || requestCloseFromShutdown
                        || SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local).isDone())) {

            if(SceneGraphTransmitterAvenueManager.doesLibraryExist(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local)) {
                PlayerDisconnectedCommandInvokeable.executeDisconnectPlayer(1);

                unigine3DMouse.shutdown();
                unigine3DMouse = null;

                saveWindowSizeAndPosition();

                SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local).shutdown();
            }

            resetUIButtons();

            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);

            SceneGraphTransmitterAvenueManager.resetLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local);
            doIceVR = false;
            doIceScapes = false;
            localState.isStarted = false;
            localState.requestToClose = false;

        }
        else if (remoteState.isStarted && (remoteState.requestToClose || requestCloseFromShutdown)) {
            logger.info("Stopping Unigine Loop Thread. remoteState.requestToClose: "
                    + remoteState.requestToClose + ". requestCloseFromShutdown: " + requestCloseFromShutdown);
            if(SceneGraphTransmitterAvenueManager.doesLibraryExist(SceneGraphTransmitterAvenueManager.LibraryAvenue.Remote)) {
                PlayerTelemetryEndpoint.shutdown();
                SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Remote).shutdown();
            }

            SceneGraphTransmitterAvenueManager.resetLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Remote);
            doIceReality = false;

            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.UPDATE_ICESCAPES);
            
            remoteState.isStarted = false;
            remoteState.requestToClose = false;
        }

    }

    /**
     * Asks every world calibration marker in the solution to update its calibration.
     */
    public static void updateCalibrationMarkers(Solution solution) {
        for (Iterator iterator = solution.getEntityInSolutionByClass(WorldCalibrationMarker.class).iterator(); iterator.hasNext();) {
            WorldCalibrationMarker marker = (WorldCalibrationMarker) iterator.next();
            marker.updateCalibration();
        }
    }

    public static void updateVRDestination(VRDestination destination, boolean first) {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updateVRDestination(destination, first);
        }
    }

    /**
     * Only the first destination in sorted order is sent with first set to true.
     */
    public static void updateVRDestinations(Solution solution) {
        ArrayList<VRDestination> vrDestinations = VRMovementDialog.getSortedVRDestinationList(solution);

        boolean first = true;
        for (VRDestination destination : vrDestinations) {
            updateVRDestination(destination, first);
            first = false;
        }
    }
    
    /**
     * Appends the current time in milliseconds after a semicolon, so repeated signals with the
     * same text still differ.
     */
    public static void updateSignal(String data) {
        updateGenericData("SIGNAL", data + ";" + System.currentTimeMillis());
    }
    
    /**
     * The ordinals index renderParameters. min and max give each parameter's range for callers;
     * this class does not enforce them.
     */
    public enum RenderParam {
        
        Render_exposure(0.0, 10.0),
        Render_exposure_adaptation(0.0, 4.0),
        Render_exposure_min_luminance(-10.0, 10.0),
        Render_exposure_max_luminance(-10.0, 10.0),
        Render_exposure_bright_exposure(0.0, 10.0),
        Render_filmic_shoulder_scale(0.0, 1.0),
        Render_filmic_linear_scale(0.0, 1.0),
        Render_filmic_linear_angle(0.0, 1.0),
        Render_filmic_toe_scale(0.0, 1.0),
        Render_filmic_toe_numerator(0.0, 0.2),
        Render_filmic_toe_denominator(0.0, 1.0),
        Render_filmic_white_level(0.0, 5.0),
        Render_color_brightness(-10.0, 10.0),
        Render_color_contrast(-1.0, 1.0),
        Render_color_saturation(0.0, 10.0),
        Render_color_gamma(0.0, 2.0),
        Render_haze_max_distance(0.0, 10000.0),
        Render_haze_density(0.0, 20.0),;
        
        private double min;
        private double max;
        
        private RenderParam(double min, double max) {
            this.min = min;
            this.max = max;
        }
        
        public double min() {
            return min;
        }
        
        public double max() {
            return max;
        }
    }
;
	/**
	 * Map key for the latest value of a node parameter. Two keys are equal when the node type and
	 * index match, and keys sort by type ordinal, then by index.
	 */
	public static class UpdateParameterKey implements Comparable<UpdateParameterKey>
	{
		NodeType type;
		int parameterIndex;
		int hash = 0;
		public UpdateParameterKey(NodeType type, int parameterIndex)
		{
			this.type = type;
			this.parameterIndex = parameterIndex;
		}
		
		@Override
		public boolean equals(Object obj) {
			UpdateParameterKey obj2 = (UpdateParameterKey)obj; 
			if(type == obj2.type && parameterIndex == obj2.parameterIndex) 
				return true;
			return false;
		}
		
		@Override
		public int hashCode() {
			// hash caches the computed value, with 0 meaning it has not been computed yet.
			if(hash == 0)
			{
				HashUtilities.startHash();
				HashUtilities.hash(hash, type.ordinal());
				hash = HashUtilities.hashToInt(HashUtilities.hash(hash, parameterIndex));
			}
			
			return hash;
 		}

		@Override
		public int compareTo(UpdateParameterKey o) {
			
			if(type.ordinal() < o.type.ordinal()) return -1;
			if(type.ordinal() > o.type.ordinal()) return 1;
		
			if(parameterIndex < o.parameterIndex) return -1;
			if(parameterIndex > o.parameterIndex) return 1;
			
			return 0;
		}
		
	}
	
	/**
	 * Task that only asks its marker to update its calibration when executed.
	 */
	public static class UpdateWorldCalibrationMarkerTask implements UpdateTask
	{
		WorldCalibrationMarker worldCalibrationMarker;
		
		public UpdateWorldCalibrationMarkerTask(WorldCalibrationMarker worldCalibrationMarker)
		{
			this.worldCalibrationMarker = worldCalibrationMarker;
		}
		
		@Override
		public void execute() {
			worldCalibrationMarker.updateCalibration();
		}
	}
	
	/**
	 * Runs on the loop thread inside consumeUpdateQueue, while the solution and 3D view read locks
	 * are held.
	 */
	public static class UpdateShapeTask implements UpdateTask
	{
		private long id;  
		private long groupId;
		private Pair<IceEntity, List<Shape3D>> pair;
		public UpdateShapeTask(long id, long groupId, Pair<IceEntity, List<Shape3D>> pair)
		{
			this.id = id;
			this.groupId = groupId;			
			this.pair = pair;
		}
		
		@Override
		public void execute() {
			IceEntity ent = pair.first;
			IceIdAspect idAspect = ent.findAspect(IceIdAspect.class);
			if(pair.second == null) {
				// only entities that were sent to the views before are destroyed there
				if(hasEverHadGeometry.containsKey(id))
				{
					for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
						avenue.destroyEntityOrLight(id);
				}
			} else {
				// The id is recorded before the type checks, so a later removal reaches the
				// avenues even for entities whose shapes were skipped here.
				hasEverHadGeometry.put(id, id);
				// The inverse view matrix becomes transferEntity's fullTransform.
				Matrix4f curViewTrs = new Matrix4f(Xith3DViewTransform.getInverseViewMatrix());
				if(ent instanceof IceRenderLightOrigin)
				{
					if(IceBoxConfiguration.isRendererEnabled()) 
						transferLight(ent);
				} else if(ent instanceof EntityObject || ent instanceof LightWeight3DPaintableComponent) {
					if(ent instanceof IceRenderLightTarget) return;
					if(pair.second.isEmpty()) return; // don't send empty shapes

					transferEntity(ent, id, groupId, curViewTrs, pair.second);
					
				}
			}
		}
	}

	/**
	 * The ordinals index the per-mesh parameter array that transferEntity sends, so adding or
	 * reordering constants moves every later slot.
	 */
	public static enum MeshParams {
		MP_OVERRIDE_MAX_DISTANCE,
		MP_MAX_DISTANCE,
		MP_FADE_MAX_DISTANCE,	
		
		MP_NODE_ENABLED, 
		MP_IS_VIDEO, 
		MP_VIDEO_WIDTH, 
		MP_VIDEO_HEIGHT,
		MP_IS_GUI_SHAPE,				
		MP_U_MIN,
		MP_V_MIN,
		MP_U_MAX, 
		MP_V_MAX,		
		MP_IS_AVATAR_MESH,
		MP_AVATAR_MESH_PART,
		MP_LIGHT_BRIGHTNESS, 
		MP_IS_STAGE_CHAPERONE,		
		MP_IS_WORLD_CHAPERONE,
		MP_IS_FLOOR,
		MP_LIGHT_COLOR_ONLY,
		MP_CHAPERONE_VELOCITY_THRESHOLD,		
		MP_FLOOR_INSIDE,
		MP_LIGHT_PULSATING_PERIOD,
		MP_FINISH_TILE_TYPE,
	}

	/**
	 * Forwards 3D mouse and controller input to every avenue while the local window runs. It is
	 * created in startAvenue and shut down in evaluateStoppingConditions.
	 */
	private static class Unigine3DMouse implements ConnexionNavigatorCanvas, ICEXboxController.XboxControllerListener
	{
		public Unigine3DMouse()
		{
			ConnexionNavigatorThread.getAndStartConnexionNavigatorThread();
			ConnexionNavigatorThread.setActiveCanvas(this);
			if(ICEXboxController.instance() != null)
				ICEXboxController.instance().setActiveListener(this);
		}

		public void shutdown()
		{
			ConnexionNavigatorThread.removeActiveCanvas(this);
			if(ICEXboxController.instance() != null)
				ICEXboxController.instance().removeListener(this);
		}

		@Override
		public boolean isCanvasActive()
		{
			return true;
		}

		@Override
		public boolean isXboxControllerListenerActive() {
			return true;
		}
		@Override
		public void setTranslationSteps(float x, float y, float z)
		{
			// transform into the OpenGL coordinate system:
			// unigine Z is OGL Y and unigine Y is OGL Z
			for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
				avenue.set3DMouseTranslateStep(x, -z, y);
		}

		@Override
		public void setRotationSteps(float p, float y)
		{
			// transform int the OpenGL coordinate system:
			// axis of rotation is inversed
			p = -p * 0.25f;
			// By this point p has been negated and quartered, so 2 becomes −0.5; yaw keeps its
			// value.
			y *= 1.0f;

			for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
				avenue.set3DMouseRotateStep(p, y);
		}

		public void prepareMoveEvent()	{ /* no op */	}
		public void prepareRotateEvent() {	/* no op */	}

		@Override
		public void scheduleMoveEvent()
		{
			for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
				avenue.schedule3DMouseMoveEvent();
		}

		@Override
		public void scheduleRotateEvent()
		{
			for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
				avenue.schedule3DMouseRotateEvent();
		}

		/**
		 * The left and right D-pad buttons move between sites, and up and down move between
		 * scapes, going to the new scape's default site; the loop loads them on its next pass. B
		 * and X start moving the sun forward or backward unless it is animating.
		 */
		@Override
		public void xboxButtonPress(ICEXboxController.XboxButton button)
		{
			switch(button){
				case DPAD_RIGHT:
					nextSite = currentIceScape.getNextSite(currentSite);
					break;
				case DPAD_LEFT:
					nextSite = currentIceScape.getPreviousSite(currentSite);
					break;
				case DPAD_UP:
					nextIceScape = IceScapesPropertyFile.getNextIceScape(currentIceScape);
					nextSite = nextIceScape.getDefaultSite();
					break;
				case DPAD_DOWN:
					nextIceScape = IceScapesPropertyFile.getPreviousIceScape(currentIceScape);
					nextSite = nextIceScape.getDefaultSite();
					break;
				case B:
					if(!animatingSun)
						xboxSunForward = true;
					break;
				case X:
					if(!animatingSun)
						xboxSunReverse = true;
					break;
				default:
					break;
			}
		}

		// holding B or X keeps the sun moving
		@Override
		public void xboxButtonHold(ICEXboxController.XboxButton button)
		{
			switch(button){
				case B:
					if(!animatingSun)
						xboxSunForward = true;
					break;
				case X:
					if(!animatingSun)
						xboxSunReverse = true;
					break;
				default:
					break;
			}
		}

		/**
		 * Releasing B or X stops the matching sun movement, even if an animation started
		 * meanwhile.
		 */
		@Override
		public void xboxButtonRelease(ICEXboxController.XboxButton button)
		{
			switch (button) {
				case B:
					xboxSunForward = false;
					break;
				case X:
					xboxSunReverse = false;
					break;
				default:
					break;
			}
		}

		@Override
		public void levelView()
		{
			startLevelingView = true;
		}

		@Override
		public boolean inWalkingState() {
			return true;
		}

		@Override
		public boolean inTopViewState()
		{
			return false;
		}
	}

	/**
	 * Creates the avatar only when a Player exists for the id. The pending entry is removed in
	 * every outcome, so a later request can try again.
	 */
	public static class CreateAvatarCommand extends Command
	{

		private long avatarId;

		public CreateAvatarCommand(long avatarId)
		{
			super(IceApp.getCurrentSolution(), true);
			this.avatarId = avatarId;
		}

		@Override
		protected boolean doAction() throws CommandException
		{
			boolean result = false;
			boolean aspectset = false;
			TypeObject supportedAvatarType = Solution.typeObjectByName(AVATAR_TYPE);
			if(supportedAvatarType != null) {
				logger.info("Going to create avatar " + avatarId);
				AvatarEntity avatar = (AvatarEntity)EntityObject.createNewEntity(supportedAvatarType.getId(), supportedAvatarType, supportedAvatarType.getDefaultOption());
				avatar.setAvatarId(avatarId);
				Player player = Player.getPlayer(avatarId);
				if(player != null) {
					player.avatar = avatar;
					reassignPlayerEntityId(player, avatar.getUniqueId());
					getSolution().addToTree(avatar);
					aspectset = true;
					synchronized(trackedEntitiesLock) {
						trackedAvatars.put(avatarId, avatar);
					}
					avatar.solve();
					getSolution().fireModelEvents();
					logger.info("Avatar created " + avatarId + " " + (player != null ? player.identifier : ""));

					// update scapes UI 
					if(aspectset) IceScapesControlDialog.requestUpdateUI();
					result = true;
				} else
					logger.info("Avatar could not be created, because player does not exist (is null) for avatarId=" + avatarId);
			}
			kickedOffCreateAvatarCommand.remove(avatarId);
			return result;
		}
	}

	/**
	 * Automated test action. For about half of the typed, solvable entities that have attributes,
	 * it sets a random attribute to a random allowed value on the entity and on every descendant
	 * that has that attribute, then solves once.
	 */
	private static class AutomatedChangeEntityCommand extends Command {

		public AutomatedChangeEntityCommand() {
			super(IceApp.getCurrentSolution(), true);
		}

		@Override
		protected boolean doAction() throws CommandException {
			for (IceEntity entity : NodeAspectUtilities.getFilteredChildren(IceBoxApp.getCurrentSolution(), new IceEntityFilter<IceEntity>() {

				@Override
				public boolean passes(IceEntity entity) {
					return entity.findAspect(IceTypedProvisoryAspect.class) != null && entity.findAspect(IceAttributesProvisoryAspect.class) != null
							&& !entity.findAspect(IceAttributesProvisoryAspect.class).getAttributeIDs().isEmpty()
							&& entity.findAspect(IceSolveProvisoryAspect.class) != null;
				}
			}, Integer.MAX_VALUE)) {
				// 1 in 2 chance we touch this entity
				if (ThreadLocalRandom.current().nextBoolean()) {
					continue;
				}

				TypeObject type = entity.getAspect(IceTypedProvisoryAspect.class).getType();
				OptionObject option = entity.getAspect(IceTypedProvisoryAspect.class).getOption();
				IceAttributesProvisoryAspect attributesAspect = entity.getAspect(IceAttributesProvisoryAspect.class);

				// choose random attribute to change
				String attrToChange = attributesAspect.getAttributeIDsAsArray()[ThreadLocalRandom.current().nextInt(attributesAspect.getAttributeIDsAsArray().length)];

				// randomly pick an attribute value
				Collection<PossibleValue> possibleValues = ((EntityObject) entity).getAttributePossibleValues(attrToChange, false, type);
				// Attributes with fewer than two possible values are skipped, since there is
				// nothing to change them to.
				if (possibleValues.isEmpty() || possibleValues.size() == 1) {
					// nothing to choose from
					continue;
				}

				PossibleValue possibleValue = possibleValues.toArray(new PossibleValue[possibleValues.size()])[ThreadLocalRandom.current().nextInt(possibleValues.size())];

				logger.debug("----- changing " + attrToChange + " on entity " + type.getId() + "-" + option.getId() + " to " + possibleValue.getValue());

				// change it
				applyChangeForEntity(entity, attrToChange, possibleValue.getValue());

				// apply the same change to all children that have this attribute
				for (IceEntity childInEntity : NodeAspectUtilities.getFilteredChildren(entity, new HasAttributeObjectFilter(attrToChange), Integer.MAX_VALUE)) {
					applyChangeForEntity(childInEntity, attrToChange, possibleValue.getValue());
				}
			}

			getSolution().solve();
			getSolution().fireModelEvents();

			return true;
		}

		/**
		 * Change the attribute on the entity, and then mark the entity as
		 * modified.
		 * 
		 * @param entity
		 * @param attribute
		 * @param pvValue
		 */
		private void applyChangeForEntity(IceEntity entity, String attribute, String pvValue) {
			IceAttributesProvisoryAspect attributesAspect = entity.findAspect(IceAttributesProvisoryAspect.class);
			if (attributesAspect != null && attributesAspect.containsAttribute(attribute)) {
				Attribute attributeObject = attributesAspect.getAttributeObject(attribute);

				// set the value
				attributesAspect.applyChangesForAttribute(attribute, pvValue, true, true, true);

				// now mark as modified
				IceModificationProvisoryAspect modificationAspect = entity.findAspect(IceModificationProvisoryAspect.class);
				if (modificationAspect != null) {
					modificationAspect.setModified(true);
					// mark modified if this was a material attribute
					if (attributeObject.isMaterial()) {
						modificationAspect.setMaterialsModified(true);
					}
				}
			}
		}

		/**
		 * Filter that accepts any entity that has an attribute with the given
		 * key.
		 */
		private class HasAttributeObjectFilter implements IceEntityFilter<IceEntity> {

			private String	key;

			public HasAttributeObjectFilter(String key) {
				this.key = key;
			}

			@Override
			public boolean passes(IceEntity entity) {
				IceAttributesProvisoryAspect attributesAspect = entity.findAspect(IceAttributesProvisoryAspect.class);
				return attributesAspect != null && attributesAspect.containsAttribute(key);
			}

		}

	}

	/**
	 * Ten tries, each with a one-in-two chance, destroy a random entity from the list taken before
	 * the loop.
	 */
	private static class AutomatedDeleteEntityCommand extends Command {

		public AutomatedDeleteEntityCommand() {
			super(IceApp.getCurrentSolution(), true);
		}

		@Override
		protected boolean doAction() throws CommandException {
			ArrayList<IceEntity> originalAllEntities = Lists.newArrayList(NodeAspectUtilities.getFilteredChildren(IceBoxApp.getCurrentSolution(), new IceEntityFilter<IceEntity>() {

				@Override
				public boolean passes(IceEntity entity) {
					return entity.findAspect(IceTypedProvisoryAspect.class) != null && entity.findAspect(IceAttributesProvisoryAspect.class) != null
							&& !entity.findAspect(IceAttributesProvisoryAspect.class).getAttributeIDs().isEmpty()
							&& entity.findAspect(IceSolveProvisoryAspect.class) != null;
				}
			}, Integer.MAX_VALUE));

			for (int i = 0; i < 10; i++) {
				if (!ThreadLocalRandom.current().nextBoolean() && !originalAllEntities.isEmpty()) {
					IceEntity randomEntity = originalAllEntities.get(ThreadLocalRandom.current().nextInt(originalAllEntities.size()));
					TypeObject type = randomEntity.getAspect(IceTypedProvisoryAspect.class).getType();
					OptionObject option = randomEntity.getAspect(IceTypedProvisoryAspect.class).getOption();

					logger.debug("----- destroying entity " + type.getId() + "-" + option.getId());

					randomEntity.getAspect(IceDestroyProvisoryAspect.class).destroy();
				}

			}

			getSolution().solve();
			getSolution().fireModelEvents();

			return true;
		}

	}

	/**
	 * Ten tries, each with a one-in-two chance, add an entity of a random listed type and option
	 * at a random point with X and Y from −500 to 499 in and Z 0. Wall sets also get an end point
	 * within −100 to 99 of the start.
	 */
	private static class AutomatedAddEntityCommand extends Command {

		public AutomatedAddEntityCommand() {
			super(IceApp.getCurrentSolution(), true);
		}

		@Override
		protected boolean doAction() throws CommandException {
			String[] typeIds = { "FlatscreenOnArmType", "ComputerType", "Ceiling_Strobe_Type", "Exit_Sign_Red_Type", "Fire_Alarm_Type", "Smoke_Detector_Type", "Thermostat_Type",
					"Laptop-AppleMacbook_Type", "Laptop-AppleMacbookPro_Type", "Ipad_type", "BallType", "ChairType", "Generic_OfficeChairType", "Generic_TrainingChairType",
					"Generic_WoodSideChairType", "PedType", "TableType", "Arch_WallSetType" };
			for (int i = 0; i < 10; i++) {
				if (!ThreadLocalRandom.current().nextBoolean()) {
					TypeObject randomType = Solution.typeObjectByName(typeIds[ThreadLocalRandom.current().nextInt(typeIds.length)]);
					EntityObject newEntity = EntityObject.createNewEntity(randomType.getId(), randomType, randomType.getPossibleOptionVector().get(ThreadLocalRandom.current().nextInt(randomType.getPossibleOptionVector().size())));
					OptionObject newEntityOption = newEntity.getAspect(IceTypedProvisoryAspect.class).getOption();
					getSolution().addToTree(newEntity);

					//	X,Y; +/- 500 for X & Y
					
					Point3f rndLocation = new Point3f(ThreadLocalRandom.current().nextInt(-500, 500), ThreadLocalRandom.current().nextInt(-500, 500), 0);
					newEntity.setBasePoint(rndLocation);

					// if its a wall also change its other points
					if (newEntity instanceof ArchWallSet) {
						((ArchWallSet) newEntity).setStartPoint(rndLocation);
						((ArchWallSet) newEntity).setEndPoint(rndLocation.x + ThreadLocalRandom.current().nextInt(-100, 100), rndLocation.y + ThreadLocalRandom.current().nextInt(-100, 100), rndLocation.z);
					}

					newEntity.getAspect(IceModificationProvisoryAspect.class).setModified(true);

					logger.debug("----- added entity " + randomType.getId() + "-" + newEntityOption.getId() + " at [" + rndLocation.x + "," + rndLocation.y + "," + rndLocation.z + "]");
				}
			}

			getSolution().solve();
			getSolution().fireModelEvents();

			return true;
		}

	}

	/**
	 * Asks the loop to close the remote link; returns false when no remote library exists.
	 */
	private static class DisconnectFromICErealityCommand extends Command {
		public DisconnectFromICErealityCommand() {
			super(IceApp.getCurrentSolution(), false);
		}

		@Override
		protected boolean doAction() throws CommandException {
			if (SceneGraphTransmitterAvenueManager.doesLibraryExist(SceneGraphTransmitterAvenueManager.LibraryAvenue.Remote)) {
				requestServerClose();
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Opens the remote link on the Swing event thread through openWindow's pDebugOnly path.
	 */
	private static class ConnectToICErealityCommand extends Command {

		public ConnectToICErealityCommand() {
			super(IceApp.getCurrentSolution(), false);
		}

		@Override
		protected boolean doAction() throws CommandException {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					openWindow(false, false, false, false, true);
				}
			});
			return true;
		}

	}

	/**
	 * On start, optionally connects and sets up daemon timers: one that reconnects every N minutes
	 * and one that runs the automated actions every N seconds. Each timer first fires after one
	 * full interval.
	 */
	private static class ICEStartedHandler implements IceSubscriber {

		@Override
		public void receive(String topic, Object payload) {
			// connect
			if (IceApp.icereality_launchOnStart) {
				ICEEventQueue.scheduleEvent(new IceQueueExecutable() {

					@Override
					public void executeTask() {
						new ConnectToICErealityCommand().scheduleExecute(CommandModule.getIceConsole());
					}
				});
			}

			// setup auto-reconnect timer
			if (IceApp.icereality_autoreconnect_enabled) {
				// For example, 30 minutes gives 30 × 60 × 1000 = 1,800,000 ms.
				final long reconnectInterval = IceApp.icereality_autoreconnect_reconnectEveryXMinutes * 60 * 1000;

				icerealityAutoReconnectTimer = new Timer(true);
				icerealityAutoReconnectTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						ICEEventQueue.scheduleEvent(new IceQueueExecutable() {

							@Override
							public void executeTask() {
								new DisconnectFromICErealityCommand().scheduleExecute(CommandModule.getIceConsole());

								// wait just a bit before reconnecting
								try {
									// The sleep blocks the thread running this task for 5 s
									// between the disconnect and connect requests.
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									// unimportant
								}

								new ConnectToICErealityCommand().scheduleExecute(CommandModule.getIceConsole());
							}
						});
					}
				}, reconnectInterval, reconnectInterval);
			}

			// setup automated additions, delete, changes timer
			if (IceApp.icereality_automate_actions_enabled) {
				final long automatedActionsInterval = IceApp.icereality_automate_actions_executeEveryXSeconds * 1000;

				icerealityAutomateActionsTimer = new Timer(true);
				icerealityAutomateActionsTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						ICEEventQueue.scheduleEvent(new IceQueueExecutable() {

							@Override
							public void executeTask() {
								new AutomatedAddEntityCommand().scheduleExecute(CommandModule.getIceConsole());
								new AutomatedDeleteEntityCommand().scheduleExecute(CommandModule.getIceConsole());
								new AutomatedChangeEntityCommand().scheduleExecute(CommandModule.getIceConsole());
							}
						});
					}
				}, automatedActionsInterval, automatedActionsInterval);
			}
		}
	}
}
