/*
 * Base behaviour for material and finish catalog entities: reads texture, tint, icon and
 * description attributes off the entity and its current option to build an IceMaterial for the 3D
 * viewer, XML fragments for export, and text for quotes and reports. Two modes change where colour
 * and texture come from: custom colour when UseColorChooser is true, and image chooser when a
 * Finish_Texture_Selector_Proxy attribute exists. For each mode, addOnTheFlyAttribute creates a
 * dynamic attribute, modifyCurrentOption registers a matching world proxy, and setLocalVariables
 * copies edits on that attribute into Custom_Finish_Color or Custom_Finish_Texture, which
 * getMaterial and getXMLImage then read. solve and loadSelfFromXMLGeneral both run validateCOM,
 * and compare-node population and setModified are also handed to each registered catalog adapter.
 */
package net.dalmedex.icecore.basemodule.baseclasses.material;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.constants.AttributeNameConstants;
import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.CustomMaterialEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialReportNodeInterface;
import net.lanmerex.icelib.main.MaterialReportable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.UV3Map;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.ColorAttributeProxy;
import net.lanmerex.icelib.report.CuttingListFabric.FabricCutlistElevationTagPainter;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.catalogs.cableSystem.Faceplate;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.attribute.OnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.interfaces.panels.VeneerTileSetInterfaceFilter;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCatalogAdapter;
import net.dalmedex.icecore.plugin.util.PluginUtilities;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;

/**
 * BasicMaterialEntity is a base class which all material or finish catalogs can extend to get generic behaviour.
 *
 */
public class BasicMaterialEntity extends BasicCatalogOption implements MaterialReportable, OnTheFlyAttributeInterface, AllEditorOnTheFlyAttributeInterface {
    private static Logger logger = Logger.getLogger(BasicMaterialEntity.class);
    /** reference to the report tag writen on the elevation  */
    protected Ice2DTextNode elevationReportTag;
    /**
     * Fallback used by getDefaultColor when there is no Default_Finish_Color attribute;
     * getColorFromCustomRGB parses it as black.
     */
    private static String DEFAULT_CUSTOM_COLOR = "0,0,0";

    /**
     * A basic material entity has a current type and can additionally have an children option materials that depend on the type-option relationship.
     * In this case by saving the current option in addition, a single material can be characterized by it's type and option.
     * @param id
     * @param type
     * @param option
     */
    public BasicMaterialEntity(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
    }


    /**
     * Builds a fresh entity with the same id, type and option, then lets buildClone copy the rest.
     */
    public Object clone() {
        BasicMaterialEntity clone = new BasicMaterialEntity(getId(), currentType, currentOption);
        return buildClone(clone);
    }

    /**
     * Uses the getters rather than the fields, and hands the copying to buildFrameClone together
     * with the frame object o.
     */
    public EntityObject frameClone(EntityObject o) {
        BasicMaterialEntity clone = new BasicMaterialEntity(getId(), getCurrentType(), getCurrentOption());
        return buildFrameClone(clone, o);
    }

    public BasicMaterialEntity buildClone(BasicMaterialEntity clone) {
        super.buildClone(clone);
        // Type and option are set after super.buildClone, so the clone always ends with this
        // entity's current pair, whatever the superclass copy left in those fields.
        clone.currentType = currentType;
        clone.currentOption = currentOption;
        return clone;
    }

    /**
     * Emits one Option element holding the current option's id and description, with Type and
     * GroupDescription left empty, then nests the first BasicMaterialEntity child at level + 1
     * with one more tab. For example, level 1 with an empty indent gives the child level 2,
     * indented by one tab, so a chain of material levels becomes nested Option elements, one per
     * level.
     */
    public String getOFDAXML(int level, String indent) {
        StringBuffer ofda = new StringBuffer();
        ofda.append(indent + "<Option sequence=\"0\" level=\"" + level + "\">\n");
        ofda.append(indent + "\t<Code>" + getCurrentOption().getId() + "</Code>\n");
        ofda.append(indent + "\t<Type></Type>\n");
        ofda.append(indent + "\t<GroupDescription></GroupDescription>\n");
        ofda.append(indent + "\t<Description>" + getCurrentOption().getDescription() + "</Description>\n");
        BasicMaterialEntity child = getFirstChildByClass(BasicMaterialEntity.class, true);
        if (child != null)
            ofda.append(child.getOFDAXML(level + 1, indent + "\t"));
        ofda.append(indent + "</Option>\n");
        return ofda.toString();
    }

    /**
     * Both keys must exist on this entity, but the values are read from the current option and
     * joined, e.g. "icons/" and "oak.jpg" give "icons/oak.jpg"; otherwise the result is the empty
     * string.
     */
    public String getMaterialImage() {
        String image = "";
        if (containsAttributeKey("Option_Icon_Path") && containsAttributeKey("Finish_Texture_File")) {
            image = getCurrentOption().getAttributeValueAsString("Option_Icon_Path");
            image += getCurrentOption().getAttributeValueAsString("Finish_Texture_File");
        }
        return image;
    }

