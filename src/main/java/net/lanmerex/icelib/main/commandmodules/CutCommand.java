/*
 * Cuts the selected cutable entities out of the solution into the paste buffer. Each selected
 * entity first runs its pre-cut hook, and the cut itself runs while the solution's cutting flag is
 * set. The result takes over the source's state and loses its CAD. The source is then re-solved,
 * and the action is recorded if recording is on.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.main.user.action.Render2DAction;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;

public class CutCommand extends Command {
    public static String version = "$Revision$";

    public CutCommand(Solution s) {
        super(s, true);
    }

    @Override
    protected boolean doAction() {
        for ( Iterator itsels = solution.getSelectedEntitiesByClass(EntityObject.class, true).iterator(); itsels.hasNext(); ) {
            ((EntityObject) itsels.next()).preCutCommand();
        }

        solution.setCutting(true);
        Solution s = IEExpertUtilities.cut(IEExpertUtilities.getCutSolution(), IEExpertUtilities.getSolutionSelectedCutableEntities(solution), false, true);
        solution.setCutting(false);

        solution.transferStateTo(s);
        s.destroyCad();
        Point3f currPoint = IEExpertUtilities.getGeometricSolutionCenter(s);
        // The move is the origin minus the geometric center: a center at (50, 20, 0) moves the
        // result by (-50, -20, 0), so it is centered on the origin.
        currPoint = MathUtilities.getPoint3fSubtract(new Point3f(), currPoint);
        IEExpertUtilities.moveSolution(s, currPoint);

        solution.solve();
        solution.fireModelEvents();

        if ( UserActionManager.shouldRecord() )
            UserActionManager.record("performAction", Render2DAction.cut.getAction());
        setPasteSolution(s);
        return true;
    }

}
