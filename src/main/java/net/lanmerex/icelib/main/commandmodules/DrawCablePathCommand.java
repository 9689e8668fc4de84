/*
 * Reroutes a cable through points collected interactively in the app view, running between the
 * cable's parent CableConnection and the connection it is joined to. doAction routes from
 * whichever end is selected, sets the resulting path on the cable and solves the solution.
 * getCableForCommand chooses the cable for this command: the first whose connection has exactly
 * one end selected.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.Routing3DUtilities;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;

public class DrawCablePathCommand extends Command {

    private final AppView appView;
    private Cable cable = null;

    public DrawCablePathCommand(AppView appView, Cable cable) {
        super(appView.getCommandIteractor(), false);
        this.appView = appView;
        this.cable = cable;
    }

    @Override
    protected boolean doAction() {

        // The write lock is held across the whole read, route and modify sequence. The finally
        // block releases it on the early false return and on exceptions as well.
        solution.getWriteLock();

        try {
            ArrayList<Point3f> forwardEndpointSelections = new ArrayList<Point3f>();
            ArrayList<Point3f> reverseEndpointSelections = new ArrayList<Point3f>();
            float zCoord = 0f;
            boolean reverseRoute = false;
            CableConnection fromConn = cable.getParent(CableConnection.class);
            if ( fromConn != null ) {
                CableConnection ecConn = fromConn.getConnection();
                if ( ecConn != null ) {
                    Point3f wcp1 = fromConn.getWorldConnectionPoint();
                    Point3f wcp2 = ecConn.getWorldConnectionPoint();
                    forwardEndpointSelections.add(wcp1);
                    reverseEndpointSelections.add(wcp2);
                    // The route starts at the mate's end when that end is selected, otherwise at
                    // the cable's own connection; the routing height is the z value of the
                    // starting end.
                    reverseRoute = ecConn.isSelected();
                    if ( reverseRoute ) {
                        zCoord = wcp2.z;
                    } else {
                        zCoord = wcp1.z;
                    }
                }
            }
            // Route from the selected end; a reversed route is flipped back to the forward direction
            List<Point3f> newPoints = null;
            if ( reverseRoute ) {
                // A reversed route is collected from the mate's end and then flipped, so the list
                // runs in the same direction as a forward route.
                newPoints = reversePoints(Routing3DUtilities.collectPointsForRouting(appView, reverseEndpointSelections, forwardEndpointSelections, zCoord));
            } else {
                newPoints = Routing3DUtilities.collectPointsForRouting(appView, forwardEndpointSelections, reverseEndpointSelections, zCoord);
            }
            // A null route leaves the cable unchanged and returns false.
            if ( newPoints == null ) {
                return false;
            }
            forwardEndpointSelections.remove(0);
            reverseEndpointSelections.remove(reverseEndpointSelections.size() - 1);
            newPoints.addAll(0, forwardEndpointSelections);
            newPoints.addAll(reverseEndpointSelections);

            // Apply the routed path to the cable
            cable.setWorldPath(newPoints);
            cable.setModified(true);
            solution.solve();
            solution.fireModelEvents();
            return true;
        } finally {
            solution.releaseWriteLock();
        }
    }

    /**
     * Builds a new list in reverse order without touching the input; for example [a, b, c] becomes
     * [c, b, a].
     */
    private List<Point3f> reversePoints(List<Point3f> points) {
        List<Point3f> result = new ArrayList<Point3f>();
        for ( int i = points.size() - 1; i >= 0; i-- ) {
            result.add(points.get(i));
        }
        return result;
    }

    /**
     * Returns the first cable that has exactly one of its two connected ends selected.
     * 
     * null if there is no such cable.
     */
    public static Cable getCableForCommand(Solution solution) {
        List<Cable> cables = solution.getChildrenByClass(Cable.class, true, true);
        for ( Cable cable : cables ) {
            if ( cable != null ) {
                CableConnection start = cable.getParent(CableConnection.class);
                if ( start != null ) {
                    CableConnection end = start.getConnection();
                    if ( end != null ){

                        // If neither end is selected, bail
                        if ( !start.isSelected() && !end.isSelected() ) {
                            continue;
                        }
                        // If both ends are selected, bail.
                        if ( start.isSelected() && end.isSelected() ) {
                            continue;
                        }
                        
                        return cable;
                    }
                }
            }

        }
        return null;
    }

}