    /**
     * getDescriptionText fills both mat_description and name, category carries the current option
     * id, and the code element is always written empty.
     */
    public String getMaterialXML() {
        StringBuffer code = new StringBuffer();
        code.append("<mat>");
        {
            code.append("<mat_description>");
            code.append(getDescriptionText());
            code.append("</mat_description>");
            code.append("<code>");
            code.append("");
            code.append("</code>");
            code.append("<category>");
            code.append(getCurrentOption().getId());
            code.append("</category>");
            code.append("<name>");
            code.append(getDescriptionText());
            code.append("</name>");
            code.append("<image>");
            code.append(getMaterialImage());
            code.append("</image>");
        }
        code.append("</mat>");
        return code.toString();
    }

    /**
     * To be overridden.
     */
    public String getTintColorR() {
        return getAttributeValueAsString("Tint_Color_R");
    }

    /**
     * To be overridden.
     */
    public String getTintColorG() {
        return getAttributeValueAsString("Tint_Color_G");
    }

    /**
     * To be overridden.
     */
    public String getTintColorB() {
        return getAttributeValueAsString("Tint_Color_B");
    }

    /**
     * To be overridden.
     */
    public String getUVRotation() {
        return getAttributeValueAsString("UV_Rotation");
    }

    /**
     * To be overridden.
     */
    public String getUScale() {
        return getAttributeValueAsString("U_Scale");
    }

    /**
     * To be overridden.
     */
    public String getVScale() {
        return getAttributeValueAsString("V_Scale");
    }

    /**
     * To be overridden.
     */
    public String getTransparency() {
        return getAttributeValueAsString("Transparency");
    }

    /**
     * Custom_Finish_Color wins when present; otherwise FILL_COLOUR is read with getDefaultColor as
     * its fallback. The text is expected as "r,g,b", the form getColorFromCustomRGB parses.
     */
    private String getCustomColor() {
        String customColor = getAttributeValueAsString("Custom_Finish_Color");
        if (customColor == null) {
            customColor = getAttributeValueAsString("FILL_COLOUR", getDefaultColor());
        }

        return customColor;
    }


    /**
     * @return the texture file name minus the path.
     */
    public String getTextureFileName() {
        // Only one leading slash or backslash is removed, e.g. "/oak.jpg" becomes "oak.jpg", so
        // the name can be appended to the folder from getTextureFilePath.
        String texturePath = getAttributeValueAsString("Finish_Texture_File");
        if (texturePath != null) {
            if (texturePath.charAt(0) == '\\' || texturePath.charAt(0) == '/') {
                texturePath = texturePath.substring(1);
            }
        }
        return texturePath;
    }

    /**
     * @return the processed texture folder path
     */
    public String getTextureFilePath() {
        String texturePath = getAttributeValueAsString("Finish_Texture_Path");
        texturePath = Resource.processPath(texturePath);
        return texturePath;
    }

    // Small image file and Small image file icon

    /**
     * To be overridden.
     */
    public String getSmallImageFile() {
        return getAttributeValueAsString("Option_Icon_Path") + getAttributeValueAsString("Option_Small_Icon_File");
    }

    /**
     * To be overridden.
     */
    public String getSmallImageIcon() {
        return getAttributeValueAsString("Option_Small_Icon_File");
    }

    /**
     * To be overridden.
     */
    public String getLargeImageIcon() {
        return getAttributeValueAsString("Option_Large_Icon_File");
    }

    /**
     * To be overridden.
     */
    public String getLargeImageFile() {
        return getAttributeValueAsString("Option_Icon_Path") + getAttributeValueAsString("Option_Large_Icon_File");
    }

    /**
     * @return the icon path
     */
    public String getIconPath() {
        return getAttributeValueAsString("Option_Icon_Path");
    }

    /**
     * @return the material ID for the typing stage.
     */
    public String getMaterialID() {
        return getAttributeValueAsString("Material_ID");
    }

    /**
     * @return a boolean value that signifies whether or not an object is glass like.
     */
    private boolean isGlassLike() {
        // Only the presence of DWL_Glass_Transparency counts; its value is never read.
        return (getAttributeValueAsString("DWL_Glass_Transparency") != null);
    }

