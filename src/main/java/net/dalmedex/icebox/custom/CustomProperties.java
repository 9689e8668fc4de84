/*
 * Holds editable data for a customizable entity or tile/panel and saves and loads it as XML. The
 * data is a string property map with named accessors, a finish substitution map, 2D and 3D asset
 * and quote image resources, and a transform for each asset. Property setters do not write
 * directly: setProperty stages edits in a separate copy that the getters never read, so callers
 * must call commit() to apply them or rollback() to drop them. The finish map, files and
 * transforms change at once through their holders. writeToXML and readFromXML use the same element
 * layout, and equals and hashCode cover only the committed state.
 */
package net.dalmedex.icebox.custom;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.undo.iceobjects.FileWithUndo;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.TransformWithUndo;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.NamedNodeMap;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;

import org.apache.log4j.Logger;

/**
 * A CustomProperties holds the custom properties for entities and tile/panels as required
 */
public class CustomProperties {

    private static final Logger logger = Logger.getLogger(CustomProperties.class);

    /**
     * Each key is stored in the properties map and written as the key attribute in XML, so
     * renaming a value would stop previously saved entries from matching.
     */
    private static final String PRODUCT_NAME_KEY = "productName";
    private static final String PRODUCT_NUMBER_KEY = "productNumber";
    private static final String DESCRIPTION_KEY = "description";
    private static final String PRICE_KEY = "price";
    private static final String QUOTE_KEY = "quote";
    private static final String DXF_UNIT = "dxfUnit";
    private static final String CENTER_3D_GEOMETRY = "center3DGeometry";
    private static final String QUOTE_HEADING = "quoteHeading";
    private static final String QUOTE_SUB_HEADING = "quoteSubHeading";
    private static final String CATALOG_NAME = "catalogName";
    private static final String USE_DEFAULT_QUOTE_ICON_PROPERTY = "useDefaultQuoteIcon";

    // the map to hold the properties on this custom properties
    private Map<String, String> properties;           // String -> String
    /**
     * Written as Mapping elements with shape and alt attributes; changed directly, never staged
     * through changes.
     */
    private Map<String, String> finishMap;            // original Match -> Alt
    /**
     * Staged copy of properties, created by the first setProperty call after a commit or rollback;
     * null means no pending edits. Getters never read it, so a value that was set stays invisible
     * until commit().
     */
    private Map<String, String> changes;

    // the files, and transforms for viewing the files in 3d
    private FileWithUndo asset3D;
    private TransformWithUndo asset3DTransform;
    private FileWithUndo asset2D;
    private TransformWithUndo asset2DTransform;
    private FileWithUndo quoteImage;

    // if the model should be recentered in the canvas
    private boolean centerChanged = false;

    /**
     * Starts with empty maps, empty file holders and default transforms; changes stays null until
     * the first setter call.
     */
    public CustomProperties() {
        properties = new HashMapWithUndo<String, String>();
        finishMap = new HashMapWithUndo<String, String>();
        this.asset3D = new FileWithUndo();
        this.asset2D = new FileWithUndo();
        this.quoteImage = new FileWithUndo();
        asset3DTransform = new TransformWithUndo();
        asset2DTransform = new TransformWithUndo();
    }

    /**
     * Copies the committed properties and finish map into fresh maps and wraps the other object's
     * resources and transforms in new holders. Pending changes and the centerChanged flag are not
     * carried over, so an uncommitted edit on the source is absent from the copy.
     */
    public CustomProperties(CustomProperties copyProperties) {

        properties = new HashMapWithUndo<String, String>();
        properties.putAll(copyProperties.getProperties());

        finishMap = new HashMapWithUndo<String, String>();
        finishMap.putAll(copyProperties.getFinishMap());

        this.asset3D = new FileWithUndo(copyProperties.get3DFile());
        this.asset2D = new FileWithUndo(copyProperties.get2DFile());
        this.quoteImage = new FileWithUndo(copyProperties.getQuoteImageFile());

        asset3DTransform = new TransformWithUndo(copyProperties.asset3DTransform);
        asset2DTransform = new TransformWithUndo(copyProperties.asset2DTransform);
    }

