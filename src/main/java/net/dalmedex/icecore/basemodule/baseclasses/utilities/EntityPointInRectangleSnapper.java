/*
 * trySnap keeps the current parent when it is of the wanted class and contains the point.
 * Otherwise it searches the solution breadth-first, either for the first containing host or, given
 * a reference point, for the containing host whose base point is nearest that reference point. The
 * entity's placement is converted into the chosen host's space before it is added to that host's
 * tree, and both are marked modified.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;

/**
 * Moves an entity into a host of a given class when a point lies inside the host's rectangle (or bounding cube),
 * otherwise places it back in the solution in world space.
 */
public class EntityPointInRectangleSnapper
{
    private TransformableEntity entity;
    private Class<? extends TransformableEntity> toSnapTo;

    public EntityPointInRectangleSnapper(TransformableEntity entity, Class<? extends TransformableEntity> toSnapTo)
    {
        this.entity = entity;
        this.toSnapTo = toSnapTo;

    }

    public boolean trySnap(Point3f worldSpacePoint, Point3f closestTo)
    {
        return trySnap(worldSpacePoint, closestTo, false);
    }

    /**
     * Returns true when the entity stays under, or moves to, a matching host; it returns false for
     * a null point or when no host contains it. preserveRotation selects the full rotation-vector
     * conversion instead of the single-angle one.
     */
    public boolean trySnap(Point3f worldSpacePoint, Point3f closestTo, boolean preserveRotation)
    {
        if (worldSpacePoint == null)
        {
            return false;
        }
        EntityObject snapHost = entity.getParentEntity();

        // The cast inside pointInBox is reached only when the parent is of toSnapTo's class, which
        // extends TransformableEntity.
        if (snapHost == null || ((snapHost != null && ! toSnapTo.isAssignableFrom(snapHost.getClass()))) ||  ! pointInBox((TransformableEntity) snapHost, worldSpacePoint))
        {
            if(closestTo != null)
            {
               snapHost = findClosestSnapHost(worldSpacePoint, closestTo);
            }
            else
            {
                snapHost = findFirstSnapHost(worldSpacePoint);
            }

            if (snapHost == null)
            {
                Solution s = entity.getSolution();
				// Re-adds to the solution only when the solution is not already the parent;
				// world-space values are written first so the new parent receives world
				// coordinates.
				if (s != null && s != entity.getParentEntity())
				{
					convertToWorldSpace(entity);
					entity.setModified(true);
					s.addToTree(entity);
				}

                return false;
            }

            if(preserveRotation)
            {
                convertToTargetSpacePreserveRotation((TransformableEntity) snapHost, entity);
            }
            else
            {
                convertToTargetSpace((TransformableEntity) snapHost, entity);
            }
            
            snapHost.addToTree(entity);
            snapHost.setModified(true);    
            entity.setModified(true);
        }
        return true;
    }

    /**
     * The rotation vector is converted and recalculated first, so the base-point conversion that
     * follows uses the updated rotation.
     */
    public static void convertToTargetSpacePreserveRotation(TransformableEntity targetSpace, TransformableEntity toConvert)
    {
        Vector3f convertedRotation = MathUtilities.convertRotations(toConvert, targetSpace);
        toConvert.setRotationVector(convertedRotation);
        toConvert.calculate();
        Point3f result = MathUtilities.convertSpaces(new Point3f(), toConvert, targetSpace);
        toConvert.setBasePoint(result);
    }
    
    /**
     * The entity's origin mapped into the target space becomes the base point; rotation is the
     * world-space difference, e.g. 90 under a host at 30 becomes 60.
     */
    private static void convertToTargetSpace(TransformableEntity targetSpace, TransformableEntity toConvert)
    {
        Point3f targetPoint = MathUtilities.convertSpaces(new Point3f(), toConvert, targetSpace);
        float targetRotation = toConvert.getRotationWorldSpace() - targetSpace.getRotationWorldSpace();
        toConvert.setBasePoint(targetPoint);
        toConvert.setRotation(targetRotation);
    }

    
    /**
     * Both values are read before either setter runs, so the second read is not affected by the
     * first write.
     */
    private static void convertToWorldSpace(TransformableEntity toConvert)
    {
        Point3f targetPoint = toConvert.getBasePointWorldSpace(); 
        float targetRotation = toConvert.getRotationWorldSpace(); 
        toConvert.setBasePoint(targetPoint);
        toConvert.setRotation(targetRotation);
    }


    /**
     * Breadth-first order means shallower hosts are found before deeper ones; suppressed or
     * invalid hosts are skipped.
     */
    protected TransformableEntity findFirstSnapHost(Point3f worldSpacePoint)
    {
        Solution solution = entity.getSolution();
        if (solution != null)
        {
            Iterator iter = new EnumerationIterator(solution.breadthFirstEnumeration());

            while (iter.hasNext())
            {
                EntityObject snappable = (EntityObject) iter.next();
                if (toSnapTo.isAssignableFrom(snappable.getClass()) && !((TransformableEntity) snappable).isSuppressedOrInvalid())
                {
                    if (pointInBox((TransformableEntity) snappable, worldSpacePoint))
                    {
                        return (TransformableEntity) snappable;
                    }

                }
            }

        }
        return null;
    }
    
    
    protected TransformableEntity findClosestSnapHost(Point3f worldSpacePoint, Point3f closestTo)
    {
        Solution solution = entity.getSolution();
        if (solution != null)
        {
            // The starting value sits above any expected distance; only a strictly smaller
            // distance replaces the best, so ties keep the first host found.
            float closestDiff = 100000000000f;
            float diff = 0;
            EntityObject closestObject = null;
            Iterator iter = new EnumerationIterator(solution.breadthFirstEnumeration());

            while (iter.hasNext())
            {
                EntityObject snappable = (EntityObject) iter.next();
                if (toSnapTo.isAssignableFrom(snappable.getClass()) && !((TransformableEntity) snappable).isSuppressedOrInvalid())
                {
                    if (pointInBox((TransformableEntity) snappable, worldSpacePoint))
                    {
                        diff = MathUtilities.calculateLength(snappable.getBasePointWorldSpace(), closestTo);
                        if(diff < closestDiff)
                        {
                            closestObject = snappable;
                            closestDiff = diff; 
                        }
                    }

                }
            }
            
            if(closestObject != null )
            {
                return (TransformableEntity)closestObject; 
            }

        }
        return null;
    }


    
    /**
     * The point is converted into test's space. Hosts that ask for it and have a bounding cube get
     * a 3D containment check. Any other host gets a 2D x/y rectangle of its dimensions, centred on
     * its local geometric centre or on the origin if it has none, and z is ignored. Example:
     * centre (0,0) with x 4 and y 2 spans x -2..2 and y -1..1.
     */
    private boolean pointInBox(TransformableEntity test, Point3f worldSpacePoint)
    {
        Point3f convert = MathUtilities.convertSpaces(worldSpacePoint, entity, test);
        
        if(test.useBoundingCubeForPointInBoxCheck())
        {
            BoundingCube cube = test.getBoundingCube();
            if (cube !=  null)
            {
                return cube.contains(convert.x, convert.y, convert.z);
            }
        }
       

        Point3f fc = test.getGeometricCenterPointLocal();
        if (fc == null)
        {
            fc = new Point3f();
        }
        float xDim = test.getXDimension();
        float yDim = test.getYDimension();
        Rectangle2D rect = new Rectangle2D.Float(fc.x - (xDim / 2), fc.y - (yDim / 2), xDim, yDim);
       
        return rect.contains(convert.x, convert.y);
    }

}
