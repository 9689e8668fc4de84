/*
 * Adds a position that is resolved once, in the constructor, from the point argument at a given
 * index.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import javax.vecmath.Point3f;

public abstract class AbstractPositionableCadNodeInfo extends AbstractCadNodeInfo {

    private final Point3f position;

    public AbstractPositionableCadNodeInfo(ElevationScriptLine scriptLine, int argIndex) {
        super(scriptLine);
        position = calculatePosition(argIndex);
    }

    // Public Getters
    
    public Point3f getPosition() {
        return position;
    }

    // Implementation Helpers
    
    protected Point3f calculatePosition(int argIndex) {
        // Overrides run during the base constructor, before subclass fields are set, so they may
        // use only the script line.
        return getInsertionPoint(argIndex, null);
    }

}
