package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceLocalSpaceAspect;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.undo.iceobjects.Vector3fWithUndo;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.basemodule.util.entitypainting.AssetContextNode;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Switch;

public class TransformableEntity extends TypeableEntity implements MaterialApplicable, TransformableInterface, LODable, SnapGuest, SnapHost, Customizable, Paintable3D, TriggerUser {
    private static Logger logger = Logger.getLogger(TransformableEntity.class);

    protected boolean snapping;

    protected Matrix4f entityASETransformMatrix = new Matrix4f();
    protected Matrix4f entitySVGPlanTransformMatrix = new Matrix4f();
    protected Matrix4f entitySVGElevationTransformMatrix = new Matrix4f();

    protected Vector3fWithUndo rotationVector = new Vector3fWithUndo();

    private static final AffineTransform flipTransform;
    public IceBranchGroup iceBranch = null;
    
    /**
     * Switch node used to turn this entity's 3D branch on and off.
     */
    @Deprecated
    public Switch layer3DSwitch;
    
    protected BoundingCube boundingCube = new BoundingCube();

    protected boolean justAddedToSolution = false;
    
    protected EntityPaintable debugAssetContext = null;
    
    public void trim3D()
    {
    	
        /** this loop is responsible for cleaning things that don't have geometry */
        ArrayList<Node> nodes = new ArrayList<>();
        Utility3D.forEach(n -> n instanceof Group && !(n instanceof IceBranchGroup), iceBranch,
                n -> nodes.add(n));
        // Walks the collected list from the end. If children are collected after their parents,
        // they are removed first, so a parent left empty by that removal is caught in the same
        // pass.
        for (int i = nodes.size() - 1; i >= 0; i--)
        {
            Node n = nodes.get(i);
            if (n instanceof Switch)
            {
                Switch s = (Switch) n;
                boolean myLayer3dSwitch = s == layer3DSwitch;
                // A switch counts as internal only if it has exactly two children, selects one of
                // them, has a current child, and both children are GroupNodes.
                boolean isInternalSwitch = s.getTotalNumChildren() == 2L
                        && (s.getWhichChild() >= 0 && s.getWhichChild() < 2)
                        && (s.getCurrentChild() != null)
                        && (s.getChild(0) instanceof GroupNode)
                        && (s.getChild(1) instanceof GroupNode);
                // The layer switch and internal switches are kept while either of their two child
                // groups has content. They are removed only when both are empty.
                if (myLayer3dSwitch || isInternalSwitch)            // special handling for 3D layers and inside part level switches
                {
                    // if both children are empty, get rid of the entire thing
                    if (((GroupNode) s.getChild(0)).getTotalNumChildren() != 0 ||
                            ((GroupNode) s.getChild(1)).getTotalNumChildren() != 0)
                    {
                        continue;
                    }
                }
                else if (s.getTotalNumChildren() != 0)
                {
                    continue;
                }
                s.removeFromParentGroup(); // clean up empty switches
            }
            else if (!(n.getParent() instanceof Switch))
            {
                // The cast holds because only Group nodes were collected.
                if (((GroupNode) n).getTotalNumChildren() == 0)
                {
                    n.removeFromParentGroup(); // clean up empty groups
                }
            }
        }
    }

    @Override
    public void destroy3DIncludingChildren()
    {
        // This entity's 3D is destroyed before its children's. Null child slots are skipped.
        destroy3D();

        for (int i = 0; i < getChildCount(); i++)
        {
            EntityObject child = getChildEntityAt(i);
            if (child != null)
            {
                child.destroy3DIncludingChildren();
            }
        }
    }

    public Matrix4f getPaintingScaleMatrix()
    {
        // Always returns a fresh identity matrix.
        Transform3D transf3d = new Transform3D();
        transf3d.setIdentity();
        Matrix4f matrix = new Matrix4f();
        transf3d.get(matrix);
        return matrix;
    }

    @Override
    public Point3f getNamedPointLocalFromTransform(String pointName)
    {
        return getNamedPointLocal(pointName);
    }

    @Override
    public Vector3f getNamedRotationLocalFromTransform(String rotationName)
    {
        return getNamedRotationLocal(rotationName);
    }

