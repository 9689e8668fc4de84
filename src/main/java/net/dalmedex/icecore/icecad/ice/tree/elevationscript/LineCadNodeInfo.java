/*
 * Describes a straight line between the points in two consecutive arguments that follow the
 * optional colour.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import javax.vecmath.Point3f;

public class LineCadNodeInfo extends AbstractLineCadNodeInfo {

    private final Point3f startPoint;
    private final Point3f endPoint;
    
    public LineCadNodeInfo(ElevationScriptLine scriptLine) {
        super(scriptLine);
        
        int lineArgIndex = getPointsStartIndex();
        // Example: the arguments 3, A, B(0,1,0) give colour 3, a start from A and an end from B
        // shifted by (0,1,0).
        startPoint = getInsertionPoint(lineArgIndex, null);
        ++lineArgIndex;
        endPoint = getInsertionPoint(lineArgIndex, null);
    }

    public Point3f getStartPoint() {
        return startPoint;
    }

    public Point3f getEndPoint() {
        return endPoint;
    }

}
