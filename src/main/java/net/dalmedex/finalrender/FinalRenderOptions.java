package net.dalmedex.finalrender;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;

/**
 * The settings a final (photo) render is made with: named values (booleans, ints and floats)
 * with their defaults, and the index of the preset they were loaded from.
 */
public class FinalRenderOptions
{
	private static Logger logger = Logger.getLogger(FinalRenderOptions.class);

	public enum Styles3DEnum
	{
		CLASSIC,
		REVEAL
	}

	public enum RenderStylesEnum
	{
		PHOTO,
		AUTO
	}

	/** How a background image is projected. */
	public enum MapProjType
	{
		SPHERE,
		SCREEN
	}

	public enum LightType
	{
		POINT,
		SPOT,
		DISTANT
	}

	public enum ShadowType
	{
		NONE,
		SHADOWMAP,
		AREASHADOWS
	}

	public enum ShadowQuality
	{
		LOW,
		MEDIUM,
		HIGH
	}

	/** The size of the rendered image. */
	public enum WindowResolution
	{
		WINDOW_3D_SIZE
	}

	/** File the defaults may be overridden from. */
	static final String PROPERTIES_FILE = "Property_Files/FinalRenderOptions.properties";

	private static final HashMap<String, Object> defaults = new HashMap<String, Object>();

	static
	{
		defaults.put("aoEnable", false);
		defaults.put("areaObjectShadowQualityOverride", false);
		defaults.put("bakeLightmaps", false);
		defaults.put("enableArrayOfLights", false);
		defaults.put("enableAutoLighting", true);
		defaults.put("enableCaustics", false);
		defaults.put("enableDepthOfField", false);
		defaults.put("enableMaterialGroup", true);
		defaults.put("lightPhotonsOverride", false);
		defaults.put("materialsEnable", true);
		defaults.put("shadowQualityOverride", false);
		defaults.put("smoothShading", true);
		defaults.put("aoBright", 1.0f);
		defaults.put("aoDark", 0.2f);
		defaults.put("aoDistance", 12.0f);
		defaults.put("dofAperture", 0.25f);
		defaults.put("dofFocalDistance", 200.0f);
		defaults.put("floorReflectivity", 0.1f);
		defaults.put("glassIOR", 1.5f);
		defaults.put("lightAmbient", 0.1f);
		defaults.put("lightBrightness", 1.0f);
		defaults.put("aoSamples", 16);
		defaults.put("areaObjectShadowQualityLow", 4);
		defaults.put("areaObjectShadowQualityMedium", 8);
		defaults.put("areaObjectShadowQualityHigh", 16);
		defaults.put("giQuality", 1);
		defaults.put("lightPhotonsNumber", 100000);
		defaults.put("shadowQualityAreaSamplesLow", 4);
		defaults.put("shadowQualityAreaSamplesMedium", 16);
		defaults.put("shadowQualityAreaSamplesHigh", 64);
		defaults.put("shadowQualityShadowMapLow", 512);
		defaults.put("shadowQualityShadowMapMedium", 1024);
		defaults.put("shadowQualityShadowMapHigh", 2048);
		defaults.put("windowResChoice", WindowResolution.WINDOW_3D_SIZE.ordinal());
		defaults.put("windowWidth", 1280);
		defaults.put("windowHeight", 720);
		defaults.put("arrayColor", new Colorf(1.0f, 1.0f, 1.0f));
	}

	/** The preset these options were last loaded from (index into the preset names). */
	public int presetSettings = 0;

	/** Number of the lightmap bake, used in the name of the baked test image. */
	public int bakeNum = 0;

	/** Whether the shapes are set up with ambient occlusion. */
	public boolean enableAO = false;

	/** When set, the next render uses backupWidth x backupHeight instead of the window size. */
	public boolean useBackupRes = false;
	public int backupWidth = 0;
	public int backupHeight = 0;

	private final HashMap<String, Object> values = new HashMap<String, Object>(defaults);

	/**
	 * Replaces defaults with the values in PROPERTIES_FILE, when it exists; each value keeps the
	 * type of its default.
	 */
	public static synchronized void initializePropertiesFiles()
	{
		File file = new File(PROPERTIES_FILE);
		if (!file.isFile())
		{
			return;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			properties.load(in);
		}
		catch (IOException e)
		{
			logger.warn("Could not read " + file, e);
			return;
		}
		for (String key : properties.stringPropertyNames())
		{
			Object old = defaults.get(key);
			String text = properties.getProperty(key).trim();
			try
			{
				if (old instanceof Boolean)
				{
					defaults.put(key, Boolean.valueOf(text));
				}
				else if (old instanceof Integer)
				{
					defaults.put(key, Integer.valueOf(text));
				}
				else
				{
					defaults.put(key, Float.valueOf(text));
				}
			}
			catch (NumberFormatException e)
			{
				logger.warn("Bad value for " + key + ": " + text);
			}
		}
	}

	public void set(String name, Object value)
	{
		values.put(name, value);
	}

	public boolean getBoolean(String name)
	{
		Object value = values.get(name);
		if (value == null && name.startsWith("enableMaterialGroup"))
		{
			// every material group is on until switched off
			return true;
		}
		return value instanceof Boolean ? (Boolean) value : (value != null && Boolean.parseBoolean(value.toString()));
	}

	/** The named value, or defaultValue when it is not set. */
	public boolean getBoolean(String name, boolean defaultValue)
	{
		return values.containsKey(name) ? getBoolean(name) : defaultValue;
	}

	public int getInt(String name)
	{
		Object value = values.get(name);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public Colorf getColor(String name)
	{
		Object value = values.get(name);
		return value instanceof Colorf ? (Colorf) value : new Colorf(1.0f, 1.0f, 1.0f);
	}

	public float getFloat(String name)
	{
		Object value = values.get(name);
		return value instanceof Number ? ((Number) value).floatValue() : 0.0f;
	}
}
