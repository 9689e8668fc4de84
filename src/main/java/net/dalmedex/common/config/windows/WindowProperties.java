package net.dalmedex.common.config.windows;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Keeps the bounds (and any custom settings) of {@link WindowConfigurable} windows in a
 * properties file. Stored keys are "key.x", "key.y", "key.width", "key.height", "key.state" and
 * "key.custom.NAME".
 */
public final class WindowProperties
{
	private static Logger logger = Logger.getLogger(WindowProperties.class);

	private static final String X = ".x";
	private static final String Y = ".y";
	private static final String WIDTH = ".width";
	private static final String HEIGHT = ".height";
	private static final String STATE = ".state";
	private static final String CUSTOM = ".custom.";

	/** Loaded property files, by file location. */
	private static final Map<String, Properties> files = new HashMap<String, Properties>();

	private WindowProperties()
	{
	}

	/**
	 * Registers the window: applies its stored settings, or its defaults when none are stored,
	 * and from then on takes note of its settings when it moves or resizes and saves them when it
	 * is hidden or closed.
	 *
	 * @return true when stored bounds were found and applied, false when the defaults were used.
	 */
	public static synchronized boolean register(WindowConfigurable configurable)
	{
		Window window = configurable.getWindow();
		if (window == null)
		{
			return false;
		}
		Properties properties = load(configurable.getPropertyFileLocation());
		String key = configurable.getConfigurableKey();

		boolean applied = false;
		Rectangle bounds = readBounds(properties, key);
		if (bounds != null && isOnScreen(bounds))
		{
			window.setBounds(bounds);
			if (window instanceof Frame)
			{
				int state = parseInt(properties.getProperty(key + STATE), Frame.NORMAL);
				((Frame) window).setExtendedState(state & ~Frame.ICONIFIED);
			}
			applied = true;
		}
		else
		{
			configurable.applyDefaultProperties(window);
		}

		Properties custom = new Properties();
		String prefix = key + CUSTOM;
		for (String name : properties.stringPropertyNames())
		{
			if (name.startsWith(prefix))
			{
				custom.setProperty(name.substring(prefix.length()), properties.getProperty(name));
			}
		}
		if (!custom.isEmpty())
		{
			configurable.applyCustomProperties(custom);
		}

		boolean listening = false;
		for (java.awt.event.WindowListener listener : window.getWindowListeners())
		{
			if (listener instanceof WindowPropertiesListener
					&& ((WindowPropertiesListener) listener).getConfigurable() == configurable)
			{
				listening = true;
			}
		}
		if (!listening)
		{
			WindowPropertiesListener listener = new WindowPropertiesListener(configurable);
			window.addWindowListener(listener);
			window.addWindowStateListener(listener);
			window.addComponentListener(listener);
		}
		return applied;
	}

	/**
	 * Stores the current bounds and custom settings of the window in its properties file.
	 */
	public static synchronized void store(WindowConfigurable configurable)
	{
		if (remember(configurable))
		{
			String location = configurable.getPropertyFileLocation();
			save(location, load(location));
		}
	}

	/**
	 * Takes note of the current bounds and custom settings of the window, to be saved with the
	 * next {@link #store(WindowConfigurable)} of any window of the same file.
	 *
	 * @return false when the configurable has no window.
	 */
	static synchronized boolean remember(WindowConfigurable configurable)
	{
		Window window = configurable.getWindow();
		if (window == null)
		{
			return false;
		}
		String location = configurable.getPropertyFileLocation();
		Properties properties = load(location);
		String key = configurable.getConfigurableKey();

		int state = Frame.NORMAL;
		if (window instanceof Frame)
		{
			state = ((Frame) window).getExtendedState();
		}
		properties.setProperty(key + STATE, String.valueOf(state));
		// A maximized window keeps the bounds it had before it was maximized.
		if ((state & Frame.MAXIMIZED_BOTH) == 0 && window.isShowing())
		{
			Rectangle bounds = window.getBounds();
			properties.setProperty(key + X, String.valueOf(bounds.x));
			properties.setProperty(key + Y, String.valueOf(bounds.y));
			properties.setProperty(key + WIDTH, String.valueOf(bounds.width));
			properties.setProperty(key + HEIGHT, String.valueOf(bounds.height));
		}
		HashMap<String, String> custom = configurable.getCustomProperties();
		if (custom != null)
		{
			for (Map.Entry<String, String> entry : custom.entrySet())
			{
				if (entry.getValue() != null)
				{
					properties.setProperty(key + CUSTOM + entry.getKey(), entry.getValue());
				}
			}
		}
		return true;
	}

	private static Rectangle readBounds(Properties properties, String key)
	{
		int x = parseInt(properties.getProperty(key + X), Integer.MIN_VALUE);
		int y = parseInt(properties.getProperty(key + Y), Integer.MIN_VALUE);
		int width = parseInt(properties.getProperty(key + WIDTH), -1);
		int height = parseInt(properties.getProperty(key + HEIGHT), -1);
		if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE || width <= 0 || height <= 0)
		{
			return null;
		}
		return new Rectangle(x, y, width, height);
	}

	private static boolean isOnScreen(Rectangle bounds)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			return true;
		}
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return screen.intersects(bounds);
	}

	private static int parseInt(String value, int defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	private static Properties load(String location)
	{
		Properties properties = files.get(location);
		if (properties == null)
		{
			properties = new Properties();
			File file = new File(location);
			if (file.isFile())
			{
				InputStream in = null;
				try
				{
					in = new FileInputStream(file);
					properties.load(in);
				}
				catch (IOException e)
				{
					logger.warn("Could not read window settings from " + file.getAbsolutePath(), e);
				}
				finally
				{
					close(in);
				}
			}
			files.put(location, properties);
		}
		return properties;
	}

	private static void save(String location, Properties properties)
	{
		File file = new File(location);
		OutputStream out = null;
		try
		{
			if (file.getParentFile() != null)
			{
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			properties.store(out, "Window settings");
		}
		catch (IOException e)
		{
			logger.warn("Could not write window settings to " + file.getAbsolutePath(), e);
		}
		finally
		{
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
				logger.debug("Could not close " + closeable, e);
			}
		}
	}
}
