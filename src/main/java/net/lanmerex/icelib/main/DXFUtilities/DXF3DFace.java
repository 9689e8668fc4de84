/*
 * Packs the corners of a three- or four-point face into a flat x, y, z float array; bounds is left
 * null.
 */
package net.lanmerex.icelib.main.DXFUtilities;

import javax.vecmath.Point3f;

public class DXF3DFace {
    float[] coords = null;
    float[] bounds = null;;
    
    /**
     * coordNum selects the array size. With 3 it holds 9 floats and p4 is ignored; with 4 it holds
     * 12. Any value below 3 throws on the third point.
     */
    public DXF3DFace(Point3f p1, Point3f p2, Point3f p3, Point3f p4, int coordNum)
    {
        coords = new float[3 * coordNum];
        coords [0] = p1.x;
        coords [1] = p1.y;
        coords [2] = p1.z;
        coords [3] = p2.x;
        coords [4] = p2.y;
        coords [5] = p2.z;
        coords [6] = p3.x;
        coords [7] = p3.y;
        coords [8] = p3.z;
        if(coordNum == 4)
        {
            coords [9] = p4.x;
            coords [10] = p4.y;
            coords [11] = p4.z;
        }
    }
}
