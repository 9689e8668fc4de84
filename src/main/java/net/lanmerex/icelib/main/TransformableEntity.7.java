package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.undo.iceobjects.Vector3dWithUndo;
import net.lanmerex.icelib.undo.iceobjects.Vector3fWithUndo;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Switch;

public class TransformableEntity extends TypeableEntity implements MaterialApplicable, TransformableInterface, LODable, SnapGuest, SnapHost, Customizable, Paintable3D, TriggerUser
{
    private static Logger logger = Logger.getLogger(TransformableEntity.class);



    /**
     * Used by convertPointToParentSpace and recomputed in setBasePoint.
     */
    protected Matrix4f entityParentSpaceMatrix = new Matrix4f();

    protected Matrix4f entityASETransformMatrix = new Matrix4f();
    protected Matrix4f entitySVGPlanTransformMatrix = new Matrix4f();
    protected Matrix4f entitySVGElevationTransformMatrix = new Matrix4f();

    protected Vector3fWithUndo rotationVector = new Vector3fWithUndo();



    public Ice2DCubeNode boundingCubeNode;
    protected Ice2DCubeNode selectionCubeNode;

    /**
     * Applied between rotation and translation in both plan hit tests.
     */
    private static final AffineTransform flipTransform;

    /**
     * Projects the ray onto the world XY plane and tests the hit point against the plan outline.
     * When there is no SVG insert point, the translation step is left out.
     */
    protected boolean gvtOutlineContains(Ray ray)
    {
        Point3f worldPlaneCollisionPoint = new Point3f();
        MathLibraryConversions.rayIntersectionParametric(Render2D.worldXYPlane, ray.getBasePoint(), ray.getDirection(), worldPlaneCollisionPoint);
        Point3f result = new Point3f();
        Point3f worldSVGPosition = getSVGInsertPointWorld();
        Point2D.Float planarCollisionPoint = new Point2D.Float(worldPlaneCollisionPoint.x, worldPlaneCollisionPoint.y);
        AffineTransform selectTransform = new AffineTransform();
        // AffineTransform applies the last concatenated step first, so the hit point is translated
        // by the negative SVG insert point, then flipped, then rotated. This puts it in the
        // outline's own frame. Keep this order in step with intersects.
        selectTransform.concatenate(AffineTransform.getRotateInstance(getRotation()));
        selectTransform.concatenate(flipTransform);
        if (worldSVGPosition != null)
            selectTransform.concatenate(AffineTransform.getTranslateInstance(-worldSVGPosition.x, -worldSVGPosition.y));
        selectTransform.transform(planarCollisionPoint, planarCollisionPoint);
        return getIcePlanGVTObject().getGVTOutline().contains(planarCollisionPoint);
    }

    public boolean intersects(Rectangle2D.Float selectionRectangle)
    {
        try {
            Point3f temp = new Point3f();
            Point3f worldSVGPosition = getSVGInsertPointWorld();
            AffineTransform at = new AffineTransform();
            // Same rotate, flip, translate chain as gvtOutlineContains, applied here to the
            // selection rectangle instead of the outline.
            at.concatenate(AffineTransform.getRotateInstance(getRotation()));
            at.concatenate(flipTransform);
            at.concatenate(AffineTransform.getTranslateInstance(-worldSVGPosition.x, -worldSVGPosition.y));
            Shape selectionRectangle2 = at.createTransformedShape(selectionRectangle);
            // A cheap bounding-box test rejects most misses before the costly Area intersection
            // below.
            if (!getIcePlanGVTObject().getGVTOutline().intersects(selectionRectangle2.getBounds2D()))
                return false;
            Area tempArea = new Area(currentOption.getIcePlanGVTObject().getGVTOutline());
            Area selectionArea = new Area(selectionRectangle2);
            tempArea.intersect(selectionArea);
            boolean result = !tempArea.isEmpty();
            return result;
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TransformableEntity.java,4049)["+e.getClass()+"]: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter masterFile) throws IOException {
        // Delegates write their fields before this entity's own. Vectors are written in their
        // toString form, and autoDimOffset only when it is non-null.
        super.writeXMLFields(xmlWriter, masterFile);
        if (transformableDelegates != null) {
            for (TransformableDelegate delegate:transformableDelegates)
                delegate.writeXMLFields(xmlWriter, masterFile);
        }
        xmlWriter.writeTextElement("xDimension", getXDimension() + "");
        xmlWriter.writeTextElement("yDimension", getYDimension() + "");
        xmlWriter.writeTextElement("zDimension", getZDimension() + "");
        xmlWriter.writeTextElement("translationVector", getTranslationVector() + "");
        xmlWriter.writeTextElement("rotationVector", getRotationVector3f() + "");
        xmlWriter.writeTextElement("scaleVector", getScaleVector3d() + "");
        xmlWriter.writeTextElement("userDraw3D", userDraw3D() + "");
        if (autoDimOffset != null)
            xmlWriter.writeTextElement("autoDimOffset", autoDimOffset + "");        
    }

