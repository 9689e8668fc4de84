/*
 * A kd-tree node holds the objects, with their face boxes, that fall in its region, along with the
 * logic to split them. The builder sets axis and then makes three calls in order. sortObjects
 * orders the objects by box center on that axis, calcSplit chooses splitPlane where half the
 * summed face area lies below, and splitList partitions the objects into list1 (below) and list2
 * (above), sending straddling faces to both sides. After a successful split objList is released,
 * while leaves keep objList.
 */
package net.lanmerex.icebox.ice3dviewer.kdtree;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.AmbientOcclusionObject;

/**
 *  KD-tree node.
 */
public class KDTreeNode
{
    /* objects list */
    public KDTreeObject[] objList;

    /* Left/Right */
    public KDTreeNode left;
    public KDTreeNode right;

    /* Splitting direction */
    public int axis;

    /* Split plane position */
    public float splitPlane;

    /* Bounding box */
    public Point3f maxbb;
    public Point3f minbb;

    /**
     * Sum of the objects' surfaceArea from the latest calcSplit; a value of 0 triggers the
     * midpoint fallback.
     */
    public float totalCost;

    /* Temp list for spliting */
    ArrayList<KDTreeObject> list1;
    ArrayList<KDTreeObject> list2;

    /**
     *  Initialize bounding box.
     */
    public void initBB()
    {
        // With no objects the box stays at the Point3f default of all zeros.
        minbb = new Point3f();
        maxbb = new Point3f();
        if( objList == null || objList.length <= 0 )
            return;

        // The box is the union of the object boxes, seeded from the first object and widened per
        // axis by each further one.
        minbb.x = objList[0].minbb.x;
        minbb.y = objList[0].minbb.y;
        minbb.z = objList[0].minbb.z;
        maxbb.x = objList[0].maxbb.x;
        maxbb.y = objList[0].maxbb.y;
        maxbb.z = objList[0].maxbb.z;

        for( int i = 1; i < objList.length; i++ ){
            if( minbb.x > objList[i].minbb.x )
                minbb.x = objList[i].minbb.x;
            if( minbb.y > objList[i].minbb.y )
                minbb.y = objList[i].minbb.y;
            if( minbb.z > objList[i].minbb.z )
                minbb.z = objList[i].minbb.z;

            if( maxbb.x < objList[i].maxbb.x )
                maxbb.x = objList[i].maxbb.x;
            if( maxbb.y < objList[i].maxbb.y )
                maxbb.y = objList[i].maxbb.y;
            if( maxbb.z < objList[i].maxbb.z )
                maxbb.z = objList[i].maxbb.z;
        }
    }

    /**
     *  Construct node.
     */
    public KDTreeNode(AmbientOcclusionObject[] aoObjs)
    {
        axis = KDTree.AXIS_NONE;

        // Every face of every object is included with indices 0..numFaces-1, and each object
        // records its position i in aoObjs.
        objList = new KDTreeObject[aoObjs.length];
        for( int i = 0; i < objList.length; i++ ){
            int[] indices = new int[aoObjs[i].numFaces];
            for( int j = 0; j < aoObjs[i].numFaces; j++ )
                indices[j] = j;

            objList[i] = new KDTreeObject(aoObjs[i], i, indices);
        }

        initBB();
    }

    public KDTreeNode(KDTreeObject[] objs)
    {
        // The array is kept, not copied; the builder passes a freshly built array for each child.
        this.objList = objs;
        this.axis = KDTree.AXIS_NONE;

        initBB();
    }

    /**
     *  QuickSort for objects.
     */
    public void quickSort(KDTreeObject[] b, int p, int r)
    {
        // Lomuto partition with b[r] as pivot: entries whose midbb on the node's axis is <= the
        // pivot's are swapped to the front, the pivot is placed just after them at pos, and both
        // sides are sorted recursively. For example, centers 3,1,2 with pivot 2: the 1 moves to
        // the front, the pivot lands at index 1, and the result is 1,2,3.
        int i = p;
        int j = r;
        KDTreeObject pivot = b[r];
        int spliter = p-1;

        for( int k = p; k < r; k++ ){
            if( (axis == KDTree.AXIS_X && b[k].midbb.x <= pivot.midbb.x) ||
                (axis == KDTree.AXIS_Y && b[k].midbb.y <= pivot.midbb.y) ||
                (axis == KDTree.AXIS_Z && b[k].midbb.z <= pivot.midbb.z) ){

                spliter++;

                KDTreeObject wk = b[k];
                b[k] = b[spliter];
                b[spliter] = wk;
            }
        }
        KDTreeObject wk = b[spliter+1];
        b[spliter+1] = b[r];
        b[r] = wk;
        int pos = spliter + 1;

        if( p < r ){
            if( p < pos )
                quickSort(b, p, pos-1);

            if( pos < r )
                quickSort(b, pos+1, r);
        }
    }

