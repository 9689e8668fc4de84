/*
 * Gathers the entities reachable from one wall of a wall set through its intersections.
 * collectAdditionalEntitiesForWallset seeds a shared set of processed intersections and the wall
 * set's i-line junctions. traverseWallForAdditionalEntities and
 * traverseIntersectionForAdditionalEntities then recurse into each other: a wall yields its
 * unprocessed intersections, and an intersection yields its other walls, recursing only into walls
 * parallel to the starting wall. A junction fuses its intersections so the walk jumps across them,
 * and filterEntity can limit which walls are followed.
 */
package net.dalmedex.industry.walls.utilities;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.junctions.DroppableILineJunction;
import com.dalmedex.icebox.icecore.junctions.DroppableJunctionArm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSet;

/**
 * These methods deal with collecting entities.
 */
public class CoreWallUtilities {

    /**
     * Same as the five-argument form with no filter list, so every wall met passes filterEntity.
     */
    public static void collectAdditionalEntitiesForWallset(Collection<IceEntity> entitiesToDuplicate, AbstractWallSet wall, GeneralSnapSet wallset, boolean acceptPerpendicularIntersectionConnection) {
        collectAdditionalEntitiesForWallset(entitiesToDuplicate, wall, wallset, acceptPerpendicularIntersectionConnection, null);
    }


    /**
     * The starting wall's endpoints are captured once and passed down unchanged, so every later
     * parallel test compares against this wall rather than the wall being visited. The processed
     * set is shared by the whole recursion and keeps it from revisiting intersections.
     */
    public static void collectAdditionalEntitiesForWallset(Collection<IceEntity> entitiesToDuplicate, AbstractWallSet wall, GeneralSnapSet wallset, boolean acceptPerpendicularIntersectionConnection, Collection<IceEntity> filteredCompleteEntityList) {
        HashSet<AbstractIntersection> processedIntersections = new HashSet<AbstractIntersection>();
        Point3f wallStartPoint = wall.getStartPoint3f();
        Point3f wallEndPoint = wall.getEndPoint3f();
        List<DroppableILineJunction> allJunctions = new ArrayList<DroppableILineJunction>();
        // Junctions are collected once up front because each visited intersection is checked
        // against all of them.
        for (Object junction : NodeAspectUtilities.getFilteredChildren(wallset, new EntityClassFilter(DroppableILineJunction.class))) {
            allJunctions.add((DroppableILineJunction) junction);
        }

        traverseWallForAdditionalEntities(processedIntersections, entitiesToDuplicate, wallStartPoint, wallEndPoint,
                wall, wallset, allJunctions, acceptPerpendicularIntersectionConnection, filteredCompleteEntityList);

    }

    /**
     * Walks the unprocessed intersections of a wall, following fused junctions
     * and collecting the connected entities.
     */
    private static void traverseWallForAdditionalEntities(HashSet<AbstractIntersection> processedIntersections, Collection<IceEntity> entitiesToDuplicate, Point3f wallStartPoint, Point3f wallEndPoint,
                                                          AbstractWallSet wall, GeneralSnapSet wallset, List<DroppableILineJunction> allJunctions, boolean acceptPerpendicularIntersectionConnection, Collection<IceEntity> filteredCompleteEntityList) {
        // Gets the intersections of the wall currently being visited, and null means there is
        // nothing to walk. Elements are cast to AbstractIntersection as the loop runs, so any
        // other element type would throw ClassCastException.
        Vector intersections = wallset.getIntersectionsForWall(wall);

        if (intersections != null) {
            for (AbstractIntersection intersection : (Vector<AbstractIntersection>) intersections) {
                if (!processedIntersections.contains(intersection)) {
                    // Marking before any recursion is what ends cycles: the walk along a parallel
                    // wall meets this intersection again and skips it.
                    processedIntersections.add(intersection);
                    boolean isJunction = false;
                    for (DroppableILineJunction juction : allJunctions) {
                        List<DroppableJunctionArm> arms = juction.getConnectedArms();
                        if (arms == null) {
                            continue;
                        }
                        // If the intersection is an arm of this junction, all of the junction's
                        // intersection arms are treated as fused. Each other arm is marked and
                        // traversed, while the current intersection itself is not expanded through
                        // this path.
                        if (junctionConnectedToIntersection(arms, intersection)) {
                            isJunction = true;
                            // Arms whose object is not an intersection are skipped entirely. The
                            // junction is added once per intersection arm, including the one
                            // matching the current intersection, so a junction with three
                            // intersection arms is added three times unless entitiesToDuplicate is
                            // a Set.
                            for (DroppableJunctionArm arm : arms) {
                                Object obj = arm.getArmObject();
                                if (obj != null && obj instanceof AbstractIntersection) {
                                    AbstractIntersection tempIntersection = (AbstractIntersection) obj;
                                    // The junction contains the intersection, so go down the other direction assuming they are fused together
                                    if (!tempIntersection.equals(intersection)) {
                                        processedIntersections.add(tempIntersection);
                                        traverseIntersectionForAdditionalEntities(processedIntersections, entitiesToDuplicate,
                                                wallStartPoint, wallEndPoint, wall, wallset, allJunctions, tempIntersection, acceptPerpendicularIntersectionConnection, filteredCompleteEntityList);
                                    }
                                    // add the junction itself
                                    entitiesToDuplicate.add(juction);
                                }
                            }
                        }
                    }
                    if (!isJunction) {
                        traverseIntersectionForAdditionalEntities(processedIntersections, entitiesToDuplicate,
                                wallStartPoint, wallEndPoint, wall, wallset, allJunctions, intersection, acceptPerpendicularIntersectionConnection, filteredCompleteEntityList);
                    }
                }
            }
        }
    }