    /**
     * Positions the entity relative to its parent and recalculates its
     * named data, bounds, shape and asset transforms.
     */
    @Override
    public void calculate()
    {
        // Order matters. calculateLocalSpace sets the base point, rotation and scale before the
        // matrices, bounds, shape and asset transforms are derived.
        calculateLocalSpace();
        calculateEntityParentSpaceMatrix();
        calculateDimensionsCenterPoint();
        calculateNamedData();
        calculateBoundingRect();
        calculateBoundingCube();
        calculateShape();
        calculateAllAssetTransforms();
    }

    public void calculateASETransformMatrix()
    {
        // A null matrix skips that transform. The CAD transforms below always run.
        if (entityASETransformMatrix != null)
        {
            calculateTransformFromAttribute(entityASETransformMatrix, "ASE_Transform");
        }
    }

    protected void calculateAllAssetTransforms()
    {
        calculateASETransformMatrix();

        if (entitySVGPlanTransformMatrix != null)
        {
            calculateTransformFromAttribute(entitySVGPlanTransformMatrix, "SVG_Transform");
        }

        if (entitySVGElevationTransformMatrix != null)
        {
            calculateTransformFromAttribute(entitySVGElevationTransformMatrix, "SVG_Elevation_Transform");
        }
        calculateCadTransformFromAttribute("CAD_Transform");
        calculateCADElevationTransfromFromAttribute("Cad_Elevation_Transform");
    }

    protected Matrix4f getEntityWarningPlanTransformMatrix()
    {
        Transform3D rotTransf3d = new Transform3D();
        rotTransf3d.setIdentity();
        Matrix4f resultMatrix = new Matrix4f();
        resultMatrix.setIdentity();
        rotTransf3d.rotZ(-rotationVector.getZ());
        adjustWarningPlanRotation(rotTransf3d);
        Matrix4f fr_mat = new Matrix4f();
        rotTransf3d.get(fr_mat);
        Point3f baseOrigin = getGeometricCenterPointLocal();
        if (baseOrigin == null)
        {
            baseOrigin = new Point3f();
        }
        Vector3f tad = new Vector3f(baseOrigin.x + 6.8f, baseOrigin.y - 2.0f, baseOrigin.z);
        Transform3D transformation = new Transform3D();
        transformation.setTranslation(tad);
        Matrix4f trad_mat = new Matrix4f();
        transformation.get(trad_mat);
        // Multiplying translation then rotation means a point is rotated about the origin first
        // and then moved. With a geometric center of (10, 5, 0), the marker is rotated by the
        // negated Z rotation and placed at (16.8, 3.0, 0).
        resultMatrix.mul(trad_mat);
        resultMatrix.mul(fr_mat);

        return resultMatrix;
    }

    protected Matrix4f getEntityQuestionPlanTransformMatrix(Point3f pointLocation)
    {
        Transform3D rotTransf3d = new Transform3D();
        rotTransf3d.setIdentity();
        Matrix4f resultMatrix = new Matrix4f();
        resultMatrix.setIdentity();
        // rotZ overwrites the identity set above. Subclasses may alter the rotation through
        // adjustWarningPlanRotation before it is read out.
        rotTransf3d.rotZ(-rotationVector.getZ());
        adjustWarningPlanRotation(rotTransf3d);
        Matrix4f fr_mat = new Matrix4f();
        rotTransf3d.get(fr_mat);
        Point3f baseOrigin = getGeometricCenterPointLocal();
        if (baseOrigin == null)
        {
            baseOrigin = new Point3f();
        }
        // Same as the warning matrix, with pointLocation added to the offset. pointLocation must
        // not be null.
        Vector3f tad = new Vector3f(baseOrigin.x + 6.8f + pointLocation.x, baseOrigin.y - 2.0f + pointLocation.y, baseOrigin.z + pointLocation.z);
        Transform3D transformation = new Transform3D();
        transformation.setTranslation(tad);
        Matrix4f trad_mat = new Matrix4f();
        transformation.get(trad_mat);
        resultMatrix.mul(trad_mat);
        resultMatrix.mul(fr_mat);

        return resultMatrix;
    }

    protected void adjustWarningPlanRotation(Transform3D rotTransf3d)
    {
    }

