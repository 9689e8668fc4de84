/*
 * Looks up UI text, images and colours by key, first in an optional custom resource bundle and
 * then in the default bundle, and applies text, titles and icons to labels and frames. init loads
 * the bundles once and fills the colour-name map; getPropertyInfo calls it lazily, so callers need
 * not call it. getPropertyInfo also reports whether a value came from the default bundle. That
 * flag picks the icon directory for images and the bundle used for chained colour names. Missing
 * keys, missing files or bad values give null, and the public ...ByName methods then return the
 * caller's default.
 */
package net.dalmedex.icebox.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.Pair;

import org.apache.log4j.Logger;

public class IceUIController
{
    private static Logger logger = Logger.getLogger(IceUIController.class);

    public static final String DEFAULT_UI_BUNDLE_NAME = "Property_Files.ui.UIDefault";
    public static ResourceBundle DEFAULT_UI_BUNDLE = null;
    /**
     * Joined to image values by plain concatenation, so it must end with a separator.
     */
    public static String DEFAULT_UI_ICON_DIRECTORY = "resources/ice2dicons/";

    public static ResourceBundle CUSTOM_UI_BUNDLE = null;
    /**
     * Stays null when no custom bundle is configured; it is used only for images whose value came
     * from the custom bundle.
     */
    public static String CUSTOM_UI_ICON_DIRECTORY = null;

    /**
     * applyUI builds keys as the base id, "_" and a suffix: applyUI(label, "login") reads
     * "login_Text" and "login_Icon", and a JFrame reads "login_Title" and "login_Icon".
     */
    private static String link = "_";
    private static String icon = "Icon";
    private static String title = "Title";
    private static String text = "Text";

    /**
     * Set only at the end of init; once true, later init calls return at once.
     */
    private static boolean initialized = false;

    /**
     * Keys are upper-case Color constant names. getPropertyColor upper-cases a value before the
     * lookup, so "red" and "Red" both match.
     */
    private static HashMap<String, Color> colorMap = new HashMap<String, Color>();

    // Constants for property loading flags.
    private static int FromBoth = 0;
    /**
     * Source selectors for getPropertyInfo: FromBoth tries custom then default, FromDefault reads
     * only the default bundle, and any other value reads only the custom bundle.
     */
    private static int FromDefault = 1;
    private static int FromCustom = 2;

    private IceUIController()
    {
        //no op constructor.
    }

    public static void init()
    {

        if(initialized)
        {
            return;
        }

        try
        {
            DEFAULT_UI_BUNDLE = ResourceBundle.getBundle(DEFAULT_UI_BUNDLE_NAME);

            String loadCustomizedUi = "load.customizedUI";
            // The main bundle's load.customizedUI value is the base name of the custom bundle.
            // Without that key, CUSTOM_UI_BUNDLE stays null and every lookup uses the default
            // bundle.
            if(IceApp.MAINSTATE_RESOURCE_BUNDLE.containsKey(loadCustomizedUi))
            {
                CUSTOM_UI_BUNDLE = ResourceBundle.getBundle(IceApp.MAINSTATE_RESOURCE_BUNDLE.getString(loadCustomizedUi));
            }

            if(CUSTOM_UI_BUNDLE != null)
            {
                // The custom image directory comes from the custom bundle's load.iconDirectory
                // key, trimmed, with the literal shown as the fallback.
                CUSTOM_UI_ICON_DIRECTORY = IceApp.getPropertyValue(CUSTOM_UI_BUNDLE, "load.iconDirectory", "resources/resources/ice2dicons/").trim();
            }
        }
        catch (NullPointerException e){IceExceptionHandler.handleCrash("Problem initializing IceUIController", e);}
        catch (MissingResourceException e){IceExceptionHandler.handleCrash("Problem initializing IceUIController", e);}

        //put all of the colors into the colormap, for quick access to their equivalent Color object.
        colorMap.put("WHITE", Color.WHITE);
        // The colour map is filled outside the try block, so a caught bundle exception does not
        // skip it.
        colorMap.put("LIGHT_GRAY", Color.LIGHT_GRAY);
        colorMap.put("GRAY", Color.GRAY);
        colorMap.put("DARK_GRAY", Color.DARK_GRAY);
        colorMap.put("BLACK", Color.BLACK);
        colorMap.put("RED", Color.RED);
        colorMap.put("PINK", Color.PINK);
        colorMap.put("ORANGE", Color.ORANGE);
        colorMap.put("YELLOW", Color.YELLOW);
        colorMap.put("GREEN", Color.GREEN);
        colorMap.put("MAGENTA", Color.MAGENTA);
        colorMap.put("CYAN", Color.CYAN);
        colorMap.put("BLUE", Color.BLUE);

        initialized = true;
    }

