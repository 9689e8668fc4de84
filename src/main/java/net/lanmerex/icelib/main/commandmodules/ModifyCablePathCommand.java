package net.lanmerex.icelib.main.commandmodules;

import java.util.LinkedList;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;

public class ModifyCablePathCommand extends ModifyPathCommand {
    public static final String CABLE_SNAPPING_ID = "cableSnaps";

    public ModifyCablePathCommand(IceBoxMainPanel mainBox, Cable pathOwner) {
        super(mainBox, pathOwner, false, false);
    }

    /**
     * Works on copies, so tempPath is never changed here. The first connection's point is
     * prepended, and the paired connection's point is appended only when a first connection
     * exists. For example, 3 path points with both connections give 5 points.
     */
    protected LinkedList<Point3f> getTempPath() {
        LinkedList<Point3f> rtnPoints = new LinkedList<Point3f>();

        for (Point3f tmpPoint : tempPath) {
            rtnPoints.add(new Point3f(tmpPoint));
        }

        // get the connections linked to this path
        CableConnection connection1 = path.getParent(CableConnection.class);
        if (connection1 != null) {
            CableConnection connection2 = connection1.getConnection();

            // Add the connections to the point list.
            rtnPoints.add(0, connection1.getBasePointWorldSpace());

            if (connection2 != null) {
                rtnPoints.add(rtnPoints.size(), connection2.getBasePointWorldSpace());
            }
        }
        return rtnPoints;
    }

    protected int getPointOffset() {
        // the cables path have the two connections inserted in the point path
        // so the first actual point is the second one in the list.
        return 1;
    }
}
