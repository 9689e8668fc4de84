/*
 * Flags overlapping walls across a solution's snap sets. Each wall of every snap set is paired
 * with each wall of every snap set, its own set included. Arch walls and fixed walls are excluded
 * on both sides. A pair is examined only when it is two distinct walls whose offset outlines cross
 * and whose world rotations are equal or opposite within a tolerance. Such a pair is left alone if
 * either wall is an arm of one of the other's intersections; otherwise both walls receive a
 * warning.
 */
package net.lanmerex.icelib.warnings;

import java.awt.geom.Line2D;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.FixedWall;

public class WarningReason0233 extends WarningReason
{
    
    final private static int WARNING_ID = 233;
    
    private WarningReason0233(String l_name, String l_desc)
    {
        // The parent constructor takes the description first and the name second, hence the
        // reversed argument order.
        super(l_desc, l_name);
    }
    
    @Override
    public WarningLevel getWarningLevel()
    {
        return CANT_EXIST;
    }
    
    @Override
    public int getWarningNumber()
    {
        return WARNING_ID;
    }
    
    @Override
    protected String getWarningName()
    {
        return "Overlapping walls";
    }
    
    public static void addRequiredWarning(Solution l_solution)
    {
        
        // note this a 2 phase check, iterate through the snap sets checking the walls.
        List<GeneralSnapSet> l_childrenSnapSets = l_solution.getChildrenByClass(GeneralSnapSet.class,
                false);
        
        // Pairing every snap set with every snap set, itself included, covers walls within one set
        // as well as across sets. Each pair of walls is reached in both orders, once as (wall1,
        // wall2) and once reversed.
        for (GeneralSnapSet l_solutionSnapSetLevel1 : l_childrenSnapSets)
        {
            Vector<AbstractWallSet> l_solutionSnapSetLevel1WallList = l_solutionSnapSetLevel1.getWallSets();
            
            for (GeneralSnapSet l_solutionSnapSetLevel2 : l_childrenSnapSets)
            {
                Vector<AbstractWallSet> l_solutionSnapSetLevel2WallList = l_solutionSnapSetLevel2.getWallSets();
                
                for (int i = 0; i < l_solutionSnapSetLevel1WallList.size(); i++)
                {
                    Vector<AbstractIntersection> l_tempList;
                    AbstractWallSet l_wall1 = l_solutionSnapSetLevel1WallList.elementAt(i);
                    
                    // checks for arch wall to be exempt out
                    if (l_wall1 instanceof ArchWallSet || l_wall1 instanceof FixedWall)
                    {
                        continue;
                    }
                    
                    for (int k = 0; k < l_solutionSnapSetLevel2WallList.size(); k++)
                    {
                        
                        AbstractWallSet l_wall2 = l_solutionSnapSetLevel2WallList.elementAt(k);
                        
                        // shouldCheckForOverlap applies the identity test, the arch and fixed
                        // filter on wall2, the outline crossing test and the parallel test. Only
                        // pairs that pass all four get the touch search below.
                        if (shouldCheckForOverlap(l_wall1, l_wall2))
                        {
                            boolean l_isTouching = false;
                            // wall1's intersections are requested from the snap set whose wall
                            // list it came from.
                            l_tempList = l_solutionSnapSetLevel1.getIntersectionsForWall(l_wall1);
                            
                            for (int m = 0; m < l_tempList.size(); m++)
                            {
                                if (doesILineBelongToTheIntersection(
                                        l_tempList.elementAt(m), l_wall2))
                                {
                                    // the current wall touches another wall so leave it alone
                                    l_isTouching = true;
                                    break;
                                }
                            }
                            
                            // The second search looks from wall2's side, so a touch recorded only
                            // in wall2's snap set also clears the pair.
                            if (!l_isTouching)
                            {
                                // iterate through the intersections using the second snap set to look for this
                                // wall
                                l_tempList = l_solutionSnapSetLevel2.getIntersectionsForWall(l_wall2);
                                
                                for (int m = 0; m < l_tempList.size(); m++)
                                {
                                    if (doesILineBelongToTheIntersection(
                                            l_tempList.elementAt(m), l_wall1))
                                    {
                                        // the current wall touches another wall so leave it alone
                                        l_isTouching = true;
                                        break;
                                    }
                                }
                            }
                            
                            if (l_isTouching == false)
                            {
                                // Both walls of the pair are warned, not only the one being
                                // iterated.
                                l_wall1.addWarning(new WarningReason0233("Overlapping walls", "Overlapping walls"));
                                l_wall2.addWarning(new WarningReason0233("Overlapping walls", "Overlapping walls"));
                            }
                            
                        }
                    }
                }
            }
            
        }
    }
    
    /**
     * Shifts the point in the wall's local XY plane, with z set to 0, and then converts it to
     * world space through the given wall. The offsets therefore follow the wall's own orientation.
     */
    private static Point3f getOffsetPointInWorldSpace(Point3f pointInLocalSpace,
            TypeableEntity l_wallSet, float xOffset, float yOffset)
    {
        Point3f p = new Point3f(pointInLocalSpace.x + xOffset, pointInLocalSpace.y + yOffset, 0);
        
        return l_wallSet.getWorldPointFromLocal(p);
    }
    
