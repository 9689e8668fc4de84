/*
 * Static helpers for entities that carry custom properties. updateViews queues a re-solve and a
 * 2D/3D view refresh on the ICE event queue. calculateCenterOffset and calculateModelMinMax walk a
 * scene graph to find the bounding box and the offset that centres it. The XML helpers hand off to
 * CustomProperties, and the validate methods test-load 3D and DXF files through the shared
 * AssetCache. The quote helpers gather distinct catalog, heading and sub-heading strings over the
 * current solution, each through a fallback chain. populateCompareNode records only custom values
 * that differ from the entity's own.
 */
package net.dalmedex.icebox.custom.Utilities;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.filehandling.exceptions.UnRecoverableIceException;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.TypeableEntityFilter;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.custom.CustomProperties;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icebox.utilities.DXFContainer;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransformGroup;

public class CustomObjectUtilities {

    /**
     * Used only by validate3D and validateDXF to log asset load failures before they report false.
     */
    private static Logger logger = Logger.getLogger(CustomObjectUtilities.class);
    
    /**
     * The pattern gives at least one integer digit and exactly two decimals, so 12.5 formats as
     * "12.50" and 0.3 as "0.30"; populateCompareNode relies on this to compare prices as strings.
     */
    public static final NumberFormat PRICE_VALUE_FORMAT = new DecimalFormat("############0.00");

    /**
     * Sets the shared static format, not instance state; the minimums set here are the ones the
     * pattern already implies, so the output is the same whether or not an instance was ever
     * built.
     */
    public CustomObjectUtilities() {
        PRICE_VALUE_FORMAT.setMinimumFractionDigits(2);
        PRICE_VALUE_FORMAT.setMinimumIntegerDigits(1);
    }

    /**
     * Returns at once; the work runs later as one task on ICEEventQueue, not on the caller's
     * thread. Inside the task the solve runs before either refresh, so both views redraw from the
     * newly solved data.
     */
    public static void updateViews(final boolean reSolve, final boolean update3D, final boolean unused,
                                   final boolean update2D, final CustomizableEntity entity) {

        ICEEventQueue.scheduleEvent(new IceQueueExecutable(
                "Solve CustomizableEntity Thread") {
            public void executeTask() {
                
                // The write lock on the entity's solution is held across setModified and solve;
                // the finally block releases it even when solve throws, so later solves are not
                // blocked.
                if (reSolve) {
                    Solution sol = entity.getSolution();
                    try {
                        sol.getWriteLock();
                        entity.setModified(true);
                        entity.solve();
                        
                    } finally {
                        sol.releaseWriteLock();
                    }
                }
                
                // The 2D render panel belongs to the box application, so the 2D refresh is skipped
                // when that application is not running.
                if (update2D && IceApp.isBoxRunning()) {
                    IceBoxApp.getMainPanel().getRender2D().dataModelChanged(null);
                }

                if (update3D) {
                    // The entity is marked dirty before the viewer is notified so the notification
                    // rebuilds it. getControlView3D may return null, and then only the dirty mark
                    // is kept.
                    ControlView3D.setDirty3D((EntityObject) entity);
                    ControlView3D controlView3D = ControlView3D.getControlView3D();

                    if (controlView3D != null) {
                        controlView3D.dataModelChanged(null);
                    }
                }
            }
        });
    }

    /**
     * Stores the flag as the string "true" or "false"; entities without custom properties are left
     * unchanged.
     */
    public static void setCenterModelAboutItsRefPoint(CustomizableEntity entity, boolean enable) {
        if (entity.isCustomized()) {
            entity.getCustomProperties().setCenter3DModel("" + enable);
        }
    }