    protected Matrix4f getEntityWarningPlanElevationTransformMatrix()
    {
        Matrix4f resultMatrix = new Matrix4f();
        resultMatrix.setIdentity();

        Transform3D transformation = new Transform3D();
        transformation.setIdentity();

        // Transform3D.rotZ, rotY and rotX each replace the whole transform rather than composing,
        // so only the final rotX of a quarter turn survives and the two zero rotations have no
        // effect.
        transformation.rotZ(0.0000000f);
        transformation.rotY(0.0000000f);
        transformation.rotX((float) (Math.PI / 2.0));

        Matrix4f mtx = new Matrix4f();
        transformation.get(mtx);

        Point3f baseOrigin = getGeometricCenterPointLocal();

        if (baseOrigin == null)
        {
            baseOrigin = new Point3f();
        }

        // Offset (+2, -2, 0) from the geometric center. A center of (10, 5, 0) gives a translation
        // of (12, 3, 0).
        Vector3f tad = new Vector3f(baseOrigin.x + 2.0f, baseOrigin.y - 2.0f, baseOrigin.z);

        Transform3D transf3d = new Transform3D();
        transf3d.setTranslation(tad);
        Matrix4f trad_mat = new Matrix4f();
        transf3d.get(trad_mat);

        resultMatrix.mul(trad_mat);
        resultMatrix.mul(mtx);


        return resultMatrix;
    }

    protected void calculateNamedData()
    {
        calculateNamedPoints();
        calculateNamedRotations();
        calculateNamedScales();
    }

    protected void calculateNamedScales()
    {
    }

    /**
     * These final public wrappers expose the overridable protected hooks without letting the
     * public entry point be overridden.
     */
    public final void calculateNamedScalesPublic()
    {
        calculateNamedScales();
    }

    protected void calculateNamedRotations()
    {
    }

    public final void calculateNamedRotationsPublic()
    {
        calculateNamedRotations();
    }

    protected void calculateNamedPoints()
    {
        if (getNamedPointLocal("SVG_ELEV") != null)
        {
            // The existing point is updated in place with the world base X, the height, and zero
            // Z.
            getNamedPointLocal("SVG_ELEV").set(getBasePointWorldSpace().x, getHeight(), 0.0f);
        }
        // Created once at the origin and not reset on later passes.
        if (getNamedPointLocal("Warning_Location_Point") == null)
        {
            addNamedPoint("Warning_Location_Point", new Point3f());
        }
    }

    public final void calculateNamedPointsPublic()
    {
        calculateNamedPoints();
    }

    /**
     * An existing point is mutated in place, so anything holding that Point3f sees the new values.
     * Otherwise a new point is added.
     */
    protected void setNamedPoint(String pointName, float x, float y, float z)
    {
        Point3f point = getNamedPointLocal(pointName);
        if (point == null)
        {
            addNamedPoint(pointName, new Point3f(x, y, z));
        }
        else
        {
            point.set(x, y, z);
        }
    }

    protected void setNamedScale(String rotationName, float x, float y, float z)
    {
        Vector3f vec = getNamedScaleLocal(rotationName);
        if (vec == null)
        {
            addNamedScale(rotationName, new Vector3f(x, y, z));
        }
        else
        {
            vec.set(x, y, z);
        }
    }

    protected void setNamedRotation(String rotationName, float x, float y, float z)
    {
        Vector3f vec = getNamedRotationLocal(rotationName);
        if (vec == null)
        {
            addNamedRotation(rotationName, new Vector3f(x, y, z));
        }
        else
        {
            vec.set(x, y, z);
        }
    }

    public void calculateLocalSpace()
    {
        LightWeightTypeObject type = getLwTypeCreatedFrom();
        EntityObject parent = getParentEntity();

        IceLocalSpaceAspect locSpAsp = findAspect(IceLocalSpaceAspect.class);
        // An local-space aspect takes precedence over the lightweight type. If neither applies,
        // base point, rotation and scale are left unchanged.
        if (locSpAsp != null)
        {
        	locSpAsp.calculateLocalSpace(this);
        } else if ((type != null) &&
                   (parent instanceof TypeableEntity) &&
                   ((TypeableEntity) parent).allowsLWTypeCalculations())
        {
            Point3f newPoint = calculateLocalOriginPointFromLWtype(type, (TypeableEntity) parent);
            setBasePoint(newPoint);

            Vector3f newVector = calculateLocalOriginRotationFromLWtype(type, (TypeableEntity) parent);
            setRotationVector(newVector);

            newVector = calculateLocalOriginScaleFromLWtype(type, (TypeableEntity) parent);
            setScaleVector(newVector);
        }

        // Auto-dimensioning runs on every path, after the position has been set.
        if (this instanceof AutoDimensionable)
        {
            ((AutoDimensionable) this).calculateAutoDimension();
        }
    }