    /**
     * @return the produced IceMaterial object
     */
    public IceMaterial getMaterial() {
        // Returns null when there is no Material_ID attribute. Otherwise it parses scale,
        // rotation, transparency and tint channels as floats, builds the IceMaterial, applies a
        // custom colour only in custom-colour mode, and then sets icon names, icon files and the
        // prompt title from getMaterialDescription.
        IceMaterial material = null;
        String materialID = getMaterialID();
        if (materialID != null) {
            String materialTexture = getTextureMapName();
            // Float.parseFloat throws on null or non-numeric text, so the scale, rotation and tint
            // attributes must hold numbers whenever Material_ID exists; only transparency has a
            // default, 0.
            float uScale = Float.parseFloat(getUScale());
            float vScale = Float.parseFloat(getVScale());
            float uvRotate = Float.parseFloat(getUVRotation());
            String transparencyText = getTransparency();
            float transparency = 0;
            if (transparencyText != null) {
                transparency = Float.parseFloat(transparencyText);
            }
            float r = Float.parseFloat(getTintColorR());
            float g = Float.parseFloat(getTintColorG());
            float b = Float.parseFloat(getTintColorB());
            Colorf tintColor = new Colorf(r, g, b);
            boolean isGlassLike = isGlassLike();
            String manuCode = getManufacturerCode();
            String presetID = getPresetMaterialID();
            material = new IceMaterial(materialID, materialTexture, uScale, vScale, uvRotate, transparency, tintColor, presetID, isGlassLike, manuCode);
            // The colour is passed on as the raw "r,g,b" text, not as a parsed Color.
            if (isUsingCustomColor()) {
                String customColor = getCustomColor();
                if (customColor != null) {
                    material.setCustomColor(customColor);
                }
            }
            material.setSmallImageIconName(getSmallImageIcon());
            material.setLargeImageIconName(getLargeImageIcon());
            material.setSmallImageFile(getSmallImageFile());
            material.setLargeImageFile(getLargeImageFile());
            material.setUserPromptTitle(getMaterialDescription());
        }
        return material;
    }


    /**
     * @return the texture map path, or the custom texture when the image chooser is used
     */
    private String getTextureMapName() {
        // In image-chooser mode, Custom_Finish_Texture is returned as stored. Otherwise the
        // processed folder path is followed by the stripped file name, and the result is null when
        // either attribute is missing.
        String materialTexture;
        if (!isUsingImageChooser()) {
            String textureFile = getTextureFileName();
            String texturePath = getTextureFilePath();

            if (textureFile != null && texturePath != null) {
                materialTexture = getTextureFilePath() + getTextureFileName();
            } else {
                materialTexture = null;
            }
        } else {
            materialTexture = getAttributeValueAsString("Custom_Finish_Texture");
        }
        return materialTexture;
    }

    /**
     * Returns the alpha value of the material.
     *
     * @return The alpha (or transparency) value of the material.
     */
    public static final float getTransparency(UV3Map material, TypeableEntity entity) {
        // Starts from the map's own alpha and replaces it when the entity has a Transparency
        // attribute, e.g. alpha 1.0 with Transparency "0.4" returns 0.4.
        float alpha = material.getAlpha();
        String transparency = entity.getAttributeValueAsString("Transparency");

        if (transparency != null) {
            alpha = Float.parseFloat(transparency);
        }
        return alpha;
    }

    /**
     * @return the text to be placed on a quote
     */
    public String getQuoteDescription() {
        return getDescriptionText();
    }

    /**
     * @return a String that describes the entity
     */
    public String getDescriptionText() {
        // For the dmf manufacturer on a non-leaf material (catalog type neither finish nor com),
        // the text becomes the ON and OD attribute values joined by a space; in every other case
        // it is the plain description. Quotes and getMaterialXML both use this text.
        String description = getDescription();
        if (isForDMF() && !isLeafMaterial()) {
            description = getAttributeValueAsString("ON") + " " + getAttributeValueAsString("OD");
        }
        return description;
    }

    public String composeMaterialDescription() {
        return getDescription();
    }

    /**
     * Adds exactly one entry per call, so calling it repeatedly with the same collection adds
     * duplicates to a list.
     */
    public void getManufacturingDescription(Collection<String> materialVector) {
        String materialDescription = getDescription();
        materialVector.add(materialDescription);
    }

    /**
     * @return a String that generally describes the entity, such as Red Tile, Blue Tile, Maple End, would appear on a report or title.
     */
    public String getMaterialDescription() {
        // The prefix is trimmed and followed by ": ", e.g. prefix " Seat " and description "Blue"
        // give "Seat: Blue". The body comes from composeMaterialDescription, which subclasses can
        // override.
        StringBuffer description = new StringBuffer();

        String finishPrefix = getAttributeValueAsString(AttributeNameConstants.FINISH_PREFIX);
        if (finishPrefix != null) {
            description.append(finishPrefix.trim());
            description.append(": ");
        }

        description.append(composeMaterialDescription());

        return description.toString();
    }

    public String getFinishDescription() {
        return getDescription();
    }

    public Iterator<?> getSelectionChildren() {
        return createSelectionIterator();
    }