    /**
     * Builds each wall's outline as four edges joining its four named points in order, each point
     * shifted by plus or minus the offsets in local x and y. wall1 is shifted by 0.5 on both axes
     * and wall2 by 0.5 in x and 0.25 in y. The method returns true if any of the 16 edge pairs
     * cross. One outline lying wholly inside the other, with no edges crossing, returns false.
     */
    private static boolean doBoundariesIntersect(AbstractWallSet wall1, AbstractWallSet wall2)
    {
        float offset = 0.5f;
        float offset2 = 0.25f;
        
        Line2D.Float w1[] = new Line2D.Float[4];
        Line2D.Float w2[] = new Line2D.Float[4];
        
        // get the boundaries for wall 1
        Point3f p1 = getOffsetPointInWorldSpace(wall1.getNamedPointLocal("WSBR"), wall1, offset, offset);
        // Example: a named point at local (10, 2) becomes (10.5, 1.5) before conversion to world
        // space.
        Point3f p2 = getOffsetPointInWorldSpace(wall1.getNamedPointLocal("WSAL"), wall1, offset, -offset);
        Point3f p3 = getOffsetPointInWorldSpace(wall1.getNamedPointLocal("WSAR"), wall1, -offset, -offset);
        Point3f p4 = getOffsetPointInWorldSpace(wall1.getNamedPointLocal("WSBL"), wall1, -offset, offset);
        
        w1[0] = new Line2D.Float(p1.x, p1.y, p2.x, p2.y);
        w1[1] = new Line2D.Float(p2.x, p2.y, p3.x, p3.y);
        w1[2] = new Line2D.Float(p3.x, p3.y, p4.x, p4.y);
        w1[3] = new Line2D.Float(p4.x, p4.y, p1.x, p1.y);
        
        // get the boundaries for wall 2
        p1 = getOffsetPointInWorldSpace(wall2.getNamedPointLocal("WSBR"), wall2, offset, offset2);
        // wall2 uses offset2 = 0.25 in y, so a named point at local (10, 2) becomes (10.5, 1.75)
        // before conversion.
        p2 = getOffsetPointInWorldSpace(wall2.getNamedPointLocal("WSAL"), wall2, offset, -offset2);
        p3 = getOffsetPointInWorldSpace(wall2.getNamedPointLocal("WSAR"), wall2, -offset, -offset2);
        p4 = getOffsetPointInWorldSpace(wall2.getNamedPointLocal("WSBL"), wall2, -offset, offset2);
        
        w2[0] = new Line2D.Float(p1.x, p1.y, p2.x, p2.y);
        w2[1] = new Line2D.Float(p2.x, p2.y, p3.x, p3.y);
        w2[2] = new Line2D.Float(p3.x, p3.y, p4.x, p4.y);
        w2[3] = new Line2D.Float(p4.x, p4.y, p1.x, p1.y);
        
        for (int i = 0; i < w1.length; i++)
        {
            for (int k = 0; k < w2.length; k++)
            {
                // Line2D.intersectsLine also reports edges that only touch at an end point or
                // overlap collinearly, so outlines that merely touch still count.
                if (w1[i].intersectsLine(w2[k]))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private static boolean shouldCheckForOverlap(AbstractWallSet wall1, AbstractWallSet wall2)
    {
        AbstractWallSet l_wall1 = wall1;
        AbstractWallSet l_wall2 = wall2;
        boolean l_bShouldCheck = false;
        
        // Reference comparison, so a wall is never tested against itself.
        if (l_wall1 != l_wall2)
        {
            // skip arch/fixed walls
            if (!(l_wall2 instanceof ArchWallSet) && !(l_wall2 instanceof FixedWall))
            {
                // test for bounds intersection
                if (doBoundariesIntersect(wall1, wall2))
                {
                    // the current wall should be looked at
                    float w1Rotation = l_wall1.getRotationWorldSpace();
                    float w2Rotation = l_wall2.getRotationWorldSpace();
                    // Adding PI gives the opposite heading, so two walls drawn in reverse
                    // directions still count as parallel. Example: with w2 at 0 the reversed value
                    // is about 3.1416, and a w1 of 3.1450 differs from it by about 0.0034. That is
                    // under the 0.01 tolerance, so the pair is checked.
                    float w2ReverseRotation = MathUtilities.normalizeRotation(((float) Math.PI) + w2Rotation);
    
                    double angleDifTolerance = 0.01;
    
                    if (MathUtilities
                            .isSameFloat(w1Rotation, w2Rotation, (float) angleDifTolerance)
                                || MathUtilities.isSameFloat(w1Rotation, w2ReverseRotation,
                                    (float) angleDifTolerance))
                    {
                        l_bShouldCheck = true;
                    }
                }
            }
            
        }
        
        return l_bShouldCheck;
        
    }
    
    /**
     * 
     * check to see if the ilines in this intersection include an arm that belongs to this wall
     * 
     * @param interFaceToTest
     *            the intersection whose arms are checked
     * @param wallToTestAgainst
     *            the wall to look for among the arms
     * @return true if the wall is one of the intersection's arms
     */
    public static boolean doesILineBelongToTheIntersection(
            AbstractIntersection interFaceToTest, AbstractWallSet wallToTestAgainst)
    {
        // Only intersections of type 1 are searched; any other type returns false without looking
        // at their arms. A wall matches only if the very same object appears among the arm wall
        // sets.
        boolean l_bResult = false;
        Vector<AbstractWallSet> l_wallssets;
        
        // this only works for the intersections, no corners
        if (interFaceToTest.getIntersectionType() == 1)
        {
            l_wallssets = interFaceToTest.getWallSetsFromArms();
            
            for (int i = 0; i < l_wallssets.size(); i++)
            {
                if (l_wallssets.elementAt(i) == wallToTestAgainst)
                {
                    l_bResult = true;
                    break;
                }
            }
        }
        
        return l_bResult;
    }
    
}
