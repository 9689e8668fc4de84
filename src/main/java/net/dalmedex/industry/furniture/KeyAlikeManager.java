/*
 * Draws a 2D overlay that ties together entities sharing a key. keyBuckets groups the entities,
 * and each time draw2D runs while IceBoxMainPanel.keyAlikeState is set it first tears down the
 * previous overlay, then frames every bucket's members in a padded XY rectangle and links each
 * member to one corner. Proxies are mapped to the key-alikeable entities found beneath their
 * references. The solve hooks and bucket labels are empty here, and CAD objects are released in
 * two stages, destroyCad then finalDestroyCad.
 */
package net.dalmedex.industry.furniture;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.KeyAlikeCommand;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;
import net.dalmedex.icecore.basemodule.interfaces.KeyManagerInterface;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;

public class KeyAlikeManager extends TransformableEntity implements KeyManagerInterface {

    /**
     * Boxes drawn so far, each stored as its four corner points
     */
    protected ArrayList<Point3f[]> boxes = new ArrayList<Point3f[]>();
    /**
     * Padding added around a bucket's bounding rectangle; BOUNDS_OFFSET1 replaces it when the box
     * would crowd an earlier one.
     */
    protected static float BOUNDS_OFFSET = 0.5f;
    protected static float BOUNDS_OFFSET1 = 10.0f;
    /**
     * Works out to 7.5 with the offset of 10.
     */
    protected static float BOX_OVERLAP_TOLERANCE = BOUNDS_OFFSET1 * 0.75f;
    /**
     * This is a hash map of arrays of solution elements containing all the key alikeable entities
     */
    protected HashMap<Integer, Vector> keyBuckets = new HashMap<Integer, Vector>();
    /**
     * These Ice2DLineNodes/ICadLineNodes are the ones that visualize key alikeness.
     */
    protected Vector<Ice2DLineNode> lineNodes = new Vector<Ice2DLineNode>();
    protected Vector<Ice2DTextNode> textNodes = new Vector<Ice2DTextNode>();
    protected Vector<ICadLineNode> cadLineNodes = new Vector<ICadLineNode>();
    protected Vector<ICadTextNode> cadTextNodes = new Vector<ICadTextNode>();
    protected IceCadCompositeBlock iceCadBlock;
    protected IceCadBlockRefNode iceCadBlockRef;
    /**
     * These Ice2DLineNodes/ICadLineNodes are the ones that visualize key alikeness.
     * Ones that get created for proxies are stored here
     */
    protected Vector<Ice2DLineNode> proxyLineNodes = new Vector<Ice2DLineNode>();
    protected Vector<Ice2DTextNode> proxyTextNodes = new Vector<Ice2DTextNode>();
    protected Vector<ICadLineNode> proxyCadLineNodes = new Vector<ICadLineNode>();
    protected Vector<ICadTextNode> proxyCadTextNodes = new Vector<ICadTextNode>();
    /**
     * Maps proxies to the key alikeable entities they represent.
     */
    protected HashMap<EntityProxy, ArrayList<EntityObject>> proxyMap = new HashMap<EntityProxy, ArrayList<EntityObject>>();

    public KeyAlikeManager(String tp_name, TypeObject tp_type, OptionObject tp_option) {
        super(tp_name, tp_type, tp_option);
    }

    @Override
    public void processProxy(EntityProxy proxy, EntityProxyParent proxyParent) {
        // Drops any earlier entry first, so a proxy whose references no longer hold key-alikeable
        // entities ends up with no entry at all.
        proxyMap.remove(proxy);

        ArrayList<EntityObject> entities = new ArrayList<EntityObject>();

        for (EntityObject reference : proxyParent.getReferences()) {
            // Each reference's subtree is walked breadth first, so matches at any depth are
            // collected.
            Iterator referenceIter = reference.getBreadthFirstEnumerationIterator();

            while (referenceIter.hasNext()) {
                EntityObject deque = (EntityObject) referenceIter.next();

                if (KeyAlikeCommand.isEntityKeyAlikeable(deque)) {

                    entities.add(deque);
                }
            }
        }

        if (!(entities.size() == 0)) {
            proxyMap.put(proxy, entities);
        }

    }

    /**
     * Unmaps the proxy and has it remove its locks, the counterpart to processProxy.
     */
    public void removeProxy(EntityProxy tp_proxy) {

        proxyMap.remove(tp_proxy);
        tp_proxy.removeLocks();

    }

