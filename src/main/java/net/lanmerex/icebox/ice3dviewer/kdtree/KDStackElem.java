package net.lanmerex.icebox.ice3dviewer.kdtree;

/**
 *  KDStack Element
 *
 * Element of stack.
 */
public class KDStackElem
{
    /* node */
    public KDTreeNode  node;
    /* min */
    public float tNear;
    /* max */
    public float tFar;

    /* For stats */
    static public int stackCount = 0;
}
