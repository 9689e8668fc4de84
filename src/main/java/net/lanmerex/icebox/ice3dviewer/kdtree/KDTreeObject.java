/*
 * Represents one AmbientOcclusionObject, or the part of it on one side of split planes, as a
 * bounding box plus KDTreeFace boxes for the faces it still covers. The first constructor builds
 * face boxes from face indices. The two copy constructors carry over a possibly clipped box and
 * either copy the faces or take a given face array; splitList builds child contents this way.
 * setMax and setMin clip the box on one axis while splitting.
 */
package net.lanmerex.icebox.ice3dviewer.kdtree;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.AmbientOcclusionObject;

public class KDTreeObject
{
    public Point3f minbb; // Bounding box minimum
    public Point3f maxbb;
    public Point3f midbb;

    public AmbientOcclusionObject aoObject;
    public int aoObjectIndex;

    public KDTreeFace[] faces;

    /**
     * Set by calcSplit of the node holding this object, and 0 after construction.
     */
    public float surfaceArea;

    /**
     *  Initialize bounding box.
     */
    public void initBB()
    {
        // Starts from the whole object's box; a split part then overwrites it with its clipped
        // box.
        minbb.x = aoObject.minbb.x;
        minbb.y = aoObject.minbb.y;
        minbb.z = aoObject.minbb.z;
        maxbb.x = aoObject.maxbb.x;
        maxbb.y = aoObject.maxbb.y;
        maxbb.z = aoObject.maxbb.z;
        midbb.x = (minbb.x + maxbb.x) * 0.5f;
        midbb.y = (minbb.y + maxbb.y) * 0.5f;
        midbb.z = (minbb.z + maxbb.z) * 0.5f;
    }

    public KDTreeObject()
    {
        minbb = new Point3f();
        maxbb = new Point3f();
        midbb = new Point3f();
    }

    /**
     *  Setting Maximum value of the axis.
     */
    public void setMax(int axis, float plane)
    {
        // Same clipping rule as in KDTreeFace, applied to the object's box: y 0..10 split at 4
        // becomes 0..4 with center 2.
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

    /**
     * Each entry of ftList is a face index into aoObject, and that face's box is computed from its
     * vertices.
     */
    public void initFaces(int[] ftList)
    {
        this.faces = new KDTreeFace[ftList.length];
        for( int i = 0; i < ftList.length; i++ ){
            faces[i] = new KDTreeFace();
            faces[i].index = ftList[i];

            faces[i].initMaxMin(this.aoObject, faces[i].index);
        }
    }

    public KDTreeObject(AmbientOcclusionObject aoObject, int aoObjectIndex, int[] ftList)
    {
        this();

        this.aoObject = aoObject;
        this.aoObjectIndex = aoObjectIndex;

        initBB();
        surfaceArea = 0;

        initFaces(ftList);
    }

    /**
     *  Deep copy
     */
    public KDTreeObject(KDTreeObject origin)
    {
        this();

        this.aoObject = origin.aoObject;
        this.aoObjectIndex = origin.aoObjectIndex;

        // The whole object's box is loaded and then overwritten by origin's, so clipping already
        // applied to origin survives the copy.
        initBB();

        maxbb.x = origin.maxbb.x;
        maxbb.y = origin.maxbb.y;
        maxbb.z = origin.maxbb.z;

        minbb.x = origin.minbb.x;
        minbb.y = origin.minbb.y;
        minbb.z = origin.minbb.z;

        midbb.x = origin.midbb.x;
        midbb.y = origin.midbb.y;
        midbb.z = origin.midbb.z;

        // Faces are copied one by one, so later clipping of this copy leaves origin's faces
        // unchanged; the aoObject reference is shared.
        faces = new KDTreeFace[origin.faces.length];
        for( int i = 0; i < faces.length; i++ ){
            faces[i] = new KDTreeFace(origin.faces[i]);
        }
    }

    /**
     *  Copy with the given face list
     */
    public KDTreeObject(KDTreeObject origin, KDTreeFace[] faces)
    {
        this();

        this.aoObject = origin.aoObject;
        this.aoObjectIndex = origin.aoObjectIndex;

        initBB();

        maxbb.x = origin.maxbb.x;
        maxbb.y = origin.maxbb.y;
        maxbb.z = origin.maxbb.z;

        minbb.x = origin.minbb.x;
        minbb.y = origin.minbb.y;
        minbb.z = origin.minbb.z;

        midbb.x = origin.midbb.x;
        midbb.y = origin.midbb.y;
        midbb.z = origin.midbb.z;

        // The given array is used as is, not copied.
        this.faces = faces;
    }
}
