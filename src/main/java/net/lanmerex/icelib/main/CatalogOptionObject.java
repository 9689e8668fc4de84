/*
 * Represents a single option loaded from a catalog and links it to that catalog's attribute maps,
 * insertion points, snap points and alternate shape names. mapDynamicAttribute resolves an
 * attribute for typed data through the catalog's attribute maps. getIcePlanGVTObject loads the
 * option's vector graphic once and records its svgName, which the base-point and snap-point
 * lookups later use as their key. A single missing-graphic object is cached statically and shared
 * by every instance. Structural options and defaults stay null until set, and their getters return
 * fresh empty collections while unset.
 */
package net.lanmerex.icelib.main;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.utils.GVTLibrary;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.dalmedex.icebox.catalog.Default;
import net.dalmedex.icebox.catalog.StructuralOption;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;

import org.apache.log4j.Logger;

public class CatalogOptionObject extends OptionObject {

    private static Logger logger = Logger.getLogger(CatalogOptionObject.class);

    /**
     * The kind of catalog data an option stands for; the id is the text kept in catalog_type
     * columns and in "catalogType" tags.
     */
    public static enum Type {
        unknown, part, type, com, finish, grade, multiple;

        public String getId() {
            return name();
        }

        /**
         * The type whose id equals the text, ignoring case; unknown for null or any other text.
         */
        public static Type getType(String id) {
            // The text is trimmed and matched without regard to case, so " PART " gives part.
            if (id != null) {
                for (Type type : values()) {
                    if (type.getId().equalsIgnoreCase(id.trim()))
                        return type;
                }
            }
            return unknown;
        }
    }

    private Catalog catalog;

    private boolean isAvailable;

    private boolean hasLoadedRequiredTypes;

    private boolean isPart;

    private String svgName;
    private String partName;

    private Map<String, StructuralOption> structuralOptions;
    private List<Default> defaults;

    /**
     * Construct a basic OptionObject with no relationships.
     * 
     * @param catalog The catalog this object belongs to.
     * @param partName The part name of this object.
     * @param id The id of this object.
     */
    public CatalogOptionObject(String id, String partName, Catalog catalog) {
        super(id);
        this.catalog = catalog;
        this.partName = partName;
        hasLoadedRequiredTypes = false;
        svgName = "";
        isPart = false;
        isAvailable = true;
    }

    /**
     * Returns the catalog's attribute maps for the given type, or an empty set if the type is null.
     */
    public SortedSet<AttributeMap> getAttributeMappings(Type type) {
        if (type == null)
            return new TreeSet<AttributeMap>();
        return catalog.getAttributeMap(type);
    }

    public Attribute mapDynamicAttribute(String id, OptionObject object, TypeableEntity data) {
        Type type = Catalog.getCatalogType(data);
        Attribute value = null;
        // A null or unknown type skips the lookup entirely, and the method returns null.
        if (type != null && type != Type.unknown) {
            boolean undoOn = UndoManager.isUndoOn();
            value = null;
            // Undo is switched off while copies are made and attributes are built, and the finally
            // block restores the earlier setting even if a mapping throws.
            UndoManager.setUndoOn(false);
            try {
                SortedSet<AttributeMap> map = catalog.getAttributeMap(type);
                // Maps are tried in the sorted set's order. The first map whose mapped id matches
                // and that yields a non-null attribute wins.
                for (AttributeMap mapping: map) {
                    if (mapping.getMappedId().equals(id)) {
                        if (mapping.getType() == AttributeMap.Type.reference) {
                            // A reference map works on a clone of the data that is hung under the
                            // same parent and switched to the given option. This lets the
                            // attribute be read as it would be with that option, while the
                            // original data is left unchanged.
                            TypeableEntity partCopy = (TypeableEntity) data.clone();
                            partCopy.setParent((DefaultMutableTreeNode)data.getParent());
                            partCopy.setCurrentOption(object);
                            if (partCopy instanceof BasicCatalogOption) {
                                ((BasicCatalogOption)partCopy).handleDynamicAttributes();
                            }
                            value = partCopy.getAttributeObject(id);
                            // If the copy has no attribute under the id, the map builds one from
                            // the copy.
                            if (value == null) {
                                value = mapping.getAttribute(catalog, partCopy);
                            }
                        } else {
                            value = mapping.getAttribute(catalog, data);
                        }
                        if (value != null)
                            break;
                    } // if
                } // for
            } finally {
                UndoManager.setUndoOn(undoOn);
            }
        }
        return value;
    }

