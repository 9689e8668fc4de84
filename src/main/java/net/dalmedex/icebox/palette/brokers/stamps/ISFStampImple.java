/*
 * A palette stamp backed by a frame style. It holds a placeholder Solution and fills it lazily
 * from a StyleInterface, which is either passed to the constructor or parsed from the stamp's XML
 * file when first needed. getSolution and getInstawallMode both go through the synchronized load.
 * load fills the Solution once, sets loaded, and, when a style is available, adds a wall set
 * configured from the style's dimensions and frame structure and then solves it. The cached
 * styleRef is shared by icon lookup, toString, the edit controller and the size readout, and
 * loadAndReturnFrameStyle fills it after parsing. The user and session flags decide the panel
 * colour, whether the stamp can be deleted and how delete works.
 */
package net.dalmedex.icebox.palette.brokers.stamps;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import javax.swing.ImageIcon;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.FrameInterface;
import net.lanmerex.icelib.ui.StyleInterface;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.StampEditController;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadISFStamp;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadStampInterface;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.GenericBaseProfileType;
import net.dalmedex.industry.walls.frames.CoreFrameStructureInterfaceTypeFilter;
import net.dalmedex.industry.walls.utilities.WallSegmentFilter;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class ISFStampImple extends Stamp implements ISFStamp
{
    private final static Logger logger = Logger.getLogger(ISFStampImple.class);

    /**
     * Three-state flag in which UNKNOWN means neither "true" nor "false"; booleanValue treats
     * UNKNOWN the same as NO.
     */
    public enum ISDoorMode
    {
        NO, YES, UNKNOWN;

        static public String getDefaultString()
        {
            return "unknown";
        }

        public boolean booleanValue()
        {
            return this == YES;
        }

        /**
         * This is an instance method, so any constant can be used to call it. Only the exact
         * lowercase strings "true" and "false" map to YES and NO; anything else, including null,
         * gives UNKNOWN.
         */
        public ISDoorMode valueof(String val)
        {
            if ("true".equals(val))
            {
                return ISDoorMode.YES;
            }
            else if ("false".equals(val))
            {
                return ISDoorMode.NO;
            }
            return ISDoorMode.UNKNOWN;
        }

        public boolean isUnkown()
        {
            return this == UNKNOWN;
        }
    }

    private final File iconPath;
    private StyleInterface styleRef; // TODO what about when this gets set to null and then called for again?
    /**
     * Placeholder made in the constructor; load fills this object in place and only makes a new
     * one if the field is null.
     */
    private Solution solution;
    /**
     * Set by load before the style is looked up, so a load that finds no style still counts as
     * loaded and is not retried.
     */
    private boolean loaded;
    /**
     * Cleared when getSolution sees a RuntimeException from load; once false, every later
     * getSolution call throws IOException even though load returns normally.
     */
    private boolean loadable;
    private boolean userStyle;
    private boolean sessionStyle;
    private final boolean isShippedStyle;
    private InstawallMode instawallMode;

    private final ProductPaletteUtilities.ISF_TYPE isfType;
    private boolean lazyLoadable = true; // can we load without checking the frame structures???
    /**
     * Only read by getDetailedInfoString.
     */
    private String missingDetails = "";
    /**
     * Per-stamp string properties; isEditable reads the "isEditableByStyleEditor" entry.
     */
    private Map<String, String> properties;

    /**
     * Delegates to the private constructor with no style reference, so the style is parsed lazily
     * from xmlPath the first time it is needed.
     */
    public ISFStampImple(File xmlPath, File iconPath, String name, String description, double sortVal, Queue<String> path,
            InstawallMode instawallMode, ProductPaletteUtilities.ISF_TYPE isfType, boolean isUserStyle, boolean isSessionStyle)
    {
        this(xmlPath, iconPath, name, description, sortVal, path, instawallMode, isfType, isUserStyle, false, isSessionStyle);
    }

    private ISFStampImple(File xmlPath, File iconPath, String name, String description, double sortVal, Queue<String> path,
            InstawallMode instawallMode,
            ProductPaletteUtilities.ISF_TYPE isfType,
            boolean isUserStyle,
            boolean isSessionStyle,
            boolean isShipped
            )
    {
        super(xmlPath, name, description, sortVal, path);
        this.iconPath = iconPath;
        this.properties = new HashMap<String, String>();
        loaded = false;
        loadable = true;
        this.userStyle = isUserStyle;
        // The placeholder exists from the start, so until load runs isLoaded depends only on the
        // loaded flag.
        this.solution = new Solution(name, description, Solution.typeObjectByName("SolutionType"));
        this.sessionStyle = isSessionStyle;
        this.instawallMode = instawallMode;
        this.styleRef = null;
        this.isShippedStyle = isShipped;
        this.isfType = isfType;
    }

    /**
     * Constructor for a style already in memory: there is no icon file and the ISF type comes from
     * the style. style must not be null, because its type is read before delegation. styleRef is
     * set afterwards, so load and getPanelViewIcon use this style without parsing XML.
     */
    public ISFStampImple(File xmlPath, String name, String description, double sortVal, Queue<String> path,
            InstawallMode instawallMode,
            StyleInterface style,
            boolean isUserStyle,
            boolean isSessionStyle,
            boolean isShipped)
    {
        this(xmlPath, null, name, description, sortVal, path, instawallMode, style.getIsfType(), isUserStyle, isSessionStyle,
                isShipped);
        styleRef = style;
    }

    @Override
    public boolean delete()
    {
        // Removes this stamp's name from the world option list for DWL_Frame_Style_Name before
        // deleting.
        removeStampAttributeValue();
        // The second argument is true for non-session styles. If the utility reports failure and a
        // file is set, the stamp's own file is deleted directly instead.
        boolean deleteSuccessful = ProductPaletteUtilities.deleteStyle(getName(), !this.containsSessionSolution());
        if (!deleteSuccessful && getFile() != null)
        {//TODO Come up with a better Test to valid that a delete needs to be made.
            deleteSuccessful = getFile().delete();
        }
        return deleteSuccessful;
    }

    @Override
    public ImageIcon getPanelViewIcon()
    {
        // No icon can be shown without a display, so headless runs get null rather than the
        // placeholder icon.
        if (GraphicsEnvironment.isHeadless())
        {
            return null;
        }
        ImageIcon image = null;
        // The icon file is tried first through the image pool; an IOException is only logged, and
        // the code falls through to the style.
        if (image == null && iconPath != null)
        {
            try
            {
                image = ImagePool.getImagePool().getIcon(iconPath, true);
            }
            catch (IOException e)
            {
                logger.warn("Failed to load image for ISF stamp[" + getName() + "]", e);
            }
        }

        //get the Image From Style with out loading. 
        if (image == null)
        {
            // Before load, a style held in memory supplies the image. For non-session stamps with
            // an icon path, that image is also written out as the icon file, so later calls find
            // it in the pool.
            if (!this.isLoaded())
            {
                StyleInterface style = styleRef;
                if (style != null)
                {
                    image = style.getStyleImageIcon();
                    if (!this.isSessionStyle() && iconPath != null)
                    {
                        logger.info("Creating new png file for Style " + getName());
                        style.saveStampIcon(iconPath);
                    }
                }
            }
            else
            {
                StyleInterface style = styleRef;
                if (style != null)
                {
                    image = style.getStyleImageIcon();
                }
            }

        }

        // When not headless, callers always get an icon, with the fixed not-available icon as the
        // last resort.
        if (image == null)
        {
            image = IconConstants.IMAGE_NOT_AVAILABLE_ICON;
        }

        return image;
    }

    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder(super.toString());

        StyleInterface style = styleRef;
        out.append("\nStyle: " + (style == null ? "null" : style.getStyleName()) + "");
        return out.toString();
    }

    @Override
    public Solution getSolution() throws IOException
    {
        Solution returnVal;
        try
        {
            // A RuntimeException from load marks the stamp unloadable and is rethrown; the check
            // below turns that earlier failure into an IOException on every later call.
            returnVal = load();
        }
        catch (RuntimeException e)
        {
            loadable = false;
            throw e;
        }
        if (!loadable)
        {
            throw new IOException("Stamp cannot be loaded due to a preveous error. Name["
                    + getName()
                    + "] Path["
                    + getPath()
                    + "]");
        }
        return returnVal;
    }

    @Override
    public boolean isLoaded()
    {
        // True only once load has set the flag and the solution field is non-null.
        return (solution == null ? null : solution) != null && loaded;
    }

    /**
     * Synchronized so that concurrent callers build the Solution only once; once loaded is set,
     * later calls return the same object without rebuilding it.
     */
    public synchronized Solution load()
    {
        Solution tempSolution = solution == null ? null : solution;
        if (!isLoaded())
        {
            // Hook run only on the first load, before anything else.
            this.preLoad();

            if (tempSolution == null)
            {
                tempSolution = new Solution(getName(),
                        getDescription(),
                        Solution.typeObjectByName("SolutionType"));
                solution = tempSolution;
            }

            // Set before the style is looked up, so a failed or empty lookup still leaves the
            // stamp loaded with an empty Solution.
            loaded = true;

            // Uses the cached style first; only when none is cached is the XML parsed, which also
            // caches the result.
            StyleInterface style = styleRef == null ? null : styleRef;
            if (style == null)
            {
                style = loadAndReturnFrameStyle();
            }

            if (style != null)
            {
                loadStyle(tempSolution, style);

                //mark everything for a resolve ( getting entity mappings, images and other frame structure dependences )
                tempSolution.setResized(true);
                tempSolution.setAllChildrenResized(true);
                tempSolution.setModified(true);
                tempSolution.setChildrenModified(true);
                tempSolution.solve();
            }

            // Runs at the end of the first load whether or not a style was found.
            this.postLoad(tempSolution);
        }

        return tempSolution;
    }

    @Override
    public StampEditController getControllerForEditContext()
    {
        // The style itself serves as the edit controller; this is null until a style is cached by
        // the constructor, a load or getStyle.
        return styleRef;
    }

    /**
     * Builds the wall content of tempSolution from the style. The wall set is sized, named and
     * added. Its first sub-wall and first segment then get height, length, maximum length,
     * remainder bias, segment type and base profile from the style and its frame structure.
     */
    public void loadStyle(Solution tempSolution, StyleInterface style)
    {
        String styleName = style.getStyleName();

        logger.info("ISF Stamp Loading Solution: " + styleName);

        final AbstractWallSet wallSet = style.getAbstractWallSet();
        final FrameInterface frame = style.getStyleFrameStructure();
        // The end point lies on the x axis at the frame's smallest maximum size, computed with 144
        // as its argument; the same value later goes into DWL_Max_Segment_Length.
        wallSet.setEndPoint(((EntityObject) frame).getSmallestMaxSize(144f), 0f, 0f);
        wallSet.setFrameStyle(styleName);

        // The wall set is added before anything else, so the descendant search below can find its
        // core frame structure.
        tempSolution.addEntity(wallSet);
        tempSolution.setIcon(this.getPanelViewIcon());
        tempSolution.removeAttributesBeforeSetFrameStyle();
        final AbstractSubWall subWall = wallSet.getFirstSubWall();
        // Height is set on both the wall set and its first sub-wall, as the style's z dimension
        // converted to text.
        wallSet.applyChangesForAttribute("DWL_Segment_Height", style.getZDimension() + "");
        subWall.applyChangesForAttribute("DWL_Segment_Height", style.getZDimension() + "");

        final CoreFrameStructureInterface coreFrameStructure = tempSolution
                .getFirstDescendantOfClass(new CoreFrameStructureInterfaceTypeFilter());
        // When a core frame structure is found, its enclosing wall segment takes the style's x
        // dimension.
        if (coreFrameStructure != null && coreFrameStructure instanceof EntityObject)
        {
            ((EntityObject) coreFrameStructure).getParent(new WallSegmentFilter()).setXDimension(style.getXDimension());
        }

        // Stick-built frame types mark every segment "Stick Built". Other types are marked "Mixed"
        // only when the style has a frame set; otherwise segment types are left as they are.
        if (((TypeableEntity) style.getStyleFrameStructure()).getCurrentType() == Solution
                .typeObjectByName("DWL_Stick_Built_FrameType"))
        {
            wallSet.setAllSegmentsType("Stick Built");
        }
        else
        {
            if (style.hasFrameSet())
            {
                wallSet.setAllSegmentsType("Mixed");
            }
        }

        if (subWall != null)
        {
            // The sub-wall names the attribute that holds its segment length, so the style's x
            // dimension is written through that key rather than a fixed attribute name.
            final String segmentLengthKey = subWall
                    .getAttributeValueAsString("Segment_Length_Key");
            subWall.applyChangesForAttribute(segmentLengthKey, style.getXDimension() + "");
        }

        if (subWall != null)
        {
            final Attribute remainderType = subWall
                    .getAttributeObject("DWL_Max_Segment_Length");
            // Each attribute is set only if the sub-wall has it.
            if (remainderType != null)
            {
                remainderType
                        .setCurrentValueAsString(((EntityObject) frame).getSmallestMaxSize(144f) + "");
            }

            final Attribute curReminderType = subWall
                    .getAttributeObject("DWL_Remainder_Bias");
            if (curReminderType != null)
            {
                curReminderType.setCurrentValueAsString(frame.getReminderType());
            }
        }

        wallSet.setChildrenModified(true);

        // The segment length is read back from the sub-wall after the changes above. The base
        // profile is stored both as the original type and as the DWL_BaseProfileType attribute.
        final AbstractWallSegment segment = subWall.getFirstWallSegment();
        if (segment != null)
        {
            segment.setXDimension(subWall.getDesiredSegmentLength());
            final GenericBaseProfileType type = style.getBaseProfileType();
            segment.setOriginalBaseProfileType(type);
            segment.applyChangesForAttribute("DWL_BaseProfileType", type.getAttributeValue());
        }
    }

    @Deprecated
    protected boolean isOnlyStampable()
    {
        return false;
    }

    @Deprecated
    protected void preLoad()
    {
    }

    protected void postLoad(Solution solution)
    {
    }

    /**
     * Parses the stamp file into a style and caches it in styleRef. On IOException the stamp goes
     * to the broken-typical handler and null is cached, so the next call parses again.
     */
    private StyleInterface loadAndReturnFrameStyle()
    {
        logger.info("Lazy Loading ISF: " + getFile());
        StyleInterface style = null;
        try
        {
            style = loadStyle(getFile());
        }
        catch (IOException e)
        {
            ProductPaletteUtilities.handleBrokenTypical(this, e);
        }
        styleRef = style;
        return style;
    }

    /**
     * Parser configuration and SAX errors are wrapped in IOException, so callers handle a single
     * failure type; the method returns whatever the factory builds.
     */
    public static StyleInterface loadStyle(File styleFile) throws IOException
    {

        StyleInterface style = null;
        try
        {
            style = CoreFrameFactory.loadSampleStyleFromXML(styleFile, FileUtilities.loadDocumentFromXMLFile(styleFile));
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException(e);
        }
        catch (SAXException e)
        {
            throw new IOException(e);
        }

        return style;
    }

    public boolean isUserStyle()
    {
        return userStyle;
    }

    public void setUserStyle(boolean userStyle)
    {
        this.userStyle = userStyle;
    }

    @Override
    public Color getPanelViewColor()
    {
        // User styles get the user colour; all others get the built-in ISF colour.
        return !userStyle ? ProductPaletteUtilities.ICE_ISF_COLOR : ProductPaletteUtilities.USER_ISF_COLOR;
    }

    @Override
    public String getPaletteText()
    {
        return getName();
    }

    @Override
    public boolean isEditable()
    {
        // The isEditableByStyleEditor property decides editing only when it is set and non-empty.
        // parseBoolean makes any value other than "true" (in any case) mean not editable. With no
        // property, the stamp is editable.
        String property = getProperty("isEditableByStyleEditor");
        if (property != null && !property.isEmpty())
        {
            return Boolean.parseBoolean(property);
        }
        return true;
    }

    @Override
    public final boolean isISF()
    {
        return true;
    }

    public final StyleInterface getStyle()
    {
        // Unlike load, this parses the style without building the Solution, so it can fill
        // styleRef while the stamp stays unloaded.
        StyleInterface style = styleRef == null ? null : styleRef;
        if (style == null)
        {
            style = this.loadAndReturnFrameStyle();
        }
        return style;
    }

    @Override
    public boolean isDeleteable()
    {
        // Only session or user styles can be deleted.
        return this.containsSessionSolution() || isUserStyle();
    }

    public boolean isSessionStyle()
    {
        return sessionStyle;
    }

    public void setSessionStyle(boolean sessionStyle)
    {
        this.sessionStyle = sessionStyle;
    }

    @Override
    public boolean containsSessionSolution()
    {
        return this.isSessionStyle();
    }

    @Override
    public DeadStampInterface getDeadStamp()
    {
        return new DeadISFStamp(getFile(), isDeleteable());
    }

    @Override
    public String getErrorText()
    {
        StringBuffer withPath = new StringBuffer();
        // Session styles leave the file path out of the error text; others include it when a file
        // is set.
        if (!isSessionStyle() && getFile() != null)
        {
            withPath.append("File: " + getFile().getAbsolutePath() + ", ");
        }
        withPath.append("Tree Path: " + ProductPaletteUtilities.getPathAsString(getPath()));
        withPath.append(", " + getName());
        return withPath.toString();
    }

    @Override
    public StyleType getStyleType()
    {
        return StyleType.FRAMESTYLE;
    }

    @Override
    public final InstawallMode getInstawallMode(InstawallMode value)
    {
        // A load is forced only before the first load, and only when the stored mode is UNKNOWN or
        // LOAD_AND_CHECK or the caller asks for LOAD_AND_CHECK. The mode is then replaced by what
        // the loaded solution reports. After loading, the stored mode is returned unchanged even
        // if a check is requested.
        if (!this.isLoaded()
                &&
                (this.instawallMode.equals(InstawallMode.UNKNOWN)
                        || this.instawallMode.equals(InstawallMode.LOAD_AND_CHECK) || value.equals(InstawallMode.LOAD_AND_CHECK)))
        {
            this.instawallMode = load().determineInstawallMode();
        }
        return this.instawallMode;
    }

    @Override
    public Queue<String> getPathForHandleExistingStamps(PaletteTree paletteTree)
    {
        // If the tree already has a stamp with the same name and ISF type, its full path is
        // returned, so this stamp lands where that one is; otherwise the base class decides.
        final Stamp existingStamp = ProductPaletteUtilities.getISFStampByName(paletteTree, this.getName(),
                this.getIsfType());
        if (existingStamp != null)
        {
            return existingStamp.getFullPath();
        }
        else
        {
            return super.getPathForHandleExistingStamps(paletteTree);
        }
    }

    /**
     * @return the iSFType
     */
    private ProductPaletteUtilities.ISF_TYPE getIsfType()
    {
        return isfType;
    }

    private void removeStampAttributeValue()
    {
        final String key = getName();
        final AttributeProxy proxy = Solution.getWorldAttributeProxy().get(
                "DWL_Frame_Style_Name");
        // Only option-type proxies have possible values to remove; any other kind of proxy is left
        // untouched.
        if (proxy instanceof OptionAttributeProxy)
        {
            final OptionAttributeProxy optionProxy = (OptionAttributeProxy) proxy;

            optionProxy.removePossibleValue(key);
        }
    }

    public String getFolderCategory()
    {
        final String pathString = ProductPaletteUtilities.getPathAsString(this.getPath());
        // Strips one leading slash; for example, "/Walls/Interior" becomes "Walls/Interior".
        return pathString.startsWith("/") ? pathString.substring(1) : pathString;
    }

    public boolean allowSaveToXML()
    {
        return true;
    }

    @Override
    public boolean shouldPopulateInChooser()
    {
        return true;
    }

    /**
     * Multi-line diagnostic dump of the fields, followed by the properties in the map's iteration
     * order. It reads styleRef and solution as they are and never triggers a load.
     */
    @Override
    public String getDetailedInfoString()
    {
        StringBuilder builder = new StringBuilder(super.getDetailedInfoString() + "\n");
        builder.append("\n");
        builder.append("                   Name: " + getName() + "\n");
        builder.append("            Description: " + this.getDescription() + "\n");
        builder.append("               IconPath: " + this.iconPath + "\n");
        builder.append("   Style Soft Reference: " + this.styleRef + "\n");
        builder.append("Solution Soft Reference: " + this.solution + "\n");
        builder.append("                 Loaded: " + this.loaded + "\n");
        builder.append("               Loadable: " + this.loadable + "\n");
        builder.append("             User Style: " + this.userStyle + "\n");
        builder.append("          Shipped Style: " + this.isShippedStyle + "\n");
        builder.append("          Session Style: " + this.sessionStyle + "\n");
        builder.append("           Width,Height: " + getStyleSize() + "\n");
        builder.append("         Instawall Mode: " + this.instawallMode + "\n");
        builder.append("               ISF Type: " + this.isfType + "\n");
        builder.append("                   PATH: " + (ProductPaletteUtilities.getPathAsString(getPath())) + "\n");
        builder.append("          Lazy Loadable: " + lazyLoadable + "\n");
        builder.append("  Missing for Lazy Load: " + missingDetails + "\n");
        builder.append("  Properties:" + "\n");

        for (Map.Entry<String, String> entry : properties.entrySet())
        {
            builder.append(entry.getKey() + ": " + entry.getValue() + "\n");
        }

        return builder.toString();
    }

    private String getStyleSize()
    {
        // Reports "Not Loaded" until a style is cached, even if load has run and found none.
        StyleInterface style = styleRef;
        if (style == null)
        {
            return "Not Loaded";
        }
        else
        {
            return style.getXDimension() + "," + style.getZDimension();
        }
    }

    /**
     * Stored only for the diagnostic dump; load reads neither value.
     */
    public void setLazyLoadDetails(boolean lazyLoadble, String missingDetails)
    {
        this.lazyLoadable = lazyLoadble;
        this.missingDetails = missingDetails;
    }

    public void setProperty(String propertyName, String value)
    {
        properties.put(propertyName, value);
    }

    public String getProperty(String propertyName)
    {
        // Returns null for names that were never set.
        return properties.get(propertyName);
    }

    public boolean isShippedStyle()
    {
        return isShippedStyle;
    }
}
