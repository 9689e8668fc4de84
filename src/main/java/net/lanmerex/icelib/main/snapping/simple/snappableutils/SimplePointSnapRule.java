package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DSimpleSnappableNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityPointInRectangleSnapper;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

/**
 * Base for rules that pull a point fixed in the entity's local space onto a snap target,
 * optionally matching a 2D rotation (about z) or a 3D rotation vector. Subclasses find the target,
 * then call doSnap to move the entity.
 */
public abstract class SimplePointSnapRule
{
    protected TransformableEntity entity;
    protected String              snapKey;
    protected Point3f             localSnapPoint;

    protected float               minSnapDistance;

    protected Float               rotation;
    protected Vector3f            rotationVector;


    protected boolean             onlyDo2DDistanceCheck = false;

    /*
     * if true, the snap only corrects x and y; the elevation (z) of the entity is kept.
     */
    protected boolean             onlyDo2DSnap          = false;

    protected boolean             doReparent;

    private Point3f               entitiesPreviousBP;                                    // used to record entity's state before messing with it for the
                                                                                         // sake of moving it (to
                                                                                         // do the calculations)
    private Vector3f              entitiesPreviousRotation;
    private Vector3f              entitiesPreviousScale;

    protected Ice2DSimpleSnappableNode snapNode;

    protected boolean             doRotationDiffCheck   = false;
    /**
     * Upper bound for the rotation check. It is the value the threshold keeps when the check is
     * meant to pass any rotation.
     */
    private final float           maxRotationDiffThreshold    = 6.2841854F; // just over 2*pi
    protected float               rotationDiffThreshold = maxRotationDiffThreshold;    // just over 2*pi


    /**
     * Equals 5. It is added to each collection's bounding size in filterTargetCollections so
     * collections just out of reach are not dropped.
     */
    public static final float TARGET_GROUP_SNAP_DISTANCE_FLOAT = 1.25F * 4;                      // just a reasonable arbitrary lower-bound
                                                                                               // on snap distance


    /**
     * 
     * @param entity
     * @param snapKey
     * @param localSnapPoint
     * @param rotation
     * @param rotationVector
     * @param minSnapDistance
     * @param onlyDo2DDistanceCheck
     * @param onlyDo2DSnap
     *            if true, the snap only corrects x and y; the elevation (z) of the entity is kept.
     * @param doReparent
     * @param doRotationDiffCheck
     * @param rotationDiffDegrees
     */
    public SimplePointSnapRule(TransformableEntity entity, String snapKey, Point3f localSnapPoint, Float rotation, Vector3f rotationVector,
            float minSnapDistance, boolean onlyDo2DDistanceCheck, boolean onlyDo2DSnap, boolean doReparent, boolean doRotationDiffCheck,
            float rotationDiffDegrees)
    {
        this.entity = entity;
        this.snapKey = snapKey;
        this.localSnapPoint = localSnapPoint;

        this.rotation = rotation;
        this.rotationVector = rotationVector;

        this.minSnapDistance = minSnapDistance;

        this.onlyDo2DDistanceCheck = onlyDo2DDistanceCheck;
        this.onlyDo2DSnap = onlyDo2DSnap;

        this.doReparent = doReparent;

        this.doRotationDiffCheck = doRotationDiffCheck;

        // Stored in radians, and the sign is dropped, so -90 and 90 both give about 1.5708.
        this.rotationDiffThreshold = (float) Math.abs(Math.toRadians(rotationDiffDegrees));
    }   // ctor


    public SimplePointSnapRule(TransformableEntity entity, String snapKey, Point3f localSnapPoint, Float rotation, Vector3f rotationVector,
            float minSnapDistance, boolean onlyDo2DDistanceCheck, boolean onlyDo2DSnap, boolean doReparent)
    {
        // 360 degrees converts to about 6.2832 radians, so no rotation is filtered out even if the
        // check is later enabled.
        this(entity, snapKey, localSnapPoint, rotation, rotationVector, minSnapDistance, onlyDo2DDistanceCheck, onlyDo2DSnap, doReparent, false,
                360.0F);
    }   // ctor


