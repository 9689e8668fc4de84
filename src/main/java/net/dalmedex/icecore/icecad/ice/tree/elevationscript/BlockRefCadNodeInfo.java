/*
 * Describes an inserted block: its position comes from argument 0, its rotation from argument 1
 * and its scale from argument 2, along with the block's name and a file path built from the
 * entity's block path settings. Rotation is resolved by the overridden calculateRotation during
 * the base constructor, before the scale and names are set.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import java.io.File;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.utilities.Resource;

public class BlockRefCadNodeInfo extends AbstractRotatableCadNodeInfo {

    private final String blockName;
    private final String blockNameAndPath;
    private final Point3f scale;

    public BlockRefCadNodeInfo(ElevationScriptLine scriptLine) {
        super(scriptLine, 0, 1);

        // Scale parsing.
        String scaleInfo = getScriptLine().getArguments()[2];
        // Only the text between the first '(' and the last character is read, so any name before
        // the parenthesis is ignored; Point(2,2,1) gives scale (2,2,1).
        String[] scaleArray = scaleInfo.substring(scaleInfo.indexOf("(") + 1, scaleInfo.length() - 1).split(",");

        float xScale = Float.parseFloat(scaleArray[0]);
        float yScale = Float.parseFloat(scaleArray[1]);
        float zScale = Float.parseFloat(scaleArray[2]);

        scale = new Point3f(xScale, yScale, zScale);

        /* Get block name and path from elevation. */
        String path = getScriptLine().getEntity().getCADElevationBlockPath();
        String normalizedPath = path == null ? null : Resource.processPath(new String(path));
        ElevationEntity elevation = (scriptLine == null ? null : scriptLine.getElevation());

        // When the block path is absent or unchanged by Resource.processPath, the file is looked
        // up under the current path plus the entity's Cad_Elevation_Path attribute; otherwise the
        // processed path is used directly. Either way, forward slashes become the platform
        // separator.
        if (path == null || path.equals(normalizedPath)) {
            blockName = getScriptLine().getEntity().getCADElevationBlockName(elevation);
            blockNameAndPath = (IceFileUtilities.getCurrentPath() + getScriptLine().getEntity().getAttributeValueAsString("Cad_Elevation_Path") + blockName).replace('/', File.separatorChar);
        } else {
            blockName = getScriptLine().getEntity().getCADElevationBlockName(elevation);
            blockNameAndPath = (normalizedPath + blockName).replace('/', File.separatorChar);
        }
    }

    // Public Getters

    public String getBlockName() {
        return blockName;
    }

    public String getBlockNameAndPath() {
        return blockNameAndPath;
    }

    public Point3f getScale() {
        return scale;
    }
    
    // Implementation Helpers

    @Override
    protected float calculateRotation(int rotationArgIndex) {
        // Rotation parsing.
        String rotationAndName = getScriptLine().getArguments()[rotationArgIndex];
        float rotation = 0;

        int parenAt = rotationAndName.indexOf("(");
        if (parenAt == -1) {
            /* If there is no parenthesis, only the name of the rotation was given. */
            String name = rotationAndName;
            Vector3f worldRotation = getScriptLine().getEntity().getNamedRotationLocal(name);
            if (worldRotation != null) {
                // Only the y component of the named rotation is used, and an unknown name gives 0.
                rotation = worldRotation.y;
            }
        } else {
            /* If there is a parenthesis, a name and offset were given (Name(x,y,z)). */
            String coords = rotationAndName.substring(parenAt + 1, rotationAndName.indexOf(')'));
            String name = rotationAndName.substring(0, parenAt);

            String[] coordArray = coords.split(",");
            // Only the second inline value is read: Door(0,90,0) with a named y of 30 gives 120,
            // or 90 if Door is unknown.
            float yRot = Float.parseFloat(coordArray[1]);
            Vector3f worldRotation = getScriptLine().getEntity().getNamedRotationLocal(name);
            if (worldRotation != null) {
                rotation = worldRotation.y + yRot;
            } else {
                rotation = yRot;
            }
        }
        
        return rotation;
    }
}
