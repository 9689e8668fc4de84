package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.entities.AvatarEntity;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DLightSource;
import net.lanmerex.icebox.ice3dviewer.autolightgrid.AutoLightGrid;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icebox.utilities.IDPool;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.apache.log4j.Logger;

/**
 * Helper to allow the ICE model to speak to the 3D engine.
 */
public class SceneGraphTransmitter {

    private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);

    private static Object trackedEntitiesLock = new Object();
    /**
     * One slot per tracked-entity kind, indexed by the enum ordinal; adding a constant grows the
     * array.
     */
    private static TransformableEntity[] trackedEntities = new TransformableEntity[SceneGraphTransmitterTrackedEntities.values().length];

    private static IceScapesControlDialog.AnimationPeriod animationPeriod = new IceScapesControlDialog.AnimationPeriod();


    private static String preferredIceScapeName = null;
    private static String preferredSiteName = null;
    private static Properties properties;
    private static File propertiesFile;

    public enum SceneGraphTransmitterTrackedEntities {
        IceScapesOrigin
    }

    private static String currentLocationString;

    private static HashMap<UpdateParameterKey, Double> currentUpdateParameters;
    private static IceScapesPropertyFile.Site currentSite;

    private static HashMap<Long, AvatarEntity> trackedAvatars;

    private static boolean verboseTransfer;
    private static boolean updateUniformLighting;
    private static ArrayList<Long> uniformLightIds;

    private static boolean updateAutomaticArrayOfLights;
    private static ArrayList<Long> lightGridIds;

    private static volatile boolean updateSunAndSkyParams;
    private static LinkedList<UpdateParameter> sunAndSkyParams;

    private static boolean useTimeSettingsFromSite;
    private static boolean worryAboutDST;

    private static boolean useUniformLighting;
    private static boolean useLightGridLighting;

    public enum UniformLightingParam {
        AO_INTENSITY,
        AO_B1,
        AO_B2,
        AO_B3,
        AO_RADIUS
    }

    /**
     * Indexed by UniformLightingParam ordinal, so it needs at least five entries.
     */
    public static double[] uniformLightingParameters;


    public enum AOParameter {
        AO_ENABLED,
        AO_INTENSITY,
        AO_LIGHTED_INTENSITY,
        AO_RADIUS
    }

    public enum NodeType {
        Sun,
        Sky,
        VRPerformance
    }

    /**
     * One pending change for a node. Avenues receive the type as its ordinal, so NodeType order is
     * part of what they get; parameterIndex is passed through unchanged.
     */
    public static class UpdateParameter {
        NodeType type;
        int parameterIndex;
        double value;

        public UpdateParameter(NodeType type, int parameterIndex, double value) {
            this.type = type;
            this.parameterIndex = parameterIndex;
            this.value = value;
        }
    }

    private static ArrayList<Point3f> uniformLightingExtents;

    private static ArrayList<PerceptionNeuronEntity> neurons;
    private static long allowThumbnailUpdates;

    /**
     * Ordinals are the slots of the light data array sent to each avenue; reordering constants
     * changes that layout.
     */
    public enum LightValuesEnum {
        LIGHT_TYPE, POS_X, POS_Y, POS_Z, TARGET_X, TARGET_Y, TARGET_Z,
        ENABLED, MULTIPLIER, ATTENUATION, COLOR_R, COLOR_G, COLOR_B,
        RADIUS, SHADOWS_ENABLED, SHADOW_SIZE, SHADOW_SOFTNESS, SHADOW_BIAS, SHADOW_DISTANCE, SPOT_ANGLE_FOV,
        HAS_EMISSIVE_MATERIAL, AREA_TYPE, AREA_DIM1, AREA_DIM2, UNIFORM_LIGHTING, PULSATING_PERIOD
    }

    public enum SceneGraphTransmitterLightType {
        LIGHT_TYPE_POINT, LIGHT_TYPE_SPOT, LIGHT_TYPE_WORLD, LIGHT_TYPE_AREA, LIGHT_TYPE_ENV_PROBE
    }

    /**
     * Runs only when a refresh was flagged, and clears the flag first. With uniform lighting on,
     * it builds three shadowless white spot lights around the extent points. With it off, it
     * removes any earlier ones and restores fixed occlusion defaults.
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
                // Uses entries 0 and 2 as opposite corners, so the list needs at least three
                // points. The largest axis span is the extent: corners (0,0,0) and (100,40,20)
                // give 100.
                double extent = Math.max(uniformLightingExtents.get(2).x - uniformLightingExtents.get(0).x, Math.max(uniformLightingExtents.get(2).y - uniformLightingExtents.get(0).y, uniformLightingExtents.get(2).z - uniformLightingExtents.get(0).z));

                for (int i = 0; i < uniformLightingExtents.size(); i++) {
                    regionCenter.add(new Point3d(uniformLightingExtents.get(i)));
                }

                // The center is the mean of all extent points, not just the two corners.
                regionCenter.scale(1.0 / uniformLightingExtents.size());

                // The first light sits extent + 120 above the center and is offset by extent in x
                // and z. The second mirrors it below the center in x and y, with the same z
                // offset.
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

            // Keeps one id per light, so index x of lights always uses uniformLightIds.get(x).
            // When uniform lighting is off the list is empty, and every id is destroyed on every
            // avenue before going back to the pool.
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

                float cutOff = 100;
                // Index 2 is the third light added above, the one offset along negative z.
                // Reordering the adds changes which light gets the wider cut-off and the stronger
                // attenuation.
                if (x == 2) {
                    cutOff = 160;
                }
                double[] lightData = fillLightParameters(position, target, base, multiplier, SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT, cutOff, colorAsDouble, light.getCastsShadows(), 0, 1, 20, null, 0);
                // These writes override what fillLightParameters put in the array, so they must
                // stay after that call.
                lightData[LightValuesEnum.ATTENUATION.ordinal()] = .2f;

                if (x == 2) {
                    lightData[LightValuesEnum.ATTENUATION.ordinal()] = .4f;
                }

                lightData[LightValuesEnum.MULTIPLIER.ordinal()] = multiplier;
                // inches to metres
                lightData[LightValuesEnum.RADIUS.ordinal()] = (float) (position.distance(target) * Math.sqrt(2) * 0.0254f);
                lightData[LightValuesEnum.UNIFORM_LIGHTING.ordinal()] = 1.0;

                double[] lightMatrix = getLightMatrix(lightData, SceneGraphTransmitterLightType.LIGHT_TYPE_SPOT);

                Point3d lightPosition = new Point3d(lightData[LightValuesEnum.POS_X.ordinal()], lightData[LightValuesEnum.POS_Y.ordinal()], lightData[LightValuesEnum.POS_Z.ordinal()]);

                // place light source
                if (verboseTransfer) {
                    logger.info("[Uniform Lights] UnigineLibrary.updateLight: " + uniformLightIds.get(x) + " base:" + lightPosition);
                }
                int transform = 0x0100;
                for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                    avenue.updateLight(uniformLightIds.get(x), transform, lightMatrix, lightData);
                }
            }

            // configure ambient occlusion

            if (b1) {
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
            // The lights changed, so clusters and the global environment probe are refreshed.
            requestUpdateAllProbes();
        }
    }

    /**
     * Holds the solution's read lock only while the extents are computed; it is released in
     * finally.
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

    private static void updateAutomaticArrayOfLights() {
        // The flag is only cleared when the renderer is enabled, so a request made while it is off
        // is kept and served once it is on.
        if (updateAutomaticArrayOfLights && IceBoxConfiguration.isRendererEnabled()) {
            updateAutomaticArrayOfLights = false;

            ArrayList<Ice3DLightSource> lights = new ArrayList<Ice3DLightSource>();

            boolean b1 = useLightGridLighting();
            if (b1) {
                AutoLightGrid.getSingleton().addLightsFromGrid(lights, AutoLightGrid.CallerId.ICE3D);
            }

            // Same id bookkeeping as for uniform lights: one id per grid light. Tail ids are
            // destroyed on every avenue and returned to the pool.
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

                // A quarter turn about the x axis: grid position (1, 2, 3) becomes (1, -3, 2).
                float tmp = position.y;
                position.y = -position.z;
                position.z = tmp;

                // Point lights have no target and no cut-off angle.
                double[] lightData = fillLightParameters(position, target, base, light.getBrightness(), SceneGraphTransmitterLightType.LIGHT_TYPE_POINT, 0, colorAsDouble, light.getCastsShadows(), 0, 1, 20, null, 0);

                double[] lightMatrix = getLightMatrix(lightData, SceneGraphTransmitterLightType.LIGHT_TYPE_POINT);

                Point3d lightPosition = new Point3d(lightData[LightValuesEnum.POS_X.ordinal()], lightData[LightValuesEnum.POS_Y.ordinal()], lightData[LightValuesEnum.POS_Z.ordinal()]);

                // place light source
                if (verboseTransfer) {
                    logger.info("[Light Grid] UnigineLibrary.updateLight: " + lightGridIds.get(i) + " base:" + lightPosition);
                }
                int transform = 0x1;
                for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                    avenue.updateLight(lightGridIds.get(i), transform, lightMatrix, lightData);
                }
            }

            requestUpdateAllProbes();
        }
    }

    /**
     * Queues every value in arrival order for the next consume. It also records the latest value
     * per type and index, so getNodeParameter already reflects requests not yet sent. Repeated
     * requests for one pair are all sent, but the map keeps only the last.
     */
    public static void requestUpdateNodeParameter(NodeType type, int parameterIndex, double value) {
        synchronized (sunAndSkyParams) {
            UpdateParameter e = new UpdateParameter(type, parameterIndex, value);
            sunAndSkyParams.add(e);
            currentUpdateParameters.put(new UpdateParameterKey(type, parameterIndex), Double.valueOf(value));
            updateSunAndSkyParams = true;
        }
    }

    /**
     * Returns null when no value was requested for this pair.
     */
    public static Double getNodeParameter(NodeType type, int parameterIndex) {
        return currentUpdateParameters.get(new UpdateParameterKey(type, parameterIndex));
    }

    /**
     * Clears the flag before taking the lock. A producer adds its entry and sets the flag inside
     * that same lock, so anything queued after the drain below leaves the flag set for the next
     * call, and no entry is lost.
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

                        // Only sun changes refresh the probes; sky and VR performance parameters
                        // do not.
                        if (e.type == NodeType.Sun) {
                            requestUpdateAllProbes();
                        }
                    }
                }
            }
        }
    }

    private static void requestUpdateAllProbes() {
        ControlView3D.requestUpdateAllClusters();
        requestUpdateGlobalEnvironmentProbe();
    }

    public static void recalculateIceWorldCenter() {
        if (trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin.ordinal()] != null) {
            final Command command = new Command(IceApp.getCurrentSolution(), true) {
                protected boolean doAction() throws CommandException {
                    IceScapesUserSettings iceScapesUserSettings = (IceScapesUserSettings) trackedEntities[SceneGraphTransmitterTrackedEntities.IceScapesOrigin.ordinal()];

                    // Checked again here because clearedSolution may null the entry between
                    // scheduling and execution. Returning false then reports that nothing was
                    // done.
                    if (iceScapesUserSettings != null) {
                        iceScapesUserSettings.moveToCenterOfWorld();
                        iceScapesUserSettings.setModified(true);
                        // Solve before firing model events, so listeners see the moved origin in a
                        // solved model.
                        getSolution().solve();
                        getSolution().fireModelEvents();
                        return true;
                    }
                    return false;
                }
            };

            // The command is scheduled from the ICE event queue rather than run on the calling
            // thread.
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
     * Each collection is cleared under the lock its other users hold. The thumbnail counter is
     * reset together with the screenshot queue, under that queue's lock.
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
        // Falls back to the saved default location; without one, the current location is kept.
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

    public static void setCurrentLocationString(String currentLocationString, boolean saveToProperties) {
        SceneGraphTransmitter.currentLocationString = currentLocationString;
        if (saveToProperties) {
            // Stored under the key clearedSolution reads, so it becomes the location restored
            // after a solution is cleared.
            properties.put("DefaultLocation", currentLocationString);
            saveProperties();
        }
    }

    /**
     * Writes the whole property set. Failures are only printed: the in-memory value stays changed
     * and no error reaches the caller.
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


}