    public final static String getDynamicAttribute(String id, OptionObject object, TypeObject parentType) {
        String dynamicAttribute = object.getAttributeValueAsString(id);
        // Falls back to the generic attribute container for the parent type, read through the
        // world attribute proxy registered under the same id. The result stays null when neither
        // source has a value.
        if (dynamicAttribute == null) {
            GenericAttributeContainer container = Solution.getGenericAttribute(parentType, object);
            if (container != null) {
                AttributeProxy proxy = Solution.getWorldAttributeProxy().get(id);
                dynamicAttribute = container.getAttribute(proxy);
            }
        }
        return dynamicAttribute;
    }

    @Override
    public IceGVTObject getIcePlanGVTObject() {
        if (!hasGVTObject()) {
            Attribute pathAttribute = getAttributeObject("SVG_Path");
            Attribute svgAttribute = getAttributeObject("SVG_File");
            File svgFile = null;

            // A graphic file is used only when both the path and file attributes exist and the
            // joined, processed path names a readable file.
            if (svgAttribute != null && pathAttribute != null) {
                svgFile = new File(Resource.processPath(pathAttribute.getValueAsString() + svgAttribute.getValueAsString()));
                if (!svgFile.canRead()) {
                    svgFile = null;
                }
            }

            String SKU = getAttributeValueAsString("Base_SKU");
            String PN = getAttributeValueAsString("PN");
            // With no readable file, a missing-graphic object is used only if the option has a
            // usable SKU (not absent and not "TBD") or a PN. Otherwise the GVT object is left as
            // it was.
            if (svgFile == null && (SKU == null || SKU.equalsIgnoreCase("TBD")) && PN == null) {
                // no graphic
            } else if (svgFile == null) {
                iceGVTObject = getMissingGVTObject();
            } else {
                // Lower-cases the file name and removes ".svg", so "Desk.SVG" becomes "desk". This
                // name is the key for the insertion-point and snap-point lookups.
                svgName = svgFile.getName().toLowerCase().replace(".svg", "");
            }
            if (svgFile != null) {
                iceGVTObject = GVTLibrary.getGVTObject(svgFile.toURI().toString());
                if (iceGVTObject != null && svgName != null) {
                    // getSVGBasePoint reads svgName and the GVT object, so both are set before the
                    // insertion point is computed here.
                    iceGVTObject.setInsertionPoint(getSVGBasePoint());
                    iceGVTObject.setCatalogGVT(true);
                }
            }
        }
        return iceGVTObject;
    }

    ///////////////////////////////////////////////////
    //                 GVT HANDLING
    ///////////////////////////////////////////////////

    private static IceGVTObject missingGVT;
    
    public static IceGVTObject getMissingGVTObject() {
        if (missingGVT == null) {
            // Loaded on first use and cached statically, so every option without its own graphic
            // shares this one object.
            missingGVT = GVTLibrary.getGVTObject(new File(Path.MISSING_GRAPHIC).toURI().toString());
        } // if
        return missingGVT;
    }

    @Override
    public void cleanupGVTObject() {
        super.cleanupGVTObject();
        // Clearing cleans up the shared missing graphic for every instance, and the next call to
        // getMissingGVTObject loads it again.
        if(missingGVT != null) {
            missingGVT.cleanup();
            missingGVT = null;
        }
    }

    /**
     * Used to determine the GVT (vector) image size.
     */
    public Rectangle2D.Float getSVGDimensions() {
        if (hasGVTObject()) {
            return iceGVTObject.getSVGDimensions();
        } // if

        // Without a graphic, a 1 by 1 rectangle at the origin is returned.
        return new Rectangle2D.Float(0, 0, 1, 1);
    }

