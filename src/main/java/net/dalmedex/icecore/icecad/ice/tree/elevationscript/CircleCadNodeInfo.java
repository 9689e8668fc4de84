/*
 * Describes a circle centred on the point in argument 0, with the radius parsed as a float from
 * argument 1.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

public class CircleCadNodeInfo extends AbstractPositionableCadNodeInfo {

    private final float radius;

    public CircleCadNodeInfo(ElevationScriptLine scriptLine) {
        super(scriptLine, 0);
        radius = Float.parseFloat(getScriptLine().getArguments()[1]);
    }

    // Public Getters
    
    public float getRadius() {
        return radius;
    }

}
