/*
 * Prepares the Swing environment before windows are built. loadOSSpecificProperties logs the
 * low-level rendering system properties, then sets some of them according to the operating system
 * name. setLookAndFeel picks a LAFSetting, writes license, size, decoration and image keys into
 * UIManager, installs the chosen look and feel, and may turn on look-and-feel decoration for new
 * frames and dialogs. The optional laf bundle is read once at class load and only decides whether
 * a theme chooser is offered. Any exception while installing the look and feel is logged and
 * swallowed, so startup continues with the previous look and feel.
 */
package net.dalmedex.icebox.ui;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Dimension;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.utilities.IceChooser;

import org.apache.log4j.Logger;

public class GUILoaderUtilities
{
	/**
	 * Both image names are joined to IceBoxConstants.SYNTHETICA_IMAGE_FOLDER with a "/" to form
	 * the image paths put into UIManager.
	 */
	private static final String ROOT_PANE_TITLE_PANE_BACKGROUND_SELECTED_IMAGE = "rootPaneTitlePaneBackground_selected.jpg";
	private static final String MENU_BAR_IMAGE = "menuBar.jpg";
	public static final String LOADER_BUNDLE_NAME = "Property_Files.ui.laf";
	/**
	 * Stays null when the bundle cannot be found; getPropertyValue treats a null bundle as "use
	 * the default".
	 */
	public static ResourceBundle GUI_LOADER_BUNDLE;
	/**
	 * Fixed at class load. It is true only when the bundle has AllowLookAndFeelChooser set to a
	 * value Boolean.valueOf reads as true ("true" in any case), so a missing bundle or key
	 * disables the chooser.
	 */
	private static final boolean ALLOW_LOOK_AND_FEEL_CHOOSER;

	/**
	 * Static initializers run in textual order, so the logger declared below is still null while
	 * this block runs; nothing in this block may log.
	 */
	static
	{
		
		try
		{
			GUI_LOADER_BUNDLE = ResourceBundle.getBundle(LOADER_BUNDLE_NAME);
		}
		catch(MissingResourceException mre)
		{
			//did not have a laf bundle.
		}

		ALLOW_LOOK_AND_FEEL_CHOOSER = Boolean.valueOf(getPropertyValue(GUI_LOADER_BUNDLE, "AllowLookAndFeelChooser", "false"));
	}
	
    private static Logger logger = Logger.getLogger(GUILoaderUtilities.class);

    /**
     * Sets some properties to platform-specific values at runtime.
     */
	public static void loadOSSpecificProperties()
	{
		// Logging comes before any change, so the log shows the values passed as VM arguments
		// rather than the ones set below.
		logger.info("System properties, prior to setting at runtime.  May have been passed as vm args.");
		logLowLevelUIProperites();

		String osName = System.getProperty("os.name");
		//os names for all common windows os's:
		String windowsXp = "Windows XP";
		String windowsVista = "Windows Vista";
		String windows7 = "Windows 7";

		// Matching is exact apart from case, so any other name, for example a Linux or Mac name or
		// "Windows 10", leaves every property untouched. XP and 7 get the same two settings, while
		// Vista only gets noerasebackground=false and keeps whatever opengl value it had.
		if(osName.equalsIgnoreCase(windowsXp))
		{
			System.setProperty("sun.awt.noerasebackground", "true");
			System.setProperty("sun.java2d.opengl", "true");
		}
		else if(osName.equalsIgnoreCase(windowsVista))
		{
			System.setProperty("sun.awt.noerasebackground", "false");
		}
        else if (osName.equalsIgnoreCase(windows7))
        {
            System.setProperty("sun.awt.noerasebackground", "true");
            System.setProperty("sun.java2d.opengl", "true");
        }
	}

	private static void logLowLevelUIProperites()
	{
		logger.info("sun.java2d.noddraw=" + System.getProperty("sun.java2d.noddraw"));
		logger.info("sun.java2d.d3d=" + System.getProperty("sun.java2d.d3d"));
		logger.info("jogl.1thread=" + System.getProperty("jogl.1thread"));

		logger.info("sun.awt.noerasebackground=" + System.getProperty("sun.awt.noerasebackground"));
		logger.info("sun.java2d.opengl=" + System.getProperty("sun.java2d.opengl"));
		logger.info("sun.awt.nopixfmt=" + System.getProperty("sun.awt.nopixfmt"));
	}

	
	/**
	 * Same as setLookAndFeel(false), so the two override images are not applied.
	 */
	public static void setLookAndFeel()
	{
		setLookAndFeel(false);
	}