    /**
     * Stores copies rather than the entity's own vectors, so moving the entity later leaves the
     * record unchanged.
     */
    public void recordEntitiesPosition()
    {
        entitiesPreviousBP = new Point3f(this.entity.getBasePoint3f());
        entitiesPreviousRotation = new Vector3f(this.entity.getRotationVector3f());
        entitiesPreviousScale = new Vector3f(this.entity.getScaleVector().getCopyVector3d());
    }   // recordEntitiesPosition()


    /**
     * Restores at most once per record, because the base point is cleared afterwards. Without a
     * prior record this does nothing.
     */
    public void returnEntitiesPosition()
    {
        if (entitiesPreviousBP != null)
        {
            this.entity.setBasePoint(entitiesPreviousBP);
            this.entity.setRotationVector(entitiesPreviousRotation);
            this.entity.setScaleVector(entitiesPreviousScale);
            entitiesPreviousBP = null;
        }
    }   // returnEntitiesPosition()


    /**
     * Places the local snap point in world space as it would sit once the entity is turned to
     * match the target. The 3D path wins when both rotation vectors are given. With no matching
     * rotation pair, the point is only converted to world space.
     */
    protected Point3f getWorldSpaceSnapLocation(Point3f localPoint, Float snapRotation, Float worldRotation, Vector3f snapRotationVector,
            Vector3f worldRotationVector)
    {
        Point3f transformedPoint;

        if (snapRotationVector != null && worldRotationVector != null)  // do 3D
        {
            // The rotation pivots about the geometric center, or about the base point when there
            // is no center.
            Point3f entityCenter = this.entity.getGeometricCenterPointWorld();
            if (entityCenter == null)
            {
                entityCenter = this.entity.getBasePointWorldSpace();
            }
            transformedPoint = getSnapPointConsider3DRotation(this.entity.getRotationVectorWorldSpace(), worldRotationVector, snapRotationVector,
                    entityCenter, this.entity.convertPointToWorldSpace(localPoint));
        }
        else    // simple 2D
        if (snapRotation != null && worldRotation != null)  // do 2D
        {
            Point3f commonCenter = this.entity.getGeometricCenterPointWorld();
            if (commonCenter == null)
            {
                commonCenter = this.entity.getBasePointWorldSpace();
            }
            transformedPoint = getSnapPointConsideringRotation(this.entity.getRotationWorldSpace() + snapRotation, worldRotation, commonCenter,
                    this.entity.convertPointToWorldSpace(localPoint));
        }
        else
        {
            // default if no relevant rotations were specified.
            transformedPoint = this.entity.convertPointToWorldSpace(localPoint);
        }
        return transformedPoint;
    }   // getWorldSpaceSnapLocation()


    /**
     * @param entityRotationVector
     * @param worldRotationVector
     * @param snapRotationVector
     * @param center
     * @param point
     *            point to transform - assumed to be in origin-world-space, which is the space of worldRotationVector
     * @return point transformed to where it should be in 3D space for snapping
     */
    private static Point3f getSnapPointConsider3DRotation(Vector3f entityRotationVector, Vector3f worldRotationVector, Vector3f snapRotationVector,
            Point3f center, Point3f point)
    {
        // Two steps: first undo the entity's own rotation relative to world space, then apply the
        // target's snap rotation, both about the same center.
        Point3f transformedPoint = point;

        // point -> origin space
        Vector3f originVector = MathUtilities.getRotationVector(entityRotationVector, worldRotationVector);
        transformedPoint = MathUtilities.getPointAfterApplyingXYZrotations(entityRotationVector, originVector, center, transformedPoint);

        // point -> other world space (those used in snapping target)
        transformedPoint = MathUtilities.getPointAfterApplyingXYZrotations(worldRotationVector, snapRotationVector, center, transformedPoint);


        return transformedPoint;
    }   // getSnapPointConsider3DRotation()


    /**
     * Rotates the point about the center in the xy plane by (worldRotation - entityRotation) and
     * keeps its distance. For example, if the point sits at angle 0.5 from the center,
     * worldRotation is 1.0 and entityRotation is 0.2, it ends at angle 1.3. This writes into the
     * given center.
     */
    private static Point3f getSnapPointConsideringRotation(float entityRotation, float worldRotation, Point3f center, Point3f point)
    {
        // only a 2D rotation is done, so the center is put at the height of the point
        center.z = point.z;
        float originalRotation = MathUtilities.calculateRotation(center, point);
        float length = MathUtilities.calculateLength(center, point);
        float finalRotation = worldRotation - entityRotation + originalRotation;
        return MathUtilities.calculateNextPoint(finalRotation, length, center);
    }