    /**
     * A box counts as overlapping only when one of its corners lies within BOX_OVERLAP_TOLERANCE
     * of the same-index corner of an earlier box; corners are never compared crosswise and
     * rectangles are not tested for intersection. Example: first corners at (-0.5,-0.5) and
     * (3,-0.5) are 3.5 apart, under 7.5, so this returns true.
     */
    protected boolean boxOverlapsOthers(Point3f[] tp_box) {

        for (Point3f[] tmpBox : boxes) {
            if (!((tp_box[0].distance(tmpBox[0]) < BOX_OVERLAP_TOLERANCE) || (tp_box[1].distance(tmpBox[1]) < BOX_OVERLAP_TOLERANCE) || (tp_box[2].distance(tmpBox[2]) < BOX_OVERLAP_TOLERANCE) || (tp_box[3].distance(tmpBox[3]) < BOX_OVERLAP_TOLERANCE))) {
                continue;
            }
            return true;
        }

        return false;
    }

    @Override
    public void draw2D(int tp_flag, Ice2DContainer tp_blockNode, SolutionSetting tp_solutionSetting) {
        // The old overlay is always destroyed, so when keyAlikeState is off the call just clears
        // what was drawn before.
        setNotDirty(tp_flag);

        destroy2D();


        if (IceBoxMainPanel.keyAlikeState) {
            for (Object i : keyBuckets.keySet()) {
                Vector v = keyBuckets.get(i);

                Vector ptVec = new Vector();
                for (Object j : v) {
                    if (j instanceof TransformableEntity) {
                        TransformableEntity e = (TransformableEntity) j;
                        // Recalculated before its corners are read in world space.
                        e.calculateBoundingCube();

                        try {
                            e.getBoundingCube().addCornerPoints(ptVec, e.getEntWorldSpaceMatrix());
                        } catch (Exception ex) {
                            System.out.println("Automatically Generated Exception Log(KeyAlikeManager.java,135)["
                                    + ex.getClass() + "]: " + ex.getMessage());
                            ptVec.add(e.getBasePointWorldSpace());
                        }
                    }


                }

                // The code below treats ptsArr[0] as the minimum XY corner and ptsArr[1] as the
                // maximum, subtracting padding from one and adding it to the other.
                Point3f ptsArr[] = MathUtilities.calcAxisAlignedBoundingRectXY(ptVec);
                MathUtilities.calculateMidpoint(ptsArr[0], ptsArr[1]);
                Ice2DLineNode line2 = null;
                Matrix4f mat = new Matrix4f();
                mat.setIdentity();

                // Example: members spanning (0,0) to (4,2) give corners (-0.5,-0.5), (4.5,-0.5),
                // (4.5,2.5) and (-0.5,2.5), with z always 0.
                Point3f tmpPt1 = new Point3f(ptsArr[0].x - BOUNDS_OFFSET, ptsArr[0].y - BOUNDS_OFFSET, 0);
                Point3f tmpPt2 = new Point3f(ptsArr[1].x + BOUNDS_OFFSET, ptsArr[0].y - BOUNDS_OFFSET, 0);
                Point3f tmpPt3 = new Point3f(ptsArr[1].x + BOUNDS_OFFSET, ptsArr[1].y + BOUNDS_OFFSET, 0);
                Point3f tmpPt4 = new Point3f(ptsArr[0].x - BOUNDS_OFFSET, ptsArr[1].y + BOUNDS_OFFSET, 0);

                Point3f[] tmpBox = new Point3f[]{tmpPt1, tmpPt2, tmpPt3, tmpPt4};


                // draw a wider box when it would sit on top of one already drawn
                if (boxOverlapsOthers(tmpBox)) {
                    // The same span widened gives corners from (-10,-10) to (14,12).
                    tmpPt1 = new Point3f(ptsArr[0].x - BOUNDS_OFFSET1, ptsArr[0].y - BOUNDS_OFFSET1, 0);
                    tmpPt2 = new Point3f(ptsArr[1].x + BOUNDS_OFFSET1, ptsArr[0].y - BOUNDS_OFFSET1, 0);
                    tmpPt3 = new Point3f(ptsArr[1].x + BOUNDS_OFFSET1, ptsArr[1].y + BOUNDS_OFFSET1, 0);
                    tmpPt4 = new Point3f(ptsArr[0].x - BOUNDS_OFFSET1, ptsArr[1].y + BOUNDS_OFFSET1, 0);
                }
                // tmpBox still holds the 0.5-padded points, since reassigning tmpPt1 to tmpPt4
                // does not change the array, so later overlap checks use the narrow corners even
                // for a widened box.
                boxes.add(tmpBox);


                for (Object k : v) {
                    if (k instanceof TransformableEntity) {
                        TransformableEntity m = (TransformableEntity) k;

                        // Each member is linked from its geometric center, or its world base point
                        // when there is no center, to tmpPt4, the minimum-x, maximum-y corner of
                        // the drawn box.
                        Point3f entityPt = null;
                        if (m.getGeometricCenterPointWorld() != null) {
                            entityPt = m.getGeometricCenterPointWorld();
                        } else {
                            entityPt = m.getBasePointWorldSpace();
                        }

                        line2 = new Ice2DLineNode("Key Alike Graph", this, mat, entityPt, tmpPt4);

                        line2.setColor(Color.LIGHT_GRAY);
                        line2.setLineThickness(1);

                        lineNodes.add(line2);
                        line2.setVisible(true);
                        tp_blockNode.add(line2);
                    }
                }


                // The four edges are made unselectable, while the member links above are not set
                // unselectable here.
                Ice2DLineNode top = new Ice2DLineNode("Key Alike Graph", this, mat, tmpPt1, tmpPt2);

                Ice2DLineNode right = new Ice2DLineNode("Key Alike Graph", this, mat, tmpPt2, tmpPt3);
                Ice2DLineNode bottom = new Ice2DLineNode("Key Alike Graph", this, mat, tmpPt3, tmpPt4);
                Ice2DLineNode left = new Ice2DLineNode("Key Alike Graph", this, mat, tmpPt4, tmpPt1);

                top.setVisible(true);
                right.setVisible(true);
                bottom.setVisible(true);
                left.setVisible(true);

                top.setSelectable(false);
                right.setSelectable(false);
                bottom.setSelectable(false);
                left.setSelectable(false);

                lineNodes.add(top);
                lineNodes.add(right);
                lineNodes.add(bottom);
                lineNodes.add(left);
                tp_blockNode.add(top);
                tp_blockNode.add(right);
                tp_blockNode.add(bottom);
                tp_blockNode.add(left);

                // Proxy line and text nodes are made unselectable and attached; destroy2D does not
                // clear these two lists, so they persist across redraws.
                for (int j = 0; j < proxyLineNodes.size(); j++) {
                    proxyLineNodes.get(j).setSelectable(false);
                    tp_blockNode.add(proxyLineNodes.get(j));
                }
                for (int j = 0; j < proxyTextNodes.size(); j++) {
                    proxyTextNodes.get(j).setSelectable(false);
                    tp_blockNode.add(proxyTextNodes.get(j));
                }

                // The label is anchored at tmpPt4; the base method returns null, so no label is
                // added unless an override supplies one.
                Ice2DTextNode tNode = createTextNodeForABucket(i, v, tmpPt4);

                if (tNode != null) {
                    tNode.setVisible(true);
                    tNode.setSelectable(false);
                    tp_blockNode.add(tNode);
                    textNodes.add(tNode);
                }


            }
        }
    }