    /**
     * @param portrait
     * @return the file path to the XML image
     */
    public String getXMLImage(boolean portrait) {
        String imagePath = null;
        if (isUsingCustomColor()) {
            imagePath = getXMLImagePathFromCustomColor();
        } else {
            String texturePath= getTextureMapName();
            if( texturePath!=null)
                imagePath=texturePath;

        }

        if (imagePath == null) {
            imagePath = super.getXMLImage(portrait);
        } else {
            imagePath = "File:///" + Resource.processPath(imagePath);
        }
        return imagePath;
    }

    /**
     * @return the path of the image to be displayed for a custom color
     */
    private String getXMLImagePathFromCustomColor() {
        String imagePath = null;
        File rgbImageFile = createRGBImageFile();
        if (rgbImageFile != null) {
            imagePath = rgbImageFile.getAbsolutePath().replace('\\', '/');
            rgbImageFile.deleteOnExit();
        }
        return imagePath;
    }

    /**
     * @return the file that contains the image
     */
    private File createRGBImageFile() {
        // The file name encodes the channels, e.g. colour 255,128,0 gives "r255g128b0.png" under
        // Path.QUOTE_TMP. Equal colours therefore share one file, and each call rewrites it.
        Color c = getColorFromCustomRGB();
        BufferedImage bufImage = writeRGBImageFile(c);

        File path = null;
        try {

            String imageName = "r" + c.getRed();
            imageName += "g" + c.getGreen();
            imageName += "b" + c.getBlue();

            path = new File(Path.QUOTE_TMP + imageName + ".png");
            ImageIO.write(bufImage, "png", path);
        } catch (IOException e) {
            logger.error("Could not create RGB file for BasicMaterialEntity", e);
        }

        return path;
    }

    /**
     * @param Cofr
     * @return the buffered image
     */
    public BufferedImage writeRGBImageFile(Color Cofr) {
        // Draws a 1x1 TYPE_INT_RGB image filled with the given colour; the graphics context is
        // disposed once the single fillRect is done.
        BufferedImage bufImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bufImage.createGraphics();
        g2d.setColor(Cofr);
        {
            int height = 1;
            int width = 1;
            g2d.fillRect(0, 0, width, height);
        }
        g2d.dispose();
        return (bufImage);
    }

    /**
     * When no custom colour can be found, the on-the-fly attributes are created first and the
     * lookup is retried. The text is split on commas, and any missing component stays 255, e.g.
     * "10,20" gives (10,20,255).
     */
    private Color getColorFromCustomRGB() {
        String customRGB = getCustomColor();
        if (customRGB == null) {
            addOnTheFlyAttribute();
            customRGB = getCustomColor();
        }

        StringTokenizer tok = new StringTokenizer(customRGB, ",");
        Color cOfr = null;
        try {
            int r, g, b;
            r = 255;
            g = 255;
            b = 255;

            // Integer.parseInt rejects spaces, so "10, 20, 30" fails on " 20" and the colour falls
            // back to white. Numbers outside 0 to 255 reach the Color constructor, which throws
            // IllegalArgumentException, and only NumberFormatException is caught here.
            if (tok.hasMoreTokens()) {
                r = Integer.parseInt(tok.nextToken());
            }

            if (tok.hasMoreTokens()) {
                g = Integer.parseInt(tok.nextToken());
            }

            if (tok.hasMoreTokens()) {
                b = Integer.parseInt(tok.nextToken());
            }

            cOfr = new Color(r, g, b);
        } catch (NumberFormatException e) {
            logger.error("NumberFormatException attempting to extract RGB from custom color", e);
            cOfr = Color.WHITE;
        }

        return cOfr;
    }

    /**
     * @see net.lanmerex.icelib.main.MaterialReportable#getFinishTag()
     */
    public String getFinishTag() {
        // Returns the tag of this material's bucket in the first finish report of the solution.
        // Each failure returns its own "FS-" diagnostic string: no solution, no finish report, a
        // suspended report, or no bucket.
        if (getSolution() != null) {
            Report finishReport = PluginUtilities.getFirstFinishReport(getSolution());
            if (finishReport == null) {
                return "FS-Off";
            } else {
                if (finishReport.isSuspended()) {
                    return "FS-Suspened";
                }
                ReportNode tagNode = getBucketInReport(finishReport);
                if (tagNode != null) {
                    return tagNode.getTag();
                } else {
                    return "FS-Can't find bucket";
                }
            }
        } else {
            return "FS-Null Solution";
        }
    }

    public boolean isUserDeletable() {
        return false;
    }

    /**
     * @param report
     * @return true if the extrusions are painted
     */
    public boolean paintExtrusions(Report report) {
        // The bucket returned by getBucketInReport is cast to MaterialReportNodeInterface before
        // its flag is read; paintTiles works the same way.
        MaterialReportNodeInterface bucket = (MaterialReportNodeInterface) getBucketInReport(report);
        if (bucket != null) {
            return bucket.paintExtrusions();
        } else {
            return true;// Defaults to true if no bucket is found
        }
    }

