/*
 * Adds a rotation that is read after the position from its own argument index; by default that
 * argument is parsed as a plain float.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

public abstract class AbstractRotatableCadNodeInfo extends AbstractPositionableCadNodeInfo {

    private final float rotation;

    public AbstractRotatableCadNodeInfo(ElevationScriptLine scriptLine, int positionArgIndex, int rotationArgIndex) {
        super(scriptLine, positionArgIndex);
        rotation = calculateRotation(rotationArgIndex);
    }

    // Public Methods

    public float getRotation() {
        return rotation;
    }

    // Implementation Helpers

    protected float calculateRotation(int rotationArgIndex) {
        // This is also called from the constructor, so overrides such as the block reference's
        // cannot rely on subclass fields.
        return Float.parseFloat(getScriptLine().getArguments()[rotationArgIndex]);
    }
}
