package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.vecmath.Matrix4d;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import org.apache.log4j.Logger;

/**
 * Static-only holder for the render window's placement, the custom sun locations, the lighting and
 * render parameters, the neuron entities, and the shutdown of the window and its external
 * processes. Most setters only record a value and raise a request flag or schedule a command, so
 * nothing reaches the renderer at the moment of the call.
 */
public class SceneGraphTransmitter {
    private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);

    private static int preferredWindowX = 0;
    private static int preferredWindowY = 0;
    private static int preferredWindowWidth = 1600;
    private static int preferredWindowHeight = 900;

    private static boolean requestCloseFromShutdown = false;
    private static boolean isClosed = false;
    private static boolean xboxSunForward = false;
    private static boolean xboxSunReverse = false;
    private static Properties properties;
    private static List<SunPosition.EarthLocation> customLocations = new ArrayList<SunPosition.EarthLocation>(1);

    /**
     * Reads LocationName1, LocationName2 and so on, stopping at the first missing name, so a gap
     * in the numbering hides every entry after it. The properties field must be set first.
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
                // An entry with a missing or unparsable latitude, longitude or time zone is
                // skipped, but the index still advances, so the next number is still read.
                if (latitude != null && longitude != null && timeZoneId != null) {
                    customLocations.add(new SunPosition.EarthLocation(name, latitude, longitude, timeZoneId));
                }
                ++index;
            }
        }
        // This appends the whole customLocations list, including entries added by any earlier
        // call.
        SunPosition.locations.addAll(customLocations);
    }

    /**
     * All four keys must be present, or the defaults stay in place (0, 0, 1600 by 900). The
     * non-short-circuit & evaluates every check, which makes no difference to the result here
     * because each operand is a plain null test.
     */
    public static void loadWindowSizeAndPositionFromProperties() {
        String preferredWindowXString = properties.getProperty("UnigineWindowX", null);
        String preferredWindowYString = properties.getProperty("UnigineWindowY", null);
        String preferredWindowWidthString = properties.getProperty("UnigineWindowWidth", null);
        String preferredWindowHeightString = properties.getProperty("UnigineWindowHeight", null);
        if (preferredWindowXString != null & preferredWindowYString != null &
                preferredWindowWidthString != null & preferredWindowHeightString != null) {
            try {
                // The fields are assigned one at a time. If parsing fails partway, the fields
                // before the bad value keep their new values and the rest keep their old ones. For
                // example, a bad width leaves the new X and Y in place but keeps the old width and
                // height.
                preferredWindowX = Integer.parseInt(preferredWindowXString);
                preferredWindowY = Integer.parseInt(preferredWindowYString);
                preferredWindowWidth = Integer.parseInt(preferredWindowWidthString);
                preferredWindowHeight = Integer.parseInt(preferredWindowHeightString);
            } catch (NumberFormatException ignored1) {
            }
        }
    }

    /**
     * Returns null both when the key is absent and when its text is not a valid double, so callers
     * cannot tell the two cases apart.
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
     * The key suffix is the list size after the add, so the Nth location in customLocations is
     * written under LocationNameN and the matching keys. For example, with two stored locations, a
     * new one is written as LocationName3. Properties are saved on every call.
     */
    public static void addCustomLocation(SunPosition.EarthLocation location) {
        customLocations.add(location);
        properties.setProperty("LocationName" + customLocations.size(), location.getName());
        properties.setProperty("LocationLatitude" + customLocations.size(), "" + location.getLatitude());
        properties.setProperty("LocationLongitude" + customLocations.size(), "" + location.getLongitude());
        properties.setProperty("LocationTimeZone" + customLocations.size(), location.getTimeZoneId());
        saveProperties();
    }

    public enum UniformLightingParam {
        AO_INTENSITY, AO_B1, AO_B2, AO_B3, AO_RADIUS
    }

    private static volatile Thread unigineLoopThread;
    private static LibraryLifeCycleState remoteState;
    private static Process externalProcess, samuraiProcess;
    private static boolean updateAutomaticArrayOfLights;
    private static boolean useUniformLighting;
    private static boolean useLightGridLighting;
    public static double[] uniformLightingParameters;
    private static final Command updateUniformLightingCommand;

    public static boolean useUniformLighting() {
        return useUniformLighting;
    }

    public static boolean useLightGridLighting() {
        return useLightGridLighting;
    }

    /**
     * This only raises the automatic-lights update flag; unlike setUseUniformLighting, it
     * schedules no command.
     */
    public static void setUseLightGridLighting(boolean useLightGridLighting) {
        SceneGraphTransmitter.useLightGridLighting = useLightGridLighting;
        updateAutomaticArrayOfLights = true;
    }

    public static void setUseUniformLighting(boolean useUniformLighting) {
        SceneGraphTransmitter.useUniformLighting = useUniformLighting;
        requestUpdateUniformLighting();
    }

    /**
     * The enum ordinal is the array index, so uniformLightingParameters must hold at least five
     * entries, one per UniformLightingParam constant.
     */
    public static void requestUpdateUniformLighting(UniformLightingParam param, double value) {
        uniformLightingParameters[param.ordinal()] = value;
        requestUpdateUniformLighting();
    }

    /**
     * The command is scheduled on the ICE event queue rather than run directly, so it executes
     * later on that queue, not on the caller's thread.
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

    public static void close() {
        logger.info("Request Unigine window to close.");

        // With no loop thread running, there is no window to report closing, so the state is
        // marked closed at once and the wait below ends immediately.
        if (unigineLoopThread == null) {
            isClosed = true;
        }

        // This flag is raised before the external processes are destroyed and before the wait
        // begins.
        requestCloseFromShutdown = true;

        if (externalProcess != null) {
            externalProcess.destroy();
        }
        if (samuraiProcess != null) {
            samuraiProcess.destroy();
        }

        // wait up to five seconds for the window to report that it has closed
        long startNanoTime = System.nanoTime();
        // Elapsed nanoseconds are scaled to seconds. For example, 5,000,000,000 ns gives 5.0, and
        // the loop continues until the value is strictly above 5.0. At 100 ms per sleep, that is
        // at most about 51 polls.
        while (!isClosed() && !(((System.nanoTime() - startNanoTime) * 1e-9) > 5.0)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early. The method then returns without checking
                // whether the window actually closed.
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

    /**
     * True while the controller pushes the sun in either direction.
     */
    public static boolean xboxControllerMovingSun() {
        return xboxSunForward || xboxSunReverse;
    }

    /**
     * Each preset overwrites the same eighteen slots and leaves every other slot as it was.
     * Nothing is sent here; the values reach the avenues only when updateRenderSettingsParams next
     * runs.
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
     * The enum ordinal is the array index, so renderParameters must be at least as long as
     * RenderParam has constants.
     */
    public static void requestUpdateRenderParam(RenderParam param, double renderSettingsValue) {
        renderParameters[param.ordinal()] = renderSettingsValue;
        requestUpdateRenderParams = true;
    }

    public static double[] renderParameters;
    private static boolean requestUpdateRenderParams;

    /**
     * Several requests made between passes collapse into a single send of the current array
     * contents.
     */
    private static void updateRenderSettingsParams() {
        if (requestUpdateRenderParams) {
            // The flag is cleared before the avenues are updated, so a request raised while the
            // loop runs sets it again and is sent on the next pass rather than being lost.
            requestUpdateRenderParams = false;
            for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                // Every avenue receives the same array reference, not a copy made here.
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

    private static ArrayList<PerceptionNeuronEntity> neurons;
    private static ArrayList<PerceptionNeuronEntity> neuronsClone;

    /**
     * Duplicates are rejected using equals via contains. The neurons list must be created before
     * any of these methods run, because synchronizing on a null list throws.
     */
    public static void addPerceptionNeuronEntity(PerceptionNeuronEntity neuronEntity) {
        synchronized (neurons) {
            if (!neurons.contains(neuronEntity)) {
                neurons.add(neuronEntity);
            }
        }
    }

    /**
     * The returned list is the same object on every call and is cleared and refilled by the next
     * call. Its contents are only valid until then, and the list is not guarded by the lock once
     * this method returns.
     */
    public static ArrayList<PerceptionNeuronEntity> getPerceptionNeuronEntities() {
        synchronized (neurons) {
            neuronsClone.clear();
            neuronsClone.addAll(neurons);
        }
        return neuronsClone;
    }

    /**
     * Removing an entity that is not in the list leaves the list unchanged.
     */
    public static void removePerceptionNeuronEntity(PerceptionNeuronEntity neuronEntity) {
        synchronized (neurons) {
            neurons.remove(neuronEntity);
        }
    }

    private static boolean requestUpdateNeuronViewMatrix;

    private static double[] neuronViewMatrix;

    /**
     * The matrix is stored as an array, and the flag marks a new view matrix as pending.
     */
    public static void requestUpdateNeuronViewMatrix(Matrix4d neuronViewMatrix) {
        requestUpdateNeuronViewMatrix = true;
        SceneGraphTransmitter.neuronViewMatrix = SceneGraphTransmitter.getMatrixArray(neuronViewMatrix);
    }
}
