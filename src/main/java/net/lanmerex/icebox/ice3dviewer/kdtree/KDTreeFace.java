/*
 * Holds the axis-aligned bounding box of one face of an AmbientOcclusionObject, plus that face's
 * index in the object. initMaxMin computes the box from the face's vertices, and the copy
 * constructor duplicates it. setMax and setMin clip the box to a splitting plane on one axis while
 * keeping the center midbb consistent.
 */
package net.lanmerex.icebox.ice3dviewer.kdtree;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.AmbientOcclusionObject;

public class KDTreeFace
{
    protected Point3f minbb; // Bounding box minimum
    protected Point3f maxbb;

    public Point3f midbb;    // Center of bounding box (for sort).
    /**
     * Face number within the owning object; -1 until KDTreeObject.initFaces sets it.
     */
    public int index;

    public KDTreeFace()
    {
        minbb = new Point3f();
        maxbb = new Point3f();
        midbb = new Point3f();
        index = -1;
    }

    /**
     * Copies values into the fresh Point3f objects made by this(), so clipping the copy never
     * changes the origin's box.
     */
    public KDTreeFace(KDTreeFace origin)
    {
        this();

        index = origin.index;

        maxbb.x = origin.maxbb.x;
        maxbb.y = origin.maxbb.y;
        maxbb.z = origin.maxbb.z;

        minbb.x = origin.minbb.x;
        minbb.y = origin.minbb.y;
        minbb.z = origin.minbb.z;

        midbb.x = origin.midbb.x;
        midbb.y = origin.midbb.y;
        midbb.z = origin.midbb.z;
    }

    /**
     *  Initialize Max/Min.
     */
    public void initMaxMin(AmbientOcclusionObject object, int ft)
    {
        // The vertices of face ft sit at ft * vertsPerFace up to ft * vertsPerFace + vertsPerFace
        // - 1; with 3 vertices per face, face 2 uses verts 6, 7 and 8. The first vertex seeds both
        // corners, and the loop widens them per axis.
        maxbb.x = object.verts[ft * object.vertsPerFace].x;
        maxbb.y = object.verts[ft * object.vertsPerFace].y;
        maxbb.z = object.verts[ft * object.vertsPerFace].z;
        minbb.x = object.verts[ft * object.vertsPerFace].x;
        minbb.y = object.verts[ft * object.vertsPerFace].y;
        minbb.z = object.verts[ft * object.vertsPerFace].z;

        for( int i=1; i < object.vertsPerFace; i++ ){
            // X
            if( maxbb.x < object.verts[ft * object.vertsPerFace + i].x )
                maxbb.x = object.verts[ft * object.vertsPerFace + i].x;
            // Y
            if( maxbb.y < object.verts[ft * object.vertsPerFace + i].y )
                maxbb.y = object.verts[ft * object.vertsPerFace + i].y;
            // Z
            if( maxbb.z < object.verts[ft * object.vertsPerFace + i].z )
                maxbb.z = object.verts[ft * object.vertsPerFace + i].z;

            // X
            if( minbb.x > object.verts[ft * object.vertsPerFace + i].x )
                minbb.x = object.verts[ft * object.vertsPerFace + i].x;
            // Y
            if( minbb.y > object.verts[ft * object.vertsPerFace + i].y )
                minbb.y = object.verts[ft * object.vertsPerFace + i].y;
            // Z
            if( minbb.z > object.verts[ft * object.vertsPerFace + i].z )
                minbb.z = object.verts[ft * object.vertsPerFace + i].z;
        }

        // midbb is the arithmetic center of the box; for example x from 1 to 5 gives 3.
        midbb.x = (maxbb.x + minbb.x) * 0.5f;
        midbb.y = (maxbb.y + minbb.y) * 0.5f;
        midbb.z = (maxbb.z + minbb.z) * 0.5f;
    }

    /**
     *  Setting Maximum value of the axis.
     */
    public void setMax(int axis, float plane)
    {
        // Clips the top of the box on one axis and recenters it: a face spanning x 2..8 split at 5
        // keeps 2..5 with center 3.5. Any axis other than X, Y or Z, such as AXIS_NONE, changes
        // nothing.
        switch(axis){
        case KDTree.AXIS_X:
            maxbb.x = plane;
            midbb.x = (maxbb.x + minbb.x) * 0.5f;
            break;
        case KDTree.AXIS_Y:
            maxbb.y = plane;
            midbb.y = (maxbb.y + minbb.y) * 0.5f;
            break;
        case KDTree.AXIS_Z:
            maxbb.z = plane;
            midbb.z = (maxbb.z + minbb.z) * 0.5f;
            break;
        default:
            break;
        }
    }

    /**
     *  Setting Minimum value of the axis.
     */
    public void setMin(int axis, float plane)
    {
        // Mirror of setMax for the part above the plane: x 2..8 split at 5 becomes 5..8 with
        // center 6.5.
        switch(axis){
        case KDTree.AXIS_X:
            minbb.x = plane;
            midbb.x = (maxbb.x + minbb.x) * 0.5f;
            break;
        case KDTree.AXIS_Y:
            minbb.y = plane;
            midbb.y = (maxbb.y + minbb.y) * 0.5f;
            break;
        case KDTree.AXIS_Z:
            minbb.z = plane;
            midbb.z = (maxbb.z + minbb.z) * 0.5f;
            break;
        default:
            break;
        }
    }
}
