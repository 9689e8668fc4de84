/*
 * Describes an arc: its centre comes from argument 0, its start angle, end angle and radius come
 * from a named scale vector in argument 1, and an optional colour comes from argument 2.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import javax.vecmath.Vector3f;

public class ArcCadNodeInfo extends AbstractPositionableCadNodeInfo {

    private final float radius;
    private final float startAngle;
    private final float endAngle;
    private final int color;

    public ArcCadNodeInfo(ElevationScriptLine scriptLine) {
        super(scriptLine, 0);

        // Get the angles
        String namesAndAngles = getScriptLine().getArguments()[1];
        int parenAt = namesAndAngles.indexOf("(");
        Vector3f namedAngles = null;
        if (parenAt == -1) {
            // Cloned because the side flip below changes the vector in place.
            namedAngles = (Vector3f) getScriptLine().getEntity().getNamedScaleLocal(namesAndAngles).clone();
        } else {
            /* If there is a parenthesis, a name and offsets were given. */
            String coords = namesAndAngles.substring(parenAt + 1, namesAndAngles.length() - 1);
            String name = namesAndAngles.substring(0, parenAt);

            String[] coordArray = coords.split(",");
            float xOffset = Float.parseFloat(coordArray[0]);
            float yOffset = Float.parseFloat(coordArray[1]);
            float zOffset = Float.parseFloat(coordArray[2]);

            Vector3f namedOffsets = getScriptLine().getEntity().getNamedScaleLocal(name);
            namedAngles = new Vector3f(namedOffsets.x + xOffset, namedOffsets.y + yOffset, namedOffsets.z + zOffset);
        }
        
        if (getScriptLine().getElevation().getSide() == 1 && getScriptLine().getEntity().getRealSide() != 1) {
            // Mirrors the arc when the elevation is drawn from side 1 but the entity is not on
            // that side: the start becomes π minus the end and the end becomes π minus the start,
            // so 0 to π/2 turns into π/2 to π.
            namedAngles.set((float) Math.PI - namedAngles.y, (float) Math.PI - namedAngles.x, namedAngles.z);
        }

        startAngle = namedAngles.x;
        endAngle = namedAngles.y;
        radius = namedAngles.z;
        
        if (getScriptLine().getArguments().length > 2) {
            // Unlike on line nodes, a non-integer colour here throws; without the argument the
            // colour is -1.
            color = Integer.parseInt(getScriptLine().getArguments()[2]);
        } else {
            color = -1;
        }
    }

    // Public Getters
    
    public float getRadius() {
        return radius;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public int getColor() {
        return color;
    }

}