    /**
     * When delegates exist, the entity must be a DefaultMutableTreeNode, otherwise
     * IllegalArgumentException is thrown. Missing dimensions read as 0, missing rotation as zero
     * and missing scale as (1,1,1).
     */
    @Override
    protected void setFieldInfoFromXMLGeneralInternal(net.dalmedex.icebox.utilities.Node node, IceEntity entity, PersistentFileManager.FileReader masterFile) {
        super.setFieldInfoFromXMLGeneralInternal(node, entity, masterFile);
        if (transformableDelegates != null) {
            if (!(entity instanceof DefaultMutableTreeNode)) throw new IllegalArgumentException("TransformableEntity::setFieldInfoFromXMLGeneral needs a DefaultMutableTreeNode for transformable delegates to work.");
            for (TransformableDelegate delegate:transformableDelegates) delegate.setFieldInfoFromXML(node, (DefaultMutableTreeNode)entity, masterFile);
        }
        setXDimension(XmlFileUtilities.getFloatValueFromXML("xDimension", node, Float.valueOf(0.0f)).floatValue());
        setYDimension(XmlFileUtilities.getFloatValueFromXML("yDimension", node, Float.valueOf(0.0f)).floatValue());
        setZDimension(XmlFileUtilities.getFloatValueFromXML("zDimension", node, Float.valueOf(0.0f)).floatValue());
        setRotationVector(getVector3fValueFromXML("rotationVector", node, new Vector3f(0,0,0)));

        Vector3f scaleVector = getVector3fValueFromXML("scaleVector", node, new Vector3f(1,1,1));
        // For example, a stored scale of (0,2,0) is loaded as (1,2,1).
        if (scaleVector.x == 0)
            scaleVector.x = 1;
        if (scaleVector.y == 0)
            scaleVector.y = 1;
        if (scaleVector.z == 0)
            scaleVector.z = 1;    // A zero scale component is replaced with 1.
        setScaleVector(scaleVector);

        setUserDraw3D(getBooleanValueFromXML("userDraw3D", node, true));
        // When the element is absent, the current offset is kept.
        autoDimOffset = getPoint3fValueFromXML("autoDimOffset", node, autoDimOffset);
    }

    protected void printNamePoints()
    {
        // Output appears only when trace logging is enabled.
        logger.trace("NamePoints for: " + this);
        for (Iterator iterator = getNamedPointsKeyIterator(); iterator.hasNext();) {
            String namedPointName = (String) iterator.next();
            Point3f namedPointLocal = getNamedPointLocal(namedPointName);
            Point3f namedPointWorld = getNamedPointWorld(namedPointName);
            logger.trace("   " + namedPointName + " --  local: " + namedPointLocal + "  world: " + namedPointWorld);
        }
    }

    public float getLength() {
        return getXDimension();
    }
    public float getItemQuantity() {
        return getLength();
    }
    
    protected void syncSelections() {
        handle3DSelect(isSelected());
    }