    /**
     * Resets translation to zero, scale to 1 and rotation to zero, except for an ASE file. The
     * extension check ignores case, so "chair.AsE" matches and gets a 90 degree (about 1.5708 rad)
     * rotation about x.
     */
    public static void resetCustomRotationScale(CustomizableEntity entity) {
        if (entity.isCustomized()) {
            CustomProperties customProperties = entity.getCustomProperties();

            Vector3f rotate = new Vector3f();

            IceResource res = customProperties.get3DFile();
            if(res != null) {
                if (res.getFile().getName().matches(".*\\.[aA][sS][eE]$")) {
                    rotate.x = (float) Math.toRadians(90);
                }
            }

            customProperties.set3DTransform(new Vector3f(), rotate, new Vector3f(1, 1, 1));
        }
    }

    /**
     * Returns false, with the offset zeroed, when the model is null or has no vertices. A null
     * model reaches calculateModelMinMax harmlessly because it matches neither instanceof test. A
     * non-customized entity with a model returns true with a zero offset. Example: x spans 2..6
     * and y spans -1..3, giving offset (-4, -1).
     */
    public static boolean calculateCenterOffset(CustomizableEntity entity, GroupNode model, Point2f centerOffset) {
        boolean returnValue = true;

        if (model == null) {
            returnValue = false;
        }

        boolean resetOffset = true;

        if (entity.isCustomized()) {
            entity.getCustomProperties();

            Matrix4f matrix = new Matrix4f();
            matrix.setIdentity();
            
            Point3f min = new Point3f();
            Point3f max = new Point3f();

            // The extremes start inverted so the first vertex replaces both. If no vertex is
            // visited, min.x stays infinite and signals empty geometry.
            min.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
            max.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

            calculateModelMinMax(model, matrix, min, max);

            // All three axes are updated together for every vertex, so testing x alone tells
            // whether any vertex was seen.
            if (!Float.isInfinite(min.x)) {
                resetOffset = false;
                // The offset is the negated midpoint of the box, so adding it moves the box centre
                // to the origin in x and y; z is not used.
                centerOffset.x = -(min.x + max.x) * 0.5f;
                centerOffset.y = -(min.y + max.y) * 0.5f;
            }
            else {
                returnValue = false;
            }
        }

        if (resetOffset) {
            centerOffset.x = 0;
            centerOffset.y = 0;
        }

        return returnValue;
    }

    /**
     * Recursive walk that widens min and max in place. The caller must start them at +/- infinity.
     * matrix is the accumulated transform of all ancestors. Shapes contribute vertices, groups
     * recurse into children, and any other node type adds nothing.
     */
    public static void calculateModelMinMax(Node node, Matrix4f matrix, Point3f min, Point3f max) {

        if (node instanceof Shape3D) {
            Shape3D shape = (Shape3D)node;
            Geometry geo = shape.getGeometry();
            if (geo != null) {
                Point3f point = new Point3f();
                // Coordinates are read as flat x, y, z triples, three floats per vertex.
                float[] vertices = geo.getCoordinatesData().getData();
                for (int i = 0; i < vertices.length; i += 3) {
                    point.x = vertices[i];
                    point.y = vertices[i + 1];
                    point.z = vertices[i + 2];

                    // Transforms the vertex in place into the space of the root passed to the
                    // first call, so nested transforms are reflected in the bounds.
                    matrix.transform(point);

                    if (min.x > point.x) min.x = point.x;
                    if (min.y > point.y) min.y = point.y;
                    if (min.z > point.z) min.z = point.z;
                    if (max.x < point.x) max.x = point.x;
                    if (max.y < point.y) max.y = point.y;
                    if (max.z < point.z) max.z = point.z;
                }
            }
        }
        else if (node instanceof GroupNode) {
            GroupNode nodeGroup = (GroupNode)node;
            // Plain groups pass the parent matrix through unchanged. A transform group gets its
            // own copy, so its local transform does not leak into sibling subtrees.
            Matrix4f groupMatrix  = matrix;
            
            if (nodeGroup instanceof TransformGroup) {
                groupMatrix = new Matrix4f();
                groupMatrix.setIdentity();
                groupMatrix.set(matrix);
                Matrix4f local = MathLibraryConversions.toJavaMatrix4f(((TransformGroup)nodeGroup).getTransform());
                // The product is parent times local, so a vertex gets its nearest group's
                // transform first and the outer ancestors' after it.
                groupMatrix.mul(local);
            }

            int count = nodeGroup.numChildren();
            for (int i = 0; i < count; i++) {
                calculateModelMinMax(nodeGroup.getChild(i), groupMatrix, min, max);
            }
        }
    }