    protected Point3f calculateLocalOriginPointFromLWtype(LightWeightTypeObject lwType,
            TypeableEntity parent)
    {
        Point3f namedParentPoint =
                parent.getNamedPointLocalFromTransform(lwType.getNamedPoint());
        Point3f typePosition = lwType.getPosition();
        Point3f pos;

        // Without a matching named point on the parent, the type position is used on its own as
        // the offset. The parent point is copied so the addition cannot modify it.
        if (namedParentPoint == null)
        {
            pos = new Point3f(typePosition);
        }
        else
        {
            pos = MathUtilities.point3fAdd(new Point3f(namedParentPoint), typePosition);
        }
        return pos;
    }

    protected Vector3f calculateLocalOriginRotationFromLWtype(LightWeightTypeObject lwType,
            TypeableEntity parent)
    {
        Vector3f namedRotation =
                parent.getNamedRotationLocalFromTransform(lwType.getNamedRotation());
        Point3f typeRotation = lwType.getRotation();
        Vector3f vec;

        if (namedRotation == null)
        {
            vec = new Vector3f(typeRotation.x, typeRotation.y, typeRotation.z);
        }
        else
        {
            // Rotations add. A named rotation of (0, 0, 1.5) and a type rotation of (0, 0, 0.5)
            // give (0, 0, 2.0).
            vec = new Vector3f(namedRotation.x + typeRotation.x, namedRotation.y + typeRotation.y, namedRotation.z + typeRotation.z);
        }
        return vec;
    }

    protected Vector3f calculateLocalOriginScaleFromLWtype(LightWeightTypeObject lwType,
            TypeableEntity parent)
    {
        Vector3f namedScale =
                parent.getNamedScaleLocal(lwType.getNamedScale());
        Point3f typeScale = lwType.getScale();
        Vector3f vec;

        if (namedScale == null)
        {
            vec = new Vector3f(typeScale.x, typeScale.y, typeScale.z);
        }
        else
        {
            // Scales multiply component-wise. A named scale of (2, 1, 1) and a type scale of (0.5,
            // 3, 1) give (1, 3, 1).
            vec = new Vector3f(namedScale.x * typeScale.x, namedScale.y * typeScale.y, namedScale.z * typeScale.z);
        }
        return vec;
    }

    public HashMap<String, Point3f> getWorldNamedPointsHashMap()
    {
        // A new map on every call. Keys are the local named-point names and values are their world
        // positions.
        HashMap<String, Point3f> map = new HashMap<>();
        Iterator<String> it = getNamedPointsKeyIterator();
        String s;
        while (it.hasNext())
        {
            s = it.next();
            map.put(s, getNamedPointWorld(s));
        }

        return map;
    }

    public void checkCollision()
    {
    }

    @Override
    public void solve()
    {
        // Read once before super.solve() and clearSnapTrans, and reused to decide both the
        // recalculation and whether the asset context node is rebuilt.
        boolean updated = isModified(); //updated is basically isModified()
        clearSnapTrans();

        if (updated)
        {
            calculate();
            ChromeCluster.markClusters(this);
        }
        super.solve();
        // The just-added flag lasts only until the first solve completes.
        justAddedToSolution = false;

        addCOMFinishes();
        setupAssetContextNode(updated);
    }

    protected void addCOMFinishes()
    {
        // if anything is custom, mark the finishes on its children with the custom indicator
        if (shouldAddCOMFinishes())
        {
            List<TypeableEntity> finishRoots = getFinishRoots();
            for (TypeableEntity child : finishRoots)
            {
                List<BasicMaterialEntity> listOfMaterials = child.getChildrenByClass(BasicMaterialEntity.class, true, true);
                for (BasicMaterialEntity mat : listOfMaterials)
                {
                    HashMap<String, Attribute> attributes = mat.getAttributeHashMap();
                    // Any existing Custom_Indicator attribute on each material is replaced.
                    attributes.put("Custom_Indicator", Attribute.createAttributeObject("Custom_Indicator", "true"));
                }
            }
        }
    }

    protected boolean shouldAddCOMFinishes()
    {
        return isCustom();
    }