    public void syncSelections(Solution solution) {
        handle3DSelect(isSelected(), solution);
    }

    public Point3f convertPointToWorldSpace(Point3f point)
    {
        // Each conversion copies the argument, so the caller's point is never changed.
        Point3f result = new Point3f(point);
        getEntWorldSpaceMatrix().transform(result);
        return result;
    }

    public Point3f convertPointToParentSpace(Point3f point) {
        Point3f result = new Point3f(point);
        entityParentSpaceMatrix.transform(result);
        return result;
    }

    public Point3f convertPointToParentWorldSpace(Point3f point)
    {
        Point3f result = new Point3f(point);
        // Needs a TransformableEntity parent. Otherwise the matrix is null and transform throws
        // NullPointerException.
        getParentEntityWorldSpaceMatrix().transform(result);
        return result;
    }

    /**
     * Inverts a copy so the entity's world matrix is left untouched. Matrix4f.invert throws
     * SingularMatrixException when the matrix has no inverse.
     */
    public Point3f convertPointToLocal(Point3f point)
    {
        Point3f result = new Point3f(point);
        Matrix4f matrix = new Matrix4f(getEntWorldSpaceMatrix());
        matrix.invert();
        matrix.transform(result);
        return result;
    }

    /**
     * Returns null when there is no parent or the parent is not a TransformableEntity.
     */
    public Matrix4f getParentEntityWorldSpaceMatrix()
    {
        EntityObject parent = getParentEntity();
        if (parent instanceof TransformableEntity)
            return ((TransformableEntity) parent).getEntWorldSpaceMatrix();
        else
            return null;
    }

    public void calculateTransformFromAttribute(Matrix4f transformMatrix, String attributeName)
    {
        // Defaults to no Y flip. The overloads taking a name always translate.
        calculateTransformFromAttribute(transformMatrix, attributeName, false);
    }

    public void calculateTransformFromAttribute(Matrix4f transformMatrix, Attribute attribute, boolean flipYAxis, boolean translate)
    {
        Ice2DUtilities.calculateTransformFromAttribute(transformMatrix, flipYAxis,attribute, translate, this);
    }

    public void calculateTransformFromAttribute(Matrix4f transformMatrix, String attributeName, boolean flipYAxis)
    {
        Ice2DUtilities.calculateTransformFromAttribute(transformMatrix, flipYAxis, getAttributeObject(attributeName), true, this);
    }

    public boolean normalizeSVGPositionToMatchCAD()
    {
        // Only the exact, case-sensitive string "true" enables this. Null or any other value gives
        // false.
        return "true".equals(getAttributeValueAsString("NormalizeSVGTransform"));
    }

    protected void calculateCadTransformFromAttribute(String attributeName)
    {
        // Throws ClassCastException if the named attribute is not a TransformAttribute. A missing
        // attribute leaves the block fields unchanged.
        TransformAttribute attribute = (TransformAttribute) getAttributeObject(attributeName);
        if (attribute != null)
        {
            Vector3d scale = Ice2DUtilities.getAssetScaleFromAttribute(attribute);
            Vector3d namedScale = Ice2DUtilities.getNamedScaleFromAttribute(attribute, this);
            // Block scale is asset scale times named scale per axis. For example, asset (2,1,1)
            // and named (0.5,3,1) give (1,3,1).
            blockScale.set((float)(scale.x * namedScale.x), (float)(scale.y * namedScale.y), (float)(scale.z * namedScale.z));

            Vector3f position = attribute.getPosition();
            // The position is scaled by the asset scale only, not the named scale. For example,
            // position x 10 with asset scale 2 gives 20.
            blockInsertionPoint.x = (float) (position.x * scale.x);
            blockInsertionPoint.y = (float) (position.y * scale.y);
            blockInsertionPoint.z = (float) (position.z * scale.z);

            String illustratorPositionName = attribute.getNamedPosition();
            if (illustratorPositionName != null)
            {
                // The named point's local offset is added only when both the name and the point
                // exist.
                Point3f illustratorPosition = getNamedPointLocal(illustratorPositionName);
                if (illustratorPosition != null)
                blockInsertionPoint = new Point3f(blockInsertionPoint.x + illustratorPosition.x, blockInsertionPoint.y + illustratorPosition.y, blockInsertionPoint.z + illustratorPosition.z);
            }

            Vector3f rotationVector = attribute.getRotation();
            blockRotation.set(rotationVector);

            String illustratorRotationName = attribute.getNamedRotation();
            if (illustratorRotationName != null)
            {
                Vector3f illustratorRotation = getNamedRotationLocal(illustratorRotationName);
                if (illustratorRotation != null)
                {
                    // The named rotation is added to the attribute rotation component by
                    // component.
                    blockRotation = new Point3f(blockRotation.x + illustratorRotation.x, blockRotation.y + illustratorRotation.y, blockRotation.z + illustratorRotation.z);
                }
            }
        }
    }