    /**
     * Returns a penalty that grows with how far the rule's rotation is from the target's, scaled
     * by pi. A difference above the fold limit is measured the other way round. For example, 4.712
     * folds to 1.571, giving 0.5. Returns 0 when no matching rotation pair exists.
     */
    protected float getRotationQualityAddition(Float targetRotation, Vector3f targetRotationVector)
    {
        if (this.rotation != null && targetRotation != null)   // do 2D
        {
            float finalRotation = this.entity.getRotationWorldSpace() + this.rotation;
            finalRotation = MathUtilities.normalizeRotation(targetRotation - finalRotation);
            if (finalRotation > 3.1515926533662757)
            {
                finalRotation = (float) (2 * Math.PI) - finalRotation;
            }
            return finalRotation / (float) Math.PI;
        }
        else

        if (this.rotationVector != null && targetRotationVector != null)    // do 3D
        {
            Vector3f finalRotVec = MathUtilities.getRotationVectorAfterApplyingXYZrotations(this.entity.getRotationVectorWorldSpace(),
                    this.rotationVector);
            finalRotVec = MathUtilities.getRotationVector(finalRotVec, targetRotationVector);
            float min = 0;
            // Keeps the largest of the three normalized component differences, so the worst axis
            // sets the penalty.
            for (short i = 1; i <= 3; i++)
            {
                float curr = 0;
                if (i == 1)
                {
                    curr = finalRotVec.x;
                }
                else if (i == 2)
                {
                    curr = finalRotVec.y;
                }
                else if (i == 3)
                {
                    curr = finalRotVec.z;
                }

                curr = MathUtilities.normalizeRotation(curr);
                if (min < curr)
                {
                    min = curr;
                }
            }
            float finalRotation = min;
            if (finalRotation > 3.1515926533662757)
            {
                finalRotation = (float) (2 * Math.PI) - finalRotation;
            }
            return finalRotation / (float) Math.PI;
        }
        else
        {
            return 0.0F;
        }
    }   // getRotationQualityAddition()


    /**
     * Reparents the entity into the given object.
     * 
     * @return false here; classes inheriting from this and overriding this function can return true to indicate that they may need to do something
     *         special beyond just the snap rules in order to doReparent.
     */
    public boolean doReparent(EntityObject parentObject, LightWeightTypeObject lwType)
    {
        this.entity.preSnap();
        parentObject.addToTree(this.entity);
        parentObject.setModified(true);
        this.entity.setLwTypeCreatedFrom(lwType);
        this.entity.calculate();
        return false;
    }


    public MovementAidResult doSnap(Float targetRotation, Vector3f targetRotationVector, Point3f targetPoint)
    {
        // Applies the snap, without reparenting.
        return doSnap(targetRotation, targetRotationVector, targetPoint, null, false);
    }


    @Deprecated
    public MovementAidResult doSnap(Float targetRotation, Vector3f targetRotationVector, Point3f targetPoint, EntityObject creator)
    {
        return doSnap(targetRotation, targetRotationVector, targetPoint, creator, true);
    }