    /**
     * @param report
     * @return true if the tiles are painted
     */
    public boolean paintTiles(Report report) {
        MaterialReportNodeInterface bucket = (MaterialReportNodeInterface) getBucketInReport(report);
        if (bucket != null) {
            return bucket.paintTiles();
        } else {
            return true;// Defaults to true if no bucket is found
        }
    }

    /**
     * The ref only attribute "Option" is added to all compare nodes of BasicMaterialEntity.  This is sometimes needed if althought
     * the material has the in the dynamic fields the same information on two different options so we need to set the option as ref_only.
     *
     * @param node
     */
    protected boolean compareExtraValues(Class theClass, CompareNode node) {
        // Requires the stored Option id, and the parent's simple class name when there is a
        // parent, to match. Because of &&, later checks are skipped once one fails. The keys must
        // stay in step with populateCompareNodeWithExtraValues, which writes them.
        boolean continueRemoval = true;
        //Pick up Compare Key for the option id
        continueRemoval = continueRemoval && node.compareRequiredValue("Option", getCurrentOption().getId());

        EntityObject parent = getParentEntity();
        if (parent != null) {
            continueRemoval = continueRemoval && node.compareRequiredValue("ParentClass", parent.getClass().getSimpleName());
        }

        return continueRemoval;
    }

    /**
     * Writes the same two keys that compareExtraValues checks: Option always, and ParentClass only
     * when there is a parent.
     */
    protected void populateCompareNodeWithExtraValues(Class theClass, CompareNode node) {
        node.addCompareValue("Option", getCurrentOption().getId());
        EntityObject parent = getParentEntity();
        if (parent != null) {
            node.addCompareValue("ParentClass", parent.getClass().getSimpleName());
        }
    }

    /**
     * Empty, so nothing from this entity is added to a cut solution.
     */
    public void addToCutSolution(Vector Class2DIceDDLVector, Vector Function2DHashMapInstance, Solution solution, boolean addAsDelta) {
    }

    /**
     * The result is the current type's description indicator, not the Material_ID value; the
     * attribute only has to exist. matchesIDFromUV3 compares this string ignoring case, so "OAK"
     * matches "oak", and returns false when it is null.
     */
    public String getMaterialIDString() {
        if (getAttributeObject("Material_ID") != null) {
            return getCurrentType().getDescriptionIndicator();
        }
        return null;
    }

    public boolean matchesIDFromUV3(String compareID) {
        String id = getMaterialIDString();
        if (id != null) {
            return id.equalsIgnoreCase(compareID);
        }
        return false;
    }

    public boolean isHorizontalVeneerTile() {
        return false;
    }

    protected boolean enableImageCaching() {
        return true;
    }


    /**
     * The isCOM attribute is cast to BooleanAttribute, so when present it must be of that type;
     * when absent the result is false.
     */
    public boolean isCustomMaterial() {
        boolean isCOM = false;
        Attribute findValue = getAttributeObject("isCOM");
        if (findValue != null) {
            isCOM = ((BooleanAttribute) findValue).getCurrentValue();
        }
        return isCOM;
    }

    public void solve() {
        // The flag is read before super.solve, so the COM check and the dirty parent depend on the
        // state going in, whatever super.solve does to the flag.
        boolean isModified = isModified();
        super.solve();
        if (isModified) {
            validateCOM();
            setMaterialParentDirty();
        }
    }

    /**
     * Adds the COM option to the current type if the TypeObject has no COM yet
     */
    private void validateCOM(){
        //      If there is no custom material then add it as an option
        if (shouldAddCOM()) {
            // Clones the world ICE_COM option and tags it with the dynamic attribute set to "COM"
            // and Custom_Indicator set to "true". It is added only when the type lacks it, and
            // hasCOM(true) then makes shouldAddCOM return false, so each type gets it at most
            // once.
            OptionObject newcom = (OptionObject) Solution.optionObjectByName("ICE_COM").clone();
            newcom.addAttribute(Attribute.createAttributeObject(getDynamicAttribute(),"COM"));
            newcom.addAttribute(Attribute.createAttributeObject("Custom_Indicator","true"));

            if(newcom!=null&&!getCurrentType().containsPossibleOption(newcom)){
                getCurrentType().addPossibleOption(newcom);
                getCurrentType().hasCOM(true);
            }
        }
    }

    public void loadSelfFromXMLGeneral(Node node, IceEntity iceEntity, PersistentFileManager.FileReader fileReader) {
        super.loadSelfFromXMLGeneral(node, iceEntity, fileReader);
        // Runs after loading so that entities read from a file get the COM option just as solved
        // ones do.
        validateCOM();
    }

