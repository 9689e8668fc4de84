package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.entities.AvatarEntity;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icebox.utilities.FileUtilities;

public class SceneGraphTransmitter {

    public static enum NodeType {

        Sun, Sky, VRPerformance
    }

    /**
     * Constants are identified by ordinal in UpdateParameterKey. Inserting or reordering constants
     * changes those numbers.
     */
    public static enum PerformanceParameter {

        ENABLED, INNER_VISIBILITY_DISTANCE, VISIBILITY_FACTOR, OUTER_VISIBILITY_DISTANCE
    }

    /**
     * Constants are identified by ordinal in UpdateParameterKey. Inserting or reordering constants
     * changes those numbers.
     */
    public static enum SkyValuesEnum {

        ENABLED, POS_X, POS_Y, POS_Z, HUMIDITY, TRANSITION, EXTINCTION
    }
    private static Properties properties;
    private static File propertiesFile;

    /**
     * Constants index uniformLightingParameters by ordinal, and the array is sized from values().
     * A new constant gets a slot that stays 0.0 unless the block below sets it.
     */
    public static enum UniformLightingParam {

        AO_INTENSITY, AO_B1, AO_B2, AO_B3, AO_RADIUS
    }
    private static Map<String, String> compositeAssetMap = new HashMap<String, String>();
    private static String iceTrackerId = "RigidBody2";
    private static String iceTrackerAddress = "10.8.100.12";
    private static String currentLocationString = !SunPosition.locations.isEmpty() ? SunPosition.locations.get(0).getName() : "Custom";
    private static HashMap<UpdateParameterKey, Double> currentUpdateParameters = new HashMap<>();
    private static long updateLightingTimerStart = -1;
    private static IceRealityTweakerClient tweakerClient = null;