    public void setupAssetContextNode(boolean updated)
    {
        // The debug node exists only while DRAW_ASSET_CONTEXT is on and the entity is selected.
        // Otherwise any existing node has its 2D, 3D and CAD parts destroyed.
        if (!IceApp.DRAW_ASSET_CONTEXT ||
                !isSelected())
        {
            if (debugAssetContext != null)
            {
                debugAssetContext.destroy2D();
                debugAssetContext.destroy3D();
                debugAssetContext.destroyCad();
                debugAssetContext = null;
            }
        }
        else
        {
            if (debugAssetContext == null)
            {
                // Only first creation marks the entity dirty. A rebuild after an update does not.
                debugAssetContext = new AssetContextNode(this);
                setDirty();
            }
            else if (updated)  // nuke and reform when updated
            {
                debugAssetContext.destroy2D();
                debugAssetContext.destroy3D();
                debugAssetContext.destroyCad();
                debugAssetContext = new AssetContextNode(this);
            }
        }
    }

    private boolean wasSnapped = false;

    public boolean isSnapping()
    {
        // Both the entity's own flag and the global snap state must be on.
        return snapping && IceBoxMainPanel.snapState;
    }

    public void setSnapping(boolean value)
    {
        // The full recalculation happens only the first time snapping is turned on; wasSnapped is
        // never cleared. It runs before the flag is stored, so calculate() still sees the previous
        // snapping value.
        if (value && !wasSnapped)
        {
            wasSnapped = true;
            // recalculate once when snapping is first turned on
            calculate();
        }
        this.snapping = value;
    }

    @Override
    public String toString()
    {
        return super.toString() + "   xDim: " + MeasurementUtility.parseUnitToString(getXDimension()) + " yDim:" + MeasurementUtility.parseUnitToString(getYDimension()) + " zDim:" + MeasurementUtility.parseUnitToString(getZDimension()) + " Rotation:" + getRotation();
    }
    
    /* Ice Plan GVT Outline contains */
    @Override
    public boolean contains(BoundingCube cube)
    {
        // The cheap bounding check runs first. The outline test runs only if it passes and an
        // outline object exists. The result is true on any overlap, not only full containment.
        boolean cubeInside = cubeContains(cube);

        if (cubeInside && (getIcePlanGVTObject() != null))
        {
            cubeInside = gvtOutlineContains(cube);
        }

        return cubeInside;
    }

    public IceGVTObject getIcePlanGVTObjectLegacy()
    {
        return getIcePlanGVTObject();
    }

    protected IceGVTObject getIcePlanGVTObject()
    {
        IceGVTObject iceGVTObject = null;

        // Uses the option's own outline object first, then the catalog part's. Returns null if
        // neither has one. currentOption must not be null.
        iceGVTObject = currentOption.getIcePlanGVTObject();

        if (iceGVTObject == null)
        {
            // fall back to the object from the catalog part
            if (currentOption.getCatalogPart() != null)
            {
                iceGVTObject = currentOption.getCatalogPart().getIcePlanGVTObject();
            }
        }

        return iceGVTObject;
    }

    protected boolean hasIceGVTObject()
    {
        return currentOption.hasGVTObject();
    }

    public Shape getGVTOutline()
    {
        Shape shape = null;
        IceGVTObject iceGVTObject = getIcePlanGVTObject();

        if (iceGVTObject != null)
        {
            shape = iceGVTObject.getGVTOutline();
        }

        return shape;
    }