    private boolean shouldAddCOM() {
        // All four conditions must hold: the type has no COM yet, at least one possible option
        // exists, the catalog type is finish, and the entity has a parent.
        if (getCurrentType().hasCOM()) {
            return false;
        }
        boolean addCOM = false;

        if (getPossibleOptions().size() > 0 && getCatalogType().equals(CatalogOptionObject.Type.finish)) {
            if (getParentEntity() != null) {
                addCOM = true;
            }
        }

        return addCOM;
    }

    public IceMaterial getCOMMaterial() {
        IceMaterial comMaterial = null;
        // Only the first CustomMaterialEntity child is used; the result is null when there is
        // none.
        List children = getChildrenByClass(CustomMaterialEntity.class, false);
        if (children.size() > 0) {
            CustomMaterialEntity comFinish = (CustomMaterialEntity) children.get(0);
            comMaterial = comFinish.getMaterial();
        }
        return comMaterial;
    }

    public int getReportLevel(ReportLevelGetter reportPieceCallback) {
        // Any ancestor that passes VeneerTileSetInterfaceFilter fixes the level at 2; otherwise
        // the superclass decides.
        if (getParent(new VeneerTileSetInterfaceFilter()) != null) {
            return 2;
        }
        return super.getReportLevel(reportPieceCallback);
    }

    public void applyChangesFromEditor(String oldValue, PossibleValue possibleValue, Collection<PossibleValue> possibleValues, Collection<String> rulesSource, String sourceClientID) {
        // Marks the nearest listening ancestor modified before the superclass applies the editor
        // change.
        EntityObject listenerParent = getMaterialChangeListenerParent();
        if (listenerParent != null) {
            listenerParent.setModified(true);
        }
        super.applyChangesFromEditor(oldValue, possibleValue, possibleValues, rulesSource, sourceClientID);
    }

    public void modifyCurrentOption() {
        // After the option changes, the proxies for whichever modes the new option enables are
        // registered.
        super.modifyCurrentOption();
        if (isUsingCustomColor()) {
            generateFinishColorProxy();
        }
        if (isUsingImageChooser()) {
            generateFinishImageChooserProxy();
        }
    }

    private void generateFinishColorProxy() {
        String fieldName = getDynamicFinishColorAttribute();
        // check to see if proxy already exists
        AttributeProxy failCheckProxy = Solution.getWorldAttributeProxy().get(fieldName);
        // A proxy is created only when the world map has none under this name, so repeated option
        // changes make no duplicates. The prompt reads "Custom " plus the type description, e.g.
        // "Custom Oak".
        if (failCheckProxy == null) {
            ColorAttributeProxy createDynamicProxy = (ColorAttributeProxy) ICEBroker.createDynamicProxy(getCatalogType(), fieldName, ColorAttributeProxy.class);
            createDynamicProxy.setPrompt("Custom " + getCurrentType().getDescription());
        }
    }

    public String getDynamicFinishColorAttribute() {
        // E.g. a description indicator "WD" gives the attribute name "CUSTOM_WD"; materials whose
        // types share an indicator share the name.
        return "CUSTOM_" + getCurrentType().getDescriptionIndicator();
    }

    private void generateFinishImageChooserProxy() {
        String fieldName = getDynamicFinishImageChooserAttribute();
        // check to see if proxy already exists
        AttributeProxy failCheckProxy = Solution.getWorldAttributeProxy().get(fieldName);
        // Same guard as the colour proxy, and it also creates a ColorAttributeProxy, this time
        // under the name stored in Finish_Texture_Selector_Proxy.
        if (failCheckProxy == null) {
            ColorAttributeProxy createDynamicProxy = (ColorAttributeProxy) ICEBroker.createDynamicProxy(getCatalogType(), fieldName, ColorAttributeProxy.class);
            createDynamicProxy.setPrompt("Custom " + getCurrentType().getDescription());
        }
    }

    public String getDynamicFinishImageChooserAttribute() {
        // Null when the attribute is absent, which is why setLocalVariables checks for null before
        // comparing.
        return getAttributeValueAsString("Finish_Texture_Selector_Proxy");
    }


    public EntityObject getMaterialChangeListenerParent() {
        // Walks up the parent chain and returns the nearest BasicMaterialChangeListener, or null
        // when no ancestor is one.
        if (getParentEntity() != null)
            for (EntityObject current = getParentEntity(); current != null; current = current.getParentEntity()) {
                if (current instanceof BasicMaterialChangeListener) {
                    return current;
                }
            }
        return null;
    }

    public void setMaterialsModified(boolean modified) {
        super.setMaterialsModified(modified);
        // Sets the entity modified to true whatever the argument, which also runs this class's
        // setModified and so notifies every catalog adapter.
        setModified(true);
    }

    protected void setMaterialParentDirty() {
        // Only the nearest TransformableEntity ancestor is marked dirty; with none, nothing
        // happens.
        TransformableEntity parentTE = getParent(TransformableEntity.class);
        if (parentTE != null)
            parentTE.setDirty();
    }