    /**
     * Set the application's look and feel to the "Synthetica" look and
     * feel.<p>
     *
     *@param overrideImages if false, will use default images instead of overridden images.  Default images might be color specific.
     */
	public static void setLookAndFeel(boolean overrideImages)
	{
        // The default is the decorated Blue Moon entry, swapped for its native-frame entry when
        // IceApp.turnNativeBorder() is true. When the chooser is enabled, this value is only what
        // gets passed as the chooser's default and what is used if it returns null.
        LAFSetting lafSetting = LAFSetting.BLUE_MOON;

		if(IceApp.turnNativeBorder())
			lafSetting = LAFSetting.BLUE_MOON_NATIVE;

		if (ALLOW_LOOK_AND_FEEL_CHOOSER)
		{
			lafSetting = chooseLAF(lafSetting);
		}

		try
		{
			//set up the license.
			UIManager.put("Synthetica.license.info", new String[] {
				  "Licensee=Example Licensee"
				, "LicenseRegistrationNumber=<registration-number>"
				, "Product=Synthetica"
				, "LicenseType=Enterprise Site License"
				, "ExpireDate=--.--.----"
				, "MaxVersion=2.999.999"
				}
			);
			UIManager.put("Synthetica.license.key", "<license-key>");

			/** Setting Minimum size for the rootpane. */
            UIManager.put("Synthetica.rootPane.minimumWindowSize", new Dimension(150, 40));

			// Autoboxed to Boolean. The flag is true for the entries without "Native Frame" in
			// their name, except METAL and SYSTEM_STANDARD, which are false.
			UIManager.put("Synthetica.window.decoration", lafSetting.useNativeWindowDecoration);

			// Only the inactive menu-bar image is set here, and it is set whether or not
			// overrideImages is true.
			if(IceApp.turnNativeBorder())
			{
				UIManager.put("Synthetica.menuBar.background.inactive", IceBoxConstants.SYNTHETICA_IMAGE_FOLDER + "/" + MENU_BAR_IMAGE);
			}

			// Both the caller's flag and the global constant must be true; otherwise the look and
			// feel's own images stay in use.
			if(overrideImages && IceBoxConstants.SYNTHETICA_IMAGE_OVERRIDE)
			{
				UIManager.put("Synthetica.menuBar.background.active", IceBoxConstants.SYNTHETICA_IMAGE_FOLDER + "/" + GUILoaderUtilities.MENU_BAR_IMAGE);
				UIManager.put("Synthetica.rootPane.titlePane.background.selected", IceBoxConstants.SYNTHETICA_IMAGE_FOLDER + "/" + GUILoaderUtilities.ROOT_PANE_TITLE_PANE_BACKGROUND_SELECTED_IMAGE);
			}

			
			// The UIManager keys above are put before this call, so they are already present when
			// the look and feel is installed.
			UIManager.setLookAndFeel(lafSetting.classname);

			SyntheticaLookAndFeel.setExtendedFileChooserEnabled(false);

			// If the application decorates its own window frames, adds a border around the window frame/dialog.
			if (lafSetting.useNativeWindowDecoration || lafSetting.name.equals("System Standard")) 
			{
				// These Swing defaults affect only frames and dialogs created after this call.
				// Windows that already exist keep their current decoration.
				JFrame.setDefaultLookAndFeelDecorated(true);
				JDialog.setDefaultLookAndFeelDecorated(true);
			}
		}
		catch (ClassNotFoundException e)
		{
			logger.error("Error loading look and feel", e);
		}
		catch (InstantiationException e)
		{
			logger.error("Error loading look and feel", e);
		}
		catch (IllegalAccessException e)
		{
			logger.error("Error loading look and feel", e);
		}
		catch (UnsupportedLookAndFeelException e)
		{
			logger.error("Error loading look and feel", e);
		}
		catch (Exception e)
		{
			logger.error("Error loading look and feel", e);
		}
	}

	/**
	 * Passes every LAFSetting, in declaration order, to IceChooser.choose together with
	 * defaultSetting and the dialog texts. It returns defaultSetting whenever the chooser returns
	 * null.
	 */
	private static LAFSetting chooseLAF(LAFSetting defaultSetting)
	{
		Vector<LAFSetting> lafsettings = new Vector<LAFSetting>();
		for(LAFSetting ls: LAFSetting.values())
		{
			lafsettings.add(ls);
		}

		LAFSetting chosenLaf = IceChooser.choose(lafsettings.toArray(new LAFSetting[lafsettings.size()]), defaultSetting, "ICE Theme", "Choose a theme for ICE", "");

		if(chosenLaf == null)
		{
			chosenLaf = defaultSetting;
		}
		return chosenLaf;

	}


	/**
	 * Returns defaultValue when the bundle is null or lacks the key; a key that is present returns
	 * its stored string, untrimmed.
	 */
	private static String getPropertyValue(ResourceBundle bundle, String key, String defaultValue)
	{
		String value = defaultValue;

		if(bundle != null && bundle.containsKey(key))
		{
			value = bundle.getString(key);
		}
		return value;
	}