    /**
     * Collects the other walls of an intersection, continuing along walls that
     * are parallel to the original one.
     */
    private static void traverseIntersectionForAdditionalEntities(HashSet<AbstractIntersection> processedIntersections, Collection<IceEntity> entitiesToDuplicate, Point3f wallStartPoint, Point3f wallEndPoint,
                                                                  AbstractWallSet wall, GeneralSnapSet wallset, List<DroppableILineJunction> allJunctions, AbstractIntersection intersection, boolean acceptPerpendicularIntersectionConnection, Collection<IceEntity> filteredCompleteEntityList) {
        for (AbstractWallSet expandingWall : intersection.getWallSetsFromArms()) {
            if (expandingWall.equals(wall)) {
                continue;
            }
            Point3f expandingWallStartPoint = expandingWall.getStartPoint3f();
            Point3f expandingWallEndPoint = expandingWall.getEndPoint3f();
            boolean isParallel = false;
            // Walls excluded by the filter list are neither followed nor added.
            if (filterEntity(expandingWall, filteredCompleteEntityList)) {
                // Parallelism is tested against the starting wall's endpoints, so a run of
                // collinear walls is followed end to end, while walls meeting at an angle stop the
                // walk there.
                if (wallIsParallel(wallStartPoint, wallEndPoint, expandingWallStartPoint, expandingWallEndPoint)) {
                    isParallel = true;
                    traverseWallForAdditionalEntities(processedIntersections, entitiesToDuplicate, wallStartPoint, wallEndPoint, expandingWall, wallset, allJunctions, acceptPerpendicularIntersectionConnection, filteredCompleteEntityList);
                }
                // With the flag true, only parallel walls are added and the intersection is not;
                // with it false, every filtered wall and the intersection are added whatever their
                // angle. Example: wall A meets B, which continues A's line, and C, at right
                // angles. True adds B only, while false adds B, C and the intersection; both walk
                // on along B.
                if (acceptPerpendicularIntersectionConnection) {
                    if (isParallel) {
                        entitiesToDuplicate.add(expandingWall);
                    }
                } else {
                    // Accept the connection
                    entitiesToDuplicate.add(expandingWall);
                    entitiesToDuplicate.add(intersection);
                }
            }
        }
    }

    /**
     * Returns true if the entity is in the given complete entity list, or if
     * that list is null or empty.
     */
    public static boolean filterEntity(IceEntity testEntity, Collection<IceEntity> filteredCompleteEntityList) {
        boolean wanted = false;
        if (filteredCompleteEntityList == null || filteredCompleteEntityList.size() == 0) {
            return true;
        }
        // Lookup is a linear equals scan, so its cost grows with the list size for every wall
        // tested.
        for (IceEntity ent : filteredCompleteEntityList) {
            if (testEntity.equals(ent)) {
                return true;
            }
        }
        return wanted;
    }

    /**
     * Each wall is given by its two endpoints, and the traversal always passes the starting wall
     * as the first pair. The value 0.001 is the tolerance handed to MathUtilities.lineIsParallel.
     */
    public static boolean wallIsParallel(Point3f wall1a, Point3f wall1b, Point3f wall2a, Point3f wall2b) {
        return (MathUtilities.lineIsParallel(wall1a, wall1b, wall2a, wall2b, 0.001F));
    }

    /**
     * Given a List of DroppableJunctionArm, see if it is connected to a given
     * AbstractIntersection.
     */
    private static boolean junctionConnectedToIntersection(List<DroppableJunctionArm> armsToCheck, AbstractIntersection intersection) {
        // Null arm objects and arms holding anything other than an intersection are skipped, and
        // an empty list returns false.
        for (DroppableJunctionArm arm : armsToCheck) {
            Object obj = arm.getArmObject();
            if (obj != null && obj instanceof AbstractIntersection) {
                if (((AbstractIntersection) obj).equals(intersection)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * returns true if a given DroppableILineJunction is connected to any of the passed in Intersections.
     */
    public static boolean junctionConnected(DroppableILineJunction junction, Collection<AbstractIntersection> intersections) {
        List<DroppableJunctionArm> arms = junction.getConnectedArms();
        // A junction without an arm list, or a null collection, counts as unconnected; an empty
        // collection also returns false because the loop never runs.
        if (arms == null || intersections == null) {
            return false;
        }
        for (AbstractIntersection intersection : intersections) {
            if (junctionConnectedToIntersection(arms, intersection)) {
                return true;
            }
        }
        return false;
    }
}