    public static void applyUI(Component frame, String uiBaseId)
    {

        // A null component, null id or empty id does nothing.
        if(frame == null || uiBaseId == null || uiBaseId.length() == 0)
        {
            return;
        }

        if(frame instanceof JLabel)
        {
            JLabel label = (JLabel) frame;

            // An absent key leaves the label's existing text unchanged; the icon follows the same
            // rule.
            String text = getPropertyString(uiBaseId + link + IceUIController.text);
            if(text != null)
            {
                label.setText(text);
            }

            Image img = getPropertyImage(uiBaseId + link + icon);

            if(img != null)
            {
                label.setIcon(new ImageIcon(img));
            }

        }
        else if(frame instanceof JPanel)
        {
        }
        else if(frame instanceof JFrame)
        {
            JFrame jframe = (JFrame) frame;


            String title = getPropertyString(uiBaseId + link + IceUIController.title);
            if(title != null)
            {
                jframe.setTitle(title);
            }


            Image iconOrImage = getPropertyImage(uiBaseId + link + icon);
            if(iconOrImage != null)
            {
                jframe.setIconImage(iconOrImage);
            }
        }
        else if(frame instanceof JToolBar)
        {
        }
        else if(frame instanceof IceDialog)
        {
        }

    }

    public static String getPropertyStringByName(String name, String defaultText)
    {
        // For example, name "ok" reads "text.ok" from the custom bundle, then the default one;
        // defaultText is returned only when neither has it.
        String text = getPropertyString("text." + name);
        if(text != null)
        {
            return text;
        }
        else
        {
            return defaultText;
        }
    }

    private static String getPropertyString(String key)
    {
        String propertyString = getPropertyInfo(key, FromBoth).second;
        if(propertyString != null)
        {
            return propertyString;
        }

        return null;
    }

    public static Image getPropertyImageByName(String name, Image defaultImage)
    {
        // Reads "image." plus the name, for example "image.save", with the same
        // custom-then-default order.
        Image image = getPropertyImage("image." + name);
        if(image != null)
        {
            return image;
        }
        else
        {
            return defaultImage;
        }
    }