    /**
     * This method writes the field information for this class.
     *
     * @param xmlWriter    The XMLWriter to which data needs to be written.
     * @param fileWriter   The persistent file to which resources can be written.
     * @throws IOException if an input or output error occurs while reading or writing information.
     */
    public static void writeXMLFields(CustomizableEntity entity, XMLWriter xmlWriter,
                                      PersistentFileManager.FileWriter fileWriter) throws IOException {

        // Entities without custom properties write nothing, so their XML has no custom section.
        if (entity.isCustomized()) {
            CustomProperties customProperties = entity.getCustomProperties();

            customProperties.writeToXML(xmlWriter, fileWriter);
        }
    }

    /**
     * A method to set all the field information using the given XML <code>Node</code>.
     *
     * @param xmlNode    The XML Node from which the information will be read.
     * @param fileReader The persistent file from which resources can be read.
     */
    public static CustomProperties setFieldInfoFromXML(CustomizableEntity entity,
                                                       net.dalmedex.icebox.utilities.Node xmlNode,
                                                       DefaultMutableTreeNode objectMap,
                                                       PersistentFileManager.FileReader fileReader) {

        try {
            // A null result means the node held no custom properties; the entity is then left
            // untouched and null is returned.
            CustomProperties customProperties = CustomProperties.readFromXML(xmlNode, fileReader);
            if (customProperties == null) {
                return null;
            }

            entity.setCustomProperties(customProperties, false);

            return customProperties;
        }
        catch (IOException e) {
            // A read failure is rethrown as an unchecked UnRecoverableIceException with the
            // IOException as its cause, so callers do not declare it.
            throw new UnRecoverableIceException("Failed to load custom properties", e);
        }
    }

    /**
     * Reads the option values of the world attribute "Custom_Quote". If that attribute is missing
     * or is not an option attribute, an empty vector is returned.
     */
    public static Vector<OptionProxyValue> getPossibleQuoteTypes() {
        AttributeProxy attProxy;
        Vector<OptionProxyValue> optionProxyValues = new Vector<OptionProxyValue>();

        attProxy = Solution.getWorldAttributeProxy().get("Custom_Quote");
        if (attProxy instanceof OptionAttributeProxy) {
            optionProxyValues = ((OptionAttributeProxy) attProxy).getPossibleValues();
        }

        return optionProxyValues;

    }

    /**
     * Leases and then at once releases the asset only to prove the file loads. A load failure is
     * logged and shown as a dialog over the given component. A null or unreadable file returns
     * false without a dialog.
     */
    public static boolean validate3D(Component component, File file) {

        if (file != null && file.canRead()) {
            GroupNode asset = null;
            try {
                // try to read file
                asset = AssetCache.getAssetCache().lease3DAsset(file);
                AssetCache.getAssetCache().release3DAsset(file);
            }
            catch (AssetFileException e) {
                logger.warn("Failed to load 3D file " + e.getMessage());
            }

            if (asset == null) {
                showFileReadErrorMessage(component);
                return false;
            }

            return true;
        }
        else {
            return false;
        }
    }

    public static void showFileReadErrorMessage(Component component) {
        IceOptionPane.showMessageDialog(component, "Error reading file. Please select a different file.", "Error Message",
                                        IceOptionPane.ERROR_MESSAGE);
    }

