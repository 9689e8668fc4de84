package net.dalmedex.common.config.windows;

import java.awt.Window;
import java.util.HashMap;
import java.util.Properties;

/**
 * A window whose size, location and state are kept between sessions by {@link WindowProperties}.
 * The settings are stored in the file named by {@link #getPropertyFileLocation()} under keys that
 * start with {@link #getConfigurableKey()}.
 */
public interface WindowConfigurable
{
	/**
	 * The key under which this window's settings are stored.
	 */
	public String getConfigurableKey();

	/**
	 * Extra settings to store beside the bounds, or null when there are none.
	 */
	public HashMap<String, String> getCustomProperties();

	/**
	 * The window whose bounds are stored.
	 */
	public Window getWindow();

	/**
	 * Receives the extra settings stored for this window (the keys without the configurable key
	 * prefix).
	 */
	public void applyCustomProperties(Properties properties);

	/**
	 * Places and sizes the window when no settings were stored for it.
	 */
	public void applyDefaultProperties(Window window);

	/**
	 * The properties file (relative to the working directory) that holds the settings.
	 */
	public String getPropertyFileLocation();
}