    private static Image getPropertyImage(String key)
    {
        Image img = null;

        Pair<Boolean, String> propInfo = getPropertyInfo(key, FromBoth);
        if(propInfo.second != null)
        {
            // The directory follows the source flag. A value "save.png" from the custom bundle
            // with load.iconDirectory "icons/" gives "icons/save.png"; no separator is added.
            String path = (propInfo.first ? DEFAULT_UI_ICON_DIRECTORY : CUSTOM_UI_ICON_DIRECTORY) + propInfo.second;

            File file = new File(path);
            // A missing file yields null. ImageIO.read also returns null for a file no registered
            // reader understands, and an IOException is printed and likewise leaves null.
            if(file.exists())
            {
                try
                {
                    img = ImageIO.read(file);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return img;
    }

    public static Color getPropertyColorByName(String name, Color defaultColor)
    {
        // Reads "color." plus the name, for example "color.header".
        Color color = getPropertyColor("color." + name, FromBoth);
        if(color != null)
        {
            return color;
        }
        else
        {
            return defaultColor;
        }
    }

    /**
     * A value may be "255,0,0" for an RGB colour or "red" for a named Color. Any other single word
     * is looked up again as "color.<word>", but only in the bundle that held the first value.
     */
    private static Color getPropertyColor(String key, int loadingFlag)
    {
        Color c = null;

        //the string will either comma-delineated numbers,
        //or a color name (as specified in the Color class).

        Pair<Boolean, String> propInfo = getPropertyInfo(key, loadingFlag);
        if(propInfo.second != null && propInfo.second.length() > 0)
        {
            String colorStr = propInfo.second;

            String[] rgb = colorStr.split(",");

            if(rgb.length == 1)
            {
                //must be color name.
                c = colorMap.get(rgb[0].toUpperCase());
                if(c != null)
                {
                    return c;
                }
                else
                {
                    //look the name up as another color key in the bundle it came from.
                    return getPropertyColor("color." + rgb[0], propInfo.first ? FromDefault : FromCustom);
                }
            }
            else
            {
                // Any count of comma-separated parts other than one or three, such as "1,2", gives
                // null.
                c = getColorFromRGB(rgb);
            }
        }

        return c;
    }

    private static Color getColorFromRGB(String[] rgb)
    {
        //must be rgb.
        Color c = null;

        // Parts are not trimmed, so "0, 128, 255" fails on " 128" and returns null. A value
        // outside 0-255 makes the Color constructor throw IllegalArgumentException, which is also
        // caught and gives null.
        if(rgb.length == 3)
        {
            try
            {
                int r = Integer.valueOf(rgb[0]);
                int g = Integer.valueOf(rgb[1]);
                int b = Integer.valueOf(rgb[2]);

                c = new Color(r, g, b);
            }
            catch(Exception e)
            {
                System.out.println("Automatically Generated Exception Log(IceUIController.java,237)[" + e.getClass() + "]: " + e.getMessage());
                e.printStackTrace();
            }
        }

        return c;
    }

    /**
     * Returns (false, value) for a hit in the custom bundle, (true, value) for a hit in the
     * default bundle, and (true, null) when the key is not found. Found values are trimmed.
     */
    private static Pair<Boolean, String> getPropertyInfo(String propertyName, int loadingFlag)
    {
        boolean whereFrom = true;

        String propertyValue = null;

        // This lazy init lets every lookup work without an explicit init call.
        if(!initialized)
        {
            init();
        }

        if(loadingFlag == FromBoth)
        {
            if(CUSTOM_UI_BUNDLE != null)
            {
                try
                {
                    // A missing key throws MissingResourceException, which is caught so the lookup
                    // falls through to the default bundle.
                    propertyValue = CUSTOM_UI_BUNDLE.getString(propertyName).trim();
                    whereFrom = false;
                }
                catch(MissingResourceException mre)
                {
                    propertyValue = null;
                    whereFrom = true;
                }
            }

            // if not found in custom then search in default.
            if(propertyValue == null)
            {
                try
                {
                    propertyValue = DEFAULT_UI_BUNDLE.getString(propertyName).trim();
                    whereFrom = true;
                }
                catch(MissingResourceException mre)
                {
                    propertyValue = null;
                }
            }
        }
        else if(loadingFlag == FromDefault)
        {
            try
            {
                propertyValue = DEFAULT_UI_BUNDLE.getString(propertyName).trim();
                whereFrom = true;
            }
            catch(MissingResourceException mre)
            {
                propertyValue = null;
            }
        }
        else
        {
            if(CUSTOM_UI_BUNDLE != null)
            {
                try
                {
                    propertyValue = CUSTOM_UI_BUNDLE.getString(propertyName).trim();
                    whereFrom = false;
                }
                catch(MissingResourceException mre)
                {
                    propertyValue = null;
                }
            }
        }

        if(propertyValue == null)
        {
            logger.trace("Got empty property value for key:" + propertyName);
        }

        return new Pair<Boolean, String>(whereFrom, propertyValue);
    }

    /**
     * getWidth(null) returns -1 while an image's size is not yet known, which never equals size,
     * so such an image is scaled. Only an image exactly size by size is returned as is; any other,
     * for example 64 by 32 with size 16, becomes 16 by 16 without keeping its aspect ratio.
     */
    public static Image getScaledSquareImage(Image img, int size)
    {
        int w = img.getWidth(null);
        int h = img.getHeight(null);

        if(size == w && size == h)
        {
            return img;
        }
        else
        {
            return img.getScaledInstance(size, size, Image.SCALE_DEFAULT);
        }
    }

}
