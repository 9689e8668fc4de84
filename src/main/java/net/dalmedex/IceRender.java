package net.dalmedex;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dalmedex.finalrender.AutoRenderOptions;
import net.dalmedex.finalrender.FinalRenderCallback;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderOptionsDialog;
import net.dalmedex.icebox.icerender.IceRenderClient;

import org.apache.log4j.Logger;

/**
 * The final (photo) renderer as the program sees it: the options renders use, the quality
 * presets, listeners for render events and the light data of the last render. The renderer is an
 * outside process that cannot be had here, so a render started here ends at once as failed.
 */
public class IceRender
{
	private static Logger logger = Logger.getLogger(IceRender.class);

	/**
	 * The values describing one light, in the order of a light's float array.
	 */
	public enum LightParams
	{
		LIGHT_TYPE,
		ORIGIN_X,
		ORIGIN_Y,
		ORIGIN_Z,
		TARGET_X,
		TARGET_Y,
		TARGET_Z,
		COLOR_R,
		COLOR_G,
		COLOR_B,
		BRIGHTNESS,
		SPOT_ANGLE,
		SPOT_SHADOW_ANGLE,
		SHADOW_TYPE,
		SHADOW_SOFTNESS,
		SHADOW_QUALITY,
		SHADOW_QUALITY_OVERRIDE,
		SHADOW_QUALITY_AREA_SAMPLES_LOW,
		SHADOW_QUALITY_AREA_SAMPLES_MEDIUM,
		SHADOW_QUALITY_AREA_SAMPLES_HIGH,
		SHADOW_QUALITY_SHMAP_SIZE_LOW,
		SHADOW_QUALITY_SHMAP_SIZE_MEDIUM,
		SHADOW_QUALITY_SHMAP_SIZE_HIGH,
		AREA_TYPE,
		AREA_DIM_X,
		AREA_DIM_Y,
		CAUSTICS_ENABLE,
		PHOTONS_OVERRIDE,
		PHOTONS_NUMBER,
		PHOTON_ENERGY_MULT,
		GI_QUALITY
	}

	private static final String[] PRESET_NAMES = { "Draft", "Normal", "High Quality" };

	/** The client that sends the scene to the renderer. */
	public static IceRenderClient iceRenderClient = null;

	/** Texture coordinate range of the scene sent last. */
	public static float min_u = 0.0f;
	public static float max_u = 1.0f;
	public static float min_v = 0.0f;
	public static float max_v = 1.0f;

	private static FinalRenderOptions optionsToRenderWith = null;
	private static final AutoRenderOptions autoOptionsToRenderWith = new AutoRenderOptions();
	private static final CopyOnWriteArrayList<FinalRenderCallback> listeners = new CopyOnWriteArrayList<FinalRenderCallback>();
	private static final ArrayList<float[]> lightData = new ArrayList<float[]>();

	public static FinalRenderOptions getOptionsToRenderWith()
	{
		return optionsToRenderWith;
	}

	public static void setOptionsToRenderWith(FinalRenderOptions options)
	{
		optionsToRenderWith = options;
	}

	public static AutoRenderOptions getAutoOptionsToRenderWith()
	{
		return autoOptionsToRenderWith;
	}

	public static void addIceRenderListener(FinalRenderCallback listener)
	{
		listeners.add(listener);
	}

	public static String[] getPresetNames()
	{
		return PRESET_NAMES.clone();
	}

	/**
	 * Sets the quality values of preset index (0 draft, 1 normal, 2 high quality) into options.
	 */
	public static void applyPreset(FinalRenderOptions options, int index)
	{
		int level = Math.max(0, Math.min(PRESET_NAMES.length - 1, index));
		options.set("giQuality", level);
		options.set("aoSamples", 8 << level);
		options.set("lightPhotonsNumber", 50000 << level);
		options.set("smoothShading", level > 0);
		options.set("enableCaustics", level == 2);
	}

	/**
	 * The brightness a light of brightness 1 gets in a render with these options.
	 */
	public static float getBaseBrightness(FinalRenderOptions options)
	{
		return options != null ? options.getFloat("lightBrightness") : 1.0f;
	}

	/**
	 * The lights of the last render, one float array per light indexed by LightParams.
	 */
	public static ArrayList<float[]> provideLightData()
	{
		synchronized (lightData)
		{
			return new ArrayList<float[]>(lightData);
		}
	}

	/**
	 * Starts a render of the bookmarks minIndex..maxIndex (all when negative). The renderer is not
	 * available: listeners are told the render failed.
	 */
	public static void executeFinalRenderThread(boolean bookmarks, int minIndex, int maxIndex, FinalRenderOptions.RenderStylesEnum style)
	{
		logger.warn("Final renderer not available; " + style + " render not made");
		HashMap<String, Object> event = new HashMap<String, Object>();
		event.put("Render style", style);
		for (FinalRenderCallback listener : listeners)
		{
			listener.onRendererEvent(FinalRenderCallback.EVENT.RENDER_FAILED, event);
		}
	}

	/**
	 * Shows the options dialog for the options renders use (created when there are none).
	 */
	public static void openFinalRenderOptions(Frame parent, FinalRenderOptions.Styles3DEnum style3d, FinalRenderOptions.RenderStylesEnum renderStyle, FinalRenderOptionsDialog.RenderSettingsContext context)
	{
		if (optionsToRenderWith == null)
		{
			optionsToRenderWith = new FinalRenderOptions();
		}
		new FinalRenderOptionsDialog(parent, optionsToRenderWith, style3d, context).setVisible(true);
	}
}