    /**
     * Logic to set basePoint and transforms for the resulting snap location (dependent on specific snap-rule).
     * 
     * @param targetRotation
     * @param targetRotationVector
     * @param targetPoint
     * @param creator
     *            object that called this function and this Snap-Rule is a part of. This creator is used to re-parent the entity if doReparent is set
     *            and it is a TransformableEntity.
     * @param apply
     *            whether to actually modify stuff or just return info about the snap/transform
     * @return the translation and rotation of the snap, or null if the entity has no solution or parent
     */
    public MovementAidResult doSnap(Float targetRotation, Vector3f targetRotationVector, Point3f targetPoint, EntityObject creator, boolean apply)
    {
        // Result stays null, and the pre-snap point is cleared, when the entity has no solution or
        // no parent.
        MovementAidResult result = null;

        Solution solution = this.entity.getSolution();
        EntityObject parentObject = this.entity.getParentEntity();
        if (solution != null && parentObject != null)
        {
            // ------------------------- BEGIN UPDATE CODE ------------------

            this.entity.preSnap();

            Vector3f rotVecDiff = new Vector3f(0.0F, 0.0F, 0.0F);

            // deal with rotations first so that bp's also appear correctly later on
            if (this.rotation != null && targetRotation != null)
            {
                rotVecDiff.z = calculateNewRotation(targetRotation, apply);
            }
            if (this.rotationVector != null && targetRotationVector != null)
            {
                // When both 2D and 3D rotations apply, the 3D vector is set after the 2D turn when
                // applying. When not applying, the 3D delta replaces the 2D one in the result.
                if (apply)
                {
                    this.entity.setRotationVectorCloserToSnapTarget(targetRotationVector, this.rotationVector);
                }
                else
                {
                    rotVecDiff = calculateRotationDelta(targetRotation, targetRotationVector);
                }
            }

            // Offsets -> this information may also be used in other implementing classes (after calling this function), keep that in mind when changing
            // stuff.
            Point3f adjustedLocalPoint = MathUtilities.convertSpaces(this.localSnapPoint, this.entity, parentObject);
            Point3f adjustedTargetPoint = MathUtilities.convertSpaces(targetPoint, solution, parentObject);
            MathUtilities.point3fSubtract(adjustedLocalPoint, adjustedTargetPoint);
            float zCorrection = -adjustedLocalPoint.z;
            if (this.onlyDo2DSnap)
            {
                zCorrection = 0;    // override any correction to elevation when we are only to correct discrepancy in 2D
            }

            // correctionVector is used in non-apply case for using with commands and stuff
            Vector3f correctionVector = new Vector3f(-adjustedLocalPoint.x, -adjustedLocalPoint.y, zCorrection);
            if (apply)
            {
                this.entity.translateBasePoint(-adjustedLocalPoint.x, -adjustedLocalPoint.y, zCorrection, false);

                this.entity.calculate();
            }
            // Set even when not applying, so the entity knows its target point in local space.
            this.entity.setPreSnapPoint(this.entity.convertPointToLocal(targetPoint));

            // ------------------------- END UPDATE CODE ------------------


            // *** MUST BE DONE AFTER UPDATE CODE WHICH ACTUALLY MOVES THE ENTITY (if any) ***
            if (creator != null && this.doReparent
                    && creator instanceof TransformableEntity)
            {
                // The entity is converted into the creator's space keeping its world rotation, so
                // it does not jump when added to the creator's tree.
                EntityPointInRectangleSnapper.convertToTargetSpacePreserveRotation((TransformableEntity) creator, this.entity);
                creator.addToTree(this.entity);
                creator.setModified(true);
                this.entity.setModified(true);
            }

            result = new MovementAidResult(correctionVector, rotVecDiff, new Point3f(adjustedTargetPoint));
        }
        else
        {
            this.entity.setPreSnapPoint(null);
        }


        return result;
    }   // doSnap()


    /**
     * Returns the rotation that takes the current orientation to target times snap. A scalar
     * targetRotation wins over targetRotationVector and is treated as a turn about z. Translation
     * and scale from the matrix are dropped.
     */
    private Vector3f calculateRotationDelta(Float targetRotation, Vector3f targetRotationVector)
    {
        Vector3f currentRotationVector = this.entity.getRotationVector3f();

        // rotation matrix version of the snappable's snap rotation vector
        Matrix4f snapRotationMatrix = MathUtilities.rotationVectorToRotationMatrix((Vector3f) this.rotationVector.clone());

        // rotation matrix version of the snappable's current rotation vector
        Matrix4f currRotationMatrix = MathUtilities.rotationVectorToRotationMatrix(currentRotationVector);

        // apply target rotation to snap matrix
        Vector3f targetRotVector = new Vector3f(0.0F, 0.0F, 0.0F);
        if (targetRotation != null)
        {
            targetRotVector.z = targetRotation;
        }
        else if (targetRotationVector != null)
        {
            targetRotVector.x = targetRotationVector.x;
            targetRotVector.y = targetRotationVector.y;
            targetRotVector.z = targetRotationVector.z;
        }
        Matrix4f targetRotationMatrix = MathUtilities.rotationVectorToRotationMatrix(targetRotVector);

        // reverse the effect of current rotation vector, and apply the delta to the snap matrix
        // T = Msp * M = My * Mp * Mi * M = My * Me
        targetRotationMatrix.mul(snapRotationMatrix);

        // Me = T * M^-1
        currRotationMatrix.invert();
        targetRotationMatrix.mul(currRotationMatrix);

        Vector3f translationTemp = new Vector3f();
        Vector3f rotationVectorResult = new Vector3f();
        Vector3f scaleVector = new Vector3f();

        MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(targetRotationMatrix, translationTemp, rotationVectorResult, scaleVector);
        return rotationVectorResult;
    }   // calculateRotationDelta()