    @Override
    public void solve() {
        // Key manager state is solved before the inherited solve runs.
        solveKeyManager();
        super.solve();
    }

    /**
     * Empty hooks here; solve calls only solveKeyManager.
     */
    protected void solveKeyManager() {
    }

    protected void solveForEntities() {
    }

    protected void solveForProxies() {
    }

    public Ice2DTextNode createTextNodeForABucket(Object i, Object j, Point3f tmpPt4) {
        return null;
    }

    @Override
    public void destroy2D() {
        super.destroy2D();
        // Clearing boxes makes overlap checks start fresh on each draw2D; nodes are detached from
        // their parents before the lists are emptied so none stay in the block.
        boxes.clear();

        for (Ice2DLineNode n : lineNodes) {
            n.removeFromParent();
        }
        for (Ice2DTextNode n : textNodes) {
            n.removeFromParent();
        }
        lineNodes.clear();
        textNodes.clear();

    }

    @Override
    public void destroyCad() {
        super.destroyCad();
        // Unlike destroy2D, CAD nodes are only given scheduled action 1 rather than removed, and
        // the block reference is erased but kept, leaving finalDestroyCad to destroy it.
        boxes.clear();

        for (ICadLineNode n : cadLineNodes) {
            n.setScheduledAction(1);
        }
        for (ICadTextNode n : cadTextNodes) {
            n.setScheduledAction(1);
        }
        if (iceCadBlockRef != null) {
            iceCadBlockRef.erase();

        }
        cadLineNodes.clear();
        cadTextNodes.clear();
    }

    @Override
    public void finalDestroyCad() {
        // Destroys the block reference before the block itself and nulls both, so a repeated call
        // does nothing.
        if (iceCadBlockRef != null) {
            iceCadBlockRef.destroy();
            iceCadBlockRef = null;
        }

        if (iceCadBlock != null) {
            iceCadBlock.destroy();
            iceCadBlock = null;
        }
    }
}