    protected boolean gvtOutlineContains(BoundingCube cube)
    {
        org.openmali.vecmath2.Point3f lowerPt = cube.getLower();
        org.openmali.vecmath2.Point3f upperPt = cube.getUpper();
        Point3f defaultPt = getSVGInsertPointWorld();
        AffineTransform transform = new AffineTransform();

        // The concatenated transform applies right to left: subtract the insert point, then flip,
        // then rotate.
        transform.concatenate(AffineTransform.getRotateInstance(getRotation()));
        transform.concatenate(flipTransform);

        if (defaultPt != null)
        {
            transform.concatenate(AffineTransform.getTranslateInstance(-(defaultPt.x), -(defaultPt.y)));
        }

        Point2D.Float corner1 = new Point2D.Float(lowerPt.getX(), lowerPt.getY());
        Point2D.Float corner2 = new Point2D.Float(lowerPt.getX(), upperPt.getY());
        Point2D.Float corner3 = new Point2D.Float(upperPt.getX(), upperPt.getY());
        Point2D.Float corner4 = new Point2D.Float(upperPt.getX(), lowerPt.getY());
        transform.transform(corner1, corner1);
        transform.transform(corner2, corner2);
        transform.transform(corner3, corner3);
        transform.transform(corner4, corner4);

        Polygon poly = new Polygon();
        // The int casts truncate toward zero, so 3.9 becomes 3 and -3.9 becomes -3. Sub-unit
        // overlaps can be lost.
        poly.addPoint((int) corner1.x, (int) corner1.y);
        poly.addPoint((int) corner2.x, (int) corner2.y);
        poly.addPoint((int) corner3.x, (int) corner3.y);
        poly.addPoint((int) corner4.x, (int) corner4.y);

        Area gvtOutlineArea = new Area(getIcePlanGVTObject().getGVTOutline());
        gvtOutlineArea.intersect(new Area(poly));
        // True when the outline and the transformed box overlap at all.
        return !gvtOutlineArea.isEmpty();
    }

    protected boolean cubeContains(BoundingCube cube)
    {
        org.openmali.vecmath2.Point3f lowerPt = boundingCube.getLower();
        org.openmali.vecmath2.Point3f upperPt = boundingCube.getUpper();
        Rectangle2D.Float entityRect = new Rectangle2D.Float();
        // Only the XY footprint of the entity's bounding cube is compared. Z is ignored.
        entityRect.setFrameFromDiagonal(lowerPt.getX(), lowerPt.getY(), upperPt.getX(), upperPt.getY());
        Polygon cubePolygon = transformCubeToPolygon(cube);

        return cubePolygon.intersects(entityRect);
    }

    protected Polygon transformCubeToPolygon(BoundingCube cube)
    {
        // The world matrix is copied so that inverting it does not change the entity's own matrix.
        // The cube is brought into the entity's local space.
        Matrix4f invMatrix = new Matrix4f(getEntWorldSpaceMatrix());
        invMatrix.invert();

        org.openmali.vecmath2.Point3f lowerPt = cube.getLower();
        org.openmali.vecmath2.Point3f upperPt = cube.getUpper();

        Point3f corner1 = new Point3f(lowerPt.getX(), lowerPt.getY(), 0);
        Point3f corner2 = new Point3f(lowerPt.getX(), upperPt.getY(), 0);
        Point3f corner3 = new Point3f(upperPt.getX(), upperPt.getY(), 0);
        Point3f corner4 = new Point3f(upperPt.getX(), lowerPt.getY(), 0);

        invMatrix.transform(corner1);
        invMatrix.transform(corner2);
        invMatrix.transform(corner3);
        invMatrix.transform(corner4);

        Polygon poly = new Polygon();
        poly.addPoint((int) corner1.x, (int) corner1.y);
        poly.addPoint((int) corner2.x, (int) corner2.y);
        poly.addPoint((int) corner3.x, (int) corner3.y);
        poly.addPoint((int) corner4.x, (int) corner4.y);

        return poly;
    }

    @Override
    public boolean contains(Ray ray)
    {
        boolean cubeInside = cubeContains(ray);

        if (cubeInside && (getIcePlanGVTObject() != null))
        {
            // Check if the ray is inside the shape
            cubeInside = gvtOutlineContains(ray);
        }

        return cubeInside;
    }

    protected boolean cubeContains(Ray ray)
    {
        return cubeContains(ray, true);
    }

    protected boolean cubeContains(Ray ray, boolean checkAlphaState)
    {
        return cubeContains(getBoundingCube(), ray, checkAlphaState);
    }

    protected boolean cubeContains(BoundingCube cube, Ray ray, boolean checkAlphaState)
    {
        try
        {
        	
            // A non-invertible world matrix makes invert() throw. The error is logged and the ray
            // is reported as a miss.
            Matrix4f invMatrix = new Matrix4f(getEntWorldSpaceMatrix());
            invMatrix.invert();

            return cube.intersect(ray.transform(invMatrix), checkAlphaState);
        }
        catch (RuntimeException e)
        {
            logger.error("Error Inverting Matrix for: " + this.getClass().getSimpleName() + " " + this.getId());
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean cubeContains3D(Ray ray)
    {
        // Unlike cubeContains(Ray), this passes false for checkAlphaState.
        return cubeContains(ray, false);
    }
}