    /**
     * Unlike validate3D this shows no dialog. It returns true only when the cache yields a
     * container that is not empty; null, unreadable or unparsable files all give false.
     */
    public static boolean validateDXF(File file, Unit invalidDxfUnit) {

        if (file != null && file.canRead()) {
            DXFFile dxfAsset = new DXFFile(file, invalidDxfUnit);
            DXFContainer dxfObject = null;

            try {
                dxfObject = AssetCache.getAssetCache().getDXFObject(dxfAsset);
            }
            catch (AssetFileException e) {
                logger.warn("Failed to load DXF file " + e.getMessage());
            }

            return dxfObject != null && !dxfObject.isEmpty();

        }
        else {
            return false;
        }
    }

    /**
     * Maps each quote option value to its display name. Vector.remove(Object) then drops the first
     * "-All-" entry only.
     */
    public static Vector<String> getQuoteValues() {
        Vector<String> returnValues = new Vector<String>();
        
        Vector<OptionProxyValue> possibleTypes = getPossibleQuoteTypes();
        for (OptionProxyValue quoteOption: possibleTypes) {
            returnValues.add(Solution.lookupQuoteName(quoteOption.getValue()));
        }
        
        returnValues.remove("-All-");
        
        return returnValues;
    }

    /**
     * Collects the distinct manufacturer strings over every typeable entity in a breadth-first
     * walk of the current solution. The HashSet drops duplicates, so the order of the result is
     * unspecified, and a null manufacturer appears at most once.
     */
    public static Vector<String> getCatalogs() {
        
        Set<String> catalogs = new HashSet<String>();
        Solution currentSolution = IceApp.getCurrentSolution();
        
        //iterate through all typeable entities in the solution
        TypeableEntityFilter filter = new TypeableEntityFilter();
        for(TypeableEntity currentModel : new TypeIterator<TypeableEntity>(currentSolution.breadthFirstEnumeration(), filter)) {
            catalogs.add(getManufacturer(currentModel));  
        }
        
        return new Vector<String>(catalogs);
    }
    
    /**
     * Same walk as getCatalogs, collecting the distinct results of getQuoteHeading.
     */
    public static Vector<String> getQuoteHeadings() {
        
        Set<String> quotes = new HashSet<String>();
        Solution currentSolution = IceApp.getCurrentSolution();
        
        //iterate through all typeable entities in the solution
        TypeableEntityFilter filter = new TypeableEntityFilter();
        for(TypeableEntity currentModel : new TypeIterator<TypeableEntity>(currentSolution.breadthFirstEnumeration(), filter)) {
            quotes.add(getQuoteHeading(currentModel));  
        }
        
        return new Vector<String>(quotes);
    }

    /**
     * Same walk again, collecting the distinct results of getQuoteSubHeading.
     */
    public static Vector<String> getQuoteSubHeadings() {
        
        Set<String> subHeading = new HashSet<String>();
        Solution currentSolution = IceApp.getCurrentSolution();
        
        //iterate through all typeable entities in the solution
        TypeableEntityFilter filter = new TypeableEntityFilter();
        for(TypeableEntity currentModel : new TypeIterator<TypeableEntity>(currentSolution.breadthFirstEnumeration(), filter)) {
            subHeading.add(getQuoteSubHeading(currentModel));  
        }
        
        return new Vector<String>(subHeading);
    }

    /**
     * Prefers the "Product_Type" attribute and falls back to the product-for-quote value only when
     * that attribute is null; the result can still be null.
     */
    public static String getManufacturer(TypeableEntity model) {
        String manufacturer = model.getAttributeValueAsString("Product_Type");

        if (manufacturer == null) {
            manufacturer = model.getProductForQuote();
        }

        return manufacturer;
    }