    static {
        // Java runs static initializers in textual order, so this block runs before the fields
        // declared below it get their initial values. Anything called from here sees null, false
        // or zero in those fields. Any value it stores into one that has its own initializer is
        // overwritten afterwards.
        String dir = FileUtilities.getUserRegistrationDirectory();
        String filePath = dir + "ICEscapes.properties";
        propertiesFile = new File(filePath);
        properties = new Properties();
        // With no properties file, properties stays empty and every lookup below falls back to its
        // default.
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

        // Without a DefaultLocation entry the location becomes "Calgary, Canada". In both branches
        // the value from the field initializer is replaced.
        String defaultLocation = properties.getProperty("DefaultLocation");
        if (defaultLocation != null) {
            currentLocationString = defaultLocation;
        } else {
            currentLocationString = "Calgary, Canada";
        }

        //get properties
        SceneGraphTransmitter.loadWindowSizeAndPositionFromProperties();
        SceneGraphTransmitter.loadCustomLocationsFromProperties();
        SunPosition.EarthLocation foundLocation = SunPosition.findLocation(SceneGraphTransmitter.currentLocationString);
        // A name that matches no known location leaves the sun position as it was.
        if (foundLocation != null) {
            SunPosition sunPosition = SceneGraphTransmitter.getSunPosition();
            sunPosition.setLatitudeLongitudeGmtOffset(foundLocation.getLatitude(), foundLocation.getLongitude(), foundLocation.getGmtOffset());
        }

        clearUnigineTempDir();

        // Each key pairs a node type with an ordinal from that node's own enum, so equal ordinals
        // stay distinct. Sun ENABLED and Sky ENABLED are both ordinal 0 yet form separate keys.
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

        // Entries in the properties file override the built-in tracker id and address.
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
            // This is a relative path, resolved against the process working directory. If the file
            // is absent, the exception is printed and the map stays empty.
            textureInputStream = new FileInputStream(new File("." + File.separator + "resources" + File.separator + "data" + File.separator + "icetextures.inventory"));
            // newDecoder() reports malformed bytes instead of replacing them. A line that is not
            // valid UTF-8 therefore raises an IOException, and the map keeps only the lines read
            // before it.
            InputStreamReader isr = new InputStreamReader(textureInputStream,
                    Charset.forName("UTF-8").newDecoder());
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // Keys are lowercased so lookups ignore case, while each value keeps the file's
                // spelling. Lines that differ only in case collapse to the last one read.
                compositeAssetMap.put(line.toLowerCase(), line);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private static IceScapesPropertyFile.IceScape nextIceScape = null;
    private static IceScapesPropertyFile.IceScape currentIceScape = null;
    private static IceScapesPropertyFile.Site currentSite = null;
    private static IceScapesPropertyFile.Site nextSite = null;

    public static enum MessageType {

        Update, Delete
    }
    /**
     * Volatile so a request set from another thread is seen.
     */
    public static volatile boolean doSaveWorld = false;
    private static LinkedHashMap<Long, Pair<ChromeCluster, MessageType>> updateEnvironmentProbesQueue = new LinkedHashMap<Long, Pair<ChromeCluster, MessageType>>();
    private static LinkedHashMap<Long, UpdateTask> updateQueue = new LinkedHashMap<Long, UpdateTask>();
    private static LinkedHashMap<Long, UpdateTask> updateDraggableQueue = new LinkedHashMap<Long, UpdateTask>();
    /**
     * Capacity equals the number of glass settings; since settings are the keys, there is at most
     * one pending value per setting.
     */
    private static HashMap<IceScapesControlDialog.GlassSetting, Double> glassSettingUpdateQueue = new HashMap<IceScapesControlDialog.GlassSetting, Double>(IceScapesControlDialog.GlassSetting.values().length);
    private static int currentProgressBarGoal = 1;
    private static volatile Thread unigineLoopThread = null;
    private static volatile boolean startLocalNow = false;
    private static volatile boolean startRemoteNow = false;
    private static boolean startVR = false;
    private static boolean startVive = false;
    private static boolean startOculus = false;
    private static boolean startIceScapes = false;
    private static boolean restartRequested = false;

    private static boolean requestBringWindowToFront = false;

    private static long renderedCount = 0;
    private static LibraryLifeCycleState localState = new LibraryLifeCycleState();
    private static LibraryLifeCycleState remoteState = new LibraryLifeCycleState();

    /**
     * The flags are volatile, so a write from one thread is seen by others. localState and
     * remoteState each hold one set.
     */
    private static class LibraryLifeCycleState {

        public volatile boolean isStarted;
        public volatile boolean requestToClose;
    }
    private static Thread separate3DThread = null;
    private static Process externalProcess = null;
    private static Thread samuraiThread = null;
    private static Process samuraiProcess = null;

    private static boolean transitioning = false;
    private static boolean transitioningUpdatedCamera = false;
    private static long transitioningStartTime = 0;
    private static volatile boolean hasCommand = false;
    private static ArrayList<String> commands = new ArrayList<String>();

    private static Command createIceScapesCommand = null;
    private static volatile boolean[] kickedOffCreateCommand = new boolean[]{false, false};
    private static HashMap<Long, Boolean> kickedOffCreateAvatarCommand = new HashMap<Long, Boolean>();
    private static HashMap<Long, AvatarEntity> trackedAvatars = new HashMap<Long, AvatarEntity>();
    private static double lastTime = 0d;
    private static boolean updatingSun = true;
    private static boolean animatingSun = false;
    private static long animatingStartTime = 0;
    static long startTime = System.nanoTime();
    private static boolean verboseTransfer = false;
    private static boolean firstTimeNotMovingSun = false;

    private static boolean forceUpdateLevelAndPosition = false;
    private static long lastUpdateSunTime = 0;
    private static double[] currentPose = new double[16];
    private static double[] currentAbsolutePose = new double[16];
    private static LinkedHashMap<Long, ThumbnailRequest> thumbnailQueue = new LinkedHashMap<Long, ThumbnailRequest>();
    private static HashMap<Long, Long> hasEverHadGeometry = new HashMap<Long, Long>();

    private static ChromeCluster globalEnvironmentProbe = null;
    private static double[] globalEnvParams = new double[SceneGraphTransmitter.EnvironmentProbeParameters.values().length];
    private static Point3d globalEnvPos = null;
    /**
     * The solution passed here is fetched once, when the class is initialized, and is not fetched
     * again each time the command runs.
     */
    private static final Command updateGlobalEnvProbeCommand = new Command(IceApp.getCurrentSolution(), false) {
        @Override
        protected boolean doAction() throws CommandException {
            ArrayList<Point3f> extents = calculateExtents();
            // The center of the box is taken from extents 0 and 2, then lifted to a fixed height
            // of 60. Example: extents (0,0,0) and (200,100,96) give (100,50,60) in inches, or
            // (2.54,1.27,1.524) after the scaling below.
            Point3d center = new Point3d(extents.get(2));
            center.add(new Point3d(extents.get(0)));
            center.scale(0.5);
            center.z = 60.0d;
            // This copies center into a new point while it is still in inches. Center itself is
            // then scaled in place below through globalEnvPos, which is the same object. So the
            // probe keeps inch coordinates and globalEnvPos ends up in meters.
            globalEnvironmentProbe.getCenter().set(new Point3f(center));
            // This is the largest side of the box. For the example above it is 200 inches, giving
            // a radius of 5.08 m, a visible distance of 10.16 m and a far plane of 5.08 m.
            double maxDistance = Math.max(extents.get(2).x - extents.get(0).x, Math.max(extents.get(2).y - extents.get(0).y, extents.get(2).z - extents.get(0).z));
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_INTENSITY.ordinal()] = 0.5d;
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_DYNAMIC.ordinal()] = 0.0d;
            // inches to meters
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_RADIUS.ordinal()] = maxDistance * 0.02539999969303608;
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_RESOLUTION.ordinal()] = 1024d;
            // The visible distance is derived from the radius, so the radius must be written
            // first. The same holds for the far plane below.
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_VISIBLE_DISTANCE.ordinal()] = globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_RADIUS.ordinal()] * 2;
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_ZNEAR.ordinal()] = 0.1d;
            globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_ZFAR.ordinal()] = globalEnvParams[EnvironmentProbeParameters.ENV_PROBE_RADIUS.ordinal()];
            globalEnvPos = center;
            // The factor is 0.0254 held as a float and widened to double.
            globalEnvPos.x *= 0.02539999969303608;
            globalEnvPos.y *= 0.02539999969303608;
            globalEnvPos.z *= 0.02539999969303608;
            // This queues the global probe as an update with the parameters just computed.
            requestUpdateEnvironmentProbe(globalEnvironmentProbe, MessageType.Update);
            return true;
        }
    };

    /**
     * Keys are all lowercase, so a finish name containing capitals finds no entry unless it is
     * lowercased first. Several finishes share one material; brushed metal, brushed nickel and
     * thermofoil brushed all map to ice_anodized_v2.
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
    private static boolean updateUniformLighting = false;
    private static ArrayList<Long> uniformLightIds = new ArrayList<Long>();
    private static boolean updateAutomaticArrayOfLights = true;
    private static ArrayList<Long> lightGridIds = new ArrayList<Long>();
    private static volatile boolean updateSunAndSkyParams = false;
    private static LinkedList<UpdateParameter> sunAndSkyParams = new LinkedList<UpdateParameter>();
    private static boolean useTimeSettingsFromSite = false;
    private static boolean requestResetNodeParams = false;
    private static boolean worryAboutDST = true;
    private static boolean useUniformLighting = true;
    private static boolean useLightGridLighting = false;
    public static double[] uniformLightingParameters = new double[UniformLightingParam.values().length];

    static {
        uniformLightingParameters[UniformLightingParam.AO_INTENSITY.ordinal()] = 0.8;
        uniformLightingParameters[UniformLightingParam.AO_B1.ordinal()] = 0.6;
        uniformLightingParameters[UniformLightingParam.AO_B2.ordinal()] = 0.5;
        uniformLightingParameters[UniformLightingParam.AO_B3.ordinal()] = 0.3;
        uniformLightingParameters[UniformLightingParam.AO_RADIUS.ordinal()] = 1.0;
    }
    private static ArrayList<Point3f> uniformLightingExtents = null;
    private static final Command updateUniformLightingCommand = new Command(IceApp.getCurrentSolution(), false) {
        @Override
        protected boolean doAction() throws CommandException {
            // Extents and the center are refreshed before the flag is set.
            uniformLightingExtents = calculateExtents();
            updateCenterOfGeometry();
            updateUniformLighting = true;
            return true;
        }
    };
    public static double[] renderParameters = new double[RenderParam.values().length];

    static {
        setRenderPreset8();
    }
    private static boolean requestUpdateRenderParams = false;
    private static ArrayList<PerceptionNeuronEntity> neurons = new ArrayList<PerceptionNeuronEntity>();
    private static ArrayList<PerceptionNeuronEntity> neuronsClone = new ArrayList<PerceptionNeuronEntity>();
    private static boolean requestUpdateNeuronViewMatrix = false;
    private static double[] neuronViewMatrix = null;
    private static SceneGraphTransmitterDataModelListener dataModelListener = null;
    private static long allowThumbnailUpdates = 0;
}