    public void destroy2D() {
        cutFromTree2D();
    }

    public void cutFromTree2D() {
        // Removes the tag painted by draw2DElevation from its 2D parent; the field itself is left
        // set.
        if (elevationReportTag != null)
            elevationReportTag.removeFromParent();
    }

    public void draw2DElevation(int pov, Ice2DContainer pixels, boolean visible, SolutionSetting override) {
        super.draw2DElevation(pov, pixels, visible, override);

        // Tags are drawn only when the direct parent is a BasicTile that asks for fabric cutting
        // tags. The node returned is kept so cutFromTree2D can remove it, and each such redraw
        // replaces the stored reference.
        if (getParent() instanceof BasicTile) {
            BasicTile parentTile = (BasicTile) getParent();
            if (parentTile.shouldDraw2DFabricCuttingElevationTags()) {
                elevationReportTag = FabricCutlistElevationTagPainter.drawElevetionTags(pov, pixels, visible, override, this);
            }
        }
    }

    public boolean isOnRoll() {
        // Defaults to false when Is_On_Roll is absent.
        return getAttributeValueAsBoolean("Is_On_Roll", false);
    }

    /**
     * Gets the boolean value for using CUSTOMCOLOR.
     */
    private boolean isUsingCustomColor() {
        // Both modes can be on together: getXMLImage and getMaterial give priority to the custom
        // colour, while getTextureMapName gives priority to the image chooser.
        return getAttributeValueAsBoolean("UseColorChooser", false);
    }

    private boolean isUsingImageChooser() {
        // Presence of the key alone turns this mode on, whatever its value.
        return containsAttributeKey("Finish_Texture_Selector_Proxy");
    }

    /**
     * @return the default custom color
     */
    private String getDefaultColor() {
        return getAttributeValueAsString("Default_Finish_Color", DEFAULT_CUSTOM_COLOR);
    }


    /**
     * Tracks changes in the proxy fields so those changes can be applied to the local variables which are tied to the inforos.
     *
     * @param attributeValue
     */
    public void setLocalVariables(String attributeValue) {
        // attributeValue is the name of the attribute that changed. When it is the dynamic colour
        // attribute, its value is copied into Custom_Finish_Color, e.g. CUSTOM_WD set to "255,0,0"
        // makes getCustomColor return "255,0,0"; the texture attribute is copied into
        // Custom_Finish_Texture the same way.
        super.setLocalVariables(attributeValue);
        if (getDynamicFinishColorAttribute().equals(attributeValue)) {
            String newColor = getAttributeValueAsString(attributeValue);
            applyChangesForAttribute("Custom_Finish_Color", newColor);
        }
        String finishTextureDescription = getDynamicFinishImageChooserAttribute();
        if (finishTextureDescription != null && finishTextureDescription.equals(attributeValue)) {
            String newTexture = getAttributeValueAsString(attributeValue);
            applyChangesForAttribute("Custom_Finish_Texture", newTexture);
        }
    }

    /**
     * The dynamic colour attribute starts from the current custom colour, and the texture
     * attribute starts from Custom_Finish_Texture, or "Image" when that is absent. Each name is
     * added to the type's priorities at the vector size plus one, e.g. 4 entries give index 5,
     * placing it after the existing ones.
     */
    public void addOnTheFlyAttribute() {
        super.addOnTheFlyAttribute();
        if (isUsingCustomColor()) {
            String customColor = getCustomColor();
            if (customColor == null) {
                customColor = getDefaultColor();
            }
            String fieldName = getDynamicFinishColorAttribute();
            createNewAttribute(fieldName, customColor);
            int newPriorityIndex = getCurrentType().getPriorityVector().size();
            getCurrentType().addPriority(fieldName, 0, newPriorityIndex + 1);
        }
        if (isUsingImageChooser()) {
            String finishTextureValue = getAttributeValueAsString("Custom_Finish_Texture");
            if (finishTextureValue == null) {
                finishTextureValue = "Image";
            }

            String textureFieldName = getDynamicFinishImageChooserAttribute();
            createNewAttribute(textureFieldName, finishTextureValue);
            int newTexturePriorityIndex = getCurrentType().getPriorityVector().size();
            getCurrentType().addPriority(textureFieldName, 0, newTexturePriorityIndex + 1);

        }
    }

    public void removeOnTheFlyAttribute() {
        super.removeOnTheFlyAttribute();
        // Removes both dynamic names, so a later addOnTheFlyAttribute recreates them from the
        // Custom_Finish_* values.
        getAttributeHashMap().remove(getDynamicFinishColorAttribute());
        getAttributeHashMap().remove(getDynamicFinishImageChooserAttribute());
    }