    protected Float calculateNewRotation(Float targetRotation, boolean apply)
    {
        // The delta makes entity rotation plus rule offset equal the target. For example, target
        // 1.5, entity 0.5 and offset 0.25 give 0.75, so the entity ends at 1.25.
        float rotationRequiredDelta = targetRotation - (this.entity.getRotation() + this.rotation);
        if (apply)
        {
            this.entity.setRotation(this.entity.getRotation() + rotationRequiredDelta);
            this.entity.calculate();
        }
        return rotationRequiredDelta;
    }   // calculateNewRotation()


    public String getSnapKey()
    {
        return this.snapKey;
    }


    public void setSnapKey(String snapKey)
    {
        this.snapKey = snapKey;
    }


    public float getMinSnapDistance()
    {
        return this.minSnapDistance;
    }


    public void setMinSnapDistance(float minSnapDistance)
    {
        this.minSnapDistance = minSnapDistance;
    }


    /**
     * Bakes the entity's current rotation into the rule and re-expresses the point in the
     * snapper's entity space. The 2D rotation is used over the vector when both are set.
     */
    public void mergeRuleForEntity(SimpleSnapper snapper)
    {
        Point3f adjustedLocalPoint = MathUtilities.convertSpaces(this.localSnapPoint, this.entity, snapper.getEntity());
        Float rotation = null;
        Vector3f rotationVector = null;

        if (this.rotation != null)
        {
            rotation = this.entity.getRotation() + this.rotation;
        }
        else if (this.rotationVector != null)
        {
            rotationVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(this.entity.getRotationVector3f(), this.rotationVector);
        }
        mergeRule(snapper, adjustedLocalPoint, rotationVector, rotation, this.doRotationDiffCheck, this.rotationDiffThreshold);
    }   // mergeRuleForEntity()


    protected abstract void mergeRule(SimpleSnapper snapper, Point3f localPoint, Vector3f rotationVector, Float rotation, boolean doRotDiffCheck,
            float rotDiffThresh);


    public abstract boolean completeSnap(boolean createTarget);


    public abstract MovementAidResult completeSnapWithResult();


    public void filterTargetCollections(Collection<SimpleSnapTargetCollection> targetCollections, Collection<SimpleSnapTargetCollection> toPutInto)
    {
        if (this.entity != null)
        {
            // keep only the collections whose bounds are within reach of the snap point
            Point3f pt = this.entity.convertPointToWorldSpace(this.localSnapPoint);
            for (Iterator<SimpleSnapTargetCollection> iter = targetCollections.iterator(); iter.hasNext();)
            {
                SimpleSnapTargetCollection targetCollection = iter.next();
                // Measures from the snap point in world space to each collection's center,
                // flattened to xy when onlyDo2DDistanceCheck is set.
                float dist = this.onlyDo2DDistanceCheck ? MathUtilities.calculateLength2D(pt, targetCollection.getCenterPoint()) : MathUtilities
                        .calculateLength(pt, targetCollection.getCenterPoint());
                // For example, bounding size 10 and minSnapDistance 2 keep collections closer than
                // 17.
                if (dist < targetCollection.getBoundingSize() + this.minSnapDistance + TARGET_GROUP_SNAP_DISTANCE_FLOAT)
                {
                    toPutInto.add(targetCollection);
                }
            }
        }
    }   // filterTargetCollections()


    /**
     * Always passes when the check is off. The 0.001 margin lets a value equal to the threshold
     * pass despite float rounding.
     */
    public boolean passRotDiffCheck(float rotDiff)
    {
        return !this.doRotationDiffCheck || Math.abs(rotDiff) < this.rotationDiffThreshold + 0.001F;
    }


    public boolean doReparent()
    {
        return this.doReparent;
    }

}   // class SimplePointSnapRule
