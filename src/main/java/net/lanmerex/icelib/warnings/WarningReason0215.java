/*
 * Flags invalid intersections in a snap set. It computes the intersections among all of the set's
 * lines and skips any intersection that has an arch wall among its arms. An intersection is then
 * treated as unsupported when the snap set's own intersection container has no entry at that
 * point, or has one with no extended arms. For each unsupported intersection, every arm whose end
 * point lies on the intersection point gets a warning. The timer for this warning id is started on
 * entry and stopped on every path out.
 */
package net.lanmerex.icelib.warnings;

import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.BasicArchWall;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersectionCollection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IntersectionUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;

public class WarningReason0215 extends WarningReason {

    final private static int WARNING_ID = 215;

    private WarningReason0215(String l_name, String l_Description) {
        // The parent constructor takes the description first and the name second, so the arguments
        // are passed in the reverse order of this constructor's parameters.
        super(l_Description, l_name);
    }

    @Override
    public WarningLevel getWarningLevel() {
        return CANT_EXIST;
    }

    @Override
    public int getWarningNumber() {
        return WARNING_ID;
    }

    @Override
    protected String getWarningName() {
        return "Invalid intersection";
    }

    public static void addRequiredWarning(GeneralSnapSet l_snapSet) {
        startTimer(WARNING_ID);

        // A null snap set adds nothing, but the timer is still stopped at the end.
        if (l_snapSet != null) {

            ILineIntersectionCollection l_intersectionList = IntersectionUtilities
                    .calculateILineIntersections(
                            l_snapSet.getAllILines());
            GeneralIntersectionContainer l_snapSetIntersectionContainer = l_snapSet
                    .getGeneralIntersectionContainer();

            if (l_intersectionList != null && l_snapSetIntersectionContainer != null) {

                for (ILineIntersection l_intersection : l_intersectionList
                        .getILineIntersections()) {

                    if (l_intersection != null && !isArchWall(l_intersection)) {

                        GeneralIntersectionInterface snapSetIntersection = l_snapSetIntersectionContainer
                                .getIntersectionAt(l_intersection.getIntersectionPoint());

                        // The container entry at the computed point decides support: no entry, or
                        // an entry whose extended-arm vector is empty, makes the intersection a
                        // candidate. A null arm map on the computed intersection skips it.
                        if ((snapSetIntersection == null || (snapSetIntersection != null &&
                                snapSetIntersection
                                        .getExtendedArmVector().size() < 1))
                                && l_intersection.getArms() != null) {

                            Collection listOfTouchedArms = l_intersection.getArms().values();

                            for (Object l_arm : listOfTouchedArms) {

                                Point3f armStart = ((ILineInterface) l_arm).getStartPoint3f();
                                Point3f armEnd = ((ILineInterface) l_arm).getEndPoint3f();
                                Point3f intersectionPt = l_intersection.getIntersectionPoint();

                                // Only the arm's end point is compared with the intersection
                                // point, with a tolerance of 0.03, so an arm that only starts at
                                // the point gets no warning from this check.
                                if (MathUtilities.isSamePointXY(armEnd, intersectionPt,
                                        0.03f)) {

                                    ((ILineInterface) l_arm).addWarning(new
                                            WarningReason0215("Invalid intersection",
                                            "Invalid intersection"));

                                }
                            }
                        }
                    }
                }
            }
        }
        stopTimer(WARNING_ID);
    }

    /**
     * Returns true as soon as any arm is a BasicArchWall, so a single arch-wall arm exempts the
     * whole intersection from the check; an empty arm map returns false.
     */
    private static boolean isArchWall(ILineIntersection intersection) {

        for (ILineInterface iLineInterface : intersection.getArms().values()) {

            if (iLineInterface instanceof BasicArchWall) {
                return true;
            }
        }

        return false;
    }
}
