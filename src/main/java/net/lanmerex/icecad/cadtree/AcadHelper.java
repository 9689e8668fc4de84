/*
 * Loads the native helper library and a version-specific acadjcw.jar, and its main method starts
 * the application. `init` works only on Windows and must run loadNative first, because loadJcwJar
 * calls the two native methods declared at the bottom, and those only resolve once the library is
 * loaded. loadJcwJar asks the native side for the last used version string and matches it against
 * the ICadAutoCADVersion values. It then adds that version's jar to the system class loader
 * through native code. `main` sets up the look and feel, log4j and stream redirection before
 * calling `init`, so the jar is on the class path before the bootstrap starts.
 */
package net.lanmerex.icecad.cadtree;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icecad.ICadAutoCADVersion;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.LoggingOutputStream;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadBootstrap;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Plugin helper class
 */
public class AcadHelper
{
	private static Logger logger = Logger.getLogger(AcadHelper.class);

	/**
	 * Default version, kept when the native version string matches no ICadAutoCADVersion value or
	 * is null.
	 */
	private ICadAutoCADVersion loadedVersion = ICadAutoCADVersion.ACAD_2010;

	private static AcadHelper instance;

	private AcadHelper()
	{}

	/**
	 * @return The singleton Instance of AcadHelper.
	 */
	public static final AcadHelper getInstance()
	{
		// Lazily created on the first call; later calls return the same instance.
		if (instance == null)
		{
			instance = new AcadHelper();
		}
		return instance;
	}

	/**
	 * Initialize AcadHelper classes
	 */
	public void init()
	{
		if (System.getProperty("os.name").contains("Windows"))
		{
			// Order matters: loadJcwJar's native calls need the library that loadNative loads.
			loadNative();
			loadJcwJar();
		}
		else
		{
			// On other platforms nothing is loaded, and loadedVersion keeps its default.
			logger.error("Error in AcadHelper::setupCadLib: platform must be Windows system");
		}
	}

	/**
	 * Load native dlls.
	 */
	private static void loadNative()
	{
		try
		{
			// Architecture strings containing "86" load "acadhelper"; all others load
			// "acadhelper64".
			System.loadLibrary(System.getProperty("os.arch").contains("86") ? "acadhelper" : "acadhelper64");
		}
		catch (UnsatisfiedLinkError e)
		{
			// A load failure is reported but not rethrown, so init still goes on to loadJcwJar.
			// Its native calls then throw UnsatisfiedLinkError, which the Error catch there hands
			// to the crash handler.
			IceOptionPane.showMessageDialog(null,
					"Could not load AcadHelper system library, ICEcad will not be available",
					"AcadHelper Error", 2);
			logger.warn("Current Java Library Path: " + System.getProperty("java.library.path"));
			logger.warn("Could not load AcadHelper system library, ICEcad will not be available.", e);
		}
	}

	/**
	 * Load acadjcw.jar dynamically depending on the last used AutoCAD version.
	 */
	private void loadJcwJar()
	{
		String version = getLastUsedAcadVersion();

		// Linear scan where the first match wins; String.equals returns false for a null version,
		// so the default stays.
		for (ICadAutoCADVersion ver : ICadAutoCADVersion.values())
		{
			if (ver.getVersion().equals(version))
			{
				loadedVersion = ver;
				break;
			}
		}

		File acadjcwjar;
		try
		{
			// The path is relative to the working directory: libs/cadbridge/<jar path of the
			// version>/acadjcw.jar.
			acadjcwjar = new File("libs/cadbridge/" + loadedVersion.getJacozoomJarPath() + "/acadjcw.jar");
			URL jar = acadjcwjar.toURL();
			ClassLoader ld = ClassLoader.getSystemClassLoader();
			// Only a URLClassLoader-based system loader can be extended; otherwise the jar is not
			// added and only a debug line is logged.
			if (ld instanceof URLClassLoader)
			{
				addURLtoClassPath((URLClassLoader) ld, jar);
				logger.debug("AcadHelper::setupCadLib: Last used AutoCad Version is " + loadedVersion.getVersion());
				logger.debug("AcadHelper::setupCadLib: " + acadjcwjar.getAbsolutePath() + " is added to classpath");
			}
			else
			{
				logger.debug("Error in AcadHelper::setupCadLib: ClassLoader is not an instance of URLClassLoader");
			}
		}
		catch (Exception e)
		{
			IceExceptionHandler.handleCrash("Could not setup cad library", e);
		}
		catch (Error e)
		{
			IceExceptionHandler.handleCrash("Could not setup cad library", e);
		}
	}

	/**
	 * @return The loaded version of AutoCAD
	 */
	public ICadAutoCADVersion getLoadedVersion()
	{
		return loadedVersion;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args)
	{

		// lock in the main thread for later checks
		IceApp.setMainThread(Thread.currentThread());

		// Load OS specific properties
		GUILoaderUtilities.loadOSSpecificProperties();

		// set look and feel after the OS specific properties are known
		GUILoaderUtilities.setLookAndFeel();

		// Initialize log4j
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);

		IceApp.startMessage();

		// log4j is configured before this point because the redirected streams write to the root
		// logger; each stream is redirected only when a level is configured for it.
		if (IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT) != null)
		{
			System.setOut(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(),
					IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)), true));
		}

		if (IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR) != null)
		{
			System.setErr(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(),
					IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)), true));
		}

		// init runs before the bootstrap so the CAD wrapper classes can be found when the
		// bootstrap first uses them.
		getInstance().init();

		// Done with base startup, now get things running
		IceCadBootstrap.getInstance().start(null);
	}

	/**
	 * Both native methods are resolved from the library loaded in loadNative.
	 */
	static native void addURLtoClassPath(URLClassLoader currentclassloader, URL newclassurl);

	static native String getLastUsedAcadVersion();
}
