/*
 * Tag node that also reads a named scale for the tag width from argument 1 and a font size, and
 * offsets its position by the entity's elevation tag offset.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class MultiTagCadNodeInfo extends TagCadNodeInfo {

    private final Vector3f namedScaleForMultiTagWidth;
    private final float fontSize;

    public MultiTagCadNodeInfo(ElevationScriptLine scriptLine) {
        super(scriptLine);

        namedScaleForMultiTagWidth = getScriptLine().getEntity().getNamedScaleLocal(getScriptLine().getArguments()[1]);
        // The default is half the solution's tag font size, so a tag size of 8 gives 4. Argument 2
        // replaces it only when exactly three arguments exist, and any result of zero or less
        // becomes 1.
        float fontSize = getScriptLine().getEntity().getSolution().getTagFontSize() / 2;
        if (getScriptLine().getArguments().length == 3) {
            fontSize = Float.parseFloat(getScriptLine().getArguments()[2]);
        }
        if (fontSize <= 0) {
            fontSize = 1;
        }
        this.fontSize = fontSize;
    }

    // Public Getters

    public Vector3f getNamedScaleForMultiTagWidth() {
        return namedScaleForMultiTagWidth;
    }

    public float getFontSize() {
        return fontSize;
    }

    // Implementation Helpers

    /**
     * Calculates the position using the entity's elevation tag offset.
     */
    @Override
    protected Point3f calculatePosition(int argIndex) {
        return getInsertionPoint(argIndex, getScriptLine().getEntity().getElevationTagOffset());
    }
    
}
