/*
 * Builds a kd-tree over the faces of the AmbientOcclusion objects by recursive area-based
 * splitting. constructKDTree wraps every object in a root node. constructKDTreeCore then visits
 * nodes depth first, cycling the split axis with depth, and has each node sort its objects, pick a
 * plane and partition them into up to two children. Recursion stops at depth 150, at 40 or fewer
 * faces, or when a split sends nothing wholly to one side; such nodes keep their objects and get
 * axis AXIS_NONE.
 */
package net.lanmerex.icebox.ice3dviewer.kdtree;

import net.lanmerex.icebox.ice3dviewer.AmbientOcclusion;

/**
 *  Class for kd-tree.
 */
public class KDTree
{
    /* root node */
    public KDTreeNode root;

    /* tree depth */
    public long maxDepth;

    /* Splitting direction */
    public static final int AXIS_NONE = -1;
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;
    public static final int AXIS_Z = 2;

    public KDTree()
    {
        maxDepth = 0;
        root = null;
    }

    public void constructKDTree()
    {
        root = new KDTreeNode(AmbientOcclusion.aoObjs);

        constructKDTreeCore(root, 0);
    }

    public void constructKDTreeCore(KDTreeNode node, int depth)
    {
        final int minTriangles = 40;
        final int depthLimit = 150;

        // maxDepth records the deepest level reached; constructKDTree does not reset it, so a
        // second build keeps the larger value.
        if( maxDepth < depth )
            maxDepth = depth;

        // 分割軸強制
        int axis;
        // Depth 0 splits on X, 1 on Y, 2 on Z, 3 on X again; for example depth 4 gives 4 % 3 = 1,
        // the Y axis.
        axis = depth % 3;

        // 各ノードのポリゴン数
        int count = 0;
        // Counting stops once the total passes 40, since only whether the node exceeds the limit
        // matters.
        for( int i = 0; i < node.objList.length; i++ ){
            count = count + node.objList[i].faces.length;

            // カウント済最小ポリゴン数判断用
            if( count > minTriangles )
                break;
        }

        // 分割判断
        if( !(depth < depthLimit && node != null && count > minTriangles) )
            return;

        // Order matters: calcSplit walks the objects in the order sortObjects leaves them, and
        // splitList partitions by the plane calcSplit sets.
        node.axis = axis;
        node.sortObjects();
        node.calcSplit();
        if( node.splitList() == true ){

            // left
            Object[] list1 = node.list1.toArray();
            if( list1.length > 0 ){
                KDTreeObject[] objList = new KDTreeObject[list1.length];
                for( int i = 0; i < list1.length; i++ )
                    objList[i] = (KDTreeObject)list1[i];

                node.left = new KDTreeNode(objList);
            }

            // right
            Object[] list2 = node.list2.toArray();
            if( list2.length > 0 ){
                KDTreeObject[] objList = new KDTreeObject[list2.length];
                for( int i = 0; i < list2.length; i++ )
                    objList[i] = (KDTreeObject)list2[i];

                node.right = new KDTreeNode(objList);
            }
        }

        // The children hold their own copies of the objects, so the temporary lists are dropped
        // once the children are built.
        if( node.list1 != null )
            node.list1.clear();

        if( node.list2 != null )
            node.list2.clear();

        node.list1 = null;
        node.list2 = null;

        /* No children: leaf node */
        if( node.left == null && node.right == null )
            node.axis = AXIS_NONE;

        if( node.left != null )
            constructKDTreeCore(node.left, (depth + 1) );

        if( node.right != null )
            constructKDTreeCore(node.right, (depth + 1) );
    }
}
