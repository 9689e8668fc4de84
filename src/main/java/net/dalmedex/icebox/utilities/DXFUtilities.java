/*
 * Computes the negated centre of the 2D bounds of every object in a container, an offset that
 * moves that centre to the origin; z is always 0.
 */
package net.dalmedex.icebox.utilities;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.QTreeUserObject;

public class DXFUtilities {

    public static Point3f calculateCenterPoint(DXFContainer dxfSet){
        Point3f min = new Point3f();
        Point3f max = new Point3f();
        // Starting at the infinities lets the first object's bounds replace them.
        min.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        max.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

        for(QTreeUserObject obj : dxfSet.getAllDXFObjects()) {
            float[] allBounds = obj.getBounds();
            for(int i=0; i<allBounds.length; i++) {
                float minX = allBounds[0];
                float minY = allBounds[1];
                float maxX = allBounds[2];
                float maxY = allBounds[3];
                // Each x and y value is checked against both extremes, so bounds with swapped
                // minimum and maximum still count.
                if(minX < min.x) { min.x = minX; }
                if(minX > max.x) { max.x = minX; }
                if(maxX < min.x) { min.x = maxX; }
                if(maxX > max.x) { max.x = maxX; }
                if(minY < min.y) { min.y = minY; }
                if(minY > max.y) { max.y = minY; }
                if(maxY < min.y) { min.y = maxY; }
                if(maxY > max.y) { max.y = maxY; }
            }
        }

        // Calculate the negated mid point of the object bounds.
        Point3f targetCenter = new Point3f();
        // With no objects min.x stays infinite and the point (0, 0, 0) is returned; for x from 2
        // to 6 and y from 0 to 4 the result is (-4, -2, 0).
        if(!Float.isInfinite(min.x)){
            targetCenter.x = -(min.x + max.x) * 0.5f;
            targetCenter.y = -(min.y + max.y) * 0.5f;
        }
        return targetCenter;
    }

}