    /**
     * Java chooses this overload when the argument's static type is CustomizableEntity. The cast
     * requires the entity to be a TypeableEntity as well, or it throws ClassCastException.
     */
    public static String getManufacturer(CustomizableEntity entity) {
        TypeableEntity model = (TypeableEntity) entity;
        
        String manufacturer = model.getAttributeValueAsString("Product_Type");

        if (manufacturer == null) {
            manufacturer = entity.getProductForQuote();
        }

        return manufacturer;
    }

    /**
     * The fallback order is custom main heading (customizable entities only), then "Product_Type",
     * then the report main heading. Each step is tried only while the value is still null.
     */
    public static String getQuoteHeading(TypeableEntity model) {
        
        String quoteHeading = null;
        if(model instanceof CustomizableEntity) {
            quoteHeading = ((CustomizableEntity)model).getCustomMainHeading();
        }
        
        if(quoteHeading == null) {
            quoteHeading = model.getAttributeValueAsString("Product_Type");
        }
        
        if(quoteHeading == null) {
            quoteHeading = model.getReportMainHeading();
        }
        
        return quoteHeading;
    }

    /**
     * Same chain as the TypeableEntity overload, chosen when the caller's static type is
     * CustomizableEntity.
     */
    public static String getQuoteHeading(CustomizableEntity entity) {
        String quoteHeading = entity.getCustomMainHeading();
        
        if(quoteHeading == null) {
            quoteHeading = entity.getAttributeValueAsString("Product_Type");
        }
        
        if(quoteHeading == null) {
            quoteHeading = entity.getReportMainHeading();
        }
        
        return quoteHeading;
    }

    /**
     * The fallback order is custom sub-heading (customizable entities only), then sub-type, then
     * "Product_Type", then the report sub-heading; the first value that is not null wins.
     */
    public static String getQuoteSubHeading(TypeableEntity model) {
        String subHeading = null;
        if (model instanceof CustomizableEntity) {
            subHeading = ((CustomizableEntity) model).getCustomSubHeading();
        }
        
        if(subHeading == null) {
            subHeading = model.getSubType();
        }
        
        if (subHeading == null) {
            subHeading = model.getAttributeValueAsString("Product_Type");
        }
        
        if (subHeading == null) {
            subHeading = model.getReportSubHeading();
        }
        
        return subHeading;
    }

    public static String getQuoteSubHeading(CustomizableEntity entity) {
        String subHeading = entity.getCustomSubHeading();
        
        if(subHeading == null) {
            subHeading = entity.getSubType();
        }
        
        if (subHeading == null) {
            subHeading = entity.getAttributeValueAsString("Product_Type");
        }
        
        if (subHeading == null) {
            subHeading = entity.getReportSubHeading();
        }
        
        return subHeading;
    }

    /**
     * Adds each custom field only when it differs from the entity's own value. Price is compared
     * as formatted text: an original price of 12.5 becomes "12.50", so a custom price "12.50" is
     * not recorded but "12.5" is.
     */
    public static void populateCompareNode(CustomizableEntity entity, CompareNode currentNode) {
        if (entity.isCustomized()) {
            CustomProperties customProperties = entity.getCustomProperties();

            addCompareValue(currentNode, "customProductNumber", customProperties.getProductNumber(),
                            entity.getPartNumber());
            addCompareValue(currentNode, "customDescription", customProperties.getDescription(),
                            entity.getDescription());
            addCompareValue(currentNode, "customCatalogName", customProperties.getCatalogName(),
                            getManufacturer(entity));
            addCompareValue(currentNode, "customPrice", customProperties.getPrice(),
                            PRICE_VALUE_FORMAT.format(entity.getOriginalUnitPrice()));
        }
    }

    /**
     * A null custom value is never recorded. Any value that is not null and does not equal
     * compareTo is recorded, including when compareTo is null.
     */
    private static void addCompareValue(CompareNode node, String name, String value, String compareTo) {
        if(value != null && !value.equals(compareTo)) {
            node.addCompareValue(name, value);
        }
    }
}