	/**
	 * Each constant pairs a display name, a look-and-feel class name and the flag written to
	 * Synthetica.window.decoration. Most themes appear twice, once with the flag true and once as
	 * "Native Frame" with it false.
	 */
	private enum LAFSetting
	{
		 /**
		  * SYSTEM_STANDARD's class name is taken from UIManager.getSystemLookAndFeelClassName()
		  * when this enum is first initialized, so it follows the platform that runs the program.
		  */
		 METAL("Metal", "javax.swing.plaf.metal.MetalLookAndFeel", false)
		,BLUE_MOON("Blue Moon", "de.javasoft.plaf.synthetica.SyntheticaBlueMoonLookAndFeel", true)
		,BLUE_MOON_NATIVE("Blue Moon - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaBlueMoonLookAndFeel", false)
		,STANDARD("Standard", "de.javasoft.plaf.synthetica.SyntheticaStandardLookAndFeel", true)
		,STANDARD_NATIVE("Standard - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaStandardLookAndFeel", false)

		,BLACK_EYE("Black Eye", "de.javasoft.plaf.synthetica.SyntheticaBlackEyeLookAndFeel", true)
		,BLACK_EYE_NATIVE("Black Eye - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaBlackEyeLookAndFeel", false)
		,BLACK_MOON("Black Moon", "de.javasoft.plaf.synthetica.SyntheticaBlackMoonLookAndFeel", true)
		,BLACK_MOON_NATIVE("Black Moon - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaBlackMoonLookAndFeel", false)
		,BLACK_STAR("Black Star", "de.javasoft.plaf.synthetica.SyntheticaBlackStarLookAndFeel", true)
		,BLACK_STAR_NATIVE("Black Star - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaBlackStarLookAndFeel", false)
		,BLUE_ICE("Blue Ice", "de.javasoft.plaf.synthetica.SyntheticaBlueIceLookAndFeel", true)
		,BLUE_ICE_NATIVE("Blue Ice - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaBlueIceLookAndFeel", false)
		,BLUE_STEEL("Blue Steel", "de.javasoft.plaf.synthetica.SyntheticaBlueSteelLookAndFeel", true)
		,BLUE_STEEL_NATIVE("Blue Steel - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaBlueSteelLookAndFeel", false)
		,CLASSY("Classy", "de.javasoft.plaf.synthetica.SyntheticaClassyLookAndFeel", true)
		,CLASSY_NATIVE("Classy - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaClassyLookAndFeel", false)
		,GREEN_DREAM("Green Dream", "de.javasoft.plaf.synthetica.SyntheticaGreenDreamLookAndFeel", true)
		,GREEN_DREAM_NATIVE("Green Dream - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaGreenDreamLookAndFeel", false)
		,MAUVE_METALLIC("Mauve Metallic", "de.javasoft.plaf.synthetica.SyntheticaMauveMetallicLookAndFeel", true)
		,MAUVE_METALLIC_NATIVE("Mauve Metallic - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaMauveMetallicLookAndFeel", false)
		,ORANGE_METALLIC("Orange Metallic", "de.javasoft.plaf.synthetica.SyntheticaOrangeMetallicLookAndFeel", true)
		,ORANGE_METALLIC_NATIVE("Orange Metallic - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaOrangeMetallicLookAndFeel", false)
		,SILVER_MOON("Silver Moon", "de.javasoft.plaf.synthetica.SyntheticaSilverMoonLookAndFeel", true)
		,SILVER_MOON_NATIVE("Silver Moon - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaSilverMoonLookAndFeel", false)
		,SKY_METALLIC("Sky Metallic", "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel", true)
		,SKY_METALLIC_NATIVE("Sky Metallic - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel", false)
		,WHITE_VISION("White Vision", "de.javasoft.plaf.synthetica.SyntheticaWhiteVisionLookAndFeel", true)
		,WHITE_VISION_NATIVE("White Vision - Native Frame", "de.javasoft.plaf.synthetica.SyntheticaWhiteVisionLookAndFeel", false)
		,SYSTEM_STANDARD("System Standard", UIManager.getSystemLookAndFeelClassName(), false)
		;

		/**
		 * Display text returned by toString and compared against "System Standard" in
		 * setLookAndFeel.
		 */
		final String name;
		final String classname;
		final boolean useNativeWindowDecoration;

		LAFSetting(String name, String classname, boolean useNativeWindowDecoration)
		{
			this.name = name;
			this.classname = classname;
			this.useNativeWindowDecoration = useNativeWindowDecoration;
		}

		/**
		 * Returns the display name instead of the constant name, so text rendering of a constant
		 * shows, for example, "Blue Moon - Native Frame" rather than BLUE_MOON_NATIVE.
		 */
		@Override
		public String toString()
		{
			return name;
		}
		
	}

	
}