    /**
     *  Sort objects by QuickSort.
     */
    public void sortObjects()
    {
        // axis must already be X, Y or Z, because the comparisons only test the current axis.
        quickSort(objList, 0, objList.length - 1);
    }

    /**
     *  Calculate the splitting cost by the SAH(Surface Area Heuristic).
     */
    public void calcSplit()
    {
        // Each object's surfaceArea is the sum, over its faces, of the xy, xz and yz products of
        // the face box extents, which is half the box surface. A face box 2 by 3 by 4 adds 6 + 8 +
        // 12 = 26.
        totalCost = 0;
        for( int i = 0; i < objList.length; i++ ){
            objList[i].surfaceArea = 0;

            for( int j = 0; j < objList[i].faces.length; j++ ){
                // 1. Locate the XY front.
                objList[i].surfaceArea +=
                    (objList[i].faces[j].maxbb.x - objList[i].faces[j].minbb.x) *
                    (objList[i].faces[j].maxbb.y - objList[i].faces[j].minbb.y);

                // 2. Locate the ZX top.
                objList[i].surfaceArea +=
                    (objList[i].faces[j].maxbb.x - objList[i].faces[j].minbb.x) *
                    (objList[i].faces[j].maxbb.z - objList[i].faces[j].minbb.z);

                // 3. Locate the YZ side.
                objList[i].surfaceArea +=
                    (objList[i].faces[j].maxbb.z - objList[i].faces[j].minbb.z) *
                    (objList[i].faces[j].maxbb.y - objList[i].faces[j].minbb.y);
            }
            totalCost += objList[i].surfaceArea;
        }

        // Adhoc count by max/min if surfaceArea are not set.
        if( totalCost == 0 ){
            // When every product is zero, the plane falls in the middle of the node box on the
            // axis; for example x from 0 to 10 gives 5.
            switch(axis){
            case KDTree.AXIS_X:
                splitPlane = (minbb.x + maxbb.x) * 0.5f;
                break;
            case KDTree.AXIS_Y:
                splitPlane = (minbb.y + maxbb.y) * 0.5f;
                break;
            case KDTree.AXIS_Z:
                splitPlane = (minbb.z + maxbb.z) * 0.5f;
                break;
            default:
                break;
            }

            return;
        }

        // Walks the objects in sorted order until the running area passes half the total. With
        // areas 2, 3 and 5 (total 10), the sums 2 and 5 do not exceed 5, so the third object is
        // chosen. The plane is then halfway between its min and the previous object's max on the
        // axis, or at its own center if it comes first.
        float totalAreaCount = 0;
        for( int i = 0; i < objList.length; i++ ){
            totalAreaCount += objList[i].surfaceArea;
            if( totalAreaCount > totalCost / 2.0f ){
                switch(axis){
                case KDTree.AXIS_X:
                    if( i == 0 )
                        splitPlane = (objList[i].minbb.x + objList[i].maxbb.x) * 0.5f;
                    else
                        splitPlane = (objList[i].minbb.x + objList[i-1].maxbb.x) * 0.5f;
                    break;
                case KDTree.AXIS_Y:
                    if( i == 0 )
                        splitPlane = (objList[i].minbb.y + objList[i].maxbb.y) * 0.5f;
                    else
                        splitPlane = (objList[i].minbb.y + objList[i-1].maxbb.y) * 0.5f;
                    break;
                case KDTree.AXIS_Z:
                    if( i == 0 )
                        splitPlane = (objList[i].minbb.z + objList[i].maxbb.z) * 0.5f;
                    else
                        splitPlane = (objList[i].minbb.z + objList[i-1].maxbb.z) * 0.5f;
                    break;
                default:
                    break;
                }

                break;
            }
        }
    }