    /**
     * True after any setCenter3DModel call, even one later rolled back or one that sets the
     * current value; stays true until resetCenterChanged().
     */
    public boolean hasCenterChanged() {
        return centerChanged;
    }

    public void resetCenterChanged() {
        centerChanged = false;
    }

    public String getCenter3DModel() {
        // returns null if there is no value
        return getProperty(CENTER_3D_GEOMETRY);
    }

    /**
     * Example: a committed "TRUE" gives true, "yes" gives false through Boolean.parseBoolean, and
     * no committed value gives defaultValue.
     */
    public boolean getCenter3DModelAsBoolean(boolean defaultValue) {
        String value = getCenter3DModel();
        if (value == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * The flag is raised at once, but the value only reaches properties on commit(); a null value
     * stages removal of the key.
     */
    public void setCenter3DModel(String val) {
        centerChanged = true;
        setProperty(CENTER_3D_GEOMETRY, val);
    }

    /**
     * Gets the catalog name
     * @return the catalog name
     */
    public String getCatalogName() {
        return getProperty(CATALOG_NAME);
    }

    /**
     * Sets the catalog name
     * @param catalog the catalog name
     */
    public void setCatalogName(String catalog) {
        setProperty(CATALOG_NAME, catalog);
    }

    public String getQuoteHeading() {
        return getProperty(QUOTE_HEADING);
    }

    public void setQuoteHeading(String quoteHeading) {
        setProperty(QUOTE_HEADING, quoteHeading);
    }

    public String getQuoteSubHeading() {
        return getProperty(QUOTE_SUB_HEADING);
    }

    public void setQuoteSubHeading(String quoteSubHeading) {
        setProperty(QUOTE_SUB_HEADING, quoteSubHeading);
    }

    public String getProductName() {
        return getProperty(PRODUCT_NAME_KEY);
    }

    public void setProductName(String productName) {
        setProperty(PRODUCT_NAME_KEY, productName);
    }

    public String getDescription() {
        return getProperty(DESCRIPTION_KEY);
    }

    public void setDescription(String description) {
        setProperty(DESCRIPTION_KEY, description);
    }

    public String getProductNumber() {
        return getProperty(PRODUCT_NUMBER_KEY);
    }

    public void setProductNumber(String productNumber) {
        setProperty(PRODUCT_NUMBER_KEY, productNumber);
    }

    public String getPrice() {
        return getProperty(PRICE_KEY);
    }

    public void setPrice(String price) {
        setProperty(PRICE_KEY, price);
    }

    public String getQuote() {
        return getProperty(QUOTE_KEY);
    }

    public void setQuote(String quote) {
        setProperty(QUOTE_KEY, quote);
    }

    public IceResource getQuoteImageFile() {
        return quoteImage.getValue();
    }

    public void setQuoteImageFile(IceResource image) {
        quoteImage.setValue(image);
    }

    public IceResource get3DFile() {
        return asset3D.getValue();
    }

    public void set3DFile(IceResource asset3dFile) {
        this.asset3D.setValue(asset3dFile);
    }

    /**
     * Gets the 2d image file, or null if there is no image file
     * @return the image file, or null if there is no 2d image
     */
    public IceResource get2DFile() {
        return asset2D.getValue();
    }

    /**
     * Sets the 2d image file
     * @param image the image file
     */
    public void set2DFile(IceResource image) {
        asset2D.setValue(image);
    }

    public void set3DTransform(Vector3f translation, Vector3f rotation, Vector3f scale) {
        asset3DTransform.setTransform(translation, rotation, scale);
    }

    /**
     * Swaps the whole holder object; it is private and its only caller is readFromXML, which
     * installs a parsed transform.
     */
    private void set3DTransform(TransformWithUndo trans) {
        asset3DTransform = trans;
    }

    /**
     * Fills the three caller-supplied vectors with set(...), so the caller keeps its own
     * instances; none of them may be null.
     */
    public void get3DTransform(Vector3f translation, Vector3f rotation, Vector3f scale) {
        translation.set(asset3DTransform.getTranslation());
        rotation.set(asset3DTransform.getRotation());
        scale.set(asset3DTransform.getScale());
    }

    public Matrix4f get3DTransform() {
        return asset3DTransform.getMatrix();
    }

    public void set2DTransform(Vector3f translation, Vector3f rotation, Vector3f scale) {
        asset2DTransform.setTransform(translation, rotation, scale);
    }

    public void get2DTransform(Vector3f translation, Vector3f rotation, Vector3f scale) {
        translation.set(asset2DTransform.getTranslation());
        rotation.set(asset2DTransform.getRotation());
        scale.set(asset2DTransform.getScale());
    }

    private void set2DTransform(TransformWithUndo trans) {
        asset2DTransform = trans;
    }

    public Matrix4f get2DTransform() {
        return asset2DTransform.getMatrix();
    }

    /**
     * Returns the dxf unit, or the default (inch) if not set
     * @return the dxf unit value
     */
    public Unit getDXFUnit() {
        // Reads committed properties directly. A stored name must match a Unit constant exactly,
        // because Unit.valueOf throws IllegalArgumentException otherwise; setDXFUnit stores
        // unit.name(), so values written by it always read back.
        String dxfUnit = properties.get(DXF_UNIT);
        return dxfUnit == null ? Unit.inch : Unit.valueOf(dxfUnit);
    }

    /**
     * Sets the dxf unit
     *
     * @param unit the unit value
     */
    public void setDXFUnit(Unit unit) {
        setProperty(DXF_UNIT, unit.name());
    }

    /**
     * Does this use the default quote icon
     * @return true if it does, false otherwise
     */
    public boolean isUsingDefaultQuoteIcon() {
        // The comparison ignores case, and a missing value counts as false.
        return "true".equalsIgnoreCase(getProperty(USE_DEFAULT_QUOTE_ICON_PROPERTY));
    }

    /**
     * Sets if this entity/tile/panel uses the default quote icon
     *
     * @param defaultQuoteIcon if this uses the default quote icon
     */
    public void setUsingDefaultQuoteIcon(boolean defaultQuoteIcon) {
        // Stored as the string "true" or "false" through the staged path, so it needs commit()
        // before isUsingDefaultQuoteIcon sees it.
        setProperty(USE_DEFAULT_QUOTE_ICON_PROPERTY, defaultQuoteIcon + "");
    }

    public Map<String, String> getProperties() {
        // Builds a fresh HashMap of committed entries only; changes to it do not reach this
        // object, and staged edits are absent.
        Map<String, String> result = new HashMap<String, String>();
        for (String key : properties.keySet()) {
            String value = properties.get(key);
            result.put(key, value);
        }
        return result;
    }

    public void clearFinishMap() {
        finishMap.clear();
    }

    /**
     * Merges into the existing mapping rather than replacing it; call clearFinishMap() first to
     * replace it. Takes effect at once, without commit().
     */
    public void setFinishMap(Map<String, String> mapping) {
        finishMap.putAll(mapping);
    }

    public Map<String, String> getFinishMap() {
        // Detached copy; changing it leaves the stored mapping untouched.
        Map<String, String> copy = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : finishMap.entrySet()) {
            copy.put(entry.getKey(), entry.getValue());
        }
        return copy;
    }

    /**
     * Returns the substitute for one original finish name, or null if none is mapped.
     */
    public String getFinishMap(String original) {
        return finishMap.get(original);
    }

    /**
     * The first call after a commit or rollback snapshots all committed properties into changes,
     * so later calls edit a full copy that commit() can swap in whole. Example: with {price=10}
     * committed, setProperty("price", null) then setProperty("quote", "A") leaves changes as
     * {quote=A}, and commit() makes that the committed map.
     */
    private final void setProperty(String key, String value) {
        if (changes == null) {
            changes = new HashMap<String, String>(properties);
        }
        if (value == null) {
            changes.remove(key);
        } else {
            changes.put(key, value);
        }
    }

    /**
     * Discards all staged edits and leaves properties untouched, so the next setter starts a new
     * snapshot. centerChanged is not reset.
     */
    public final void rollback() {
        changes = null;
    }

    public final void commit() {
        // The equals check skips the clear and putAll when nothing differs, so a commit without
        // real changes writes nothing to properties.
        if (changes != null && !changes.equals(properties)) {
            properties.clear();
            properties.putAll(changes);
        }
        // Cleared in both cases so that the next setter takes a fresh snapshot of the
        // now-committed map.
        changes = null;
    }

    /**
     * Reads committed values only and yields null for a missing key; values staged by setProperty
     * are not visible here.
     */
    private final String getProperty(String key) {
        String result = properties.get(key);
        return result == null ? null : result;
    }

    /**
     * Writes committed properties, not staged ones, and the finish mapping as attribute-only
     * elements, then the resource files, then both transforms as text, all inside one
     * CustomProperties element. readFromXML looks sections up by name, so it needs each section
     * but not this order.
     */
    public void writeToXML(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
        writer.writeElement("CustomProperties");
        writer.writeElement("Properties");
        for (String key : properties.keySet()) {
            String value = properties.get(key);
            // The attributes are added before the element that carries them is written, so each
            // pair must come before its writeElement call.
            writer.addAttribute("key", key);
            writer.addAttribute("value", value);
            writer.writeElement("Property", true);
        }
        writer.closeElement("Properties");

        writer.writeElement("FinishMapping");
        for (String from : finishMap.keySet()) {
            String to = finishMap.get(from);
            writer.addAttribute("shape", from);
            writer.addAttribute("alt", to);
            writer.writeElement("Mapping", true);
        }
        writer.closeElement("FinishMapping");

        // The files element is always written, even when empty, because readFromXML throws if it
        // is missing; each absent resource is left out.
        writer.writeElement("files");
        IceResource file3d = asset3D.getValue();
        if (file3d != null) {
            fileWriter.addIceResource(writer, "asset3D", file3d);
        }
        IceResource file2d = asset2D.getValue();
        if (file2d != null) {
            fileWriter.addIceResource(writer, "asset2D", file2d);
        }
        IceResource quote = quoteImage.getValue();
        if (quote != null) {
            fileWriter.addIceResource(writer, "quoteImage", quote);
        }
        writer.closeElement("files");

        // Both transforms are always written because readFromXML throws when either one is
        // missing.
        writer.writeTextElement("asset3DTransform", asset3DTransform.toXMLString());
        writer.writeTextElement("asset2DTransform", asset2DTransform.toXMLString());

        writer.closeElement("CustomProperties");
    }

    /**
     * Returns null when node has no CustomProperties child. Throws IOException when that child
     * lacks Properties, FinishMapping, files or either transform, when any Property child lacks
     * key or value, or when any Mapping child lacks shape or alt.
     */
    public static CustomProperties readFromXML(Node node, PersistentFileManager.FileReader reader) throws IOException {

        Node cpNode = XmlFileUtilities.findChildNodeByName("CustomProperties", node);
        if (cpNode == null) {
            return null;
        }

        CustomProperties customProperties = new CustomProperties();

        Node propertiesNode = XmlFileUtilities.findChildNodeByName("Properties", cpNode);
        if (propertiesNode == null) {
            throw new IOException("Invalid data, missing properties node");
        }

        NodeList propertyList = propertiesNode.getChildNodes();
        for (int i = 0; i < propertyList.getLength(); i++) {
            Node property = propertyList.item(i);
            NamedNodeMap attributes = property.getAttributes();
            Node keyNode = attributes.getNamedItem("key");
            Node valueNode = attributes.getNamedItem("value");
            if (keyNode == null) {
                throw new IOException("Invalid property data in custom properties. Missing key for property");
            }
            if (valueNode == null) {
                throw new IOException("Invalid property data in custom properties. Missing value for property");
            }

            // Properties pass through the staged setter, and the single commit() below copies them
            // in at once; without that commit the loaded values would stay in changes and every
            // getter would return null.
            customProperties.setProperty(keyNode.getNodeValue(), valueNode.getNodeValue());
        }

        customProperties.commit();

        Node finishNode = XmlFileUtilities.findChildNodeByName("FinishMapping", cpNode);
        if (finishNode == null) {
            throw new IOException("Invalid data, missing finish mapping node");
        }
        NodeList finishList = finishNode.getChildNodes();
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < finishList.getLength(); i++) {
            Node mapping = finishList.item(i);
            NamedNodeMap attributes = mapping.getAttributes();
            Node shapeNode = attributes.getNamedItem("shape");
            Node alternativeNode = attributes.getNamedItem("alt");
            if (shapeNode == null) {
                throw new IOException("Invalid finish map data. Missing shape name for finish map");
            }
            if (alternativeNode == null) {
                throw new IOException("Invalid finish map data. Missing alt name for finish map");
            }
            map.put(shapeNode.getNodeValue(), alternativeNode.getNodeValue());
        }
        // The new object's finish map is empty, so this merge amounts to a plain load.
        customProperties.setFinishMap(map);

        Node filesNode = XmlFileUtilities.findChildNodeByName("files", cpNode);
        if (filesNode == null) {
            throw new IOException("Invalid property data in custom properties. Missing files node");
        }

        customProperties.set3DFile(reader.getResource("asset3D", filesNode, false));
        customProperties.set2DFile(reader.getResource("asset2D", filesNode, false));
        customProperties.setQuoteImageFile(reader.getResource("quoteImage", filesNode, false));
        String asset3DTransform = XmlFileUtilities.getChildElementValue("asset3DTransform", cpNode);
        if (asset3DTransform == null) {
            throw new IOException("Invalid property data in custom properties. Missing 3d transform");
        }
        String asset2DTransform = XmlFileUtilities.getChildElementValue("asset2DTransform", cpNode);
        if (asset2DTransform == null) {
            throw new IOException("Invalid property data in custom properties. Missing 2d transform");
        }

        // Replaces the default transform holders made by the constructor with ones parsed from the
        // stored text.
        customProperties.set3DTransform(TransformWithUndo.buildFromXMLString(asset3DTransform));
        customProperties.set2DTransform(TransformWithUndo.buildFromXMLString(asset2DTransform));

        return customProperties;
    }