    protected void calculateCADElevationTransfromFromAttribute(String attributeName)
    {
        TransformAttribute attribute = (TransformAttribute) getAttributeObject(attributeName);
        if(attribute != null)
        {
            try
            {
                Vector3f tempPosition = attribute.getPosition();
                Vector3f tempScale = attribute.getScale();
                Vector3f tempRotation = attribute.getRotation();

                // Starts from the world geometric center, falling back to the local origin mapped
                // to world space. The attribute position is then added. Scale and rotation are
                // copied as they are, with no named lookups.
                elevationBlockInsertionPoint = getGeometricCenterPointWorld();
                if(elevationBlockInsertionPoint == null)
                {
                    if(this instanceof TransformableEntity)
                    {
                        Point3f tempVector = new Point3f();
                        elevationBlockInsertionPoint = new Point3f();
                        transformPointLocalToWorld(tempVector, elevationBlockInsertionPoint);
                    }
                    else
                    {
                        logger.trace("Entity not transformable! Can't calculate CADElevationTransform for: " + this);
                    }
                }
                elevationBlockInsertionPoint.add(tempPosition);
                elevationBlockScale.set(tempScale);
                elevationBlockRotation.set(tempRotation);
            }
            catch(Exception e)
            {
                System.out.println("Automatically Generated Exception Log(TransformableEntity.java,4523)["+e.getClass()+"]: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    protected Vector3d getScaleFromAttribute(TransformAttribute attribute)
    {
         // Same per-axis product as blockScale, but kept in doubles. The vector returned by the
         // utility is modified and handed back.
         Vector3d namedScale = Ice2DUtilities.getNamedScaleFromAttribute(attribute, this);
         Vector3d scale = Ice2DUtilities.getAssetScaleFromAttribute(attribute);
         namedScale.x *= scale.x;
         namedScale.y *= scale.y;
         namedScale.z *= scale.z;
        return namedScale;
    }

    private boolean userDraw3D = true;

    private Collection<TransformableDelegate> transformableDelegates;

    private Point3f autoDimOffset;

    public IceBranchGroup iceBranch = null;

    public Switch debugSwitch;

    protected Point3f blockInsertionPoint = new Point3f();
    protected Point3f blockScale = new Point3f(1, 1, 1);
    protected Point3f blockRotation = new Point3f();

    protected Point3f elevationBlockInsertionPoint = new Point3f();
    protected Point3f elevationBlockScale = new Point3f(1, 1, 1);
    protected Point3f elevationBlockRotation = new Point3f();

    protected BoundingCube boundingCube = new BoundingCube();
    
    
    public IceBranchGroup getIceBranch() {
        return iceBranch;
    }



    /**
     * Axis mapping: length and width are both X, depth is Y, height and thickness are both Z.
     */
    public float getHeight()
    {
        return getZDimension();
    }

    public float getWidth()
    {
        return getXDimension();
    }

    public float getTransformDepth()
    {
        return getYDimension();
    }

    public float getThickness()
    {
        return getZDimension();
    }

    public float getCutLength()
    {
        float adapterReturn = 0;
        for(IceCoreFeatureAdapter adapter: PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
        {
            adapterReturn = adapter.getCutLength(this);
            if(adapterReturn != 0)
            {
                break;
            }
        }
        return getLength() + adapterReturn;
    }

    public float getCutWidth()
    {
        float adapterReturn = 0;
        for(IceCoreFeatureAdapter adapter: PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
        {
            adapterReturn = adapter.getCutWidth(this);
            if(adapterReturn != 0)
            {
                break;
            }
        }
        return getWidth() + adapterReturn;
    }

    public String getStringWidth()
    {
        // The same unit formatting, with argument 0, is used by every string getter below.
        return "" + MeasurementUtility.parseUnitToString(getWidth(), 0);
    }
    public String getStringThickness()
    {
        return "" + MeasurementUtility.parseUnitToString(getThickness(), 0);
    }
    public String getStringHeight()
    {
        return "" + MeasurementUtility.parseUnitToString(getHeight(), 0);
    }
    public String getStringLength()
    {
        return "" + MeasurementUtility.parseUnitToString(getLength(), 0);
    }
    public String getStringDepth()
    {
        return "" + MeasurementUtility.parseUnitToString(getTransformDepth(), 0);
    }
    public String getStringRotation()
    {
        return "" + MeasurementUtility.parseUnitToString(getRotationWorldSpace(), 0);
    }
    public String getStringCutLength()
    {
        return "" + MeasurementUtility.parseUnitToString(getCutLength(), 0);
    }
    public String getStringCutWidth()
    {
        return "" + MeasurementUtility.parseUnitToString(getCutWidth(), 0);
    }
    public void getQuoteXML(StringBuffer sb, int localizationLevel, int maxLocalizationLevel)
    {
        super.getQuoteXML(sb, localizationLevel, maxLocalizationLevel);
        addXMLTag(sb, "Length", getStringLength());
        addXMLTag(sb, "Height", getStringHeight());
        addXMLTag(sb, "Width", getStringWidth());
        addXMLTag(sb, "Thickness", getStringThickness());
        addXMLTag(sb, "Depth", "" + getStringDepth());
        addXMLTag(sb, "Rotation", "" + getStringRotation());
        addXMLTag(sb, "Cut_Length", getStringCutLength());
        addXMLTag(sb, "Cut_Width", getStringCutWidth());

        addXMLTag(sb, "xDimension", "" + MeasurementUtility.parseUnitToString(getXDimension(), 0));
        addXMLTag(sb, "yDimension", "" + MeasurementUtility.parseUnitToString(getYDimension(), 0));
        addXMLTag(sb, "zDimension", "" + MeasurementUtility.parseUnitToString(getZDimension(), 0));
        // Path and file name are joined directly, with no separator added.
        addXMLTag(sb, "ASE", getAttributeValueAsString("ASE_Path") + getAttributeValueAsString("ASE_File"));
        addXMLTag(sb, "CAD", getAttributeValueAsString("CAD_Path") + getAttributeValueAsString("CAD_File"));
        addXMLTag(sb, "SVG", getAttributeValueAsString("SVG_Path") + getAttributeValueAsString("SVG_File"));
    }
    public BoundingCube getBoundingCube()
    {
        return boundingCube;
    }

    public void calculateBoundingCube()
    {
        Point3f localCenterPoint = getGeometricCenterPointLocal();
        if(localCenterPoint == null)
        {
            localCenterPoint = new Point3f();
        }
        // Box centered on the local geometric center, or on the origin when there is none. For
        // example, dimensions 10,4,2 around the origin give min (-5,-2,-1) and max (5,2,1).
        float minX = localCenterPoint.x - (getXDimension() * 0.5f);
        float minY = localCenterPoint.y - (getYDimension() * 0.5f);
        float minZ = localCenterPoint.z - (getZDimension() * 0.5f);
        float maxX = localCenterPoint.x + (getXDimension() * 0.5f);
        float maxY = localCenterPoint.y + (getYDimension() * 0.5f);
        float maxZ = localCenterPoint.z + (getZDimension() * 0.5f);
        boundingCube.set(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public Switch get3DDebugSwitch() {
        return debugSwitch;
    }

    public Matrix4f getEntitySVGPlanTransformMatrix() {
        return entitySVGPlanTransformMatrix;
    }

    public Matrix4f getEntitySVGElevationTransformMatrix() {
        return entitySVGElevationTransformMatrix;
    }

    public Matrix4f getEntityASETransformMatrix()
    {
        return entityASETransformMatrix;
    }

    public Ice2DCubeNode getBoundingCubeNode() {
        return boundingCubeNode;
    }

    public Shape getElevationSelectionBounds()
    {
        // Built from the last calculateBoundingCube result, using its X and Y extents.
        return new Rectangle2D.Float(getBoundingCube().getLower().getX(), getBoundingCube().getLower().getY(), getBoundingCube().getXSpan(), getBoundingCube().getYSpan());
    }

    public Point3f getUpper()
    {
        return getUpper();
    }

    public Point3f getLower()
    {
        return getLower();
    }

    public float getRotation()
    {
        // Only the Z component is treated as the rotation.
        return rotationVector.getZ();
    }

    public final Vector3f getRotationVector3f()
    {
        // Returns a copy. getRotationVector returns the live undo-aware object.
        return rotationVector.getCopyVector3f();
    }

    public final Vector3fWithUndo getRotationVector() {
        return rotationVector;
    }

    public void setRotation(float rotation)
    {
        // X and Y rotation are kept; only Z is replaced.
        setRotationVector(rotationVector.getX(),
                          rotationVector.getY(),
                          rotation);
    }


    final public void setRotationVector(Vector3f vector) {
        setRotationVector(vector.x, vector.y, vector.z);
    }



    final public void setRotationVector(float x, float y, float z) {
        rotationVector.set(x,y,z);
    }

    /**
     * Stored as doubles, but every setter passes through float, so scale precision is that of
     * float.
     */
    protected Vector3dWithUndo scaleVector = new Vector3dWithUndo(1.0,1.0,1.0);

    final public float getXScale() { return (float)scaleVector.getX(); }
    final public float getYScale() { return (float)scaleVector.getY(); }
    final public float getZScale() { return (float)scaleVector.getZ(); }
    final public Vector3d getScaleVector3d() { return scaleVector.getCopyVector3d(); }
    final public Vector3dWithUndo getScaleVector() {
        return scaleVector;
    }


    final public void setXScale(float x) {
        setScaleVector(x, (float)scaleVector.getY(), (float)scaleVector.getZ());
    }
    final public void setYScale(float y) {
        setScaleVector((float)scaleVector.getX(), y, (float)scaleVector.getZ());
    }
    final public void setZScale(float z) {
        setScaleVector((float)scaleVector.getX(), (float)scaleVector.getY(), z);
    }
    final public void setScaleVector(Vector3f vector) {
        setScaleVector(vector.x, vector.y, vector.z);
    }
    /**
     * Narrows each component to float before storing.
     */
    final public void setScaleVector(Vector3d vector) { setScaleVector((float)vector.x, (float)vector.y, (float)vector.z); }
    final public void setScaleVector(float x, float y, float z) {
        scaleVector.set(x, y, z);
    }

    public Ice2DCubeNode getSelectionCubeNode() {
        return selectionCubeNode;
    }

    /**
     * Location of this entity's local origin in world space.
     */    
    public Point3f getBasePointWorldSpace() {
        Point3f result = new Point3f(0,0,0);
        getEntWorldSpaceMatrix().transform(result);
        return result;
    }

    public void setBasePoint(float x, float y, float z) {
        // The parent-space matrix is recomputed so convertPointToParentSpace reflects the new base
        // point.
        super.setBasePoint(x, y, z);
        calculateEntityParentSpaceMatrix();
    }
}
