/*
 * A line entity whose start and end points keep their own heights, so its orientation carries a Y
 * rotation as well as a Z rotation. calculateLocalSpace derives the base point and rotations from
 * the two endpoints, and calculateEntityParentSpaceMatrix turns translation, rotation and scale
 * into the parent-space matrix. translateBasePoint and changeRotation move the endpoints directly
 * rather than the transform. When modified, solve stores the base height as Default_Draw_Height.
 * Static helpers scan a solution's GeneralSnapSet children to level flat lines to one shared
 * height or to describe that height.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

public class Basic3DILine extends BasicILine {

    /**
     * Overload constructor to handling defining an basic ILine from a catalog.
     *
     * @param assetID
     * @param type
     * @param option
     */
    public Basic3DILine(String assetID, TypeObject type, OptionObject option) {
        // Starts the line at the origin under the fixed catalog name "Basic 3D ILine".
        super(assetID, "Basic 3D ILine", type, option, new Point3fWithUndo(0, 0, 0));
    }

    /**
     * A default Constructor. Used for cloning, etc.
     *
     * @param assetID
     * @param type
     */
    public Basic3DILine(String assetID, TypeObject type) {
        super(assetID, type);
    }

    /**
     * A default Constructor. Used for cloning, etc.
     *
     * @param type
     */
    public Basic3DILine(TypeObject type) {
        super(type);
    }

    /**
     * Constructor to handling defining an ILine from a catalog.
     *
     * @param assetID
     * @param catalogName
     * @param assetType
     * @param optionObj
     * @param startPoint
     */
    public Basic3DILine(String assetID, String catalogName, TypeObject assetType, OptionObject optionObj, Point3fWithUndo startPoint) {
        super(assetID, catalogName, assetType, optionObj, startPoint);
    }

    /**
     * Returns the same instance it was given, after the superclass has copied this entity's state
     * into it; clone and frameClone construct the bare copy and then delegate here or to
     * buildFrameClone.
     */
    public TransformableEntity buildClone(Basic3DILine bl2D) {
        super.buildClone(bl2D);
        return bl2D;
    }

    @Override
    public EntityObject frameClone(EntityObject entity) {
        // Reads type and option through getters, whereas clone reads the currentType and
        // currentOption fields directly.
        Basic3DILine bl2D = new Basic3DILine(getId(), getCurrentType(), getCurrentOption());
        return buildFrameClone(bl2D, entity);
    }

    @Override
    public Object clone() {
        Basic3DILine bl2D = new Basic3DILine(getId(), currentType, currentOption);
        TransformableEntity te = buildClone(bl2D);
        return te;
    }

    /**
     *
     * @param bl2D
     * @param te
     */
    public EntityObject buildFrameClone(Basic3DILine bl2D, EntityObject te) {
        super.buildFrameClone(bl2D, te);
        return bl2D;
    }

    /**
     * Creates the transformation matrix for the object.
     */
    @Override
    public void calculateEntityParentSpaceMatrix() {
        // Builds parent = translation * (Rz * Ry * Rx) * scale, so a local point is scaled first,
        // then rotated about X, Y and Z in that order, and translated last.
        Transform3D mpParent = new Transform3D();
        Transform3D mpX = new Transform3D();
        Transform3D mpY = new Transform3D();
        Transform3D mpZ = new Transform3D();
        Transform3D mpTrn = new Transform3D();

        mpParent.setIdentity();
        mpX.setIdentity();
        mpY.setIdentity();
        mpZ.setIdentity();
        mpTrn.setIdentity();

        // mpTrn holds only the scale; no translation is set on it.
        mpTrn.setScale(getScaleVector3d());

        mpX.rotX(rotationVector.getX());
        mpY.rotY(rotationVector.getY());
        mpZ.rotZ(rotationVector.getZ());
        mpParent.setTranslation(this.getTranslationVector());

        // Right-multiplying leaves mpZ as Rz * Ry * Rx; reordering these two calls changes the
        // combined rotation whenever more than one angle is nonzero.
        mpZ.mul(mpY);
        mpZ.mul(mpX);

        mpParent.mul(mpZ);
        mpParent.mul(mpTrn);

        // The parent-space matrix must be stored before the world-space matrix is recomputed from
        // it.
        mpParent.get(this.entityParentSpaceMatrix);
        calculateEntityWorldSpaceMatrix();

    }

    /**
     * Returns a matrix translating to the world space base point and rotating about Z.
     */
    @Override
    public Matrix4f getElevationOffsetMatrix() {
        // Only the Z rotation is applied, so the returned frame sits at the world base point but
        // stays level even when the line has a Y rotation.
        Matrix4f mToAxis = new Matrix4f();
        mToAxis.setIdentity();
        mToAxis.setTranslation(new Vector3f(getBasePointWorldSpace()));

        Matrix4f mRotate = new Matrix4f();
        mRotate.setIdentity();
        mRotate.rotZ(getRotationVector().getZ());
        mToAxis.mul(mRotate);

        return mToAxis;
    }

    /**
     * Calcs all of the parent space transforms.
     *
     */
    @Override
    public void calculateLocalSpace() {
        // The base point is the start point, and zr is the plan-view heading from start to end
        // measured on x and y only.
        setBasePoint(getStartPoint3f());
        float zr = MathUtilities.calculateRotation(getStartPoint3f().x, getStartPoint3f().y, getEndPoint3f().x, getEndPoint3f().y);

        Matrix4f matrixUpToWorld = new Matrix4f();
        matrixUpToWorld.setIdentity();

        Matrix4f matrixOrigin2Start = new Matrix4f();
        matrixOrigin2Start.setIdentity();
        matrixOrigin2Start.setTranslation(new Vector3f(getTranslationVector()));

        Matrix4f matrixRotToXAxis = new Matrix4f();
        matrixRotToXAxis.setIdentity();
        matrixRotToXAxis.rotZ(zr);

        // matrixUpToWorld is the translation followed by the Z rotation zr.
        matrixUpToWorld.mul(matrixOrigin2Start);
        matrixUpToWorld.mul(matrixRotToXAxis);

        Point3f LSStart = MathUtilities.convertSpaces(new Point3f(getStartPoint3f()), matrixUpToWorld);
        Point3f LSEnd = MathUtilities.convertSpaces(new Point3f(getEndPoint3f()), matrixUpToWorld);

        // The pitch is measured on the converted endpoints in the x-z plane and negated before it
        // becomes the Y rotation.
        float yr = -MathUtilities.calculateRotation(LSStart.x, LSStart.z, LSEnd.x, LSEnd.z);

        // The X rotation is always reset to zero here.
        setRotationVector(0.0f, yr, zr);

        // The dimension is refreshed before the optional override below, so it is computed with
        // the endpoint-derived rotation in place.
        calculateAutoDimension();

        LightWeightTypeObject lwCreatedFrom = getLwTypeCreatedFrom();
        EntityObject parent = getParentEntity();
        // When the line was created from a lightweight type and its parent is a typeable entity
        // other than the solution, the rotation just computed is replaced by one derived from that
        // type and parent.
        if (lwCreatedFrom != null
                && parent instanceof TypeableEntity
                && !(parent instanceof Solution)) {
            setRotationVector(calculateLocalOriginRotationFromLWtype(lwCreatedFrom, (TypeableEntity) parent));
        }

    }

    /**
     * Updates the ice dimension for the entity if possible.
     *
     */
    @Override
    public void calculateAutoDimension() {
        IceDimension iceDim = getIceDimension();
        // Does nothing when the entity has no dimension.
        if (iceDim != null) {
            // The extension lines run from the local origin to the point (X, Y, Z dimension), and
            // the label point sits at half the X length, 55 units out in Y; for an X dimension of
            // 100 it lands at (50, 55, 0).
            iceDim.setExtLine1Point(new Point3f());
            iceDim.setExtLine2Point(new Point3f(this.getXDimension(), this.getYDimension(), this.getZDimension()));
            iceDim.setClickedPoint(new Point3f(getXDimension() / 2.0f, 55f, 0.0f));
            iceDim.setDimension(this.getXDimension());
            iceDim.calculateDimensionShapes();
        }
    }

    /**
     * Moves the object around physical space.
     *
     * @param translateX
     * @param translateY
     * @param translateZ
     * @param absolute
     */
    @Override
    public void translateBasePoint(float translateX, float translateY, float translateZ, boolean absolute) {
        // Both endpoints receive the same delta, so length and rotation are preserved; the
        // absolute flag is passed straight through to the setters.
        this.setStartPoint(getStartPoint3f().x + translateX, getStartPoint3f().y + translateY, getStartPoint3f().z + translateZ,
                absolute, true, true);

        setEndPoint(getEndPoint3f().x + translateX, getEndPoint3f().y + translateY, getEndPoint3f().z + translateZ,
                absolute, true, true);

        // Marking the entity modified makes the next solve write the new base height into
        // Default_Draw_Height.
        setModified(true);
        Iterator children = getChildren();
        while (children.hasNext()) {
            EntityObject aChild = (EntityObject) children.next();
            // A child moves with the line only if it is a DetailEntity that is either selected or
            // part of a solution that is still loading.
            if (aChild instanceof DetailEntity && ((((DetailEntity) aChild).isSelected()) || (this.getSolution() != null && this.getSolution().isLoading()))) {
                ((DetailEntity) aChild).translateBasePoint(translateX, translateY, translateZ, absolute);
            }
        }
    }

    /**
     * Changes the rotation for the item
     *
     * @param rotationRadians
     * @param rotationCenter
     */
    @Override
    public void changeRotation(float rotationRadians, Point3f rotationCenter) {
        // Captured before either point moves, so deltaRotation below is measured against the old
        // orientation.
        float initialRotation = getRotationWorldSpace();

        Point3f start = new Point3f(getStartPoint3f());
        Point3f end = new Point3f(getEndPoint3f());

        // Each endpoint keeps its plan distance to rotationCenter, and its angle from the center
        // grows by rotationRadians; calculateNextPoint then rebuilds the point from that angle and
        // distance.
        float newStartRotation = MathUtilities.calculateRotation(rotationCenter, start) + rotationRadians;
        float newEndRotation = MathUtilities.calculateRotation(rotationCenter, end) + rotationRadians;

        float startLength = MathUtilities.calculate2DLength(rotationCenter, start);
        float endLength = MathUtilities.calculate2DLength(rotationCenter, end);

        //reset the start and end points to their new locations.
        Point3f newStart = MathUtilities.calculateNextPoint(newStartRotation, startLength, rotationCenter);
        Point3f newEnd = MathUtilities.calculateNextPoint(newEndRotation, endLength, rotationCenter);

        //rotate all of the intersections.
        float deltaRotation = MathUtilities.calculateRotation(newStart, newEnd) - initialRotation;
        rotateStartAndEndIntersections(deltaRotation);

        //reset the points.
        this.setStartPoint(newStart.x, newStart.y, start.z);
        this.setEndPoint(newEnd.x, newEnd.y, end.z);

    }

    public boolean ableToBeDrawnAtDifferentHeights() {
        return false;
    }

    public boolean should3DILineSnap() {
        return false;
    }

    public float getHeightIncrementValue() {
        // Fixed step of 10 units.
        return 10.0f;
    }

    public float getDefaultDrawHeight() {
        // Falls back to 0 when the attribute is absent.
        if (getAttributeValueAsString("Default_Draw_Height") != null) {
            return getAttributeValueAsFloat("Default_Draw_Height");
        }
        return 0.0f;
    }

    @Override
    public void solve() {
        if (isModified()) {
            // Stores the current world base height as a string before super.solve, so
            // getDefaultDrawHeight later reports the height the line was last solved at.
            applyChangesForAttribute("Default_Draw_Height", getBasePointWorldSpace().z + "");
        }

        super.solve();
    }

    // Only casts a wall shadow when both ends are above the floor.
    @Override
    protected void addWallShadow() {
        Point3f localZSstart = convertPointToWorldSpace(getStartPoint3f());
        Point3f localZSend = convertPointToWorldSpace(getEndPoint3f());
        // Strict comparison: an end exactly at world z 0 also suppresses the shadow.
        if (localZSstart.z > 0 && localZSend.z > 0) {
            super.addWallShadow();
        }
    }

    /**
     * Collects every flat line (ends within 0.001 in z) across all GeneralSnapSets. The first flat
     * line fixes the shared z and the target height, and later flat lines must match both. Sloped
     * lines are ignored. If every flat line agrees, each one is moved to its default draw height;
     * for example, flat lines at z 30 whose default is 40 both end up at z 40.
     */
    public static void validate3DIlineDefaultHeights(Solution sol) {
        if (sol != null) {
            Float groupHeight = null;
            Float commonZValue = null;

            List<Basic3DILine> groupILines = new ArrayList();
            Iterator setIterator = sol.getChildrenByClass(GeneralSnapSet.class, false, true).iterator();
            while (setIterator.hasNext()) {
                GeneralSnapSet snapSet = (GeneralSnapSet) setIterator.next();

                for (EntityObject child : snapSet.getChildrenVector()) {
                    if (child instanceof Basic3DILine) {
                        Basic3DILine iline = (Basic3DILine) child;
                        float defualtDrawHeight = iline.getDefaultDrawHeight();
                        Point3f startPt = iline.getStartPoint3f();
                        Point3f endPt = iline.getEndPoint3f();

                        if (MathUtilities.isSameFloat(startPt.z, endPt.z, 0.001f)) {
                            if (commonZValue == null) {
                                commonZValue = startPt.z;
                                groupHeight = defualtDrawHeight;
                                groupILines.add(iline);
                            } else if (MathUtilities.isSameFloat(startPt.z, commonZValue, 0.001f) && MathUtilities.isSameFloat(groupHeight, defualtDrawHeight, 0.001f)) {
                                groupILines.add(iline);
                            } else {
                                // A single mismatch abandons the whole pass before any line has
                                // been changed.
                                return;
                            }
                        }
                    }
                }
            }

            //Fix the heights if neccessary
            for (Basic3DILine iline : groupILines) {
                Point3f startPt = iline.getStartPoint3f();
                Point3f endPt = iline.getEndPoint3f();
                iline.setStartPoint(new Point3f(startPt.x, startPt.y, groupHeight));
                iline.setEndPoint(new Point3f(endPt.x, endPt.y, groupHeight));
            }
        }
    }

    /**
     * Only direct GeneralSnapSet children are checked, and only when the solution reports that its
     * first level holds only Z-movable entities. The original text is returned if flat lines
     * disagree in height or if none are found. For a common z of 30 and translateZ of 12.5, the
     * result is "Current Height = " followed by 42.5 rounded to two places.
     */
    public static String modifyHeightDescription(Solution sol, float translateZ, String originalDescription) {
        String returnString = originalDescription;
        Float commonZValue = null;

        if (sol != null && sol.hasOnlyZMoveablesFirstLevel()) {

            for (EntityObject child : sol.getChildrenVector()) {
                if (child instanceof GeneralSnapSet) {
                    for (EntityObject subc : ((GeneralSnapSet) child).getChildrenVector()) {
                        if (subc instanceof Basic3DILine) {
                            Basic3DILine iline = (Basic3DILine) subc;
                            Point3f startPt = iline.getStartPoint3f();
                            Point3f endPt = iline.getEndPoint3f();

                            if (MathUtilities.isSameFloat(startPt.z, endPt.z, 0.001f)) {
                                if (commonZValue == null) {
                                    commonZValue = startPt.z;
                                } else if (!MathUtilities.isSameFloat(startPt.z, commonZValue, 0.001f)) {
                                    return originalDescription;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (commonZValue != null) {
            returnString = "Current Height = " + MathUtilities.round(commonZValue + translateZ, 2);
        }

        return returnString;
    }
}