    public void getOnTheFlyAttributes(Collection<Attribute> attributes) {
        super.getOnTheFlyAttributes(attributes);

        // The colour attribute is added only when it exists; the texture attribute is added
        // whenever image-chooser mode is on.
        if (getAttributeObject(getDynamicFinishColorAttribute()) != null) {
            attributes.add(getAttributeObject(getDynamicFinishColorAttribute()));
        }

        if (isUsingImageChooser()) {
            attributes.add(getAttributeObject(getDynamicFinishImageChooserAttribute()));
        }
    }

    public void populateCompareNode(Class theClass, CompareNode node) {

        EntityObject parent = getParentEntity();


        // Adapters add their values first, then a Faceplate parent adds its own, and only then
        // does the superclass populate the node.
        for (IceCatalogAdapter catalogAdapter : PluginManager.getIceCatalogCustomizer().getIceCatalogAdapters()) {

            catalogAdapter.doExtraPopulateCompareNodeForBasicMaterialEntity(parent, node);

        }
        if (parent instanceof Faceplate) {
            ((Faceplate) parent).populateExtraCompareNode(node);
        }
        super.populateCompareNode(theClass, node);
    }

    @Override
    public void setModified(boolean isModified) {
        // Each registered adapter is told after the superclass, with the same flag.
        super.setModified(isModified);

        for (IceCatalogAdapter catalogAdapter : PluginManager.getIceCatalogCustomizer().getIceCatalogAdapters()) {

            catalogAdapter.doSpecialIsModifiedForBasicMaterialEntity(this, isModified);

        }
    }


    /**
     * Determines whether the TypeableEntity is to be included in a Finish Schedule
     *
     * @return true should be added; false should not be added
     */
    public boolean addToFinishSchedule() {
        // Defaults to false when the attribute is absent.
        return getAttributeValueAsBoolean(AttributeNameConstants.ADD_TO_FINISH_SCHEDULE, false) ? true : false;
    }


    @Override
    public String getCostKey() {
        return "O1";
    }

    protected boolean isQuoteVisibleItem() {
        // Non-leaf dmf materials are always shown on the quote, whatever the superclass decides.
        boolean quoteVisibleItem = super.isQuoteVisibleItem();
        if (isForDMF() && !isLeafMaterial()) {
            quoteVisibleItem = true;
        }
        return quoteVisibleItem;
    }

    public float getMaterialLabourFactor() {
        // For dmf materials the labour factor is fixed at 1, replacing the superclass value.
        float factor = super.getMaterialLabourFactor();
        if (isForDMF()) {
            factor = 1f;
        }
        return factor;
    }

    private boolean isForDMF() {
        // Matches "dmf" in any letter case, and needs getManufacturerForQuote to return non-null
        // text.
        return getManufacturerForQuote().equalsIgnoreCase("dmf");
    }

    protected String getDisplayUnitsSymbol() {
        // The three unit getters below all return an empty string for dmf materials and the
        // superclass value otherwise.
        String displayUnitsSymbol = super.getDisplayUnitsSymbol();
        if (isForDMF()) {
            displayUnitsSymbol = "";
        }
        return displayUnitsSymbol;
    }

    protected String getDisplayUnitsName() {
        String displayUnitsSymbol = super.getDisplayUnitsName();
        if (isForDMF()) {
            displayUnitsSymbol = "";
        }
        return displayUnitsSymbol;
    }

    protected String getQuoteDisplayUnits() {
        String quoteDisplayUnits = super.getQuoteDisplayUnits();
        if (isForDMF()) {
            quoteDisplayUnits = "";
        }
        return quoteDisplayUnits;
    }

    /**
     * Returns this entity when it has Material_Description or is a leaf. Otherwise it returns the
     * first child from getChildren that has the key or is a leaf BasicMaterialEntity, or null when
     * none qualifies.
     */
    protected TypeableEntity findMaterialDescription() {
        TypeableEntity materialDescription = null;
        Iterator allChildren = getChildren();
        if (containsAttributeKey("Material_Description") || isLeafMaterial()) {
            materialDescription = this;
        }
        while (allChildren.hasNext() && materialDescription == null) {
            EntityObject tempChild = (EntityObject) allChildren.next();
            if (tempChild.containsAttributeKey("Material_Description")) {
                materialDescription = (TypeableEntity) tempChild;
            } else if (tempChild instanceof BasicMaterialEntity && ((BasicMaterialEntity) tempChild).isLeafMaterial()) {
                materialDescription = (TypeableEntity) tempChild;
            }
        }
        return materialDescription;
    }

    private boolean isLeafMaterial() {
        // A leaf material is one whose catalog type is finish or com; getDescriptionText,
        // isQuoteVisibleItem and findMaterialDescription all branch on this.
        return getCatalogType() == CatalogOptionObject.Type.finish || getCatalogType() == CatalogOptionObject.Type.com;
    }

    public boolean isReportAsATileSetAndHorizontalTile() {
        return false;
    }

    @Override
    public boolean isIgnoredInReport() {
        return false;
    }
}