    /**
     * Returns the point, relative to 0,0 that the SVG's origin should be located when loaded in a drawing.
     */
    public Point3f getSVGBasePoint() {
        Point3f returnPoint = new Point3f();
        if (hasGVTObject()) {
            String path = getAttributeValueAsString("SymbolFolder");
            // The SymbolFolder attribute, when present, narrows the catalog lookup to that folder.
            Point3f insertionPoint = path != null ? catalog.getInsertionPoint(path, svgName) : catalog.getInsertionPoint(svgName);

            // To determine insertion point we calculate the offset distance between the
            // svg dimensions and the insertion point. This will work even if the insertion
            // point is outside of the svg dimensions and still be consistent.
            returnPoint.x = iceGVTObject.getSVGDimensions().x - insertionPoint.x;
            // For example, SVG bounds at x=10, y=20 with an insertion point of (4, 5) give a base
            // point of (6, 15). With no graphic the point stays at (0, 0, 0).
            returnPoint.y = iceGVTObject.getSVGDimensions().y - insertionPoint.y;
        } // if
        return returnPoint;
    }

    public List<Point3f> getSVGSnapPoints() {
        List<Point3f> returnPoints = new LinkedList<Point3f>();
        if (hasGVTObject()) {
            String path = getAttributeValueAsString("SymbolFolder");
            Point3f insertionPoint = path != null ? catalog.getInsertionPoint(path, svgName) : catalog.getInsertionPoint(svgName);

            List<Point3f> illustratorPoints = path != null ? catalog.getSnapPoints(path, svgName) : catalog.getSnapPoints(svgName);
            for (Point3f point: illustratorPoints) {
                // Each snap point is shifted so the insertion point becomes the origin: (12, 8)
                // with an insertion point of (4, 5) becomes (8, 3, 0).
                returnPoints.add(new Point3f(point.x - insertionPoint.x, point.y - insertionPoint.y, 0));
            }
        } // if
        return returnPoints;
    }

    public String getCatalogName() {
        return catalog.getName();
    }
    
    public String getCatalogDatabase() {
        return catalog.getDatabaseName();
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String name) {
        partName = name;
    }
    
    @Override
    public final CatalogOptionObject getCatalogPart() {
        return this;
    }
    
    @Override
    public final void setCatalogPart(CatalogOptionObject part) {
        // a catalog option is its own catalog part
    }

    @Override
    public Catalog getCatalog() {
        return catalog;
    }

    public TableOfContents getTableOfContents() {
        return catalog.getTableOfContents(partName);
    }

    public boolean hasLoadedRequiredTypes() {
        return hasLoadedRequiredTypes;
    }

    public void setRequiredTypesLoaded() {
        hasLoadedRequiredTypes = true;
    }

    public boolean isPart() {
        return isPart;
    }

    public void setPart(boolean part) {
        isPart = part;
    }

    @Override
    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public boolean hasStructuralOptions() {
        return structuralOptions != null;
    }

    public Map<String, StructuralOption> getStructuralOptions() {
        // An unset value gives a new empty map each call, so changes to it are not kept.
        // hasStructuralOptions tells unset apart from an empty map.
        return structuralOptions == null ? new HashMap<String, StructuralOption>() : structuralOptions;
    }

    public void setStructuralOptions(Map<String, StructuralOption> structuralOptions) {
        this.structuralOptions = structuralOptions;
    }

    public boolean hasDefaults() {
        return defaults != null;
    }

    public List<Default> getDefaults() {
        // An unset value gives a new empty list each call, so changes to it are not kept.
        // hasDefaults tells unset apart from an empty list.
        return defaults == null ? new LinkedList<Default>() : defaults;
    }

    public void setDefaults(List<Default> defaults) {
        this.defaults = defaults;
    }

    @Override
    public String formatFinishMap(String fieldValue, String idValue, boolean isOverride) {
        String name = "";
        int index = idValue.indexOf("_UV");
        if (isOverride) {
            name = idValue;
        } else {
            // Without an override, the name is cut before the first "_UV": "Oak_UV3" gives "Oak".
            // With an override, the whole id is kept.
            name = index != -1 ? idValue.substring(0, index) : idValue;
        }
        PartModelPair pair = new PartModelPair(partName, fieldValue);
        return catalog.getAlternateShapeName(pair, idValue, name);
    }
}
