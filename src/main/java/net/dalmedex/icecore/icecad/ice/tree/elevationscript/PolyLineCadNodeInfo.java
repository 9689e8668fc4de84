package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

/**
 * Describes a polyline whose vertices are every argument from the points start index to the end,
 * resolved in order.
 */
public class PolyLineCadNodeInfo extends AbstractLineCadNodeInfo {

    private final List<Point3f> points = new ArrayList<>();

    public PolyLineCadNodeInfo(ElevationScriptLine scriptLine) {
        super(scriptLine);
        
        int lineArgIndex = getPointsStartIndex();
        // Each argument becomes one vertex, so with a colour argument first, arguments 1 onward
        // are used. A null point stops construction, with the whole script line in the message.
        while (lineArgIndex < getScriptLine().getArguments().length) {
            Point3f trialPoint = getInsertionPoint(lineArgIndex, null);
            if (trialPoint == null) {
                throw new IllegalArgumentException("Invalid point specified: " + getScriptLine());
            } else {
                points.add(trialPoint);
            }
            lineArgIndex++;
        }
    }

    // Public Getters
    
    public List<Point3f> getPoints() {
        return points;
    }

}
