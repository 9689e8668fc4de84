/*
 * Draws the same point-to-point cable segments as CAD line nodes. It supports two targets:
 * ICadLineNode objects put under a cable's CAD layer node, or IceCadLineNode objects created in a
 * given container. Both draw methods call destroyCad first, so each draw replaces the nodes from
 * the previous one. The two lists record what was created so it can be removed later.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.CADUtilities;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class LinePainterCAD {
    /**
     * Nodes created by drawCad; destroyCad marks each for removal rather than detaching it
     * directly.
     */
    private List<ICadLineNode> cadNodes = new ArrayList<ICadLineNode>();
    private List<IceCadLineNode> iceCadNodes = new ArrayList<IceCadLineNode>();

    public LinePainterCAD() {
    }

    /**
     * Pairs consecutive points the same way as the 3D painter: A, B, C give A-B and B-C. An empty
     * list draws nothing after the old nodes are cleared.
     */
    public void drawCad(ICadTreeNode root, int cadLayer,
            List<Point3f> points, TransformableEntity cable2D,
            Color c) {
        destroyCad();

        Point3f startCoord = null;
        Point3f coord = null;

        for (Iterator<Point3f> iter = points.iterator(); iter.hasNext(); ) {
            if (startCoord == null) {
                startCoord = iter.next();
            }
            else {
                startCoord = coord;
            }
            coord = iter.next();

            addCadNode(root, startCoord, coord, cable2D, c);
        }
    }

    /**
     * Handles both node kinds, so switching between drawCad and drawIceCadDotNet also clears what
     * the other one made. Null entries are skipped.
     */
    public void destroyCad() {
        for (ICadLineNode element : cadNodes) {
            if (element != null) {
                // 1 schedules removal
                element.setScheduledAction(1);
            }
        }
        this.cadNodes.clear();

        for (IceCadLineNode element : iceCadNodes) {
            if (element != null) {
                element.destroy();
            }
        }
        this.iceCadNodes.clear();
    }

    protected void addCadNode(ICadTreeNode root, Point3f coord1, Point3f coord2,
            TransformableEntity cable2D,
            Color c) {
        // The node is scheduled for addition and coloured from the AWT colour, then hung under the
        // cable's layer node for this root.
        ICadLineNode myLineNode = new ICadLineNode(cable2D, coord1, coord2);
        // 0 schedules addition
        myLineNode.setScheduledAction(0);
        myLineNode.setColor(CADUtilities.getCADColor(c));
        cable2D.getMyCadLayerNode(root).addChild(myLineNode);

        cadNodes.add(myLineNode);
    }

    public void drawIceCadDotNet(int cadLayer,
        IceCadNodeContainer layer
        , List<Point3f> points,
            IceCadIceApp app) {

        destroyCad();

        Point3f startCoord = null;
        Point3f coord = null;

        for (Iterator<Point3f> iter = points.iterator(); iter.hasNext(); ) {
            if (startCoord == null) {
                startCoord = iter.next();
            }
            else {
                startCoord = coord;
            }
            coord = iter.next();

            addIceCadNode(layer, startCoord, coord);
        }
    }

    protected void addIceCadNode(IceCadNodeContainer layer
        , Point3f coord1, Point3f coord2) {
        // Every segment goes onto CadLayer.LAYER_1 of the given container.
        IceCadLineNode myLineNode = new IceCadLineNode(layer, CadLayer.LAYER_1.getLayer(), coord1, coord2);

        iceCadNodes.add(myLineNode);
    }

}