    /**
     *  Splitting object list by SAH(cross plane).
     * Return false if doesn't need splitting.
     */
    public boolean splitList()
    {
        // result turns true once anything, a whole object or a single face, lies entirely on one
        // side. If every object and each of its faces straddles the plane, the split is reported
        // as useless.
        boolean result = false;

        list1 = new ArrayList<KDTreeObject>();
        list2 = new ArrayList<KDTreeObject>();

        for( int i = 0; i < objList.length; i++ ){

            // case: left
            if( (axis == KDTree.AXIS_X && objList[i].maxbb.x <= splitPlane) ||
                (axis == KDTree.AXIS_Y && objList[i].maxbb.y <= splitPlane) ||
                (axis == KDTree.AXIS_Z && objList[i].maxbb.z <= splitPlane) ){

                list1.add(new KDTreeObject(objList[i]));
                result = true;
            }

            // case: right
            else if( (axis == KDTree.AXIS_X && objList[i].minbb.x > splitPlane) ||
                     (axis == KDTree.AXIS_Y && objList[i].minbb.y > splitPlane) ||
                     (axis == KDTree.AXIS_Z && objList[i].minbb.z > splitPlane) ){

                list2.add(new KDTreeObject(objList[i]));
                result = true;
            }

            // case: cross
            else{
                // A straddling object is split face by face with the same rule, and faces that
                // cross the plane go to both halves.
                boolean[] isLeft = new boolean[objList[i].faces.length];
                boolean[] isRight = new boolean[objList[i].faces.length];
                boolean[] isCross = new boolean[objList[i].faces.length];
                int countLeft = 0;
                int countRight = 0;
                int countCross = 0;

                for( int j = 0; j < objList[i].faces.length; j++ ){
                    // case: left
                    if( (axis == KDTree.AXIS_X && objList[i].faces[j].maxbb.x <= splitPlane) ||
                        (axis == KDTree.AXIS_Y && objList[i].faces[j].maxbb.y <= splitPlane) ||
                        (axis == KDTree.AXIS_Z && objList[i].faces[j].maxbb.z <= splitPlane) ){

                        isLeft[j] = true;
                        countLeft++;
                    }

                    // case: right
                    else if( (axis == KDTree.AXIS_X && objList[i].faces[j].minbb.x > splitPlane) ||
                             (axis == KDTree.AXIS_Y && objList[i].faces[j].minbb.y > splitPlane) ||
                             (axis == KDTree.AXIS_Z && objList[i].faces[j].minbb.z > splitPlane) ){

                        isRight[j] = true;
                        countRight++;
                    }

                    // case: cross
                    else{
                        isCross[j] = true;
                        countCross++;
                    }
                }

                // Add face list.
                if( countLeft > 0 )
                    result = true;
                // Left half: faces wholly below are copied unchanged, crossing faces are copied
                // with their max clipped to the plane, and the object's box is clipped the same
                // way. The k bound ends the scan once the array is full.
                if( (countLeft + countCross) > 0 ){
                    KDTreeFace faceList1[] = new KDTreeFace[(countLeft + countCross)];
                    for( int j = 0, k = 0; j < objList[i].faces.length && k < faceList1.length; j++ ){
                        if( isLeft[j] == true ){
                            faceList1[k] = new KDTreeFace(objList[i].faces[j]);
                            k++;
                        }
                        else if( isCross[j] == true ){
                            faceList1[k] = new KDTreeFace(objList[i].faces[j]);
                            faceList1[k].setMax(axis, splitPlane);
                            k++;
                        }
                    }

                    KDTreeObject wkObject = new KDTreeObject(objList[i], faceList1);
                    wkObject.setMax(axis, splitPlane);

                    list1.add(wkObject);
                }

                // The right half mirrors the left with min clipped to the plane, so crossing faces
                // appear in both children.
                if( countRight > 0 )
                    result = true;
                if( (countRight + countCross) > 0 ){
                    KDTreeFace faceList2[] = new KDTreeFace[(countRight + countCross)];
                    for( int j = 0, k = 0; j < objList[i].faces.length && k < faceList2.length; j++ ){
                        if( isRight[j] == true ){
                            faceList2[k] = new KDTreeFace(objList[i].faces[j]);
                            k++;
                        }
                        else if( isCross[j] == true ){
                            faceList2[k] = new KDTreeFace(objList[i].faces[j]);
                            faceList2[k].setMin(axis, splitPlane);
                            k++;
                        }
                    }

                    KDTreeObject wkObject = new KDTreeObject(objList[i], faceList2);
                    wkObject.setMin(axis, splitPlane);

                    list2.add(wkObject);
                }
            }
        }

        // objList is dropped only on success, because the contents then live in the children; on
        // failure the node keeps objList and becomes a leaf.
        if( result == true ){
            objList = null;
        }

        return result;
    }
}