    public Vector3f get3DTranslation() {
        return asset3DTransform.getTranslation();
    }

    public Vector3f get3DRotation() {
        return asset3DTransform.getRotation();
    }

    public Vector3f get3DScale() {
        return asset3DTransform.getScale();
    }

    public Vector3f get2DTranslation() {
        return asset2DTransform.getTranslation();
    }

    public Vector3f get2DRotation() {
        return asset2DTransform.getRotation();
    }

    public Vector3f get2DScale() {
        return asset2DTransform.getScale();
    }

    /**
     * Compares committed properties, finish map, the three resource holders and both transforms,
     * and stops at the first mismatch. Staged changes and centerChanged are ignored, so two
     * objects with different pending edits can still be equal.
     */
    public boolean equals(Object obj) {

        boolean result = false;
        if (obj != null && obj instanceof CustomProperties) {
            CustomProperties other = (CustomProperties) obj;
            result = properties.equals(other.properties);
            if (result) {
                result = finishMap.equals(other.finishMap);
            }
            if (result) {
                result = asset3D.equals(other.asset3D);
            }
            if (result) {
                result = asset3DTransform.equals(other.asset3DTransform);
            }
            if (result) {
                result = asset2D.equals(other.asset2D);
            }
            if (result) {
                result = asset2DTransform.equals(other.asset2DTransform);
            }
            if (result) {
                result = quoteImage.equals(other.quoteImage);
            }
        }

        return result;
    }

    /**
     * Multiplies the hash codes of the same seven members that equals compares, so equal objects
     * hash equally. int multiplication wraps on overflow, and a zero from any member makes the
     * whole product zero.
     */
    public int hashCode() {
        return properties.hashCode() * finishMap.hashCode() * asset3D.hashCode() * asset3DTransform.hashCode() *
                asset2D.hashCode() * asset2DTransform.hashCode() * quoteImage.hashCode();
    }
}
