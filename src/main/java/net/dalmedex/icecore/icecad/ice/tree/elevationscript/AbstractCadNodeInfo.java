/*
 * Base type for nodes built from one elevation script line. It keeps the parsed line and offers
 * getInsertionPoint, which subclass constructors call to turn a point argument into a coordinate.
 * That method resolves a named point on the line's entity and adds any inline and caller-given
 * offsets. It then moves the result into the elevation parent's space or world space, and can make
 * it relative to the detail parent's base point.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;

public abstract class AbstractCadNodeInfo {

    final ElevationScriptLine scriptLine;

    public AbstractCadNodeInfo(ElevationScriptLine scriptLine) {
        this.scriptLine = scriptLine;
    }
    
    // Public Getters
    
    public ElevationScriptLine getScriptLine() {
        return scriptLine;
    }

    // Implementation Helpers
    
    protected Point3f getInsertionPoint(int xyzArguementIndex, Point3f offset) {
        // The coordinates are read from between the first '(' and the first ')' as comma-separated
        // floats, and fewer than three values or non-numeric text throws.
        String xyzAndName = getScriptLine().getArguments()[xyzArguementIndex];
        Point3f insertionPoint = new Point3f();

        int parenAt = xyzAndName.indexOf("(");
        if (parenAt == -1) {
            /* If there is no parenthesis, only the name of the insertion point was given. */
            String name = xyzAndName;
            Point3f worldPosition = getScriptLine().getEntity().getNamedPointLocal(name);
            if (worldPosition != null) {
                // An unknown name leaves the point at the origin, and copying keeps the in-place
                // add below off the object the entity returned.
                insertionPoint = new Point3f(worldPosition);
            }
        } else {
            /* If there is a parenthesis, a name and offset were given (Name(x,y,z)). */
            String coords = xyzAndName.substring(parenAt + 1, xyzAndName.indexOf(')'));
            String name = xyzAndName.substring(0, parenAt);

            String[] coordArray = coords.split(",");
            float x = Float.parseFloat(coordArray[0]);
            float y = Float.parseFloat(coordArray[1]);
            float z = Float.parseFloat(coordArray[2]);

            Point3f worldPosition = getScriptLine().getEntity().getNamedPointLocal(name);
            if (worldPosition != null) {
                // Example: Corner(1,2,3) with Corner at (10,0,5) gives (11,2,8), and if Corner is
                // unknown the offsets alone, (1,2,3), are used.
                insertionPoint = new Point3f(worldPosition.x + x, worldPosition.y + y, worldPosition.z + z);
            } else {
                insertionPoint = new Point3f(x, y, z);
            }
        }

        if (offset != null) {
            // The offset is added before conversion, so it must be in the entity's local space
            // like the named point.
            MathUtilities.point3fAdd(insertionPoint, offset);
        }

        /*
         * Elevation objects may use a different matrix than the script or symbols.
         */
        
        if (getScriptLine().getElevation().shouldConvertPointsToElevationParentSpace()) {
            insertionPoint = MathUtilities.convertSpaces(insertionPoint, getScriptLine().getEntity().getEntWorldSpaceMatrix(), getScriptLine().getElevation().getElevationOwnerMatrix());
            getScriptLine().getElevationSpaceCorrection().transform(insertionPoint);
        } else {
            insertionPoint = getScriptLine().getEntity().convertPointToWorldSpace(insertionPoint);
        }

        if (getScriptLine().getElevation().shouldSubtractOffsetOfElevationParent()) {
            IceEntity parentForDetail = getScriptLine().getElevation().getParentForDetail();
            // Only an EntityObject parent has a base point to subtract, and any other parent type
            // leaves the point unchanged.
            if (parentForDetail != null && parentForDetail instanceof EntityObject) {
                insertionPoint.sub(((EntityObject) parentForDetail).getBasePointWorldSpace());
            }
        }
        
        return insertionPoint;
    }
}
