package net.lanmerex.utilities;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.dalmedex.common.utilities.IceVersion;

import org.apache.log4j.Logger;

public class DeveloperUtilities
{
	// - Members
	private static final Logger logger = Logger.getLogger(DeveloperUtilities.class);
	// - Constants
	private static final int DEVELOPER_KEY_BIT = 75;



	/**
	 * Get whether the user is a developer.
	 * 
	 * @return boolean
	 */
	public static boolean isDeveloperUser() 
	{
		return IceBoxConfiguration.isRegistrationBitOn(DEVELOPER_KEY_BIT);
	}
	
	/**
	 * Get whether the specified version is for developers only.
	 * 
	 * @param version IceVersion
	 * @return boolean
	 */
	public static boolean isDeveloperVersion(IceVersion version)
	{
		//-- We'll use a simple heuristic: version string ends with "-dev"
		return version.toString().endsWith("-dev");
	}

	/**
	 * Add the libs/dlls directory to java.library.path
	 */
	public static void updatePathEnvironmentVariable()
	{
		File libs = new File("libs", "dlls"); 
		String path = System.getProperty("java.library.path");
		
		StringBuilder builder = new StringBuilder();
		builder.append(libs.getAbsolutePath());
		// Entries are joined with ";", the Windows path separator.
		builder.append(";");
		builder.append(path);
		System.setProperty("java.library.path", builder.toString());
		String defaultErrorMessage = "Unable to update java.library.path to add '" + libs.getAbsolutePath() + "'";
		try
		{
			// Clearing sys_paths makes the class loader read java.library.path again on the next
			// native library load; without this the change above has no effect.
			Field sys_paths = ClassLoader.class.getDeclaredField("sys_paths");
			sys_paths.setAccessible(true);
			sys_paths.set(null, null);
		}
		catch (SecurityException e) 
		{
			logger.error(defaultErrorMessage, e);
		} 
		catch (NoSuchFieldException e) 
		{
			logger.error(defaultErrorMessage, e);
		} 
		catch (IllegalArgumentException e) 
		{
			logger.error(defaultErrorMessage, e);
		} 
		catch (IllegalAccessException e) 
		{
			logger.error(defaultErrorMessage, e);
		} 
	}	
	
	/**
	 * throw all jars and classes in the devlibs directory located in the working directory onto the class path
	 */
	public static void loadDevLibs()
	{
		loadDevLibs(new File("dev-libs"));
	}
	
	/**
	 * throw all jars and classes in this directory onto the classpath
	 * @param libsDirectory base directory
	 */
	private static void loadDevLibs(File libsDirectory)
	{
		if (libsDirectory.exists())
		{
			for (File file : libsDirectory.listFiles())
			{
				if (file.isDirectory())
				{
					loadDevLibs(file);
				}
				else
				{
					try
					{
						loadDevLibs(file.toURI().toURL());
					}
					catch (MalformedURLException e)
					{	
						// One bad file aborts the whole load.
						throw new RuntimeException("Could not create dev-lib URL from file " + file, e);
					}
				}
			}
		}
	}
	
	//- Adds the URL to the system class loader through reflection
	private static void loadDevLibs(URL url)
	{
		URLClassLoader classLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Class<URLClassLoader> classLoaderClass = URLClassLoader.class;

		try
		{
			Method method = classLoaderClass.getDeclaredMethod("addURL", URL.class);
			method.setAccessible(true);
			method.invoke(classLoader, url);
			method.setAccessible(false);
		}
		catch (Throwable t)
		{
			throw new RuntimeException("Could not add dev-lib URL '" + url + "' to system classloader", t);
		}
	}

}
