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

/**
 * Class that starts and controls Unigine.
 */
public class SceneGraphTransmitter {
  
  /**
   * A single parameter change for the given node type, with the index and value stored unchanged.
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
  
  static class ThumbnailRequest {
    long id;
    /**
     * Points and vectors start zeroed and are filled with set(), so the request holds its own
     * values and later changes to the caller's objects do not reach it.
     */
    Point3d orig = new Point3d();
    Vector3d view = new Vector3d();
    Vector3d up = new Vector3d();
    /**
     * This default only matters before the constructor runs, because the constructor always
     * overwrites it.
     */
    double vFov = 45;
    private int width;
    private int height;
    private boolean orthographic;
    
    public ThumbnailRequest(long id,
            Point3d origin,
            Vector3d viewDir,
            Vector3d upDir,
            int width,
            int height,
            double vFov,
            boolean orthographic)
    {
      // A null origin, view or up direction fails here in set() instead of being stored.
      this.id = id;
      this.orig.set(origin);
      this.view.set(viewDir);
      this.up.set(upDir);
      this.vFov = vFov;
      this.width = width;
      this.height = height;
      this.orthographic = orthographic;
    }
  }
  
  /**
   * Start and close flags for one library instance. A separate instance is kept for the local and
   * the remote library.
   */
  private static class LibraryLifeCycleState {
    /**
     * Volatile so that a flag set on one thread is seen by another without locking.
     */
    public volatile boolean isStarted;
    public volatile boolean requestToClose;
  }
  
  public interface UpdateTask {
    void execute();
  }
  
  public enum MessageType {
    Update,
    Delete
  }

  public static class SceneGraphTransmitterDataModelListener implements DataModelListener {

    /**
     * Data model changes do not trigger a new search of the scene graph, but the global probe and
     * the uniform lighting are both refreshed.
     */
    @Override
    public void dataModelChanged(DataModelChangedEvent event) {
      //it does not need to re look for the Unigine scenegraph,
      //however, it does need to update the lighting.
      requestUpdateGlobalEnvironmentProbe();
      requestUpdateUniformLighting();
    }

    @Override
    public void setListenerId(int id) {
      // The id lives in a static field, so every instance of this listener shares one id and the
      // last call wins.
      SceneGraphTransmitter.listenerId = id;
    }

    @Override
    public int getListenerId() {
      return SceneGraphTransmitter.listenerId;
    }

    @Override
    public int getStage() {
      // The stage this listener reports to the data model event dispatch.
      return 1;
    }
    
  }
  
  public enum SceneGraphTransmitterTrackedEntities {
    IceScapesOrigin;
  }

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
  

  private static final String DEFAULT_LOCATION_KEY = "DefaultLocation";
  private static final String TRACKER_ID_KEY = "Tracker_Id";
  private static final String TRACKER_ADDRESS_KEY = "Tracker_Address";
  private static final int NORMAL_LIGHT_BIT = 0;
  private static final int UNIFORM_LIGHT_BIT = 8;

  
  private static final EntityClassFilter<IceScapesUserSettings> OriginFilter =
      new EntityClassFilter<IceScapesUserSettings>(IceScapesUserSettings.class);
  private static final EntityClassFilter<AvatarEntity> AvatarFilter =
          new EntityClassFilter<AvatarEntity>(AvatarEntity.class);
  
  private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);
  private static boolean triedToLoad = false;
  
  

  private static String cachedIceFileName;
  private static boolean cachedPrivateExperience;
  /**
   * Zero until a hash of the tracking areas is first cached.
   */
  private static long cachedPossibleTrackingAreasHash = 0;
  
  private static Object trackedEntitiesLock = new Object();
  /**
   * One slot per tracked-entity enum constant, so adding a constant grows the array; with only
   * IceScapesOrigin it holds one entity.
   */
  private static TransformableEntity[] trackedEntities =
      new TransformableEntity[SceneGraphTransmitterTrackedEntities.values().length];
  public static String AVATAR_TYPE = "Avatar_Type";
  /**
   * AVATAR_TYPE is public, so code that reads it should use this constant rather than the literal
   * text.
   */
  private static final String[] trackedEntityTypes = { "IceScapesOrigin_Type", AVATAR_TYPE };
  private static boolean originModified = false;
  private static IceScapesControlDialog.AnimationPeriod animationPeriod =
      new IceScapesControlDialog.AnimationPeriod();
  private static String preferredIceScapeName = null;
  private static String preferredSiteName = null;
  private static int preferredWindowX = 0;
  private static int preferredWindowY = 0;
  private static int preferredWindowWidth = 1600;
  private static int preferredWindowHeight = 900;

  private static final String UNIGINE_WINDOW_X = "UnigineWindowX";
  private static final String UNIGINE_WINDOW_Y = "UnigineWindowY";
  private static final String UNIGINE_WINDOW_WIDTH = "UnigineWindowWidth";
  private static final String UNIGINE_WINDOW_HEIGHT = "UnigineWindowHeight";

  private static boolean requestCloseFromShutdown = false;
  private static boolean isClosed = false;

  private static boolean startLevelingView = false;

  private static boolean xboxSunForward = false;
  private static boolean xboxSunReverse = false;

  private static int listenerId = -1;
  
  private static boolean doIceReality = false;
  private static boolean doIceVR = false;
  private static boolean doIceScapes = false;

  
  private static Properties properties;
  private static File propertiesFile;
  /**
   * Capacity 1 is only the starting size, and the list grows as locations are added.
   */
  private static List<SunPosition.EarthLocation> customLocations =
      new ArrayList<SunPosition.EarthLocation>(1);

  private static Unigine3DMouse unigine3DMouse = null;

  private static Point3f cameraPos = new Point3f();
  private static Point3f cameraTarget = new Point3f();
  private static float fov;
  private static boolean setUnigineCamera = false;

  private static Map<String, String> compositeAssetMap = new HashMap<String, String>();
  // [X, Y, Z] tuple representing identified asset locations.
  private static Map<String, Point3d> trackerPositions = new HashMap<String, Point3d>();
  private static Calendar lastReceivedTrackerPosition;
  /**
   * Also starts with capacity 1 and grows as entries are added.
   */
  private static List<String> resetCompositeSubtractionBackgrounds = new ArrayList<String>(1);
  private static boolean updateTrackerPositions = false;
  private static String iceTrackerId = "RigidBody2";
  private static String iceTrackerAddress = "10.8.100.12";
  /**
   * Built once when the class loads from the initial id and address; assigning iceTrackerId or
   * iceTrackerAddress later does not change this string by itself.
   */
  private static String iceTrackerName = iceTrackerId + "@" + iceTrackerAddress;
  private static Object iceTrackerObject = new Object();
  private static IceTracker iceTracker = null;
  private static boolean updateIceTracker = true;
  

  private static SunPosition sunPosition = new SunPosition();
  private static String currentLocationString;
  private static HashMap<UpdateParameterKey, Double> currentUpdateParameters;
  private static long updateLightingTimerStart;

  private static IceRealityTweakerClient tweakerClient;
  private static Timer icerealityAutoReconnectTimer;
  private static Timer icerealityAutomateActionsTimer;
  private static IceScapesPropertyFile.IceScape nextIceScape;
  private static IceScapesPropertyFile.IceScape currentIceScape;
  private static IceScapesPropertyFile.Site currentSite;
  private static IceScapesPropertyFile.Site nextSite;
  public static volatile boolean doSaveWorld;
  /**
   * Insertion-ordered queues keyed by id: putting an id that is already queued replaces its value
   * but keeps its original place, so each id has at most one pending entry.
   */
  private static LinkedHashMap<Long, Pair<ChromeCluster, MessageType>> updateEnvironmentProbesQueue;
  private static LinkedHashMap<Long, UpdateTask> updateQueue;
  private static LinkedHashMap<Long, UpdateTask> updateDraggableQueue;
  private static HashMap<IceScapesControlDialog.GlassSetting, Double> glassSettingUpdateQueue;
    
  private static int currentProgressBarGoal;
  
  


  private static volatile Thread unigineLoopThread;
  private static volatile boolean startLocalNow;
  private static volatile boolean startRemoteNow;
  private static boolean startVR;
  private static boolean startVive;
  private static boolean startOculus;
  private static boolean startIceScapes;
  private static boolean restartRequested;
  private static boolean requestBringWindowToFront;
  private static long renderedCount;
  private static LibraryLifeCycleState localState;
  private static LibraryLifeCycleState remoteState;
  private static Thread separate3DThread;
  private static Process externalProcess;
  private static Thread samuraiThread;
  private static Process samuraiProcess;
  private static boolean transitioning;
  private static boolean transitioningUpdatedCamera;
  private static long transitioningStartTime;
  private static Point3d transitionEye;
  private static Vector3d transitionDirection;
  private static VRDestination currentDestination;
  private static volatile boolean hasCommand;
  private static ArrayList<String> commands;
  private static Command createIceScapesCommand;
  /**
   * Only the array reference is volatile; reads and writes of single elements get no volatile
   * visibility of their own.
   */
  private static volatile boolean[] kickedOffCreateCommand;
  private static HashMap<Long, Boolean> kickedOffCreateAvatarCommand;
  private static HashMap<Long, AvatarEntity> trackedAvatars;
  private static double lastTime;
  private static boolean updatingSun;
  private static boolean animatingSun;
  private static long animatingStartTime;
  static long startTime;
  private static boolean verboseTransfer;
  private static boolean firstTimeNotMovingSun;
  private static boolean forceUpdateLevelAndPosition;
  private static long lastUpdateSunTime;
  private static double[] currentPose;
  private static double[] currentAbsolutePose;

  /**
   * Fixed id for the local avatar. Ids for other avatars should not use this value.
   */
  public static final long localAvatarId = 1;

  

  /**
   * Exact inch-to-metre factor, for example 100 inches times 0.0254 gives 2.54 metres.
   */
  public static final float INCHES_TO_METERS = 0.0254f;

  private static final String NAME_KEY = "LocationName";
  private static final String LATITUDE_KEY = "LocationLatitude";
  private static final String LONGITUDE_KEY = "LocationLongitude";
  private static final String TIMEZONE_KEY = "LocationTimeZone";
  
  /**
   * Thumbnail requests follow the same rule: one pending request per id, in first-queued order.
   */
  private static LinkedHashMap<Long, ThumbnailRequest> thumbnailQueue;

  private static HashMap<Long, Long> hasEverHadGeometry;
     

  private static ChromeCluster globalEnvironmentProbe;
  private static double[] globalEnvParams;
  private static Point3d globalEnvPos;
  private static final Command updateGlobalEnvProbeCommand;
  
  private static final boolean SEND_LM = false;
  
  private static HashMap<String, String> fxFinishToUnigineMaterialMap;
  
  private static boolean updateUniformLighting;
  private static ArrayList<Long> uniformLightIds;
  private static boolean updateAutomaticArrayOfLights;
  private static ArrayList<Long> lightGridIds;
  
  private static volatile boolean updateSunAndSkyParams;
  /**
   * A list rather than a map, so the same parameter can be queued more than once and every update
   * is kept in queue order.
   */
  private static LinkedList<UpdateParameter> sunAndSkyParams;
  
  private static boolean useTimeSettingsFromSite;
  private static boolean requestResetNodeParams;
  private static boolean worryAboutDST; // TODO: maybe make this controlled by settings?

  private static boolean useUniformLighting;
  private static boolean useLightGridLighting;
  public static double[] uniformLightingParameters;
  private static ArrayList<Point3f> uniformLightingExtents;
  
  private static final Command updateUniformLightingCommand;
  
  public static double[] renderParameters;
  private static boolean requestUpdateRenderParams;
  
  private static ArrayList<PerceptionNeuronEntity> neurons;
  private static ArrayList<PerceptionNeuronEntity> neuronsClone;

  private static boolean requestUpdateNeuronViewMatrix;
  private static double[] neuronViewMatrix ;
    

  
  /**
   * Rounded inverse of INCHES_TO_METERS: 1 metre gives 39.37008 inches. In float, a round trip
   * through both factors can differ from the input in the last bits.
   */
  public static final float METERS_TO_INCHES = 39.37008f;
  
  private static long allowThumbnailUpdates;
}
