package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.PlayerConnectedCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.PlayerDisconnectedCommandInvokeable;
import com.dalmedex.icebox.engine3d.multiplayer.LobbyWindow;
import com.dalmedex.icebox.engine3d.multiplayer.Player;
import com.dalmedex.icebox.engine3d.multiplayer.PlayerTelemetryEndpoint;
import com.dalmedex.icebox.engine3d.tracker.IceTracker;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import com.dalmedex.icebox.icereality.calibration.WorldCalibrationMarker;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.AuthorizationProxy;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.LogUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import org.apache.log4j.Logger;

public class SceneGraphTransmitter {
    
    private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);
    
    private static int preferredWindowX = 0;
    private static int preferredWindowY = 0;
    private static int preferredWindowWidth = 1600;
    private static int preferredWindowHeight = 900;

    /**
     * When true, evaluateStoppingConditions closes whichever avenue is started.
     */
    private static boolean requestCloseFromShutdown = false;

    /**
     * Stays -1 until the data-model listener is given an id.
     */
    private static int listenerId = -1;
    private static boolean doIceReality = false;
    private static boolean doIceVR = false;
    private static boolean doIceScapes = false;

    private static Properties properties;

    private static Unigine3DMouse unigine3DMouse = null;

    private static Point3f cameraPos = new Point3f();
    private static Point3f cameraTarget = new Point3f();
    private static float fov;
    private static boolean setUnigineCamera = false;

    private static Map<String, Point3d> trackerPositions = new HashMap<>();
    private static Calendar lastReceivedTrackerPosition;

    private static List<String> resetCompositeSubtractionBackgrounds = new ArrayList<>(1);

    private static boolean updateTrackerPositions = false;

    private static String iceTrackerId = "RigidBody2";
    private static String iceTrackerAddress = "10.8.100.12";
    /**
     * Derived as id@address. reconstructTrackerName must rebuild it whenever either part changes.
     */
    private static String iceTrackerName = iceTrackerId + "@" + iceTrackerAddress;
    /**
     * This is a lock only. It keeps iceTrackerName and updateIceTracker consistent with each
     * other.
     */
    private static Object iceTrackerObject = new Object();
    private static IceTracker iceTracker = null;
    /**
     * Starts true, so a tracker update is pending from the outset as well as after every name
     * change.
     */
    private static boolean updateIceTracker = true;

    /**
     * Keyed by setting, so a second request for the same setting replaces the earlier value. It
     * must be assigned before requestUpdateGlassSetting is called, since that method synchronizes
     * on it.
     */
    private static HashMap<IceScapesControlDialog.GlassSetting, Double> glassSettingUpdateQueue;

    /**
     * Volatile because these are raised from other threads. startAvenue clears each one when it
     * acts on it.
     */
    private static volatile boolean startLocalNow = false;
    private static volatile boolean startRemoteNow = false;

    private static long renderedCount;

    private static LibraryLifeCycleState localState;
    private static LibraryLifeCycleState remoteState;

    private static boolean forceUpdateLevelAndPosition = false;
    private static ArrayList<Point3f> uniformLightingExtents;

    private static boolean requestUpdateNeuronViewMatrix = false;
    private static double[] neuronViewMatrix;

    private static long allowThumbnailUpdates;

    public static void updateNeuronViewMatrix() {
        // A null matrix leaves the request pending. The flag is cleared before pushing, so each
        // request is applied once.
        if(requestUpdateNeuronViewMatrix && neuronViewMatrix != null) {
            requestUpdateNeuronViewMatrix = false;
            for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                avenue.setNeuronViewMatrix(neuronViewMatrix);
            }
        }
    }

    public static class SceneGraphTransmitterDataModelListener implements DataModelListener {

        @Override
        public void dataModelChanged(DataModelChangedEvent event) {
            requestUpdateGlobalEnvironmentProbe();
            requestUpdateUniformLighting();
        }

        @Override
        public void setListenerId(int id) {
            listenerId = id;
        }

        @Override
        public int getListenerId() {
            return listenerId;
        }

        @Override
        public int getStage() {
            return 1;
        }
    }

    private static SceneGraphTransmitterDataModelListener dataModelListener;

    public static void createDataModelListener() {
        // No listener is created when headless. The null check registers it only once, on
        // whichever solution is current at the time.
        if (!GraphicsEnvironment.isHeadless() && dataModelListener == null) {
            dataModelListener = new SceneGraphTransmitterDataModelListener();
            IceBoxApp.getCurrentSolution().addDataModelListener(dataModelListener);
        }
    }

    public static String getLogFile() {
        File file = new File(LogUtilities.getLogPath());
        // The engine log sits next to the application log, with ".icescapes.html" appended to its
        // absolute path.
        return file.getAbsolutePath() + ".icescapes.html";
    }

    public static void continueThumbnailUpdates() {
        // Records the current render count as the point from which thumbnail updates are allowed.
        allowThumbnailUpdates = renderedCount;
    }

    public static byte[] getThumbnailResult(long materialId) {
        return SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Local)
                .getThumbnailResult(materialId);
    }

    public static void resetCameraAtSite() {
        for(SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.resetCameraAtSite();
        }
    }

    public static void setCamera(int selection, double[] v, double[] vt, double dist) {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.setCamera(selection, v, vt, dist);
        }
    }

    public static void focus() {
        if (isUnigineThreadRunning()) {
            for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                avenue.focus();
            }
        }
    }

    public static void setCamera(float pX, float pY, float pZ, float tX, float tY, float tZ, float fov) {
        // The lock on cameraPos also guards cameraTarget, fov and setUnigineCamera. Code that
        // holds the same lock sees all four change together.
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

    public static void startTransitionTo(String folderName, long materialId, int companyId, Point3d position, Vector3d direction,
            double zoom, long[] excludedPrimitiveIds) {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.startTransitionTo(
                    folderName,
                    materialId,
                    companyId,
                    new double[] {position.x, position.y, position.z},
                    new double[] {direction.x, direction.y, direction.z},
                    zoom,
                    excludedPrimitiveIds);
        }
    }

    public static void setTrackerPosition(String trackerSource, Point3d trackerPosition) {
        // The map and its timestamp change under one lock. The plain updateTrackerPositions flag
        // is set after the lock is released.
        synchronized (trackerPositions) {
            trackerPositions.put(trackerSource, trackerPosition);
            lastReceivedTrackerPosition = Calendar.getInstance();
        }
        updateTrackerPositions = true;
    }

    public static void resetCompositeSubtractionBackgroundImage(String jpegPath) {
        synchronized (resetCompositeSubtractionBackgrounds) {
            resetCompositeSubtractionBackgrounds.add(jpegPath);
        }
    }

    /**
     * Persists the id before rebuilding the name. properties must already be loaded, or put
     * throws.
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
            // A new formatter is built per call because SimpleDateFormat is not thread-safe.
            // Output is hour:minute:second followed by month-day-year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
            // falls back to the current time while no tracker position has been received yet
            Calendar stamp = lastReceivedTrackerPosition != null ? lastReceivedTrackerPosition : Calendar.getInstance();
            result = dateFormat.format(stamp.getTime());
        }
        return result;
    }

    public static void requestUpdateLevel() {
        forceUpdateLevelAndPosition = true;
    }

    public static void updatePlayers() {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updateListOfPlayers();
        }
    }

    public static void addPlayer(long entityId) {
        findOrCreateAvatarEntity(entityId);
    }

    public static void removePlayer(long entityId) {
        removeAvatarEntity(entityId);
    }

    public static void reassignPlayerColor(Player player, Color color) {
        player.setColor(color);
        final String name = "color";
        // Encoded as "r,g,b,a" with each channel 0-255. Opaque red is "255,0,0,255".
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

    /**
     * Unlike the other reassign methods, the tracking type is only broadcast and never stored on
     * the Player.
     */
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

    private static boolean startAvenue(boolean useOpenVR, boolean useOVR, boolean useOculus, boolean useVive) {
        boolean started = false;
        boolean exists = false;

        // this method is designed to turn on the excess bits, but not to turn off
        doIceVR |= useOpenVR;
        doIceScapes |= useOVR;
        // This reads startRemoteNow before the remote branch clears it, so it must stay above that
        // branch.
        doIceReality |= startRemoteNow;

        SceneGraphTransmitterAvenue library = null;

        // When both start flags are set, the Local avenue is chosen. startRemoteNow stays true
        // because the branches below are if/else-if, so the remote start happens on a later call.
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
                
                // If both flags are set, Oculus wins and the Vive plugin is not added.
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

            // Alternating key/value pairs, so the array length must stay even.
            String[] additionalEngineSettings = new String[] {
                    "background",       "0,0,0,0",
                    "do_composite",     "0",
                    "compositeId",      "0",
                    "is_client",        "0",
                    "createSunAndSky",  "1"
            };

            library = SceneGraphTransmitterAvenueManager
                    .getLibrary(startLocalNow ? SceneGraphTransmitterAvenueManager.LibraryAvenue.Local : SceneGraphTransmitterAvenueManager.LibraryAvenue.Remote);
            // exists is set even when getLibrary returns null. The else branches below then pair
            // isStarted=true with requestToClose=true, so evaluateStoppingConditions still runs
            // its reset path for that avenue.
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

                // Needs uniformLightingExtents to be filled before any avenue starts.
                updateCenterOfGeometry();
            }
        }

        if (startLocalNow) {
            startLocalNow = false;
            localState.isStarted = exists;
            if (library != null) {
                requestUpdateLevel();

                unigine3DMouse = new Unigine3DMouse();

                // The local player is registered with id 1. evaluateStoppingConditions disconnects
                // that same id when the local avenue closes. The player is a USER_ACTOR only when
                // OpenVR was requested, otherwise a SPECTATOR.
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
                // An EXPERIENCE_CODE of 0 initializes a new local experience. Any other value
                // skips initialization and connects to the cloud experience with that code.
                if(IceApp.EXPERIENCE_CODE == 0) {
                    logger.info("Initializing a new Experience");
                    wasInitialized = library.initializeExperience(
                            AuthorizationProxy.getSessionIceLicense(),
                            solutionIceFileName,
                            isProtoExperience
                            );
                    // On failure both requestToClose and startRemoteNow are set. The stopping pass
                    // resets the remote state, then the next startAvenue call tries again.
                    // Telemetry is not started for a failed attempt.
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
     * Averages every extent point. With min (0,0,0) and max (100,40,96) the centre is (50,20,48)
     * inches. The list must hold at least one point.
     */
    private static void updateCenterOfGeometry() {
        Point3d cog = new Point3d();
        // uniformLightingExtents is telling us min and max location, so we need the average of the extents here.
        for (int i = 0; i < uniformLightingExtents.size(); i++) {
            cog.add(new Point3d(uniformLightingExtents.get(i)));
        }

        cog.scale(1.0 / uniformLightingExtents.size());

        // There are 0.0254 m per inch, so 50 in becomes 1.27 m.
        final float SCALE = 0.0254f; // scale in meters
        // we keep the ICEScapes program in meters and the IceBox program in inches
        // so we scale this here
        String data = "" + (cog.x * SCALE) + "," + (cog.y * SCALE) + "," + (cog.z * SCALE);
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updateGenericData("COG", data);
        }
    }
    
    public static void updateGenericData(String cognomen, String data) {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.updateGenericData(cognomen, data);
        }
    }
    
    public static void sendUncachedGenericCommand(String cognomen, String data) {
        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
            avenue.sendUncachedGenericCommand(cognomen, data);
        }
    }

    /**
     * Local is checked first and at most one avenue is stopped per call, so a pending remote close
     * waits for the next call. Local also closes when its library reports isDone.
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

            // The reset runs even when no library existed, so the avenue can always be started
            // again.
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
                // Telemetry is shut down before the library, the reverse of startAvenue, which
                // starts telemetry after the library.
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

    public static void updateVRDestinations(Solution solution) {
        ArrayList<VRDestination> vrDestinations = VRMovementDialog.getSortedVRDestinationList(solution);

        // Only the first destination in sorted order is sent with first=true. An empty list sends
        // nothing.
        boolean first = true;
        for (VRDestination destination : vrDestinations) {
            updateVRDestination(destination, first);
            first = false;
        }
    }
    
    public static void updateSignal(String data) {
        // A ";" and the current epoch millis are appended, so repeating the same signal normally
        // produces a different payload, e.g. "go;<millis>".
        updateGenericData("SIGNAL", data + ";" + System.currentTimeMillis());
    }
    
    /**
     * Each constant carries the (min, max) range returned by min() and max().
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
}
